package com.zalsavel.client;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {
	public boolean bClosed;
	
	public static int uiWidth;
	
	public static int uiHeight;
	
	public static final String[] STR_OPTION1 = {"使用","升级","取消"};
	
	public static final String[] STR_OPTION2 = {"使用","取消"};
	
	private int titleIndex = 0;
	
	private int roleIndex = 0;
	
	private int fireIndex = 0;
	
	private int partIndex = 0;
	
	int eqCount;
	
	private XList taskList;
	
	public byte state;
	
	ScrollStyledText itemDescribe;
	
	Equip naEquip;
	
	public int[] natureCon;
	
	XList skillList;
	
	boolean bRoleFly;
	
	public static final int[] RECT_STYLR_BLACKBULL = {4270867, 4270867};
	
	private Image img_font;	
	
	
	public void drawButton(Graphics g,int x,int y){
		Common.setUIClip(g);
		// Both buttons are 26x13 and sit on the bottom edge of the uiWidth x uiHeight area. The
		// right one starts at uiWidth-26, so its right edge meets the area's edge.
		drawStrokeRect(g, x,y+uiHeight-13, 26, 13, RECT_STYLR_BLACKBULL);
		drawStrokeRect(g, x+uiWidth-26,y+uiHeight-13, 26, 13, RECT_STYLR_BLACKBULL);
		Tool.drawImageString(g, img_font, "确定", "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x, y+uiHeight-13, 0,0);
		Tool.drawImageString(g, img_font, "返回", "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x+uiWidth-26, y+uiHeight-13, 0,0);
	}
	public void drawLvAndReturn(Graphics g,int x,int y){
		Common.setUIClip(g);
		drawStrokeRect(g, x,y+uiHeight-13, 26, 13, RECT_STYLR_BLACKBULL);
		drawStrokeRect(g, x+uiWidth-26,y+uiHeight-13, 26, 13, RECT_STYLR_BLACKBULL);
		Tool.drawImageString(g, img_font, "升级", "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x, y+uiHeight-13, 0,0);
		Tool.drawImageString(g, img_font, "返回", "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x+uiWidth-26, y+uiHeight-13, 0,0);
	}
	
	/**
	 * The image width is split into ten equal cells, so an 80-pixel-wide image gives 8-pixel
	 * cells.
	 */
	public static void drawImageNum(Graphics g,Image img,int num,int x,int y){
		int numW = img.getWidth() / 10;
		Tool.drawImageNum(g, img, "" + num, x, y, numW, -1);
	}
	
	public void handleKey(){
		switch (state){
			
		case 0:
			/*
			 * 大图标切换菜单
			 * */	
			
			choiceHandleKey();
			break;
		case 1:
			/*
			 *角色属性总体切换面板
			 * */
			
			natureHandleKey();
			break;	
		case 7:
			
			naturePartHandleKey();
			break;
		case 8:
			/*
			 * 各部分装备显示面板
			 * */
			
			natureEquipHandleKey();
			break;	
		case -8:
			
			natureOpionHandleKey();
			break;	
		case -9:
			
			natureRoleOpionHandleKey();
			break;	
		case 2:
			/*
			 *角色技能总体切换面板
			 * */
			
			skillHandleKey();
			break;	
		case 9:
			/*
			 * 技能部分切换面板
			 * */
			
			skillSelectHandleKey();
			break;	
		case 10:
			
			skillOptionHandleKey();
			break;	
		case 11:
			
			skillLevelUpHandleKey();
			break;	
		case 12:
			
			skillUseHandleKey();
			break;
		case -15:
			
			itemRaiseQueRenSelectHandleKey();
			break;
		case -14:
			
			raiseItemHandleKey();
			break;
		case 13:
			
			rareEquipOptionHandleKey();
			break;		
		case 14:
			
			rareEquipLevelUpHandleKey();
			break;
		case 15:
			itemRaiseSelectHandleKey();
			break;
		case 16:
			
			rareEquipOkHandleKey();
			break;
		
		case 4:
			/*
			 * 物品模块选择面板
			 * */
			
			itemHandleKey();
			break;	
		case 20:
			
			itemSelectHandleKey();
			break;	
		case 21:
			
			itemOptionHandleKey();
			break;	
		case 22:
			
			itemSelectRoleHandleKey();
			break;	
		case 5:
			/*
			 * 任务面板
			 * */
			
			taskHandleKey();
			break;	
		case 23:
			
			taskSelectHandleKey();
			break;	
		case 3:
			/*
			 * 宠物面板
			 * */
			PetHandleKey();
			break;	
		case -7:
			/*
			 * 装备说明面板
			 * */
			if(Common.isKeyPressed(10, true)){
				// Key 10 works as back throughout. Here it returns to the equip list (8) after
				// rebuilding it.
				upDataPartEquip();
				state = 8;
				break;
			}
			break;	
		case 27:
			
			talentHandleKey();
			break;		
		case 28:
			
			talentLvUpHandleKey();
			break;	
		case 29:
			
			talentEndHandleKey();
			break;	
		case 6:
			/*
			 * 系统菜单选择面板
			 * */
			
			systemHandleKey();
			break;	
		case 30:
			
			sysTemSaveHandleKey();
			break;		
		case 31:
			
			sysTemLoadHandleKey();
			break;	
		case 32:
			
			sysTemSetHandleKey();
			break;	
		case 33:
			if(Common.isKeyPressed(10, true)){
				state = 6;
				break;
			}
			break;	
		case 34:
			// Confirming quit releases the menu's resources, switches to the main screen, then
			// clears the game resources.
			if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
				
				clearnRes();
				Game.instance.gotoMain();
				Game.instance.clearGameRes();
				break;
			}
			if(Common.isKeyPressed(10, true)){
				state = 6;
				break;
			}
			break;
		case 35:
			/*
			 * 商店面板
			 * */
			
			shopHandleKey();
			break;	
		case 36:
			
			shopBuyHandleKey();
			break;	
		case 38:
			
			shopBuyNumHandleKey();
			break;	
		case 37:
			
			shopSellHandleKey();
			break;	
		case 39:
			
			shopSellNumHandleKey();
			break;
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
			// States 40-45 all share one handler.
			InlatSelectHandleKey();
			break;
		}
	}
	
	
	public void choiceHandleKey(){
		
		if(Game.isLeftPressed()){
			titleIndex = select(titleIndex, 6, -1);
			upDataTitle();
		}else if(Game.isRightPressed()){
			titleIndex = select(titleIndex, 6, 1);
			upDataTitle();
		}else if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			// Every panel opened from here starts on the first role.
			roleIndex = 0;
			if(titleIndex == 0){
				state = 1;
			}else if(titleIndex == 1){
				upDataRoleSkillList();
				itemDescribe = null;
				
				state = 2;
			}else if(titleIndex == 2){
				
				// The pet panel indexes element 0 directly, so it opens only when bagFire has at
				// least one entry.
				if(Game.bagFire.isEmpty()){
					Game.instance.showMessage("您还没有获得天兽!", (byte) 0, (byte) 0, false);
				}else{
					fireIndex = 0;
					Pet pet = (Pet)Game.bagFire.elementAt(fireIndex);
					upDataPetDescribe(pet, 0);
					state = 3;
				}
			}else if(titleIndex == 3){
				state = 4;
			}else if(titleIndex==4){
				// The task panel opens only when a task list exists.
				if(taskList != null){
					state = 5;
				}else{
					Game.instance.showMessage("没有任务", (byte) 0, (byte) 0, false);
				}
				
			}else if(titleIndex==6){
				// The system menu stays locked while a script has driven the player into the menu.
				if(Game.instance.bScriptToMenu){
					Game.instance.showMessage("请按照提示操作", (byte) 0, (byte) 0, false);
				}else{
					state = 6;
				}
			}else if(titleIndex==5){
				
				state = 40;
				String[] strs={"shenqi","y"};
				Game.showEquip=Game.createActionSet(Game.ACTION_PATH, "shenqi", strs);
				// The number of entries is taken from the frame count of the first action in the
				// "shenqi" set.
				eqCount=Game.showEquip.actionDatas[0].frameNum;
				
				upDataBagInlatStone();
				
			}
			
		}else if(Common.isKeyPressed(10, true)){
			// Back closes the whole menu and, if needed, restores the role's flying state.
			clearnRes();
			bClosed = true;
			if(bRoleFly){
				Game.instance.setRoleFly(bRoleFly);
			}
		}
	}
	
	public void natureHandleKey(){
		
		int roleSize = Game.roleTeam.size();
		if(Game.isLeftPressed()){
			roleIndex = select(roleIndex,roleSize-1,-1);
			getRoleNature();
		}else if(Game.isRightPressed()){
			roleIndex = select(roleIndex,roleSize-1,1);
			getRoleNature();
		}else if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			upDataPartEquip();
			state = 7;
		}else if(Common.isKeyPressed(10, true)){
			state = 0;
			if(bRoleFly){
				Game.instance.setRoleFly(bRoleFly);
			}
		}
	}
	
	
	GameRectPack partPack;
	public void naturePartHandleKey(){
		
		if(Game.isUpPressed()){
			partIndex = select(partIndex,4,-1);
			partPack.focusIndex = 0;
			upDataPartEquip();
		}else if(Game.isDownPressed()){
			partIndex = select(partIndex,4,1);
			partPack.focusIndex = 0;
			upDataPartEquip();
		}else if(Game.isLeftPressed()){
			// Parts form two columns: 0-2 on the left and 3-4 on the right. Left moves back by 3
			// only from the right column.
			if(partIndex > 2){
				partIndex -= 3;
			}
			partPack.focusIndex = 0;
			upDataPartEquip();
		}else if(Game.isRightPressed()){
			// Right moves by 3 only from 0 or 1. Part 2 has no right neighbour, since 2+3 would be
			// 5 and outside 0-4.
			if(partIndex < 2){
				partIndex += 3;
			}
			partPack.focusIndex = 0;
			upDataPartEquip();
		}
		// This is not in the else chain with the arrow keys, so an arrow and OK in the same frame
		// both take effect.
		if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			
			Role role = (Role)Game.roleTeam.elementAt(roleIndex);
			
			// An empty slot goes straight to the bag list. An occupied slot first opens the
			// unequip/replace menu (-9).
			if(role.equips[partIndex] == null){
				
				upDataBagEquip();
				if(partPack.length > 0){
					natureCon = upDataEquipNature(naEquip);
					state = 8;
				}else{
					Game.instance.showMessage("没有可以装备的物品", (byte) 0, (byte) 0, false);
					state = 1;
				}
			}else{
				state = -9;
			}
			
			
		}else if(Common.isKeyPressed(10, true)){
			state = 1;
		}
	}
	
	int napreIndex;
	
	public String getSpillString(){
		Role role = (Role)Game.roleTeam.elementAt(roleIndex);
		// The final values are refreshed first, so the check sees the stats after the latest
		// equipment change.
		role.refreshNature();
		String str="";
		// Each warning fires a little below its cap: within 100 of 99999 for hp/mp, within 10 of
		// 9999 for attack/defence, and at 99 for crit/miss. The result is empty when no stat is
		// near a cap.
		if(role.hpMaxFinal>=99899){
			str+="生命值上限为99999，超过不会再提升！\n";
		}
		if(role.mpMaxFinal>=99899){
			str+="真气值上限为99999，超过不会再提升！\n";
		}
		if(role.attackMaxFinal>=9989){
			str+="攻击上限为9999,超过不会再提升！\n";
		}
		if(role.defFinal>=9989){
			str+="防御上限为9999,超过不会再提升！\n";
		}
		if(role.critFinal>=99){
			str+="暴击上限为100,超过不会再提升！\n";
		}
		if(role.missFinal>=99){
			str+="闪避上限为100,超过不会再提升！\n";
		}
		return str;
	}
	
	public void natureEquipHandleKey(){
		
		
		// The bag list and the comparison values are rebuilt every frame, so they follow the focus
		// that partPack just moved.
		partPack.handleKey();
		upDataBagEquip();
		natureCon = upDataEquipNature(naEquip);
		
		if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			
			
			state = -8;
		}else if(Common.isKeyPressed(10, true)){
			upDataPartEquip();
			state = 7;
		}
	}
	
	public void natureOpionHandleKey(){
		
		if(Game.isUpPressed()){
			napreIndex = select(napreIndex,1,-1);
		}else if(Game.isDownPressed()){
			napreIndex = select(napreIndex,1,1);
		}
		
		if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			
			// Index 1 shows the description panel (-7). Index 0 equips the item. If
			// roleChangeEquip returns false, the menu stays at -8.
			if(napreIndex == 1){
				upDataNatruEquipDescribe(naEquip,0);
				getEquipNature(naEquip);
				state = -7;
				
			}else if(napreIndex == 0){
				
				if(roleChangeEquip()){
					upDataBagEquip();
					getRoleNature();
					String str = getSpillString();
					// The message is shown only when at least one stat is near its cap.
					if(str.length() > 0){
						Game.instance.showMessage(str, (byte) 0, (byte) 0, false);
					}
					
					if(itemDescribe != null){
						state = 8;
					}else{
						
						state = 7;
					}
				}
			}
		}else if(Common.isKeyPressed(10, true)){
			upDataPartEquip();
			state = 8;
		}
	}
	
	public void natureRoleOpionHandleKey(){
		
		if(Game.isUpPressed()){
			napreIndex = select(napreIndex,1,-1);
		}else if(Game.isDownPressed()){
			napreIndex = select(napreIndex,1,1);
		}
		
		if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			
			if(napreIndex == 0){
				
				Role role = (Role)Game.roleTeam.elementAt(roleIndex);
				// Passing null takes the item off this part.
				role.changeEquip(partIndex, null);
				
				
				upDataPartEquip();
				state = 7;
				
			}else if(napreIndex == 1){
				upDataBagEquip();
				if(partPack.length > 0){
					natureCon = upDataEquipNature(naEquip);
					
					state = 8;
				}else{
					Game.instance.showMessage("没有可以装备的物品", (byte) 0, (byte) 0, false);
					state = -9;
				}
			}
		}else if(Common.isKeyPressed(10, true)){
			upDataPartEquip();
			state = 7;
		}
	}
	
	
	public void skillHandleKey(){
		
		int roleSize = Game.roleTeam.size();
		if(Game.isLeftPressed()){
			roleIndex = select(roleIndex,roleSize-1,-1);
			upDataRoleSkillList();
		}else if(Game.isRightPressed()){
			roleIndex = select(roleIndex,roleSize-1,1);
			upDataRoleSkillList();
		}else if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			upDataSkill();
			
			state = 9;
		}else if(Common.isKeyPressed(10, true)){
			state = 0;
			if(bRoleFly){
				Game.instance.setRoleFly(bRoleFly);
			}
			itemDescribe=null;
		}
	}
	
	
	public int skillOption;//选项菜单中的选项索引
	SkillData naSkillData;
	public int sk_roleIndex;//选择释放技能对象
	public void skillSelectHandleKey(){
		
		if(skillList != null){
			// skillList can be null, so the description is still refreshed without a list.
			skillList.handleKey();
		}
		upDataSkill();
		if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			
			if(isSkillUse() ||isSkillLevel()){
				skillOption = 0;
				state = 10;
			}else{
				Game.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
			}
		}else if(Common.isKeyPressed(10, true)){
			itemDescribe=null;
			state = 2;
		}
	}
	
	public static final String[] STR_OPTION = {"升级","取消"};
	
	public void skillOptionHandleKey(){
		Role role = (Role)Game.roleTeam.elementAt(roleIndex);
		if(Game.isUpPressed()){
			if(isSkillUse() ){
				if(isSkillLevel()){
					// The option list depends on what the skill allows: use/upgrade/cancel,
					// use/cancel, or upgrade/cancel. The same skillOption means different actions
					// in each list, which is why it is reset to 0 before state 10 opens.
					skillOption=select(skillOption,STR_OPTION1.length-1, -1);
				}else{
					skillOption=select(skillOption,STR_OPTION2.length-1, -1);
				}
			}else{
				skillOption=select(skillOption,STR_OPTION.length-1, -1);
			}
		}else if(Game.isDownPressed()){
			if(isSkillUse() ){
				if(isSkillLevel()){
					skillOption=select(skillOption,STR_OPTION1.length-1, +1);
				}else{
					skillOption=select(skillOption,STR_OPTION2.length-1, +1);
				}
				
			}else{
				skillOption=select(skillOption,STR_OPTION.length-1, +1);
			}
		}else if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			if(isSkillUse() ){
				if(isSkillLevel()){
					switch (skillOption) {
					case 0:
						// Using a skill needs enough mp and at least one team member for whom
						// isRoleTeamLoseHp holds. The target choice (state 12) always starts at
						// member 0.
						if(role.mp >= naSkillData.mpUsed){
							if(isRoleTeamLoseHp()){
								sk_roleIndex = 0;
								state = 12;
							}else{
								Game.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
							}
						}else{
							Game.instance.showMessage("真气不足!", (byte) 0, (byte) 0, false);
						}
						
						break;
					case 1:
						initSkillLevelUpDescribe();
						state = 11;
						break;
					case 2:
						state = 9;
						break;
					}
				}else{
					switch (skillOption) {
					case 0:
						if(role.mp >= naSkillData.mpUsed){
							if(isRoleTeamLoseHp()){
								sk_roleIndex = 0;
								state = 12;
							}else{
								Game.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
							}
						}else{
							Game.instance.showMessage("真气不足!", (byte) 0, (byte) 0, false);
						}
						
						break;
					case 1:
						state = 9;
						break;
					}
				}
			}else{
				
				if(isSkillLevel()){
					switch (skillOption) {
					case 0:
						initSkillLevelUpDescribe();
						state = 11;
						break;
					case 1:
						state = 9;
						break;
					}
				}else{
					Game.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
				}
			}
		}else if(Common.isKeyPressed(10, true)){
			skillOption = 0;
			state = 9;
		}
	}

}
