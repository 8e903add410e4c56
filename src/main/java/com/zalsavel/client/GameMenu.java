/*
 * Runs the in-game pause menu and the shop of a Java ME game from one byte field, state, which
 * picks both the panel that draw paints and the handler that handleKey calls. cycle advances the
 * title animation and the scrolling texts for that same state. Each handler reads keys and edits
 * the bag, team, pet or talent data reached through Game. It then moves state to another panel or
 * popup, often refreshing a cached description (itemDescribe) and a focus object (naEquip, naItem
 * or naSkillData) that draw reads. initGameMenu or initShop must run first, because they clear
 * bClosed, load images and build the GameRectPack grids that the draw and key code use without
 * checks. Handlers that leave the menu set bClosed back to true, usually after clearRes drops the
 * images.
 */
package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.client.data.SuitData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ResPak;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {

	public static final String STR_NEED = "需要金钱:";
	public static final String STR_HAVE = "持有金钱:";
	public static final String STR_TALENT_END = "修为已满!";

	/**
	 * Starts true in the constructor and becomes false only in initGameMenu and initShop. Handlers
	 * that leave the menu set it back to true, and this flag is the only signal the class gives
	 * that it has finished.
	 */
	public boolean bClosed;
	// 必要通用属性
	public static int gameWidth;
	/**
	 * These four dimensions are static but written by the constructor, so all instances share them
	 * and each new GameMenu resets them. draw centres a uiWidth by uiHeight panel inside the
	 * gameWidth by gameHeight screen.
	 */
	public static int gameHeight;
	public static int uiWidth;
	public static int uiHeight;
	/**
	 * Read once when the class is initialised, so Common.dotFont must already exist at that
	 * moment. drawSystem declares a local variable of the same name that hides this field.
	 */
	public static final int fontW = Common.dotFont.getWidth();
	// 必要通用常量
	public static final byte NUMW = 5;
	public static final short RARE_EQUIP_LV_MONEY[] = { 3000, 5000 };
	// 数据
	// 字体图片
	public static final String STR_IMAGE_FONT = "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除";

	/**
	 * Row labels of the attribute panel, in the same order getRoleNature fills natureNor: hp, mp,
	 * attack, defence, dodge and crit. drawNature draws row i against natureNor[i].
	 */
	public static final String STR_NATURE_NAT[] = { "血", "蓝", "攻击", "防御", "闪避", "暴击" };
	/**
	 * Five entries whose positions are the cases of systemHandleKey: 0 save, 1 load, 2 settings, 3
	 * help, 4 return to the title menu. Reordering them changes what each case does on screen.
	 */
	public static final String STR_SYSTEM[] = { "保存游戏", "读取进度", "游戏设置",
			"游戏帮助", "回主菜单" };
	public static final String STR_RARE_EQUIP_NAT[] = { "等级", "血", "攻", "防", "闪", "暴" };
	/**
	 * Indexed by partIndex 0 to 4. drawNaturePart draws this glyph and the matching
	 * STR_RARE_EQUIP_PART1 glyph one above the other as the label beside the bag equipment grid.
	 */
	public static final String STR_RARE_EQUIP_PART[] = { "武", "防", "饰", "帽", "鞋" };
	public static final String STR_RARE_EQUIP_PART1[] = { "器", "具", "品", "子", "子" };
	/**
	 * Tab names of the item panel. itemLabel indexes both this array and Game.bag.items, and
	 * itemSelectHandleKey refuses to open the use popup on tab 2.
	 */
	public static final String STR_ITEM_LABEL[] = { "物品", "特殊", "任务" };
	/**
	 * Two tabs of the pet feeding grid: index 0 lists Items and index 1 lists Equips, matching
	 * Game.bag.getRaiseItem()[itemRaiseLabel].
	 */
	public static final String STR_ITEM_RAISE_LABEL[] = { "物品", "装备" };
	/**
	 * isSkillUse and isSkillLevel pick one of the three skill option arrays: STR_OPTION1 when a
	 * skill can be both used and upgraded, STR_OPTION2 when it can only be used, STR_OPTION when
	 * it can only be upgraded. skillOptionHandleKey maps cursor positions to actions in exactly
	 * these orders, and drawPetOption reuses STR_OPTION.
	 */
	public static final String STR_OPTION[] = { "升级", "取消" };
	/**
	 * Cursor 0 of this popup is plain removal and cursor 1 is the removal that spends one item 28
	 * in InlaySelectHandleKey.
	 */
	public static final String STR_DEMOLISH_OPTION[] = { "普通拆除", "完美拆除" };
	public static final String STR_OPTION1[] = { "使用", "升级", "取消" };
	public static final String STR_OPTION2[] = { "使用", "取消" };
	/**
	 * Prompt labels drawn by drawTalent, each followed on the same row by talentPrompt at the same
	 * index.
	 */
	public static final String STR_TALENT[] = { "你正处于：", "下一级别：", "升级需潜能：" };
	/**
	 * Entry i describes the bonus for i + 2 matching pieces, so the three entries cover sets of
	 * two, three and four pieces. upDataPartEquip pairs each index with Game.getSuit(equip, i +
	 * 2).
	 */
	public static final String STR_SUIT_NUM[] = { "二件:", "三件:", "四件:" };
	/**
	 * Labels in the order getSuitDescribe tests the SuitData fields: hpMax, mpMax, attackMax,
	 * defend, miss, doubleHurt and agile.
	 */
	public static final String STR_SUIT_UP[] = { "生命", "真气", "攻击力", "防御力", "闪避", "暴击", "敏捷" };
	public static final String STR_RARE[] = { "神器技能：", "初阶:", "中阶:", "高阶:" };
	public static final String STR_PET[] = { "剑灵技能：", "初阶:", "中阶:", "高阶:" };
	/**
	 * Both skill-name arrays are indexed by the bag entry's data.sortID in upDataRareEquipNature,
	 * so they need one entry for each sortID from 0 to 4.
	 */
	public static final String STR_RARE_SKILL[] = { "攻击多个目标", "偷窃目标物品", "提升异常抗性", "提升技能攻击", "提升速度" };
	public static final String STR_PET_SKILL[] = { "使敌人变成动物", "使敌人眩晕", "恢复我方生命", "使敌人混乱", "攻击全部敌人" };
	public static final String STR_RARE_LV[] = { "（初阶）", "（中阶）", "（高阶）" };
	public static final String STR_SHOP[] = { "购买", "出售" };

	/**
	 * Shown instead of opening the system panel while Game.instance.bScriptToMenu is set.
	 */
	public static final String STR_PROMPT = "请按照提示操作";
	public static final String STR_NEED_LV = "等级";
	/**
	 * Rank names indexed by equipment level / 10: level 7 uses the first entry and level 37 the
	 * fourth. The equipment and shop descriptions show this entry as the rank the piece requires.
	 */
	public static final String STR_EQUIP_LV[] = { "御师", "天师", "天尊", "天宗", "天精", "天虚", "天道", "天王", "天帝",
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
	public static final String STR_TALENT_OK = "修炼成功!";
	public static final String STR_QIANNENG_NO = "潜能不足!";
	public static final String STR_GOTO_MAIN_MENU = "是否返回主菜单?";
	public static final String STR_NATURE_FULL = "属性已满无法使用";
	public static final String STR_QIANNENG = "潜能";
	public static final String STR_QIANNENG_NEXT = "请先修行";
	public static final String STR_TALENT_OVER = "恭喜您，修为已经修炼至最高，您已经成为一代高手!";
	public static final String STR_NOSAVE = "在虚空境中无法使用此功能";
	public static final String STR_ITEM_NULL = "物品栏为空";
	
	/**
	 * Indexed by raiseLevel / 3 in rareEquipOkHandleKey. raiseLevel is capped at 11 there, so the
	 * index stays within 0 to 3.
	 */
	public static final String[] STR_PET_LV={"黄","玄","地","天"};
	/**
	 * Buttons of the choice that showChoice offers when money runs short and Game.bBuyMust is set.
	 */
	public static final String[] STR_YES_NO={"是","否"};
	/**
	 * Labels of an equipment's positive stats. getEquipNature builds a fresh array on each call
	 * and fills it in step with StongenatureNor, and EquipNatureNum says how many leading entries
	 * are valid.
	 */
	public String[] str_EquipNature;
	/**
	 * Scrolling description shared by nearly every panel. Setting it to null is how handlers hide
	 * the description box, and most draw code tests it for null before drawing.
	 */
	ScrollStyledText itemDescribe;
	/**
	 * Body and title of the equipment detail popup (state -7), built together by
	 * upDataNatureEquipDescribe and both advanced by cycle in that state.
	 */
	ScrollStyledText equipDescribe;
	ScrollStyledText equipName;
	/**
	 * Pixel width of the plain name-and-level text with no colour tags, used by drawNature to
	 * centre equipName.
	 */
	int equipNamelong;
	// 装备
	public static final byte EQUIP_ICON_NUM = 27; // 装备图片数量

	// 物品
	public static final byte ITEM_ICON_NUM = 10;
	/**
	 * Visible height in pixels of itemDescribe's scroll window. drawDescribe makes its box
	 * describeH + 20 high, and several callers lift the box by describeH so that it ends above the
	 * focused cell.
	 */
	public int describeH;

	// 神器
	private String rare_Nature[] = new String[4];

	// 剑灵属性
	private String pet_Nature[]=new String[4];
	int naID;
	/**
	 * Socket chosen in states 45 and 44. It wraps over naEquip.stone.length and is reset to 0 each
	 * time a piece is picked for gem removal.
	 */
	int holeIndex;
	/**
	 * Cursor of the removal method popup: 0 is plain removal, 1 is the removal that needs item 28.
	 */
	int DemolishIndex;
	/**
	 * naEquip, naSkillData and naItem hold whatever the last refresh put under the cursor.
	 * Handlers act on them and draw code reads them, so a refresh has to run before any action
	 * that depends on the current focus.
	 */
	Equip naEquip;
	SkillData naSkillData;
	Item naItem;

	/**
	 * Loaded by loadRes as six pet_option images and two raise_ images. drawPet treats [3] as four
	 * quality tiles, [5] as two star tiles and [1] as two stacked option backs, and drawInlayStone
	 * reuses [1] for its buttons.
	 */
	public Image[] img_pet_option;
	public Image[] img_pet_raise;

	/**
	 * Number of tabs on the choice bar. choiceHandleKey wraps titleIndex over 0 to 6, and
	 * drawChoice draws tab i from frame i of titleAs.
	 */
	public static final byte TITLE_NUM = 7;
	/**
	 * titleTime counts frames of the selected tab's animation up to titleTotalTime. upDataTitle
	 * reads that limit from the frame count of titleAs action titleIndex, and both cycle and
	 * drawChoice compare the two values.
	 */
	private int titleTime;
	private int titleTotalTime;//标题跳动总时长
	private int titleIndex;

	/**
	 * partPack is built with this row and column count, and drawNaturePart draws exactly two rows
	 * of five cells for the bag equipment that fits the slot.
	 */
	public static final byte NATURE_EQUIP_ROW = 2;
	public static final byte NATURE_EQUIP_RANK = 5;
	// 界面通用
	private int roleIndex;
	// 用于属性界面--装备选择装备
	private int partIndex; // 装备类型索引
	/**
	 * Cursor over the bag equipment that fits the selected slot. upDataBagEquip resets its size,
	 * and naturePartHandleKey zeroes focusIndex whenever the slot changes.
	 */
	GameRectPack partPack;
	/**
	 * Cursor of the two-entry popups in states -8 and -9, wrapped over 0 and 1 by select. It keeps
	 * its value from one popup to the next.
	 */
	int napreIndex;

	// 用于显示属性
	public int StongenatureNor[] = new int[11]; // 强化属性前
	/**
	 * Final stats of the role at roleIndex, copied by getRoleNature in STR_NATURE_NAT order.
	 * drawNature clamps them in place to the display caps.
	 */
	public int natureNor[] = new int[6]; // 普通属性
	/**
	 * Stats the role would have with the focused bag equipment worn, from upDataEquipNature. It
	 * stays null until the first preview; drawNature reads it in state 8, and the paths from the
	 * slot picker into state 8 compute it first.
	 */
	public int natureCon[]; // 增强属性
	public int rareNor[] = new int[4]; // 神器属性
	/**
	 * Suit block that upDataEquipDescribe appends after the stats. upDataPartEquip and
	 * upDataBagEquip reset it to an empty string before describing a piece.
	 */
	public String strSuit;
	// 用于属性-技能界面
	public static final byte SKILL_ICON_W = 12; // 图片宽高
	/**
	 * Built by upDataRoleSkillList. It stays as it was when the chosen role has no menu skills,
	 * and drawSkill and upDataSkill only test it for null.
	 */
	XList skillList;
	public static final short SKILL_SHOW_WIDTH = 134;
	public static final byte SKILL_SHOW_NUM = 3;
	/**
	 * Cursor in the skill option popup. Its range depends on which option array applies to the
	 * focused skill.
	 */
	public int skillOption;
	/**
	 * Next-level description drawn by drawSkillLevelUp. initSkillLevelUpDescribe builds it before
	 * state 11 is entered.
	 */
	ScrollStyledText skillDescribe;

	// 用于显示角色技能
	public static final short SKILL_LEVELUP_SHOW_H = 120;
	/**
	 * Reset to 0 on every exit from state 12, so the target picker always starts on the first
	 * member.
	 */
	public int sk_roleIndex;//选择释放技能对象
	/**
	 * Indexed by pet bag slot in drawPet. loadRes fills all three slots from Game.petDatas 0 to 2,
	 * while loadResNoPak fills one slot per pet in Game.bagFire.
	 */
	public ActionSet[] ShowPet;//灵花模型序列
	/**
	 * Index into Game.bagFire of the pet in focus. The init methods and choiceHandleKey reset it
	 * to 0.
	 */
	private int fireIndex = 0;

	/**
	 * Cursor in the pet option column: 0 equip or unequip, 1 train, 2 feed.
	 */
	private int fireOption;
	/**
	 * Cursor of the train-or-return popup shown in state 14.
	 */
	private int rareLvOption;
	public static final byte ITEM_ROW = 3;
	public static final byte ITEM_RANK = 5;
	public static final byte STONE_ROW = 2;
	public static final byte STONE_RANK = 4;
	/**
	 * Tab index of the item panel, 0 to 2, shared with Game.bag.items.
	 */
	private int itemLabel; // 物品分类
	/**
	 * Pages Game.bag.items[itemLabel]. upDataBagItem resizes it whenever the tab or the bag
	 * contents change.
	 */
	GameRectPack itemPack;
	/**
	 * Tab index of the feeding grid, 0 for Items and 1 for Equips.
	 */
	private int itemRaiseLabel; // 物品分类
	GameRectPack RaiseItemPack;
	/**
	 * Serves both the equipment list and the stone list of the inlay panel. upDataBagInlayStone
	 * resizes it to whichever list the current state shows.
	 */
	GameRectPack InlayStone; // 专门打孔镶嵌使用
	/**
	 * Cursor in the use/cancel popup of state 21.
	 */
	private int itemOption; // 光标选择选项
	public static final byte ITEM_ROLE_NUM = 3;
	/**
	 * Team member that an item is used on in state 22.
	 */
	private int item_rl_index;

	// 用于任务系统
	private XList taskList;
	/**
	 * Index into Game.gameTasks of the task whose description is shown. taskSelectHandleKey copies
	 * it from taskList's focus on every frame.
	 */
	public int taskIndex;
	
	// 用于潜能修炼
	public static final short TALENT_SHOW_WIDTH=120;
	/**
	 * The talent list shows at most three rows, each TALENT_SHOW_WIDTH pixels wide and 25 pixels
	 * high.
	 */
	public static final byte TALENT_SHOW_NUM=3;
	/**
	 * Lists the talent tiers after the current one, with the next tier first. It becomes null once
	 * nothing is left to learn.
	 */
	private XList talentlist;
	/**
	 * Three texts drawn beside STR_TALENT: the current tier, the next tier and its cost.
	 * cycleTalentPrompt fills them.
	 */
	private String talentPrompt[] = new String[3];

	// 系统选择
	public static final int sysInd[] = { 0, 0, 1, 1, 2, 2, 1, 1 };
	/**
	 * Cursor on STR_SYSTEM. It is kept between visits to the system panel.
	 */
	private int systemIndex;
	/**
	 * Selects the current panel or popup; negative values mark popups drawn over a positive panel.
	 * handleKey, cycle and draw switch on the literal numbers rather than these names, so any
	 * renumbering has to be repeated in all three switches.
	 */
	public byte state;
	public static final byte STATE_CHOICE = 0; // 选择
	public static final byte STATE_NATURE = 1; // 角色属性
	public static final byte STATE_SKILL = 2; // 技能
	public static final byte STATE_PET = 3; // 精灵
	public static final byte STATE_ITEM = 4; // 物品
	public static final byte STATE_TASK = 5; // 任务
	public static final byte STATE_SYSTEM = 6; // 系统
	public static final byte STATE_NATURE_PART = 7; // 属性-装备部位选择
	/**
	 * Negative states are popups drawn over the attribute panel: -8 is the equip/view menu, -9 the
	 * remove/replace menu and -7 the equipment detail view.
	 */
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
	/**
	 * -14 is the feeding tab picker and -15 the feeding confirmation. drawItemRaise and
	 * drawItemRaiseQueren draw both over the pet panel.
	 */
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
	public static final byte STATE_INLAYSTONE = 40; // 镶嵌
	/**
	 * Cursor on the two inlay panel buttons: 0 inlays a gem, 1 removes one. It also decides which
	 * equipment list state 41 shows.
	 */
	int InlayIndex = 0;// 镶嵌时光标
	public static final byte STATE_INLAYSTONE_SELECTEQUIP = 41; // 选择镶嵌装备
	public static final byte STATE_INLAYSTONE_SELECTSTONE = 42; // 选择用于镶嵌的道具
	public static final byte STATE_INLAYSTONE_START = 43; // 镶嵌
	/**
	 * Has the same value as STATE_INLAYSTONE_DEMOLISH. The handlers enter 44 only from the socket
	 * picker, and draw treats 44 as the removal method popup.
	 */
	public static final byte STATE_INLAYSTONE_TEXT = 44;
	public static final byte STATE_INLAYSTONE_SELECT_HOLE = 45; // 选择孔

	public static final byte STATE_INLAYSTONE_DEMOLISH = 44; // 拆除镶嵌
	public static final byte TITLE_HEIGHT = 16;
	/**
	 * Panel background colour. It also supplies both colours of RECT_STYLR_BLACKBULL.
	 */
	public static final int BACK_COLOUR = 0x412b13;
	/**
	 * Styled-text colour tags: the first marks the suit tier that matches the number of pieces
	 * worn, the second the other tiers. upDataPartEquip and upDataBagEquip write the same tags as
	 * literals.
	 */
	public static final String SUIT_ACTIVTY_COLOUR = "<c=05e300,000000,1>";
	public static final String SUIT_COLOUR = "<c=7c7c7c,000000,1>";
	// 属性界面
	public static final int RECT_STYLR_GREEN[] = { 0x694d0c, 0xdeb669 };
	/**
	 * drawStrokeRect draws each style pair as a one-pixel frame in [0] around a fill in [1].
	 */
	public static final int RECT_STYLR_YELLOW[] = { 0xbfb327, 0xe3d843 };
	public static final int RECT_STYLR_BLACKBULL[] = { 0x412b13, 0x412b13 };
	public static final int RECT_STYLR_BULL[] = { 0x00fcff, 0x0e3f71 };
	public static final int RECT_STYLR_SKY_BULL[] = { 0x2735bf, 0x002c57 };
	/**
	 * Frame colours by item or equipment quality 0 to 3, used by drawEquipIcon and drawItemIcon.
	 * STR_EQUIP_COLOUR gives the same qualities as text tags.
	 */
	public static final int EQUIP_COLOUR[] = { 0xffffff, 0x05E200, 0x8000af,0xff6600 };
	/**
	 * Opening colour tags indexed by quality. Every description closes them with </c>, so quality
	 * must stay within 0 to 3.
	 */
	public static final String STR_EQUIP_COLOUR[] = { "<c=ffffff,000000,1>",
			"<c=05e200,000000,1>", "<c=8000af,000000,1>",
			"<c=ff6600,000000,1>" };
	/**
	 * White default style for every ScrollStyledText this class builds.
	 */
	public static final Style STYLE_NATURE_EQUIP = new Style(0xffffff, 0,
			(byte) 0);
	/**
	 * Tab styles: ITEM_LABEL_STYLR is drawn for the selected tab over ITEM_LABEL_STYLR1, which
	 * every tab gets first.
	 */
	public static final int ITEM_LABEL_STYLR[] = { 0x2348, 0x0e3f71 };
	public static final int ITEM_LABEL_STYLR1[] = { 0x096550, 0x1c9377 };
	public int rareLvH[] = { 18, 61, 61, 33 };
	// 商店
	public static final byte SHOP_ROW = 3;
	/**
	 * Shop grid of three visible rows by six columns. drawBuyItem also hard-codes six as the
	 * column count.
	 */
	public static final byte SHOP_RANK = 6;
	/**
	 * Shop id passed to initShop. It is reused whenever the buy tab is opened again.
	 */
	public int itemID;
	/**
	 * When true, draw skips Game.instance.drawUI under the panel. shopHandleKey clears it on exit.
	 */
	public boolean isFight;
	/**
	 * Holds either the buy list built by initBuyItem or the sell list built by initSell. shopPack
	 * is rebuilt to its size each time the list is filled with something.
	 */
	private Vector shopItem = new Vector();// 商店物品
	GameRectPack shopPack;
	/**
	 * 0 is the buy tab, 1 the sell tab.
	 */
	private int shopSelectIndex;
	/**
	 * Unit price set by upDataShop. In the sell states it is a tenth of the listed price, and
	 * every total is shopItemPrice times shopItemNum.
	 */
	private int shopItemPrice;
	/**
	 * Quantity being bought or sold. It is reset to 1 after each deal and on leaving the quantity
	 * editor.
	 */
	private int shopItemNum;
	/**
	 * Which digit of the quantity the up and down keys change: 0 steps by ten, 1 steps by one.
	 * drawBuyItemNum moves its marker six pixels per step of this value.
	 */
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
	/**
	 * Only loadShopRes fills it. drawEquipIcon falls back to Game.img_equipIcon while it is null.
	 */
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
	/**
	 * Filled by loadShopRes. drawItemIcon falls back to Game.img_itemIcon while it is null.
	 */
	private Image img_itemIcon;
	private Image img_talentTitle;
	private Image img_buyIcon;
	private Image img_taskIcon;
	// 角色处理
	private ActionSet roleAs1[];
	byte Roledir[];
	/**
	 * Equipment or stones shown in the inlay grid. It is replaced with a fresh bag query whenever
	 * the inlay mode or state changes, and the grid's scroll bar is sized from it.
	 */
	Vector InlayItem = new Vector();
	/**
	 * Flight flag of the role when the menu opened. Panels that return to the choice bar pass it
	 * back through setRoleFly.
	 */
	boolean bRoleFly;
	/**
	 * Count of the valid leading entries in StongenatureNor and str_EquipNature.
	 */
	int EquipNatureNum;
	/**
	 * Frame count of Game.showEquip action 0. drawInlayStone uses it as the modulus of
	 * Tool.countTimes when it animates the equipment.
	 */
	int eqCount;

	/**
	 * Fixes a 320 by 240 screen with a 176 by 208 panel and leaves the menu closed until an init
	 * method runs.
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
		// Opens the full menu. It resets the role and slot cursors, builds the four grids from
		// current bag sizes, caches the first role's stats and the task list, loads images and
		// restarts the title animation, then shows the choice bar. loadRes must run before
		// upDataTitle, which reads the frame count from titleAs.
		bClosed = false;
		roleIndex = 0;
		partIndex = 0;
		// Sized from the first slot's list here; upDataBagEquip resizes it to the selected slot
		// before the grid is used.
		partPack = new GameRectPack(Game.bag.equips[partIndex].size(), NATURE_EQUIP_ROW, NATURE_EQUIP_RANK);
		itemPack = new GameRectPack(Game.bag.items[0].size(), ITEM_ROW, ITEM_RANK);
		// Starts at the combined count of both feeding tabs. upDataBagRaiseItem later resizes it
		// to the tab in view.
		RaiseItemPack = new GameRectPack(Game.bag.getRaiseItem()[0].size() + Game.bag.getRaiseItem()[1].size(),
				ITEM_ROW, ITEM_RANK);
		InlayStone = new GameRectPack(Game.bag.getInlayStone().size(), STONE_ROW, STONE_RANK);
		fireIndex = 0;
		itemDescribe = null;
		getRoleNature();
		// initTaskList returns early on an empty task list and leaves taskList unset, which
		// choiceHandleKey checks before it opens the task panel.
		initTaskList(Game.gameTasks);
		// Kept so that leaving a panel can restore the role's flight state.
		bRoleFly = Game.instance.role.bFly;
		loadRes();
		upDataTitle();
		state = STATE_CHOICE;
	}

	// 打开菜单并直接进入指定界面
	public void initGameMenu(int id) {
		// Same setup as initGameMenu, then opens panel id directly. The talent panel is the
		// special case: it builds the tier list and prompts, or shows the completion text when the
		// first role already holds the last tier.
		bClosed = false;
		roleIndex = 0;
		partIndex = 0;
		partPack = new GameRectPack(Game.bag.equips[partIndex].size(), NATURE_EQUIP_ROW, NATURE_EQUIP_RANK);
		itemPack = new GameRectPack(Game.bag.items[0].size(), ITEM_ROW, ITEM_RANK);
		RaiseItemPack = new GameRectPack(Game.bag.getRaiseItem()[0].size() + Game.bag.getRaiseItem()[1].size(),
				ITEM_ROW, ITEM_RANK);
		InlayStone = new GameRectPack(Game.bag.getInlayStone().size(), STONE_ROW, STONE_RANK);
		itemDescribe = null;
		fireIndex = 0;
		getRoleNature();
		bRoleFly = Game.instance.role.bFly;
		initTaskList(Game.gameTasks);
		loadRes();
		upDataTitle();
		if (!Game.bagFire.isEmpty()) {
		}
		if (id == STATE_TALENT) {
			Role role = (Role) Game.roleTeam.elementAt(0);
			// talentLv is -1 before the first tier (see cycleTalentPrompt), so a value of
			// Game.talent.length - 1 means every tier has been learned.
			if (role.talentLv < Game.talent.length - 1) {
				upDataTalentList();
				cycleTalentPrompt();
				state = (byte) id;
			} else {
				upDataTalentDescribe(STR_TALENT_OVER, 1);
				state = STATE_TALENT_END;
			}
		} else {
			// Only the skill panel needs data prepared here; the other ids rely on the shared
			// setup above.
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

	public void initShop(int shopID, boolean bFight) {
		// Opens the shop on the buy tab with the quantity marker on the units digit. The shop
		// draws from loadShopRes images, not from loadRes.
		bClosed = false;
		itemID = shopID;
		isFight = bFight;
		shopSing = 1;
		loadShopRes();
		initBuyItem((byte) itemID);
		state = STATE_SHOP_SELECT;
	}

	
	/**
	 * 该方法必须返回已经建立好店铺窗口！
	 * 否则不能进行下一步操作
	 */
	private boolean initBuyItem(byte id){
		// Rebuilds shopItem with a fresh Equip, or a one-piece Item, for every table entry whose
		// shopID list contains id; an entry that lists id twice is added twice. shopPack is
		// rebuilt only when something was found, so a false result leaves the previous pack in
		// place.
		shopItem.removeAllElements();
		//装备
		for(int i=0;i<Game.equipDatas.length;i++){
			EquipData eqData = Game.equipDatas[i];
			for(int j=0;j<eqData.shopID.length;j++){
				if(eqData.shopID[j] == id){
					shopItem.addElement(new Equip(eqData));
				}
			}
		}
		//道具
		for(int i=0;i<Game.itemDatas.length;i++){
			ItemData itemData = Game.itemDatas[i];
			for(int j=0;j<itemData.shopID.length;j++){
				if(itemData.shopID[j] == id){
					shopItem.addElement(new Item(itemData,1));
				}
			}
		}
		if(!shopItem.isEmpty()){
			shopPack = new GameRectPack(shopItem.size(), SHOP_ROW, SHOP_RANK);
			return true;
		} else {
			return false;
		}
	}
	
	private boolean initSell(){
		// Lists the bag's own Equip objects from every equipment list, then the Items of bag tab 0
		// only, so tabs 1 and 2 are never offered for sale. These are the same objects the bag
		// holds, which lets shopSellNumHandleKey read a stack's remaining number after a sale.
		shopItem.removeAllElements();
		for(int i=0;i<Game.bag.equips.length;i++){
			for(int j=0;j<Game.bag.equips[i].size();j++){
				Equip equip = (Equip)Game.bag.equips[i].elementAt(j);
				shopItem.addElement(equip);
			}
		}
		for(int i=0;i<Game.bag.items[0].size();i++){
			Item item = (Item)Game.bag.items[0].elementAt(i);
			shopItem.addElement(item);
		}
		if(!shopItem.isEmpty()){
			shopPack = new GameRectPack(shopItem.size(), SHOP_ROW, SHOP_RANK);
			return true;
		} else {
			return false;
		}
	}

	public void loadShopRes() {
		// Loads only what the shop panels draw, plus the equipment and item icon sheets that
		// loadRes leaves to the shared Game images. titleAs supplies the shop heading frame.
		resPak = Game.instance.resPak;
		img_menuNameBack = resPak.loadImage("/biao"+Game.IMG_TYPE);
		img_scrollBar = resPak.loadImage("/bar"+Game.IMG_TYPE);
		//用于显示人物等级
		img_lv = resPak.loadImage("/lv2"+Game.IMG_TYPE);
		img_itemBack = resPak.loadImage("/itemback"+Game.IMG_TYPE);
		img_systemIcon = resPak.loadImage("/systemicon"+Game.IMG_TYPE);
		img_shopSe = resPak.loadImage("/shopse"+Game.IMG_TYPE);
		img_equipIcon = resPak.loadImage("/equipicon"+Game.IMG_TYPE);
		img_itemIcon = Game.instance.resPak.loadImage("/yao"+Game.IMG_TYPE);
		img_skillIcon = resPak.loadImage("/jineng"+Game.IMG_TYPE);
		img_buyIcon = resPak.loadImage("/qiandai"+Game.IMG_TYPE);
		img_taskIcon = resPak.loadImage("/zz"+Game.IMG_TYPE);
		//数字
		img_num_w = resPak.loadImage("/num_white"+Game.IMG_TYPE);
		img_num_r = resPak.loadImage("/num_red"+Game.IMG_TYPE);
		img_num_y = resPak.loadImage("/num_yellow"+Game.IMG_TYPE);
		img_num_g = resPak.loadImage("/num_green"+Game.IMG_TYPE);
		img_xiegang_w = resPak.loadImage("/xiegang_w"+Game.IMG_TYPE);
		img_font = resPak.loadImage("/wenzi"+Game.IMG_TYPE);
		img_selectIcon = resPak.loadImage("/xiaojian"+Game.IMG_TYPE);
		
		// titleAs is built from one image and the biaoti.a2 action data. drawChoice and the panel
		// titles pick frames from it by index.
		Image[] imgs = new Image[1];
		imgs[0] = resPak.loadImage("/biaoti"+Game.IMG_TYPE);
		byte[] data = resPak.getBytes("/biaoti.a2");
		titleAs = ActionSet.createActionSet(data, imgs);
	}
	
	public void loadRes(){
		// Loads every menu image from the resource pack. Head images are keyed by each member's
		// data.sortID but stored by team position, so img_head has to be reloaded when the team
		// changes; roleAs1 reuses each Role's own action set.
		resPak = Game.instance.resPak;
		img_an = resPak.loadImage("/anniu1"+Game.IMG_TYPE);
		img_an1 = resPak.loadImage("/anniu2"+Game.IMG_TYPE);
		img_an2 = resPak.loadImage("/anniu3"+Game.IMG_TYPE);
		img_PetYin = resPak.loadImage("/yin"+Game.IMG_TYPE);
		
		img_menuNameBack = resPak.loadImage("/biao"+Game.IMG_TYPE);
		img_scrollBar = resPak.loadImage("/bar"+Game.IMG_TYPE);
		img_titleBack = resPak.loadImage("/d"+Game.IMG_TYPE);//标题父对象
		//用于显示人物等级
		img_lv = resPak.loadImage("/lv2"+Game.IMG_TYPE);
		img_lvFont = resPak.loadImage("/lv3"+Game.IMG_TYPE);
		img_itemBack = resPak.loadImage("/itemback"+Game.IMG_TYPE);
		img_systemIcon = resPak.loadImage("/systemicon"+Game.IMG_TYPE);
		img_shopSe = resPak.loadImage("/shopse"+Game.IMG_TYPE);
		img_skillIcon = resPak.loadImage("/jineng"+Game.IMG_TYPE);
		img_buyIcon = resPak.loadImage("/qiandai"+Game.IMG_TYPE);
		img_taskIcon = resPak.loadImage("/zz"+Game.IMG_TYPE);
		//数字
		img_num_w = resPak.loadImage("/num_white"+Game.IMG_TYPE);
		img_num_r = resPak.loadImage("/num_red"+Game.IMG_TYPE);
		img_num_y = resPak.loadImage("/num_yellow"+Game.IMG_TYPE);
		img_num_g = resPak.loadImage("/num_green"+Game.IMG_TYPE);
		img_xiegang_w = resPak.loadImage("/xiegang_w"+Game.IMG_TYPE);
		img_font = resPak.loadImage("/wenzi"+Game.IMG_TYPE);
		img_selectIcon = resPak.loadImage("/xiaojian"+Game.IMG_TYPE);
		img_talentTitle = resPak.loadImage("/talenttitle"+Game.IMG_TYPE);
		
		// Six pet_option images and two raise_ images, numbered from 0 in their file names.
		img_pet_option = new Image[6];
		for(int i=0;i<6;i++){
			img_pet_option[i] = resPak.loadImage("/pet_option"+i+Game.IMG_TYPE);			
		}
		img_pet_raise = new Image[2];
		for(int i=0;i<2;i++){
			img_pet_raise[i] = resPak.loadImage("/raise_"+i+Game.IMG_TYPE);			
		}

		img_head = new Image[Game.roleTeam.size()];
		for(int i=0;i<img_head.length;i++){
			Role role = (Role)Game.roleTeam.elementAt(i);
			img_head[i] = resPak.loadImage("/rolehead_"+role.data.sortID+Game.IMG_TYPE);
		}
		
		img_skillLv = new Image[2];
		for(int i=0;i<img_skillLv.length;i++){
			img_skillLv[i] = resPak.loadImage("/x"+i+Game.IMG_TYPE);
		}
		Image[] imgs = new Image[1];
		imgs[0] = resPak.loadImage("/biaoti"+Game.IMG_TYPE);
		byte[] data = resPak.getBytes("/biaoti.a2");
		titleAs = ActionSet.createActionSet(data, imgs);
		// lvAs draws the level orb in drawNature, built from three images and the lv.a2 data.
		imgs = new Image[3];
		imgs[0] = resPak.loadImage("/lv"+Game.IMG_TYPE);
		imgs[1] = resPak.loadImage("/lv1"+Game.IMG_TYPE);
		imgs[2] = resPak.loadImage("/dian"+Game.IMG_TYPE);
		data = resPak.getBytes("/lv.a2");
		lvAs = ActionSet.createActionSet(data, imgs);
		
		Roledir = new byte[Game.roleTeam.size()];
		roleAs1 = new ActionSet[Game.roleTeam.size()];
		Role rl;
		for(int i=0;i<Game.roleTeam.size();i++){
			rl = (Role)Game.roleTeam.elementAt(i);
			roleAs1[i] = rl.actionSet;
		}
		// Pet models are built from Game.petDatas 0 to 2 with Tool.createImage rather than the
		// pack. drawPet's ShowPet[j] therefore shows petDatas[j] for bag slot j.
		ShowPet = new ActionSet[3];
		for (int i=0;i<3;i++) {
			String[] petImgFile = Game.petDatas[i].fightImageFiles;
			Image[] petimgs = new Image[petImgFile.length];
			for(int j=0;j<petImgFile.length;j++){
				petimgs[j] = Tool.createImage("/action/"+petImgFile[j]+Game.IMG_TYPE);
			}
			String petAcFile = Game.petDatas[i].fightActionFile;
			petAcFile = "/action/" + petAcFile + ".a2";
			ShowPet[i] = ActionSet.createActionSet(petAcFile, petimgs);  
		}
	}
	
	public void loadResNoPak(){
		// Variant of loadRes that reads each file from Game.PAK_PATH with Tool.createImage instead
		// of the pack. Unlike loadRes, it builds ShowPet from the pets actually in Game.bagFire,
		// looked up by each pet's sortID, and it does not load img_talentTitle.
		img_titleBack = Tool.createImage(Game.PAK_PATH+"d"+Game.IMG_TYPE);
		img_an = Tool.createImage(Game.PAK_PATH+"anniu1"+Game.IMG_TYPE);
		img_an1 = Tool.createImage(Game.PAK_PATH+"anniu2"+Game.IMG_TYPE);
		img_an2 = Tool.createImage(Game.PAK_PATH+"anniu3"+Game.IMG_TYPE);
		img_menuNameBack = Tool.createImage(Game.PAK_PATH+"biao"+Game.IMG_TYPE);
		img_PetYin = Tool.createImage(Game.PAK_PATH+"yin"+Game.IMG_TYPE);
		img_scrollBar = Tool.createImage(Game.PAK_PATH+"bar"+Game.IMG_TYPE);
		img_itemBack = Tool.createImage(Game.PAK_PATH+"itemback"+Game.IMG_TYPE);
		img_systemIcon = Tool.createImage(Game.PAK_PATH+"systemicon"+Game.IMG_TYPE);
		//用于显示人物等级
		img_lv = Tool.createImage(Game.PAK_PATH+"lv2"+Game.IMG_TYPE);
		img_lvFont = Tool.createImage(Game.PAK_PATH+"lv3"+Game.IMG_TYPE);
		img_shopSe = Tool.createImage(Game.PAK_PATH+"shopse"+Game.IMG_TYPE);
		img_skillIcon = Tool.createImage(Game.PAK_PATH+"jineng"+Game.IMG_TYPE);
		img_buyIcon = Tool.createImage(Game.PAK_PATH+"qiandai"+Game.IMG_TYPE);
		img_taskIcon = Tool.createImage(Game.PAK_PATH+"zz"+Game.IMG_TYPE);
		//数字
		img_num_w = Tool.createImage(Game.PAK_PATH+"num_white"+Game.IMG_TYPE);
		img_num_r = Tool.createImage(Game.PAK_PATH+"num_red"+Game.IMG_TYPE);
		img_num_y = Tool.createImage(Game.PAK_PATH+"num_yellow"+Game.IMG_TYPE);
		img_num_g = Tool.createImage(Game.PAK_PATH+"num_green"+Game.IMG_TYPE);
		img_xiegang_w = Tool.createImage(Game.PAK_PATH+"xiegang_w"+Game.IMG_TYPE);
		img_font = Tool.createImage(Game.PAK_PATH+"wenzi"+Game.IMG_TYPE);
		img_selectIcon = Tool.createImage(Game.PAK_PATH+"xiaojian"+Game.IMG_TYPE);
		
		img_pet_option = new Image[6];
		for(int i=0;i<6;i++){
			img_pet_option[i] = Tool.createImage(Game.PAK_PATH+"pet_option"+i+Game.IMG_TYPE);			
		}
		img_pet_raise = new Image[2];
		for(int i=0;i<2;i++){
			img_pet_raise[i] = Tool.createImage(Game.PAK_PATH+"raise_"+i+Game.IMG_TYPE);			
		}
		
		img_head = new Image[Game.roleTeam.size()];
		for(int i=0;i<img_head.length;i++){
			Role role = (Role)Game.roleTeam.elementAt(i);
			img_head[i] = Tool.createImage(Game.PAK_PATH+"rolehead_"+role.data.sortID+Game.IMG_TYPE);
		}
		img_skillLv = new Image[2];
		for(int i=0;i<img_skillLv.length;i++){
			img_skillLv[i] = Tool.createImage(Game.PAK_PATH+"x"+i+Game.IMG_TYPE);
		}
		Image[] imgs = new Image[1];
		imgs[0] = Tool.createImage(Game.PAK_PATH+"biaoti"+Game.IMG_TYPE);
		String titleFile = Game.PAK_PATH+"biaoti"+".a2";
		titleAs = ActionSet.createActionSet(titleFile, imgs);
		imgs = new Image[3];
		imgs[0] = Tool.createImage(Game.PAK_PATH+"lv"+Game.IMG_TYPE);
		imgs[1] = Tool.createImage(Game.PAK_PATH+"lv1"+Game.IMG_TYPE);
		imgs[2] = Tool.createImage(Game.PAK_PATH+"dian"+Game.IMG_TYPE);
		titleFile = Game.PAK_PATH+"lv"+".a2";
		lvAs = ActionSet.createActionSet(titleFile, imgs);
		
		ShowPet = new ActionSet[3];
		// ShowPet has three slots, so this loop expects at most three pets in Game.bagFire.
		for (int i=0;i<Game.bagFire.size();i++) {
			Pet pet = (Pet)Game.bagFire.elementAt(i);
			String[] strImgFile = pet.data.fightImageFiles;
			Image[] rimgs = new Image[strImgFile.length];
			for(int j=0;j<strImgFile.length;j++){
				rimgs[j] = Tool.createImage("/action/"+strImgFile[j]+Game.IMG_TYPE);
			}
			String[] petImgFile = Game.petDatas[pet.data.sortID].fightImageFiles;
			Image[] petimgs = new Image[petImgFile.length];
			for(int j=0;j<petImgFile.length;j++){
				petimgs[j] = Tool.createImage("/action/"+petImgFile[j]+Game.IMG_TYPE);
			}
			String petAcFile = Game.petDatas[pet.data.sortID].fightActionFile;
			petAcFile = "/action/" + petAcFile + ".a2";
			ShowPet[i] = ActionSet.createActionSet(petAcFile, petimgs);  
		}
		
		Roledir = new byte[Game.roleTeam.size()];
		roleAs1 = new ActionSet[Game.roleTeam.size()];
		Role rl;
		for(int i=0;i<Game.roleTeam.size();i++){
			rl = (Role)Game.roleTeam.elementAt(i);
			roleAs1[i] = rl.actionSet;
		}
	}

	public void loadShopResNoPak(){
		// Path-based counterpart of loadShopRes. It loads fewer images; for example, only the
		// white digit sheet is loaded.
		img_scrollBar = Tool.createImage(Game.PAK_PATH+"bar"+Game.IMG_TYPE);
		img_itemBack = Tool.createImage(Game.PAK_PATH+"itemback"+Game.IMG_TYPE);
		img_systemIcon = Tool.createImage(Game.PAK_PATH+"systemicon"+Game.IMG_TYPE);
		img_shopSe = Tool.createImage(Game.PAK_PATH+"shopse"+Game.IMG_TYPE);
		img_buyIcon = Tool.createImage(Game.PAK_PATH+"qiandai"+Game.IMG_TYPE);
		//数字
		img_num_w = Tool.createImage(Game.PAK_PATH+"num_white"+Game.IMG_TYPE);
		img_xiegang_w = Tool.createImage(Game.PAK_PATH+"xiegang_w"+Game.IMG_TYPE);
		img_font = Tool.createImage(Game.PAK_PATH+"wenzi"+Game.IMG_TYPE);
		img_selectIcon = Tool.createImage(Game.PAK_PATH+"xiaojian"+Game.IMG_TYPE);
		Image[] imgs = new Image[1];
		imgs[0] = Tool.createImage(Game.PAK_PATH+"biaoti"+Game.IMG_TYPE);
		String titleFile = Game.PAK_PATH+"biaoti"+".a2";
		titleAs = ActionSet.createActionSet(titleFile, imgs);
	}
	
	public void clearRes(){
		// Drops image and action-set references so their memory can be reclaimed. Every draw
		// method that touches them would then fail until loadRes or loadShopRes runs again, and
		// each caller here closes the menu or leaves the screen right after.
		img_menuNameBack = null;
		img_scrollBar = null;
		img_titleBack = null;
		img_itemBack = null;
		img_systemIcon = null;
		img_equipIcon = null;
		img_skillIcon = null;
		img_num_w = null;
		img_num_r = null;
		img_num_y = null;
		img_num_g = null;
		img_xiegang_w = null;
		img_font = null;
		img_selectIcon = null;
		img_talentTitle = null;
		img_head = null;
		img_skillLv = null;
		titleAs = null;
		lvAs = null;
		img_lv = null;
		img_an = null;
		img_an1 = null;
		img_an2 = null;
		img_lvFont = null;
		roleAs1 = null;
		ShowPet = null;
		img_pet_option = null;
		img_pet_raise = null;
	}


        public int getRoleTeamLoseMp() {
        // Counts members whose mp lies strictly between 0 and their maximum and returns the rest,
        // that is, members at full mp or at exactly 0. With three members and one at 20 of 50 mp,
        // the result is 2.
        int num=0;
        for(int i=0;i<Game.roleTeam.size();i++){
            Role role=(Role)Game.roleTeam.elementAt(i);
            if(role.mp<role.mpMaxFinal&&role.mp!=0){
               ++num;
            }
        }
        return Game.roleTeam.size()-num;
    }
        /**
     * 计算换上该装备后的角色属性
     * @param equip
     * @return int[0]：生命int[1]：蓝int[2]：攻击int[3]：防御int[4]：闪避int[5]：暴击
     */
    public int[] upDataEquipNature(Equip equip) {
        // Returns the six stats the role at roleIndex would have with equip worn. Each is the
        // current final value, minus the worn piece of the same type, plus equip's value, plus the
        // bonus of the resulting set. Example: hpMaxFinal 500, worn piece hpMax 40, equip hpMax 60
        // and no sets gives 520.
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        int[] na = new int[6];
        // eq mirrors the five worn slots with equip put into its partType slot, so getSuitNature
        // sees the set as it would be after the change.
        EquipData[] eq = new EquipData[5];
        for (int j = 0; j < eq.length; j++) {
            if (role.equips[j] != null) {
                eq[j] = role.equips[j].data;
            }
            eq[equip.data.partType] = equip.data;
        }
        // getSuitNature returns eight slots; the stats below use slots 0, 1 and 3 to 6, leaving
        // out slots 2 and 7.
        int[] suit = getSuitNature(eq);
        int[] nature = new int[6];
        if (equip != null) {
            // Takes the stats of a worn piece whose data.type matches equip's. When none matches,
            // na stays zero and the preview simply adds equip; when several match, the last one
            // wins.
            for (int i = 0; i < role.equips.length; i++) {
                if (role.equips[i] != null) {
                    if (role.equips[i].data.type == equip.data.type) {
                        na[0] = role.equips[i].data.hpMax;
                        na[1] = role.equips[i].data.mpMax;
                        na[2] = role.equips[i].data.attackMax;
                        na[3] = role.equips[i].data.defend;
                        na[4] = role.equips[i].data.miss;
                        na[5] = role.equips[i].data.doubleHurt;
                    }
                }
            }
            nature[0] = role.hpMaxFinal - na[0] + equip.data.hpMax + suit[0];
            nature[1] = role.mpMaxFinal - na[1] + equip.data.mpMax + suit[1];
            nature[2] = role.attackMaxFinal - na[2] + equip.data.attackMax + suit[3];
            nature[3] = role.defFinal - na[3] + equip.data.defend + suit[4];
            nature[4] = role.missFinal - na[4] + equip.data.miss + suit[5];
            nature[5] = role.critFinal - na[5] + equip.data.doubleHurt + suit[6];
            // When the role has a positive current suit bonus for a stat, it is subtracted so that
            // only the hypothetical set's bonus remains in the figure.
            if (role.suitHp > 0) {
                nature[0] = role.hpMaxFinal - na[0] + equip.data.hpMax + suit[0] - role.suitHp;
            }
            if (role.suitMp > 0) {
                nature[1] = role.mpMaxFinal - na[1] + equip.data.mpMax + suit[1] - role.suitMp;
            }
            if (role.suitAttMax > 0) {
                nature[2] = role.attackMaxFinal - na[2] + equip.data.attackMax + suit[3] - role.suitAttMax;
            }
            if (role.suitDef > 0) {
                nature[3] = role.defFinal - na[3] + equip.data.defend + suit[4] - role.suitDef;
            }
            if (role.suitMiss > 0) {
                nature[4] = role.missFinal - na[4] + equip.data.miss + suit[5] - role.suitMiss;
            }
            if (role.suitCrit > 0) {
                nature[5] = role.critFinal - na[5] + equip.data.doubleHurt + suit[6] - role.suitCrit;
            }
            // These caps match drawNature and getSpillString: 99999 for hp and mp, 9999 for attack
            // and defence, 100 for dodge and crit.
            if (nature[0] > 99999) {
                nature[0] = 99999;
            }
            if (nature[1] > 99999) {
                nature[1] = 99999;
            }
            if (nature[2] > 9999) {
                nature[2] = 9999;
            }
            if (nature[3] > 9999) {
                nature[3] = 9999;
            }
            if (nature[4] > 100) {
                nature[4] = 100;
            }
            if (nature[5] > 100) {
                nature[5] = 100;
            }
        }
        return nature;
    }
    public void getRoleNature() {
        // Snapshots the final stats of the role at roleIndex. Callers rerun it after switching
        // role or changing equipment, because drawNature reads natureNor rather than the role.
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        natureNor[0] = role.hpMaxFinal;
        natureNor[1] = role.mpMaxFinal;
        natureNor[2] = role.attackMaxFinal;
        natureNor[3] = role.defFinal;
        natureNor[4] = role.missFinal;
        natureNor[5] = role.critFinal;
    }
     public void getEquipNature(Equip ep){
         // Packs the positive stats of ep into the leading slots of StongenatureNor and
         // str_EquipNature, in a fixed order, and sets EquipNatureNum to their count. A piece with
         // hpMax 30, miss 5 and nothing else fills slots 0 and 1 and sets the count to 2.
         EquipNatureNum=0;
         str_EquipNature=new String[11];
         if(ep.data.hpMax>0){
            StongenatureNor[EquipNatureNum] = ep.data.hpMax;
            str_EquipNature[EquipNatureNum] = "血  ";
            EquipNatureNum++;
         }
         if(ep.data.mpMax>0){
            StongenatureNor[EquipNatureNum] = ep.data.mpMax;
            str_EquipNature[EquipNatureNum] = "蓝  ";
            EquipNatureNum++;
         }
         if(ep.data.attackMax>0){
            StongenatureNor[EquipNatureNum] = ep.data.attackMax;
            str_EquipNature[EquipNatureNum] = "攻击";
            EquipNatureNum++;
         }
         if(ep.data.defend>0){
            StongenatureNor[EquipNatureNum] = ep.data.defend;
            str_EquipNature[EquipNatureNum] = "防御";
            EquipNatureNum++;
         }
         if(ep.data.miss>0){
            StongenatureNor[EquipNatureNum] = ep.data.miss;
            str_EquipNature[EquipNatureNum] = "闪避";
            EquipNatureNum++;
         }
         if(ep.data.doubleHurt>0){
            StongenatureNor[EquipNatureNum] = ep.data.doubleHurt;
            str_EquipNature[EquipNatureNum] = "暴击";
            EquipNatureNum++;
         }
         if(ep.data.swim>0){
            StongenatureNor[EquipNatureNum] = ep.data.swim;
            str_EquipNature[EquipNatureNum] = "眩晕";
            EquipNatureNum++;
         }
         if(ep.data.poison>0){
            StongenatureNor[EquipNatureNum] = ep.data.poison;
            str_EquipNature[EquipNatureNum] = "中毒";
            EquipNatureNum++;
         }
         if(ep.data.sleep>0){
            StongenatureNor[EquipNatureNum] = ep.data.sleep;
            str_EquipNature[EquipNatureNum] = "昏睡";
            EquipNatureNum++;
         }
         if(ep.data.onceKill>0){
            StongenatureNor[EquipNatureNum] = ep.data.onceKill;
            str_EquipNature[EquipNatureNum] = "秒杀";
            EquipNatureNum++;
         }
         if(ep.data.agile>0){
            StongenatureNor[EquipNatureNum] = ep.data.agile;
            str_EquipNature[EquipNatureNum] = "敏捷";
            EquipNatureNum++;
         }
     }
    //==================================================游戏循环

    public void cycle() {
        // Once titleTime reaches titleTotalTime, upDataTitle runs on every frame in place of the
        // increment.
        if(titleTime<titleTotalTime){
            titleTime++;
        }else{
            upDataTitle();
        }
        // Ticks whatever scrolls or animates in the current state. States 23, 33 and 36 to 39 call
        // their component without a null check, so taskList, Game.instance.textST and shopPack
        // must exist before those states are entered.
        switch (state) {
            case -7:
                if(equipName!=null){
                    equipName.cycle();
                }
                if(equipDescribe!=null){
                    equipDescribe.cycle();
                }
                break;
            case 2:
            case 9:
                if(skillList!=null){
                    skillList.cycle();
                }
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 4:
            case 20:
                if(itemPack!=null){
                    itemPack.cycle();
                }
                break;
            case 5:
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 7:
            case 8:
                if(partPack!=null){
                    partPack.cycle();
                }
                break;
            case 15:
                if(RaiseItemPack!=null){
                    RaiseItemPack.cycle();
                }
                break;
            case 23:
                taskList.cycle();
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 30:
            case 31:
                if(Game.instance.recordList!=null){
                    Game.instance.recordList.cycle();
                }
                break;
            case 33:
                Game.instance.textST.cycle();
                break;
            case 35:
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 36:
            case 37:
            case 38:
            case 39:
                shopPack.cycle();
                if(itemDescribe!=null){
                    itemDescribe.cycle();
                }
                break;
            case 40:
            case 41:
            case 42:
            case 44:
            case 45:
                if(InlayStone!=null){
                    InlayStone.cycle();
                }
                break;
            default:
                break;
        }

    }

    private void cycleTalentPrompt(){
        // Fills talentPrompt from the first role's talentLv. At -1 it shows no current tier and
        // the cost of tier 0; from 0 to 8 it shows the current and next tier with the next cost;
        // any higher value shows tier 9 as current and nothing after it.
        Role role=(Role)Game.roleTeam.elementAt(0);
        if(role.talentLv==-1){
            talentPrompt[0]="无";
            talentPrompt[1]=Game.talent[role.talentLv+1].name;
            talentPrompt[2]=""+Game.talent[role.talentLv+1].lvUpNum;
        }else if(role.talentLv<9){
            talentPrompt[0]=Game.talent[role.talentLv].name;
            talentPrompt[1]=Game.talent[role.talentLv+1].name;
            talentPrompt[2]=""+Game.talent[role.talentLv+1].lvUpNum;
        }else{
            talentPrompt[0]=Game.talent[9].name;
            talentPrompt[1]="无";
            talentPrompt[2]="";
        }
    }
    //技能
    public void useSkill() {
        // Applies naSkillData from the caster at roleIndex. A skill with targetNum above 1 heals
        // every member and charges mp once; a single-target skill needs its target below full hp,
        // otherwise only a message appears. Every branch resets the target cursor and returns to
        // the skill list, and skillOptionHandleKey checks the mp before state 12 is entered.
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        if(naSkillData.targetNum>1){//群体技能
            for (int i = 0; i < Game.roleTeam.size(); i++) {
                Role rl=(Role)Game.roleTeam.elementAt(i);
                rl.skillCure(naSkillData);
            }
            Game.instance.showMessage(role.data.name+"使用了"+naSkillData.name,(byte)0,(byte)0,false);
            role.mp-=naSkillData.mpUsed;
            sk_roleIndex=0;
            state=9;
        }
        else{
            Role rl = (Role) Game.roleTeam.elementAt(sk_roleIndex);
        if (rl.hp < rl.hpMaxFinal) {
            rl.skillCure(naSkillData);
            role.mp -= naSkillData.mpUsed;
            Game.instance.showMessage(role.data.name+"使用了"+naSkillData.name,(byte)0,(byte)0,false);
            sk_roleIndex=0;
            state=9;
        } else {
            Game.instance.showMessage("不需要使用这个技能",(byte)0,(byte)0,false);
            sk_roleIndex = 0;
        state = 9;
        }
        }
    }

    public boolean isUseItem() {//判断能否使用道具
        // bDie and bLoseHp are never set to true, so each test depends only on team counts. Revive
        // items pass when some member has hp at or below 0; cure items are then refused; stat
        // items pass; healing items pass when some member is below full hp with hp not exactly 0.
        boolean bDie = false;//人物是否濒临死亡
        boolean bLoseHp = false;//人物是否失血
        if (naItem.data.relive && (getRoleTeamActive() < Game.roleTeam.size() || bDie)) {//复生
            return true;
        }
        if (naItem.data.abnormal) {//解除异常
            return false;
        }
        if (isUpNature(naItem)) {//提升属性
            return true;
        }
        if (isIstHp(naItem) && (getRoleTeamLoseHp() < Game.roleTeam.size() || bLoseHp)) {//加血
            return true;
        }
        return false;
    }

    public boolean isUpNature(Item item) {//addAttack、addDefend、addHpMax、addMpMax、addCrit、addMiss
        // True when the item raises any of the six permanent stats.
        if (item.data.addAttack > 0 || item.data.addDefend > 0 || item.data.addHpMax > 0 || item.data.addMpMax > 0 || item.data.addCrit > 0 || item.data.addMiss > 0) {
            return true;
        }else{
            return false;
        }
    }

    public boolean isIstHp(Item item) {
        // Restores hp by a flat value or by a rate. The revive test reads naItem rather than the
        // argument, and every caller passes naItem.
        if ((item.data.addHpValue > 0 || item.data.addHpRate > 0)&&!naItem.data.relive) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isIstMp(Item item) {
        // Same pattern for mp restore, also excluding revive items through naItem.
        if ((item.data.addMpValue > 0 || item.data.addMpRate > 0)&&!naItem.data.relive) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isIstSp(Item item) {
        // Items with a positive addsp, again excluding revive items.
        if ((item.data.addsp > 0)&&!naItem.data.relive) {
            return true;
        } else {
            return false;
        }
    }

    public int getRoleTeamActive() {
        // Number of members with hp above 0.
        int num = 0;
        for (int i = 0; i < Game.roleTeam.size(); i++) {
            Role role = (Role) Game.roleTeam.elementAt(i);
            if (role.hp <= 0) {
                ++num;
            }
        }
        return Game.roleTeam.size() - num;
    }

    public int getRoleTeamLoseHp() {
        // Applies the counting rule of getRoleTeamLoseMp to hp and returns the members at full hp
        // or at exactly 0. isUseItem reads a result below the team size as at least one living
        // member who can be healed.
        int num = 0;
        for (int i = 0; i < Game.roleTeam.size(); i++) {
            Role role = (Role) Game.roleTeam.elementAt(i);
            if(role.hp<role.hpMaxFinal&&role.hp!=0){
                ++num;
            }
        }
        return Game.roleTeam.size()-num;
    }

    public void initSkillLevelUpDescribe() {
        // Describes the next level of naSkillData in skillDescribe. The text is wrapped ten pixels
        // narrower than the panel and scrolls inside a fixed 120-pixel window.
        int sw = GameMenu.uiWidth - 10;
        int ih = Common.dotFont.getHeight()+2;
        skillDescribe = new ScrollStyledText(getNextLevelSkill(naSkillData).toDescribe(true), sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        skillDescribe.setScrollParam(SKILL_LEVELUP_SHOW_H, ih, 2);
    }
//获取下一级技能

    private SkillData getNextLevelSkill(SkillData data) {

        // The next level of a skill is expected at sortID + 1 in Game.skillDatas. Callers reach
        // this only after isSkillLevel reports the skill below its maxLv.
        return Game.skillDatas[data.sortID + 1];
    }

    public void upDataEquipDescribe(Equip equip, int step) {
        // Builds the equipment description: the coloured name with its required rank from
        // STR_EQUIP_LV, then toNature and strSuit, which the caller must prepare. The window
        // equals the full text height, so nothing scrolls: six lines with a 12-pixel font give 6 *
        // 14 = 84.
        if(equip==null){
            return;
        }
        int colourID = equip.data.quality;
        int sw = uiWidth-50;
        int ih = Common.dotFont.getHeight()+2;
        itemDescribe = new ScrollStyledText(STR_EQUIP_COLOUR[colourID]+equip.data.name+"（需"+STR_EQUIP_LV[equip.data.level/10]+"）"+"</c>\n"+equip.toNature()+strSuit, sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        describeH = itemDescribe.getLineNum() * ih;
        itemDescribe.setScrollParam(describeH,ih, step);
    }
    public void upDataRaiseEquipDescribe(Equip equip, int step) {
        // Describes equipment as feeding material: the coloured name with its level, then the
        // feeding value, price / 4.
        if(equip==null){
            return;
        }
        int colourID = equip.data.quality;
        int sw = uiWidth-50;
        int ih = Common.dotFont.getHeight()+2;
        // Integer division: price 123 shows 30 points.
        String str="喂养度: "+Integer.toString( equip.data.price/4)+"点";
        itemDescribe = new ScrollStyledText(STR_EQUIP_COLOUR[colourID]+equip.data.name+"（"+"等级"+equip.data.level+"）"+"</c>\n"+str, sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        describeH = itemDescribe.getLineNum() * ih;
        itemDescribe.setScrollParam(describeH,ih, step);
    }
    public void upDataNatureEquipDescribe(Equip equip, int step) {
        // Builds the name and the body as separate texts for the -7 detail popup, and describeH
        // ends with the body's height. The name width is measured without the colour tags so
        // drawNature can centre it.
        if(equip==null){
            return;
        }
        int colourID = equip.data.quality;
        int sw = uiWidth-50;
        int ih = Common.dotFont.getHeight()+2;
        String str=equip.GetString();
        equipNamelong=Common.dotFont.stringWidth(equip.data.name+"（"+"等级"+equip.data.level+"）");
        equipName=new ScrollStyledText(STR_EQUIP_COLOUR[colourID]+equip.data.name+"（"+"等级"+equip.data.level+"）"+"</c>\n", sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        equipDescribe=new ScrollStyledText(str, sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        describeH = equipName.getLineNum() * ih;
        equipName.setScrollParam(describeH,ih, step);
        describeH = equipDescribe.getLineNum() * ih;
        equipDescribe.setScrollParam(describeH,ih, step);
    }
    public void upDataPartEquip() {
        // Describes what the role wears in partIndex. For set equipment it adds one line per set
        // size, green for the size equal to the role's worn count of that set and grey for the
        // others. An empty slot clears itemDescribe but leaves naEquip holding its previous value.
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        if (role.equips[partIndex] != null) {
            naEquip = role.equips[partIndex];

            strSuit = "";
            if (naEquip.data.suitType != -1) {
                strSuit+="\n"+STR_EQUIP_COLOUR[naEquip.data.quality]+"套装属性(额外增加)"+"</c>"+"\n";
                for (int i = 0; i < STR_SUIT_NUM.length; ++i) {
                    if (role.getSuitNum(naEquip.data) == i + 2) {
                        strSuit += STR_SUIT_NUM[i] + "<c=05e300,000000,1>" +getSuitDescribe(Game.getSuit(naEquip, i + 2))+"</c>"+"\n";
                    } else {
                        strSuit += STR_SUIT_NUM[i] + "<c=7c7c7c,000000,1>" +getSuitDescribe(Game.getSuit(naEquip, i + 2))+"</c>"+"\n";
                    }
                }
                // Drops the newline after the last tier so the text ends on the four-piece line.
                strSuit=strSuit.substring(0,strSuit.length()-1);
            }
            upDataEquipDescribe(naEquip,1);
        } else {
            itemDescribe=null;
        }
    }


    //==================================================刷新各界面
    public void upDataBagEquip() {
        // Refreshes the list of bag equipment that fits the slot, resizes partPack and describes
        // the focused entry. Bag pieces are not worn, so every set tier is grey here.
        Role role = (Role) Game.roleTeam.elementAt(roleIndex);
        Vector eqList = Game.bag.matchingEquip(role.equipTypes[partIndex]);
        partPack.upDataSize(eqList.size());
        if (!eqList.isEmpty()) {
            naEquip = (Equip) eqList.elementAt(partPack.getFocusIndex());
            strSuit = "";
            if (naEquip.data.suitType != -1) {
                strSuit +="\n"+ STR_EQUIP_COLOUR[naEquip.data.quality]+"套装属性(额外增加)"+"</c>"+"\n";
                for (int i = 0; i < STR_SUIT_NUM.length; ++i) {
                    strSuit += STR_SUIT_NUM[i] + "<c=7c7c7c,000000,1>" +getSuitDescribe(Game.getSuit(naEquip, i + 2))+"</c>"+"\n";
                }
                strSuit=strSuit.substring(0,strSuit.length()-1);
            }
            upDataEquipDescribe(naEquip,1);
        } else {
            itemDescribe=null;
        }
    }

    public void upDataBagItem() {
        // Resizes itemPack to the current tab and describes the focused stack, or clears the
        // description when the tab is empty.
        Vector item = Game.bag.items[itemLabel];
        itemPack.upDataSize(item.size());
        if (!item.isEmpty()) {
            naItem = (Item) item.elementAt(itemPack.getFocusIndex());
            upDataItemDescribe(naItem, 1);
        } else {
            itemDescribe = null;
        }
    }

    public void upDataBagRaiseItem() {
        // Tab 0 holds Items and tab 1 holds Equips, so the cast and the describe method differ by
        // tab.
        Vector item = Game.bag.getRaiseItem()[itemRaiseLabel];
        RaiseItemPack.upDataSize(item.size());
        if(itemRaiseLabel==0){//道具
            if (!item.isEmpty()) {
            naItem = (Item) item.elementAt(RaiseItemPack.getFocusIndex());
            upDataRaiseItemDescribe(naItem, 1);
        } else {
            itemDescribe = null;
        }
        }else if(itemRaiseLabel==1){//装备
            if (!item.isEmpty()) {
            naEquip = (Equip) item.elementAt(RaiseItemPack.getFocusIndex());
            upDataRaiseEquipDescribe(naEquip, 1);
        } else {
            itemDescribe = null;
        }
        }

    }
	public void upDataBagInlayStone(){
		// Depends on state being set first. In 41 it lists inlayable or removable equipment
		// according to InlayIndex, in 42 the gem stacks, and in any other state it only clears the
		// description.
		if(state==41){
			if(InlayIndex==0){
				Vector item=Game.bag.getInlayEquip();
				InlayStone.upDataSize(item.size());
				if(!item.isEmpty()){
					naEquip=(Equip)item.elementAt(InlayStone.getFocusIndex());	
					upDataInlayItemDescribe(naEquip,1);
				}else itemDescribe=null;
			}else if(InlayIndex==1){
				Vector item=Game.bag.getDemolishEquip();
				InlayStone.upDataSize(item.size());
				if(!item.isEmpty()){
					naEquip=(Equip)item.elementAt(InlayStone.getFocusIndex());	
					upDataInlayItemDescribe(naEquip,1);
				}else itemDescribe=null;
			}
		}else if(state==42){
			Vector item=Game.bag.getInlayStone();
			InlayStone.upDataSize(item.size());
			if(!item.isEmpty()){
				naItem=(Item)item.elementAt(InlayStone.getFocusIndex());
				upDataInlayItemDescribe(naItem,1);
			}else {itemDescribe=null;}
		}else itemDescribe=null;
	}
	
	public void upDataItemDescribe(Item item,int step){
		// The name and description share the quality colour. Item type 2 puts the description on
		// its own line, while other types run it on after the name; the lines from toDescribe
		// follow in the default colour.
		if(item==null)return;
		int colourID=item.data.quality;
		int sw=uiWidth-50;
		int ih=Common.dotFont.getHeight()+2;
		String str="";
		if(item.data.type==2)
		str="\n";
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
		describeH=itemDescribe.getLineNum()*ih;
		itemDescribe.setScrollParam(describeH,ih,step);
	}
	/**
	 * 喂养道具的详细描述
	 */
	public void upDataRaiseItemDescribe(Item item,int step){
		// Feeding text for an item: the coloured name, then the feeding value price / 4. A price
		// of 90 shows 22.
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
	public void upDataInlayItemDescribe(Item item,int step){
		// Gem or stone description for the inlay grid. Its window fits the whole text.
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
	public void upDataInlayItemDescribe(Equip item,int step){
		// Equipment version used by the inlay panel, with toDescribe in place of toNature.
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
		// Full-panel text for the talent pages, ten pixels narrower than the panel and scrolled
		// inside uiHeight - 20 pixels.
		int sw=uiWidth-10;
		int ih=Common.dotFont.getHeight()+2;
		itemDescribe=new ScrollStyledText(
				str,
				sw,
				Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
		itemDescribe.setScrollParam(
				uiHeight-20,
				ih,
				step);
	}
	
	public void upDataSkill(){
		// Reads the skill under skillList's focus into naSkillData. With no list built, it keeps
		// the previous skill.
		Role role=(Role)Game.roleTeam.elementAt(roleIndex);
		if(skillList==null)return;
		naSkillData=(SkillData)role.skillsMenu.elementAt(
				skillList.getFocusIndex());
		upDataSkillDescribe(naSkillData,1);
	}
	
	public void upDataSkillDescribe(SkillData data,int step){
		// A fixed 150-pixel width and 54-pixel window fit the lower box of drawSkill, so longer
		// skill texts scroll.
		int sw=150;
		int ih=Common.dotFont.getHeight()+2;
		itemDescribe=new ScrollStyledText(
				data.toDescribe(true),
				sw,
				Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
		describeH=54;
		itemDescribe.setScrollParam(
				describeH,
				ih,
				step);
	}
	
	public void upDataTask(){
		// Describes the task at taskIndex, which has to be refreshed from taskList first.
		if(Game.gameTasks.isEmpty())
			return;
		GameTask task=(GameTask)Game.gameTasks.elementAt(taskIndex);
		upDataTaskDescribe(task,1);
	}
	
	public void upDataTaskDescribe(GameTask task,int step){
		// The window is three lines at one pixel of spacing plus ten pixels.
		int sw=150;
		int ih=Common.dotFont.getHeight()+1;
		itemDescribe=new ScrollStyledText(
				task.taskData.description,
				sw,
				Common.dotFont,
				STYLE_NATURE_EQUIP,
				(byte)1);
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
		// Sets shopItemPrice for the focused entry and rebuilds its description. In the sell
		// states the price is a tenth, so 125 becomes 12 by integer division, while the
		// description always shows the full listed price.
		if(shopItem.isEmpty())return;
		Object obj=getShopFocusItem();
		if(obj instanceof Item){
			shopItemPrice=((Item)obj).data.price;
		}else if(obj instanceof Equip){
			shopItemPrice=((Equip)obj).data.price;
		}
		if(state==37||state==39){
			shopItemPrice/=10;
		}
		upDataShopDescribe(obj,1);
	}
	
	public int getShopItemPrice(){
		// Returns the full listed price of the focused entry, or 0 for any other kind of object.
		int price=0;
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
		// shopItem and shopPack must describe the same list, because the focus index is used
		// without a range check.
		return shopItem.elementAt(shopPack.getFocusIndex());
	}
	public void upDataShopDescribe(Object obj,int step){
		// Items show their description and price under the coloured name; equipment shows its
		// name, required rank, stats and price. Both use a 170-pixel width and a fixed 55-pixel
		// window, so longer texts scroll.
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
			.append(STR_EQUIP_LV[lv/10])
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
		// Builds the task XList from each task's toString: 150 wide, rows of 18 pixels and up to
		// six rows visible. It copies the starting focus into taskIndex, and an empty task list
		// leaves taskList untouched.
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
	    
		if(skillNum<showMax)
			showMax=skillNum;  
		taskList=new XList(rStrs,
	    	iw,
	    	ih+1,
	    	showMax, //显示多少项
	    	Common.dotFont
	    );
		taskIndex=taskList.getFocusIndex();
	}
	/**
	 * 
	 * @return 当前技能是否可以加血
	 */
    public boolean isSkillUse(){
    	// Only skills that restore hp count as usable from the menu.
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
    	// True while the skill's level is below its maxLv.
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
    	// True when any member is below full hp, including members at 0.
    	for(int i=0;i<Game.roleTeam.size();i++){
    		Role role=(Role)Game.roleTeam.elementAt(i);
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
    	// Asks the role to prepare its menu skills; on a false result or an empty list the old
    	// skillList stays. Otherwise it builds one 16-pixel row per skill with at most three rows
    	// visible.
    	Role role=(Role)Game.roleTeam.elementAt(roleIndex);
    	if (!role.setMenuShowSkill()) {
            return;
        }
    	if(role.skillsMenu.isEmpty())return;
    	String []rStrs=new String[role.skillsMenu.size()];
    	for(int i=0;i<rStrs.length;i++){
    		SkillData sk=(SkillData)role.skillsMenu.elementAt(i);
    		rStrs[i]=sk.toString();
    	}
    	int showMax=SKILL_SHOW_NUM;
    	if(showMax>rStrs.length)
    		showMax=rStrs.length;
    	int ih=16;

		skillList=new XList(rStrs,
    			SKILL_SHOW_WIDTH,
    			ih,
    			showMax, 
    			Common.dotFont);
    }
    /**
	 * 装备装备
	 */
    public boolean roleChangeEquip(){
    	// Equips naEquip into partIndex when the role's level reaches the piece's level, then
    	// refreshes the role's stats. It returns true only when the change happened; a null
    	// naEquip returns false with no message.
    	Role role=(Role)Game.roleTeam.elementAt(roleIndex);
    	if(naEquip!=null&&role.level<naEquip.data.level){
    		Game.instance.showMessage("等级不足",(byte)0,(byte)0,false);
    	}else if(naEquip!=null){
    		role.changeEquip(partIndex,naEquip);
    		role.refreshNature();
    		Game.instance.showMessage(role.data.name+"装备了"+naEquip.data.name,(byte)0,(byte)0,false);
    		return true; 
    	}
    	return false;
    }
    
    public void upDataTalentList(){
    	// Lists the tiers after the first role's current tier, so entry 0 is always the next one.
    	// With ten tiers and talentLv 2, it lists tiers 3 to 9; when none remain, talentlist
    	// becomes null.
    	Role role=(Role)Game.roleTeam.elementAt(0);
    	String []rStrs=new String[Game.talent.length-(role.talentLv+1)];
    	if(rStrs.length==0){
    		talentlist=null;
    		return;
    	}
    	for(int i=0;i<rStrs.length;i++){
    		    rStrs[i]=Game.talent[i+(role.talentLv+1)].name;
    	}
    	int showMax=TALENT_SHOW_NUM;
    	if(showMax>rStrs.length)
    		showMax=rStrs.length;
    	int ih=25;
		talentlist=new XList(rStrs,
    			TALENT_SHOW_WIDTH,
    			ih,
    			showMax, 
    			Common.dotFont);
    }
    
    public void upDataTitle(){
    	// Restarts the title animation. titleTotalTime keeps its old value while titleAs is not
    	// loaded.
    	titleTime=0;
    	if(titleAs!=null)
    	titleTotalTime=titleAs.actionDatas[titleIndex].frameNum;
    }
	public void upDataRareEquipNature(){
		// Fills rare_Nature and pet_Nature for the bag entry at fireIndex, which is read both as a
		// RareEquip and as a Pet. The rare lines come from the three quality getters for its
		// sortID; the pet lines read three consecutive skill records from the pet's attackID, one
		// per tier.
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
    	// Joins each positive bonus as label plus value followed by a full-width comma, then
    	// removes the last comma. It expects at least one positive field, since the trim needs a
    	// non-empty string.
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
    	describe=describe.substring(0,describe.length()-1);
    	return describe;
    }


	
	public void draw(Graphics g){
	

		// Shops opened in battle skip drawing the world UI underneath.
		if(!isFight){
			Game.instance.drawUI(g);
		}
		// Every state except the choice bar dims the whole screen with translucent black before
		// the panel is drawn.
		if(state != 0){
			Tool.fillAlphaRect(g,0x88000000,0,0,gameWidth,gameHeight);
		}
		// Width of the choice bar: its left edge is (320 - 240) / 2 - 5 = 35 and its baseline is
		// gameHeight - 50.
		int menuW = 240;
		// Centres the panel. With gameWidth 320 and uiWidth 176, x is 72.
		int x = (gameWidth - uiWidth) / 2;
		int y = (gameHeight - uiHeight) / 2;
		
		if(state < 35){
			if(state == 0){
				drawChoice(g,(gameWidth-menuW)/2-5,gameHeight - 50);
			}
		}
		// Panels sit six pixels above centre: (240 - 208) / 2 - 6 = 10.
		y = (gameHeight - uiHeight) / 2 - 6;
		// Each case lists every state of a panel, including its popups, so a popup is drawn by its
		// panel method on top of the panel's content.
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
					// drawItemRaise and drawItemRaiseQueren draw nothing outside their own states,
					// so every pet state can share this branch.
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
					// The settings option is centred vertically, with a height of one font line
					// plus 20 pixels.
					int clistH = Common.dotFont.getHeight() +20;
					int clistY =(gameHeight - clistH)>>1;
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
					drawInlayStone(g,x,y);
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
		// Tabs are 27 pixels apart from 41 pixels in, drawn at y - 16 + 20. With the default y of
		// 190, they sit at 194, and the first tab starts at 35 + 41 = 76.
		y = y - 16;
		int iw = 27;
		int startX = 41;
		if(titleAs != null){
			for(int i = 0; i < TITLE_NUM; i++){
				if(i == titleIndex){
					// The selected tab plays its animation until titleTime reaches titleTotalTime,
					// then holds static frame i+21. If titleAs is null, nothing is drawn.
					if(titleTime < titleTotalTime){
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
		// Draws the attribute panel: stat labels and values on the right, the level orb and pips,
		// hp and mp as current over maximum, and the left block. In state 8 the values compare
		// natureCon with natureNor; popups for -8, -9 and -7 are drawn last.
		Role role = (Role)Game.roleTeam.elementAt(roleIndex);
		Common.setUIClip(g);
		g.setColor(BACK_COLOUR);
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
		
		// Level 37 draws orb frame 3 and lights 7 of the 9 pips below it.
		int frameID = role.level / 10;//等级属性球
		int lv  = role.level % 10;//等级属性球
		
		drawStringRect(g,"",x + uiWidth - iw - 4,y + 16 + 12,iw,ih + 5);
		lvAs.drawFrameCycle(g,frameID,Tool.countTimes,x  + uiWidth - iw + 6,y + 16 + ih + 12,false);
		
		int ifw = img_lvFont.getWidth() / 10;
		int ifh = img_lvFont.getHeight();
		
		// At a level ending in 0 the glyphs are skipped; otherwise tile lv - 1 and tile 9 of the
		// ten-tile level sheet are drawn.
		if(lv > 0){
			Tool.drawTile(g,img_lvFont,lv - 1,ifw,ifh,0,x + uiWidth - iw + 36 ,y + 16 + 3);
			Tool.drawTile(g,img_lvFont,9,ifw,ifh,0,x + uiWidth - iw + 52,y + 16 + 3);
		}
		int lvY = -2;
		
		int lvx = 0;
		
		// Pips 1 to 4 fill the first row. From pip 5 the row moves 8 pixels down and 37 pixels
		// left, so pips 5 to 9 form a second row.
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

		// Right-aligns the current value against the slash at five pixels per digit. hp 1234 is
		// four digits wide, so it starts 21 pixels left of x + uiWidth - iw + 39, next to the
		// slash drawn at + 40.
		int hpLength = new StringBuffer().append("").append(role.hp).toString().length()*5;
		// The current value is white while below the maximum and yellow once it reaches it.
		if(role.hp < natureNor[0]){
			drawImageNum(g,img_num_w,role.hp,x + uiWidth - iw + 39 - hpLength - 1,y + 16 + ih + 8+alter);
		}else{
			drawImageNum(g,img_num_y,role.hp,x + uiWidth - iw + 39 - hpLength - 1,y + 16 + ih + 8+alter);
		}
		int mpLength = new StringBuffer().append("").append(role.mp).toString().length()*5;
		if(role.mp < natureNor[1]){
			drawImageNum(g,img_num_w,role.mp,x + uiWidth - iw + 39 - mpLength - 1,y + 16 + ih + 24 + alter);
		}else{
			drawImageNum(g,img_num_y,role.mp,x + uiWidth - iw + 39 - mpLength - 1,y + 16 + ih + 24 + alter);
		}
		
		// Preview mode colours each value: yellow when unchanged, red when the candidate lowers
		// it, green when it raises it. The caps are written back into natureCon itself.
		if(state == 8){
			for(int i = 0; i < natureNor.length; i++){ 
				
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
				
				// Stats from index 2 start 13 pixels further left than the hp and mp rows, whose
				// maxima sit to the right of the slash.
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
			// Cursor 0 equips the focused bag piece; cursor 1 opens its detail view.
			String[] str = {"装备","查看"};
			drawOptionRect(g,uiWidth/2,uiHeight/2,str,napreIndex);
		}
		if(state == -9){//卸下装备
			// Cursor 0 removes the worn piece; cursor 1 opens the bag list to replace it.
			String[] str = {"卸下","替换"};
			drawOptionRect(g,uiWidth/2,uiHeight/2,str,napreIndex);
		}
		// The detail view covers the lower part of the panel. ih is 15 here, so each stat row
		// takes 16 pixels and the body text starts one row below the last stat.
		if(state == -7 && equipDescribe != null){
			drawBlueRect(g,x + 1,y + ih,uiWidth - 2,uiHeight - 16+1 - ih);
			Common.setUIClip(g);
			g.setColor(BACK_COLOUR);
			g.fillRect(x, y + uiHeight - ih, uiWidth, ih);
			int j;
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
		// Left block of the attribute panel, 91 by 127 pixels: the role's animation, its name
		// between two arrows, experience still needed, five slot cells and the bag grid below.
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
		
		// In state 1 both arrows move in and out with sysInd; in the other states they stay still.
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

		// Experience still needed for the next level is nextExp - curExp.
		drawImageNum(g,img_num_w,role.nextExp - role.curExp,x + 43,y + ih - dRectH / 2 + 1);
		ih = 28;
		
		// Slots 0 to 2 fill the left column from top to bottom, and slots 3 and 4 the right column
		// 57 pixels over. naturePartHandleKey's step of 3 on left and right follows this layout.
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
		for( int i = 0; i < NATURE_EQUIP_ROW; i++){//两行
			for( int j = 0;j < NATURE_EQUIP_RANK; j ++){//五列
				Tool.drawImage(g,img_itemBack,x + 23 + j * ih,y + 133 + i * ih,0);
			}
		}
		Vector matEq = Game.bag.matchingEquip(role.equipTypes[partIndex]);
		for(int i = 0; i < matEq.size(); i++){
			Equip equip = (Equip)matEq.elementAt(i);
			int col = i % 5;
			int row = i / 5;
			int num = 1;
			// Count badge width is six pixels per digit minus one pixel per gap, so "1" is 6
			// pixels wide and right-aligns to the cell's 22-pixel mark.
			int numW = (num+"").length()*6 -((num+"").length()-1);
			// Only two rows fit. Once focusRow passes 1, rows focusRow - 1 and focusRow are drawn,
			// shifted up by (focusRow - 1) * 25 so that the focused row is the lower one.
			if(partPack.focusRow > 1){
				if(row >= partPack.focusRow - 1 && row <= partPack.focusRow){
					drawEquipIcon(g,x + 24 + col * ih, y- (partPack.focusRow-1) * ih + 134 + row * ih,equip.data.iconID,equip.data.quality);//装袋临时位置包表
					drawImageNum(g,img_num_w,num,x + 24 + col * ih+22-numW, y - (partPack.focusRow-1) * ih + 134 + row * ih+15);
				}
			}else{
				if(row < 2){
					drawEquipIcon(g,x + 24 + col * ih, y + 134 + row * ih,equip.data.iconID,equip.data.quality);//装袋临时位置包表
					drawImageNum(g,img_num_w,num,x + 24 + col * ih+22-numW, y + 134 + row * ih+15);
				}
			}
		}
		
		Tool.drawImageString(g,img_font,STR_RARE_EQUIP_PART[partIndex],
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x + 5,y + 138,0,0);
		Tool.drawImageString(g,img_font,STR_RARE_EQUIP_PART1[partIndex],
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x + 5,y + 153,0,0);

		int barH = 42;
		ih = 25;
		// Number of rows after the first, at least 1, which keeps drawScrollBar from dividing by
		// zero.
		int itemRow = (matEq.size() - 1) / 5;
		if(itemRow == 0){
			itemRow = 1;
		}
		drawScrollBar(g,x+30 + 5 * ih,y + 133,barH,itemRow,partPack.getFocusRow());
		
		//focusitemr绘制
		Common.setUIClip(g);
		// The slot cursor follows the same column and row rule as the slot cells.
		if(state == 7){
			ih = 28;
			int rank = partIndex / 3;
			int row = partIndex % 3;
			Common.setUIClip(g);
			drawSelectIcon(g,x + 3 + rank * 57,y + 4 + row * ih,ih,ih);
			if(Game.state == 8){
				int desY =  y + 35 + row * ih;
				int moveH = 0;
				// If the description box would end below the screen (its top plus describeH plus
				// 20 beyond gameHeight), it is moved up by the overflow.
				if(desY + describeH  + 20 > gameHeight){
					moveH = desY + describeH  + 20 - gameHeight;
				}
				drawDescribe(g,x + 12,desY - moveH);
			}
		}else if(state == 8){
			// Once the view has scrolled, the grid cursor stays on the second row, and the
			// description is drawn just above the cursor row.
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
		// Draws nothing while itemDescribe is null. The box is uiWidth - 30 wide and describeH +
		// 20 high, and the text is inset 10 pixels.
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


  /**
   * 技能菜单
   *
   * @param g Graphics
   */
  public void drawSkill(Graphics g, int x, int y)
  {
    // Skill panel: one column per member with head, hp and mp bars and numbers, three skill rows
    // with level pips, the skill description below, and the option popup in state 10.
    Common.setUIClip(g);
    Role role = (Role)Game.roleTeam.elementAt(roleIndex);
    //背景
    g.setColor(BACK_COLOUR);
    g.fillRect(x, y, uiWidth, uiHeight);
    int ih = 122;
    drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih); 
    drawBlueRect(g, x + 1, y + 16 +  ih, uiWidth - 2, uiHeight - ih -16 );
    if (itemDescribe != null) {
		itemDescribe.draw(g, x + 15, y + 16 + ih + 2);
	}	
 
    Common.setUIClip(g);
    ih = 54;    
    drawBlueBlackRect(g, x + 3, y + 16 +3, uiWidth - 6, ih);
    int skH = 59;
    drawBlueBlackRect(g, x + 3, y + 16 +5 +ih, uiWidth - 6, skH);
    // Each member column is (176 - 5) / 3 = 57 pixels wide, and neighbouring columns overlap by
    // one pixel.
    int iw = (uiWidth - 5) / 3;
    int greenH = 31;
    int yellowH = 34;
    
    for (int i = 0; i < 3; i++) {
  	drawStrokeRect(g, x+4+i*(iw-1), y+16+4, iw, greenH, RECT_STYLR_GREEN);
  	g.setColor(0x594520);
		g.fillRect(x + 5 +i*(iw-1), y + 16 + 4 +greenH, iw-2, yellowH-15);
	}
    //队伍信息
    int hpBackW = 47;
    int hpw=45;
    int mpw=45;
    for (int i=0;i<Game.roleTeam.size();i++){
    	Common.setUIClip(g);
    	Tool.drawImage(g, img_head[i],  x+10+i*(iw-1), y+16+8, 0);
    	
    	Role rl = (Role)Game.roleTeam.elementAt(i);
		Common.setUIClip(g);
		g.setColor(0x06131f);
		g.fillRect(x + 9+i*(iw-1), y + 16+41 , hpBackW, 5);
		g.fillRect(x + 9+i*(iw-1), y + 16+38 +11, hpBackW, 5);
       	Common.setUIClip(g);
       	// Bars scale to 45 pixels: 300 of 600 hp gives 22.
       	drawHpRect(g, x+10+i*(iw-1), y+16+42, rl.hp*hpw/rl.hpMaxFinal);
       	drawMpRect(g, x+10+i*(iw-1), y+16+50, rl.mp*mpw/rl.mpMaxFinal);
       	String hpStr=""+rl.hp;
       	int hpLength=hpStr.length()*5;//数字长度
       	
    	drawImageNum(g, img_num_w, rl.hp, x+8+hpw/2-hpLength-1+i*(iw-1), y + 16+35); //血量
    	Tool.drawImage(g, img_xiegang_w, x+8+hpw/2+i*(iw-1)-1, y+16+35, 0);
    	drawImageNum(g, img_num_w, rl.hpMaxFinal, x+9+hpw/2+img_xiegang_w.getWidth()-2+i*(iw-1), y + 16+35);
    	
       	String mpStr=""+rl.mp;
       	int mpLength=mpStr.length()*5;//数字长度
    	drawImageNum(g, img_num_w, rl.mp, x+8+mpw/2-mpLength-1+i*(iw-1), y + 16+44); //蓝量
    	Tool.drawImage(g, img_xiegang_w, x+8+mpw/2+i*(iw-1)-1, y+16+44, 0);
    	drawImageNum(g, img_num_w, rl.mpMaxFinal, x+9+mpw/2+img_xiegang_w.getWidth()-2+i*(iw-1), y + 16+44);
	}
    //绘制队员选框
    Common.setUIClip(g);
    
    
    iw = 168;
    ih =26;
    // State 2 highlights the member being browsed; state 12 highlights the heal target instead.
    if (state==2)
    {
      drawSelectIcon(g, x + 7 + roleIndex * 56, y + (ih - 5), 52, 27);
    }
    if (state==12){
    	drawSelectIcon(g, x + 7+sk_roleIndex*56, y + (ih-5), 52, 27);

    }
    

    //技能列表
    iw=150;
    ih=15;
    Common.setUIClip(g);
    for (int i = 0; i < SKILL_SHOW_NUM; i++) {
      drawBlackRect(g, x + 6 , y + 16+ 65 + i * (ih+1), iw, ih);
    }
    
    if (skillList!=null) {
	  // For each visible row it draws maxLv empty pips, eight pixels apart, then fills the first
	  // level of them.
	  for (int i =0;i<skillList.getItemNumShown();i++) {
		  int index= i+skillList.getFirstIndexShown();  
	        SkillData skData = (SkillData) role.skillsMenu.elementAt(index);
	        Common.setUIClip(g);
	        for (int j = 0;j<skData.maxLv;j++) {
	            Tool.drawImage(g, img_skillLv[1],
	            		           x+105+8* j, y+16+69+ i * ih, 0);
	            if (j<skData.level) {
		            Tool.drawImage(g, img_skillLv[0],
			            		    x+105+8*j, y+16+69+ i * ih, 0);
				}
			}
	        Tool.drawTile(g, img_skillIcon, skData.iconID, 12,12,0, x+8, y+16+67+ i * (ih+1));
	
		}
	    int[] format={0xfeff4c,0,1};
	    int[] focusFormat={0xfeff4c,0,1};
	    // The focus row turns red only while a skill is being chosen or its options are open.
	    if (state==9 || state==10) {
	    	focusFormat[0] = 0xff0000; 
		}
	    skillList.draw(g, x + 35, y + 16+65, format, focusFormat, (byte) 1);
		   
	    //绘制滚动条
	    int barH = 47;
	    int skillRow = 0;
	    // The scroll bar's range is one less than the skill count, at least 1.
	    skillRow = skillList.getItemNum()-1;
	    if(skillRow == 0) {
	    	skillRow = 1;
	    }
	    	 
	    drawScrollBar(g,x +160, y + 16+65, barH, skillRow, skillList.getFocusIndex());
	}
    //技能选项
    
    if (state == 10)
    {
      drawSkillOption(g, x + 59, y + 75, skillOption);
    }
    else if (state == 12)
    {
      Common.setUIClip(g);
      if (naSkillData.targetNum > 1)
      {
    	  for (int i = 0;i<Game.roleTeam.size();i++) {
    	  }
      }
    }
    
    drawButton(g, x, y);
    //标题
    Common.setUIClip(g);
    Tool.drawImage(g, img_menuNameBack,
    		       x + (uiWidth - img_menuNameBack.getWidth()) / 2, y-8, 0);
    titleAs.drawFrame(g, 15, x + uiWidth/2+5, y + 5, false);
  }
 
  /**
   * 技能升级
   *
   * @param g Graphics
   * @param x int
   * @param y int
   */
  public void drawSkillLevelUp(Graphics g, int x, int y)
  {
	    // Shows the next level's description, with the upgrade price and the current money drawn
	    // underneath.
	    Common.setUIClip(g); 
	    g.setColor(BACK_COLOUR);
	    g.fillRect(x, y, uiWidth, uiHeight);
	    drawBlueRect(g, x + 1, y + 16, uiWidth - 2, uiHeight- 16);
	    drawStrokeRect(g, x + 3, y + 16+2, uiWidth - 6, uiHeight-16-6, RECT_STYLR_BLACKBULL);
	    
	    Tool.drawImageString(g, img_font, "升级价格","等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x+9,y+16+2+120, 0, 0);
	    drawImageNum(g, img_num_y, naSkillData.levelPrice, x + 69, y + 16 +6 +120);
	    
	    Tool.drawImageString(g, img_font, "金钱","等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x+9,y+16+2+15+120, 0, 0);
	    drawImageNum(g, img_num_y, Game.bag.money, x + 69, y + 16 +6+15 +120);
	    skillDescribe.draw(g, x + 5, y+16+2);
	    drawButton(g, x, y);
	    titleAs.drawFrame(g, 15, x + uiWidth/2+5, y + 5, false); 
  }

  /**
   * 技能确认
   *
   * @param g Graphics
   * @param x int
   * @param y int
   */
  public void drawSkillOption(Graphics g, int x, int y, int index)
  {
    // Picks the same option array that skillOptionHandleKey uses for the cursor range. A skill
    // that can neither be used nor upgraded gets no popup, and skillSelectHandleKey does not open
    // state 10 for such a skill.
    Common.setUIClip(g);
    if (isSkillUse())
    {
      if (isSkillLevel())
      {
        drawOptionRect(g, x, y, STR_OPTION1, index);
      }
      else
      {
        drawOptionRect(g, x, y, STR_OPTION2, index);
      }
    }
    else
    {
      if (isSkillLevel())
      {
        drawOptionRect(g, x, y, STR_OPTION, index);
      }
    }

  }

  /**
   * Removal method popup built from STR_DEMOLISH_OPTION, drawn by drawInlayStone in state 44.
   */
  public void drawDemolishOption(Graphics g, int x, int y, int index) {
		Common.setUIClip(g);
		drawOptionRect(g, x, y, STR_DEMOLISH_OPTION, index);
  }
  
  /**
   * Use/cancel popup for items, drawn in state 21.
   */
  public void drawItemOption(Graphics g, int x, int y, int index)
  {
    Common.setUIClip(g);
    drawOptionRect(g, x, y, STR_OPTION2, index);
  }
  //灵花菜单
  public void drawPetOption(Graphics g, int x, int y, int index){
	    // Train/return popup for state 14, using STR_OPTION.
	    Common.setUIClip(g);
	    drawOptionRect(g, x, y, STR_OPTION, index);
  }

  //菜单绘制
  public void drawOptionRect(Graphics g, int x, int y, String[] option, int index) {
     // The popup is four font widths plus 10 wide, with one line per option. The selected option
     // is drawn red with the arrow image and the others yellow, each centred by its own width.
     int dw = Common.dotFont.getWidth() * 4 + 10;
     int ih = Common.dotFont.getHeight() + 1;
     int dh = ih * option.length + 9;
     drawStrokeRect(g, x, y, dw, dh, RECT_STYLR_BULL);

     for (int i = 0; i < option.length; i++) {
	       if (i == index) 
	        {
	          Common.dotFont.drawString(g, option[i], x + (dw - Common.dotFont.stringWidth(option[i])) / 2,
	                    y + i * ih + 5, 0xff0000, 0, (byte) 1);
	          Tool.drawImage(g, img_selectIcon,
	              x + 32 + (dw - Common.dotFont.stringWidth(option[i])) / 2, y + i * (ih + 4) + 5, 0);
	        }
	        else
	        {
		  Common.setUIClip(g);
		  Common.dotFont.drawString(g, option[i], x + (dw - Common.dotFont.stringWidth(option[i])) / 2,
	                                    y + i * ih + 5, 0xffff3b, 0, (byte) 1);
	        }
	     }
  }


  public void drawPetRaise(Graphics g, int x, int y) {


  }

  //灵花菜单绘制
  public void drawPet(Graphics g, int x, int y)
  {
    // Pet panel with three 58-pixel columns, one per bag slot: model, quality badge, tier icons,
    // star pips, attack value, feeding bar and three option tiles. Columns without a pet still
    // draw their frame and an attack of 0.
    Common.setUIClip(g);
    //背景
    g.setColor(BACK_COLOUR);
    g.fillRect(x, y, uiWidth, uiHeight);

    Common.setUIClip(g);
    int px = x;
    Common.setUIClip(g);
    drawBlueRect(g, x, y+15, uiWidth, 157);
    drawBlueRect(g, x, y+15+157, uiWidth, uiHeight-172);
    for (int j=0;j<3;j++){
      px = x + j * 58 + 1;
      Pet pet = null;
      if(Game.bagFire.isEmpty()) {
        pet = null;
      } else {
        if(j < Game.bagFire.size()) {
        pet=(Pet)Game.bagFire.elementAt(j);
        }
      }
      int ih = 15;
      Common.setUIClip(g);
      if ((fireIndex == j) && Game.bagFire.size() > 0) {
        Tool.fillRect(g, px+1 , y + 2 + ih, uiWidth / 3 - 2, 86, 0x096751, 0x1c9377, true);
        Tool.fillRect(g, px+3, y + 4 + ih, uiWidth / 3 - 6, 82, 0x33cc99, 0x33cc99, true);

      } else {
        Tool.fillRect(g, px+1 , y + 2 + ih, uiWidth / 3 - 2, 86, 0xdcb669, 0x432c17, true);

      }
      //绘制模型
      if (pet != null) {
    	ShowPet[j].drawFrameCycle(g, 0, Tool.countTimes, px+20, y+16+55, false);
	  }


      int yinY = 96; //精灵阴影Y坐标
      yinY = 66;
      if(Role.pet != null) {
        Tool.drawImage(g, img_PetYin,  x + 38 + Role.pet.data.sortID * 60, yinY, 0);
      }
      
      int pl = 0;
      if(pet == null) {
        pl = 0;
      } else {
       pl = pet.data.level;
      }
      
      // A pet's level gives tier pl / 10 and quality tier / 3, forced to 3 from level 120. Level
      // 47 gives tier 4, quality 1, two tier icons and 7 stars.
      int level = pl/10;

      int quality = level / 3;//灵花品质转换
      
      //灵花菜单背景
      int img_w = img_pet_option[3].getWidth();
      int img_h = img_pet_option[3].getHeight();
      if (pl >= 120) {
	      quality = 3;
      }
      Tool.drawImage(g, img_pet_option[2], px, y+ih, 0);
      
      //品质背景
      if (j<=(Game.bagFire.size() - 1)) {
	      Tool.drawTile(g, img_pet_option[3], quality, img_w/4, img_h, 0, px+7, y+8+ih);
	      //灵性条
	      Common.setUIClip(g);
	      if (level >= 12) {
		      level = 11;
	      }
	      // Tier icons cycle 1, 2, 3 across the twelve tiers, with the tier capped at 11 so the
	      // table index stays in range.
	      int[] steps = {1,2,3,1,2,3,1,2,3,1,2,3};
	      int l = steps[level];
	      int lw, lh;
	      lw = img_pet_option[5].getWidth();
	      lh = img_pet_option[5].getHeight() ;
	      for (int i = 0; i < l; i++) {
	         Tool.drawImage(g, img_pet_option[4],  px + 15+img_w/4 + i * (img_pet_option[4].getWidth()+2), y+6+ih, 0);
		      }
	      //等级个位数的刻度，前5格画在第一行，其余画在第二行
	      int lv = pl % 10;
	      // From level 120 all ten stars show.
	      if (pl >= 120) {
	          lv = 10;
	      }
	      int stepw = 15+img_w/4;
	      int steph = img_pet_option[5].getHeight() + 2;
	      int lv_id = 0;
	      for (int i = 0; i < lv; i++) {
	        // After five stars, stepw moves the row back to the left and steph one row down, and
	        // tile 1 replaces tile 0.
	        if (i > 4) {
	          stepw = -(5 * (lw/2 + 1)) + 18 + img_w/4;
	          steph = (img_pet_option[5].getHeight() + 2) * 2-1;
	          lv_id = 1;
	        }
	        Tool.drawTile(g, img_pet_option[5], lv_id, lw/2, lh, 0, px + i * (lw/2 + 1) + stepw -1, y + 16 + (steph) + ih -7);
	      }
    }

      //攻击
      int rh = 70;
      Common.setUIClip(g);
      Tool.fillRect(g, px + 3,y+16+rh, 52, 16, 0x3a1a00, 0x3a1a00, true);
      Common.dotFont.drawString(g, "攻", px + 5, y + 16+ rh + 2, -463454);
      int att;
      if(pet == null) {
        att = 0;
      } else {
       att = pet.data.attackMax;
      }
      String numStr = Integer.toString(att);
      Tool.fillRect(g, px+16, y+16+rh+1, 40, 14,  0x594721, 0x594721, true);
      drawImageNum(g, img_num_w, att, px+16+ (40-numStr.length()*(img_num_w.getWidth()/10))/2, y+16+rh+5);
      
      //灵性条
      Common.setUIClip(g);
      int rw = img_pet_raise[1].getWidth();
      int rah = img_pet_raise[1].getHeight();
      Common.setUIClip(g);
      Tool.drawTile(g, img_pet_raise[1], 0, rw/4, rah, 0, px+3, y+16+rh-5);
      // The empty bar is a left cap, sixteen middle tiles three pixels apart and a right cap.
      for (int i = 0; i < 16; i++) {
	      Common.setUIClip(g);
	      Tool.drawTile(g, img_pet_raise[1], 1, rw/4, rah, 0, px+6+i*3, y+16+rh-5);
      }
      Common.setUIClip(g);
      Tool.drawTile(g, img_pet_raise[1], 3, rw/4, rah, 0, px+5+48, y+16+rh-5);
      if(pet != null) {
        int r = pet.data.nowRaise;
        int ur = pet.data.raiseNumber;
        if (r > 0) {
          Common.setUIClip(g);
          Tool.drawTile(g, img_pet_raise[0], 0, 1, 4, 0, px+6, y+16+rh-4);
        // The fill is nowRaise scaled to 52 pixels of raiseNumber: 30 of 120 gives 13. The end cap
        // is added when the bar is full.
        int raiseBarW = (r * 52 / ur);
          for (int i = 0; i < raiseBarW; i++) {
	          Common.setUIClip(g);
	          Tool.drawTile(g, img_pet_raise[0], 1, 1, 4, 0, px+6 + i, y+16+rh-4);
          }
          if (r >= ur) {
	          Tool.drawTile(g, img_pet_raise[0], 0, 1, 4, 0, px+6 + raiseBarW, y+16+rh-4);
          }
        }
        numStr = Integer.toString(r);
              
        Common.setUIClip(g);
        drawImageNum(g, img_num_w, r, px+21 - (numStr.length() * 3), y + 16+ rh -8);
        Common.setUIClip(g);
        drawImageNum(g, img_num_w, ur, px+28 + (numStr.length()), y + 16+ rh -8);
        Tool.drawImage(g, img_xiegang_w, px+24 + (numStr.length()), y+16+ rh -8, 0);
      }
    

      
      if (state == 14) {
        drawPetOption(g, px + 59, y + 105, rareLvOption);
      }

    int opx = px - 1;
    Common.setUIClip(g);

     int opy = 88;
    int rareBackH = img_pet_option[1].getHeight() / 2;
    Tool.fillRect(g, px + 1, y + 16+opy, 56, 64, 0x432c17, 0x432c17, true);
    for (int i = 0; i < 3; i++) {
      Tool.drawTile(g, img_pet_option[1], 0,  img_pet_option[1].getWidth(), rareBackH,
            0,  opx + 4, y +16+ opy + i * (rareBackH + 1));
      // Only the focused pet's option under the cursor is highlighted, and only in state 13.
      if ((state == 13) && (fireIndex == j) && (fireOption == i)) {
        Common.setUIClip(g);
        Tool.drawTile(g, img_pet_option[1], 1,  img_pet_option[1].getWidth(), img_pet_option[1].getHeight()/2,
                      0,  opx + 4, y +16+ opy + i * (rareBackH + 1));
      }
      Tool.drawTile(g, img_pet_option[0], i, img_pet_option[0].getWidth(), img_pet_option[0].getHeight()/3, 0, opx + 16, y +16+opy+3 + i * (rareBackH + 1));
     }
    //等级提升描述
    if (state == 16) {
      drawPetLvAff(g, x, y+60);
    }
    //帮助信息描述
    Common.setUIClip(g);
    Common.setUIClip(g);
    // In these states itemDescribe has to hold the pet description already; handlers set it with
    // upDataPetDescribe before they enter them.
    if (state == 13 || state == 3 || state ==16) {
       itemDescribe.draw(g, x + 8, y+16+opy+rareBackH*3+6);
    }
    }
    //标题
    Tool.drawImage(g, img_menuNameBack,
    		       x + (uiWidth - img_menuNameBack.getWidth()) / 2, y-8, 0);
    titleAs.drawFrame(g, 16, x + uiWidth/2+5, y + 5, false);
  }

  //灵花等级提升效果
  public void drawPetLvAff(Graphics g, int x, int y)
  {
	    // Training popup: the cost is the pet's raiseNumber, shown above the money held, with the
	    // level-up and back buttons drawn by drawLvAndReturn.
	    Pet pet = (Pet)Game.bagFire.elementAt(fireIndex);
		Common.setUIClip(g); 
		drawStrokeRect(g, x, y, uiWidth, uiHeight/3, RECT_STYLR_BLACKBULL);
		
		int levelNum = pet.data.raiseNumber;
		Common.dotFont.drawString(g, "需要金钱:"+levelNum, x + (uiWidth - Common.dotFont.stringWidth("需要金钱:"+levelNum)) / 2, y + 10, 0xffff3b, 0x1937, (byte) 1);
		Common.dotFont.drawString(g, "持有金钱:"+Game.bag.money, x + (uiWidth - Common.dotFont.stringWidth("需要金钱:"+Game.bag.money)) / 2, y + 35, 0xffff3b, 0x1937, (byte) 1);
		drawLvAndReturn(g, x, y-uiHeight+uiHeight/3);
  }


    /**
     * Item panel: team status on top as in the skill panel, three tabs, a five-column grid with
     * three visible rows, money at the bottom, and the use popup or target highlight for states 21
     * and 22.
     */
    public void drawItem(Graphics g, int x, int y) {
        Common.setUIClip(g);
        g.setColor(BACK_COLOUR);
        g.fillRect(x, y, uiWidth, uiHeight);

        int ih = 73;
        drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);
        drawBlueRect(g, x + 1, y + 16 + ih, uiWidth - 2, uiHeight - ih - 16);

        int itemH = 113;
        drawBlueBlackRect(g, x + 3, y + 16 + ih + 3, uiWidth - 6, itemH);

        // --------------------------------- 队伍状态
        // --队伍
        ih = 66;
        drawBlueBlackRect(g, x + 3, y + 16 + 3, uiWidth - 6, ih);
        int iw = (uiWidth - 5) / 3;
        int greenH = 31;
        int yellowH = 34;
        for (int i = 0; i < 3; i++) {
            drawStrokeRect(g, x + 4 + i * (iw - 1), y + 16 + 4, iw, greenH, RECT_STYLR_GREEN);
            drawStrokeRect(g, x + 4 + i * (iw - 1), y + 16 + 3 + greenH, iw, yellowH, RECT_STYLR_GREEN);
            g.setColor(0x594520);
            g.fillRect(x + 5 + i * (iw - 1), y + 16 + 4 + greenH, iw - 2, yellowH - 2);
        }

        int hpBackW = 47;
        int hpw = 45;
        int mpw = 45;
        for (int i = 0; i < Game.roleTeam.size(); i++) {
            Common.setUIClip(g);
            Tool.drawImage(g, img_head[i], x + 10 + i * (iw - 1), y + 16 + 8, 0);
            Role rl = (Role) Game.roleTeam.elementAt(i);
            Common.setUIClip(g);
            g.setColor(0x06131f);
            g.fillRect(x + 9 + i * (iw - 1), y + 16 + 41, hpBackW, 5);
            g.fillRect(x + 9 + i * (iw - 1), y + 16 + 42 + 12, hpBackW, 5);
            drawHpRect(g, x + 10 + i * (iw - 1), y + 16 + 42, (rl.hp * hpw / rl.hpMaxFinal));
            drawMpRect(g, x + 10 + i * (iw - 1), y + 16 + 55, (rl.mp * mpw / rl.mpMaxFinal));
            int hpLength = (rl.hp + "").length() * 5;
            drawImageNum(g, img_num_w, rl.hp, x + 9 + hpw / 2 - hpLength - 1 + i * (iw - 1), y + 16 + 36);
            Tool.drawImage(g, img_xiegang_w, x + 9 + hpw / 2 + i * (iw - 1) - 1, y + 16 + 36, 0);
            drawImageNum(g, img_num_w, rl.hpMaxFinal, x + 9 + hpw / 2 + img_xiegang_w.getWidth() - 2
                    + i * (iw - 1), y + 16 + 36);
            int mpLength = (rl.mp + "").length() * 5;
            drawImageNum(g, img_num_w, rl.mp, x + 9 + mpw / 2 - mpLength - 1 + i * (iw - 1), y + 16 + 49);
            Tool.drawImage(g, img_xiegang_w, x + 9 + mpw / 2 + i * (iw - 1) - 1, y + 16 + 49, 0);
            drawImageNum(g, img_num_w, rl.mpMaxFinal, x + 9 + mpw / 2 + img_xiegang_w.getWidth() - 2
                    + i * (iw - 1), y + 16 + 49);
        }
        // ---------------------------------
        itemH = 92;
        // -- 物品
        // --分栏
        for (int i = 0; i < STR_ITEM_LABEL.length; i++) {
            drawItemLabel(g, STR_ITEM_LABEL[i], x + 7 + i * 43, y + 16 + 12 + ih, ITEM_LABEL_STYLR1);
        }
        Common.setUIClip(g);
        drawStrokeRect(g, x + 7, y + 16 + 28 + ih, uiWidth - 14, itemH, RECT_STYLR_BLACKBULL);
        for (int i = 0; i < STR_ITEM_LABEL.length; i++) {
            if (itemLabel == i) {
                drawItemLabel(g, STR_ITEM_LABEL[i], x + 7 + i * 43, y + 16 + 12 + ih, ITEM_LABEL_STYLR);
            }
            // The tab arrow shows only while a tab is being chosen.
            if (state == 4 && itemLabel == i) {
                Common.setUIClip(g);
                Tool.drawImage(g, img_selectIcon, x + 43 + i * 43, y + 16 + 22 + ih, 0);
            }
        }
        // ---
        Common.setUIClip(g);
        // -- 物品槽
        ih = 26;
        for (int i = 0; i < ITEM_ROW; i++) {
            for (int j = 0; j < ITEM_RANK; j++) {
                Tool.drawImage(g, img_itemBack, x + 12 + j * ih, y + 16 + 100 + i * ih, 0);
            }
        }

        Vector item = Game.bag.items[itemLabel];
        int backW = img_itemBack.getWidth() + 2;
        for (int i = 0; i < item.size(); i++) {
            Item it = (Item) item.elementAt(i);
            int col = i % 5;
            int row = i / 5;
            int num = it.number;
            // Badge width for the stack count: 12 gives 2 * 6 - 1 = 11 pixels, so the digits end
            // at the cell's 22-pixel mark.
            int numW = (it.number + "").length() * 6 - ((it.number + "").length() - 1);
            // Three rows fit. Once focusRow passes 2, the view shows rows focusRow - 2 to
            // focusRow, shifted up so the focused row is the bottom one.
            if (itemPack.focusRow > 2) {
                if (row < itemPack.focusRow - 2 || row > itemPack.focusRow) {
                    continue;
                } else {
                    drawItemIcon(g, x + 13 + col * backW, y - (itemPack.focusRow - 2) * backW + 117 + row
                            * backW, it.data.iconID, it.data.quality);
                    drawImageNum(g, img_num_w, num, x + 13 + col * backW + 22 - numW, y
                            - (itemPack.focusRow - 2) * backW + 117 + row * backW + 15);
                }
            } else {
                if (row < 3) {
                    drawItemIcon(g, x + 13 + col * backW, y + 117 + row * backW, it.data.iconID, it.data.quality);
                    drawImageNum(g, img_num_w, num, x + 13 + col * backW + 22 - numW, y + 117 + row * backW
                            + 15);
                }
            }
        }
        // --卷轴
        int barH = 75;
        // Rows after the first, at least 1, give the scroll bar's range.
        int itemRow = (item.size() - 1) / 5;
        if (itemRow == 0)
            itemRow = 1;
        drawScrollBar(g, x + 20 + 5 * backW, y + 117, barH, itemRow, itemPack.getFocusRow());
        Common.setUIClip(g);
        // ---------------------------------- 组件
        if (state == 21) {
            drawItemOption(g, x + 59, y + 105, itemOption);
        } else if (state == 22) {
            drawSelectIcon(g, x + 6 + item_rl_index * (iw - 1), y + 16 + 5, 55, 60);
        }
        Common.setUIClip(g);
        // -----焦点
        if (state == 20) {
            // While the view is scrolled, the cursor stays on the third visible row.
            if (itemPack.focusRow > 2) {
                Tool.drawImage(g, img_selectIcon, x + 28 + itemPack.focusRank * backW, y + 132 + 2
                        * backW, 0);
                if (Game.state == 8) {// 显示说明
                    drawDescribe(g, x + 12, y + 97 + 2 * backW - describeH - 2);
                }
            } else {
                Tool.drawImage(g, img_selectIcon, x + 28 + itemPack.focusRank * backW, y + 132
                        + itemPack.focusRow * backW, 0);
                if (Game.state == 8) {// 显示说明
                    drawDescribe(g, x + 12, y + 97 + itemPack.focusRow * backW - describeH - 2);
                }
            }
        }
        // ---------------------------------- 底部
        Common.setUIClip(g);
        Tool.drawImage(g, img_buyIcon, x + 60, y + uiHeight - 16, 0);
        drawImageNum(g, img_num_w, Game.bag.money, x + 65 + img_buyIcon.getWidth(), y + uiHeight - 15);
        // ---------------------------------- 右边按钮
        drawButton(g, x, y);

        // --------------------------------- 标题栏
        Common.setUIClip(g);
        Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
                0);
        titleAs.drawFrame(g, 17, x + uiWidth / 2, y + 5, false);
    }

    public void drawItemRaiseQueren(Graphics g,int x,int y){
    	// Confirmation box over the lower half of the pet panel for state -15. It shows the text
    	// the feeding handlers prepared in itemDescribe.
    	if(state == -15){
    		Common.setUIClip(g);
    		g.setColor(0xb2d6ea);
    		g.drawRect(x-1, y+88, uiWidth+2, uiHeight/2-2);
    		Tool.fillRect(g, x, y+90, uiWidth, uiHeight/2-4, 0x412b13, 0x412b13, false);
    		itemDescribe.draw(g, x, y+90);
    	}
    }
    
    public void iniRaiseItemDescribe(){
    	// Sentence for feeding: the material's name, the pet's name and the feeding value price /
    	// 4, using the equipment's price on tab 1. It keeps the current describeH as its window.
    	int raise = naItem.data.price/4;
    	Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);
    	String str = "消耗" + naItem.data.name + "可以为" + pet.data.name + "添加喂养度" + raise + "点";
    	if(this.itemRaiseLabel == 1){
    		raise = naEquip.data.price/4;
    		str = "消耗" + naEquip.data.name + "可以为" + pet.data.name + "添加喂养度" + raise + "点";
    	}
    	itemDescribe = new ScrollStyledText(str,uiWidth,Common.dotFont,STYLE_NATURE_EQUIP,(byte)1);
    	itemDescribe.setScrollParam(describeH, Common.dotFont.getHeight() + 2,1);
    }
    
    public void upDataPetDescribe(Pet pet, int step) {
    	// Pet description with a heading line first and a fixed 44-pixel window.
    	int sw = 165;
        int ih = Common.dotFont.getHeight();
        itemDescribe = new ScrollStyledText("         被动技能\n" + pet.toDescribe(), sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        describeH = 44;
        itemDescribe.setScrollParam(describeH, ih, step);
    }
    public void drawItemRaise(Graphics g, int x, int y) {
        // Feeding overlay drawn below the pet columns only in states 15, -14 and -15: tabs, a grid
        // of Items or Equips, cursor, description and money.
        if (state != 15 && state != -14 && state != -15)
            return;
        Common.setUIClip(g);
        g.setColor(0x412b13);
        int ih = 73;
        int itemH = 113;
        ih = 66;
        drawBlueRect(g, x, y + 16 + ih + 5, uiWidth, uiHeight - ih - 16 - 5);
        drawBlueBlackRect(g, x + 1, y + 16 + ih + 6, uiWidth - 2, uiHeight - ih - 16 - 7);
        // ---------------------------------
        int iw = (uiWidth - 5) / 3;
        itemH = 92;
        // -- 物品
        // --分栏
        for (int i = 0; i < STR_ITEM_RAISE_LABEL.length; i++) {
            drawItemLabel(g, STR_ITEM_RAISE_LABEL[i], x + 7 + i * 43, y + 16 + 12 + ih, ITEM_LABEL_STYLR1);
        }
        Common.setUIClip(g);
        drawStrokeRect(g, x + 7, y + 16 + 28 + ih, uiWidth - 14, itemH, RECT_STYLR_BLACKBULL);
        for (int i = 0; i < STR_ITEM_RAISE_LABEL.length; i++) {
            if (itemRaiseLabel == i) {
                drawItemLabel(g, STR_ITEM_RAISE_LABEL[i], x + 7 + i * 43, y + 16 + 12 + ih, ITEM_LABEL_STYLR);
            }
            // The arrow marks the current tab in all three feeding states.
            if (itemRaiseLabel == i) {
                Common.setUIClip(g);
                Tool.drawImage(g, img_selectIcon, x + 43 + i * 43, y + 16 + 22 + ih, 0);
            }
        }
        // ---
        Common.setUIClip(g);
        // -- 物品槽
        ih = 26;
        for (int i = 0; i < ITEM_ROW; i++) {
            for (int j = 0; j < ITEM_RANK; j++) {
                Tool.drawImage(g, img_itemBack, x + 12 + j * ih, y + 16 + 100 + i * ih, 0);
            }
        }

        Vector item = Game.bag.getRaiseItem()[itemRaiseLabel];
        int backW = img_itemBack.getWidth() + 2;
        if (itemRaiseLabel == 0) {
            for (int i = 0; i < item.size(); i++) {
                Item it = (Item) item.elementAt(i);
                int col = i % 5;
                int row = i / 5;
                int num = it.number;
                int numW = (it.number + "").length() * 6 - ((it.number + "").length() - 1);
                if (RaiseItemPack.focusRow > 2) {
                    if (row < RaiseItemPack.focusRow - 2 || row > RaiseItemPack.focusRow) {
                        continue;
                    } else {
                        drawItemIcon(g, x + 13 + col * backW, y - (RaiseItemPack.focusRow - 2) * backW + 117
                                + row * backW, it.data.iconID, it.data.quality);
                        drawImageNum(g, img_num_w, num, x + 13 + col * backW + 22 - numW, y
                                - (RaiseItemPack.focusRow - 2) * backW + 117 + row * backW + 15);
                    }
                } else {
                    if (row < 3) {
                        drawItemIcon(g, x + 13 + col * backW, y + 117 + row * backW, it.data.iconID, it.data.quality);
                        drawImageNum(g, img_num_w, num, x + 13 + col * backW + 22 - numW, y + 117 + row
                                * backW + 15);
                    }
                }
            }
        } else if (itemRaiseLabel == 1) {
            for (int i = 0; i < item.size(); i++) {
                Equip it = (Equip) item.elementAt(i);
                int col = i % 5;
                int row = i / 5;
                int num = 1;
                int numW = "1".length() * 6 - ("1".length() - 1);
                if (RaiseItemPack.focusRow > 2) {
                    if (row < RaiseItemPack.focusRow - 2 || row > RaiseItemPack.focusRow) {
                        continue;
                    } else {
                        drawEquipIcon(g, x + 13 + col * backW, y - (RaiseItemPack.focusRow - 2) * backW + 117
                                + row * backW, it.data.iconID, it.data.quality);
                        drawImageNum(g, img_num_w, num, x + 13 + col * backW + 22 - numW, y
                                - (RaiseItemPack.focusRow - 2) * backW + 117 + row * backW + 15);
                    }
                } else {
                    if (row < 3) {
                        drawEquipIcon(g, x + 13 + col * backW, y + 117 + row * backW, it.data.iconID, it.data.quality);
                        drawImageNum(g, img_num_w, num, x + 13 + col * backW + 22 - numW, y + 117 + row
                                * backW + 15);
                    }
                }
            }
        }
        // --卷轴
        int barH = 75;
        int itemRow = (item.size() - 1) / 5;
        if (itemRow == 0) {
            itemRow = 1;
        }
        drawScrollBar(g, x + 20 + 5 * backW, y + 117, barH, itemRow, RaiseItemPack.getFocusRow());
        Common.setUIClip(g);
        // ---------------------------------- 组件
        if (state == 21) {
            drawItemOption(g, x + 59, y + 105, itemOption);
        } else if (state == 22) {
            drawSelectIcon(g, x + 6 + item_rl_index * (iw - 1), y + 16 + 5, 55, 60);
        }
        Common.setUIClip(g);
        // -----焦点
        if (state != -14) {
            // No cell cursor is drawn in -14, where a tab is being picked. In -15 the confirmation
            // box replaces the description.
            if (RaiseItemPack.focusRow > 2) {
                Tool.drawImage(g, img_selectIcon, x + 28 + RaiseItemPack.focusRank * backW, y + 132
                        + 2 * backW, 0);
                if (Game.state == 8 && state != -15) {// 显示说明
                    drawDescribe(g, x + 12, y + 97 + 2 * backW - describeH - 2);
                }
            } else {
                Tool.drawImage(g, img_selectIcon, x + 28 + RaiseItemPack.focusRank * backW, y + 132
                        + RaiseItemPack.focusRow * backW, 0);
                if (Game.state == 8 && state != -15) {// 显示说明
                    drawDescribe(g, x + 12, y + 97 + RaiseItemPack.focusRow * backW - describeH
                            - 2);
                }
            }
        }
        // ---------------------------------- 底部
        Common.setUIClip(g);
        Tool.drawImage(g, img_buyIcon, x + 60, y + uiHeight - 16, 0);
        drawImageNum(g, img_num_w, Game.bag.money, x + 65 + img_buyIcon.getWidth(), y + uiHeight
                - 15);
        // ---------------------------------- 右边按钮
        drawButton(g, x, y);
    }

    public void drawTalent(Graphics g, int x, int y) {
        // Talent panel: prompt lines at the top and a three-row list of remaining tiers below;
        // only the first row can be learned.
        Common.setUIClip(g);
        g.setColor(BACK_COLOUR);
        g.fillRect(x, y, uiWidth, uiHeight);

        int ih = 70;
        drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);
        drawBlueRect(g, x + 1, y + 16 + ih, uiWidth - 2, uiHeight - ih - 16);
        ih = Common.dotFont.getHeight() + 4;
        for (int i = 0; i < STR_TALENT.length; i++) {
            int sw = Common.dotFont.stringWidth(STR_TALENT[i]);
            Common.dotFont.drawString(g, STR_TALENT[i], x + 16, y + 16 + i * ih + 7, 0xffffff, 0,
                    (byte) 1);
            Common.dotFont.drawString(g, talentPrompt[i], x + 20 + sw, y + 16 + i * ih + 7, 0xfff600,
                    0x002c57, (byte) 1);
        }
        g.setColor(0x002c57);
        int skH = 85;
        drawBlueBlackRect(g, x + 13, y + 16 + 77, uiWidth - 26, skH);
        drawStrokeRect(g, x + 15, y + 16 + 79, uiWidth - 30, skH - 5, RECT_STYLR_BLACKBULL);
        for (int i = 0; i < TALENT_SHOW_NUM; i++) {
            drawStrokeRect(g, x + 15 + (uiWidth - 114) / 2, y + 16 + 84 + i * 25, 87, 17,
                    RECT_STYLR_GREEN);
        }
        if (talentlist != null) {
            int[] format = { 0xfeff4c, 0, 1 };
            int[] focusFormat = { 0xff0000, 0, 1 };
            talentlist.draw(g, x + 17 + (uiWidth - 72) / 2, y + 16 + 85, format, focusFormat, (byte) 1);
        }
        drawButton(g, x, y);

        Common.setUIClip(g);
        Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
                0);
        Tool.drawImage(g, img_talentTitle, x + (uiWidth - img_talentTitle.getWidth()) / 2, y - 3,
                0);
    }

    public void drawTalentLvUp(Graphics g, int x, int y) {
        // Text page shared by states 28 and 29. itemDescribe is set with upDataTalentDescribe
        // before either state is entered.
        Common.setUIClip(g);
        g.setColor(BACK_COLOUR);
        g.fillRect(x, y, uiWidth, uiHeight);
        drawBlueRect(g, x + 1, y + 16, uiWidth - 2, uiHeight - 16);
        drawStrokeRect(g, x + 3, y + 16 + 2, uiWidth - 6, uiHeight - 16 - 6, RECT_STYLR_BLACKBULL);

        itemDescribe.draw(g, x + 5, y + 16 + 3);
        drawButton(g, x, y);

        Common.setUIClip(g);
        Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
                0);
        Tool.drawImage(g, img_talentTitle, x + (uiWidth - img_talentTitle.getWidth()) / 2, y - 3,
                0);
    }

    public void drawShop(Graphics g, int x, int y) {
        // Shop frame: money, heading, buy and sell labels with an arrow under the tab in state 35,
        // and an empty 3 by 6 grid of cells.
        Common.setUIClip(g);
        g.setColor(BACK_COLOUR);
        g.fillRect(x, y, uiWidth, uiHeight);

        int ih = 116;
        drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);
        drawBlueRect(g, x + 1, y + 16 + ih, uiWidth - 2, uiHeight - ih - 16);
        Tool.drawImage(g, img_buyIcon, x + 77, y + 16 + 12, 0);
        drawImageNum(g, img_num_w, Game.bag.money, x + 82 + img_buyIcon.getWidth(), y + 16 + 14);
        titleAs.drawFrame(g, 37, x + uiWidth / 2 - 5, y + 9, false);

        Common.setUIClip(g);
        for (int i = 0; i < STR_SHOP.length; i++) {
            Common.dotFont.drawString(g, STR_SHOP[i], x + 7 + i
                    * (Common.dotFont.stringWidth(STR_SHOP[i]) + 10), y + 16 + 8, 0xffffff, 0,
                    (byte) 1);
        }
        if (state == 35) {
            Tool.drawImage(g, img_selectIcon, x + 17 + shopSelectIndex
                    * (Common.dotFont.stringWidth(STR_SHOP[shopSelectIndex]) + 10), y + 16 + 18, 0);
        }
        ih = 26;
        for (int i = 0; i < SHOP_ROW; i++) {
            for (int j = 0; j < SHOP_RANK; j++) {
                Tool.drawImage(g, img_itemBack, x + 6 + j * ih, y + 16 + 30 + i * ih, 0);
            }
        }

        drawButton(g, x, y);
    }


	/*
	 * 绘制购买列表
	 */
	public void drawBuyItem(Graphics g, int x, int y) {
		// 绘制描述
		int ih = 116;

		// The description stays hidden while the tab is being chosen.
		if (state != 35 && itemDescribe != null) {
			itemDescribe.draw(g, x + 3, y + 16 + ih + 2);
		}

		ih = 26;

		// Cells follow the six-column layout. Once focusRow passes 2, only rows focusRow - 2 to
		// focusRow are drawn, shifted so that the focused row is the third.
		for (int i = 0; i < shopItem.size(); i++) {
			Object obj = shopItem.elementAt(i);
			int col = i % 6, row = i / 6;
			if (obj instanceof Equip) {
				Equip equip = (Equip) obj;
				int quality = equip.data.quality, id = equip.data.iconID, num = 1, numW = (num + "")
						.length() * 6 - ((num + "").length() - 1);
				if (shopPack.focusRow > 2) {
					if (row >= shopPack.focusRow - 2
							&& row <= shopPack.focusRow) {
						drawEquipIcon(g, x + 7 + col * ih, y + 16 + 31
								- (shopPack.focusRow - 2) * ih + row * ih, id,
								quality);
						// Counts appear only on the sell side (states 37 and 39, or the sell tab),
						// where they show what the bag holds.
						if (state == 37
								|| state == 39
								|| shopSelectIndex == 1) {
							drawImageNum(g, img_num_w, num, x + 7 + col * ih
									+ 22 - numW, y + 16 + 31
									- (shopPack.focusRow - 2) * ih + row * ih
									+ 15);
						}
					}
				} else {
					if (row < 3) {
						drawEquipIcon(g, x + 7 + col * ih, y + 16 + 31 + row
								* ih, id, quality);
						if (state == 37
								|| state == 39
								|| shopSelectIndex == 1) {
							drawImageNum(g, img_num_w, num, x + 7 + col * ih
									+ 22 - numW, y + 16 + 31 + row * ih + 15);
						}
					}
				}
			} else if (obj instanceof Item) {
				Item item = (Item) obj;
				int quality = item.data.quality, id = item.data.iconID, num = item.number, numW = (item.number + "")
						.length() * 6 - ((item.number + "").length() - 1);
				if (shopPack.focusRow > 2) {
					if (row >= shopPack.focusRow - 2
							&& row <= shopPack.focusRow) {
						drawItemIcon(g, x + 7 + col * ih, y + 16 + 31
								- (shopPack.focusRow - 2) * ih + row * ih, id,
								quality);
						if (state == 37
								|| state == 39
								|| shopSelectIndex == 1) {
							drawImageNum(g, img_num_w, num, x + 7 + col * ih
									+ 22 - numW, y + 16 + 31
									- (shopPack.focusRow - 2) * ih + row * ih
									+ 15);
						}
					}
				} else {
					if (row < 3) {
						drawItemIcon(g, x + 7 + col * ih, y + 16 + 31 + row
								* ih, id, quality);
						if (state == 37
								|| state == 39
								|| shopSelectIndex == 1) {
							drawImageNum(g, img_num_w, num, x + 7 + col * ih
									+ 22 - numW, y + 16 + 31 + row * ih + 15);
						}
					}
				}
			}

		}

		if (state != 35) {
			Common.setUIClip(g);
			if (shopPack.focusRow > 2)
				drawSelectIcon(g, x + 4 + shopPack.focusRank * ih, y + 44 + 2
						* ih, 28, 28);
			else {
				drawSelectIcon(g, x + 4 + shopPack.focusRank * ih, y + 44
						+ shopPack.focusRow * ih, 28, 28);
			}
		}

	}

	/**
	 * 购买物品数量
	 * 
	 * @param g
	 */
	public void drawBuyItemNum(Graphics g, int x, int y) {
		// Quantity editor: shows "price * NN = total" with the quantity padded to two digits, such
		// as 50 * 07 = 350, and places marker images above and below the digit that shopSing
		// selects.
		Common.setUIClip(g);
		// 绘制描述
		int ih = 25;
		drawBlueRect(g, x, y + 16 + 70, uiWidth, ih);

		Common.setUIClip(g);

		String num = null, strMoney = null;

		if (shopItemNum < 10)
			num = "0" + shopItemNum;
		else
			num = "" + shopItemNum;

		strMoney = shopItemPrice + " * " + num + " = " + shopItemPrice
				* shopItemNum;

		Common.dotFont.drawString(g, strMoney, x + (uiWidth - Common.dotFont.stringWidth(strMoney)) / 2, y+16+74,
				16777215, 0, (byte) 1);

		// The marker starts where the quantity begins, right after "price * ", and moves six
		// pixels further for the units digit.
		int numX = x + (uiWidth - Common.dotFont.stringWidth(strMoney)) / 2
				+ Common.dotFont.stringWidth(shopItemPrice + " * ") - 1 + shopSing
				* 6;

		Tool.drawImage(g, img_shopSe, numX, y + 16 + 88, 0);
		Tool.drawImage(g, img_shopSe, numX, y + 16 + 68, 3);
	}

	/**
	 * 绘制任务界面
	 * 
	 * @param g
	 */
	public void drawTask(Graphics g, int x, int y) {
		// Task panel: six row backgrounds, an icon for each visible task, the list and its scroll
		// bar, and in state 23 the focused task's description.
		Common.setUIClip(g);
		// 绘制背景
		g.setColor(BACK_COLOUR);
		g.fillRect(x, y, uiWidth, uiHeight);

		// 绘制描述
		int ih = 116;
		drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);

		// 绘制默认
		drawBlueRect(g, x + 1, y + 16 + ih, uiWidth - 2, uiHeight - ih - 16);

		if (state == 23 && itemDescribe != null) {
			itemDescribe.draw(g, x + 15, y + 16 + ih + 2);
		}
		Common.setUIClip(g);

		int backNum = 6, iw = 150;
		ih = 17;
		for (int i = 0; i < backNum; i++) {
			drawBlackRect(g, x + 6, y + 16 + 4 + i * (ih + 1), iw, ih);
		}

		if (taskList != null) {
			for (int i = 0; i < taskList.getItemNumShown(); i++) {
				int index = i + taskList.getFirstIndexShown();
				GameTask gt = (GameTask) Game.gameTasks.elementAt(index);
				Common.setUIClip(g);
				// Tile 0 marks tasks with bMaster set; tile 1 marks the others.
				if (gt.taskData.bMaster)
					Tool.drawTile(g, img_taskIcon, 0, 12, 12, 0, x + 8, y + 16
							+ 7 + i * 18);
				else
					Tool.drawTile(g, img_taskIcon, 1, 12, 12, 0, x + 8, y + 16
							+ 7 + i * 18);
			}
			
			int[] format = new int[] { 16711500, 0, 1 };
			int[] focusFormat = new int[] { 16711500, 0, 1 };
			if (state == 23)
				focusFormat[0] = 0xff0000;
			taskList.draw(g, x + 26, y + 16 + 5, format, focusFormat,
					(byte) 1);

			int barH = 107, skillRow = 0;

			skillRow = taskList.getItemNum() - 1;

			if (skillRow == 0)
				skillRow = 1;

			drawScrollBar(g, x + 162, y + 16 + 4, barH, skillRow,
					taskList.getFocusIndex());
		}

		Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8, 0);
		titleAs.drawFrame(g, 18, x + uiWidth/2, y + 5, false);

		// 绘制按钮
		drawButton(g, x, y);

	}

	/**
	 * 系统
	 * 
	 * @param g
	 */
	public void drawSystem(Graphics g, int x, int y) {
		// System panel with five centred option boxes; bobbing arrows mark systemIndex.
		Common.setUIClip(g);
		// 绘制背景
		g.setColor(BACK_COLOUR);
		g.fillRect(x, y, uiWidth, uiHeight);

		// 绘制描述
		int ih = 191;
		drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);

		ih = 186;
		// 绘制系统框
		drawBlueBlackRect(g, x + 3, y + 16 + 2, uiWidth - 6, ih);

		int sysW = 95, sysH = 15;

		for (int i = 0; i < STR_SYSTEM.length; i++) {
			Common.setUIClip(g);
			// Vertical start: the 192 pixels below the title, minus five boxes of 23 pixels, leave
			// (192 - 115) / 2 = 38 pixels of margin.
			int sx = x + (uiWidth - sysW) / 2, sy = y + 16
					+ (uiHeight - 16 - (sysH + 8) * STR_SYSTEM.length) / 2;
			drawStrokeRect(g, sx, sy + i * (sysH + 8), sysW, sysH,
					RECT_STYLR_BLACKBULL);
			// This local hides the static fontW and holds the leftover width used to centre the
			// label.
			int fontW = sysW - Common.dotFont.stringWidth(STR_SYSTEM[i]);
			Common.dotFont.drawString(g, STR_SYSTEM[i], sx + fontW / 2, sy + i
					* (sysH + 8), 16777019, 6198, (byte) 1);
			if (systemIndex == i) {
				Tool.drawImage(g, img_systemIcon, sx + fontW / 2
						- img_systemIcon.getWidth()
						- 4
						+ sysInd[Tool.countTimes % sysInd.length], sy + i
						* (sysH + 8) + 2, 0);
				Tool.drawRegion(g, img_systemIcon, 0, 0, img_systemIcon
						.getWidth(), img_systemIcon.getHeight(), 2, sx + fontW
						/ 2 + Common.dotFont.stringWidth(STR_SYSTEM[i]) + 4
						- sysInd[Tool.countTimes % sysInd.length], sy + i
						* (sysH + 8) + 2);
			}
		}

		Common.setUIClip(g);
		Tool.drawImage(g, img_menuNameBack, x
				+ (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
				0);
		titleAs.drawFrame(g, 19, x + uiWidth/2, y + 5, false);
	}
	
	/**
	 * 绘制存档列表
	 * @param g
	 */
	public void drawSave(Graphics g){
		// Draws the save slot list over the system panel once Game.instance.recordList exists.
		if(Game.instance.recordList != null)
		{
			Common.setUIClip(g);
			int listW = Game.instance.recordList.getWidth(), listH = Game.instance.recordList.getHeight();
			// Shift binds looser than minus, so this is (gameWidth - listW) >> 1, centering the
			// list on the whole screen rather than on uiWidth and uiHeight.
			int listX = gameWidth-listW>>1, listY = gameHeight-listH>>1;
			Game.drawBgRect(g, listX-20, listY-10, listW+40, listH+20, false);
			Common.setUIClip(g);
			Game.instance.drawXList(g, Game.instance.recordList, listX, listY, (byte)0);
		}
	}

	/*
	 * 
	 * 游戏帮助
	 */
	public void drawSystemHelp(Graphics g, int x, int y) {
		// Help page: the scrolling text that systemHandleKey builds, with a back label in the
		// corner.
		Common.setUIClip(g);
		// 绘制背景
		g.setColor(BACK_COLOUR);
		g.fillRect(x, y, uiWidth, uiHeight);

		// 绘制描述
		int ih = 191;
		drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);

		ih = 186;
		// 绘制系统框
		drawBlueBlackRect(g, x + 3, y + 16 + 2, uiWidth - 6, ih);

		if (Game.instance.textST != null)
			Game.instance.textST.draw(g, x + 5, y + 16 + 4);

		Common.setUIClip(g);
		int w = 26, h = 13;
		drawStrokeRect(g, x + uiWidth - w, y + uiHeight - h, w, h,
				RECT_STYLR_BLACKBULL);
		Tool.drawImageString(g, img_font, "返回",
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x + uiWidth - w, y + uiHeight - h, 0, 0);

		Common.setUIClip(g);
		Tool.drawImage(g, img_menuNameBack, x
				+ (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
				0);
		titleAs.drawFrame(g, 19, x + uiWidth/2, y + 5, false);
	}

	/**
	 * 回到老家
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	public void drawSystemGoToMain(Graphics g, int x, int y) {
		// Asks whether to return to the main menu; case 34 of handleKey does the work.
		Common.setUIClip(g);
		// 绘制背景
		g.setColor(BACK_COLOUR);
		g.fillRect(x, y, uiWidth, uiHeight);

		// 绘制描述
		int ih = 191;
		drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);

		ih = 186;
		// 绘制系统框
		drawBlueBlackRect(g, x + 3, y + 16 + 2, uiWidth - 6, ih);

		Common.dotFont.drawString(g, "是否返回主菜单?", x+3+(uiWidth-Common.dotFont.stringWidth("是否返回主菜单?"))/2, y + (uiHeight-Common.dotFont.getHeight()) / 2, 16777019,
				6455, (byte) 1);
		
		// 绘制按钮
		drawButton(g, x, y);
		
		Common.setUIClip(g);
		Tool.drawImage(g, img_menuNameBack, x
				+ (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
				0);
		titleAs.drawFrame(g, 19, x + uiWidth/2, y + 5, false);

	}

	/**
	 * 绘制兰色矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void drawBlueRect(Graphics g, int x, int y, int width,
			int height) {
		// Two nested fills. The outer one stops two pixels short of height, and the inner one is
		// inset one pixel on each side.
		g.setColor(11962957);
		g.fillRect(x, y, width, height - 2);
		g.setColor(9328916);
		g.fillRect(x + 1, y + 1, width - 2, height - 4);
	}

	/**
	 * 绘制红色矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void drawRedRect(Graphics g, int x, int y, int width,
			int height) {
		// Same as drawBlueRect, plus two lines drawn across the bottom two pixels.
		g.setColor(4838386);
		g.fillRect(x, y, width, height - 2);
		g.setColor(1746887);
		g.fillRect(x + 1, y + 1, width - 2, height - 4);
		g.setColor(16128281);
		g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
		g.setColor(16128281);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	}

	/**
	 * Outer and inner fills plus a line along the bottom row.
	 */
	public static void drawBlueBlackRect(Graphics g, int x, int y, int width,
			int height) {
		g.setColor(4270856);
		g.fillRect(x, y, width, height - 1);
		g.setColor(10640688);
		g.fillRect(x + 1, y + 1, width - 2, height - 3);
		g.setColor(4928280);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	}

	/**
	 * Label bar: a dark fill, then a lighter fill from five pixels after the label's dotFont
	 * width, then the label drawn from img_font at the left.
	 */
	public void drawStringRect(Graphics g, String str, int x, int y, int width,
			int height) {
		Common.setUIClip(g);
		g.setColor(3677184);
		g.fillRect(x, y, width, height);
		g.setColor(5850400);
		g.fillRect(x + Common.dotFont.stringWidth(str) + 5, y + 1, width
				- Common.dotFont.stringWidth(str) - 6, height - 2);
		Tool.drawImageString(g, img_font, str,
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x + 1, y + 1, 0, 0);
	}

	/**
	 * 绘制黑色矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void drawBlackRect(Graphics g, int x, int y, int width, int height) {
		// Row background with a darker 15-pixel square on the left that holds an icon.
		int iw = 15;
		
		g.setColor(3677184);
		g.fillRect(x, y, width, height);
		g.setColor(5850400);
		g.fillRect(x + iw, y + 1, width - iw-1, height -2);
		
	}

	/**
	 * One-pixel frame in style[0] around a fill in style[1].
	 */
	public void drawStrokeRect(Graphics g, int x, int y, int width, int height,
			int[] style) {
		g.setColor(style[0]);
		g.fillRect(x, y, width, height);
		g.setColor(style[1]);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
	}

	/**
	 * 绘制装备签名
	 * 
	 * @param g
	 * @param str
	 * @param x
	 * @param y
	 * @param style
	 *            边框色与填充色
	 */
	public void drawItemLabel(Graphics g, String str, int x, int y, int[] style) {
		// Fixed 43 by 17 tab. The label is centred by its dotFont width, although it is drawn with
		// the image font.
		Common.setUIClip(g);
		int width = 43, height = 17;
		g.setColor(style[0]);
		g.fillRect(x, y, width, height);
		g.setColor(style[1]);
		g.fillRect(x + 1, y + 1, width - 2, height - 1);
		
		int strLength = Common.dotFont.stringWidth(str);
		 
		Tool.drawImageString(g, img_font, str,
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x+1 + (width-strLength)/2, y+2, 0, 0);
	}

	/**
	 * 绘制选择框
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void drawSelectIcon(Graphics g, int x, int y, int w, int h) {

		// Two nested orange outlines of w by h, plus the arrow image six pixels in from the
		// bottom-right corner.
		g.setColor(16745472);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);

		Tool.drawImage(g, img_selectIcon, x + w - 6, y + h - 6, 0);
	}

	/**
	 * 绘制卷轴
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param h
	 */
	public void drawScrollBarBack(Graphics g, int x, int y, int h) {
		// The track uses the bar image as its top cap and again at the bottom, drawn with argument
		// 1, with a lighter strip between them.
		Common.setUIClip(g);
		int iw = img_scrollBar.getWidth(), ih = img_scrollBar.getHeight();
		g.setColor(6455);
		g.fillRect(x, y, iw, h);
		g.setColor(866922);
		g.fillRect(x + 1, y + ih + 1, iw - 2, h - 2 - 2 * ih);
		Tool.drawImage(g, img_scrollBar, x, y, 0);
		Tool.drawImage(g, img_scrollBar, x, y + h - ih, 1);
	}

	/**
	 * The thumb steps (height - 14) / allRow pixels per row from y + 7 and is clamped to y +
	 * height - 14. Height 75 and allRow 4 give a 15-pixel step, so focus 3 sits at y + 52; every
	 * caller passes an allRow of at least 1.
	 */
	public void drawScrollBar(Graphics g, int x, int y, int height,
			int allRow, int focus) {
		drawScrollBarBack(g, x, y, height);

		int ih = (height - 14) / allRow, drawY = y + 7 + focus * ih;

		if (drawY > y + height - 14)
			drawY = y + height - 14;
		Common.setUIClip(g);
		int rectH = 6;
		drawStrokeRect(g, x + 1, drawY, 4, rectH, RECT_STYLR_YELLOW);

	}

	/**
	 * 绘制图标
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param equipId
	 *            装备id
	 * @param quality
	 */
	public void drawEquipIcon(Graphics g, int x, int y, int equipId, int quality) {
		// The sheet holds 27 tiles in one row. The clip is narrowed to the tile, so callers reset
		// it with Common.setUIClip before drawing anything else.
		if (img_equipIcon == null)
			img_equipIcon = Game.img_equipIcon;
		int width = img_equipIcon.getWidth() / EQUIP_ICON_NUM, height = img_equipIcon
				.getHeight();
		g.setClip(x, y, width, height);
		// 绘制装备图标
		Tool.drawTile(g, img_equipIcon, equipId, width, height, 0, x, y);
		g.setColor(EQUIP_COLOUR[quality]);
		g.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
	}
	
	public void drawItemIcon(Graphics g, int x, int y, int equipId, int quality) {
		// Falls back to the shared Game sheet when the shop resources did not load one; the sheet
		// holds ten tiles per row.
		if (img_itemIcon == null)
			img_itemIcon = Game.img_itemIcon;
		int width = img_itemIcon.getWidth() / ITEM_ICON_NUM, height = img_itemIcon.getHeight();
		g.setClip(x, y, width, height);
		// 绘制物品图标
		Tool.drawTile(g, img_itemIcon, equipId, width, height, 0, x, y);
		g.setColor(EQUIP_COLOUR[quality]);
		g.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
	}

	public static void drawHpRect(Graphics g, int x, int y, int w) {
		// Three one-pixel rows of shaded colour, w pixels long; drawMpRect and drawSpRect follow
		// the same pattern.
		g.setColor(16065356);
		g.fillRect(x, y, w, 1);
		g.setColor(9634597);
		g.fillRect(x, y + 1, w, 1);
		g.setColor(6428952);
		g.fillRect(x, y + 2, w, 1);
	}

	public static void drawMpRect(Graphics g, int x, int y, int w) {
		g.setColor(700153);
		g.fillRect(x, y, w, 1);
		g.setColor(99013);
		g.fillRect(x, y + 1, w, 1);
		g.setColor(85920);
		g.fillRect(x, y + 2, w, 1);
	}

	public static void drawSpRect(Graphics g, int x, int y, int w) {
		g.setColor(15793920);
		g.fillRect(x, y, w, 1);
		g.setColor(16232448);
		g.fillRect(x, y + 1, w, 1);
		g.setColor(16543488);
		g.fillRect(x, y + 2, w, 1);
	}
	
	
	
	public void drawButton(Graphics g,int x,int y){
		// Bottom-corner buttons of 26 by 13: confirm on the left, back on the right.
		Common.setUIClip(g);
		drawStrokeRect(g, x,y+uiHeight-13, 26, 13, RECT_STYLR_BLACKBULL);
		drawStrokeRect(g, x+uiWidth-26,y+uiHeight-13, 26, 13, RECT_STYLR_BLACKBULL);
		Tool.drawImageString(g, img_font, "确定", "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x, y+uiHeight-13, 0,0);
		Tool.drawImageString(g, img_font, "返回", "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x+uiWidth-26, y+uiHeight-13, 0,0);
	}
	public void drawLvAndReturn(Graphics g,int x,int y){
		// Same corners with level up in place of confirm, drawn by drawPetLvAff.
		Common.setUIClip(g);
		drawStrokeRect(g, x,y+uiHeight-13, 26, 13, RECT_STYLR_BLACKBULL);
		drawStrokeRect(g, x+uiWidth-26,y+uiHeight-13, 26, 13, RECT_STYLR_BLACKBULL);
		Tool.drawImageString(g, img_font, "升级", "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x, y+uiHeight-13, 0,0);
		Tool.drawImageString(g, img_font, "返回", "等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除", x+uiWidth-26, y+uiHeight-13, 0,0);
	}
	
	public static void drawImageNum(Graphics g,Image img,int num,int x,int y){
		// Digit width is a tenth of the sheet width, and the number is drawn from its decimal
		// text.
		int numW = img.getWidth() / 10;
		Tool.drawImageNum(g, img, "" + num, x, y, numW, -1);
	}
	
	public void handleKey(){
		// Routes key input to the handler for the current state. Across the handlers,
		// Common.isKeyPressed(9, true) is accepted alongside Game.isOkPressed() as confirm, and
		// key 10 acts as back.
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
			
			natureOptionHandleKey();
			break;	
		case -9:
			
			natureRoleOptionHandleKey();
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
			
			systemSaveHandleKey();
			break;		
		case 31:
			
			systemLoadHandleKey();
			break;	
		case 32:
			
			systemSetHandleKey();
			break;	
		case 33:
			if(Common.isKeyPressed(10, true)){
				state = 6;
				break;
			}
			break;	
		case 34:
			// Leaving for the main menu frees the menu images first, then the game's resources.
			if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
				
				clearRes();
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
			InlaySelectHandleKey();
			break;
		}
	}
	
	
	public void choiceHandleKey(){
		
		// Left and right wrap titleIndex over 0 to 6 and restart the tab animation. Confirm opens
		// tab 0 attributes, 1 skills, 2 pets when any are owned, 3 items, 4 tasks when taskList
		// exists, 5 inlay, 6 system unless a script opened the menu. Back frees the images and
		// closes.
		if(Game.isLeftPressed()){
			titleIndex = select(titleIndex, 6, -1);
			upDataTitle();
		}else if(Game.isRightPressed()){
			titleIndex = select(titleIndex, 6, 1);
			upDataTitle();
		}else if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			roleIndex = 0;
			if(titleIndex == 0){
				state = 1;
			}else if(titleIndex == 1){
				upDataRoleSkillList();
				itemDescribe = null;
				
				state = 2;
			}else if(titleIndex == 2){
				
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
				if(taskList != null){
					state = 5;
				}else{
					Game.instance.showMessage("没有任务", (byte) 0, (byte) 0, false);
				}
				
			}else if(titleIndex==6){
				if(Game.instance.bScriptToMenu){
					Game.instance.showMessage("请按照提示操作", (byte) 0, (byte) 0, false);
				}else{
					state = 6;
				}
			}else if(titleIndex==5){
				
				state = 40;
				// Loads the equipment animation for the inlay panel; eqCount is its frame count.
				String[] strs={"shenqi","y"};
				Game.showEquip=Game.createActionSet(Game.ACTION_PATH, "shenqi", strs);
				eqCount=Game.showEquip.actionDatas[0].frameNum;
				
				// state is already 40 here, so this call only clears the description.
				upDataBagInlayStone();
				
			}
			
		}else if(Common.isKeyPressed(10, true)){
			clearRes();
			bClosed = true;
			if(bRoleFly){
				Game.instance.setRoleFly(bRoleFly);
			}
		}
	}
	
	public void natureHandleKey(){
		
		// Left and right browse team members and refresh the cached stats; confirm opens the slot
		// picker.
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
	public void naturePartHandleKey(){
		
		// Up and down wrap over slots 0 to 4. Left moves a right-column slot (3 or 4) to the slot
		// three before it, and right moves slots 0 and 1 across, while slot 2 has no right
		// neighbour. Every move resets the bag cursor.
		if(Game.isUpPressed()){
			partIndex = select(partIndex,4,-1);
			partPack.focusIndex = 0;
			upDataPartEquip();
		}else if(Game.isDownPressed()){
			partIndex = select(partIndex,4,1);
			partPack.focusIndex = 0;
			upDataPartEquip();
		}else if(Game.isLeftPressed()){
			if(partIndex > 2){
				partIndex -= 3;
			}
			partPack.focusIndex = 0;
			upDataPartEquip();
		}else if(Game.isRightPressed()){
			if(partIndex < 2){
				partIndex += 3;
			}
			partPack.focusIndex = 0;
			upDataPartEquip();
		}
		// Confirm on an empty slot goes straight to the bag list with a preview, or back to state
		// 1 when nothing fits. On a worn slot it opens the remove/replace popup.
		if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			
			Role role = (Role)Game.roleTeam.elementAt(roleIndex);
			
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
	
	public String getSpillString(){
		// Refreshes the role's stats, then returns one warning line for each stat near its cap:
		// 99899 for hp and mp, 9989 for attack and defence, 99 for crit and dodge. An empty string
		// means no warning.
		Role role = (Role)Game.roleTeam.elementAt(roleIndex);
		role.refreshNature();
		String str="";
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
		
		
		// Runs every frame: the pack moves the cursor, then the focus and the stat preview are
		// rebuilt, so natureCon always matches the highlighted piece.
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
	
	public void natureOptionHandleKey(){
		
		// Cursor 0 equips and cursor 1 shows details.
		if(Game.isUpPressed()){
			napreIndex = select(napreIndex,1,-1);
		}else if(Game.isDownPressed()){
			napreIndex = select(napreIndex,1,1);
		}
		
		if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			
			if(napreIndex == 1){
				upDataNatureEquipDescribe(naEquip,0);
				getEquipNature(naEquip);
				state = -7;
				
			}else if(napreIndex == 0){
				
				// After a successful change, the bag list and stats are refreshed. The panel goes
				// back to the bag list while something still fits (itemDescribe non-null) and to
				// the slot picker otherwise.
				if(roleChangeEquip()){
					upDataBagEquip();
					getRoleNature();
					String str = getSpillString();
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
			// Back cancels to the bag list, describing the worn piece again.
			upDataPartEquip();
			state = 8;
		}
	}
	
	public void natureRoleOptionHandleKey(){
		
		if(Game.isUpPressed()){
			napreIndex = select(napreIndex,1,-1);
		}else if(Game.isDownPressed()){
			napreIndex = select(napreIndex,1,1);
		}
		
		if(Game.isOkPressed()||Common.isKeyPressed(9, true)){
			
			if(napreIndex == 0){
				
				Role role = (Role)Game.roleTeam.elementAt(roleIndex);
				// Passing null empties the slot.
				role.changeEquip(partIndex, null);
				
				
				upDataPartEquip();
				state = 7;
				
			}else if(napreIndex == 1){
				// Replacing opens the bag list with a preview; when nothing fits, the popup stays
				// open.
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
		
		// Works like natureHandleKey, but each role switch rebuilds the skill list.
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
	public void skillSelectHandleKey(){
		
		// Each frame moves the list cursor and refreshes naSkillData, so confirm acts on the
		// highlighted skill.
		if(skillList != null){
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
	
	public void skillOptionHandleKey(){
		// The cursor range and the meaning of each option follow the option array the skill uses.
		// Using needs enough mp and at least one member below full hp. Upgrading prepares the
		// next-level text and opens state 11.
		Role role = (Role)Game.roleTeam.elementAt(roleIndex);
		if(Game.isUpPressed()){
			if(isSkillUse() ){
				if(isSkillLevel()){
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


	public void skillLevelUpHandleKey() {

		// Upgrading swaps the skill for its next level in the same slot; place is read before
		// removeSkill. The price deducted is the old level's levelPrice, because naSkillData is
		// only refreshed afterwards by upDataSkill.
		Role role = (Role) Game.roleTeam.elementAt(roleIndex);

		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			if (Game.bag.money >= naSkillData.levelPrice) {

				int place = role.getSkillPlace(naSkillData);// 获取当前武功的槽位置
				role.removeSkill(naSkillData);// 移除当前武功
				role.addSkill(getNextLevelSkill(naSkillData), place);// 加入新等级的武功并占槽

				Game.bag.money -= naSkillData.levelPrice; // 扣除金钱
				upDataSkill();
				state = 9;
				Game.instance.showMessage("升级成功", (byte) 0,
						(byte) 0, false);
			} else {
				// With bBuyMust set, a shortfall offers a purchase choice instead of a plain
				// message.
				if (Game.bBuyMust) {
					try {
						Game.instance.showChoice("金钱不足!是否购买?", STR_YES_NO, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Game.instance.showMessage("金钱不足", (byte) 0,
							(byte) 0, false);
				}

			}

		} else if (Common.isKeyPressed(10, true)) {
			skillOption = 0;
			state = 9;

		}

	}

	public void skillUseHandleKey() {
		// Left and right pick the target member; confirm calls useSkill, which returns to the
		// skill list.
		if (Game.isLeftPressed()) {

			sk_roleIndex = select(sk_roleIndex, Game.roleTeam.size() - 1, -1);

		} else if (Game.isRightPressed()) {

			sk_roleIndex = select(sk_roleIndex, Game.roleTeam.size() - 1, 1);
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			useSkill();

		} else if (Common.isKeyPressed(10, true)) {
			sk_roleIndex = 0;
			skillOption = 0;
			state = 9;

		}

	}

	public void PetHandleKey() {
		// 宠物栏为空时不取宠物
		Pet pet = Game.bagFire.size() > 0 ? (Pet) Game.bagFire.elementAt(fireIndex) : null;
		// Browsing and confirm work only with at least one pet. Back is checked again below so
		// that it also works when the pet bag is empty.
		if (Game.bagFire.size() > 0) {
			if (Game.isLeftPressed()) {

				fireIndex = select(fireIndex, Game.bagFire.size() - 1, -1);
				pet = (Pet) Game.bagFire.elementAt(fireIndex);

				upDataPetDescribe(pet, 0);

			} else if (Game.isRightPressed()) {

				fireIndex = select(fireIndex, Game.bagFire.size() - 1, 1);
				pet = (Pet) Game.bagFire.elementAt(fireIndex);

				upDataPetDescribe(pet, 0);
			} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

				state = 13;

				upDataPetDescribe(pet, 0);
			} else if (Common.isKeyPressed(10, true)) {

				state = 0;
				if (bRoleFly) {
					Game.instance.setRoleFly(bRoleFly);
				}
			}
		}

		if (Common.isKeyPressed(10, true)) {

			state = 0;
			if (bRoleFly) {
				Game.instance.setRoleFly(bRoleFly);
			}
		}
	}

	

	public void rareEquipOptionHandleKey() {

		// Option 0 toggles: it unequips when the focused pet has the same sortID as Role.pet, and
		// otherwise equips the focused pet. Option 1 opens training unless the pet is at LEVELMAX,
		// and option 2 opens the feeding tabs.
		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isUpPressed()) {

			fireOption = select(fireOption, 2, -1);

		} else if (Game.isDownPressed()) {

			fireOption = select(fireOption, 2, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
			switch (fireOption) {
			case 0: // 装备
				if (Role.pet != null) {
					if (Role.pet.data.sortID == pet.data.sortID) {
						Game.instance.showMessage("卸下" + Role.pet.data.name,
								(byte) 0, (byte) 2, false);
						Role.changePet(-1);
					} else {
						Role.changePet(fireIndex);
						Game.instance.showMessage("装备" + Role.pet.data.name,
								(byte) 0, (byte) 2, false);
					}
				} else {
					Role.changePet(fireIndex);
					Game.instance.showMessage("装备" + Role.pet.data.name,
							(byte) 0, (byte) 2, false);
				}

				break;

			case 1: // 培养
				if (pet.data.level >= pet.data.LEVELMAX) {
					Game.instance.showMessage("等级已满", (byte) 0,
							(byte) 0, false);
					return;
				}
				state = 16;

				break;

			case 2: // 道具提升
				upDataBagRaiseItem();
				state = -14;
				break;
			}
		} else if (Common.isKeyPressed(10, true)) {

			state = 3;
		}

	}

	public void rareEquipLevelUpHandleKey() {

		// Cursor 0 opens training; cursor 1 returns to the option column.
		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isUpPressed()) {

			rareLvOption = select(rareLvOption, 1, -1);

		} else if (Game.isDownPressed()) {

			rareLvOption = select(rareLvOption, 1, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			switch (rareLvOption) {

			case 0:// 培养

				if (pet.data.level >= pet.data.LEVELMAX) {
					Game.instance.showMessage("等级已满", (byte) 0,
							(byte) 0, false);
					return;
				}
				state = 16;

				break;

			case 1:// 返回宠物界面

				state = 13;
				break;

			}
		} else if (Common.isKeyPressed(10, true)) {
			state = 3;
		}
	}

	
	public void rareEquipOkHandleKey() {
		
		// Training charges raiseNumber before pet.UpLevel, then rebuilds the description and
		// announces the new rank. raiseLevel = level / 10 capped at 11, raiseMark = raiseLevel / 3
		// picks STR_PET_LV, grade = raiseLevel % 3 picks the grade, and raiseNum = level % 10
		// stars. Level 57 gives mark 1, grade 2 and 7 stars.
		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);
		
		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			if (pet.data.level >= pet.data.LEVELMAX) {
				Game.instance.showMessage("等级已满", (byte) 0,
						(byte) 0, false);
			} else {
				
				if (Game.bag.money >= pet.data.raiseNumber) {
					
					Game.bag.money -= pet.data.raiseNumber;
					
					pet.UpLevel();
					upDataPetDescribe(pet, 0);

					state = 13;
					

					int raiseLevel = pet.data.level/10;
					if (raiseLevel>=12)
						raiseLevel=11;
					
					int raiseMark = raiseLevel/3;
					int raiseNum = pet.data.level%10;
					int[] grades = {0,1,2,0,1,2,0,1,2,0,1,2};
					int grade = grades[raiseLevel];
					String[] mark = { "低", "中", "高"};
					
					if (pet.data.level >= 120)
						raiseNum = 10;
					
					// A star count of 0 is left out of the message.
					if (raiseNum == 0)
						Game.instance.showMessage("升级成功!提升到" + STR_PET_LV[raiseMark] + "阶"
								+  mark[grade] + "级" ,
								(byte) 0, (byte) 0, false);
					else
						Game.instance.showMessage("升级成功!提升到" + STR_PET_LV[raiseMark] + "阶"
								+  mark[grade] + "级"  + raiseNum + "星" ,
								(byte) 0, (byte) 0, false);
				}

				else {
					if (Game.bBuyMust) {
						try {
							Game.instance.showChoice("金钱不足!是否购买?", STR_YES_NO, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Game.instance.showMessage("金钱不足", (byte) 0,
								(byte) 0, false);
					}
				}
			}

		} else if (Common.isKeyPressed(10, true)) {

			state = 13;

		}
	}

	public void itemHandleKey() {
		// Left and right change the tab and refresh the grid; confirm enters the grid only when
		// the tab holds something.
		if (Game.isLeftPressed()) {

			itemLabel = select(itemLabel, STR_ITEM_LABEL.length - 1, -1);
			upDataBagItem();
		} else if (Game.isRightPressed()) {

			itemLabel = select(itemLabel, STR_ITEM_LABEL.length - 1, 1);
			upDataBagItem();
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			upDataBagItem();
			if (itemPack.length > 0) {
				state = 20;
			} else {
				Game.instance.showMessage("物品栏为空", (byte) 0,
						(byte) 0, false);
			}
		} else if (Common.isKeyPressed(10, true)) {

			itemDescribe = null;
			state = 0;
			if (bRoleFly) {
				Game.instance.setRoleFly(bRoleFly);
			}
		}
	}

	public void raiseItemHandleKey() {

		// STR_ITEM_LABEL.length - 2 is 1, so the two feeding tabs wrap between 0 and 1.
		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isLeftPressed()) {

			itemRaiseLabel = select(itemRaiseLabel, STR_ITEM_LABEL.length - 2,
					-1);
			upDataBagRaiseItem();
		} else if (Game.isRightPressed()) {

			itemRaiseLabel = select(itemRaiseLabel, STR_ITEM_LABEL.length - 2,
					1);
			upDataBagRaiseItem();
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			upDataBagRaiseItem();
			if (RaiseItemPack.length > 0) {
				state = 15;
			} else {
				Game.instance.showMessage("物品栏为空", (byte) 0,
						(byte) 0, false);
			}
		} else if (Common.isKeyPressed(10, true)) {
			itemDescribe = null;
			state = 13;
			upDataPetDescribe(pet, 0);
		}

	}

	public void itemSelectHandleKey() {
		// Each frame moves the cursor and refreshes naItem; items on tab 2 cannot be used.
		itemPack.handleKey();
		upDataBagItem();
		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			if (itemLabel != 2) {
				state = 21;
			} else {
				Game.instance.showMessage("无法使用!", (byte) 0,
						(byte) 0, false);
			}
		} else if (Common.isKeyPressed(10, true)) {
			state = 4;
		}

	}

	public void itemRaiseSelectHandleKey() {

		// Each frame moves the cursor and refreshes naItem or naEquip. Unless the pet is at
		// LEVELMAX, confirm builds the confirmation text and opens state -15: tab 0 gets the
		// feeding sentence, tab 1 the equipment's feeding description.
		RaiseItemPack.handleKey();
		upDataBagRaiseItem();

		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
			if (pet.data.level >= pet.data.LEVELMAX) {
				Game.instance.showMessage("等级已满", (byte) 0,
						(byte) 0, false);
				return;
			}
			if (itemRaiseLabel != 2)

			{
				try {
					upDataBagRaiseItem();
					if (itemRaiseLabel == 0)
						iniRaiseItemDescribe();
					else if (itemRaiseLabel == 1)
						upDataRaiseEquipDescribe(naEquip, 1);

					state = -15;

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Game.instance.showMessage("无法使用!", (byte) 0,
						(byte) 0, false);
			}
		} else if (Common.isKeyPressed(10, true)) {
			upDataBagRaiseItem();
			state = -14;
		}

	}

	public void itemRaiseQueRenSelectHandleKey() {

		// Confirm consumes one of the focused material and feeds the pet price / 4, cast to short,
		// so a price of 200 feeds 50; UpLevel's return is announced as levels gained when above 0.
		// The view goes back to the tab picker once the tab is empty, and to the grid otherwise.
		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			short feedValue;
			if (itemRaiseLabel == 0) {
				if (!Game.bag.getRaiseItem()[itemRaiseLabel].isEmpty()) {
					feedValue = (short) (naItem.data.price / 4);
					Game.bag.addItem(naItem.data, -1);
					int lv = pet.UpLevel(feedValue);
					if (lv > 0)
						Game.instance.showMessage(pet.data.name + "提升了" + lv + "级",
								(byte) 0, (byte) 2, false);

				}
			} else if (itemRaiseLabel == 1) {
				if (!Game.bag.getRaiseItem()[itemRaiseLabel].isEmpty()) {
					feedValue = (short) (naEquip.data.price / 4);
					Game.bag.addEquip(naEquip, -1);
					int lv = pet.UpLevel(feedValue);
					if (lv > 0)
						Game.instance.showMessage(pet.data.name + "提升了" + lv + "级",
								(byte) 0, (byte) 2, false);

				}
			}

			if (Game.bag.getRaiseItem()[itemRaiseLabel].isEmpty()) {
				Game.instance.showMessage("没有可以喂养的物品", (byte) 0,
						(byte) 2, false);
				state = -14;
			} else {
				upDataBagRaiseItem();
				state = 15;
			}
		} else if (Common.isKeyPressed(10, true)) {
			upDataBagRaiseItem();
			state = 15;
		}
	}

	public void itemOptionHandleKey() {

		// Cursor 0 uses the item and cursor 1 cancels; both leave the popup.
		if (Game.isUpPressed()) {

			itemOption = select(itemOption, STR_OPTION2.length - 1, -1);

		} else if (Game.isDownPressed()) {

			itemOption = select(itemOption, STR_OPTION2.length - 1, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			switch (itemOption) {

			case 0:// 使用
				// Usable or MP items below sortID 165 are used on a member.
				if ((isUseItem() || isIstMp(naItem))
						&& naItem.data.sortID < 165) {
					state = 22;
				} else {
					// Level boxes pay out only when the role level is at least the box's level. One box is
					// consumed, and state 20 is set afterwards whether or not the level was
					// enough.
					if (naItem.data.lvBoxID > 0) {
						if (Game.instance.GetRoleLv() >= naItem.data.level) {
							Game.instance.getBoxReward(naItem.data.lvBoxID);
							Game.bag.addItem(naItem.data, -1);

							// 给于套装的下一个道具
							if (naItem.data.sortID < 171) {
								// A box with sortID 168, opened at a high enough level, also gives
								// one item with sortID 169; from 171 upward nothing follows.
								Game.instance.script_addBagItem(
										naItem.data.sortID + 1, 1, true);
							}
						} else {
							Game.instance.showMessage("等级不足", (byte) 0,
									(byte) 0, false);
						}
					}

					state = 20;
				}
				break;

			case 1:// 取消

				state = 20;

				break;
			}

		} else if (Common.isKeyPressed(10, true)) {
			state = 20;
		}

	}

	public void itemSelectRoleHandleKey() {

		// Applies naItem to the member at item_rl_index by kind, tested in order: stat boost, hp,
		// mp, sp, revive. When itemUseToMe returns true the picker stays open for another use;
		// otherwise the bag grid is refreshed and the item list returns.
		int keyNum = Game.roleTeam.size() - 1;
		if (Game.isLeftPressed()) {
			item_rl_index = select(item_rl_index, keyNum, -1);
		} else if (Game.isRightPressed()) {
			item_rl_index = select(item_rl_index, keyNum, 1);
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			// 如何是仙草，仙活则不能为死人使用
			if (item_rl_index < Game.roleTeam.size()) {
				Role role = (Role) Game.roleTeam.elementAt(item_rl_index);
				// Stat items are refused when the affected base stat plus its toplimit already
				// reaches the display cap.
				if (isUpNature(naItem)) {

					// 属性道具确认使用后是否已经顶格
					if ((naItem.data.addAttack > 0 && role.attackMax
							+ role.toplimitAtt >= 9999)
							|| (naItem.data.addDefend > 0 && role.def
									+ role.toplimitDef >= 9999)

							|| (naItem.data.addHpMax > 0 && role.hpMax
									+ role.toplimitHp >= 99999)
							|| (naItem.data.addMpMax > 0 && role.mpMax
									+ role.toplimitMp >= 99999)
							|| (naItem.data.addCrit > 0 && role.crit 
									+ role.toplimitCrit >= 100)
							|| (naItem.data.addMiss > 0 && role.miss
									+ role.toplimitMiss >= 100)
					) {
						
						Game.instance.showMessage("属性已满无法使用",
								(byte) 0, (byte) 0, false);
						
					} else {

						if (role.itemUseToMe(naItem) == true) {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);
							role.refreshNature();

						} else {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);
							role.refreshNature();
							upDataBagItem();
							state = 20;
						}
					}
				}

				else if (isIstHp(naItem)) {
					// Hp and mp items are refused on a member who is already full; revive items
					// work only on a member at or below 0 hp.
					if (role.hp < role.hpMaxFinal) {
						if (role.itemUseToMe(naItem) == true) {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);

						} else {
							upDataBagItem();
							state = 20;
						}
					} else {
						Game.instance.showMessage("不需要使用这件物品", (byte) 0,
								(byte) 0, false);
					}
				} else if (isIstMp(naItem)) {
					if (role.mp < role.mpMaxFinal) {
						if (role.itemUseToMe(naItem) == true) {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);
						} else {
							upDataBagItem();
							state = 20;
						}
					} else {
						Game.instance.showMessage("不需要使用这件物品", (byte) 0,
								(byte) 0, false);
					}
				} else if (isIstSp(naItem)) {
					if (role.itemUseToMe(naItem) == true) {
						Game.instance.showMessage(role.data.name + "使用了"
								+ naItem.data.name, (byte) 0,
								(byte) 0, false);
					} else {
						upDataBagItem();
						state = 20;
					}
				} else if (naItem.data.relive == true) {
					if (role.hp <= 0) {
						if (role.itemUseToMe(naItem) == true) {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);

						} else {
							upDataBagItem();
							state = 20;
						}
					} else {
						Game.instance.showMessage("无法使用!", (byte) 0,
								(byte) 0, false);
					}
				} else {
					Game.instance.showMessage("无法使用!", (byte) 0,
							(byte) 0, false);

				}
			}
		} else if (Common.isKeyPressed(10, true)) {
			state = 20;
		}

	}

	public void talentHandleKey() {
		// Only the first list row, the next tier, can be learned, and only with enough yuanShen
		// for its lvUpNum. The string that addNature returns is shown on the confirmation page,
		// and back closes the menu directly.
		Role role = (Role) Game.roleTeam.elementAt(0);
		talentlist.handleKey();
		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
			if (role.talentLv + 1 < Game.talent.length) {
				if (Game.bag.yuanShen >= Game.talent[role.talentLv + 1].lvUpNum) {
					if(talentlist.getFocusIndex()==0){						
							upDataTalentDescribe(Game.instance
									.addNature(role.talentLv + 1), 1);
							state = 28;
					}else {
						Game.instance.showMessage("请先修行"
								+ this.talentlist.getItemAt(0), (byte) 0,
								(byte) 0, false);
						return;
					}
					
				} else {
					Game.instance.showMessage("潜能不足!", (byte) 0,
							(byte) 0, false);
				}
			} else {
				upDataTalentDescribe("恭喜您，修为已经修炼至最高，您已经成为一代高手!", 1);
				state = 29;
			}
		} else if (Common.isKeyPressed(10, true)) {

			clearRes();
			bClosed = true;
		}
	}


	public void talentLvUpHandleKey()
	{
		// Confirm raises talentLv first, then deducts that tier's lvUpNum (the same amount
		// talentHandleKey checked), applies TalentCount and refreshes the role. The list and
		// prompts are rebuilt, and the view shows the list again or the completion page at the
		// last tier.
		Role role = (Role) Game.roleTeam.elementAt(0);
		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			if (role.talentLv < Game.talent.length - 1)
			{
				role.talentLv++;
				Game.bag.yuanShen -= Game.talent[role.talentLv].lvUpNum;
				role.TalentCount(role.talentLv);
				role.refreshNature();
				upDataTalentList();
				cycleTalentPrompt();
				if (role.talentLv < Game.talent.length - 1)
				{
					state = 27;
					Game.instance.showMessage("修炼成功!", (byte) 0, (byte) 0, false);
				} else
				{
					upDataTalentDescribe("恭喜您，修为已经修炼至最高，您已经成为一代高手!", 1);
					state = 29;
				}
			}
		} else if (Common.isKeyPressed(10, true))
		{
			itemDescribe = null;
			if (role.talentLv < Game.talent.length - 1)
			{
				state = 27;
			} else
			{
				bClosed = true;
			}
		}
	}

	public void talentEndHandleKey()
	{
		// Any confirm or back key closes the menu from the completion page.
		if (Game.isOkPressed() || Common.isKeyPressed(9, true)
				|| Common.isKeyPressed(10, true))
			bClosed = true;
	}

	public void systemSaveHandleKey()
	{
		// Saves to the focused slot of recordList without asking, then returns to the system
		// panel.
		Game.instance.recordList.handleKey();
		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			Game.instance.saveGame(Game.instance.recordList.getFocusIndex());
			Game.instance.showMessage("保存成功！", (byte) 0, (byte) 0, false);
			state = 6;
		} else if (Common.isKeyPressed(10, true))
		{
			state = 6;
		}
	}

	public void systemLoadHandleKey()
	{
		// Only slots marked in bDbHasRecords can be loaded; loading starts the game, frees the
		// images and closes the menu.
		Game.instance.recordList.handleKey();
		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			if (Game.instance.bDbHasRecords[Game.instance.recordList.getFocusIndex()])
			{
				Game.instance.startGame(Game.instance.recordList.getFocusIndex());
				clearRes();
				bClosed = true;
			} else
			{
				Game.instance.showMessage("无记录！", (byte) 0, (byte) 0, false);
			}
			state = 6;
		} else if (Common.isKeyPressed(10, true))
		{
			state = 6;
		}
	}

	public void systemSetHandleKey()
	{
		// Left and right step the volume by 20 and wrap at the ends: left at 0 gives 100, right at
		// 100 gives 0, and right at 40 gives 60. Music is stopped at 0 and restarted otherwise,
		// but only when the value changed.
		int oldVolume = Game.instance.musicVolume;
		if (Game.isLeftPressed())
		{
			if (Game.instance.musicVolume == 0)
				Game.instance.musicVolume = 100;
			else
			{
				Game.instance.musicVolume -= 20;
				if (Game.instance.musicVolume < 0)
					Game.instance.musicVolume = 0;
			}
		} else if (Game.isRightPressed())
		{
			if (Game.instance.musicVolume == 100)
				Game.instance.musicVolume = 0;
			else
			{
				Game.instance.musicVolume += 20;
				if (Game.instance.musicVolume > 100)
					Game.instance.musicVolume = 100;
			}
		}
		if (oldVolume != Game.instance.musicVolume)
		{
			if (Game.instance.musicVolume == 0)
				Game.instance.closeMusic();
			else
				Game.instance.startMusic();
		}
		if (Common.isKeyPressed(10, true))
			state = 6;
	}

	public void taskHandleKey()
	{
		// Confirm shows the focused task's description and starts list browsing.
		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			upDataTask();
			state = 23;
		} else if (Common.isKeyPressed(10, true))
		{
			itemDescribe = null;
			state = 0;
			if (bRoleFly)
				Game.instance.setRoleFly(bRoleFly);
		}
	}

	/**
	 * 任务选择
	 */
	public void taskSelectHandleKey()
	{
		// The list cursor moves every frame and the description follows it; only back leaves this
		// state.
		taskList.handleKey();
		taskIndex = taskList.getFocusIndex();
		upDataTask();
		if (Common.isKeyPressed(10, true))
			state = 5;
	}

	public void shopHandleKey()
	{
		// Switching tab rebuilds shopItem: the buy side always rebuilds from itemID, while the
		// sell side refreshes only when the bag holds something to sell.
		if (Game.isLeftPressed())
		{
			shopSelectIndex = select(shopSelectIndex, 1, -1);
			if (shopSelectIndex == 0)
			{
				initBuyItem((byte) itemID);
				upDataShop();
			} else if (initSell())
			{
				upDataShop();
			}

		} else if (Game.isRightPressed())

		{
			shopSelectIndex = select(shopSelectIndex, 1, 1);
			if (shopSelectIndex == 0)
			{
				initBuyItem((byte) itemID);
				upDataShop();
			} else if (initSell())
			{
				upDataShop();
			}
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			// Confirm starts at quantity 1; the sell tab also needs a non-empty sell list.
			switch (shopSelectIndex)
			{
			case 0:
				shopItemNum = 1;
				state = 36;
				upDataShop();
				break;
			case 1:
				if (initSell())
				{
					shopItemNum = 1;
					state = 37;
					upDataShop();
					break;
				} else
				{
					Game.instance.showMessage("没有物品可以出售", (byte) 0, (byte) 0, false);
				}
			default:
				break;
			}
		} else if (Common.isKeyPressed(10, true))
		{
			// Leaving clears the list and the battle flag before closing.
			shopItem.removeAllElements();
			isFight = false;
			bClosed = true;
		}
	}

	/**
	 * 买物品
	 */
	public void shopBuyHandleKey()
	{
		// Each frame moves the cursor and refreshes the price and description. Buying is refused
		// when the bag already holds 99 of the item.
		shopPack.handleKey();
		upDataShop();
		int inbagNum = 0;

		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			Object obj = getShopFocusItem();
			if (obj instanceof Item)
				inbagNum = Game.bag.getItemNum(((Item) obj).data);
			else if (obj instanceof Equip)
				inbagNum = Game.bag.getEquipNum(((Equip) obj).data);
			if (inbagNum >= 99)
			{
				Game.instance.showMessage("你无法携带更多", (byte) 0, (byte) 0, false);
			} else
			{
				state = 38;
			}
		} else if (Common.isKeyPressed(10, true))
		{
			itemDescribe = null;
			state = 35;
		}
	}

	/**
	 * 购物品状态
	 */
	public void shopBuyNumHandleKey()
	{
		// Quantity editor for buying. With the tens digit selected, up adds 10 but never past 90 -
		// (held / 10) * 10; with units, up adds 1 while below 99 - held. Holding 23, the tens cap
		// is 70 and the units cap is 76. Confirm charges price times quantity, adds the goods and
		// returns to the list.
		int inbagNum = 0;
		Object obj = getShopFocusItem();
		if (obj instanceof Item)
			inbagNum = Game.bag.getItemNum(((Item) obj).data);
		else if (obj instanceof Equip)
			inbagNum = Game.bag.getEquipNum(((Equip) obj).data);
		if (Game.isUpPressed())
		{
			if (shopSing == 0)
			{
				if (shopItemNum < 90 - (inbagNum / 10) * 10)
					shopItemNum += 10;
				if (shopItemNum > (90 - (inbagNum / 10) * 10))
					shopItemNum = (90 - (inbagNum / 10) * 10);
			} else if (shopSing == 1 && shopItemNum < 99 - inbagNum)
				shopItemNum++;
		} else if (Game.isDownPressed())
		{
			if (shopSing == 0)
			{
				if (shopItemNum >= 10)
					shopItemNum -= 10;
			} else if (shopSing == 1 && shopItemNum > 1)
				shopItemNum--;
		}

		else if (Game.isLeftPressed())
		{
			shopSing = select(shopSing, 1, -1);
		} else if (Game.isRightPressed())
		{
			shopSing = select(shopSing, 1, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			if (Game.bag.money >= shopItemPrice * shopItemNum)
			{
				if (obj instanceof Item)
					Game.bag.addItem(((Item) obj).data, shopItemNum);
				else if (obj instanceof Equip)
					Game.bag.addEquip(new Equip(((Equip) obj).data), shopItemNum);
				Game.bag.money -= shopItemPrice * shopItemNum;
				shopItemPrice = 0;
				shopItemNum = 1;
				Game.instance.showMessage("购买成功", (byte) 0, (byte) 0, false);
				state = 36;
			} else
			{
				if (Game.bBuyMust)
				{
					try
					{
						Game.instance.showChoice("金钱不足!是否购买?", STR_YES_NO, true);
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				} else
				{
					Game.instance.showMessage("金钱不足", (byte) 0, (byte) 0, false);
				}
			}
		} else if (Common.isKeyPressed(10, true))
		{
			shopItemNum = 1;
			state = 36;
		}
	}

	/**
	 * 卖物品
	 */
	public void shopSellHandleKey()
	{
		// Browses the same way as buying; confirm opens the sell quantity editor.
		shopPack.handleKey();
		upDataShop();

		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			state = 39;

		} else if (Common.isKeyPressed(10, true))
		{
			itemDescribe = null;
			state = 35;
		}
	}

	/**
	 * 卖状态
	 */
	public void shopSellNumHandleKey()
	{
		// Quantity editor for selling, bounded by the number held. Tens steps up only while below
		// held rounded down to ten, then clamps to held: holding 27, 5 goes to 15, then 25, then
		// stops. Confirm removes the goods and adds price times quantity at the tenth price.
		int inbagNum = 0;
		Object obj = getShopFocusItem();
		if (obj instanceof Item)
			inbagNum = Game.bag.getItemNum(((Item) obj).data);
		else if (obj instanceof Equip)
			inbagNum = Game.bag.getEquipNum(((Equip) obj).data);
		if (Game.isUpPressed())
		{
			if (shopSing == 0)
			{
				if (shopItemNum < inbagNum / 10 * 10)
				{
					shopItemNum += 10;
					if (shopItemNum > inbagNum)
						shopItemNum = inbagNum;
				}
			} else if (shopSing == 1 && shopItemNum < inbagNum)
				shopItemNum++;
		} else if (Game.isDownPressed())
		{
			if (shopSing == 0)
			{
				if (shopItemNum >= 10)
					shopItemNum -= 10;
			} else if (shopSing == 1 && shopItemNum > 1)
				shopItemNum--;
		}

		else if (Game.isLeftPressed())
		{
			shopSing = select(shopSing, 1, -1);
		} else if (Game.isRightPressed())
		{
			shopSing = select(shopSing, 1, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			int itemNum = 0;
			if (obj instanceof Item)
			{
				Game.bag.addItem(((Item) obj).data, -shopItemNum);
				// The stack object is the bag's own, so its number is what remains after the sale.
				// Equipment always counts as gone, which removes its entry from the list.
				itemNum = ((Item) obj).number;
			} else if (obj instanceof Equip)
			{
				Game.bag.addEquip((Equip) obj, -shopItemNum);
				itemNum = 0;
			}

			Game.bag.money += shopItemPrice * shopItemNum;
			if (itemNum > 0)
			{
				shopItemNum = 1;
				Game.instance.showMessage("出售成功", (byte) 0, (byte) 0, false);
				state = 37;
			} else
			{
				shopItem.removeElementAt(shopPack.getFocusIndex());
				shopPack.upDataSize(shopItem.size());
				upDataShop();
				Game.instance.showMessage("出售成功", (byte) 0, (byte) 0, false);
				shopItemPrice = 0;
				shopItemNum = 1;
				if (shopItem.isEmpty())
					state = 35;
				else
					state = 37;
			}
		} else if (Common.isKeyPressed(10, true))
		{
			shopItemNum = 1;
			state = 37;
		}
	}

	/**
	 * 系统菜单
	 */
	public void systemHandleKey()
	{
		// Save and load first build a three-slot recordList that shows each slot's name and time,
		// or Game.ITEM_NULL for an empty slot; both are refused while bInXiuWei is set. Help
		// builds the scrolling help text, and settings and main menu only change state.
		if (Game.isUpPressed())
		{
			systemIndex = select(systemIndex, STR_SYSTEM.length - 1, -1);
		} else if (Game.isDownPressed())
		{
			systemIndex = select(systemIndex, STR_SYSTEM.length - 1, 1);
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			switch (systemIndex)
			{
			case 0:
			case 1:
				if (!Game.instance.bInXiuWei)
				{
					String rStrs[] = new String[3];
					for (int i = 0; i < 3; i++)
					{
						if (Game.instance.bDbHasRecords[i])
						{
							rStrs[i] = Game.instance.recordNames[i] + " (" + Game.instance.recordTimes[i] + ")";
						} else
						{
							rStrs[i] = Game.ITEM_NULL;
						}
					}
					int ih = Common.dotFont.getHeight() + 5;
					Game.instance.recordList = new XList(rStrs, Common.uiWidth - 50, ih, 3, Common.dotFont);
					if (systemIndex == 0)
						state = 30;
					else if (systemIndex == 1)
						state = 31;
				} else
					Game.instance.showMessage("在虚空境中无法使用此功能", (byte) 0, (byte) 0, false);
				break;
			case 2:
				state = 32;
				break;
			case 3:
			{
				int iw = 166;
				int dh = 168;
				Game.instance.textST = new ScrollStyledText(
						"《游戏介绍》\n经脉闭塞的穆小白偶然吞下妖异黑珠,又在机缘巧合之下与霜儿双修从而觉醒。一代邪神是否就此降临？然而大陆的另一侧——天邪教，又孕育着怎样的阴谋?我们主角的命运究竟如何？更多精彩故事，尽在《天珠情缘-真仙道》。\n"
								+ "《游戏说明》\n本游戏采用传统RPG战斗形式，主角一次次的奇遇，最终破坏了天邪教的阴谋。然而更大的阴谋就此开始。\n"
								+ "《游戏帮助》\n移动：方向键及2,4,6,8键\nNPC对话：确认键及5键\n菜单，确认：左软键\n返回，进入商场：右软键\n飞行：1键\n查看当前地图掉落：7键\n0键：天力炼体",
						iw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
				// The help window is 168 pixels high and scrolls one font line at a time.
				Game.instance.textST.setScrollParam(dh, Common.dotFont.getHeight(), 1);
				state = 33;
			}
				break;
			case 4:
				state = 34;
				break;
			}
		} else if (Common.isKeyPressed(10, true))
		{
			state = 0;
			if (bRoleFly)
				Game.instance.setRoleFly(bRoleFly);
		}
	}

	/**
	 * 计算套装属性加成
	 */
	public int[] getSuitNature(EquipData e[])
	{
		// Groups the pieces by suitType, treating null as no set, then sums every SuitData whose
		// type and piece count match a group. Each pass takes the first remaining type, counts and
		// blanks its copies, and records type and count at the next index. Types 3, 3, none, 3, 5
		// give groups of 3 pieces of type 3 and 1 piece of type 5.
		int suitID[] = new int[e.length];
		int num[] = new int[e.length];
		int type[] = new int[e.length];
		for (int i = 0; i < e.length; i++)
		{
			if (e[i] != null)
				suitID[i] = e[i].suitType;
			else
				suitID[i] = -1;
			num[i] = 0;
			type[i] = -1;
		}
		int index = 0, tp, counter = 0;
		do
		{
			tp = 0;
			counter = 0;
			for (int i = 0; i < suitID.length; i++)
			{
				if (suitID[i] != -1)
				{
					tp = suitID[i];
					break;
				}
			}
			for (int i = 0; i < suitID.length; i++)
			{
				if (tp == suitID[i])
				{
					type[index] = suitID[i];
					num[index]++;
					suitID[i] = -1;
				}
			}
			// 计算counter
			for (int i = 0; i < suitID.length; i++)
			{
				if (suitID[i] == -1)
					counter++;
			}
			index++;
		} while (counter < suitID.length);
		// 套装属性
		int suit[] = new int[8];
		// Result slots: 0 hpMax, 1 mpMax, 2 attack, 3 attackMax, 4 defend, 5 miss, 6 doubleHurt, 7
		// agile.
		for (int i = 0; i < type.length; i++)
		{
			if (type[i] == -1)
				continue;
			else
			{
				for (int j = 0; j < Game.suitDatas.length; j++)
				{
					// Each matching group adds its bonus to all eight slots.
					if (type[i] == Game.suitDatas[j].type && num[i] == Game.suitDatas[j].num)
					{
						suit[0] += Game.suitDatas[j].hpMax;
						suit[1] += Game.suitDatas[j].mpMax;
						suit[2] += Game.suitDatas[j].attack;
						suit[3] += Game.suitDatas[j].attackMax;
						suit[4] += Game.suitDatas[j].defend;
						suit[5] += Game.suitDatas[j].miss;
						suit[6] += Game.suitDatas[j].doubleHurt;
						suit[7] += Game.suitDatas[j].agile;
					}
				}
			}
		}
		return suit;
	}

	// 循环移动选项索引，越界时回绕
	private int select(int value, int max, int offset)
	{
		// Moves by offset and wraps: select(0, 4, -1) gives 4 and select(4, 4, 1) gives 0. Only
		// the end that was crossed wraps, so callers pass an offset of 1 or -1.
		value += offset;
		if (offset < 0)
		{
			if (value < 0)
				value = max;
		} else
		{
			if (value > max)
				value = 0;
		}
		return value;
	}


	public void drawInlayStone(Graphics g, int ui_x, int ui_y) {

		// Inlay panel: equipment view and stats in the upper half, two buttons for inlay and
		// removal, a grid of two rows by four columns in the lower half, and popups for the socket
		// and the removal method. States 41, 44 and 45 show naEquip with up to three socket rows;
		// state 42 lists the gem stacks.
		Common.setUIClip(g);

		g.setColor(BACK_COLOUR);
		g.fillRect(ui_x, ui_y, uiWidth, uiHeight);

		int ih = 27 + 47;
		drawBlueRect(g, ui_x + 1, ui_y + 16, uiWidth - 2, ih);
		ih -= 5;
		drawBlueBlackRect(g, ui_x + 3, ui_y + 16 + 2, uiWidth - 6, ih);

		Common.setUIClip(g);
		ih = 26;
		// The grid starts at the width left over after four cells of itemBack width plus 5.
		int iw = uiWidth - (img_itemBack.getWidth() + 5) * 4;
		int rectY = uiHeight - 2 * ih - 16;

		String str[] = { "镶嵌", "拆除" };

		Game.drawBgRectn(g, ui_x + 3, ui_y + ih - 7, uiWidth / 2 - 2, 67, true);

		Common.setUIClip(g);
		int uiR_Y = ui_y + ih + 64;
		int uiR_H = 113;
		drawBlueRect(g, ui_x + 1, uiR_Y, uiWidth - 2, uiR_H + 5);
		drawBlueBlackRect(g, ui_x + 3, uiR_Y + 2, uiWidth - 6, uiR_H);

		for (int i = 0; i < 4; i++) {
			Common.setUIClip(g);
			g.setColor(0x381c00);
			g.fillRect(ui_x + uiWidth / 2 + 2, ui_y + ih + i * 16 - 5,
					uiWidth / 2 - 8, 15);

			g.setColor(0x594520);
			g.fillRect(ui_x + 2 + uiWidth / 2
					+ Common.dotFont.stringWidth("宽度") + 5, ui_y + ih
					+ i * 16 - 5 + 1, uiWidth / 2
					- Common.dotFont.stringWidth("宽度") - 14, 13);

		}

		// The highlighted button follows InlayIndex.
		for (int i = 0; i < 2; i++) {

			if (i == InlayIndex) {

				Tool.drawTile(g, img_pet_option[1], 1,
						img_pet_option[1].getWidth(),
						img_pet_option[1].getHeight() / 2, 0, ui_x + 5, ui_y
								+ rectY + i * 29);
			} else
				Tool.drawTile(g, img_pet_option[1], 0,
						img_pet_option[1].getWidth(),
						img_pet_option[1].getHeight() / 2, 0, ui_x + 5, ui_y
								+ rectY + i * 29);

			// glyph table of the image font
			Tool.drawImageString(g, img_font, str[i],
					"等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除",
					ui_x + 18, ui_y + 3 + rectY + i * 29, 0, 0);

		}

		for (int i = 0; i < STONE_ROW; i++) {

			for (int j = 0; j < STONE_RANK; j++) {

				Tool.drawImage(g, img_itemBack, ui_x + iw + j * ih, ui_y
						+ rectY + i * ih, 0);

			}
		}

		int backW = img_itemBack.getWidth() + 2;
		if (state == 41 || state == 45 || state == 44) {

			Common.setUIClip(g);
			int nameH = 65;

				if (naEquip != null) {

					drawEquipName(g, naEquip.data.name, ui_x + 10, ui_y + 16
							+ 6, 0xff00ff, 0xffffff);// name

					if (Game.showEquip != null) {
						int showID = 0;
						// The animation index comes from the equipment type: types 0 to 2 use 6, 3
						// and 4 use 0, 5 uses 1, 6 uses 5, 7 uses 2, and other types 0.
						switch (naEquip.data.type) {
						case 0:
						case 1:
						case 2:
							showID = 6;
							break;
						case 3:
						case 4:
							showID = 0;
							break;
						case 5:
							showID = 1;
							break;
						case 6:
							showID = 5;
							break;
						case 7:
							showID = 2;
							break;
						}
						Game.showEquip.drawFrameCycle(g, showID, Tool.countTimes
								% eqCount, ui_x + 45, ui_y + 16 + 55, false);

					}

					ih = 15;

					// EquipNatureNum is at most 11, the length of StongenatureNor and of
					// str_EquipNature.
					for (int i = 0; i < EquipNatureNum; i++) {
						drawStringRect(g, str_EquipNature[i], ui_x + uiWidth / 2
								+ 2, ui_y + 16 + 5 + i * (ih + 1), uiWidth / 2 - 8, ih);

						drawImageNum(g, img_num_y, StongenatureNor[i], ui_x
								+ uiWidth / 2 + 31, ui_y + 16 + 11 + i
								* (ih + 1));

					}	
				}
			Common.setUIClip(g);
			// Three socket rows: a filled socket shows the gem's name and getStoneNature, an empty
			// socket shows a placeholder, and rows past stone.length show the third button image.
			for (int i = 0; i < 3; i++) {

				
				if(naEquip.stone!=null){
					
					if(i < naEquip.stone.length){
						
						if(naEquip.stone[i]!=null){
							
							Tool.drawImage(g, img_an2, ui_x + 5, ui_y + nameH+ 16+ 12 + i * 16, 0);
							Common.setUIClip(g);
							
							Common.dotFont.drawString(g, naEquip.stone[i].name, ui_x+20, ui_y + nameH + 16+ 12 + i * 16, 0xffffff);
							int w=Common.dotFont.stringWidth(naEquip.stone[i].name);
							String str1=naEquip.stone[i].getStoneNature();
							Common.dotFont.drawString(g, str1, ui_x+20+w, ui_y + nameH+ 16 + 12 + i * 16, 0xffffff);
						}else{
							Tool.drawImage(g, img_an1, ui_x + 5, ui_y + nameH+ 16+ 12 + i * 16, 0);
							Common.setUIClip(g);
							Common.dotFont.drawString(g, "无宝石", ui_x+20, ui_y + nameH + 16+ 12 + i * 16, 0xffffff);
						}
						
					}else{
						Tool.drawImage(g, img_an, ui_x + 5, ui_y + nameH+ 16+ 12 + i * 16, 0);
					}
						
				}
				
			}
			
			for (int i = 0; i < InlayItem.size(); i++) {
				
				Equip it = (Equip) InlayItem.elementAt(i);

				int col = i % 4;
				int row = i / 4;
				int num = 1;
				int numW = new StringBuffer().append(1).toString()
						.length()
						* 6
						- (new StringBuffer().append(1).toString()
								.length() - 1);
				// Only two grid rows fit. Once focusRow passes 1, rows focusRow-1 and focusRow are
				// drawn, shifted up by (focusRow-1)*backW so that row focusRow-1 sits at rectY.
				// With focusRow 3, rows 2 and 3 are shown.
				if (InlayStone.focusRow > 1) {
					if (row >= InlayStone.focusRow - 1
							&& row <= InlayStone.focusRow) {
						drawEquipIcon(
								g,
								ui_x + iw + col * backW,
								ui_y + rectY - (InlayStone.focusRow - 1) * backW
										+ row * backW, it.data.iconID,
								it.data.quality);
						drawImageNum(g, img_num_w, num, ui_x + iw + col
								* backW + 22 - numW, ui_y + rectY
								- (InlayStone.focusRow - 1) * backW + row
								* backW + 15);
					}

				} else {

					if (row < 2) {
						drawEquipIcon(g, ui_x + iw + col * backW, ui_y
								+ rectY + row * backW, it.data.iconID,
								it.data.quality);
						drawImageNum(g, img_num_w, num, ui_x + iw + col
								* backW + 22 - numW, ui_y + rectY + row
								* backW + 15);
					}

				}
			}

		} else if (state == 42) {
			
			// State 42 reloads the stone stacks from the bag on every frame.
			InlayItem = Game.bag.getInlayStone();
			Common.setUIClip(g);
			for (int i = 0; i < InlayItem.size(); i++) {

				Item it = (Item) InlayItem.elementAt(i);

				int col = i % 4;
				int row = i / 4;
				int num = it.number;
				int numW = new StringBuffer().append(it.number).toString()
						.length()
						* 6
						- (new StringBuffer().append(it.number).toString()
								.length() - 1);
				if (InlayStone.focusRow > 1) {
					if (row >= InlayStone.focusRow - 1
							&& row <= InlayStone.focusRow) {
						drawItemIcon(
								g,
								ui_x + iw + col * backW,
								ui_y + rectY - (InlayStone.focusRow - 1) * backW
										+ row * backW, it.data.iconID,
								it.data.quality);
						drawImageNum(g, img_num_w, num, ui_x + iw + col
								* backW + 22 - numW, ui_y + rectY
								- (InlayStone.focusRow - 1) * backW + row
								* backW + 15);
					}

				} else {

					if (row < 2) {
						drawItemIcon(g, ui_x + iw + col * backW, ui_y
								+ rectY + row * backW, it.data.iconID,
								it.data.quality);
						drawImageNum(g, img_num_w, num, ui_x + iw + col
								* backW + 22 - numW, ui_y + rectY + row
								* backW + 15);
					}

				}
			}
			
		}

		if (state != 40) {

			// In 41 and 42 the arrow marks the grid focus, held on the second row once scrolled,
			// and 42 also shows the focused gem's description above the grid. In 45 the arrow sits
			// on the chosen socket row, 16 pixels per socket.
			if (state == 42 || state == 41) {

				if (InlayStone.focusRow > 1) {
					Tool.drawImage(
							g,
							img_selectIcon,
							ui_x
									+ iw
									+ InlayStone.focusRank
									* backW
									+ 5,
							ui_y + rectY + 1 * backW + 14, 0);
				} else {
					Tool.drawImage(g, img_selectIcon, ui_x + iw
							+ InlayStone.focusRank * backW + 5, ui_y + rectY
							+ InlayStone.focusRow * backW + 14, 0);

				}
				
				if (state == 42) {							
					drawDescribe(g, ui_x + 12, ui_y + rectY
							- describeH - 22);
				}
				
			} else if (state == 45) {
				
				Tool.drawImage(g, img_selectIcon, ui_x + 38, ui_y + 95 + holeIndex
						* 16, 0);
			} else if (state == 44) {

			}

		}

		if (state == 44) {

			drawDemolishOption(g, ui_x
					+ (uiWidth - (Common.dotFont.getWidth() * 4 + 10)) / 2,
					ui_y + (uiHeight - 25) / 2, DemolishIndex);
			
		}
		
		int barH = 50;
		// The scroll range comes from InlayItem at four cells per row.
		int itemRow = (InlayItem.size()-1) / 4;
		if (itemRow == 0)
			itemRow = 1;
		drawScrollBar(g, ui_x + iw + 4 * backW, ui_y + rectY,barH ,itemRow, InlayStone.getFocusRow());
		
		Common.setUIClip(g);

		Tool.drawImage(g, img_menuNameBack, ui_x
				+ (uiWidth - img_menuNameBack.getWidth()) / 2, ui_y - 8, 0);
		titleAs.drawFrame(g, 20, ui_x + uiWidth / 2, ui_y + 5, false);	
		
	}

	public void InlaySelectHandleKey() {
		
		// Handles the inlay states in turn, where keys 1 or 19 step a cursor forward and keys 0 or
		// 13 step it back. State 40 picks inlay or removal, 41 the equipment, 42 the gem, 45 the
		// socket and 44 the removal method.
		if (state == 40) {
			if (Common.isKeyPressed(1, true)
					|| Common.isKeyPressed(19, true)) {
				InlayIndex = select(InlayIndex, 1, 1);
			}
			if (Common.isKeyPressed(0, true)
					|| Common.isKeyPressed(13, true)) {
				InlayIndex = select(InlayIndex, 1, -1);
			}
			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {

				if (InlayIndex == 0) {

					if (Game.bag.getInlayEquip().size() > 0) {

						// state is set before upDataBagInlayStone because that method branches on
						// it.
						state = 41;

						upDataBagInlayStone();
						getEquipNature(naEquip);
						upDataInlayItemDescribe(naEquip, 1);
						
						InlayItem = Game.bag.getInlayEquip();
					} else
						Game.instance.showMessage("无可以镶嵌的装备",
								(byte) 0,
								(byte) 0, false);

				} else if (InlayIndex == 1) {

					if (Game.bag.getDemolishEquip().size() > 0) {

						state = 41;
						
						upDataBagInlayStone();
						upDataInlayItemDescribe(naEquip, 1);
						getEquipNature(naEquip);
						InlayItem = Game.bag.getDemolishEquip();
					} else
						Game.instance.showMessage("无可拆除的装备",
								(byte) 0,
								(byte) 0, false);
				}

			}
			if (Common.isKeyPressed(10, true)) {
				state = 0;
			}
		} else if (state == 41) {

			// Runs every frame in 41: the cursor, the focus, the stat list and the grid source are
			// all refreshed from the bag.
			InlayStone.handleKey();
			upDataBagInlayStone();

			getEquipNature(naEquip);

			if (InlayIndex == 0)
				InlayItem = Game.bag.getInlayEquip();
			else if (InlayIndex == 1)
				InlayItem = Game.bag.getDemolishEquip();

			if (Common.isKeyPressed(10, true)) {
				state = 40;
			}

			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {

				if (InlayIndex == 0) {

					naEquip = (Equip) Game.bag.getInlayEquip().elementAt(
							InlayStone.getFocusIndex());
					naID=InlayStone.getFocusIndex();
					// Inlaying needs the equipment to accept another gem and at least one gem in
					// the bag.
					if (naEquip.IsCanInlay()) {
						Vector item = Game.bag.getInlayStone();
						if (item.size() > 0) {
							state = 42;
							upDataBagInlayStone();

						} else
							Game.instance.showMessage("没有可镶嵌的宝石",
									(byte) 0,
									(byte) 0, false);
					
					} else
						Game.instance.showMessage(naEquip.data.name+ "无法镶嵌",
								(byte) 0,
								(byte) 0, false);

				} else if (InlayIndex == 1) {

					if (Game.bag.getDemolishEquip().size() > 0) {
						naEquip = (Equip) Game.bag.getDemolishEquip()
								.elementAt(InlayStone.getFocusIndex());
						holeIndex = 0;
						state = 45;
					} else {
						Game.instance.showMessage("无可拆除的装备",
								(byte) 0,
								(byte) 0, false);
						state = 40;
					}

				}

			}
		} else if (state == 42) {

			InlayStone.handleKey();

			upDataBagInlayStone();

			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {

				naItem = (Item) Game.bag.getInlayStone().elementAt(
						InlayStone.getFocusIndex());

				if (naEquip.IsCanInlay()) {

					// Type 3 gems with a SkillID go in only while the equipment holds no skill gem
					// (skillID -1); other gems are inlaid directly. Each inlay uses up one gem,
					// and once the bag has none the view returns to the equipment list.
					if (naItem.data.type == 3 && naItem.data.SkillID >= 0) {

						if (naEquip.skillID == -1) {

							naEquip.inlayStone(naItem.data);		
							
							/** 消耗背包宝石增量 */
							Game.bag.addItem(naItem.data, -1);

							Game.instance.showMessage(naEquip.data.name + "镶嵌了"+naItem.data.name,
									(byte) 0,
									(byte) 0, false);		
							
							Vector item = Game.bag.getInlayStone();
							if(item.size()<=0){
								
								state = 41;
								upDataBagInlayStone();
								if(InlayIndex==0)
									InlayItem = Game.bag.getInlayEquip();
								else if(InlayIndex==1)
									InlayItem = Game.bag.getDemolishEquip();
								
							}
							
						} else{
							Game.instance.showMessage(naEquip.data.name + "无法镶嵌更多的技能宝石了",
									(byte) 0,
									(byte) 0, false);	
						}

					} else {
						
						naEquip.inlayStone(naItem.data);				
						
						/** 消耗背包宝石增量 */
						Game.bag.addItem(naItem.data, -1);
						
						Game.instance.showMessage(naEquip.data.name + "镶嵌了"+naItem.data.name,
								(byte) 0,
								(byte) 0, false);
						
						Vector item = Game.bag.getInlayStone();
						if(item.size()<=0){
							
							state = 41;
							upDataBagInlayStone();
							if(InlayIndex==0)
								InlayItem = Game.bag.getInlayEquip();
							else if(InlayIndex==1)
								InlayItem = Game.bag.getDemolishEquip();
						}
					}

				} else {

					Game.instance.showMessage(naEquip.data.name + "无法镶嵌更多的宝石了",
							(byte) 0, (byte) 0,
							false);
				}

			}

			if (Common.isKeyPressed(10, true)) {
				state = 41;
				if (InlayIndex == 0)
					InlayItem = Game.bag.getInlayEquip();
				else if (InlayIndex == 1)
					InlayItem = Game.bag.getDemolishEquip();
			}

		} else if (state == 45) {

			if (Common.isKeyPressed(1, true)
					|| Common.isKeyPressed(19, true)) {
				holeIndex = select(holeIndex, naEquip.stone.length - 1, 1);
			}
			if (Common.isKeyPressed(0, true)
					|| Common.isKeyPressed(13, true)) {
				holeIndex = select(holeIndex, naEquip.stone.length - 1, -1);
			}

			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {

				ItemData itdata = new ItemData();
				// Choosing an empty socket only shows a message; a filled socket is copied into
				// naItem and opens the removal method popup.
				if (naEquip.stone[holeIndex] == null) {
					Game.instance.showMessage(naEquip.data.name+"的第"+(holeIndex + 1)+"个孔上没有镶嵌宝石",
							(byte) 0, (byte) 0,
							false);
				} else {

					itdata = naEquip.stone[holeIndex];
					naItem = new Item(itdata, 1);

					state = 44;

				}

			}

			if (Common.isKeyPressed(10, true)) {
				state = 41;
			}
		} else if (state == 44) {

			if (Common.isKeyPressed(1, true)
					|| Common.isKeyPressed(19, true)) {
				DemolishIndex = select(DemolishIndex, 1, 1);
			}
			if (Common.isKeyPressed(0, true)
					|| Common.isKeyPressed(13, true)) {
				DemolishIndex = select(DemolishIndex, 1, -1);
			}			
			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {
				
				ItemData itdata = new ItemData();		

				// Method 0 removes the gem through demolish and reports only when it returns true.
				// Method 1 needs at least one item 28: the ItemData from demolishPerfect is added
				// to the bag by its sortID while one item 28 is spent.
				if (DemolishIndex == 0) {
					itdata = naEquip.stone[holeIndex];
					if (naEquip.demolish(holeIndex)) {
						Game.instance.showMessage(naEquip.data.name+"拆除了"+itdata.name,
								(byte) 0, (byte) 0,false);		
					}

				} else if (DemolishIndex == 1) {
					
					int num = Game.getItemNum(28);
					if (num > 0) {

						itdata = naEquip.demolishPerfect(holeIndex);
						Game.instance.showMessage(naEquip.data.name+"拆除了"+itdata.name,
								(byte) 0, (byte) 0,false);

						Game.instance.script_addBagItem(itdata.sortID, 1, true);

						Game.instance.script_addBagItem(28, -1, true);
						
						
					} else {
						
						Game.instance.showMessage_V_CENTER("炫彩石不足",(byte) 0);
					}

				}
				
				// After a removal the socket picker stays open while the equipment still has gems;
				// otherwise the view falls back to the equipment list, or to the two buttons when
				// no equipment has gems left.
				if(naEquip.IsDemolish()){
					state=45;
				}
				else{
					Game.instance.showMessage(naEquip.data.name+"没有可拆除的宝石",
							(byte) 0, (byte) 0,false);	
					
					if(Game.bag.getDemolishEquip().size()>0){
						state=41;
						holeIndex = 0;
						InlayItem = Game.bag.getDemolishEquip();	
						upDataBagInlayStone();						
					}
					else{
						Game.instance.showMessage("无可拆除的装备",
								(byte) 0,
								(byte) 0, false);	
						state = 40;
					}
				}

			}

			// Back from the method popup returns to the socket picker.
			if (Common.isKeyPressed(10, true)) {
				state = 45;
			}
		}

	}

	public void drawEquipName(Graphics g, String eqName, int x, int y, int fc,
			int bc) {

		// Splits the name into single characters and draws them as a vertical column, one font
		// height apart; a three-character name takes three lines.
		String[] str = new String[eqName.length()];

		int index = 1;
		for (int i = 0; i < str.length; i++) {

			str[i] = eqName.substring(i, index);
			index++;
		}

		int sh = Common.dotFont.getHeight();

		for (int i = 0; i < str.length; i++) {

			Common.dotFont.drawString(g, str[i], x, y + i * sh, fc, bc,
					(byte) 1);

		}
	}
}
