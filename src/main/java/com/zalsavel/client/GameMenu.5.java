package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.EquipData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//主界面管理类
public class GameMenu {

	public static int gameWidth;
	public static int gameHeight;
	
	public static int uiWidth;
	public static int uiHeight;
	
	/**
	 * Order matches the indexes of natureNor and natureCon: 0 and 1 are hp and mp, 2 and 3 are
	 * attack and defense.
	 */
	public static final String[]  STR_NATURE_NAT				= new String[]{"血","蓝","攻击","防御","闪避","暴击"};
	public static final String[]  STR_RARE_EQUIP_PART     		= {"\u6b66", "\u9632", "\u9970", "\u5e3d", "\u978b"};//部位分类; 
    public static final String[]  STR_RARE_EQUIP_PART1     		= {"\u5668", "\u5177", "\u54c1", "\u5b50", "\u5b50"};//装备分类; 
	
	
	
	public String[] str_EquipNature;

	ScrollStyledText itemDescribe;
	ScrollStyledText equipDescribe;
	ScrollStyledText equipName;
	int equipNamelong;
	public int describeH;
	
	private int titleTime;
	private int titleToTalTime;
	private int titleIndex;
	private int roleIndex;//当前小角色
	private int partIndex;//当前部位索引
	GameRectPack partPack;//部位包
	int napreIndex;//性处理索引;
	public int[] StongenatureNor = new int[6];
	/**
	 * Base values. natureCon holds the values with the candidate equipment and is compared against
	 * these in state 8.
	 */
	public int[] natureNor = new int[6];//角色属性
	public int[] natureCon;//角色属性（装备后属性）
	
	public static final int[] sysInd = {0,0,1,1,2,2,1,1};
	public byte state;
	
	public static final int[] RECT_STYLR_GREEN = {6901004,14595689};
	public static final int[] RECT_STYLR_YELLOW = {12563239,14932035};
	
	public boolean isFight;
	private Image img_menuNameBack;

	private ActionSet titleAs;
	private ActionSet lvAs;

	private Image img_lv;
	private Image img_lvFont;
	private Image img_itemBack;

	private Image img_systemIcon;
	private Image img_num_w;
	private Image img_num_r;
	private Image img_num_y;
	private Image img_num_g;
	private Image img_xiegang_w;
	private Image img_font;
	private ActionSet[] roleAs1;
	
	int EquipNatureNum;

	
	public void draw(Graphics g){
	

		if(!isFight){
			Game.instance.drawUI(g);
		}
		// Every state except 0 dims the screen behind the panel.
		if(state != 0){
			Tool.fillAlphaRect(g,0x88000000,0,0,320,240);
		}
		int menuW = 240;
		// Centres the panel. With gameWidth 320 and uiWidth 240, x is 40.
		int x = (gameWidth - uiWidth) / 2;
		int y = (gameHeight - uiHeight) / 2;
		
		if(state < 35){
			if(state == 0){
				drawChoice(g,(gameWidth-menuW)/2-5,gameHeight - 50);
			}
		}
		y = (gameHeight - uiHeight) / 2 - 6;
		switch(state){
			case 1:
			case 7:
			case 8:
			case -7:
			case -9:
			case -8:
					drawNature(g,x,y);
				break;
			case 4:
			case 20:
			case 21:
			case 22:
					drawItem(g,x,y);
				break;
			case 2:
			case 9:
			case 10:
			case 12:
					drawSkill(g,x,y);
				break;
			case 5:
			case 23:
					drawTask(g,x,y);
				break;
			case 6:
					drawSystem(g,x,y);
				break;
			case 11:
					drawSkillLevelUp(g,x,y);
				break;
			case 3:
			case 16:
			case 15:
			case 14:
			case 13:
			case -15:
			case -14:
					drawPet(g,x,y);
					drawItemRaise(g,x,y);
					drawItemRaiseQueren(g,x,y);
				break;
			case 27: 
					drawTalent(g,x,y);
				break;
			case 28:
			case 29:
					drawTalentLvUp(g,x,y);
				break;
			case 30:
			case 31:
					drawSystem(g,x,y);//先绘制菜单
					drawSave(g);
				break;
			case 32:
				{
					drawSystem(g,x,y);
					// Centres the option list in 240 px. A font height of 12 gives clistH 32 and
					// clistY 104.
					int clistH = Common.dotFont.getHeight() +20;
					int clistY =(240 - clistH)>>1;
					Game.instance.drawOption(g,1,clistY);
				}
				break;
			case 33:
					drawSystemHelp(g,x,y);
				break;
			case 34:
					drawSystemGoToMain(g,x,y);
				break;
			case 35:
					drawShop(g,x,y);
					drawBuyItem(g,x,y);
				break;
			case 36:
			case 37:
					drawShop(g,x,y);
					drawBuyItem(g,x,y);
				break;
			case 38:
			case 39:
					drawShop(g,x,y);
					drawBuyItem(g,x,y);
					drawBuyItemNum(g,x,y);
				break;
			case 40:
			case 41:
			case 42:
			case 44:
			case 45:
					drawInlatStone(g,x,y);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * 绘制选择界面
	 * @param g
	 */
	public void drawChoice(Graphics g,int x,int y){
		y = y - 16;
		int iw = 27;
		int startX = 41;
		if(titleAs != null){
			for(int i = 0; i < 7; i++){
				if(i == titleIndex){
					// The selected tab plays its animation until titleTime reaches titleToTalTime,
					// then holds static frame i+21. If titleAs is null, nothing is drawn.
					if(titleTime < titleToTalTime){
						titleAs.drawFrameCycle(g,i,titleTime,x  + startX + i * iw,y + 20,false);
					}else{
						titleAs.drawFrame(g,i + 7 + 14,x  + startX + i * iw,y + 20,false);
					}
				}else{
					titleAs.drawFrame(g,i,x  + startX + i * iw,y + 20,false);
				}
			}
		}
	}
	
	/**
	 * 绘制角色属性界面
	 * @param g
	 */
	public void drawNature(Graphics g,int x,int y){
		Role role = (Role)Game.roleTeam.elementAt(roleIndex);
		Common.setUIClip(g);
		g.setColor(0x412b13);
		g.fillRect(x, y, uiWidth, uiHeight);
		int  ih = 134;
		
		drawBlueRect(g,x + 1,y + 16,uiWidth - 2,ih);
		drawBlueRect(g,x + 1,y + 16 + ih,uiWidth - 2,uiHeight - ih - 16);
		drawButton(g,x,y);
		
		int iw = 75;
		ih = 15;

		
		for(int i = 0; i < STR_NATURE_NAT.length; i++){
			drawStringRect(g,STR_NATURE_NAT[i],x + uiWidth - iw - 4,y + 16 + 33 + i * (ih + 1),iw,ih);//属性名称
		}
		
		// The level splits into an orb frame and a pip count. Level 37 gives frame 3 and 7 filled
		// pips out of 9.
		int frameID = role.level / 10;//等级属性球
		int lv  = role.level % 10;//等级属性球
		
		drawStringRect(g,"",x + uiWidth - iw - 4,y + 16 + 12,iw,ih + 5);
		lvAs.drawFrameCycle(g,frameID,Tool.countTimes,x  + uiWidth - iw + 6,y + 16 + ih + 12,false);
		
		int ifw = img_lvFont.getWidth() / 10;
		int ifh = img_lvFont.getHeight();
		
		// At a whole multiple of 10, lv is 0, so no digit tile is drawn. Otherwise tile lv-1 is
		// used, so tile 0 stands for 1.
		if(lv > 0){
			Tool.drawTile(g,img_lvFont,lv - 1,ifw,ifh,0,x + uiWidth - iw + 36 ,y + 16 + 3);
			Tool.drawTile(g,img_lvFont,9,ifw,ifh,0,x + uiWidth - iw + 52,y + 16 + 3);
		}
		int lvY = -2;
		
		int lvx = 0;
		
		// Pips 1 to 4 form the top row. Pips 5 to 9 drop 8 px and shift 37 px left, so pip 5 sits
		// at 28+40-37 = 31.
		for(int i = 1; i < 10; i++){
			if(i > 4){
				lvY = 6;
				lvx = -37;
			}
			if(i > lv){
				Tool.drawTile(g,img_lv,0,7,7,0,x + uiWidth - iw + 28 + i * 8 + lvx,y + 16 + ih + lvY + 2);
			}else{
				Tool.drawTile(g,img_lv,1,7,7,0,x + uiWidth - iw + 28 + i * 8 + lvx,y + 16 + ih + lvY + 2);
			}
			
		}
		int alter = 0;alter += 16;
		Common.setUIClip(g);
		Tool.drawImage(g,img_xiegang_w,x + uiWidth - iw + 40,y + 16 + ih + 8+ alter,0);
		Tool.drawImage(g,img_xiegang_w,x + uiWidth - iw + 40,y + 16 + ih + 24 + alter,0);

		// Five pixels per digit right-aligns the value before the slash image. An hp of 1234 takes
		// 20 px.
		int hpLenght = new StringBuffer().append("").append(role.hp).toString().length()*5;
		// Current hp below the base maximum shows in white; at or above it, yellow.
		if(role.hp < natureNor[0]){
			drawImageNum(g,img_num_w,role.hp,x + uiWidth - iw + 39 - hpLenght - 1,y + 16 + ih + 8+alter);
		}else{
			drawImageNum(g,img_num_y,role.hp,x + uiWidth - iw + 39 - hpLenght - 1,y + 16 + ih + 8+alter);
		}
		int mpLenght = new StringBuffer().append("").append(role.mp).toString().length()*5;
		if(role.mp < natureNor[1]){
			drawImageNum(g,img_num_w,role.mp,x + uiWidth - iw + 39 - mpLenght - 1,y + 16 + ih + 24 + alter);
		}else{
			drawImageNum(g,img_num_y,role.mp,x + uiWidth - iw + 39 - mpLenght - 1,y + 16 + ih + 24 + alter);
		}
		
		if(state == 8){
			for(int i = 0; i < natureNor.length; i++){ 
				
				// Clamping writes back into natureCon, or into natureNor below. The limits are
				// 99999 for hp and mp, 9999 for indexes 2 and 3, and 100 for the rest. The clamped
				// value is then used for the comparison.
				if(i == 0 || i ==1){
					if(natureCon[i] > 99999){
						natureCon[i] = 99999;
					}
				
				}else if(i == 2 || i ==3){
					if(natureCon[i] > 9999){
						natureCon[i] = 9999;
					}
				}else{
					if(natureCon[i] > 100){
						natureCon[i] = 100;
					}
				}
				
				// hp and mp (indexes 0 and 1) go in the right-hand column at +46, the other stats
				// at +33. Yellow means unchanged, red means lower with the equipment and green
				// means higher.
				if(i > 1){
					if(natureNor[i] == natureCon[i]){
						drawImageNum(g,img_num_y,natureNor[i],x + uiWidth - iw + 33,y + 16 + 23 + alter + i * (ih + 1));
					}else if(natureCon[i] < natureNor[i]){
						drawImageNum(g,img_num_r,natureCon[i],x + uiWidth - iw + 33,y + 16 + 23 + alter + i * (ih + 1));
					}else if(natureCon[i] > natureNor[i]){
						drawImageNum(g,img_num_g,natureCon[i],x + uiWidth - iw + 33,y + 16 + 23 + alter + i * (ih + 1));
					}
				}else{
					if(natureNor[i] == natureCon[i]){
						drawImageNum(g,img_num_y,natureNor[i],x + uiWidth - iw + 46,y + 16 + 23 + alter + i * (ih + 1));
					}else if(natureCon[i] < natureNor[i]){
						drawImageNum(g,img_num_r,natureCon[i],x + uiWidth - iw + 46,y + 16 + 23 + alter + i * (ih + 1));
					}else if(natureCon[i] > natureNor[i]){
						drawImageNum(g,img_num_g,natureCon[i],x + uiWidth - iw + 46,y + 16 + 23 + alter + i * (ih + 1));
					}
				}
			
			}
		}else{
			for(int i = 0; i < natureNor.length; i++){ 
				if(i == 0 || i ==1){
					if(natureNor[i] > 99999){
						natureNor[i] = 99999;
					}
				}else if(i == 2 || i ==3){
					if(natureNor[i] > 9999){
						natureNor[i] = 9999;
					}
				}else{
					if(natureNor[i] > 100){
						natureNor[i] = 100;
					}
				}
				if(i > 1){
					drawImageNum(g,img_num_y,natureNor[i],x + uiWidth - iw + 33,y + 16 + 23 + alter + i * (ih + 1));
				}else{
					drawImageNum(g,img_num_y,natureNor[i],x + uiWidth - iw + 46,y + 16 + 23 + alter + i * (ih + 1));
				}
			}
		}
		Tool.drawImage(g,img_menuNameBack,x + (uiWidth - img_menuNameBack.getWidth()) / 2,y - 8,0);
		titleAs.drawFrame(g,14,x + uiWidth / 2 + 5 ,y + 5,false);
		drawNaturePart(g,x + 3,y + 16 + 3);
		if(state == -8){//装备
			String[] str = {"装备","查看"};
			drawOptionRect(g,uiWidth/2,uiHeight/2,str,napreIndex);
		}
		if(state == -9){//卸下装备
			String[] str = {"卸下","替换"};
			drawOptionRect(g,uiWidth/2,uiHeight/2,str,napreIndex);
		}
		// Only equipDescribe is checked here, but equipName is drawn as well.
		if(state == -7 && equipDescribe != null){
			drawBlueRect(g,x + 1,y + ih,uiWidth - 2,uiHeight - 16+1 - ih);
			Common.setUIClip(g);
			g.setColor(0x412b13);
			g.fillRect(x, y + uiHeight - ih, uiWidth, ih);
			int j;
			// j is kept after the loop so the description starts one row below the last stat line.
			for(j = 0; j < EquipNatureNum; j++){
				drawStringRect(g,str_EquipNature[j],x + 4,y + 16+19 + j * (ih + 1),uiWidth - 8,ih);
				drawImageNum(g,img_num_y,StongenatureNor[j],x + 37,y + 16 + 25 + j * (ih + 1));
			}
			equipName.draw(g, x + (uiWidth - equipNamelong) / 2, y + 18);
			equipDescribe.draw(g,x + 5,(j + 1) * (ih + 1) + y + 18);
		}
	}
	
	/**
	 * 绘制属性左上边选择人物及装备
	 * @param g
	 * @param x 起始x
	 * @param y 起始y
	 */
	public void drawNaturePart(Graphics g,int x,int y){
		Common.setUIClip(g);
		
		int iw = 91;
		int ih = 127;
		g.setColor(0x412b13);
		g.drawRect(x,y,iw - 1,ih - 2);
		g.setColor(0xa25d31);
		g.drawLine(x,y + ih - 1,x + iw - 1, y + ih - 1);
		drawStrokeRect(g,x + 2,y + 2,iw - 4,ih - 5,RECT_STYLR_GREEN);
		g.setColor(0x694d0c);
		int dRectH = 32;
		g.fillRect(x + 2,y + ih - dRectH - 4,iw - 4, dRectH);
		
		Role role = (Role)Game.roleTeam.elementAt(roleIndex);
		roleAs1[roleIndex].drawFrameCycle(g,2,Tool.countTimes,x + 37,y + ih/2 + 4,false);
		Common.setUIClip(g);

		drawStrokeRect(g,x + 3,y + ih - dRectH - 3,iw - 6,dRectH / 2 - 1,RECT_STYLR_YELLOW);
		
		
		int nameW = Common.dotFont.stringWidth(role.data.name);
		
		Common.dotFont.drawString(g,role.data.name,
				x + 4 + (iw - 6 - nameW) / 2,
				y + ih - dRectH - 3, 0xeffffc, 0x2c57, (byte)1);
		
		// The offsets from sysInd cycle with countTimes. The left icon adds the offset and the
		// right one subtracts it, so both move the same distance relative to the name.
		if(state == 1){
			Tool.drawImage(g,img_systemIcon,
					x + 1 + (iw - 6 - nameW) / 2 - img_systemIcon.getWidth()+sysInd[Tool.countTimes%sysInd.length],
					y + ih - dRectH - 1,0);
			Tool.drawRegion(g, img_systemIcon,0,0,img_systemIcon.getWidth(),img_systemIcon.getHeight(),2,
					x + 6 + (iw - 6 - nameW) / 2 + nameW-sysInd[Tool.countTimes%sysInd.length],
					y + ih - dRectH - 1);
		}else{
			Tool.drawImage(g,img_systemIcon,
					x + 1 + (iw - 6 - nameW) / 2 - img_systemIcon.getWidth(),
					y + ih - dRectH - 1,0);
			Tool.drawRegion(g, img_systemIcon,0,0,img_systemIcon.getWidth(),img_systemIcon.getHeight(),2,
					x + 6 + (iw - 6 - nameW) / 2 + nameW,
					y + ih - dRectH - 1);
		}
		
		Common.setUIClip(g);
		drawStringRect(g,"经验",x + 3,y + ih - dRectH / 2 - 3,iw - 6,dRectH / 2 - 1);

		// Shows the experience still needed, not the total.
		drawImageNum(g,img_num_w,role.nextExp - role.curExp,x + 43,y + ih - dRectH / 2 + 1);
		ih = 28;
		
		// The five equipment slots run down columns of three. Slot i is in column i/3 and row i%3,
		// so slot 3 is column 1, row 0. The selection at state 7 uses the same mapping on
		// partIndex.
		for(int i = 0; i < 5; i++){
			Common.setUIClip(g);
			int rank = i / 3;
			int row = i % 3;
			Tool.drawImage(g,img_itemBack,x + 5 + rank * 57,y + 6 + row * ih,0);//部位装备显示
			
			if(role.equips[i] != null){
				EquipData data = role.equips[i].data;
				if(data != null){
					drawEquipIcon(g,x + 6 + rank * 57,y + 7 + row * ih,data.iconID,data.quality);//装备icon
				}
			}
		}
		
		Common.setUIClip(g);
		
		ih = 25;
		for( int i = 0; i <2; i++){//两行
			for( int j = 0;j < 5; j ++){//五列
				Tool.drawImage(g,img_itemBack,x + 23 + j * ih,y + 133 + i * ih,0);
			}
		}
		Vector matEq = Game.bag.matchingEquip(role.equipTypes[partIndex]);
		for(int i = 0; i < matEq.size(); i++){
			Equip euqip = (Equip)matEq.elementAt(i);
			int cow = i % 5;
			int col = i / 5;
			int num = 1;
			int numW = (num+"").length()*6 -((num+"").length()-1);
			// The bag grid has 5 columns and shows two rows. Once focusRow passes 1, only rows
			// focusRow-1 and focusRow are drawn, lifted by (focusRow-1)*25. With focusRow 3, rows
			// 2 and 3 land at offsets 0 and 25.
			if(partPack.focusRow > 1){
				if(col >= partPack.focusRow - 1 && col <= partPack.focusRow){
					drawEquipIcon(g,x + 24 + cow * ih, y- (partPack.focusRow-1) * ih + 134 + col * ih,euqip.data.iconID,euqip.data.quality);//装袋临时位置包表
					drawImageNum(g,img_num_w,num,x + 24 + cow * ih+22-numW, y - (partPack.focusRow-1) * ih + 134 + col * ih+15);
				}
			}else{
				if(col < 2){
					drawEquipIcon(g,x + 24 + cow * ih, y + 134 + col * ih,euqip.data.iconID,euqip.data.quality);//装袋临时位置包表
					drawImageNum(g,img_num_w,num,x + 24 + cow * ih+22-numW, y + 134 + col * ih+15);
				}
			}
		}
		
		// partIndex must be 0 to 4 to index both part-name arrays; the two strings are drawn 15 px
		// apart.
		Tool.drawImageString(g,img_font,STR_RARE_EQUIP_PART[partIndex],
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x + 5,y + 138,0,0);
		Tool.drawImageString(g,img_font,STR_RARE_EQUIP_PART1[partIndex],
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x + 5,y + 153,0,0);

		int barH = 42;
		ih = 25;
		// Rows needed for the scroll bar, never below 1. With 11 items (11-1)/5 = 2; with 0 items
		// Java truncates -1/5 to 0, which is raised to 1.
		int itemRow = (matEq.size() - 1) / 5;
		if(itemRow == 0){
			itemRow = 1;
		}
		drawScrollBar(g,x+30 + 5 * ih,y + 133,barH,itemRow,partPack.getFocusRow());
		
		//focusitemr绘制
		Common.setUIClip(g);
		if(state == 7){
			ih = 28;
			int rank = partIndex / 3;
			int row = partIndex % 3;
			Common.setUIClip(g);
			drawSelectIcon(g,x + 3 + rank * 57,y + 4 + row * ih,ih,ih);
			if(Game.state == 8){
				int desY =  y + 35 + row * ih;
				int moveH = 0;
				// Lifts the description box by the amount it would overflow gameHeight. With desY
				// 200, describeH 40 and gameHeight 240, 200+40+20 = 260, so moveH is 20.
				if(desY + describeH  + 20 > gameHeight){
					moveH = desY + describeH  + 20 - gameHeight;
				}
				drawDescribe(g,x + 12,desY - moveH);
			}
		}else if(state == 8){
			// While scrolled, the focused row always sits in the second visible row, so the box
			// and the description are pinned there.
			if(partPack.focusRow > 1){
				drawSelectIcon(g,x + 21 + partPack.focusRank * ih,y + 131 + (1) * ih,28,28);
				if(Game.state == 8){
					int desY =  y + 115 + 1 * ih - describeH - 5;
					drawDescribe(g,x + 12,desY);
				}
			}else{
				drawSelectIcon(g,x + 21 + partPack.focusRank * ih,y + 131 + (partPack.focusRow) * ih,28,28);
				if(Game.state == 8){
					int desY =  y + 115 + (partPack.focusRow) * ih - describeH - 5;
					drawDescribe(g,x + 12,desY);
				}
			}
		}
	}
	
	/**
	 * 装备说明描述框
	 * @param g
	 * @param x
	 * @param y
	 */
	public void drawDescribe(Graphics g,int x,int y){
		// Draws nothing when itemDescribe is null. The box is describeH+20 high and the text is
		// inset 10 px.
		if(itemDescribe != null){
			Game.drawMessRect(g,x , y , uiWidth - 30,
					describeH + 20,true);
			Common.setUIClip(g);
			itemDescribe.draw(g,x + 10, y + 10);
		}
	}

	/**
	 * 绘制装备描绘
	 * @param g
	 * @param x
	 * @param y
	 */
	public void drawEquipDescribe(Graphics g,int x,int y){
	}


}
