package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.BoxData;
import com.zalsavel.client.data.DropData;
import com.zalsavel.client.data.EnemyData;
import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.client.data.NpcData;
import com.zalsavel.client.data.PetData;
import com.zalsavel.client.data.RoleData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.client.data.SuitData;
import com.zalsavel.client.data.TalentData;
import com.zalsavel.client.data.TaskData;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;
import com.zalsavel.map.DoMap;
import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that also runs as a Runnable and a ScriptProcessor. Many fields are static, so every Game
 * object shares them, and the static instance field points at one of them.
 */
public class Game extends Canvas
	implements Runnable, ScriptProcessor
{
	public static final String  STR_ABOUT		= "《游戏关于》\n"
												+ "\n"
												+ "游戏名称：天珠情缘-真仙道\n"
												+ "游戏版本：V1.0.0\n"
												+ "\n"
												+ "内容提供商：\n"
												+ "Sample Works\n"
												+ "示例互娱\n"
												+ "\n"
												+ "客服电话：010-00000000\n"
												+ "客服邮箱：service@mail.example";

	public static final String 	STR_HELP		= "《游戏介绍》\n"
												+ "经脉闭塞的穆小白偶然吞下妖异黑珠,"
												+ "又在机缘巧合之下与霜儿双修从而觉醒。"
												+ "一代邪神是否就此降临？然而大陆的另一侧——天邪教，"
												+ "又孕育着怎样的阴谋?我们主角的命运究竟如何？更多精彩故事，"
												+ "尽在《天珠情缘-真仙道》。\n"
												+ "《游戏说明》\n"
												+ "本游戏采用传统RPG战斗形式，主角一次次的奇遇，最终破坏了天邪教的阴谋。"
												+ "然而更大的阴谋就此开始。\n"
												+ "《游戏帮助》\n"
												+ "移动：方向键及2,4,6,8键\n"
												+ "NPC对话：确认键及5键\n"
												+ "菜单，确认：左软键\n"
												+ "返回，进入商场：右软键\n"
												+ "飞行：1键\n"
												+ "查看当前地图掉落：7键\n"
												+ "0键：天力炼体";

	boolean bTimeAdd=false;//计时开关
	int millisecond;//毫秒
	int second;//秒
	int minute;//分
	int hour;//小时
	String str_currentRunTime;//当前运行时间

	public static boolean bdrawFight = false;

	boolean bBuyLv;//正在购买修为，用来判断是不是返回修为界面
    String[] RoleLvlelUptext ;
    int[] lvXWid ;
    int[] lvMax ;
	boolean broleCover = false;//是否人物覆盖
	boolean BigMapRole = false;//在大地图中显示人物
	public static byte choiceSmsType = -1;

   	/**
   	 * These texts are not final, so any code can replace them at runtime. The constants further
   	 * down cannot be replaced.
   	 */
   	public static  String 	STR_GET		            = "获得：\n";
	public static  String 	STR_DEL		            = "失去：\n";

	public static  String 	STR_MONEY		        = "银两";

	public static  String 	STR_SKILL_LEARN		    = "习得技能：\n";
	public static  String 	STR_SKILL_REMOVE	    = "移除技能：\n";

    public static  String   STR_LEVEL_UP            = "等级提升：";
    public static  String   STR_GET_EXP             = "获得经验：";
    public static  String   STR_GET_MONEY           = "获得银两：";

    public static  String   STR_ADD_ROLE            = "加入队伍";
    public static  String   STR_DEL_ROLE            = "离开队伍";

    public static  String   STR_MUSIC               = "音乐";
    public static  String   STR_YES                 = "是";
    public static  String   STR_NO                  = "否";

    /**
     * Has ten names, so any index into it must stay between 0 and 9.
     */
    public static String[] strLvName = {
        "御师", "天师", "天尊", "天宗",
        "天精", "天虚", "天道", "天王",
        "天帝", "天神" };

    public static  String   ITEM_NULL              = "空";

    public    static String[]     SYSTEM_ITEMS            = {"记录", "读取", "设定", "回主菜单", "退出游戏"};
    public    static String[]     EQUIP_CHANGE            = {"装备", "取消"};
    /**
     * The rows have different lengths: row 0 has three options and row 1 has two. An option index
     * is only valid for the row it was taken from.
     */
    public    static String[][]   EQUIP_ULLOAD_CHANGE    =
    {
        {"更换装备", "卸下", "取消"},
        {"卸下", "取消"},
    };

    public    static String[]     TASK_ACCEPT             = {"接受任务", "拒绝任务"};
    public    static String[]     ITEM_COMMAND            = {"使用物品", "取消"};



    // 特殊提示文字
    public static final String STR_NO_LAND                 = "此处不能降落";

    public static final String STR_MAP_NO_FLY              = "当前场景不可以飞行";    // 不能飞行时提示
    public static final String STR_HINT_BUY_FLY            = "御珠飞行尚未开启，请到藏宝阁内购买!";
    public static final String STR_NO_XIXING               = "当前场景不可以使用吸星大法";
    public static final String STR_TASK_UPDATE             = "更新任务：";
    public static final String STR_TASK_FINISH             = "完成任务：";

    public static final String STR_BET_READY           = "确定键开始！";
    public static final String STR_BET_OVER            = "确定键继续！";

    public static final String STR_ANYKEY                  = "任意键继续...";

    // 特殊技能
    public static final String STR_SP_BUYEXP1 = "消耗一万天力，激活青莲。开启2倍经验！";
    public static final String STR_SP_BUYEXP2 = "消耗二万天力，激活青莲。开启2倍经验！";
    public static final String STR_TALETE_HP  = "生命上限";
    public static final String STR_TALETE_MP  = "真气上限";
    public static final String STR_TALETE_ATT = "攻击上限";
    public static final String STR_TALETE_DEF = "防御上限";
    public static final String STR_TALETE_CRIT = "暴击上限";
    public static final String STR_TALETE_MISS = "闪避上限";

    public static  String   TXT_SCREEN_ERROR        = "本游戏不支持横屏操作";

    public static final String   STR_NO_OPEN     = "剧情未开启";


    /**
     * Uses the same tag form as STR_MUST_XIXING, which closes its span with </c>. This constant
     * only opens a span and has no closing tag.
     */
    public static final String STR_COLOUR = "<c=06c81d,3c1500,1>";

	/**
	 * Holds the same three kinds of value as the colour tags: foreground, background and a byte
	 * flag. Its background 0x3c1500 matches the one in STR_COLOUR.
	 */
	public static final Style STYLE_SHOW_EQUIP_TEXT			= new Style( 0xffda8e, 0x3c1500, (byte) 1 );

	public static final String FLY_ACTION_FILE             = "n_fei";



    /**
     * A single-entry list built from FLY_ACTION_FILE, so a change to that name changes this entry
     * too.
     */
    public static final String[] FLY_ACTION_IMAGE = new String[]
    {
        FLY_ACTION_FILE,
    };

	public static MapSprite sprite_DouQi;
	public static MapSprite sprite_Animal;
	/**
	 * An int despite the b prefix. It starts at -1.
	 */
	int	bShowDouQi = -1;
	/**
	 * DouQistepX and DouQistepY are paired by index, so both must keep the same length, currently
	 * six.
	 */
	int[] DouQistepX={-55,-22,-139,50 ,20 ,100};
	int[] DouQistepY={5 ,25 ,44 ,67 ,85 ,99};
	int dqX = 0;
	int dqY = 0;
	public static int nowAddDouQi= 0;
	/** 文字图片*/
	public Image imgFont = Tool.createImage("/pic/huang.png");

	// 等级图片
    Image img_lv;
	/**物品图片*/
	public static Image img_itemIcon;

	/** 装备图片*/
	public static Image img_equipIcon;




	private Image img_selectIcon;
	private Image img_titleBack;// 标题背景

	/**
	 * box id
	 */
    int boxId = 100;
    /**
	 * main menu state strings
	 */
	public    static String[]   MainMenuStrs =
		{ "开始游戏",
		  "继续游戏",
		  "QQ社区",
		  "积分榜单",
		  "游戏设置",
		  "游戏帮助",
		  "游戏关于",
		  "QQ游戏中心",
		  "退出游戏" };

    /**
    * must xixing level string
    */
    public static final String STR_MUST_XIXING = "<c=ff0000,000000,1> 0 键</c>使用天力炼体\n强化全队属性";
    ScrollStyledText xixingMessage;
    public static ActionSet asMustXiXing;

	boolean 		    bDrawFight;


	// 画面宽高


	public final static int uiWidth  = 320;
	public final static int uiHeight = 240;

 	public boolean			bScriptToMenu;

 	public String fightLoseScript = null;

	int stateTimes;

	int petRecodrdID = 0; //玩家捕获的第几个宠物



	public static boolean keyKillall;

    public static final short WULINID = 105;



    // 状态

    public static byte state;
    public static byte subState;
	public static byte preState;
	public static byte preGameMenuState;


	// 开始状态

	public static final byte STATE_LOGO         = 0;	// LOGO
	public static final byte STATE_START_MUSIC  = 1;	// SPLASH

	public static final byte STATE_MAIN         = 2;	// 主菜单
	public static final byte STATE_LOAD 		= 4;	// 读取游戏
	public static final byte STATE_GAME			= 5;	// 开始游戏

	public static final byte STATE_SCREEN_MOVE	    	= 6;	// 切换入场、出场
	public static final byte STATE_SAY			    	= 7;	// 说话
	public static final byte STATE_MENU			    	= 8;	// 菜单
	public static final byte STATE_MESSAGE		    	= 9;	// 对话框
	public static final byte STATE_SHOW_IMAGE		   	= 10;		// 显示图像
	public static final byte STATE_SCREEN_STAY			= 11;		// 场景停留

	public static final byte STATE_TASK			  	= 12;		// 任务


	public static final byte STATE_CHOICE           = 13;

	public static final byte STATE_MAIN_LOADGAME	= 14;	// 主界面读取游戏
	public static final byte STATE_MAIN_OPTION		= 15;	// 主界面设置

	public static final byte STATE_HELP	= 16;		// 帮助
	public static final byte STATE_ABOUT	= 17;	// 关于游戏

	public static final byte STATE_EXIT_CONFIRM = 19;	// 游戏中退出

    public static final byte STATE_SCREEN_ERROR = 45;   // 错误页面

	/**
	 * Holds a state code to go back to, so it uses the same byte type as the STATE_ constants.
	 */
	byte screenErrorPreState;


	// 战斗状态

	public static final byte STATE_FIGHT		= 20;		// 战斗
	public static final byte STATE_SHOW_RAREEQUIP = 21;		// 显示稀有装备

	public static final byte STATE_SHOW_CG_FONT	 = 22;			//剧情文字显示状态

	public static final byte STATE_RANK = 23;//显示排行界面

    public static final byte STATE_UPLOAD_SCORE = 24;//显示上传积分

    public static final byte STATE_GOTO_FIGHT = 25;//显示预备战斗动画

    public static final byte STATE_MUST_LIANTI = 26;//游戏中按键使用天力炼体

	public static final byte STATE_BUY_LIST = 30;//购买列表

	public static final byte STATE_SMS_UI = 31;//发短信界面

	public static final byte STATE_BUY_MUST = 32;//购买强制

	public static final byte STATE_MOREGAME = 33;//游戏出品介绍

	public static final byte STATE_KILLALL_CONFIRM = 34;//一键秒杀是否确定

	public static final byte STATE_RECOMMEND = 35;

	public static final byte STATE_SHOW_EQUIP = 37;

	public static final byte STATE_SHOW_DROP = 38;

	public static final byte STATE_SHOW_VS = 39;

	// 动画变量

	int vs_type = 0;

	boolean vs_bDrawLine;
	boolean vs_bRightKeybClose;

	int vs_time;

	Image vs_img1;
	int vs_img1X, vs_img1Y;
	int vs_img1Dir;
	int vs_speed1;
	int vs_img1MoveRange;
	int vs_img1Move;

	Image vs_img2;
	int vs_img2X, vs_img2Y;
	int vs_img2Dir;
	int vs_speed2;
	int vs_img2MoveRange;
	int vs_img2Move;

	public int gotoFightCounter;	// 进入战斗屏幕滚动计数

	public ActionSet showRareEquip;
	public Image img_rareName;
	public byte rareEquipState;

	/**缓慢出现的文本*/
	public byte cgFontState;

	public static ActionSet showEquip;
	public int drawEqID;
	public int nameColour;
	public int eqCount;
	public int eqTime;
	ScrollStyledText showEqDes;
	public String showEqName;//带上带颜色的名字用于显示

	private ActionSet gtitleAs;

    public boolean bHideNotify;

	public int repaint = 0;


	// 更多游戏

    public final static String[] MOREGAME_INFO =
    {
        // 万魔
        "万魔诅神-赤艳苍穹\n"
        + "示例互娱出品\n"
        + "2012开山巨作，超萌的人物设计，犀利曲折的情感故事，多样化的宠物系统。修真之路，苦难重重，如娇美人，彻夜陪伴，神秘阴谋，明争暗斗，等你征服，打造斗气修真的不灭神话！一切惊艳尽在《万魔诅神-赤艳苍穹》！",

        // 雷霆
        "雷霆战机2012\n"
        + "示例互娱出品\n"
        + "未来空间战争，你将成为银河系联合舰队中的一员！重现经=典雷电战机，驾驭超级机器人，感受真实的爆炸效果，灵巧的操控感觉，超爽的空中格斗。",

        // 狂钓
        "疯狂钓鱼\n"
        + "示例互娱出品\n"
        + "2010年度风靡互联网的休闲钓鱼游戏登陆手机，原汁原味的疯狂海钓，逼真炫美的垂钓世界！升级钓船，雇佣专业潜水员，华丽变身为威名远扬的海产富豪！"

    };


    int moreGameIndex;
    Image moreGameImg;
    int moreGameCounter;
    /**
     * If moreGameCounter advances once per 60 ms update, 50 steps last 3000 ms.
     */
    public final static short MORE_COUNTER_MAX = 50;


    /**等级升级提示语*/
    ScrollStyledText RoleLevelText;

	/**
	 * 场景宠物
	 */
	public static MapSprite mapPet;

	/**
	 * At one step per 60 ms update, a gap of 30 would be 1800 ms.
	 */
	public static final byte PET_MOVEGAP = 30;
	public int petMoveCounter;
    public int[] petMove;
    public int     moveTime;


	// 脚本

    private DoScript script;
    private String scriptFileToRun;
    private String scriptFileRunning;

    private byte scriptState;
    private byte scriptPauseGameState;
    private byte scriptContinueGameState;


    // 脚本变量

    public static final String VAR_LAST_CHOICE  = "lastchoice";
    public static final String VAR_LAST_VALUE   = "lastvalue";	// 上次数值
 	public static final String VAR_ST           = "st";
 	public static final String VAR_MAP          = "map";
 	public static final String VAR_FLY          = "fly";
 	public static final String VAR_DQXH		   = "DouQiReduce";

	// 主类

	public static Game instance;

	// 线程

	Thread thread;

	/**
	 * Update period in milliseconds. 60 ms per update gives about 16.7 updates per second.
	 */
	public static final int MILLIS_PRE_UPDATE = 60;

	public static DoMap map;

	/**
	 * Created at construction, so it is never null until something reassigns it.
	 */
	public Vector        mapSetPassCells = new Vector();

	// 地图视图

	static int viewMapX,  viewMapY;

	private int bakViewMapX, bakViewMapY;

    boolean bViewFillColor;
    int viewFillColor, viewFillColorAlpha;
    boolean bviewshowui;
    int[] displayNpcIDs;

    boolean bViewFillColorEx;
	int viewFillColorEx, viewFillColorExAlphaBegin, viewFillColorExAlphaEnd;
	int viewFillColorExTotalTime, viewFillColorExTime, viewFillColorExAlpha;

    boolean bViewFlash;
    int viewFlashTotalTime, viewFlashTime;
    int viewFlashColor0, viewFlashColor1, viewFlashColorAlpha;

    boolean bViewCut;
    int viewCutTotalTime, viewCutTime;
    int viewCutWidth0, viewCutWidth1;
    byte viewCutDir;
    /**
     * Values for viewCutDir; the mode constants below are the values for viewCutMode.
     */
    public static final byte VIEW_CUT_DIR_V = 0;
    public static final byte VIEW_CUT_DIR_H = 1;
    byte viewCutMode;
    public static final byte VIEW_CUT_MODE_IN = 0;
    public static final byte VIEW_CUT_MODE_OUT = 1;

    boolean bViewOpen;
    int viewOpenTotalTime, viewOpenTime;

	boolean bBox = false;

	public static RoleData[]         roleDatas;
	public static     NpcData[]          npcDatas;
	public static  EnemyData[]           enemyDatas;
	public static  SkillData[]           skillDatas;
	public static  ItemData[]       itemDatas;
	public static  EquipData[]          equipDatas;
	public static DropData[]           dropDatas;
	public static TaskData[]           taskDatas;
	public static TalentData[]       talentDatas;

	ScrollStyledText nowItemText;

	XList DropList;

	int          DropListIndex;
	Item[]  nowDropItem;
	Equip[] nowDropEquip;

    int[]            StrColour;

    int[] 		  DropIcon;
    int 		  IconChange;
	/**
	 * Not final, unlike the other counts here, so it can change at runtime.
	 */
	int	DROP_NUM       = 4;
	ScrollStyledText DropDescribe;

	//--------------------------------------------宠物
	public    static  PetData[]           petDatas;

	public static   SuitData[]         suitDatas;

	public static BoxData[] boxData;

	/**
	 * All three arrays stay null until they are assigned.
	 */
	public static boolean[] boxOpen,shiTouOpen,DouQiOpen;//宝箱、石头、斗气打开状态

	/**
	 * Both fields start at -1 rather than at 0, which is a valid array index.
	 */
	public  int StActId = -1;
	public  int nowBoxId = -1;
	boolean drawBox = false;
	boolean bset = false;

//------------------------  人物  ---------------------------------------
	public MapSprite sprBox;

	public Role role;

	/**
	 * Two file names. The entry at index 0 is marked as the normal one.
	 */
	public String[] role2imgFiles =
        { "n_p2", // 普通
        "y", };


	public String[] role3imgFiles =
        { "n_p3", // 普通
        "y", };

	public Image[] role2Image;
	public Image[] role3Image;
	public ActionSet roleAs2;
	public ActionSet roleAs3;


	/**
	 * 背包
	 */
	public static Bag bag;

	public static  final  int TALENT_LEVEL = 10;
	/**
	 * Sized by TALENT_LEVEL. The array starts with all ten slots null.
	 */
	public static TalentData[] talent =new TalentData[TALENT_LEVEL];

	// 稀有装备栏

    public static final byte RARE_EQUIP_NUM = 3;

	/**
	 * 宠物数组
	 */
	public  static Pet[]  pet = new Pet[3];

	/**移动是否正常*/
	public  boolean bRoleMoveable = true;

	/**
	 * 人物队伍
	 */

    public static final int ROLE_MAX  = 3;

    /**
     * A static Vector shared by all code. Vector synchronizes each single call, but not a sequence
     * of calls.
     */
    public static Vector roleTeam     = new Vector();

    public static Vector leaveRole    = new Vector();
	public static Vector bagFire	= new Vector();
	public static Vector recordCoord	= new Vector();//记录坐标
	public static boolean	bShowFollow	= false;//跟随的开启状态
	/**
	 * Both limits are bytes, so neither can go above 127.
	 */
	public static final byte RECORD_GAP = 5;
	public static final byte RECORD_MAX  = 20;

}
