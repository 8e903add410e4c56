/*
 * Loads a gzip-compressed binary map from the resources and draws it around a movable view, either
 * as a grid of tiles or as a big-image map built from freely placed image parts. Callers construct
 * it with the view size and call loadData. Then, each frame, they set the view position with
 * setViewPosInMap, call drawLayerFloor before drawing sprites and call drawLayerTop after them.
 * For tile maps with buffering on, the floor is kept in an off-screen wrap-around image that
 * repaints only newly exposed rows and columns. The per-cell cellData byte holds the tile
 * transforms and answers passability queries.
 */
package com.zalsavel.map;

import com.zalsavel.common.GZIP;
import com.zalsavel.common.Tool;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoMap {
	// 地图文件存放路径
	public static final String STR_MAP_PATH = "/map/";
	public static final String STR_MAP_FILE = ".m";
	// 地图类型
	public byte 	mapType;
	public static final byte TILE_MAP = 0; //瓦片地图
	public static final byte IMAGE_MAP = 1; //整张大图地图
	// 层次
	public static final byte LAYER_0 = 0;
	public static final byte LAYER_1 = 1;
	// 基础数据
	public short 	cellWidth;
	public short 	cellHeight;
	public short 	cellXCount;
	public short 	cellYCount;
	public short 	mapWidth;
	public short 	mapHeight;
	int		backgroundColor;
	
	// 地图各图片
	Image[] 		mapImages; //地图图片数组
	
	/**
	 * Per-cell arrays are indexed [x][y]. The low nibble of cellImageID picks the layer-0 image
	 * and the high nibble the layer-1 image. Tile IDs are stored plus one, so 0 means no tile.
	 */
	private byte[][]	cellImageID;
	private byte[][]	layer0TileID; //(瓦片)底层图ID
	private byte[][]	layer1TileID; //(瓦片)顶层图ID
	/**
	 * cellData bit layout: bits 0-2 are the layer-0 transform, bit 3 marks the cell blocked, bits
	 * 4-6 are the layer-1 transform, and bit 7 moves the layer-1 tile from the floor pass to the
	 * top pass.
	 */
	private byte[][]	cellData; //障碍
	
	/**
	 * Image-map parts: each data byte holds the image index in its high nibble and the transform
	 * in its low nibble, with the part's map position in the matching X and Y arrays.
	 */
	private byte[] 		layer0PartData;
	private short[]		layer0PartPosX;
	private short[]		layer0PartPosY;
	private byte[] 		layer1PartData;
	private short[]		layer1PartPosX;
	private short[]		layer1PartPosY;
	// 脚本数据-CellID-File
	private int[]		scriptCellID;
	/**
	 * Parallel to scriptCellID, which holds row-major cell numbers as computed in getScriptAt.
	 */
	private String[]	scriptFileName; //格子剧本文件名
	// 当前地图位置
	private short 	viewWidth;
	private short 	viewHeight;
	private short 	viewMapX;
	private short 	viewMapY;

	// 缓冲相关
	private boolean bUseBuffer = true;
	/**
	 * When true, the next buffered floor draw clears and repaints the whole buffer instead of only
	 * the new cells.
	 */
	private boolean bFirstBgImage = true;
	
	private Image bgImg;
	private Graphics gg;
	/**
	 * Size of the wrap-around buffer in cells and pixels; map cell column i lands in buffer column
	 * i % bgCellXCount.
	 */
	private int bgCellXCount;
	private int bgCellYCount;
	private int bgWidth;
	private int bgHeight;
	
	/**
	 * Inclusive cell range currently held in the buffer, compared with each new range to find
	 * which cells to repaint.
	 */
	private int oldStartX;
	private int oldStartY;
	private int oldEndX;
	private int oldEndY;
	
	// 地图震动偏移
	private int vibrateX;
	/**
	 * Shake offset applied to the drawn view.
	 */
	private int vibrateY;
	
	// 构造函数
	public DoMap( int a_viewWidth, int a_viewHeight )
	{
		// Only the view size is set here; loadData must run before any drawing or query.
		viewWidth = (short)a_viewWidth;
		viewHeight = (short)a_viewHeight;
 	}
	// 基础
	// 加载地图
	public void loadData( String a_mapFileName, boolean a_UseBuffer ){ //载入地图文件
		// The resource path is /map/ + name + .m; any failure is only printed, and no exception
		// reaches the caller.
		a_mapFileName = STR_MAP_PATH + a_mapFileName + STR_MAP_FILE; //组文件路径
		System.out.println("Load Map = " + a_mapFileName);
		byte[] gzipBuf;
		try {
			gzipBuf = GZIP.inflate(Tool.getBytesFromInput( getClass().getResourceAsStream(a_mapFileName) )); //gzip数据解码 
			loadData( gzipBuf, a_UseBuffer ); //读取地图数据
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fields are read strictly in file order: type, image count and names, cell size and counts,
	 * background colour, then the per-type cell data, then the script table. Any change to the
	 * format must keep this order.
	 */
	public void loadData( byte[] a_mapBuf, boolean a_UseBuffer ) { //载入地图数据
		bUseBuffer = a_UseBuffer;
		ByteArrayInputStream bin = null; //字节输入流
		DataInputStream din = null; //数据输入流
		
		try {
			bin = new ByteArrayInputStream( a_mapBuf );
			din = new DataInputStream( bin );
			// 读取基本数据 
			mapType = din.readByte(); //地图类型
			int i, j;
			// Image and script counts are read as signed bytes, while part counts are masked with
			// 0xff, allowing up to 255 parts.
			byte imageCount = din.readByte();//使用图片数量
			// 读取各个图片
			mapImages = new Image[imageCount]; //载入地图所有图片
			for( i = 0; i < imageCount; i++) {
				mapImages[i] = loadImage(din.readUTF());
			}
			//读块宽高及X,Y轴块数
			cellWidth = din.readShort();
			cellHeight = din.readShort();
			cellXCount = din.readShort();
			cellYCount = din.readShort();
			backgroundColor = din.readInt();
			if (mapType == TILE_MAP) { //瓦片地图
				// 读取CellData
				cellImageID = new byte[cellXCount][cellYCount];
				// Tile maps store four bytes per cell, column by column: image nibbles, layer-0
				// tile, layer-1 tile, cellData.
				layer0TileID = new byte[cellXCount][cellYCount];
				layer1TileID = new byte[cellXCount][cellYCount];
				cellData = new byte[cellXCount][cellYCount];
				for( i = 0; i < cellXCount; i++ ){
					for( j = 0; j < cellYCount; j++ ){
						cellImageID[i][j] = din.readByte();
						layer0TileID[i][j] = din.readByte();
						layer1TileID[i][j] = din.readByte();
						cellData[i][j] = din.readByte();
					}
				}
			} else if (mapType == IMAGE_MAP) { //大图地图
				// 读取格子数据
				cellData = new byte[cellXCount][cellYCount];
				for( i = 0; i < cellXCount; i++ ){
					for( j = 0; j < cellYCount; j++ ){
						cellData[i][j] = din.readByte();
					}
				}
				// 底层碎图信息
				int partN = din.readByte() & 0xff;
				// Each part record is one data byte followed by its X and Y as shorts.
				layer0PartData = new byte[partN];
				layer0PartPosX = new short[partN];
				layer0PartPosY = new short[partN];	
				for( i = 0; i < partN; i++ ){
					layer0PartData[i] = din.readByte();
					layer0PartPosX[i] = din.readShort();
					layer0PartPosY[i] = din.readShort();
				}
				// 读顶层碎图
				partN = din.readByte() & 0xff;
				layer1PartData = new byte[partN];
				layer1PartPosX = new short[partN];
				layer1PartPosY = new short[partN];	
				for( i = 0; i < partN; i++ ){
					layer1PartData[i] = din.readByte();
					layer1PartPosX[i] = din.readShort();
					layer1PartPosY[i] = din.readShort();
				}
			}
						
			// 读取脚本数据
			int scriptN = din.readByte();
			scriptCellID = new int[scriptN];
			scriptFileName = new String[scriptN];
			for( i = 0; i < scriptN; i++ ){
				scriptCellID[i] = din.readInt();
				scriptFileName[i] = din.readUTF();
			}
			// 计算
			mapWidth = (short)(cellWidth * cellXCount);
			// Pixel size of the whole map is cell size times cell count, cast to short.
			mapHeight = (short)(cellHeight * cellYCount);
			
			// 如果使用缓冲
			createMapBuffer();
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try{ 
				if(bin != null) {
					bin.close();
				}
				if(din != null) {
					din.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Must run after the cell size is read, because the buffer size depends on it; an existing
	 * buffer is reused and only marked for a full repaint.
	 */
	private void createMapBuffer() { //创建地图缓冲
		// 如果使用缓冲
		if( bUseBuffer && (mapType == TILE_MAP) ) { //瓦片地图
			if( bgImg == null )
			{
				// A view offset by part of a cell touches one more column than it fully covers.
				// With a view width of 180 and cells 16 wide, 180/16 + 1 = 12, and the remainder
				// adds one, giving 13 columns of 208 pixels.
				bgCellXCount = (viewWidth / cellWidth) + 1;
				bgCellYCount = (viewHeight / cellHeight) + 1;
				if( viewWidth % cellWidth != 0 )
					bgCellXCount++;
				if( viewHeight % cellHeight != 0 )
					bgCellYCount++;
				// 创建新界面
				bgWidth = bgCellXCount * cellWidth;
				bgHeight = bgCellYCount * cellHeight;

				bgImg = Image.createImage( bgWidth, bgHeight );
				gg = bgImg.getGraphics();
			}
			bFirstBgImage = true;
		}
	}
	
	/**
	 * Top-left of the view in map pixels, stored as shorts and read by both draw passes.
	 */
	public void setViewPosInMap( int a_mapX, int a_mapY )
	{
		viewMapX = (short)a_mapX;
		viewMapY = (short)a_mapY;
	}
	//取当前地图块的X轴块数
	public short getCellX( short a_Xpos )
	{
		return (short)(a_Xpos / cellWidth);
	}
	//取当前地图块的Y轴块数
	public short getCellY( short a_Ypos )
	{
		return (short)(a_Ypos / cellHeight);
	}
	//取大图块的图片ID
	private int getPartImageID( byte a_partData )
	{
		// The high nibble of the part byte is the image index: 0x35 gives image 3 and, in
		// getPartTransType, transform 5.
		return (a_partData & 0xFF) >> 4;
	}	
	private int getPartTransType( byte a_partData )
	{
		return (byte)(a_partData & 15);
	}	

	public String getScriptAt( int x, int y ) //取格子的剧本文件名
	{
		if( x >= cellXCount || y >= cellYCount )
			return null;
		// Cells are numbered row by row: x 3, y 2 on a map 10 cells wide is cell 23, which is
		// looked up linearly in the script table.
		int num = y * cellXCount + x;
		// 查询表
		for( int i = 0; i < scriptCellID.length; i++ ){
			if( scriptCellID[i] == num )
				return scriptFileName[i];
		}
		return null;
	}

	/**
	 * Draws the floor into g at screen offset dx, dy, clipped to the view; call it after
	 * setViewPosInMap and before sprites.
	 */
	public void drawLayerFloor( Graphics g, int dx, int dy ) {
		g.setClip(dx, dy, viewWidth, viewHeight);
		int curViewMapX = viewMapX;
		int curViewMapY = viewMapY;
		int curVibrateX = 0;
		int curVibrateY = 0;
		// 地图震动
		curViewMapX += vibrateX;
		// The shake is applied by moving the view position itself; the curVibrate offsets stay 0
		// here.
		curViewMapY += vibrateY;
		
		// 底层
		if( mapType == IMAGE_MAP) { //大图地图
			// 碎图
			for( int i = 0; i < layer0PartData.length; i++ ){
				// Only parts whose rectangle meets the view are drawn, at their map position minus
				// the view origin.
				Image img = mapImages[getPartImageID( layer0PartData[i] )];				
				if( Tool.isRectIntersected( curViewMapX, curViewMapY, viewWidth, viewHeight,
					layer0PartPosX[i], layer0PartPosY[i], img.getWidth(), img.getHeight() ) )
				{
					Tool.drawImage( g, img, dx + (layer0PartPosX[i] - curViewMapX) + curVibrateX,
						dy + (layer0PartPosY[i] - curViewMapY) + curVibrateY, getPartTransType( layer0PartData[i] ) );
				}
			}
			return;
		} //大图地图
		// else 瓦片地图
		if( bUseBuffer && (bgImg != null)) {
			// 根据背景画面的偏移-确定要显示的块
			int startX = curViewMapX / cellWidth;
			int endX = startX + bgCellXCount - 1;
			int startY = curViewMapY / cellHeight;
			int endY = startY + bgCellYCount - 1;
			// 第一次画背景
			if( bFirstBgImage )
			{
				// On the first draw, or after setMapCell, the buffer is cleared and the whole
				// range is painted.
				bFirstBgImage = false;
				gg.setColor( backgroundColor );
				gg.fillRect( 0, 0, bgWidth, bgHeight );
				drawBufferCell( startX, startY, endX, endY );
				oldStartX = startX;
				oldEndX = endX;
				oldStartY = startY;
				oldEndY = endY;
			}
			// X轴上有变化
			if( oldStartX != startX )
			{
				// 重绘新区域
				int sx, ex;
				// Scrolled left: repaint from the new start up to just before the old start.
				// Scrolled right: repaint from just after the old end to the new end. Clamping to
				// the new range covers jumps wider than the buffer. With 12 buffer columns, moving
				// the start from 5 to 6 repaints only column 17, into slot 17 % 12 = 5, which held
				// column 5.
				if( startX < oldStartX )
				{
					sx = startX;
					ex = oldStartX - 1;
					if( ex > endX )
						ex = endX;
				}
				else
				{
					sx = oldEndX + 1;
					ex = endX;
					if( sx < startX )
						sx = startX;
				}
				// This pass uses the old row range. The column range is updated before the row
				// pass, so the row pass also covers the new columns.
				drawBufferCell( sx, oldStartY, ex, oldEndY );
				oldStartX = startX;
				oldEndX = endX;
			}
			// Y轴上有变化
			if( oldStartY != startY )
			{
				// 重绘新区域
				int sy, ey;
				if( startY < oldStartY )
				{			
					sy = startY;
					ey = oldStartY - 1;
					if( ey > endY )
						ey = endY;
				}
				else
				{
					sy = oldEndY + 1;
					ey = endY;
					if( sy < startY )
						sy = startY;
				}
				drawBufferCell( oldStartX, sy, oldEndX, ey );
				oldStartY = startY;
				oldEndY = endY;
			}
			
			// 绘制整个背景
		    int sMapX = curViewMapX % bgWidth;
	        int eMapX = (curViewMapX + viewWidth) % bgWidth;
	        int sMapY = curViewMapY % bgHeight;
	        int eMapY = (curViewMapY + viewHeight) % bgHeight;
			
	        g.setColor( backgroundColor );
	        g.fillRect( dx, dy, viewWidth, viewHeight );

			// Example: bgWidth 192, view width 176, view x 100 gives sMapX 100 and eMapX 276 % 192
			// = 84. Buffer columns 100-191 fill the left 92 pixels and columns 0-83 fill the right
			// 84.
			if( eMapX > sMapX )
			{				 
				if( eMapY > sMapY )
					g.drawImage( bgImg, -sMapX + dx + curVibrateX, -sMapY + dy + curVibrateY, 0 );
				else
				{
					// Split vertically: the bottom of the buffer goes at the top of the view, and
					// the top of the buffer goes below it.
					g.setClip( curVibrateX + dx, curVibrateY + dy, viewWidth, bgHeight - sMapY );
					g.drawImage( bgImg, -sMapX + dx + curVibrateX, -sMapY + dy + curVibrateY, 0 );
					g.setClip( curVibrateX + dx, bgHeight - sMapY + dy + curVibrateY, viewWidth, eMapY );
					g.drawImage( bgImg, -sMapX + dx + curVibrateX, bgHeight - sMapY + dy + curVibrateY, 0 );
				}
			}
			else
			{
				if( eMapY > sMapY )
				{
					g.setClip( curVibrateX + dx, curVibrateY + dy, bgWidth - sMapX, viewHeight );
					g.drawImage( bgImg, -sMapX + dx + curVibrateX, -sMapY + dy + curVibrateY, 0 );
					g.setClip( bgWidth - sMapX + dx + curVibrateX, curVibrateY + dy, eMapX, viewHeight );
					g.drawImage( bgImg, bgWidth - sMapX + dx + curVibrateX, -sMapY + dy + curVibrateY, 0 );	
				}
				else 
				{
					// Wrapped on both axes, the buffer is drawn as four clipped copies, one per
					// quadrant.
					g.setClip( curVibrateX + dx, curVibrateY + dy, bgWidth - sMapX, bgHeight - sMapY );
					g.drawImage( bgImg, -sMapX + dx + curVibrateX, -sMapY + dy + curVibrateY, 0 );		
					g.setClip( bgWidth - sMapX + dx + curVibrateX, curVibrateY + dy, eMapX, bgHeight - sMapY );
					g.drawImage( bgImg, bgWidth - sMapX + dx + curVibrateX, -sMapY + dy + curVibrateY, 0 );	
					g.setClip( curVibrateX + dx, bgHeight - sMapY + dy + curVibrateY, bgWidth - sMapX, eMapY );
					g.drawImage( bgImg, -sMapX + dx + curVibrateX, bgHeight - sMapY + dy + curVibrateY, 0 );		
					g.setClip( bgWidth - sMapX + dx + curVibrateX, bgHeight - sMapY + dy + curVibrateY, eMapX, eMapY );
					g.drawImage( bgImg, bgWidth - sMapX + dx + curVibrateX, bgHeight - sMapY + dy + curVibrateY, 0 );	
				}
			}
			
		} else {
			// Unbuffered tile maps repaint every visible cell each frame.
			g.setColor( backgroundColor );
			g.fillRect( dx, dy, viewWidth, viewHeight );
			drawMapNoBuffer( g, dx, dy, false );
		}		
	}	

	/**
	 * Draws what must appear over sprites: layer-1 parts for image maps, or for tile maps the
	 * layer-1 tiles whose cellData bit 7 is set.
	 */
	public void drawLayerTop( Graphics g, int dx, int dy )
	{		
		// 顶层
		if( mapType == IMAGE_MAP) { //大图地图
			// 碎图
			for( int i = 0; i < layer1PartData.length; i++ ){
				Image img = mapImages[getPartImageID( layer1PartData[i] )];				
				if( Tool.isRectIntersected( viewMapX, viewMapY, viewWidth, viewHeight,
					layer1PartPosX[i], layer1PartPosY[i], img.getWidth(), img.getHeight() ) )
				{
					// Here the shake offset is added to the screen position rather than to the
					// view position.
					Tool.drawImage( g, img, dx + (layer1PartPosX[i] - viewMapX) + vibrateX,
						dy + (layer1PartPosY[i] - viewMapY) + vibrateY, getPartTransType( layer1PartData[i] ) );
				}
			}
			return;
		}
		// else 瓦片地图
		drawMapNoBuffer( g, dx, dy, true );
	}
	//不使用缓冲
	public void drawMapNoBuffer( Graphics g, int dx, int dy, boolean topLayer )
	{
		//取当前坐标块坐标
		int startX = getCellX(viewMapX);
		// Start cells are clamped to 0 for views left of or above the map.
		int startY = getCellY(viewMapY);
		if (startX < 0)
			startX = 0;
		if (startY < 0)
			startY = 0;
		// The end is exclusive and one past the cell under the view's far edge, so a partly
		// visible last cell is drawn; it is capped at the map size.
		int endX = Math.min(cellXCount,getCellX( (short)(viewMapX + viewWidth)) + 1);
		int endY = Math.min(cellYCount,getCellY( (short)(viewMapY + viewHeight )) + 1);
		int x, y;
		int id;
		for( int i = startX; i < endX; i++ ){
			for( int j = startY; j < endY; j++ ){
				if( i < 0 || j < 0 || i >= cellXCount || j >= cellYCount )
					continue;
				// 列坐标-(左上角)X,Y-(图片ID-图块ID-Width,Height-变换类型)
				x = i * cellWidth - viewMapX + vibrateX + dx;
				y = j * cellHeight - viewMapY + vibrateY + dy;
				
				if( topLayer	)
				{
					// Stored tile IDs are one higher than the tile index, so 0 means empty and is
					// skipped.
					id = (layer1TileID[i][j] & 0xFF) - 1;
					if(id >= 0 && getCellFlag(cellData[i][j], LAYER_1)){						
						Tool.drawTile( g, mapImages[(cellImageID[i][j] & 0xFF) >> 4], id, 
								cellWidth, cellHeight, getCellTransType(cellData[i][j], LAYER_1), x, y );
					}
				}
				else
				{					
					// The floor pass draws layer 0 plus any layer-1 tile without bit 7, so those
					// layer-1 tiles end up below sprites.
					id = (layer0TileID[i][j] & 0xFF) - 1; //底层
					if(id >= 0){
						Tool.drawTile( g, mapImages[cellImageID[i][j] & 0xF], id, 
								cellWidth, cellHeight, getCellTransType(cellData[i][j], LAYER_0), x, y );
					}
					id = (layer1TileID[i][j] & 0xFF) - 1; //顶层
					if(id >= 0 && !getCellFlag(cellData[i][j], LAYER_1)){
						Tool.drawTile( g, mapImages[(cellImageID[i][j] & 0xFF) >> 4], id, 
								cellWidth, cellHeight, getCellTransType(cellData[i][j], LAYER_1), x, y );
					}
				}
			}
		}
	}	
	//画各个缓冲区格子
	public void drawBufferCell( int startX, int startY, int endX, int endY )
	{
		// Ranges are inclusive and in map cells. Each cell goes to slot (i % bgCellXCount, j %
		// bgCellYCount) of the buffer, overwriting whichever cell occupied it before.
		int id, sx, sy;
		gg.setColor( backgroundColor );
		
		for( int i = startX; i <= endX; i++ ){
			sx = (i % bgCellXCount) * cellWidth;
			for( int j = startY; j <= endY; j++ ){
				// 列坐标-(左上角)X,Y-(图片ID-图块ID-Width,Height-变换类型)
				sy = (j % bgCellYCount) * cellHeight;
				// The slot is cleared to the background first, so a cell outside the map or with
				// no tiles shows no leftover tile.
				gg.setClip( sx, sy, cellWidth, cellHeight );
				gg.fillRect( sx, sy, cellWidth, cellHeight );
				
				if( i < 0 || j < 0 || i >= cellXCount || j >= cellYCount )
					continue;
				
				// Layer 0
				id = (layer0TileID[i][j] & 0xFF) - 1;
				if( id >= 0){
					Tool.drawTile( gg, mapImages[cellImageID[i][j] & 0xF], id, 
							cellWidth, cellHeight, getCellTransType(cellData[i][j], LAYER_0), sx, sy );
				}
				// Layer 1
				id = (layer1TileID[i][j] & 0xFF) - 1;
				// Matches the floor pass of drawMapNoBuffer: layer-1 tiles with bit 7 set are left
				// for drawLayerTop.
				if(id >= 0 && !getCellFlag(cellData[i][j], LAYER_1)){
					Tool.drawTile( gg, mapImages[(cellImageID[i][j] & 0xFF) >> 4], id, 
							cellWidth, cellHeight, getCellTransType(cellData[i][j], LAYER_1), sx, sy );
				}
			}
		}		
	}
	
	// 通用函数
	//取格子标志 true=有障碍
	private boolean getCellFlag( byte a_data, byte a_layer )
	{
		// Layer 0 reads bit 3, the blocked flag; layer 1 reads bit 7, the top-pass flag.
		if( a_layer == LAYER_0 ){
			if( (((a_data & 0xff) >> 3) & 1) == 1 )
				return true;
			else
				return false;
		} else{
			if( (((a_data & 0xff) >> 7) & 1) == 1 )
				return true;
			else
				return false;
		}
	}
	//取格子变换类型
	private int getCellTransType( byte a_data, byte a_layer )
	{
		// The layer-0 transform is bits 0-2 and the layer-1 transform bits 4-6; 0x5B gives 3 for
		// layer 0 and 5 for layer 1.
		if( a_layer == LAYER_0 )
			return (a_data & 7);
		else
			return ( ( (a_data & 0xff)>> 4) & 7);
	}
	//判断象素坐标点是否可通过
	public boolean canPosPass( int a_x, int a_y )
	{
		// Pixel coordinates become cells by integer division; both must lie inside the map for the
		// cellData lookup.
		return canCellPass( a_x / cellWidth, a_y / cellHeight );
	}
	//判断格子x,y是否可通过
	public boolean canCellPass( int a_x, int a_y )
	{
		return !(getCellFlag( cellData[a_x][a_y], LAYER_0 ));
	}
	//设置地图pass标志
	public void setMapPass( int x, int y, boolean a_bPass )
	{
		// 0xf7 clears bit 3 (passable) and 0x8 sets it (blocked); the other bits keep their
		// values.
		if( a_bPass )
			cellData[x][y] &= 0xf7;
		else
			cellData[x][y] |= 0x8;
	}
	
	// 更新LAYER0/LAYER1形状
	public void setMapCell( int a_layer, int x, int y, int a_realid, int a_type )
	{
		if( a_layer == LAYER_0 )
		{
			layer0TileID[x][y] = (byte)a_realid;
			// 0xf8 keeps bits 3-7 and puts the type into bits 0-2; the type must fit in 3 bits to
			// leave the blocked flag untouched.
			cellData[x][y] = (byte)((cellData[x][y] & 0xf8) | a_type);
		}
		else if( a_layer == LAYER_1 )
		{
			layer1TileID[x][y] = (byte)a_realid;
			// 0x8f keeps bits 0-3 and 7 and puts the type into bits 4-6. a_realid is stored as
			// given, so it uses the plus-one form where 0 means no tile.
			cellData[x][y] = (byte)( (cellData[x][y] & 0x8f) | (a_type << 4) );
		}
		// Forces a full buffer repaint on the next floor draw so the change shows.
		bFirstBgImage = true;
	}
	// 加载图片
	private Image loadImage( String a_imageName )
	{
		// The name read from the map file is appended directly to /map.
		a_imageName = "/map" + a_imageName;
		System.out.println("Load Map Image = " + a_imageName);
		return Tool.createImage( a_imageName );
	}
}
