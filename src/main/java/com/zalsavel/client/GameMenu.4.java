package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.client.data.SuitData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;

import java.util.Vector;

public class GameMenu {

    public static int uiWidth;
    public static int uiHeight;
    public static final String[] STR_SUIT_UP=new String[]
			{"生命","真气","攻击力","防御力","闪避","暴击","敏捷"};
		
    public static final String[] sTR_EQUIP_LV=new String[]
			{"御师","天师","天尊","天宗","天精","天虚","天道","天王","天帝","天神"};
    public static final String[] STR_EQUIP_COLOUR=new String[]
			{"<c=ffffff,000000,1>","<c=05e200,000000,1>",
			"<c=8000af,000000,1>","<c=ff6600,000000,1>"};
    public static final Style STYLE_NATURE_EQUIP=new Style(16777215,0,(byte)0);
	public byte state;
	private ActionSet titleAs;
	Equip naEquip;	//灵石装备选择时存放当前选择的装备
	SkillData naSkillData;
	Item naItem;	//当前选择中的道具
	private int titleTime;	//称号的播放次数
	private int titleToTalTime;	//当前称号需要的播放此时
	private int titleIndex;	//不删除被选择的称号的坐标
	private int roleIndex;
	private XList taskList;
	public int  taskIndex;
	private XList talentlist;
	private int partIndex;	//不删除被选择的LIST坐标
	private int fireIndex=0;	//大悬赏的选择标记
	GameRectPack InlatStone;
	ScrollStyledText itemDescribe;
	public int describeH;	//滚动条下面的东西的高度
	private Vector shopItem=new Vector();	//商品列表
	GameRectPack shopPack;	//商店的滚袋
	private int shopItemPice;
	int InlatIndex=0;	//灵石当前选中项
	public void upDataBagInlatStone(){
		if(state==41){
			if(InlatIndex==0){
				Vector item=Game.bag.getInlatEquip();
				// The pack size is updated before getFocusIndex is read, so the focus is taken
				// against the list just fetched.
				InlatStone.upDataSize(item.size());
				if(!item.isEmpty()){
					naEquip=(Equip)item.elementAt(InlatStone.getFocusIndex());	
					upDataInlatItemDescribe(naEquip,1);
				}else itemDescribe=null;
			}else if(InlatIndex==1){
				Vector item=Game.bag.getDemolishEquip();
				InlatStone.upDataSize(item.size());
				if(!item.isEmpty()){
					naEquip=(Equip)item.elementAt(InlatStone.getFocusIndex());	
					upDataInlatItemDescribe(naEquip,1);
				}else itemDescribe=null;
			}
		}else if(state==42){
			Vector item=Game.bag.getInlatStone();
			InlatStone.upDataSize(item.size());
			if(!item.isEmpty()){
				naItem=(Item)item.elementAt(InlatStone.getFocusIndex());
				upDataInlatItemDescribe(naItem,1);
			}else {itemDescribe=null;}
		}else itemDescribe=null;
	}
	
	public void upDataItemDescribe(Item item,int step){
		if(item==null)return;
		int colourID=item.data.quality;
		int sw=uiWidth-50;
		int ih=Common.dotFont.getHeight()+2;
		String str="";
		if(item.data.type==2)
		str="\n";
		// STR_EQUIP_COLOUR is indexed by quality, so quality must stay within 0 to 3. Type 2 items
		// put the description on its own line under the name.
		itemDescribe=new ScrollStyledText(
				STR_EQUIP_COLOUR[colourID]+
				item.data.name+
				str+
				item.data.description+
				"</c>"
				+item.toDescribe(),
				sw,Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
		// The scroll height is the full text height: 5 lines with a 12px font gives 5*14 = 70.
		describeH=itemDescribe.getLineNum()*ih;
		itemDescribe.setScrollParam(describeH,ih,step);
	}
	/**
	 * 喂养道具的详细描述
	 */
	public void upDataRaiseItemDescribe(Item item,int step){
		if(item==null)return;
		int colourID=item.data.quality;
		int sw=uiWidth-50;
		int ih=Common.dotFont.getHeight()+2;
		String str=new StringBuffer()
		.append("喂养度: ")
		.append(Integer.toString(item.data.price/4))
		.append("点").toString();
		itemDescribe=new ScrollStyledText(
				STR_EQUIP_COLOUR[colourID]+
				item.data.name+
				"</c>"+"\n"+str,
				sw,Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
	describeH=itemDescribe.getLineNum()*ih;
	itemDescribe.setScrollParam(describeH,ih,step);
}
	/**
	 * 
	 * @param item   道具的信息
	 * @param step   描绘滚动条的位置0--1
	 */
	public void upDataInlatItemDescribe(Item item,int step){
		if(item==null)return;
		int colourID=item.data.quality;
		int sw=uiWidth-50;
		int ih=Common.dotFont.getHeight()+2;
		String str=item.toDescribe();
		itemDescribe=new ScrollStyledText(
				STR_EQUIP_COLOUR[colourID]+
				item.data.name+
				"</c>"+"\n"+
				str,
				sw,Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
		describeH=itemDescribe.getLineNum()*ih;
		itemDescribe.setScrollParam(describeH,ih,step);
	}
	/**
	 * 
	 * @param item   装备的信息
	 * @param step   描绘滚动条的位置0--1
	 */
	public void upDataInlatItemDescribe(Equip item,int step){
		if(item==null)return;
		int colourID=item.data.quality;
		int sw=uiWidth-50;
		int ih=Common.dotFont.getHeight()+2;
		String str=item.toDescribe();
		itemDescribe=new ScrollStyledText(
				STR_EQUIP_COLOUR[colourID]+
				item.data.name+
				"</c>"+"\n"+
				str,
				sw,Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
		describeH=itemDescribe.getLineNum()*ih;
		itemDescribe.setScrollParam(describeH,ih,step);
	}
	
	public void upDataTalentDescribe(String str,int step){
		int sw=uiWidth-10;
		int ih=Common.dotFont.getHeight()+2;
		itemDescribe=new ScrollStyledText(
				str,
				sw,
				Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
		// The view height follows the screen here, and describeH keeps its previous value.
		itemDescribe.setScrollParam(
				uiHeight-20,
				ih,
				step);
	}
	
	public void upDataSkill(){
		Role role=(Role)Game.roleTeam.elementAt(roleIndex);
		if(skillList==null)return;
		// The list focus indexes skillsMenu directly; upDataRoleSkillList builds the list from
		// skillsMenu in the same order.
		naSkillData=(SkillData)role.skillsMenu.elementAt(
				skillList.getFocusIndex());
		upDataSkillDescribe(naSkillData,1);
	}
	
	public void upDataSkillDescribe(SkillData data,int step){
		int sw=150;
		int ih=Common.dotFont.getHeight()+2;
		itemDescribe=new ScrollStyledText(
				data.toDescribe(true),
				sw,
				Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
		// The skill view is fixed at 54 pixels, whatever the text length.
		describeH=54;
		itemDescribe.setScrollParam(
				describeH,
				ih,
				step);
	}
	
	public void upDataTask(){
		if(Game.gameTasks.isEmpty())
			return;
		// taskIndex must lie within gameTasks; only emptiness is checked.
		GameTask task=(GameTask)Game.gameTasks.elementAt(taskIndex);
		upDataTaskDescribe(task,1);
	}
	
	public void upDataTaskDescribe(GameTask task,int step){
		int sw=150;
		int ih=Common.dotFont.getHeight()+1;
		itemDescribe=new ScrollStyledText(
				task.taskData.description,
				sw,
				Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
		// The view is three lines plus 10: with a 12px font, 13*3+10 = 49.
		describeH=ih*3+10;
		itemDescribe.setScrollParam(
				describeH,
				ih,
				step);
	}
	/**
	 * 刷新当前焦点商品的价格和描述
	 */
	public void upDataShop(){
		// With an empty shop, the price and description keep their previous values.
		if(shopItem.isEmpty())return;
		Object obj=getShopFocusItem();
		if(obj instanceof Item){
			shopItemPice=((Item)obj).data.price;
		}else if(obj instanceof Equip){
			shopItemPice=((Equip)obj).data.price;
		}
		// In states 37 and 39 the stored price is a tenth of the listed one, using integer
		// division: 255 becomes 25. getShopItemPrice and the description text still use the full
		// data.price.
		if(state==37||state==39){
			shopItemPice/=10;
		}
		upDataShopDescribe(obj,1);
	}
	
	public int getShopItemPrice(){
		int price=0;
		// The focus index of shopPack indexes shopItem; both must describe the same list.
		Object obj=shopItem.elementAt(shopPack.getFocusIndex());
		if(obj instanceof Item){
			price= ((Item)obj).data.price;
		}
		if(obj instanceof Equip){
			price= ((Equip)obj).data.price;
		}
		return price;
	}
	
	public Object getShopFocusItem(){
		Object obj=shopItem.elementAt(shopPack.getFocusIndex());
		return obj;
	}
	/**
	 * Objects that are neither Item nor Equip leave the current description unchanged.
	 */
	public void upDataShopDescribe(Object obj,int step){
		String des="";
		int colourID=0;
		String name="";
		if(obj instanceof Item){
			des=new StringBuffer()
			.append(((Item)obj).toDescribe())
			.append("\n价格：")
			.append(((Item)obj).data.price)
			.toString();
			colourID=((Item)obj).data.quality;
			name=((Item)obj).data.name;
			int sw=170;
			int ih=Common.dotFont.getHeight()+2;
			itemDescribe=new ScrollStyledText(
					STR_EQUIP_COLOUR[colourID]+
					name+
					"</c>"+
					des,
					sw,
					Common.dotFont,
					STYLE_NATURE_EQUIP,
					(byte)1);
			// Shop descriptions use a fixed 55-pixel view and a width of 170.
			describeH=55;
			itemDescribe.setScrollParam(
					describeH,
					ih,
					step);
		}else if(obj instanceof Equip){
			colourID=((Equip)obj).data.quality;
			int lv=((Equip)obj).data.level;
			des=new StringBuffer()
			.append(STR_EQUIP_COLOUR[colourID])
			.append(((Equip)obj).data.name)
			.append("（需")
			.append(sTR_EQUIP_LV[lv/10])
			.append("）")
			.append("</c>\n")
			.append(((Equip)obj).toNature())
			.append("\n价格：")
			.append(((Equip)obj).data.price)
			.toString();
			int sw=170;
			int ih=Common.dotFont.getHeight()+2;
			itemDescribe=new ScrollStyledText(
					des,
					sw,
					Common.dotFont,
					STYLE_NATURE_EQUIP,
					(byte)1);
			describeH=55;
			itemDescribe.setScrollParam(
					describeH,
					ih,
					step);
		}
	}
	/**
	 * 
	 * @param tasks 任务列表
	 */
	private void initTaskList(Vector tasks){
		// With no tasks, taskList and taskIndex keep their previous values.
		if(tasks.isEmpty())
			return;
		String[]rStrs=new String[tasks.size()];
		for(int i=0;i<rStrs.length;i++){
			GameTask gt=(GameTask)tasks.elementAt(i);
			rStrs[i]=gt.toString();
		}
		int skillNum=tasks.size();
		int showMax=6;
		int iw=150;
		int ih=17;
	    
		// At most 6 rows are shown; fewer tasks shrink the view to fit.
		if(skillNum<showMax)
			showMax=skillNum;  
		taskList=new XList(rStrs,
	    	iw,
	    	ih+1,
	    	showMax, //显示多少项
	    	Common.dotFont
	    );
		// taskIndex is synced to the fresh list's focus.
		taskIndex=taskList.getFocusIndex();
	}
	/**
	 * 
	 * @return 当前技能是否可以加血
	 */
    public boolean isSkillUse(){
    	// True when either the heal rate or the heal value is positive. naSkillData must be set.
    	if(naSkillData.addHpRate<=0&&
    	   naSkillData.addHpValue<=0)
    		return false;
    	else
    		return true;
    }
	/**
	 * 
	 * @return 当前技能是否可以升级
	 */
    public boolean isSkillLevel(){
    	// A skill can be upgraded only while below its maxLv.
    	if(naSkillData.level<naSkillData.maxLv)
    		return true;
    	else
    		return false;
    }
    /**
     * 
     * @return 队伍中是否有没满血的角色
     */
    public boolean isRoleTeamLoseHp(){
    	for(int i=0;i<Game.roleTeam.size();i++){
    		Role role=(Role)Game.roleTeam.elementAt(i);
    		// Compared against hpMaxFinal, so a role counts as hurt against its final maximum HP.
    		if(role.hp<role.hpMaxFinal){
    			return true;
    		}
    	}
    	return false;
    }
	/**
	 * 刷新当前角色的技能列表
	 */
    public void upDataRoleSkillList(){
    	Role role=(Role)Game.roleTeam.elementAt(roleIndex);
    	// If the role has no skills to show, skillList keeps its previous contents.
    	if (!role.setMenuShowSkill()) {
            return;
        }
    	if(role.skillsMenu.isEmpty())return;
    	String []rStrs=new String[role.skillsMenu.size()];
    	for(int i=0;i<rStrs.length;i++){
    		SkillData sk=(SkillData)role.skillsMenu.elementAt(i);
    		rStrs[i]=sk.toString();
    	}
    	// At most 3 rows are shown, fewer if the role has fewer skills.
    	int showMax=3;
    	if(showMax>rStrs.length)
    		showMax=rStrs.length;
    	int ih=16;

		skillList=new XList(rStrs,
    			134,
    			ih,
    			showMax, 
    			Common.dotFont);
    }
    /**
	 * 装备装备
	 */
    public boolean roleChangeEquip(){
    	Role role=(Role)Game.roleTeam.elementAt(roleIndex);
    	// A level below the equipment's requirement blocks the change. With no selected equipment,
    	// nothing is shown and false is returned.
    	if(naEquip!=null&&role.level<naEquip.data.level){
    		Game.instance.showMessage("等级不足",(byte)0,(byte)0,false);
    	}else if(naEquip!=null){
    		// Stats are recomputed after the swap so that the new equipment counts.
    		role.changeEquip(partIndex,naEquip);
    		role.refreshNature();
    		Game.instance.showMessage(role.data.name+"装备了"+naEquip.data.name,(byte)0,(byte)0,false);
    		// True only when the equipment was actually put on.
    		return true; 
    	}
    	return false;
    }
    XList skillList;
    
    public void upDataTalentList(){
    	Role role=(Role)Game.roleTeam.elementAt(0);
    	// Only talents above the lead role's current talentLv are listed. With 10 talents and
    	// talentLv 2, the list holds 7 names taken from indexes 3 to 9. When none are left,
    	// talentlist becomes null.
    	String []rStrs=new String[Game.talent.length-(role.talentLv+1)];
    	if(rStrs.length==0){
    		talentlist=null;
    		return;
    	}
    	for(int i=0;i<rStrs.length;i++){
    		    rStrs[i]=Game.talent[i+(role.talentLv+1)].name;
    	}
    	int showMax=3;
    	if(showMax>rStrs.length)
    		showMax=rStrs.length;
    	int ih=25;
		talentlist=new XList(rStrs,
    			120,
    			ih,
    			showMax, 
    			Common.dotFont);
    }
    
    public void upDataTitle(){
    	// The play count restarts. The target count is the frame number of the action at
    	// titleIndex, and it stays unchanged when there is no title action set.
    	titleTime=0;
    	if(titleAs!=null)
    	titleToTalTime=titleAs.actionDatas[titleIndex].frameNum;
    }
    private String []rare_Nature=new String[4];
    private String []pet_Nature=new String[4];
	public void upDataRareEquipNature(){
		RareEquip rare=(RareEquip)Game.bagFire.elementAt(fireIndex);
		Pet pet=(Pet)Game.bagFire.elementAt(fireIndex);
		int petAttID=pet.attackID;
    	rare_Nature[0]=STR_RARE_SKILL[rare.data.sortID];
    	switch(rare.data.sortID){
    	case 0:
        	rare_Nature[1]=new StringBuffer()
    		.append(rare.getQuality_targetNum(1))
    		.append("个").toString();
        	rare_Nature[2]=new StringBuffer()
    		.append(rare.getQuality_targetNum(2))
    		.append("个").toString();
        	rare_Nature[3]=new StringBuffer()
    		.append(rare.getQuality_targetNum(3))
    		.append("个").toString();
        	pet_Nature[0]=STR_PET_SKILL[rare.data.sortID];
        	// The three pet rows read consecutive skill ids attackID, attackID+1 and attackID+2,
        	// matching rare rows 1 to 3.
        	pet_Nature[1]=new StringBuffer()
        	.append(Game.getSkillData(petAttID).buffOdds)
        	.append("%")
        	.append("几率").toString();
        	pet_Nature[2]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+1).buffOdds)
        	.append("%")
        	.append("几率").toString();
        	pet_Nature[3]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+2).buffOdds)
        	.append("%")
        	.append("几率").toString();
    		break;
    	case 1:
    		rare_Nature[1]=new StringBuffer()
    		.append(rare.getQuality_pilferage(1))
    		.append("%").append("几率").toString();
        	rare_Nature[2]=new StringBuffer()
    		.append(rare.getQuality_pilferage(2))
    		.append("%").append("几率").toString();
        	rare_Nature[3]=new StringBuffer()
    		.append(rare.getQuality_pilferage(3))
    		.append("%").append("几率").toString();
        	pet_Nature[0]=STR_PET_SKILL[rare.data.sortID];
        	pet_Nature[1]=new StringBuffer()
        	.append(Game.getSkillData(petAttID).buffOdds)
        	.append("%")
        	.append("几率").toString();
        	pet_Nature[2]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+1).buffOdds)
        	.append("%")
        	.append("几率").toString();
        	pet_Nature[3]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+2).buffOdds)
        	.append("%")
        	.append("几率").toString();
    		break;
    	case 2:
    		rare_Nature[1]=new StringBuffer()
    		.append("")
    		.append(rare.getQuality_buffResist(1))
    		.toString();
        	rare_Nature[2]=new StringBuffer()
        	.append("")
    		.append(rare.getQuality_buffResist(2))
    		.toString();
        	rare_Nature[3]=new StringBuffer()
        	.append("")
    		.append(rare.getQuality_buffResist(3))
    		.toString();
    		pet_Nature[0]=STR_PET_SKILL[rare.data.sortID];
    		pet_Nature[1]=new StringBuffer()
        	.append(Game.getSkillData(petAttID).addHpRate)
        	.append("%")
        	.toString();
    		pet_Nature[2]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+1).addHpRate)
        	.append("%")
        	.toString();
    		pet_Nature[3]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+2).addHpRate)
        	.append("%")
        	.toString();
    		break;
    	case 3:
    		rare_Nature[1]=new StringBuffer()
    		.append("")
    		.append(rare.getQuality_skillHarm(1))
    		.toString();
        	rare_Nature[2]=new StringBuffer()
        	.append("")
    		.append(rare.getQuality_skillHarm(2))
    		.toString();
        	rare_Nature[3]=new StringBuffer()
        	.append("")
    		.append(rare.getQuality_skillHarm(3))
    		.toString();
        	pet_Nature[0]=STR_PET_SKILL[rare.data.sortID];
        	pet_Nature[1]=new StringBuffer()
        	.append(Game.getSkillData(petAttID).buffOdds)
        	.append("%")
        	.append("几率").toString();
        	pet_Nature[2]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+1).buffOdds)
        	.append("%")
        	.append("几率").toString();
        	pet_Nature[3]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+2).buffOdds)
        	.append("%")
        	.append("几率").toString();
        	break;
    	case 4:
    		rare_Nature[1]=new StringBuffer()
    		.append("")
    		.append(rare.getQuality_upSpeed(1))
    		.toString();
        	rare_Nature[2]=new StringBuffer()
        	.append("")
    		.append(rare.getQuality_upSpeed(2))
    		.toString();
        	rare_Nature[3]=new StringBuffer()
        	.append("")
    		.append(rare.getQuality_upSpeed(3))
    		.toString();
        	pet_Nature[0]=STR_PET_SKILL[rare.data.sortID];
        	pet_Nature[1]=new StringBuffer()
        	.append(Game.getSkillData(petAttID).hurt)
        	.append("%")
        	.append("伤害").toString();
        	pet_Nature[2]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+1).hurt)
        	.append("%")
        	.append("伤害").toString();
        	pet_Nature[3]=new StringBuffer()
        	.append(Game.getSkillData(petAttID+2).hurt)
        	.append("%")
        	.append("伤害").toString();
    		break;
    	}
    }
    
    public String getSuitDescribe(SuitData data){
    	String describe="";
    	if(data.hpMax>0){
    		describe=describe+STR_SUIT_UP[0]+data.hpMax+"，";
    	}
    	if(data.mpMax>0){
    		describe=describe+STR_SUIT_UP[1]+data.mpMax+"，";
    	}
    	if(data.attackMax>0){
    		describe=describe+STR_SUIT_UP[2]+data.attackMax+"，";
    	}
    	if(data.defend>0){
    		describe=describe+STR_SUIT_UP[3]+data.defend+"，";
    	}
    	if(data.miss>0){
    		describe=describe+STR_SUIT_UP[4]+data.miss+"，";
    	}
    	if(data.doubleHurt>0){
    		describe=describe+STR_SUIT_UP[5]+data.doubleHurt+"，";
    	}
    	if(data.agile>0){
    		describe=describe+STR_SUIT_UP[6]+data.agile+"，";
    	}
    	// Every item ends in a full-width comma, and this drops the last one. At least one field
    	// must be positive, or the string is empty and substring(0,-1) throws.
    	describe=describe.substring(0,describe.length()-1);
    	return describe;
    }
}
