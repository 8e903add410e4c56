package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ResPak;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Holds the in-game menu and shop screens as one state machine. `state` holds one of the STATE_
 * constants below, and `bClosed` stays true until one of the init methods opens the menu.
 */
public class GameMenu {
	public static final String STR_NEED = "需要金钱:";
	public static final String STR_HAVE = "持有金钱:";
	public static final String STR_TALENT_END = "修为已满!";

	public boolean bClosed;
	// 必要通用属性
	public static int gameWidth;
	public static int gameHeight;
	public static int uiWidth;
	public static int uiHeight;
	/**
	 * This is evaluated once, when the class loads, so Common.dotFont must already exist before
	 * GameMenu is first touched.
	 */
	public static final int fontW = Common.dotFont.getWidth();
	// 必要通用常量
	public static final byte NUMW = 5;
	/**
	 * Stored as short, so each price must stay at or below 32767.
	 */
	public static final short RARE_EQUIP_LV_MONEY[] = { 3000, 5000 };
	// 数据
	// 字体图片
	public static final String STR_IMAGE_FONT = "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除";

	public static final String STR_NATURE_NAT[] = { "血", "蓝", "攻击", "防御", "闪避", "暴击" };
	public static final String STR_SYSTEM[] = { "保存游戏", "读取进度", "游戏设置",
			"游戏帮助", "回主菜单" };
	public static final String STR_RARE_EQUIP_NAT[] = { "等级", "血", "攻", "防", "闪", "暴" };
	/**
	 * Entry i here and entry i of STR_RARE_EQUIP_PART1 join into one word ("武" + "器"), so both
	 * arrays must keep the same length and order.
	 */
	public static final String STR_RARE_EQUIP_PART[] = { "武", "防", "饰", "帽", "鞋" };
	public static final String STR_RARE_EQUIP_PART1[] = { "器", "具", "品", "子", "子" };
	public static final String STR_ITEM_LABEL[] = { "物品", "特殊", "任务" };
	public static final String STR_ITEM_RAISE_LABEL[] = { "物品", "装备" };
	public static final String STR_OPTION[] = { "升级", "取消" };
	public static final String STR_DEMOLISH_OPTION[] = { "普通拆除", "完美拆除" };
	public static final String STR_OPTION1[] = { "使用", "升级", "取消" };
	public static final String STR_OPTION2[] = { "使用", "取消" };
	public static final String STR_TALENT[] = { "你正处于：", "下一级别：", "升级需潜能：" };
	public static final String STR_SUIT_NUM[] = { "二件:", "三件:", "四件:" };
	public static final String STR_SUIT_UP[] = { "生命", "真气", "攻击力", "防御力", "闪避", "暴击", "敏捷" };
	public static final String STR_RARE[] = { "神器技能：", "初阶:", "中阶:", "高阶:" };
	public static final String STR_PET[] = { "剑灵技能：", "初阶:", "中阶:", "高阶:" };
	public static final String STR_RARE_SKILL[] = { "攻击多个目标", "偷窃目标物品", "提升异常抗性", "提升技能攻击", "提升速度" };
	public static final String STR_PET_SKILL[] = { "使敌人变成动物", "使敌人眩晕", "恢复我方生命", "使敌人混乱", "攻击全部敌人" };
	public static final String STR_RARE_LV[] = { "（初阶）", "（中阶）", "（高阶）" };
	public static final String STR_SHOP[] = { "购买", "出售" };

	public static final String STR_PROMPT = "请按照提示操作";
	public static final String STR_NEED_LV = "等级";
	public static final String sTR_EQUIP_LV[] = { "御师", "天师", "天尊", "天宗", "天精", "天虚", "天道", "天王", "天帝",
			"天神" };
	public static final String STR_SUIT = "套装属性(额外增加)";
	public static final String STR_RARE_SP = "怒气技能";

	public static final String STR_BUY_OK = "购买成功";
	public static final String STR_SELL_OK = "出售成功";

	public static final String STR_ON = "确定";
	public static final String STR_LEVEL_UP = "升级";
	public static final String STR_RETURN = "返回";
	public static final String STR_OFF = "取消";

	public static final String STR_LEVEL_NO = "等级不足";
	public static final String STR_PUT_ON = "装备了";
	public static final String STR_EXP = "经验";
	public static final String STR_RAISE = "喂养度";
	public static final String STR_LEARN = "习得";
	public static final String STR_SAVE_OK = "保存成功！";
	public static final String STR_RARE_EQUIP = "您还没有获得天兽!";
	public static final String STR_NO_IST = "不需要使用这件物品";
	public static final String STR_USE_NO = "无法使用!";

	public static final String STR_SK_LV_MONEY = "升级价格";
	public static final String STR_NO_SELL = "没有物品可以出售";
	public static final String STR_MONEY = "金钱";
	public static final String STR_MONEY_NO = "金钱不足!是否购买?";
	public static final String STR_BAGMONEY_NO = "金钱不足";
	public static final String STR_TASK_NO = "没有任务";
	public static final String STR_LEVEL_OK = "升级成功";
	public static final String STR_LEVEL_FULL = "等级已满";
	public static final String STR_ON_BUY = "你无法携带更多";
	public static final String STR_ON_EQUIP = "没有可以装备的物品";
	public static final String STR_MP_LACK = "真气不足!";

	public static final String STR_USE = "使用了";
	public static final String STR_LIFE = "不需要使用这个技能";
	public static final String STR_NOLOAD = "无记录！";

	public static final String STR_NO_HAVE = "无";

	public static final String STR_GE = "个";
	public static final String STR_ODD = "几率";
	public static final String STR_HURT = "伤害";
	public static final String STR_TALENY_OK = "修炼成功!";
	public static final String STR_QIANNENG_NO = "潜能不足!";
	public static final String STR_GOTO_MAIN_MENU = "是否返回主菜单?";
	public static final String STR_NATURE_FULL = "属性已满无法使用";
	public static final String STR_QIANNENG = "潜能";
	public static final String STR_QIANNENG_NEXT = "请先修行";
	public static final String STR_TALENY_OVER = "恭喜您，修为已经修炼至最高，您已经成为一代高手!";
	public static final String STR_NOSAVE = "在虚空境中无法使用此功能";
	public static final String STR_ITEM_NULL = "物品栏为空";
	
	public static final String[] STR_PET_LV={"黄","玄","地","天"};
	public static final String[] STR_YES_NO={"是","否"};
	public String[] str_EquipNature;
	ScrollStyledText itemDescribe;
	ScrollStyledText equipDescribe;
	ScrollStyledText equipName;
	int equipNamelong;
	// 装备
	public static final byte EQUIP_ICON_NUM = 27; // 装备图片数量

	// 物品
	public static final byte ITEM_ICON_NUM = 10;
	public int describeH;

	// 神器
	private String rare_Nature[] = new String[4];

	// 剑灵属性
	private String pet_Nature[]=new String[4];
	int naID;
	int holeIndex;
	int DemolishIndex;
	Equip naEquip;
	SkillData naSkillData;
	Item naItem;

	public Image[] img_pet_option;
	public Image[] img_pet_raise;

	public static final byte TITLE_NUM = 7;
	private int titleTime;
	private int titleToTalTime;
	private int titleIndex;

	public static final byte NATURE_EQUIP_ROW = 2;
	public static final byte NATURE_EQUIP_RANK = 5;
	// 界面通用
	private int roleIndex;
	// 用于属性界面--装备选择装备
	private int partIndex; // 装备类型索引
	GameRectPack partPack;
	int napreIndex;

	// 用于显示属性
	public int StongenatureNor[] = new int[6]; // 强化属性前
	public int natureNor[] = new int[6]; // 普通属性
	public int natureCon[]; // 增强属性
	public int rareNor[] = new int[4]; // 神器属性
	public String strSuit;
	// 用于属性-技能界面
	public static final byte SKILL_ICON_W = 12; // 图片宽高
	XList skillList;
	public static final short SKILL_SHOW_WIDTH = 134;
	public static final byte SKILL_SHOW_NUM = 3;
	public int skillOption;
	ScrollStyledText skillDescribe;

	// 用于显示角色技能
	public static final short SKILL_LEVELUP_SHOW_H = 120;
	public int sk_roleIndex;
	public ActionSet[] ShowPet;
	private int fireIndex = 0;

	private int fireOption;
	private int rareLvOption;
	public static final byte ITEM_ROW = 3;
	public static final byte ITEM_RANK = 5;
	public static final byte STONE_ROW = 2;
	public static final byte STONE_RANK = 4;
	private int itemLabel; // 物品分类
	GameRectPack itemPack;
	private int itemRaiseLabel; // 物品分类
	GameRectPack RaiseItemPack;
	GameRectPack InlatStone; // 专门打孔镶嵌使用
	private int itemOption; // 光标选择选项
	public static final byte ITEM_ROLE_NUM = 3;
	private int item_rl_index;

	// 用于任务系统
	private XList taskList;
	public int taskIndex;
	
	// 用于潜能修炼
	public static final short TALENT_SHOW_WIDTH=120;
	public static final byte TALENT_SHOW_NUM=3;
	private XList talentlist;
	private String tatlePromp[] = new String[3];

	// 系统选择
	public static final int sysInd[] = { 0, 0, 1, 1, 2, 2, 1, 1 };
	private int systemIndex;
	public byte state;
	public static final byte STATE_CHOICE = 0; // 选择
	public static final byte STATE_NATURE = 1; // 角色属性
	public static final byte STATE_SKILL = 2; // 技能
	public static final byte STATE_PET = 3; // 精灵
	public static final byte STATE_ITEM = 4; // 物品
	public static final byte STATE_TASK = 5; // 任务
	public static final byte STATE_SYSTEM = 6; // 系统
	public static final byte STATE_NATURE_PART = 7; // 属性-装备部位选择
	public static final byte STATE_NATURE_EQUIP_OPTION = -8; // 装备选项
	public static final byte STATE_NATURE_ROLE_OPTION = -9; // 角色属性-角色选择
	public static final byte STATE_NATURE_CHECK = -7; // 属性-套装属性确认

	public static final byte STATE_NATURE_EQUIP = 8; // 属性-装备列表选择(装备栏)
	public static final byte STATE_SKILL_SELECT = 9; // 技能-技能列表选择
	public static final byte STATE_SKILL_OPTION = 10; // 技能-技能选项选择
	public static final byte STATE_SKILL_LEVELUP = 11; // 技能-技能升级选择
	public static final byte STATE_SKILL_USE = 12; // 技能-使用技能
	public static final byte STATE_PET_OPTION = 13; // 兽宠-兽宠选择
	public static final byte STATE_PET_LVUP = 14; // 兽宠-兽宠升级
	public static final byte STATE_PET_LVUP_BIAOQIAN = -14; // 提示
	public static final byte STATE_PET_ITEMLVUP = 15; // 使用喂养物
	public static final byte STATE_PET_ITEMLVUP_QUEREN = -15; // 使用喂养果是否继续
	public static final byte STATE_PET_LVUP_OK = 16; // 兽宠-兽宠升级
	public static final byte STATE_ITEM_SELECT = 20; // 物品-物品列表选择
	public static final byte STATE_ITEM_OPTION = 21; // 物品-物品选项选择
	public static final byte STATE_ITEM_SELECT_ROLE = 22; // 物品-选择使用的角色
	public static final byte STATE_TASK_SELECT = 23; // 任务-选择任务
	public static final byte STATE_TALENT = 27; // 修为-页面
	public static final byte STATE_TALENT_LVUP = 28; // 修为升级
	public static final byte STATE_TALENT_END = 29; // 修为满级
	public static final byte STATE_SYSTEM_SAVE = 30; // 系统-保存游戏
	public static final byte STATE_SYSTEM_LOAD = 31; // 系统-读取游戏
	public static final byte STATE_SYSTEM_SET = 32; // 系统-游戏设置
	public static final byte STATE_SYSTEM_HELP = 33; // 系统-游戏帮助
	public static final byte STATE_SYSTEM_GOTO_MAIN = 34; // 回到标题菜单
	public static final byte STATE_SHOP_SELECT = 35; // 购买选择
	public static final byte STATE_SHOP_BUY = 36; // 购买选择
	public static final byte STATE_SHOP_SELL = 37; // 出售选择
	public static final byte STATE_SHOP_BUYNUM = 38; // 购买数量选择
	public static final byte STATE_SHOP_SELLNUM = 39; // 出售数量选择
	// 镶嵌
	public static final byte STATE_INLATSTONE = 40; // 镶嵌
	int InlatIndex = 0;// 镶嵌时光标
	public static final byte STATE_INLATSTONE_SELECTEQUIP = 41; // 选择镶嵌装备
	public static final byte STATE_INLATSTONE_SELECTSTONE = 42; // 选择用于镶嵌的道具
	public static final byte STATE_INLATSTONE_START = 43; // 镶嵌
	public static final byte STATE_INLATSTONE_TEXT = 44;
	public static final byte STATE_INLATSTONE_SELECT_HOLE = 45; // 选择孔

	public static final byte STATE_INLATSTONE_DENOLISH = 44; // 拆除镶嵌
	public static final byte TITLE_HEIGHT = 16;
	public static final int BACK_COLOUR = 0x412b13;
	public static final String SUIT_ACTIVTY_COLOUR = "<c=05e300,000000,1>";
	public static final String SUIT_COLOUR = "<c=7c7c7c,000000,1>";
	// 属性界面
	public static final int RECT_STYLR_GREEN[] = { 0x694d0c, 0xdeb669 };
	public static final int RECT_STYLR_YELLOW[] = { 0xbfb327, 0xe3d843 };
	public static final int RECT_STYLR_BLACKBULL[] = { 0x412b13, 0x412b13 };
	public static final int RECT_STYLR_BULL[] = { 0x00fcff, 0x0e3f71 };
	public static final int RECT_STYLR_SKY_BULL[] = { 0x2735bf, 0x002c57 };
	public static final int EQUIP_COLOUR[] = { 0xffffff, 0x05E200, 0x8000af,0xff6600 };
	/**
	 * Each tag carries the same colour as EQUIP_COLOUR at the same index (for example 05e200 at
	 * index 1), so edit the two arrays together.
	 */
	public static final String STR_EQUIP_COLOUR[] = { "<c=ffffff,000000,1>",
			"<c=05e200,000000,1>", "<c=8000af,000000,1>",
			"<c=ff6600,000000,1>" };
	public static final Style STYLE_NATURE_EQUIP = new Style(0xffffff, 0,
			(byte) 0);
	public static final int ITEM_LABEL_STYLR[] = { 0x2348, 0x0e3f71 };
	public static final int ITEM_LABEL_STYLR1[] = { 0x096550, 0x1c9377 };
	public int rareLvH[] = { 18, 61, 61, 33 };
	// 商店
	public static final byte SHOP_ROW = 3;
	public static final byte SHOP_RANK = 6;
	public int itemID;
	public boolean isFight;
	private Vector shopItem = new Vector();// 商店物品
	GameRectPack shopPack;
	private int shopSelectIndex;
	private int shopItemPice;
	private int shopItemNum;
	private int shopSing;

	// 资源管理
	public ResPak resPak;

	private Image img_menuNameBack;
	private Image img_titleBack;
	private Image img_wen;
	private Image img_an;
	private Image img_an1;
	private Image img_an2;

	private ActionSet titleAs;

	private ActionSet lvAs;
	private Image img_lv;
	private Image img_lvFont;
	private Image img_itemBack;
	private Image img_equipIcon;
	private Image img_systemIcon;
	private Image img_shopSe;
	private Image img_num_w;
	private Image img_num_r;
	private Image img_num_y;
	private Image img_num_g;
	private Image img_xiegang_w;
	private Image img_head[];
	private Image img_skillLv[];
	private Image img_font;
	private Image img_PetYin;
	private Image img_selectIcon;

	public Image img_scrollBar;
	private Image img_skillIcon;
	private Image img_itemIcon;
	private Image img_talentTitle;
	private Image img_buyIcon;
	private Image img_taskIcon;
	// 角色处理
	private ActionSet roleAs1[];
	byte Roledir[];
	Vector InlatItem = new Vector();
	boolean bRoleFly;
	int EquipNatureNum;
	int eqCount;

	/**
	 * These sizes are fixed here and written into static fields, so every new GameMenu overwrites
	 * them for all users.
	 */
	public GameMenu() {
		gameWidth = 320;
		gameHeight = 240;
		uiWidth = 176;
		uiHeight = 208;
		bClosed = true;
	}

	// 打开菜单，从选择界面开始
	public void initGameMenu() {
		bClosed = false;
		roleIndex = 0;
		partIndex = 0;
		// partIndex is reset just above, so this grid always starts on the first equipment list,
		// laid out 2 rows by 5 columns.
		partPack = new GameRectPack(Game.bag.equips[partIndex].size(), NATURE_EQUIP_ROW, NATURE_EQUIP_RANK);
		itemPack = new GameRectPack(Game.bag.items[0].size(), ITEM_ROW, ITEM_RANK);
		// Both raise lists share one grid. For example, 4 items plus 2 equipment give 6 cells in a
		// 3 by 5 layout.
		RaiseItemPack = new GameRectPack(Game.bag.getRaiseItem()[0].size() + Game.bag.getRaiseItem()[1].size(),
				ITEM_ROW, ITEM_RANK);
		// Inlay stones use their own 2 by 4 grid, separate from the item grid.
		InlatStone = new GameRectPack(Game.bag.getInlatStone().size(), STONE_ROW, STONE_RANK);
		fireIndex = 0;
		itemDescribe = null;
		getRoleNature();
		initTaskList(Game.gameTasks);
		bRoleFly = Game.instance.role.bFly;
		loadRes();
		upDataTitle();
		state = STATE_CHOICE;
	}

	// 打开菜单并直接进入指定界面
	public void initGameMenu(int id) {
		bClosed = false;
		roleIndex = 0;
		partIndex = 0;
		partPack = new GameRectPack(Game.bag.equips[partIndex].size(), NATURE_EQUIP_ROW, NATURE_EQUIP_RANK);
		itemPack = new GameRectPack(Game.bag.items[0].size(), ITEM_ROW, ITEM_RANK);
		RaiseItemPack = new GameRectPack(Game.bag.getRaiseItem()[0].size() + Game.bag.getRaiseItem()[1].size(),
				ITEM_ROW, ITEM_RANK);
		InlatStone = new GameRectPack(Game.bag.getInlatStone().size(), STONE_ROW, STONE_RANK);
		itemDescribe = null;
		fireIndex = 0;
		getRoleNature();
		bRoleFly = Game.instance.role.bFly;
		initTaskList(Game.gameTasks);
		loadRes();
		upDataTitle();
		if (!Game.bagFire.isEmpty()) {
		}
		// Talent progress is read only from the first role in the team.
		if (id == STATE_TALENT) {
			Role role = (Role) Game.roleTeam.elementAt(0);
			// The last index of Game.talent counts as the top level. For example, with 10 entries,
			// levels 0 to 8 open the talent page and level 9 shows the completion text instead.
			if (role.talentLv < Game.talent.length - 1) {
				upDataTalentList();
				cycleTalentPromp();
				state = (byte) id;
			} else {
				// The completion message replaces the talent list, and state moves to
				// STATE_TALENT_END rather than to id.
				upDataTalentDescribe(STR_TALENY_OVER, 1);
				state = STATE_TALENT_END;
			}
		} else {
			// id is narrowed to byte, so it must be one of the STATE_ constants. Only STATE_SKILL
			// prepares its list here; every other screen is entered with whatever data the shared
			// reset above produced.
			state = (byte) id;
			switch (state) {
			case STATE_SKILL:
				upDataRoleSkillList();
				upDataSkill();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the shop on its buy/sell choice screen. shopSing is set back to 1 on every opening.
	 * The shop id is kept in itemID and narrowed to byte when the goods are built, so ids above
	 * 127 would wrap.
	 */
	public void initShop(int shopID, boolean bFight) {
		bClosed = false;
		itemID = shopID;
		isFight = bFight;
		shopSing = 1;
		loadShopRes();
		initBuyItem((byte) itemID);
		state = STATE_SHOP_SELECT;
	}
}
