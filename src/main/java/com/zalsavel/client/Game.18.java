package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ResPak;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;
import com.zalsavel.script.ScriptProcessor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable,ScriptProcessor{

	// 控制的具体的状态
	public static byte state;
	public static byte preState;
	public ResPak resPak;

	public static String IMG_TYPE = ".png";
	public static String IMG_PATH = "/pic/";
	public static GameMenu gameMenu;

	private Image img_selectIcon;
	
	//暂停解除后 应该进入的的游戏状态
	private byte scriptContinueGameState;

	XList DropList;
	int DropListIndex;
	Item[] nowDropItem;
	Equip[] nowDropEquip;
	int[] StrColour;
	int[] DropIcon;
	int IconChange;
	int DROP_NUM=4;
	ScrollStyledText DropDescribe;
	Vector enemySet = new Vector();
	
	/**
	 * Builds the drop list for the current map from every enemy in enemySet, with equipment first
	 * and items after. An enemy drop that appears on several enemies is listed once per enemy.
	 */
	public void iniNowMapDropData(){

		if(!enemySet.isEmpty()){
			
			int length = 0;
			Vector item = new Vector();
			Vector equip = new Vector();
			
			for(int i=0;i<enemySet.size();i++){
				Enemy enemy = (Enemy)enemySet.elementAt(i);
				
				//初始化怪物身上所有掉落的装备
				length=enemy.dropData.equipOdds.length;
				for (int j=0;j<length;j++)
				{
				// A drop is listed only when its odds are above zero and its ID is zero or more.
				if (enemy.dropData.equipOdds[j]>0&&enemy.dropData.equipIDs[j]>=0)
				{
					EquipData equipData=getEquipData(enemy.dropData.equipIDs[j]);
					equip.addElement(new Equip(equipData));
				}
				}
				
				//初始化怪物身上所有掉落的物品
				length=enemy.dropData.itemOdds.length;
				for (int j=0;j<length;j++)
				{
				if (enemy.dropData.itemOdds[j]>0&&enemy.dropData.itemIDs[j]>=0)
				{
					ItemData itemData=getItemData(enemy.dropData.itemIDs[j]);
					item.addElement(new Item(itemData,0));
				}
				}
			}
			
			//整理掉落数据
			nowDropItem=new Item[item.size()];
			nowDropEquip=new Equip[equip.size()];
			for (int i=0;i<nowDropItem.length;i++)
			{
				nowDropItem[i]=(Item)item.elementAt(i);
			}
			for (int i=0;i<nowDropEquip.length;i++)
			{
				nowDropEquip[i]=(Equip)equip.elementAt(i);
			}
	         
	       //先放装备。再放物品
			
			length = nowDropEquip.length + nowDropItem.length;
			// Equipment names fill indices 0 to equip count minus 1, and item names follow. For
			// example, 2 equipment and 3 items give 5 names, with the items at indices 2 to 4.
			String[] rStrs=new String[length];
			
			for (int i=0;i<nowDropEquip.length;i++)
	        {
	        	rStrs[i]=nowDropEquip[i].data.name;
	        }
	        for (int i=nowDropEquip.length;i<rStrs.length;i++)
	        {
	        	rStrs[i]=nowDropItem[i-nowDropEquip.length].data.name;
	        }

	        
	        // Colours and icons are kept only for the first DROP_NUM rows, since only those are
	        // drawn.
	        StrColour=new int[DROP_NUM];
	        DropIcon=new int[DROP_NUM];

	        //如果装备大于最大显示数量
	        if (nowDropEquip.length >= DROP_NUM)
	        {
		        for (int i=0;i<DROP_NUM;i++)//装备的数量够多，都用不着物品icon了。
		        {
		        	StrColour[i]=GameMenu.EQUIP_COLOUR[nowDropEquip[i].data.quality];
		        	DropIcon[i]=nowDropEquip[i].data.iconID;
		        }
		        IconChange=0;
	        }
	        //如果装备没满满足要求 同时存在装备和物品
	        else
	        {
	        	// This is the number of slots that show item icons. For example, 1 equipment with
	        	// DROP_NUM 4 leaves 3 item slots, and 4 or more equipment leave 0.
	        	IconChange = DROP_NUM - nowDropEquip.length ;	//使用物品图标的数量
	        	for (int i=0;i<nowDropEquip.length;i++)
	        	{
		        	StrColour[i]=GameMenu.EQUIP_COLOUR[nowDropEquip[i].data.quality];
		        	DropIcon[i]=nowDropEquip[i].data.iconID;
		        }
	        	
	        	// This loop reads one item for each free slot, so it relies on there being at
	        	// least that many items.
	        	for (int i=0;i<(DROP_NUM - nowDropEquip.length);i++)
	        	{
	        		StrColour[i+nowDropEquip.length]=GameMenu.EQUIP_COLOUR[nowDropItem[i].data.quality];
	        		DropIcon[i+nowDropEquip.length]=nowDropItem[i].data.iconID;
	        	}
	        }
	        

		    int skillNum = rStrs.length;
		    
	        int showMax=DROP_NUM;
	    	int iw = 150;
	    	int ih = 17;
	    	
	    	// The list shows at most DROP_NUM rows, and fewer when there are fewer drops.
	    	if (skillNum<showMax)
	    		showMax=skillNum;
	    	gameMenu.img_scrollBar =resPak.loadImage("/bar"+IMG_TYPE);
	        DropList = new XList(rStrs, iw, ih+1, showMax, Common.dotFont);
	        
	        DropListIndex=DropList.getFocusIndex();
	    	
	        // ih now holds the description line height, which is the font height plus 1.
	        ih = Common.dotFont.getHeight()+1;
	        String str=new String();
	    	// The starting description belongs to the first list entry, so equipment is checked
	    	// before items to match the list order. An item with an empty description falls back
	    	// to toDescribe(), which gets no leading newline.
	    	if (nowDropEquip.length > 0)
	    	{
	    		str = "\n" + nowDropEquip[0].toDescribe();
	    	}
	    	else if (nowDropItem.length > 0)
	    	{
	    		str = "\n"+ nowDropItem[0].data.description;   
	    		if (nowDropItem[0].data.description.length()==0)
	    		str=nowDropItem[0].toDescribe();
	    	}
	    	DropDescribe = new ScrollStyledText(str, iw, Common.dotFont,GameMenu.STYLE_NATURE_EQUIP, (byte)1);
	    	int describeH=80;
	    	DropDescribe.setScrollParam(describeH, ih, 1);
	        
	        
	    	Image[] imgs=new Image[1];
	    	imgs[0]=resPak.loadImage("/biaoti"+IMG_TYPE);
	    	byte[] data = resPak.getBytes("/biaoti.a2");
	    	gtitleAs=ActionSet.createActionSet(data,imgs);
	    	
	        // State 38 is set whenever enemySet is not empty, even if no enemy has any drop.
	        state=38;
	    	
		}else{
			
			// This message is shown only when enemySet is empty.
			String str ="\u672c\u573a\u666f\u65e0\u4efb\u4f55\u6389\u843d";
			showMessage_V_CENTER(str,(byte)0);
		}
	}
	/**
	 * The title animation is loaded by iniNowMapDropData(), so drawDrop() must not run before it.
	 */
	private ActionSet gtitleAs;

	

	public void drawDrop(Graphics g) {
		int x=72;
		int y=16;
		int ih;
		ih=84;
		drawBgRect(g, x, y, 176, 208, false);
		//天蓝色的屏幕边框
		Common.setUIClip(g);
		GameMenu.drawBlueRect(g, x+1, y+22, 174, ih);
		ih-=5;
		GameMenu.drawBlueBlackRect(g, x+3, y+24, 170, ih);
		ih=104;
		GameMenu.drawBlueRect(g, x+1, y+104, 174, ih);
		ih-=5;
		GameMenu.drawBlueBlackRect(g, x+3, y+106, 170, ih);

		gtitleAs.drawFrame(g, 36, x+88-5,y+12, false);
		if (DropDescribe!=null)
		{
			DropDescribe.draw(g, x+5, y+100);
		}
		
		
		ih = 17;
		int index = DropList.getFocusIndexInPage();
		
		if (DropList!=null)
		{
			for (int i=0;i<DROP_NUM;i++)
			{
				
				// Slots from DROP_NUM - IconChange onward show item icons, and the earlier slots
				// show equipment icons.
				if(i>=DROP_NUM-IconChange){
					gameMenu.drawItemIcon(g, x+7,y+(DROP_NUM-IconChange)*ih+i*ih+16+11, DropIcon[i], nowDropItem[i].data.quality) ;
				}else{
					gameMenu.drawEquipIcon(g, x+7,y+i*ih+16+11, DropIcon[i], nowDropEquip[i].data.quality) ;
				}
			}

			int fomat[] ={0xFEFF4C,0x000000,1 };
			int focusFormat[] = {0xFEFF4C,0x000000,1 };
			
			 Common.setUIClip(g);
			 Tool.fillRect(g, x+30, y+16+11+index*18, 140, 18, 0xDCB669, 0xDCB669, true);
			 DropList.setStrsClour(StrColour);
		     DropList.draw(g, x+32, y+16+11, fomat, focusFormat, (byte)1);      
		}
     
         Tool.drawImage(g, img_selectIcon, x+110, y+index*21+16+11, 0);
         
	}
	/**
	 * type selects one of three fixed layouts, and any other value draws nothing. Callers pass
	 * Tool.countTimes % 3, so the layout changes every frame.
	 */
	public static void drawSpeedLine(Graphics g, int x,int y,int type)
	{
		if(type==0)
		{
			drawSpeedLineBig(g, x+52, y);
			drawSpeedLineSmall(g, x+155, y+17);
			drawSpeedLineSmall(g, x+191, y+30);
			
			drawSpeedLineBig(g, x-8, y+70);
			
			drawSpeedLineBig(g, x-47, y+23);
			
			drawSpeedLineAmong(g, x-19, y+57);
		}
		else if(type==1)
		{
			drawSpeedLineBig(g, x+171, y);
			drawSpeedLineSmall(g, x+127, y+13);
			
			drawSpeedLineBig(g, x+71, y+39);
			
			drawSpeedLineBig(g, x+94, y+70);
			
			drawSpeedLineAmong(g, x+163, y+54);
			
			drawSpeedLineSmall(g, x+186, y+31);
		}
		else if(type==2)
		{
			drawSpeedLineAmong(g, x, y);
			drawSpeedLineSmall(g, x+106, y+1);
			
			drawSpeedLineAmong(g, x+166, y+16);
			
			drawSpeedLineSmall(g, x+213, y+31);
			
			drawSpeedLineBig(g, x+172, y+65);
			
			drawSpeedLineBig(g, x+185, y+47);
		}
	}
	
	public static void drawSpeedLine_row(Graphics g, int x,int y,int type)
	{
		if(type==0)
		{
			drawSpeedLineBig_row(g, x+12, y);
			drawSpeedLineSmall_row(g, x+35, y+4);
			drawSpeedLineSmall_row(g, x+55, y+17);
			drawSpeedLineSmall_row(g, x+71, y+30);
			
			drawSpeedLineBig_row(g, x-8, y+70);
			
			drawSpeedLineBig_row(g, x-47, y+23);
			
			drawSpeedLineAmong_row(g, x-19, y+57);
		}
		else if(type==1)
		{
			drawSpeedLineBig_row(g, x+121, y);
			drawSpeedLineSmall_row(g, x+15, y+7);
			drawSpeedLineSmall_row(g, x+107, y+23);
			
			drawSpeedLineBig_row(g, x+51, y+49);
			
			drawSpeedLineBig_row(g, x+74, y+80);
			
			drawSpeedLineAmong_row(g, x+143, y+64);
			
			drawSpeedLineSmall_row(g, x+146, y+41);
		}
		else if(type==2)
		{
			drawSpeedLineAmong_row(g, x, y);
			drawSpeedLineSmall_row(g, x-16, y+3);
			drawSpeedLineSmall_row(g, x+86, y+1);
			
			drawSpeedLineAmong_row(g, x+146, y+16);
			
			drawSpeedLineSmall_row(g, x+163, y+31);
			
			drawSpeedLineBig_row(g, x+152, y+75);
			
			drawSpeedLineBig_row(g, x+165, y+57);
		}
	}
	
	public static void drawSpeedLineAmong(Graphics g, int x, int y) 
	{
		g.setColor(0x20B0DA); 
        g.drawLine(x+1, y, x+5, y);
		g.drawLine(x, y+1, x+34, y+1);
		g.setColor(0xFFFFFF); 
		g.drawLine(x, y+2, x+41, y+2);
		g.setColor(0x65EBFF); 
		g.drawLine(x, y+3, x+57, y+3); 
	}
	
	public static void drawSpeedLineSmall(Graphics g, int x, int y) 
	{
		g.setColor(0x20B0DA); 
		g.drawLine(x+4, y, x+44, y); 
		g.drawLine(x+8, y+2, x+42, y+2); 
		g.drawLine(x, y+3, x+46, y+3); 
		g.drawLine(x+51, y+3, x+54, y+3); 
		g.setColor(0x65EBFF); 
		g.drawLine(x+3, y, x+36, y); 
	}
	
	public static void drawSpeedLineBig(Graphics g, int x, int y) 
	{
		g.setColor(0xFFFFFF); 
		g.drawLine(x+6, y, x+68, y); 
		g.setColor(0x65EBFF); 
		g.drawLine(x+3, y+1, x+79, y+1); 
		g.setColor(0x20B0DA); 
		g.drawLine(x, y+2, x+71, y+2); 
	}
	
	/**
	 * The _row primitives are the vertical versions of the primitives above, with the x and y
	 * offsets swapped.
	 */
	public static void drawSpeedLineAmong_row(Graphics g, int x, int y) 
	{
		g.setColor(0x20B0DA); 
		g.drawLine(x, y+1, x, y+5);
        g.drawLine(x+1, y+1, x+1, y+34);
		
		g.setColor(0xFFFFFF); 
		g.drawLine(x+2, y, x+2, y+41);
				
		g.setColor(0x65EBFF); 
		g.drawLine(x+3, y, x+3, y+57); 
	}
	
	public static void drawSpeedLineSmall_row(Graphics g, int x, int y) 
	{
		g.setColor(0x20B0DA); 
		g.drawLine(x, y+4, x, y+44); 
		g.drawLine(x+2, y+8, x+2, y+42); 
		g.drawLine(x+3, y, x+3, y+46); 
		g.drawLine(x+3, y+51, x+3, y+54); 
		
		g.setColor(0x65EBFF); 
		g.drawLine(x, y+3, x, y+36); 
		
	}
	
	public static void drawSpeedLineBig_row(Graphics g, int x, int y) 
	{
		g.setColor(0xFFFFFF); 
		g.drawLine(x, y+6, x, y+68); 
		
		g.setColor(0x65EBFF); 
		g.drawLine(x+1, y+3, x+1, y+79); 
		
		g.setColor(0x20B0DA); 
		g.drawLine(x+2, y, x+2, y+71); 
	}
	
	/**
	 * An image is set up only when its ID is not "". The != test compares references, so only that
	 * exact string instance skips the image. When an image is given, its direction string must not
	 * be empty: u, d, l and r map to 0 to 3, and any other letter keeps the old direction.
	 */
	public void script_startVS(int type, boolean bDrawLine, String ImageId1, int img1X,
			int img1Y, String img1Dir, int img1Speed, int img1moveRange, String ImageId2, int img2X,
			int img2Y, String img2Dir, int img2Speed, int img2moveRange, boolean bRightKeyClose) {
		vs_img1Move=0;
		vs_img2Move=0;
		vs_time=0;
		vs_type=type;
		if (ImageId1!="")
		{
			vs_img1=Tool.createImage(IMG_PATH+ImageId1+IMG_TYPE);
			vs_img1X=img1X;
			vs_img1Y=img1Y;
			// 方向：u上 d下 l左 r右
			if (img1Dir.charAt(0)=='u')
				vs_img1Dir=0;
			else if (img1Dir.charAt(0)=='d')
				vs_img1Dir=1;
			else if (img1Dir.charAt(0)=='l')
				vs_img1Dir=2;
			else if (img1Dir.charAt(0)=='r')
				vs_img1Dir=3;
			System.out.println(img1Dir);
			System.out.println(vs_img1Dir);
			vs_speed1=img1Speed;
			vs_img1MoveRange=img1moveRange;
		}
		
		if (ImageId2!="")
		{
			vs_img2=Tool.createImage(IMG_PATH+ImageId2+IMG_TYPE);
			vs_img2X=img2X;
			vs_img2Y=img2Y;
			if (img2Dir.charAt(0)=='u')
				vs_img2Dir=0;
			else if (img2Dir.charAt(0)=='d')
				vs_img2Dir=1;
			else if (img2Dir.charAt(0)=='l')
				vs_img2Dir=2;
			else if (img2Dir.charAt(0)=='r')
				vs_img2Dir=3;
			vs_speed2=img2Speed;
			vs_img2MoveRange=img2moveRange;
		}
		vs_bDrawLine=bDrawLine;
		vs_bRightKeybClose=bRightKeyClose;
		// preState is taken before scriptPause() and scriptContinueGameState after it, so the two
		// differ if scriptPause() changes state.
		preState=state;
		scriptPause();
		scriptContinueGameState=state;
		state=39;
	}
	public void script_ClearVS() {
		vs_type=0;
		vs_bDrawLine= false;
		vs_bRightKeybClose= false;
		vs_time=0;
		vs_img1=null;
		vs_img1X=0;
		vs_img1Y=0;
		vs_img1Dir=0;
		vs_speed1=0;
		vs_img1MoveRange=0;
		vs_img1Move=0;
		vs_img2=null;
		vs_img2X=0;
		vs_img2Y=0;
		vs_img2Dir=0;
		vs_speed2=0;
		vs_img2MoveRange=0;
		vs_img2Move=0;
		
		// Restores the state saved before the pause, and only then resumes the script.
		state=preState;
		scriptContinue();
	}
	int vs_type=0;
	boolean vs_bDrawLine= false;
	boolean vs_bRightKeybClose= false;
	int vs_time=0;
	Image vs_img1;
	int vs_img1X=0;
	int vs_img1Y=0;
	int vs_img1Dir=0;
	int vs_speed1=0;
	int vs_img1MoveRange=0;
	int vs_img1Move=0;
	Image vs_img2;
	int vs_img2X=0;
	int vs_img2Y=0;
	int vs_img2Dir=0;
	int vs_speed2=0;
	int vs_img2MoveRange=0;
	int vs_img2Move=0;
	
	
	public void drawShowVs(Graphics g) {
		drawGame(g);
		
		if(vs_img1!=null){
			// Both bands are 80 pixels tall and 320 wide. The clip keeps each image inside its
			// band.
			int slY1 = 60;
			slY1=20;
			if(vs_bDrawLine)
			{
				Common.setUIClip(g);
		        Tool.fillRect(g, 0, slY1, 320, 80, 0x251301, 0x251301, true);
		        drawSpeedLine(g,0, slY1, Tool.countTimes % 3);
			}
			g.setClip(0, slY1, 320,80);
	        g.drawImage(vs_img1, vs_img1X, vs_img1Y, 0);
		}
		if(vs_img2!=null){
			Common.setUIClip(g);
			int slY2 = 180;
			slY2=140;
			if(vs_bDrawLine)
			{
		        Tool.fillRect(g, 0, slY2, 320, 80, 0x010726, 0x010726, true);
			    // Adding 1 makes the lower band show a different layout from the upper band in the
			    // same frame.
			    drawSpeedLine(g,0, slY2 , (Tool.countTimes + 1) % 3);
			}
	        g.setClip(0, slY2, 320, 80);
	        g.drawImage(vs_img2, vs_img2X, vs_img2Y, 0);
		}
	}
	
	public void cycleShowVs() {
		refreshSceneElements();
		// Without right-key close, the scene closes itself 5 cycles after both images reach their
		// range. An absent image counts as done only when its range is 0.
		if(!vs_bRightKeybClose&&vs_img1Move>=vs_img1MoveRange&& vs_img2Move>=vs_img2MoveRange){
			vs_time++ ;
			if(vs_time>=5){
				vs_time=0;
				script_ClearVS();
			}
		}
		// The move grows by 2 per cycle and continues while the distance is at most the range, so
		// the image can overshoot by up to one step. For example, speed 4 and range 30 give steps
		// 4, 6, 8, 10 and 12, stopping at a distance of 40.
		if(vs_img1!=null && vs_img1Move<=vs_img1MoveRange){
			vs_img1Move+=vs_speed1;
			switch(vs_img1Dir){
			case 0:
				vs_img1Y-=vs_speed1;
				break;
			case 1:
				vs_img1Y+=vs_speed1;
				break;
			case 2:
				vs_img1X-=vs_speed1;
				break;
			case 3:
				vs_img1X+=vs_speed1;
				break;
			}
			vs_speed1+=0x02;
		}
		if(vs_img2!=null && vs_img2Move<=vs_img2MoveRange){
			vs_img2Move+=vs_speed2;
			switch(vs_img2Dir){
			case 0:
				vs_img2Y-=vs_speed2;
				break;
			case 1:
				vs_img2Y+=vs_speed2;
				break;
			case 2:
				vs_img2X-=vs_speed2;
				break;
			case 3:
				vs_img2X+=vs_speed2;
				break;
			}
			vs_speed2+=0x02;
		}
	}
	
}
