package com.zalsavel.client;

import com.qq.sms.QQSMS;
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
import com.zalsavel.common.Common;
import com.zalsavel.common.ResPak;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.SmsSender;
import com.zalsavel.common.Sound;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XFont;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;
import com.zalsavel.common.styledtext.StyledText;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.map.DoMap;
import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas and script processor: holds the map, the team, map sprites, the message queue and
 * the say and group-fight text boxes, and drives the main state through the static field state.
 * It also runs as the Runnable of the game loop. Many fields are static, so every Game
 * object shares them, and the static instance field points at one of them.
 * <p>
 * It holds the static data tables filled by the load methods, the team, the bag and the
 * task list, along with the sortID lookups over them, and it has the screen effect controls
 * (fill, flash, cut, open, vibrate),
 * map script markers, map and status drawing, key helpers and the hide handler.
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
    String[] RoleLevelUpText ;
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
	int	showDouQi = -1;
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

	int petRecordID = 0; //玩家捕获的第几个宠物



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
	boolean vs_bRightKeyClose;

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

    private int cpID = 131;
    private String gameID = "304";
    public static Vector mapElements = new Vector();
    public static Vector mapDouQiGrain = new Vector();
    public static Vector elementInScreen = new Vector();
    public String curSceneMap;
    public String curSceneName;
    public String curSceneScript;
    public static boolean bXiuWeiOpened = false;
    public String xiuWeiBakSceneScript;
    public int xiuWeiBakMapX;
    public int xiuWeiBakMapY;
    public byte xiuWeiBakDir;
    public int xiuWeiBakViewMapX;
    public int xiuWeiBakViewMapY;
    public boolean bGetOutXiuWei = false;
    public boolean bInXiuWei = false;
    public static byte flyStatus = 0;
    public final static byte FLY_NO_OPEN = 0;
    public final static byte FLY_OPEN_FREE = 1;
    public final static byte FLY_OPEN_BUY = 2;
    public static int flyID;
    int loadTimes;
    byte screenMoveType;
    /**
     * SCREEN_MOVE_TIME is defined as SCREEN_MOVE_DES + 1, so these values are consecutive, like
     * the FONT_CG and MESSAGE constants below.
     */
    public final static byte SCREEN_MOVE_DES = 0;
    public final static byte SCREEN_MOVE_TIME = SCREEN_MOVE_DES + 1;
    int screenMoveVX;
    int screenMoveVY;
    int screenCenterMapX;
    int screenCenterMapY;
    int screenMoveToX;
    int screenMoveToY;
    int screenBackX;
    int screenBackY;
    int screenMoveTimes;
    int screenMoveTotalTime;
    MapSprite npcFocused;
    private int coverTime;
    private ActionSet coverAs;
    private Image coverImg;
    int mainMenuIndex;
    Image mainMenuIndImg;
    Image mainMenuFontImg;
    /**
     * There are 18 steps that rise from 1 to 3 and fall back to 0, each value held for three
     * entries.
     */
    private int[] mainMove = { 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0 };
    ActionSet menuAs;
    Image menuImg;
    public static Image bubbleImg;
    public final static int BUBBLE_TILE_NUM = 3;
    Vector bubbleSet;
    int foreObjNextBubbleTime;
    int foreObjBubbleTimes;
    int screenStayTimes;
    int screenStayTotalTimes;
    public byte cgFontType;
    public final static byte FONT_CG_LEFT_H = 0;
    public final static byte FONT_CG_RIGHT_H = FONT_CG_LEFT_H + 1;
    public final static byte FONT_CG_LEFT_S = FONT_CG_RIGHT_H + 1;
    public final static byte FONT_CG_RIGHT_S = FONT_CG_LEFT_S + 1;
    public int cgFontSw;
    public int cgFontSh;
    public String[] cgFontText;
    public int cgFontAlpha;
    public int cftxtIndex;
    public int cfIndex[]; // 每行的字符数目
    public int cgFontDrawX;
    public int cgFontDrawY;
    public int cgShowline;
    public int lGap; // 字符行间距
    public int cgFontMove;
    /**
     * 16777215 is 0xFFFFFF, the same value used as the first argument of STYLE_SAY and
     * STYLE_MESSAGE.
     */
    public int cfBgColour = 16777215;
    public int cfColour = 0;
    public int cgFontMH;
    public int cfSpeed;
    public int cfOverTime;
    public boolean bAutoOff;
    public boolean bScriptPause;
    /** ***********************引导过程************************** */
    String phaseStr = null;
    String[] upLevelStr = null;
    int refineIndex = 0;
    /** ******************说话字符部分******************************** */
    public final static Style STYLE_SAY = new Style(16777215, 0, (byte) 2);
    public final static int SAY_LINE_NUM = 2;
    int sayLineIndex;
    StyledText sayText;
    int sayTextWidth;
    String sayName;
    int sayID;
    boolean bHeadLeft;
    ActionSet headAs;
    Image sayRect;
    int sayOpenStep;
    int sayOpenTime;
    int[] sayOpenLineTimes = new int[SAY_LINE_NUM];
    int sayOpenLineCurTime;
    boolean bSayOpened;
    boolean bSayBlink;
    int sayBlinkNextTime;
    int sayBlinkTotalTime;
    int sayBlinkTime;
    /** *********************信息列表******************************** */
    public ResPak resPak;
    public final static Style STYLE_MESSAGE = new Style(16777215, 0, (byte) 0);
    boolean bMessageAlpha = true;
    byte messageType;
    public final static byte MESSAGE_WINDOW = 0;
    public final static byte MESSAGE_SCREEN = MESSAGE_WINDOW + 1;
    public final static byte MESSAGE_EQUATION_TXT = MESSAGE_SCREEN + 1;
    public final static byte MESSAGE_DEFINE = MESSAGE_EQUATION_TXT + 1;
    public int messageW;
    public int messageH;
    boolean bMessageKey0; // 确认关闭
    boolean bMessageKey1; // 立刻关闭
    int MessageKey; // 关闭按键
    boolean bMessageBottom; // 底部显示文字
    boolean bMessageIcon; // 是否包含Icon
    ScrollStyledText message;
    Vector messageSet = new Vector();
    Vector messageParamSet = new Vector();
    byte preMessageState;
    byte preMustLianTiState;
    byte preShowEquip;
    Image loadImg;
    XList recordList;
    Vector particles = new Vector();
    Vector enemySet = new Vector();
    public int fightMessWidth;
    Vector fightMessageSet = new Vector();
    Vector fgMessName = new Vector();
    public int fgMessStep;
    StyledText fgMessText;
    int fgMessLineIndex;
    String fgMessSayName;
    boolean bfgMessOpened;
    int fgMessOpenTime;
    int[] fgMessOpenLineTimes = new int[SAY_LINE_NUM];
    int fgMessOpenLineCurTime;
    public boolean bShine;
    public int shineTime;
    public int shineTotleTime;
    public int shineSpeed;
    Image img_screenShine;
    Hashtable mapScriptHT = new Hashtable();
    boolean bMapFlyable;
    boolean bMapXiXingAble;
    boolean bEnemyShown;
    boolean bDouQiShown;
    public static Image img_spot;
    boolean bMapPatrol;
    String mapPatrolScript;
    private int rolePreCellX;
    private int rolePreCellY;
    /** 以下为购买参数 */
    public static int buyMoneyCount = 0;
    public static int buyDouQiCount = 0;
    public static boolean bBuyMust;
    public static boolean bBuyXiXing;
    public static boolean bBuyRelive;
    public static boolean bBuyPet;
    public static boolean bBuyFly;
    public static boolean bDouQiReduce = false;
    public static boolean bDoubleExp = false;
    public static boolean bExpState = false;
    public static boolean bDoubleMoney = false;
    int DQLTnum = 0;
    public static int DQLTagile = 0;
    int DQLTshowNum = 0;
    /** 以上为购买参数 */
    boolean bSceneFlyable;
    Vector scrollMsgs = new Vector();
    
    public boolean bShowingMsg;
    
    static final int SCROLL_MSG_STEP = 4;
    
    int msgScrollTimes;
    
    /** 任务 */
    public static Vector gameTasks = new Vector();
    
    TaskData taskShowing;
    
    ScrollStyledText taskInfoST;
    
    XList taskAcceptList;
    
    ScrollStyledText choiceInfoST;
    
    XList choiceList;
    
    boolean bChoiceClosable;
    
    public boolean isExpOk;
    
    public int[] curExp;
    
    public boolean[] isLevelUp;
    
    public int[] fightGetExp;
    
    public static final int iBarMaxWidth = 100;
    
    public static final int iBarMaxHeight = 8;
    
    public static final int EXP_ADD_VALUE = 131;
    
    Sound music;
    
    String curMusicFile;
    
    String curSceneMusicFile;
    
    int musicVolume;
    
    boolean bSpeedUp;
    
    /** *************DB相关参数*********************** */
    public static final String DB_NAME = "TianZhuDB"; // 存档的名称
    /**
     * Sets the size of bDbHasRecords, recordNames and recordTimes, and the number of header
     * records created in loadDbList.
     */
    public static final int DB_NUM = 3; // 存档的总数
    public static final String DB_SET_NAME = "TianZhuSet";
    public boolean[] bDbHasRecords = new boolean[DB_NUM];
    public String[] recordNames = new String[DB_NUM];
    public String[] recordTimes = new String[DB_NUM];
    public static int RECORD_VERSION = 100; // 版本控制
    boolean bLoadGame;
    
    /** ******************读取记录参数*********************** */
    byte loadRoleDir;
    int loadRoleMapX;
    int loadRoleMapY;
    int loadViewMapX;
    int loadViewMapY;
    int showSceneNameTimes;  // 显示出进入场景的场景名称的时间
    public final static int SHOW_SCENENAME_TIMES_MAX = 50;
    /**
     * MAP_POS_X and MAP_POS_Y are parallel, with 17 entries each. The same index selects one x,y
     * pair, so entries must be added or removed in both.
     */
    public final static int[] MAP_POS_X = { 114, 98, 132, 100, 70, 40, 159, 95, 70, 41, 178, 169, 202, 107, 72, 131, 101 };
    public final static int[] MAP_POS_Y = { 68, 61, 70, 77, 58, 76, 74, 92, 108, 97, 64, 32, 62, 44, 31, 117, 124 };
    int mapPosIndex;
    Image skillIcon;
    Image imgMask;
    int drawSkillEffectCount;
    static int DRAW_SKILL_EFFECT_TIME = 5;
    int setClipHeightCount = 232;
    public final static String[] LOADING_HINTS = { "与NPC对话会有意外的收获哦", "完成任务后请及时存档", "为保证财产安全请及时存档", "及时更新装备可以降低战斗难度", "战斗商店可购买高效药品", "无极阵中有许多给力的装备", "修炼的提高会给战斗带来很多帮助", "完成支线任务可以得到很多好东西", "剧情和对话也是很有趣的", "不知道该干什么了就查看任务提示吧", "有些武器上自带了异常效果", "好好喂养你的天兽会给你的战斗很多帮助" };
    String[] loadingStrs;
    int autoSkillCount;
    static final int AUTO_SKILL = 15;
    String useItemInfo;
    int drawUseItemInfoX;
    static final int useItemStep = 6;
    int useItemInfoShowTimeCount;
    static final int useItemInfoShowTime = 10;
    
    ScrollStyledText textST;
    
    /** ******keyCode lock*** */
    boolean bKeyLocked;
    /**
     * The values are descending powers of two, each half of the one before.
     */
    private final static int[] CELL_MOVE_VALUE = { 8, 4, 2, 1 };
    public final static int OFFSET_CELL_NUM = 8;
    /**
     * OFFSET_CELL_X and OFFSET_CELL_Y are parallel 4 by 8 tables, so row r and column c give one
     * (x, y) offset. In rows 0 and 1, x steps by ±1 and ±2 while y alternates 0 and ±1. Rows 2 and
     * 3 swap those roles.
     */
    public final static int[][] OFFSET_CELL_X = {
            { -1, -1, -2, -2, +1, +1, +2, +2 }, 
            { -1, -1, -2, -2, +1, +1, +2, +2 },
            { 0, -1, 0, -1, 0, -1, 0, -1 }, 
            { 0, +1, 0, +1, 0, +1, 0, +1 } };
    public final static int[][] OFFSET_CELL_Y = {
            { 0, -1, 0, -1, 0, -1, 0, -1 }, 
            { 0, +1, 0, +1, 0, +1, 0, +1 },
          { -1, -1, -2, -2, +1, +1, +2, +2 }, 
          { -1, -1, -2, -2, +1, +1, +2, +2 } };
    /** ********************动态资源******************* */
    // 资源路径
    static public String IMG_TYPE = ".png";
    static public String IMG_PATH = "/pic/";
    public static String ACTION_PATH = "/action/";
    public static String PAK_PATH = "/pak/";
    /** *********************固定资源******************* */
    static public ActionSet faceAs;
    static public Image rectImg;
    static public Image rectrImg;
    static public Image key0Img;
    static public Image arImg;
    static public Image sayArImg;
    public Fight2 fight;
    public static GameMenu gameMenu;
    public boolean bXiXingShown;
    public final static int XIXING_FREE_COUNT = 5;
    public int xiXingCount;
    int xiXingTime;
    public static ActionSet xiXingAs;
    // cg 相关
    public static int CG_TEXT_HEIGHT = 60;
    public static int CG_TEXT_EDGE_HEIGHT = 10;
    public final static Style STYLE_CG_TEXT = new Style(61695, 0, (byte) 0);
    ScrollStyledText cgText;
    boolean bCgTextBackColor;
    int cgTextBackColor;
    int cgTextBackColorAlpha;
    public static int CG_IMG_EDGE_TOP = 10;
    public static int CG_IMG_STAY_TIME = 10;
    Image showImg;
    int showImageTime;
    int cgImgMoveStep;
    byte cgImgMoveDir;
    String cgSkipScript;
    public final static byte VIBRATE_TYPE_H = 0;
    public final static byte VIBRATE_TYPE_V = 1;
    public final static byte VIBRATE_TYPE_L = 2;
    private boolean bVibrate;
    private int vibrateTotalTime;
    private int vibrateTime;
    private int vibrateScope;
    private byte vibrateType;
    private int vibrateX;
    private int vibrateY;
    int fightBackColor;
    int fightBackColorAlpha;
    public Vector infoShowSet;
    public Vector infoShowTimeSet;
    public int infoShowNum;
    public int infoShowTime;
    Image logoImg;
    int logoColour = 0xff9200;

    XList buyList;
    public static String[] BuyListStrs={"超值兑换银两","天力礼包","天力消耗减半","天兽满级","角色提升一阶（10星）","进入随身商店","御珠飞行","激活青莲（2倍经验）"};
    public static String  XiXingHintStr="获取无限使用吸星大法的功能，请到“锦囊”中购买。";
    public static String XiXingStr="吸星大法";
    public static String STR_FUNC_LOCK="该功能尚未开启";
    public static String STR_FUNC_NOB_LOCK="该功能尚未开启，激活后可在商城中购买";
    public static String STR_FUNC_BOUGHT="该功能已购买，请返回。";
    public Image img_menuIcon;
    public Image img_shopIcon;
    public int menu_y;
    int menu_Y_index;
    public Image img_cgReturn;
    public Image img_menuBiaoZhi;
    public Image img_menuKey;
    public Image img_menuKey_g;
    public Image img_yuanShen;
    public Image img_yuanShenPian;
    public Image img_yuanShenKuang;
    int keyPress = -1;
    /**
     * keyPressX and keyPressY are parallel, with five entries each, and some coordinates are -1.
     */
    int[] keyPressX = { 105, 116, 116, -1, 231 };
    int[] keyPressY = { 43, -1, 107, 53, 53 };
    public Image img_key;
    public Image[] img_keyPress;
    public Image img_yes;
    public Image img_no;
    public Image img_loading0;
    public Image img_loading1;
    public Image[] img_keyIcon;
    QQNetWork qqNet;
    /**
     * The 15 values are negative because the top byte of each int is set.
     */
    public static final int[] SCENE_NAME_COLOR = { -1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145, -8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725 };
    boolean bmenuY;   //标识下拉菜单

    public Game() {
        this.setFullScreenMode(true);
        // instance is set before the helpers and QQNetWork below are built, so they can already
        // reach this Game.
        instance = this;
        // Fixes the UI area to 320 by 240 starting at the origin.
        Common.initUIBounds(0,0, uiWidth, uiHeight);
        Common.init();

        Tool.init();


        qqNet = new QQNetWork(DoMidlet.instance, DoMidlet.display, this, Integer.parseInt(gameID), cpID);
        initQQSms();
        // The slot headers are loaded, or created, before anything can call saveDbList or
        // saveRecord.
        loadDbList();
        fight = new Fight2();
        loadGameSet();

     
        state = STATE_LOGO;

        logoImg = Tool.createImage("/sp.png");
    }






    public void start() {
        // A second call does nothing while a thread exists, so only one game loop is ever started.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * The game loop: one update every MILLIS_PRE_UPDATE ms until DoMidlet.bRunning clears. While
     * the game is hidden only the pause screen is drawn, and the back soft key resumes.
     */
    public void run() {
        while (DoMidlet.instance.bRunning) {
            long begin = System.currentTimeMillis();
            try {
                if (bHideNotify) {
                    if (Common.isKeyPressed(Common.isButtonOkOnLeft() ? 10 : 9, true)) {
                        bHideNotify = false;
                        Common.clearKeyStates();
                        startMusic();
                    }
                    // The pause screen is still, so it is drawn only twice.
                    if (repaint < 2) {
                        repaint++;
                        repaint();
                        serviceRepaints();
                    }
                } else {
                    checkScreenError();
                    handleKeyPressed();
                    handleKeyReleased();
                    // script_call only names the file; it is started here, one script at a time.
                    if (scriptFileToRun != null) {
                        scriptFileRunning = scriptFileToRun;
                        scriptFileToRun = null;
                        if (script == null) {
                            script = new DoScript(this);
                        }
                        script.startScript(scriptFileRunning);
                    }
                    if (script != null) {
                        script.cycle();
                    }
                    cycle();
                    Tool.countTimes++;
                    repaint();
                    serviceRepaints();
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            long wait = MILLIS_PRE_UPDATE - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        closeMusic();
        DoMidlet.instance.notifyDestroyed();
    }

    public byte getScriptState() {
        return scriptState;
    }

    public void setScriptState(byte state) {
        scriptState = state;
    }
    
    public void saveDbList( int index )
    {
        // Only indexes below DB_NUM are written, and larger ones return without touching the
        // store.
        if ( index >= DB_NUM )
            return;
        ByteArrayOutputStream bos =null;
        DataOutputStream dos =null;
        
        try
        {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream( bos );
            bDbHasRecords[ index ] = true;
            // Header layout is a boolean, a UTF name, then month, day, hour and minute as ints.
            // loadDbList reads the same fields in the same order, so both methods must change
            // together.
            dos.writeBoolean( bDbHasRecords[ index ] );
            recordNames[ index ]=curSceneName;
            // A null scene name is stored as an empty string, because writeUTF needs a non-null
            // value and the reader always expects a string here.
            if ( curSceneName != null )
            {
                dos.writeUTF( curSceneName );
            }
            else
            {
                dos.writeUTF( "" );
            }

            Calendar calendar = Calendar.getInstance();

            	// Calendar.MONTH counts from 0, so January gives 0 and is stored as 1.
            	int month=calendar.get(Calendar.MONTH)+1;
            	int day=calendar.get(Calendar.DAY_OF_MONTH);
            	// This local hour shadows the field hour, which stays unchanged.
            	int hour=calendar.get(Calendar.HOUR_OF_DAY);
            	int min=calendar.get(Calendar.MINUTE);
                dos.writeInt( month );
                dos.writeInt( day );
                dos.writeInt( hour );
                dos.writeInt( min );
                // The minute is not zero-padded. For example, 9:05 on 3 March is shown as "3/3
                // 9:5". The same format is rebuilt in loadDbList.
                recordTimes[ index ] = day+"/"+month+" "+hour+":"+min;
       
            dos.flush();
            bos.flush();
            byte[] data = bos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore( DB_NAME, true );
            // Record ids in a record store start at 1, so slot i lives in record i + 1. setRecord
            // only works if that record already exists, which loadDbList guarantees by creating
            // DB_NUM records when the store is empty.
            rs.setRecord( index + 1, data, 0, data.length );
            rs.closeRecordStore();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if ( dos != null )
                    dos.close();
                if ( bos != null )
                    bos.close();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }
    }

    public void loadDbList()
    {
    	ByteArrayOutputStream bos = null;
    	DataOutputStream dos = null;
    	ByteArrayInputStream bis = null;
    	DataInputStream dis = null; 
        try
        {
            RecordStore rs = RecordStore.openRecordStore( DB_NAME, true );
            if ( rs.getNumRecords() == 0 )
            {
                // Fills an empty store with DB_NUM one-byte "no record" headers so that record ids
                // 1..DB_NUM exist before saveDbList calls setRecord on them.
                for ( int i = 0; i < DB_NUM; i++ )
                {
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream( bos );
                    bDbHasRecords[ i ] = false;
                    dos.writeBoolean( bDbHasRecords[ i ] );
                    dos.flush();
                    bos.flush();
                    byte[] data = bos.toByteArray();
                    rs.addRecord( data, 0, data.length );
                }
            }
            else
            {
                for ( int i = 0; i < DB_NUM; i++ )
                {
                    byte[] data = rs.getRecord( i + 1 );
                    bis = new ByteArrayInputStream( data );
                    dis = new DataInputStream( bis );
                    bDbHasRecords[ i ] = dis.readBoolean();
                    System.out.println("bDbHasRecords[i] = " + bDbHasRecords[ i ]);
                    // The name and time are read only when the flag is set, which matches the
                    // short header written for empty slots. The names and times of empty slots
                    // stay null.
                    if ( bDbHasRecords[ i ] )
                    {
                        recordNames[ i ] = dis.readUTF();
                        int month = dis.readInt();
                        int day = dis.readInt();
                        int hour = dis.readInt();
                        int min = dis.readInt();
                        recordTimes[ i ] = day + "/" + month + " " + hour + ":" + min;
                        System.out.println("recordTimes[i] = " + recordTimes[ i ]);
                    }
                }
            }
            rs.closeRecordStore();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // dos and bos are set only when the store is created, and dis and bis only when it
                // is read. Only the streams from the last loop pass are closed here.
                if ( dos != null )
                    dos.close();
                if ( bos != null )
                    bos.close();
                if (dis != null)
                	dis.close();
                if (bis != null)
                	bis.close();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }
    }

    public void saveRecord(int dbIndex, byte[] data) {
        try {
            // Each slot has its own store named DB_NAME plus the index, for example "TianZhuDB0"
            // for slot 0, and it holds a single record with id 1.
            RecordStore rs = RecordStore.openRecordStore(DB_NAME + dbIndex, true);
            // The first save adds record 1, and later saves overwrite it in place.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            // The slot header is updated only after the data record is written. If opening or
            // writing the store throws, the header is left unchanged.
            saveDbList(dbIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
	public byte[] loadRecord(int dbIndex)
    {
		try
		{
            byte[] data;
            // Passing true creates the store when it does not exist, so a slot never saved comes
            // back empty and returns null.
            RecordStore rs= RecordStore.openRecordStore(DB_NAME+dbIndex,true);
            if (rs.getNumRecords() == 0)
            {
                rs.closeRecordStore();
                return null;
            }
            // A save slot holds one record, always at id 1.
            data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		}
		catch (Exception e) 
		{  
			e.printStackTrace();
			return null;
		}
	}
	public void saveGame(int dbIndex)
    {			
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try
		{
			//以下一定要按次序写好，读存档时也按次序读取，顺序不能错
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			dos.writeInt(RECORD_VERSION); //存档版本
			Object[] obs = DoScript.getAllValues();
			// getAllValues returns names and Integer values alternately; 8 entries give 4 pairs,
			// each written as a UTF name then an int.
			int valueNum = obs.length/2;
			dos.writeInt(valueNum);
			for(int i=0;i<valueNum;i++)
			{
				dos.writeUTF((String)obs[i*2]);
				dos.writeInt(((Integer)obs[i*2+1]).intValue());
			}
			dos.writeUTF(curSceneScript);
			dos.writeByte(role.curDir);
			dos.writeInt(role.mapX);
			dos.writeInt(role.mapY);
			dos.writeInt(viewMapX);
			dos.writeInt(viewMapY);
			int rn = roleTeam.size();
			dos.writeInt(rn);
			for(int i=0;i<rn;i++)
			{
				Role rl = (Role)roleTeam.elementAt(i);
				dos.writeShort(rl.sortID);
				for(int j=0;j<rl.equips.length;j++)
				{
					// An empty equipment slot is a single -1; a filled slot is its sortID followed
					// by exactly three stone shorts.
					if(rl.equips[j]==null)
					{
						dos.writeShort(-1);
					}
					else
					{
						dos.writeShort(rl.equips[j].data.sortID);
						for(int m=0;m<3;m++)
						{
							// Holes beyond holeNum, or an equip without a stone array, are still
							// written as -1 so every filled slot takes the same four shorts.
							if(rl.equips[j].stone!=null&&m<rl.equips[j].data.holeNum)
							{
								if(rl.equips[j].stone[m]!=null)
								{
									dos.writeShort(rl.equips[j].stone[m].sortID);
								}
								else
								{
									dos.writeShort(-1);
								}
							}
							else
							{
								dos.writeShort(-1);
							}
						}
					}
				}
				dos.writeShort(rl.level);
				int len = rl.skills.size();
				dos.writeInt(len);
				for(int j=0;j<len;j++)
				{
					SkillData sk = (SkillData)rl.skills.elementAt(j);
					dos.writeInt(sk.sortID);
				}
				dos.writeInt(rl.hp);
				dos.writeInt(rl.mp);
				dos.writeInt(rl.curExp);
				dos.writeInt(rl.toplimitHp);
				dos.writeInt(rl.toplimitMp);
				dos.writeInt(rl.toplimitAtt);
				dos.writeInt(rl.toplimitDef);
				dos.writeInt(rl.toplimitCrit);
				dos.writeInt(rl.toplimitMiss);
				dos.writeInt(rl.talentLv);
				dos.writeInt(rl.TalentHpMax);
				dos.writeInt(rl.TalentMpMax);
				dos.writeInt(rl.TalentAttack);
				dos.writeInt(rl.TalentDefend);
				dos.writeInt(rl.TalentCrit);
				dos.writeInt(rl.TalentMiss);
			}
			rn = leaveRole.size();
			dos.writeInt(rn);
			for(int i=0;i<rn;i++)
			{
				Role rl = (Role)leaveRole.elementAt(i);
				dos.writeShort(rl.sortID);
				for(int j=0;j<rl.equips.length;j++)
				{
					if(rl.equips[j]==null)
					{
						dos.writeShort(-1);
					}
					else
					{
						dos.writeShort(rl.equips[j].data.sortID);
						for(int m=0;m<3;m++)
						{
							if(rl.equips[j].stone!=null&&m<rl.equips[j].data.holeNum)
							{
								if(rl.equips[j].stone[m]!=null)
								{
									dos.writeShort(rl.equips[j].stone[m].sortID);
								}
								else
								{
									dos.writeShort(-1);
								}
							}
							else
							{
								dos.writeShort(-1);
							}
						}
					}
				}
				dos.writeShort(rl.level);
				int len = rl.skills.size();
				dos.writeInt(len);
				for(int j=0;j<len;j++)
				{
					SkillData sk = (SkillData)rl.skills.elementAt(j);
					dos.writeInt(sk.sortID);
				}
				dos.writeInt(rl.hp);
				dos.writeInt(rl.mp);
				dos.writeInt(rl.curExp);
				dos.writeInt(rl.toplimitHp);
				dos.writeInt(rl.toplimitMp);
				dos.writeInt(rl.toplimitAtt);
				dos.writeInt(rl.toplimitDef);
				dos.writeInt(rl.toplimitCrit);
				dos.writeInt(rl.toplimitMiss);
				dos.writeInt(rl.talentLv);
				dos.writeInt(rl.TalentHpMax);
				dos.writeInt(rl.TalentMpMax);
				dos.writeInt(rl.TalentAttack);
				dos.writeInt(rl.TalentDefend);
				dos.writeInt(rl.TalentCrit);
				dos.writeInt(rl.TalentMiss);
			}
			dos.writeBoolean(bShowFollow);
			dos.writeBoolean(role.bFly);
			//背包
			dos.writeInt(bag.money);
			dos.writeInt(bag.yuanShen);
			int[] itns = bag.getAllItems();
			if(itns==null)
			{
				dos.writeShort(0);
			}
			else
			{
				// getAllItems gives id and count alternately; 6 ints are written as a count of 3
				// followed by all 6 shorts.
				dos.writeShort(itns.length/2);
				for(int i=0;i<itns.length;i++)
				{
					dos.writeShort(itns[i]);
				}
			}
			int[] eqns = bag.getAllEquips();
			if(eqns!=null)
			{
				// The count comes from getAllEquips while the entries come from walking
				// bag.equips, so the two must describe the same equips.
				dos.writeShort(eqns.length);
				
				for(int i=0;i<bag.equips.length;i++)
				{
					for(int j=0;j<bag.equips[i].size();j++)
					{
						Equip ep = (Equip)bag.equips[i].elementAt(j);
						dos.writeShort(ep.data.sortID);
						for(int m=0;m<3;m++)
						{
							if(ep.stone!=null&&m<ep.data.holeNum)
							{
								if(ep.stone[m]!=null)
								{
									dos.writeShort(ep.stone[m].sortID);
								}
								else
								{
									dos.writeShort(-1);
								}
							}
							else
							{
								dos.writeShort(-1);
							}
						}
					}
				}
			}
			else
			{
				// -1 marks an absent equip list; loadGame reads nothing more for it because it
				// only loops when the count is above 0.
				dos.writeShort(-1);
			}
			int tn = gameTasks.size();
			dos.writeShort(tn);
			if(tn>0)
			{
				// Tasks are written from last to first and addTask gets them back in that written
				// order.
				for(int i=tn-1;i>=0;i--)
				{
					GameTask gt = (GameTask)gameTasks.elementAt(i);
					dos.writeShort(gt.taskData.sortID);
					dos.writeByte(gt.status);
				}
			}
			dos.writeByte(flyStatus);
			// 存名字
		    for(int i=0;i<roleDatas.length;i++){
		    	dos.writeUTF(roleDatas[i].name);
		    }
		    // 存己开过的宝箱
		    for(int i=0;i<boxOpen.length;i++)
		    {
		    	dos.writeBoolean(boxOpen[i]);
		    }
		    for(int i=0;i<shiTouOpen.length;i++)
		    {
		    	dos.writeBoolean(shiTouOpen[i]);
		    }
		    for(int i=0;i<DouQiOpen.length;i++)
		    {
		    	dos.writeBoolean(DouQiOpen[i]);
		    }
		    dos.writeInt(DQLTnum);
		    dos.writeInt(DQLTagile);
		    // 存灵宠
		    for(int i=0;i<pet.length;i++)
		    {
		        dos.writeByte(pet[i].data.level);
		        dos.writeInt(pet[i].data.nowRaise);
		    }
		    // Only the number of pets out on the map is kept, not which ones.
		    int en = bagFire.size();
			dos.writeInt(en);
			
			// 是否跟随宠物
			if(Role.pet != null)
            	dos.writeShort(Role.pet.data.sortID);
            else
            	dos.writeShort(-1);
			
			dos.flush();
			bos.flush();
			// On any exception above, saveRecord is never reached and the earlier record stays as
			// it was.
			byte[] data = bos.toByteArray();
			saveRecord(dbIndex,data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Restores the state written by saveGame; an exception partway through leaves whatever was
	 * read up to that point in place.
	 */
	public void loadGame(int dbIndex)
    {
		scriptFinish();
		StActId = 0;
		byte[] data = loadRecord(dbIndex);
		if(data==null)
		{
			// With no record, nothing is loaded and the scripts are already finished.
			return;
		}
		else
		{
			loadRolesRes();
		}
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		// These sizes decide how many flags are read, so they must equal the array lengths in use
		// when saving.
		boxOpen = new boolean[120];
		shiTouOpen = new boolean[60];
		DouQiOpen = new boolean[670];
		try
		{
			bis = new ByteArrayInputStream(data);
			dis = new DataInputStream(bis);
			int recordVersion = dis.readInt();
			// Any other version stops reading after the version int.
			if (recordVersion == 100)
			{
				int valueNum = dis.readInt();
				for(int i=0;i<valueNum;i++)
				{
					String key = dis.readUTF();
					int value = dis.readInt();
					DoScript.setVar(key, value);
				}
				curSceneScript = dis.readUTF();
				loadRoleDir = dis.readByte();
				loadRoleMapX = dis.readInt();
				loadRoleMapY = dis.readInt();
				loadViewMapX = dis.readInt();
				loadViewMapY = dis.readInt();
				roleTeam.removeAllElements();
				
				int rn = dis.readInt();
				for(int i=0;i<rn;i++)
				{
				int rid = dis.readShort();
				
				Role rl = new Role(getRoleData(rid));
				
				for(int j=0;j<rl.equips.length;j++)
				{
					int eqid = dis.readShort();
					
					if(eqid>=0)
					{
						rl.equips[j] = new Equip(getEquipData(eqid));
						
						for(int m=0;m<3;m++)
						{
							short itID = dis.readShort();
							
							// Only stone ids above 0 are inlaid; -1 placeholders are read and
							// dropped.
							if(itID>0)
							{
								rl.equips[j].inlayStone(getItemData(itID));
								
							}
						}
					}
					else
					{
						rl.equips[j] = null;
					}
				}
				rl.setLevel(dis.readShort());
				
				int len = dis.readInt();
				for(int j=0;j<len;j++)
				{
					rl.addSkill(getSkillData(dis.readInt()));
					
				}
				rl.hp = dis.readInt();
				// The int is narrowed to short, so a value outside the short range wraps.
				rl.mp = (short)dis.readInt();
				rl.curExp = dis.readInt();
				rl.toplimitHp = dis.readInt();
				rl.toplimitMp = dis.readInt();
				rl.toplimitAtt = dis.readInt();
				rl.toplimitDef = dis.readInt();
				rl.toplimitCrit = dis.readInt();
				rl.toplimitMiss = dis.readInt();
				
				rl.talentLv = dis.readInt();
				rl.TalentHpMax = dis.readInt();
				rl.TalentMpMax = dis.readInt();
				rl.TalentAttack = dis.readInt();
				rl.TalentDefend = dis.readInt();
				rl.TalentCrit = dis.readInt();
				rl.TalentMiss = dis.readInt();
				
				rl.refreshNature();
				
				// The member with sortID 0 becomes the main role.
				if(rl.sortID==0)//主角
				{
					role = rl;
				}
				rl.loadRes();
				addRole(rl);
				addMapElement(rl);
				}
				// Team positions are set only after every member has been read and added.
				setRoleTeamPos(loadRoleMapX,loadRoleMapY,loadRoleDir);
				
				
				leaveRole.removeAllElements();
				
				rn = dis.readInt();
				for(int i=0;i<rn;i++)
				{
				
				int rid = dis.readShort();
				Role rl = new Role(getRoleData(rid));
				for(int j=0;j<rl.equips.length;j++)
				{
					int eqid = dis.readShort();
					
					if(eqid>=0)
					{
						rl.equips[j] = new Equip(getEquipData(eqid));
						for(int m=0;m<3;m++)
						{
							short itID = dis.readShort();
							if(itID>0)
							{
								rl.equips[j].inlayStone(getItemData(itID));
								
							}
						}
					}
					else
					{
						rl.equips[j] = null;
					}
				}
				rl.setLevel(dis.readShort());
				int len = dis.readInt();
				for(int j=0;j<len;j++)
				{
					rl.addSkill(getSkillData(dis.readInt()));
					
				}
				rl.hp = dis.readInt();
				rl.mp = (short) dis.readInt();
				rl.curExp = dis.readInt();
				rl.toplimitHp = dis.readInt();
				rl.toplimitMp = dis.readInt();
				rl.toplimitAtt = dis.readInt();
				rl.toplimitDef = dis.readInt();
				rl.toplimitCrit = dis.readInt();
				rl.toplimitMiss = dis.readInt();
				
				rl.talentLv = dis.readInt();
				rl.TalentHpMax = dis.readInt();
				rl.TalentMpMax = dis.readInt();
				rl.TalentAttack = dis.readInt();
				rl.TalentDefend = dis.readInt();
				rl.TalentCrit = dis.readInt();
				rl.TalentMiss = dis.readInt();
				
				rl.refreshNature();
				leaveRole.addElement(rl);
				
				}
				// Copies the first talent.length entries, so talentDatas must hold at least that
				// many.
				for(int i=0;i<talent.length;i++)
				{
					talent[i] = talentDatas[i];
				}
				bShowFollow = dis.readBoolean();
				// The flag goes to the role set while reading the team, before role is reset to
				// the first team member.
				role.bFly = dis.readBoolean();
				role = (Role)roleTeam.firstElement();
				// The flight state shown follows the script variable fly, not the flag just read.
				if(DoScript.getVar(VAR_FLY)==0)
				{
					setRoleFly(false);
				}
				else {
					setRoleFly(true);
				}
				
				addMapElement(role);
				//背包
				bag = new Bag();
				
				bag.money = dis.readInt();
				bag.yuanShen = dis.readInt();
				// Each item is an id then its count, matching the pairs written by saveGame.
				int itns = dis.readShort();
				
				if(itns>0)
				{
					for(int i=0;i<itns;i++)
					{
					ItemData it = getItemData(dis.readShort());
					int num = dis.readShort();
					bag.addItem(it, num);
					
					}
				}
				
				int eqns = dis.readShort();
				if(eqns>0)
				{
					for(int i=0;i<eqns;i++)
					{
						short epid = dis.readShort();
						
						EquipData eqData = getEquipData(epid);
						int num = 1;
						Equip ep = new Equip(eqData);
						for(int j=0;j<3;j++)
						{
							short itID = dis.readShort();
							if(itID>0)
							{
								ep.inlayStone(getItemData(itID));
							}
						}
						bag.addEquip(ep, num);
					}
				}
				
				gameTasks.removeAllElements();
				int tn = dis.readShort();
				if(tn>0)
				{
					for(int i=0;i<tn;i++)
					{
						GameTask gt = addTask(dis.readShort());
						gt.status = dis.readByte();
					}
				}
				flyStatus = dis.readByte();
				// One name per entry of roleDatas, so its length must not change between save and
				// load.
				for(int i=0;i<roleDatas.length;i++){
					roleDatas[i].name = dis.readUTF();
			    }
				for(int i=0;i<boxOpen.length;i++)
			    {
					boxOpen[i] = dis.readBoolean();
			    }
				for(int i=0;i<shiTouOpen.length;i++)
			    {
						shiTouOpen[i] = dis.readBoolean();
			    }
				for(int i=0;i<DouQiOpen.length;i++)
			    {
					DouQiOpen[i] = dis.readBoolean();
			    }
				DQLTnum = dis.readInt();
				DQLTagile = dis.readInt();
				// 读取宠物信息
				for(int i=0;i<pet.length;i++)
	               {
				
                   int PetID = i;
                   pet[i] = new Pet(petDatas[PetID]);
                   byte lv =  dis.readByte();
                   pet[i].data.nowRaise =  dis.readInt();
                   // A bought pet is always raised to level 120, whatever level was stored.
                   if (bBuyPet) {
       				lv = 120;
       			}
                   // The level is rebuilt by repeated UpLevel calls from a fresh Pet, not by
                   // setting it directly.
                   for (int j = 0; j < lv; j++) {
       				pet[i].UpLevel();
       				}
	               }
				int en = dis.readInt();
					bagFire.removeAllElements();
					// The first en pets by index are put back on the map.
					for(int i=0; i<en; i++){
						script_addFire(pet[i].data.sortID);
					}
				
				int MapPetID =   dis.readShort();
				// Only 0 to 2 selects a following pet; -1 and any other value clear it.
				if(MapPetID>=0&&MapPetID<=2) {
					Role.changePet(MapPetID);
				} else {
					Role.changePet(-1);
				}
				}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		} finally {
			try {
				if (dis != null)
					dis.close();
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}		//	对话边框图
	public void gotoStartMusic()
	{
		// The logo image is no longer needed once the cover starts.
		logoImg = null;
		
		resPak = new ResPak("/res.pak");
		rectrImg = resPak.loadImage("/biankuang2"+IMG_TYPE);
		rectImg = resPak.loadImage("/biankuang"+IMG_TYPE);
		coverImg = (Tool.createImage("/pic/fengmian"+IMG_TYPE));
		Image [] imgs = new Image[4];
		imgs[ 0] = (Tool.createImage("/pic/sg"+IMG_TYPE));
        
        imgs[ 1] = (Tool.createImage("/pic/g_3"+IMG_TYPE));
        imgs[ 2] = (Tool.createImage("/pic/g_4"+IMG_TYPE));
        imgs[ 3] = (Tool.createImage("/pic/g_5"+IMG_TYPE));
        coverAs = ActionSet.createActionSet("/pic/sg.a2", imgs);
		// State 1 is entered only after the cover images and action set are loaded. A key pressed
		// during the logo does not answer the prompt.
		Common.clearKeyStates();
		state=STATE_START_MUSIC;
	}

	/**
	 * The main menu: its images are loaded once, the selection starts on the first entry and the
	 * title music plays.
	 */
	public void gotoMain()
	{
		if (mainMenuIndImg == null) {
			mainMenuIndImg = Tool.createImage(IMG_PATH + "mainmenuind" + IMG_TYPE);
			mainMenuFontImg = Tool.createImage(IMG_PATH + "mainmenufont" + IMG_TYPE);
			bubbleImg = Tool.createImage(IMG_PATH + "bubble" + IMG_TYPE);
			arImg = Tool.createImage(IMG_PATH + "ar" + IMG_TYPE);
		}
		bubbleSet = new Vector();
		mainMenuIndex = 0;
		stateTimes = 0;
		Common.clearKeyStates();
		startMusic("main");
		state = STATE_MAIN;
	}

	/**
	 * Starts a new game (dbIndex -1) or the game saved in slot dbIndex. The tables are read anew,
	 * so names and values changed in an earlier game do not carry over; the scene script then
	 * loads the map.
	 */
	public void startGame(int dbIndex)
	{
		loadRoleDatas("/data/role.dat");
		loadNpcDatas("/data/npc.dat");
		loadEnemyDatas("/data/enemy.dat");
		loadSkillDatas("/data/skill.dat");
		loadItemDatas("/data/item.dat");
		loadEquipDatas("/data/equip.dat");
		loadDropDatas("/data/drop.dat");
		loadTaskDatas("/data/task.dat");
		loadTalentDatas("/data/talent.dat");
		loadBoxData("/data/box.dat");
		loadPetData("/data/pet.dat");
		loadSuitData("/data/suit.dat");
		DoScript.initScript();

		clearGameRes();
		gameMenu = new GameMenu();
		infoShowSet = new Vector();
		infoShowTimeSet = new Vector();
		millisecond = 0;
		second = 0;
		minute = 0;
		hour = 0;
		bTimeAdd = true;
		if (dbIndex < 0) {
			loadRolesRes();
			role = new Role(roleDatas[0]);
			role.loadRes();
			addRole(role);
			bag = new Bag();
			for (int i = 0; i < talent.length; i++) {
				talent[i] = talentDatas[i];
			}
			for (int i = 0; i < pet.length; i++) {
				pet[i] = new Pet(petDatas[i]);
			}
			boxOpen = new boolean[120];
			shiTouOpen = new boolean[60];
			DouQiOpen = new boolean[670];
			DQLTnum = 0;
			DQLTagile = 0;
			flyStatus = FLY_NO_OPEN;
			bShowFollow = false;
			script_call("start");
		} else {
			loadGame(dbIndex);
			// script_loadFinish puts the team and the view back where they were saved.
			bLoadGame = true;
			script_call(curSceneScript);
		}
	}

	/**
	 * Loads what every scene draws: the dialogue, message and loading frames, the HUD, the icon
	 * sheets, the emotes and the shared role sets.
	 */
	public void loadRolesRes()
	{
		img_loading1 = Tool.createImage(IMG_PATH + "loading1" + IMG_TYPE);
		sayRect = Tool.createImage(IMG_PATH + "sayrect" + IMG_TYPE);
		key0Img = Tool.createImage(IMG_PATH + "key0" + IMG_TYPE);
		img_cgReturn = Tool.createImage(IMG_PATH + "cgreturn" + IMG_TYPE);
		img_menuIcon = Tool.createImage(IMG_PATH + "menuicon" + IMG_TYPE);
		img_menuBiaoZhi = Tool.createImage(IMG_PATH + "menubiaozhi" + IMG_TYPE);
		img_menuKey = Tool.createImage(IMG_PATH + "menukey" + IMG_TYPE);
		img_menuKey_g = Tool.createImage(IMG_PATH + "menukey_g" + IMG_TYPE);
		img_titleBack = Tool.createImage(IMG_PATH + "titleback" + IMG_TYPE);
		img_yuanShenKuang = Tool.createImage(IMG_PATH + "yuanshenkuang" + IMG_TYPE);
		img_yuanShen = Tool.createImage(IMG_PATH + "yuanshen" + IMG_TYPE);
		img_spot = Tool.createImage(IMG_PATH + "spot" + IMG_TYPE);
		img_shopIcon = Tool.createImage(IMG_PATH + "shopicon" + IMG_TYPE);
		img_selectIcon = Tool.createImage(IMG_PATH + "selecticon" + IMG_TYPE);
		img_equipIcon = resPak.loadImage("/equipicon" + IMG_TYPE);
		img_itemIcon = resPak.loadImage("/yao" + IMG_TYPE);
		faceAs = createActionSet(ACTION_PATH, "face", new String[] { "face" });
		roleAs2 = createActionSet(ACTION_PATH, role2imgFiles[0], role2imgFiles);
		roleAs3 = createActionSet(ACTION_PATH, role3imgFiles[0], role3imgFiles);
	}

	/**
	 * Frees what a game holds when play returns to the main menu: the script, the map and its
	 * elements, the team, the bag's owners and the caches. The main menu's own images stay.
	 */
	public void clearGameRes()
	{
		scriptFinish();
		script = null;
		scriptFileToRun = null;
		bTimeAdd = false;
		initMapElement();
		roleTeam.removeAllElements();
		leaveRole.removeAllElements();
		bagFire.removeAllElements();
		gameTasks.removeAllElements();
		enemySet.removeAllElements();
		recordCoord.removeAllElements();
		mapDouQiGrain.removeAllElements();
		particles.removeAllElements();
		mapScriptHT.clear();
		mapPet = null;
		Role.pet = null;
		sprite_DouQi = null;
		sprite_Animal = null;
		npcFocused = null;
		map = null;
		gameMenu = null;
		// A game left inside XiuWei must not keep save and load locked in the next one.
		bInXiuWei = false;
		clearScreenEffect();
		clearScrollMsg();
		closeCgText();
		GameWeather.set((byte) 0);
		Common.resCache.clear();
		Fight2.resCacheFight.clear();
	}

	/**
	 * The play-time clock, advanced by one update period per tick while a game runs.
	 */
	public void timecycle()
	{
		if (!bTimeAdd) {
			return;
		}
		millisecond += MILLIS_PRE_UPDATE;
		if (millisecond >= 1000) {
			millisecond -= 1000;
			second++;
			if (second >= 60) {
				second = 0;
				minute++;
				if (minute >= 60) {
					minute = 0;
					hour++;
				}
			}
		}
		str_currentRunTime = hour + ":" + (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
	}


	int[] DQ_Star_actid = {2, 0, 1, 2, 0, 1, 2, 0};
	int[] dqxX = {1, 13, 16, 25, 36, 46, 56, 67};
	int[] dqxY = {1, 2, 6, 2,  6,  3, -1, 5 };

	public void cycle() throws Exception{
		this.stateTimes++;
		switch (state){
		case STATE_LOGO:
			// The logo image and colour switch at tick 20, and start music is attempted on every
			// tick after 40.
			if (stateTimes==20){
				logoImg = Tool.createImage("/cp.png");
				logoColour = 0xFFFFFF;
			} else {
				if (stateTimes>40) gotoStartMusic();
			}
			break;
		case STATE_MAIN:
			cycleBubbleSet();
			break;
		case STATE_LOAD:
			loadTimes++;
			scriptContinueGameState = state;
			scriptContinue();
			break;
		case STATE_GAME:
			cycleGame();
			break;
		case STATE_SCREEN_MOVE:
			this.cycleScreenMove();
			break;
		case STATE_SAY:
			cycleSceneElements();
			cycleSay();
			break;
		case STATE_MENU:
			gameMenu.cycle();
			if (gameMenu.bClosed){
				// When the menu closes, flying is restored from the script var. State returns to
				// what it was before the menu, and the script resumes.
				if (DoScript.getVar(VAR_FLY)!=0) this.setRoleFly(true);
				bScriptToMenu=false;
				scriptContinueGameState = state;
				state = preGameMenuState;
				scriptContinue();
			}
			break;
		case STATE_MESSAGE:
			if (message!=null){
				if (preMessageState==STATE_GAME) cycleSceneElements();
				message.cycle();
			}
			break;
		case STATE_SHOW_IMAGE:
			cycleShowImage();
			break;
		case STATE_SCREEN_STAY:
			cycleSceneStay();
			break;
		case STATE_TASK:
			if (taskInfoST!=null) taskInfoST.cycle();
			if (taskAcceptList!=null) taskAcceptList.cycle();
			break;
		case STATE_CHOICE:
		case STATE_BUY_MUST:
			if (choiceInfoST!=null) choiceInfoST.cycle();
			if (choiceList!=null) choiceList.cycle();
			break;
		case STATE_MAIN_LOADGAME:
			if (recordList!=null) recordList.cycle();
			break;
		case STATE_HELP:
		case STATE_ABOUT:
			if (textST!=null) textST.cycle();
			break;
		case STATE_FIGHT:
			cycleFight();
			break;
		case STATE_SHOW_RAREEQUIP:
			cycleRareEquipBubbleSet();
			break;
		case STATE_SHOW_CG_FONT:
			cycleSceneElements();
			break;
		case STATE_GOTO_FIGHT:
			// count down the flash before entering the fight
			gotoFightCounter--;

			if (gotoFightCounter<0) {
				gotoFight();
			}
			break;
		case STATE_BUY_LIST:
			if (buyList!=null) buyList.cycle();
			break;
		case STATE_MOREGAME:
			// The counter check comes before the increment, so the shown entry changes every 51
			// ticks and the index wraps to 0.
			if (this.moreGameCounter > MORE_COUNTER_MAX){
				moreGameCounter = 0;
				moreGameIndex++;
				if (moreGameIndex>=MOREGAME_INFO.length) moreGameIndex = 0;
				gotoMoreGame(moreGameIndex);
			}
			moreGameCounter++;
			if (textST!=null) textST.cycle();
			break;
		case STATE_RECOMMEND:
			if (this.moreGameCounter > MORE_COUNTER_MAX){
				moreGameCounter = 0;
				moreGameIndex++;
				if (moreGameIndex>=MOREGAME_INFO.length) moreGameIndex = 0;
				gotoRecommend(moreGameIndex);
			}
			moreGameCounter++;
			if (textST!=null) textST.cycle();
			break;
		case STATE_SHOW_EQUIP:
			// eqTime cycles through 0..eqCount.
			if(eqTime<eqCount) eqTime++;
			else eqTime=0;
			if(showEqDes!=null) showEqDes.cycle();
			break;
		case STATE_SHOW_DROP:
			DropList.cycle();
			break;
		case STATE_SHOW_VS:
			cycleShowVs();
			break;
		}

		// These updates run on every tick, whatever the state.
		this.cycleMapPet();
		cycleShineTime();
	    this.cycleCgText();
	    this.cycleScrollMsg();
		this.cycleInfoShow();
		this.cycleCgFont();
	    GameWeather.cycle();
	    cycleMapDouQi();
	    this.cycleMapAnimal();
	    this.timecycle();
	}
	   public void cycleShineTime() {
			if (this.bShine) {
				// The shine runs shineTotleTime ticks, then resets and stops itself.
				if (shineTime < shineTotleTime)
					shineTime++;
				else {
					shineTime = 0;
					bShine = false;
				}
			}
		}

		public void showChoice(String info, String[] items, boolean bClose) throws Exception {
	    	 choiceSmsType=-1;
			if(info=="金钱不足!是否购买?")
	    		 choiceSmsType=1;
			else if(info =="天力不足！是否购买？" )
	    		choiceSmsType=2;
			else if(info =="消耗一万天力，激活青莲。开启2倍经验！"||info =="消耗二万天力，激活青莲。开启2倍经验！")
	    		choiceSmsType=3;
			 
	    	// Null or empty info shows the choice list with no text above it.
	    	if (info==null) choiceInfoST = null;
	    	else if (info.length()==0) choiceInfoST = null;
	    	else {
		    	choiceInfoST = new ScrollStyledText(info, 270, Common.dotFont, STYLE_CG_TEXT, (byte) 1);
				this.choiceInfoST.setScrollParam(80, Common.dotFont.getHeight(), 2);
			}
			int ih = Common.dotFont.getHeight() + 5;
			this.choiceList = new XList(items, 100, ih, 3, Common.dotFont,true);
			this.bChoiceClosable = bClose;
			if(choiceSmsType==-1) DoScript.setVar("lastchoice", -1);
			// A choice opened over a message keeps the state from before the message, so closing
			// it does not return to state 9.
			if (state!=STATE_MESSAGE) preMessageState = state;
			this.state = STATE_CHOICE;
		}
		public void showTaskAccept(int id, boolean bMustAccept) {
			TaskData data = getTaskData(id);
			// For an unknown task id the state is left unchanged.
			if (data==null){
				System.out.println("No Such Task: " + id);
				return;
			}
			this.taskInfoST = new ScrollStyledText(data.name+"\n"+data.description, 270, Common.dotFont, STYLE_CG_TEXT, (byte) 1);
			this.taskInfoST.setScrollParam(100, Common.dotFont.getHeight(), 2);

			int ih = Common.dotFont.getHeight() + 5;
			String[] strs = TASK_ACCEPT;
			// A task that must be accepted offers only the accept entry.
			if(bMustAccept){
				strs = new String[1];
				strs[0] = TASK_ACCEPT[0];
			}
			this.taskAcceptList = new XList(strs, 120, ih, strs.length, Common.dotFont);
			this.taskShowing = data;

			this.state = STATE_TASK;
		}

	    public void addScrollMsg(String str){
	    	this.scrollMsgs.addElement(str);
	    }

	    public void clearScrollMsg(){
	    	this.bShowingMsg = false;
	    	msgScrollTimes = 0;
	    	this.scrollMsgs.removeAllElements();
	    }

	    public void cycleScrollMsg(){
	    	if (this.bShowingMsg){
	    		msgScrollTimes++;
	    		// This is reached only while bShowingMsg is set, and that flag is set only when
	    		// the queue is non-empty, so firstElement has an entry.
	    		String str = (String)this.scrollMsgs.firstElement();
	    		// The text moves 4 pixels per tick and is dropped once it has crossed the
	    		// 320-pixel screen plus its own width. For an 80-pixel message that is 400 pixels,
	    		// so it ends on tick 101.
	    		if (msgScrollTimes * SCROLL_MSG_STEP > uiWidth+Common.dotFont.stringWidth(str)){
	    			this.bShowingMsg = false;
	    			this.scrollMsgs.removeElementAt(0);
	    		}
	    	} else {
	    		if (!this.scrollMsgs.isEmpty()){
	    			this.bShowingMsg = true;
	    			this.msgScrollTimes = 0;
	    		}
	    	}
	    }

	public void cycleSceneStay() {
		this.screenStayTimes++;
		this.cycleSceneElements();
		// The check uses >, so the pause lasts screenStayTotalTimes + 1 ticks.
		if (screenStayTimes > screenStayTotalTimes) {
			Common.clearKeyStates();
			scriptContinueGameState = state;
			state=STATE_GAME;
			scriptContinue();
		}

	}

    public void cycleEnemy() {
    	if (role.bFly) return;

		for (int i=0;i<Game.elementInScreen.size();i++){
			MapElement me = (MapElement)Game.elementInScreen.elementAt(i);
			if (me.bDisappear) continue;
			if (me.type==3){
				MapSprite spr =(MapSprite)me;
				if (!spr.bAttackedByXiXing && spr.actState == 0){
					if (this.role.isInFightRangeOf(spr)){
						// Marking the sprite vanished stops it from starting the same fight again.
						// The counter of 4 matches the flash length that state 25 counts down.
						spr.bDisappear = true;
						gotoFightCounter = 4;
						this.screenFlash(0, 0xFFFFFF, 0x00, gotoFightCounter);
						this.state = STATE_GOTO_FIGHT;
					}else{
						if (this.role.isInEyeshotOf(spr))
							spr.setAim(this.role);
						else
							spr.setAim(null);
					}//end if (this.role.isInFightRangeOf(spr)){
				}
			}
		}
	}

	public void cyclePatrol() {	
		if(!bMapPatrol) return;
		if (role.bFly) return;
		for (int i=0;i<Game.elementInScreen.size();i++){
			MapElement me = (MapElement)Game.elementInScreen.elementAt(i);
			if (me.bDisappear) continue;
			if (me.type==4){
				MapSprite spr = (MapSprite)me;
				if (spr.isSpriteInPatrol(role)){
					// The patrol flag is cleared before the script starts, so one patrol triggers
					// the script only once until the flag is set again.
					bMapPatrol = false;
					spr.bMoveAble = false;
					script_call(mapPatrolScript);
					return;
				}
				
			}
		}
	}

    public void cycleFight() throws Exception {
		fight.cycle();
    	if (fight.bFightOver){
    		if(fight.bMustLose||fight.fightResult==Fight2.FIGHT_WIN)
			{
	    		startMusic(this.curSceneMusicFile);//场景音轨

	    		fightLoseScript = null;

    			Role spr;
    			// The fight state is recorded before switching to state 5, so the script resumes
    			// with the map state active.
    			scriptContinueGameState = state;
    			for (int i=0;i<this.roleTeam.size();i++){
    				spr = (Role)this.roleTeam.elementAt(i);
    				// Team members at 0 HP or less come back with 1 HP after a win or a forced
    				// loss.
    				if (spr.hp<=0) spr.hp=1;
    			}

				state=STATE_GAME;
				upLevel();//升级
				if (scriptContinue()){;
				}
				if (fight.fightOverScript != null)  script_call(fight.fightOverScript);
	    	}else{
	    		if(this.fight.fightResult==Fight2.FIGHT_LOSE){
	    			// With no lose script, the running script ends and play leaves the map. With a
	    			// lose script, that script is called only if scriptFinish reports true.
	    			if (this.fightLoseScript==null){
	    				scriptFinish();
	    				if(bBuyMust){
	    	        		this.gotoUploadScore();
	    	        	}else{
	    	        		this.gotoMain();
	    	        	}
	    			}else{
	    				startMusic(this.curSceneMusicFile);//场景音轨
	    				scriptContinueGameState = state;
						state=STATE_GAME;

		    			if (scriptFinish()) script_call(fightLoseScript);
		    			fightLoseScript =null;
	    			}
	    		}
    		}
    	}
    }

    /**
     * A fight with the enemies met on the map: each enemy that addEnemy registered for the scene
     * joins by its odds, up to three, and at least one always does. The background is the scene
     * as it is now, tinted by setFightBackColor.
     */
    public void gotoFight() {
        Vector team = new Vector();
        for (int i = 0; i < enemySet.size() && team.size() < 3; i++) {
            Enemy en = (Enemy) enemySet.elementAt(i);
            if (Tool.getNextOdds() < en.odds) {
                team.addElement(en);
            }
        }
        if (team.isEmpty() && !enemySet.isEmpty()) {
            team.addElement(enemySet.elementAt(Tool.getNextRnd(0, enemySet.size())));
        }
        Enemy[] enemies = new Enemy[team.size()];
        team.copyInto(enemies);
        startFight(enemies, fightBackColorAlpha, false, false, null, null);
    }

    /**
     * Starts the fight with its own rules: bMustLose, noFlee, the script run after a win
     * (overScript) and the one run after a loss (loseScript), null for none.
     */
    private void startFight(Enemy[] enemies, int backAlpha, boolean bMustLose, boolean noFlee,
            String overScript, String loseScript) {
        fight.bMustLose = bMustLose;
        fight.noFlee = noFlee;
        fight.fightOverScript = overScript;
        fightLoseScript = loseScript;
        Fight2.imgFightBack = Image.createImage(uiWidth, uiHeight);
        getSceneImage(Fight2.imgFightBack, fightBackColor, backAlpha);
        Role[] team = new Role[roleTeam.size()];
        roleTeam.copyInto(team);
        // The scene's music comes back when the fight ends.
        curSceneMusicFile = curMusicFile;
        fight.gotoFight(team, enemies);
        Common.clearKeyStates();
        state = STATE_FIGHT;
        startMusic("fight");
    }

    public void addEnemy(int enemyDataID, int dropDataID, int odds) {
        enemySet.addElement(new Enemy(enemyDataID, dropDataID, odds));
    }

    /**
     * A scripted fight with up to three enemies (-1 for none), all dropping from dropID. The
     * script waits for the fight and goes on after a win, or after any end when bMustLose is
     * set; a loss runs loseScript instead when one is given. backAlpha is the tint of the
     * background in percent, as setFightBackColor takes it.
     */
    public void script_gotoFight(int enemyID0, int enemyID1, int enemyID2, int dropID, String loseScript,
            boolean bMustLose, int backAlpha, boolean noFlee) {
        scriptFight(enemyID0, enemyID1, enemyID2, dropID, backAlpha, bMustLose, noFlee, null, loseScript);
    }

    /**
     * The same with a script that runs after a win, and no forced loss.
     */
    public void script_gotoFight2(int enemyID0, int enemyID1, int enemyID2, int dropID, String overScript,
            String loseScript, boolean noFlee, int backAlpha) {
        scriptFight(enemyID0, enemyID1, enemyID2, dropID, backAlpha, false, noFlee, overScript, loseScript);
    }

    private void scriptFight(int enemyID0, int enemyID1, int enemyID2, int dropID, int backAlpha,
            boolean bMustLose, boolean noFlee, String overScript, String loseScript) {
        int[] ids = { enemyID0, enemyID1, enemyID2 };
        Vector team = new Vector();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= 0) {
                team.addElement(new Enemy(ids[i], dropID, 100));
            }
        }
        Enemy[] enemies = new Enemy[team.size()];
        team.copyInto(enemies);
        // The fight's tint is its own; the scene's stays for the enemies met on the map.
        int sceneAlpha = fightBackColorAlpha;
        setFightBackColor(fightBackColor, backAlpha);
        startFight(enemies, fightBackColorAlpha, bMustLose, noFlee, overScript, loseScript);
        fightBackColorAlpha = sceneAlpha;
        scriptPause();
    }

    /**
     * Wraps iPos through 0..total inclusive in either direction. With total 2 and inc 1, the value
     * goes 0, 1, 2, 0.
     */
    private int select(int iPos, int total, int inc){
    	iPos += inc;
		if (inc < 0 ){
			if (iPos <  0) iPos = total;
		} else {
			if (iPos > total) iPos = 0;
		}
		return iPos;
    }

	public void cycleGame(){
		cycleSceneElements();
		cycleEnemy();
		this.cyclePatrol();
		roleUpdate();
		this.cycleBox();
		moveMap(role, false);
		cycleMenuY();
    }

 	public void cycleMenuY() {
		menu_Y_index++;
		// Star frames advance only when countTimes % 3 is 2, which is one tick in three.
		int j = Tool.countTimes % 3;
		if (j == 2)
			for (int i = 0; i < 8; i++) {
				DQ_Star_actid[i] = select(DQ_Star_actid[i], 2, 1);
			}

		// menu_y changes every second call. On reaching 5 it drops back to 4 in the same call, so
		// it bobs between -1 and 4.
		if (menu_Y_index >= 2) {
			menu_Y_index = 0;
			if(!bmenuY && this.menu_y<5){
				menu_y++;
				if(menu_y>=5)
					bmenuY=true;
			}
			if(bmenuY){
				menu_y--;
				if(menu_y<0)
					bmenuY=false;
			}
		}
	}


	public void cycleScreenMove() {
		boolean bOver = false;
		if (screenMoveType==SCREEN_MOVE_DES){
			// Mode 0 steps toward the target and clamps so it never overshoots. With centre 100,
			// target 130 and speed 20, the centre goes 120, then 130.
			if (screenCenterMapX<screenMoveToX) {
				screenCenterMapX+=screenMoveVX;
				if (screenCenterMapX>screenMoveToX) screenCenterMapX=screenMoveToX;
			} else if (screenCenterMapX>screenMoveToX){
				screenCenterMapX-=screenMoveVX;
				if (screenCenterMapX<screenMoveToX) screenCenterMapX=screenMoveToX;
			}

			if (screenCenterMapY<screenMoveToY) {
				screenCenterMapY+=screenMoveVY;
				if (screenCenterMapY>screenMoveToY) screenCenterMapY=screenMoveToY;
			} else if (screenCenterMapY>screenMoveToY){
				screenCenterMapY-=screenMoveVY;
				if (screenCenterMapY<screenMoveToY) screenCenterMapY=screenMoveToY;
			}

			if (screenCenterMapX==screenMoveToX && screenCenterMapY==screenMoveToY) bOver = true;
		} else if (screenMoveType==SCREEN_MOVE_TIME){
			if (screenMoveTimes<screenMoveTotalTime){
				screenMoveTimes++;
				screenCenterMapX+=screenMoveVX;
				screenCenterMapY+=screenMoveVY;
			} else bOver = true;
		}

		setViewPosByCenter(screenCenterMapX, screenCenterMapY);
		map.setViewPosInMap(viewMapX, viewMapY);

		cycleSceneElements();
		if (bOver){
			// Key states are cleared so keys pressed during the camera move do not act once state
			// 5 resumes. The same applies in cycleSceneStay.
			Common.clearKeyStates();
			scriptContinueGameState = state;
			state=STATE_GAME;
			scriptContinue();
		}
	}

	public void refreshSceneElements() {
		// The visible list is rebuilt from scratch on every call, so it holds only the elements
		// that passed the filters during this tick.
		elementInScreen.removeAllElements();
		for (int i=0;i<mapElements.size();i++){
			MapElement me = (MapElement)mapElements.elementAt(i);
			if (me==null) continue;
			if (me.bDeleted) {
				// Deleted elements leave mapElements for good. The i-- makes the loop visit the
				// element that shifts into slot i.
				mapElements.removeElementAt(i);
				i--;
				continue;
			}
			// Hidden, vanished and unshown-enemy elements are skipped before me.cycle(), so they
			// do not animate while hidden.
			if (me.type == 6 && !bDouQiShown) continue;
			if (me.bDisappear) continue;
			if (me.type == 3 && !this.bEnemyShown) continue;

			me.cycle();
			if (me.type== 7){
				MapSprite ms = (MapSprite)me;
				if (role.isInTalkRangeOf(ms)) {
					if (ms.curDir!=1) ms.setDir((byte)1);
				}
				else ms.setDir((byte)0);
			}
			if (me.type == 1){
				MapSprite ms = (MapSprite)me;
				if (ms.actState == 2) {
					// A type 1 sprite that is still talking ends its speech once the role leaves
					// talk range.
					if (!role.isInTalkRangeOf(ms)) ms.sayFinished();
				}
			}

			// with the view fully covered only the listed NPCs are shown
			if (bViewFillColor && viewFillColorAlpha>=255){
				if(this.displayNpcIDs!=null)
				     for (int j=0;j<this.displayNpcIDs.length;j++){
					 if (me.ID==this.displayNpcIDs[j]){
						 elementInScreen.addElement(me);
						 break;
					 }
				 }
			} else {
				if (me.isInScreen(viewMapX, viewMapY, uiWidth, uiHeight)) elementInScreen.addElement(me);
			}
		}
	}

	public void cycleSceneElements() {
		this.refreshSceneElements();
		if (npcFocused!=null) moveMap(npcFocused, false);
	}

	public void cycleParticles(){
		for (int i=0;i<particles.size();i++){
			Particle par = (Particle)particles.elementAt(i);
			if (par.bDisappear) {
				// Finished particles are removed while the loop runs. The i-- keeps the next
				// particle from being skipped.
				particles.removeElementAt(i);
				i--;
				continue;
			}
			par.cycle();
		}
	}

	public void addParticle(Particle par){
		particles.addElement(par);
	}

	public static boolean isRectInView(int rx, int ry, int rw, int rh) {
		return Tool.isRectIntersected(rx, ry, rw, rh, viewMapX, viewMapY, uiWidth, uiHeight);
	}

	public void exit() {
		closeMusic();
    	DoMidlet.instance.bRunning =false;
	}

	public void optionHandleKey() {
		int oldVolume = musicVolume;
		if (isLeftPressed()){
			// Volume moves in steps of 20 within 0..100. Left wraps 0 to 100 and right wraps 100
			// to 0.
			if (musicVolume==0) musicVolume=100;
			else {
				musicVolume-=20;
				if (musicVolume<0) musicVolume=0;
			}
		} else if (isRightPressed()){
			if (musicVolume==100) musicVolume = 0;
			else {
				musicVolume+=20;
				if (musicVolume>100) musicVolume=100;
			}
		}

		// Music is touched only when the value changes, and a volume of 0 closes it.
		if (oldVolume != musicVolume){
			if (musicVolume==0){
				closeMusic();
			} else {
				startMusic();
			}

		}
	}

	public void drawXList(Graphics g, XList xList, int dx, int dy, byte bType) {
		// Returning on an empty list also keeps drawListScrollBar from dividing by a zero item
		// count.
		if (xList.getItemNum()<=0) return;

    	Common.setUIClip(g);
    	int[] format = new int[] {0xffffff, 0, 2};
    	int[] focusFormat = new int[] {0xffff3b, 0, 2};

    	int listW = xList.getWidth();
    	int listH = xList.getHeight();

    	int listX = dx;
    	int listY = dy;

    	g.setColor(0x1AA7C7);
       	int ih = xList.getItemHeight();
    	int focusY = listY + xList.getFocusIndexInPage()*ih;
         g.drawRect(listX-5, focusY, listW+8+1, ih-1);
         g.fillRect(listX-3, focusY+2, listW+6, ih-1-3);

    	xList.draw(g, listX, listY, format, focusFormat, bType);
    	drawListScrollBar(g, xList, listX, listY+3, listW, listH-10);
	}

    private void drawListScrollBar(Graphics g, XList xList, int listX, int listY, int listW, int listH) {
        int sclX = listX + listW+7;
        int sclY = listY;
        int sckW = 6;
        int sclH = listH;
        Common.setUIClip(g);
        Tool.fillRect(g, sclX, sclY, sckW, sclH, 0x1AA7C7, -1, true);

        int blockW = 4;
        int blockTotalH = sclH-2;
        // The thumb height is proportional to the item count, with a floor of 3. With sclH 100 and
        // 10 items, it is 98/10 = 9.
        int blockH = blockTotalH/xList.getItemNum();
        if (blockH < 3) blockH = 3;
        int blockX = 1;
        int blockY = xList.getFocusIndex()*blockTotalH/xList.getItemNum();

        // This keeps a floored thumb inside the track on the last item.
        if (blockY+blockH > blockTotalH) blockY = blockTotalH - blockH;
        Tool.fillRect(g, sclX+blockX, sclY + blockY + 1, blockW, blockH, 0xffff3b, -1, true);
    }

	int contentBgClr = 0xf1e29d;
	int contentEdgeClr = 0xda4d13;

	public void drawOption(Graphics g, int dx, int dy) {
		Common.setUIClip(g);
		int clistW = uiWidth - dx*2;
		int clistH = Common.dotFont.getHeight() + 20;
		drawBgRect(g, dx, dy, clistW, clistH, true);

		Common.setUIClip(g);
		int mcvW = Common.dotFont.stringWidth("100");

		int mcW = Common.dotFont.stringWidth(STR_MUSIC) + mcvW + 60;
		int mcX = dx + (clistW-mcW)/2;
		int mcY = dy + (clistH-Common.dotFont.getHeight())/2;

		Common.dotFont.drawString(g, STR_MUSIC , mcX, mcY, 0xffffff, 0, (byte) 2);
        Common.dotFont.drawString(g, STR_MUSIC, mcX, mcY, SCENE_NAME_COLOR, (byte) 0);
		int mcvX = mcX + Common.dotFont.stringWidth(STR_MUSIC)+50;
		Common.dotFont.drawString(g, String.valueOf(musicVolume), mcvX + (mcvW - Common.dotFont.stringWidth(String.valueOf(musicVolume))) / 2, mcY, 0xffffff, 0, (byte) 2);

		int arY = mcY+(Common.dotFont.getHeight()-12)/2 +2;
		Tool.drawImage(g, arImg, mcvX - 11,arY, 5);
		Tool.drawImage(g, arImg, mcvX+ mcvW+2,arY, 6);
	}

	


	/**
	 * Returns null when no team member has this sortID.
	 */
	public Role getRole(int sortID) {
		for (int i = 0; i < roleTeam.size(); i++) {
			Role role = (Role) roleTeam.elementAt(i);
			if (role.sortID == sortID)
				return role;
		}
		return null;
	}
	/**
	 * Returns -1 when no team member has this sortID.
	 */
	public int getRoleLevel(int sortID) {
		for (int i = 0; i < roleTeam.size(); i++) {
			Role role = (Role) roleTeam.elementAt(i);
			if (role.sortID == sortID)
				return role.level;
		}
		return -1;
	}

	public void handleKeyReleased() {
		// While keys are locked, release states are discarded so they do not fire after unlocking.
		if (bKeyLocked) {
			Common.clearKeyReleasedStates();
			return;
		}
		if (Common.isAnyKeyReleased()) {
			if (state == STATE_GAME) {
				// 按键弹起时,让移动中的队伍恢复站立
				if (role.actID == 1)
					for (int i = 0; i < roleTeam.size(); i++) {
						Role role = (Role) roleTeam.elementAt(i);
						role.act((byte) 0);
					}
				if (mapPet != null)
					mapPet.act((byte) 0);
				Common.clearKeyStates();
			}
		}
	}

	public void gotoBuyList() {
		// The last two buy entries are hidden, and one of them returns once flyStatus is 2. With 9
		// entries, 7 show normally and 8 show after flying is unlocked.
		int length = BuyListStrs.length - 2;
		if(flyStatus == 2) // 飞行坐骑开启后多显示一项
			length = BuyListStrs.length -1; 	
		String[] items = new String[length];
		for (int i = 0; i < items.length; i++)
			items[i] = BuyListStrs[i];

		buyList = new XList(items, 130, Common.dotFont.getHeight() + 2,
				items.length, Common.dotFont);
		state = 30;
	}

	public void drawBuy(Graphics g) {
		drawGame(g);
		Common.setUIClip(g);
		int btw = buyList.getWidth();
		int bth = buyList.getHeight();
		// The dialog is centred on a 320x240 screen, and >>1 halves the spare space.
		int bx = (uiWidth - btw) >> 1;
		int by = (uiHeight - bth) >> 1;
		int apy = 0;
		drawBgRect(g, bx - 20, by - 10 - apy, btw + 40, bth + 20, true);
		drawXList(g, buyList, (uiWidth - buyList.getWidth()) / 2, (uiHeight - buyList
				.getHeight()) / 2 - apy, (byte) 0);

		// bBuyLv is a one-shot flag consumed on the next draw, so the level purchase is applied
		// once. Index j follows team order. A slot is applied only when lvXWid is at most 9, and
		// only when lvMax is -1, meaning the role can still level.
		if (bBuyLv) {
			bBuyLv = false;
			for (int j = 0; j < roleTeam.size(); j++) {
				Role r2 = (Role) roleTeam.elementAt(j);
				if (lvXWid[j] <= 9) {
					if (lvMax[j] == -1) {
						script_addSpiritNature(r2.ID, lvXWid[j], RoleLevelUpText[j], upLevelStr[j], true);
						r2.fullStatus();
					} else
						showMessage(r2.data.name + "等级已满", (byte) 0, (byte) 3, false);
				}
			}
		}
	}

	public void handleKeyPressed() throws Exception {
		// Pressed states are discarded while locked for the same reason.
		if (bKeyLocked) {
			Common.clearKeyPressedStates();
			return;
		}
		if (!Common.isAnyKeyPressed())
			return;

		// 以下游戏的主体按键Key处理

		cgHandleKey();
		switch (state) {
		case STATE_START_MUSIC: { // 声音设置
			boolean isOK = false;
			if (Common.isKeyPressed(9, true)) {
				isOK = true;
				// Key 9 turns sound on at 60 only when it was off, so a nonzero volume is kept.
				if (musicVolume == 0)
					musicVolume = 60;
			} else if (Common.isKeyPressed(10, true)) {
				isOK = true;
				musicVolume = 0;
			}
			if (isOK) {
				saveGameSet();
				gotoMain();
			}
		}
			break;

		case STATE_MAIN: { // 主菜单
			// Menu selection wraps at both ends.
			if (isUpPressed() || isLeftPressed()) {
				mainMenuIndex--;
				if (mainMenuIndex < 0)
					mainMenuIndex = MainMenuStrs.length - 1;
			} else if (isDownPressed() || isRightPressed()) {
				mainMenuIndex++;
				if (mainMenuIndex >= MainMenuStrs.length)
					mainMenuIndex = 0;
			}
			if (isOkPressed() || Common.isKeyPressed(9, true))
				switch (mainMenuIndex) {
				case 0:
					startGame(-1);
					break;
				case 1: {
					// There are three save slots, and an empty slot is shown as ITEM_NULL.
					String[] rStrs = new String[DB_NUM];
					for (int i = 0; i < DB_NUM; i++)
						if (bDbHasRecords[i])
							rStrs[i] = recordNames[i] + " (" + recordTimes[i] + ")";
						else
							rStrs[i] = Game.ITEM_NULL;
					int ih = Common.dotFont.getHeight() + 5;
					recordList = new XList(rStrs, 270, ih, DB_NUM,
							Common.dotFont);
					state = STATE_MAIN_LOADGAME;

				}
					break;
				case 2:
					qqNet.startMBox(10);
					break;
				case 3:
					gotoRank();
					break;
				case 4:
					state = STATE_MAIN_OPTION;
					break;
				case 5:
					textST = new ScrollStyledText("《游戏介绍》\n"
											+ "经脉闭塞的穆小白偶然吞下妖异黑珠,又在机缘巧合之下与霜儿双修从而觉醒。一代邪神是否就此降临？然而大陆的另一侧——天邪教，又孕育着怎样的阴谋?我们主角的命运究竟如何？更多精彩故事，尽在《天珠情缘-真仙道》。"

											+ "\n《游戏说明》"
											+ "\n本游戏采用传统RPG战斗形式，主角一次次的奇遇，最终破坏了天邪教的阴谋。然而更大的阴谋就此开始。"

											+ "\n《游戏帮助》" + "\n移动：方向键及2,4,6,8键"
											+ "\nNPC对话：确认键及5键" + "\n菜单，确认：左软键"
											+ "\n返回，进入商场：右软键" + "\n飞行：1键"
											+ "\n查看当前地图掉落：7键" + "\n0键：天力炼体",
									300, Common.dotFont, null,
									(byte) 1);
					textST.setScrollParam(200, Common.dotFont.getHeight(), 2);

					state = STATE_HELP;
					break;
				case 6: {

					textST = new ScrollStyledText("《游戏关于》\n\n游戏名称："
									+ "天珠情缘-真仙道"
									+ "\n游戏版本：" + "V1.0.0" + "\n\n内容提供商："
									+ "\nSample Works" + "\n示例制作组" + "\n\n客服电话：000-00000000" + "\n客服邮箱：support@studio.example"
									, 300, Common.dotFont, null,
									(byte) 1);
					textST.setScrollParam(200, Common.dotFont.getHeight(), 2);

					state = STATE_ABOUT;
					break;
				}
				case 7:{
					String url = DoMidlet.getProperty("GameCenterUrl");
					if(DoMidlet.gotoURL(url))
						exit();

				}
					break;
				case 8:
					gotoMoreGame(0);
					break;

				default:
					break;
				}
		}
			break;
		case STATE_GAME:
			if (Common.isKeyPressed(9, true)) {
				gameMenu.initGameMenu();
				// The map state is remembered so the game menu can return to it.
				preGameMenuState = state;
				state = STATE_MENU;
			} else if (Common.isKeyPressed(10, true))
				if (bBuyMust)
					gotoBuyList();

			roleHandleKeyMap(); // 移动
			break;
		// 剧情界面及选择
		case STATE_SAY: {
			sayHandleKey();
		}
			break;

		case STATE_MENU: {
			gameMenu.handleKey();
			break;
		}

		case STATE_RANK:
			qqNet.rankHandleKey();
			if (qqNet.bClosed) {
				state = STATE_MAIN;
			}
			break;
		case STATE_UPLOAD_SCORE:
			qqNet.uploadScoreHandleKey();
			if (qqNet.bClosed) {
				clearGameRes();
				gotoMain();
			}
			break;
		// 显示信息
		case STATE_MESSAGE:
			messageHandleKey();
			break;
			// 显示图片
		case STATE_SHOW_IMAGE: {
			showImageHandleKey();
		}
			break;

		case STATE_TASK:
			taskHandleKey();
			break;
		case STATE_CHOICE:
			choiceHandleKey();
			break;

		case STATE_MAIN_LOADGAME: { // 存档列表
			if (Common.isKeyPressed(10, true)) {
				recordList = null;
				state = STATE_MAIN;
			}

			if (recordList != null) {
				recordList.handleKey();
				// Only a slot that holds a record can be loaded.
				if ((isOkPressed() || Common.isKeyPressed(9, true))
						&& bDbHasRecords[recordList.getFocusIndex()])
					startGame(recordList.getFocusIndex());
			}
		}
			break;
		case STATE_MAIN_OPTION:
			if (Common.isKeyPressed(10, true) || isOkPressed()) {
				saveGameSet();
				state = STATE_MAIN;
			} else
				optionHandleKey();
			break;
		case STATE_HELP:// 帮助信息
		case STATE_ABOUT:
			if (Common.isKeyPressed(10, true)) {
				textST = null;
				state = STATE_MAIN;
			}
			break;
		case STATE_EXIT_CONFIRM:
			if (Common.isKeyPressed(10, true)) {
				exit();
			} else if (Common.isKeyPressed(9, true)) {
				state = STATE_MAIN;
			}
			break;
		case STATE_FIGHT:
			fight.handleKey();
			break;
		case STATE_SHOW_RAREEQUIP:
			if (Common.isKeyPressed(10, true)) {
				closeCgFont();
				// The state being left is recorded before the earlier state is restored and the
				// script resumes.
				scriptContinueGameState = state;
				state = rareEquipState;
				scriptContinue();
			}
			break;
		case STATE_MOREGAME:
			moreGameHandleKey();
			break;
		case STATE_BUY_LIST:// 商场界面浏览
			if (Common.isKeyPressed(10, true)) {
				state = 5;
			}
			if (buyList != null) {
				buyList.handleKey();
			}
			if (isOkPressed() || Common.isKeyPressed(9, true)) {
				switch (buyList.getFocusIndex()) {
				case 0:
					gotoSmsUI((byte) 1);
					break;
				case 1:
					gotoSmsUI((byte) 2);
					break;
				case 2: {
					if (bDouQiReduce)
						showMessage(STR_FUNC_BOUGHT, (byte) 0, (byte) 0, false);
					else
						gotoSmsUI((byte) 6);
				}
					break;
				case 3:
					if (bBuyPet)
						showMessage(STR_FUNC_BOUGHT, (byte) 0, (byte) 0, false);
					else
						gotoSmsUI((byte) 7);
					break;
				case 4: // 等级提升
					if (isBuyLv()) {
						gotoSmsUI((byte) 8);
					} else
						showMessage("所有人等级已满", (byte) 0, (byte) 0, false);
					break;
				case 5: { // 按剧情进度打开对应商店
					byte shopID = 0;
					// The shop follows story progress in script var "st": below 43 opens shop 12,
					// 43–61 opens 13, and 62 or above opens 14.
					int st = DoScript.getVar("st");
					if (st < 43)
						shopID = 12;
					else if (st >= 43 && st < 62)
						shopID = 13;
					else if (st >= 62)
						shopID = 14;
					gameMenu.initShop(shopID, false);
					preGameMenuState = state;
					state = 8;
				}
					break;
				case 6: // 升级飞行坐骑
				{
					// The flying mount upgrade is offered only after flyStatus reaches 2.
					if (flyStatus == 2) {
						if (bBuyFly)
							showMessage(STR_FUNC_BOUGHT, (byte) 0, (byte) 0, false);
						else
							gotoSmsUI((byte) 5);
					}else{
						showMessage(STR_FUNC_LOCK, (byte) 0, (byte) 0, false);
					}
				}
					break;
				case 7: // 双倍经验
				{
					if (bDoubleExp) {
						showMessage(STR_FUNC_BOUGHT, (byte) 0, (byte) 0, false);
					} else {
						bExpState = true;
						if (bDouQiReduce) {}
					}
				}
					break;
				default:
					break;
				}
			}
			break;
		case STATE_SMS_UI:
			smsHandleKey();
			break;
		case STATE_BUY_MUST: {
			if (choiceList != null)
				choiceList.handleKey();

			int index = -1;
			if (isOkPressed() || Common.isKeyPressed(9, true)) {
				index = choiceList.getFocusIndex();
				choiceInfoST = null;
				choiceList = null;
				// Index 0 buys. Any other choice sends the game back to the scene.
				if (index == 0) // 0确定,购买
					gotoSmsUI((byte) 0);
				else
					buyMustToScene(false);
			}
		}
			break;
		case STATE_RECOMMEND:
			recommendHandleKey();
			break;
			/*********** 展示装备 ************/
		case STATE_SHOW_EQUIP:
			if (isOkPressed() || Common.isKeyPressed(9, true)) {
				showEquip = null;
				drawEqID = 0;
				eqCount = 0;
				eqTime = 0;
				showEqDes = null;

				scriptContinueGameState = state;
				state = preShowEquip;
				scriptContinue(); // 继续脚本
			}
			break;
		case STATE_SHOW_DROP: { // 掉落列表,装备在前,物品在后
			DropList.handleKey();
			DropListIndex = DropList.getFocusIndex();
			int nowNumOne = DropList.getFirstIndexShown();

			// Key 4 or key 10 leaves the drop list for the map state.
			if (Common.isKeyPressed(4, true) || Common.isKeyPressed(10, true)) {
				state = STATE_GAME;
				gtitleAs = null;
			}

			int epNum = 0, itNum;
			// The drop list shows a window of up to DROP_NUM (4) rows, equipment first and then
			// items. With 6 equipment and first shown row 4, epNum is 2 and itNum is 2, so rows
			// 0–1 take equipment 4–5 and rows 2–3 take items 0–1.
			if (nowNumOne < nowDropEquip.length) {
				epNum = Math.min(DROP_NUM, nowDropEquip.length - nowNumOne);
				for (int i = 0; i < epNum; i++) {
					StrColour[i] = GameMenu.EQUIP_COLOUR[nowDropEquip[nowNumOne
							+ i].data.quality];
					DropIcon[i] = nowDropEquip[nowNumOne + i].data.iconID;
				}
				itNum = DROP_NUM - epNum;
				IconChange = itNum;
				for (int i = 0; i < itNum && i < nowDropItem.length; i++) {
					StrColour[epNum + i] = GameMenu.EQUIP_COLOUR[nowDropItem[i].data.quality];
					DropIcon[epNum + i] = nowDropItem[i].data.iconID;
				}
			} else {
				// The window lies entirely in the item part, so all 4 rows are items. With 6
				// equipment and first shown row 8, itemStart is 2 and the rows take items 2–5.
				IconChange = 4;
				int itemStart = nowNumOne - nowDropEquip.length;
				for (int i = 0; i < DROP_NUM && itemStart + i < nowDropItem.length; i++) {
					StrColour[i] = GameMenu.EQUIP_COLOUR[nowDropItem[itemStart
							+ i].data.quality];
					DropIcon[i] = nowDropItem[itemStart + i].data.iconID;
				}
			}

			// A focus index below the equipment count is an equipment row. Otherwise the equipment
			// count is subtracted to get the item index.
			if (DropListIndex < nowDropEquip.length) {
				int ih = Common.dotFont.getHeight() + 1;
				int describeH = 80;
				String str = "\n"
						+ nowDropEquip[DropListIndex].toNature();
				DropDescribe = new ScrollStyledText(str, 150,
						Common.dotFont, GameMenu.STYLE_NATURE_EQUIP,
						(byte) 1);
				DropDescribe.setScrollParam(describeH, ih, 1);
			} else if (DropListIndex - nowDropEquip.length < nowDropItem.length) {

				int ih = Common.dotFont.getHeight() + 1;
				int describeH = 80;
				String str = "\n"
						+ nowDropItem[DropListIndex - nowDropEquip.length].data.description;
				// An item with an empty description falls back to toDescribe(), and that text gets
				// no leading newline.
				if (nowDropItem[DropListIndex - nowDropEquip.length].data.description
						.length() == 0)
					str = nowDropItem[DropListIndex - nowDropEquip.length]
									.toDescribe();
				DropDescribe = new ScrollStyledText(str, 150,
						Common.dotFont, GameMenu.STYLE_NATURE_EQUIP,
						(byte) 1);
				DropDescribe.setScrollParam(describeH, ih, 1);
			}
		}
			break;
		case STATE_SHOW_VS:
			if (Common.isKeyPressed(10, true)) {
				script_ClearVS();
			}
			break;
		case STATE_MUST_LIANTI:
			mustXiXingHandleKey();
			break;
		default:
			break;
		}
	}

	public void choiceHandleKey() throws Exception {
		if (choiceList != null)
			choiceList.handleKey();

		boolean bClose = false;
		if (isOkPressed() || Common.isKeyPressed(9, true)) {
			// Only a plain story choice (-1) writes "lastchoice". A choice made from a purchase
			// dialog leaves it untouched.
			if (choiceSmsType == -1)
				DoScript.setVar("lastchoice",
						choiceList.getFocusIndex()); // 没有短信,因而处理正常
			bClose = true;
			if (choiceSmsType != -1)
				if (choiceList.getFocusIndex() == 0) {
					// Choice type 3 turns on double experience by spending yuanShen. It costs
					// 10000 when bDouQiReduce is bought and 20000 otherwise. preMessageState is
					// set to 30 so the dialog closes back into the mall.
					if (choiceSmsType == 3) {
						// 用天力开启双倍经验
						preMessageState = 30;
						if (bDouQiReduce) {
							if (bag.yuanShen >= 10000) {
								bag.addDouQi(-10000);
								bDoubleExp = true; // 启用
								showMessage("消耗掉1万天力,青莲已激活，2倍经验开启！", (byte) 0, (byte) 0, false);
							} else
								showMessage("天力不足", (byte) 0, (byte) 0, false);
						} else {
							if (bag.yuanShen >= 20000) {
								bag.addDouQi(-20000);
								bDoubleExp = true; // 启用
								showMessage("消耗掉2万天力,青莲已激活，2倍经验开启！", (byte) 0, (byte) 0, false);
							} else
								showMessage("天力不足", (byte) 0, (byte) 0, false);
						}
						bExpState = false;
					} else {
						state = preMessageState;
						gotoSmsUI(choiceSmsType);
					}
				} else if (choiceList.getFocusIndex() == 1) {
					bExpState = false;
					state = preMessageState;
				}
		} else if (bChoiceClosable && Common.isKeyPressed(10, true)) {
			bExpState = false; // 商场使用
			// Backing out of a closable choice records -1 as the answer.
			DoScript.setVar("lastchoice", -1);
			bClose = true;
			if (choiceSmsType != -1)
				state = preMessageState;
		}
		if (bClose) {
			choiceInfoST = null;
			choiceList = null;

			scriptContinueGameState = state;
			// A story choice returns to the state saved before it. Purchase choices have already
			// set their state in the branches above.
			if (choiceSmsType == -1)
				state = preMessageState;
			// When the choice came from state 20 (handled by fight), the script is not resumed
			// here. A purchase prompt is no step of a script: a shop or menu a script opened
			// resumes it only when it closes.
			if (preMessageState != 20 && choiceSmsType == -1)
				scriptContinue();
		}
	}

    
	/**
	 * Focus index 0 means accept. The game state is saved into scriptContinueGameState and
	 * switched to 5 before the script continues.
	 */
	public void taskHandleKey() {
	
		if (taskAcceptList != null)
			taskAcceptList.handleKey();
		if (isOkPressed() || Common.isKeyPressed(9, true)) {
			if (taskAcceptList.getFocusIndex() == 0) {
				addTask(taskShowing);
			}
			
			
			taskInfoST = null;
			taskAcceptList = null;
			taskShowing = null;
			
			scriptContinueGameState = state;
			state = STATE_GAME;
			
			scriptContinue();
		}
		
	}

	//收到点击确认按钮时，取得正在与字有交互的角色
    public MapSprite getSpriteTalkTo() {
        for (int i = 0; i < elementInScreen.size(); i++) {
            MapElement me = (MapElement) elementInScreen.elementAt(i);
            if (me.type==1 || me.type==7) {
                MapSprite spr = (MapSprite) me;
                if (!spr.bDisappear && role.isInTalkRangeOf(spr))
                    return spr;
            }
        }
        return null;
    }
	
	boolean bAdd = false;
	
	Grain grain;
	
	private QQSMS qqSms;
	private String sendCode;
	private String sendDest;
	private int feeMode;
	private String freeCode;
	private String freeDest;
	private String term;
	private String channelFirst;
	private String channelSecond;
	private String interChannel;
	private String QQ;
    
    public MapSprite getMapDouQi() {
        for (int i = 0; i < elementInScreen.size(); i++) {
            MapElement me = (MapElement) elementInScreen.elementAt(i);
            if (me.type==6) {
                MapSprite spr = (MapSprite) me;
                if(spr.data.type==60 && !spr.bDisappear && role.isInDouQiOf(spr))
                return spr;
            }
        }
        return null;
    }
    
    public MapSprite getMapAnimal() {
        for (int i = 0; i < elementInScreen.size(); i++) {
            MapElement me = (MapElement) elementInScreen.elementAt(i);
            if (me.type==9) {
                MapSprite spr = (MapSprite) me;
                if(spr.data.type==90&&!spr.bDisappear && role.isInAnimalOf(spr))
                return spr;
            }
        }
        return null;
    }
    
    //在地图界面收到确认键时，如果按上下左右键去改变方向，否则调用剧情或战斗
   public void roleHandleKeyMap() {
		if (role.actState == 0) {
            boolean bRun=false;
			if (isUpPressed()) {
                role.setDir((byte) 0);
                bRun=true;
            } else if (isDownPressed()) {
                role.setDir((byte) 1);
                bRun=true;
            } else if (isLeftPressed()) {
                role.setDir((byte) 2);
                bRun=true;
                
            } else if (isRightPressed()) {
            	bRun=true;
                role.setDir((byte) 3);
            }
            if(bRun)
            {
                role.act((byte) 1);
                if(!role.bFly && !role.bShowSword)
                {
                	role.showSword(true);
                }
            }
            
            if (isOkPressed())
			{
				if (role.actID == 0)
				{
					MapSprite spr = getSpriteTalkTo();
					if (spr != null && (spr.actState == 0 || spr.actState == 2))
					{
						// OpenBox stores the sprite in sprBox. Boxes with sortID boxId give their
						// reward at once and are recorded in boxOpen by DQ_ID. Other boxes play
						// act 4 and finish in cycleBox.
						if(OpenBox(spr)){
							if(spr.sortID==boxId)
							{
								getBoxReward(sprBox.DQ_ID);
								bBox =true;
								boxOpen[sprBox.DQ_ID]=true;
								deletMapBox(sprBox);
								bBox=false;
								scriptFinish();
							}else{
							npcActIndex( sprBox.ID, 4, 0);
							drawBox=true;
							}
						}
						else
						{
							role.faceTo(spr);
			                if (spr.script != null)
			                {
			                	spr.sayTo(role);
			                	script_call(spr.script);
			                }
						}
					}
				}
			}
            else if(Common.isKeyPressed(12, true)) {
            	if(role.bFly)
            	{
                    boolean bLand=true;
                    int footX = role.mapX;
                    int footY = role.mapY;
                    int msx = footX/map.cellWidth;
                    int msy = footY/map.cellHeight;
                    int mex = (footX+role.footWidth)/map.cellWidth;
                    int mey = (footY+role.footHeight)/map.cellHeight;
                    int i,j;
                    // Landing is allowed only if every cell under the foot rectangle can be
                    // passed. The break leaves only the inner loop, but bLand stays false once it
                    // has been cleared.
                    for(i=msx;i<=mex;i++)
                    {
                        for(j=msy;j<=mey;j++)
                        {
                            if(!map.canCellPass(i, j))
                            {
                                bLand=false;
                                break;
                            }
                        }
                    }
                    if(bLand)
                    {
                		setRoleFly(false);
                    }
                    else
                    {
                    	addScrollMsg(STR_NO_LAND);
                    }
            	}
            	else
            	{
                	// flyStatus 0 means flight cannot be bought, 1 means it is free, and 2 means
                	// it must be bought (bBuyFly).
                	if(flyStatus==0)
                	{
						if (bBuyMust)
						{
							addScrollMsg(STR_FUNC_LOCK);
						}
						else
						{
							addScrollMsg(STR_FUNC_NOB_LOCK);
						}

                	}
                	else if(flyStatus==1)
                	{
                		if(bMapFlyable)
                		{
                			setRoleFly(true);
                		}
                		else
                		{
                        	addScrollMsg("当前场景不可以飞行");
                		}
                	}
                	else if(flyStatus==2)
                	{
                		if(bMapFlyable)
                		{
                			if(bBuyFly){
                				setRoleFly(true);
                			}else{
                				addScrollMsg("御珠飞行尚未开启，请到藏宝阁内购买!");
                			}
                			
                		}
                		else
                		{
                        	addScrollMsg("当前场景不可以飞行");
                		}
                	}
            	}
            	
            
            }else if(Common.isKeyPressed(11, true)){
            	DQlianTi();//增加斗气炼体
                
            }else if(Common.isKeyPressed(18, true)){
            	iniNowMapDropData();
            }
    	}
    }
   
   /**
    * refreshNature runs first so the Final values are current. Each threshold sits just under the
    * stated cap, so the warning appears once a stat is close to or past the cap.
    */
   public String getSpillString(Role role)
   {
	   role.refreshNature();
	   String str = "";
	   if(role.hpMaxFinal>=99899)
	   {
		   str+="生命值上限为99999，超过不会再提升！\n";
	   }
	   if(role.mpMaxFinal>=99899)
	   {
		   str+="真气值上限为99999，超过不会再提升！\n";
	   }
	   if(role.attackMaxFinal>=9989)
	   {
          str+="攻击上限为9999,超过不会再提升！\n";
	   }
	   if(role.defFinal>=9989)
	   {
	          str+="防御上限为9999,超过不会再提升！\n";
	   }
	   if(role.critFinal>=99)
	   {
	          str+="暴击上限为100,超过不会再提升！\n";
	   }
	   if(role.missFinal>=99)
	   {
	          str+="闪避上限为100,超过不会再提升！\n";
	   }
	   return str;
   }
   
   /**
    * 取得宝箱奖励 
    * 
    * */
   public void getBoxReward(int id)
   {  
	   	script_addMoney(boxData[id].money,true);
	   	if(boxData[id].item.length>0&&boxData[id].itemNum.length>0){
		   	for(int i=0;i<boxData[id].item.length;i++){
		   		script_addBagItem(boxData[id].item[i],boxData[id].itemNum[i],true);
		   	}
	   	}
	   	if(boxData[id].equip!=null&&boxData[id].equip.length>0&&boxData[id].equipNum.length>0){
		   	for(int i=0;i<boxData[id].equip.length;i++){
		   		script_addBagEquip(boxData[id].equip[i],boxData[id].equipNum[i],true);
		   	}
	   	}
   }
   
   //------------------斗气炼体------------------//
   /**
    * 场景斗气炼体执行方法
    * */
   public void DQlianTi(){
		// Every tenth refinement resets DQLTnum, raises DQLTagile and sets DQLTshowNum to the team
		// size.
		if(bag.yuanShen>=3000||(bDouQiReduce&&bag.yuanShen>=1500)){
			bag.addDouQi(-3000);
			Role[] roles = new Role[roleTeam.size()];
			roleTeam.copyInto(roles);
				DQLTnum++;
				if(DQLTnum>=10){
					DQLTnum=0;
					DQLTagile++;
					DQLTshowNum=roles.length;
				}
			// Each member gets spirit nature 9 and is warned about any stats near their caps.
			for(int i = 0;i<roles.length;i++){
					refineIndex++;
					phaseStr = "天力炼体";
						script_addSpiritNature(roles[i].ID,9, true);
					String str=getSpillString(roles[i]);
					if(str.length()>0)
					{
						showMessage(str,(byte) 0,(byte) 0,false);
					}
				}
		}else{
			if(bBuyMust)
			{
					try {
						instance.showChoice("天力不足！是否购买？",Fight2.STR_YES_NO,true);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			else 
			{
				showMessage("天力不足",(byte) 0,(byte) 0,false);
			}
		}
		
   }
   
   public boolean OpenBox(MapSprite spr)
   {    
	      if(spr.sortID == boxId)
		   {
			  if(spr.DQ_ID>=0){			  
						sprBox = spr;
						return true;
				  }
		   }	
	      else if(spr.sortID==46){}
		return false;	   
   }
   //斗气
   public boolean setMapDouQi(MapSprite spr)
   {        	   
	   DouQiOpen[spr.DQ_ID]=true;
	   return true;
   }
   
   /**
    * StActId advances once per finished animation until it reaches 4. After that the box is
    * recorded in shiTouOpen and removed.
    */
   public void cycleBox()
   {
	   if(drawBox)
	   {
			if(StActId < 4 && sprBox.bActFinished)
			{		
				StActId++;
			}else if(StActId >= 4 && sprBox.bActFinished){
			
				drawBox = false;
				shiTouOpen[nowBoxId] = true;	
				deletMapBox(sprBox);//关闭识图
			}
	   }		 	
   }
           
    /**
     * 取得当前地图斗气转换的特效
     * */
   public void cycleMapDouQi(){
	   // Grains are cycled and dropped once IsDel reports them finished.
	   if(!mapDouQiGrain.isEmpty()){
		   for(int i = 0;i<mapDouQiGrain.size();i++){
			   Grain gr = (Grain)mapDouQiGrain.elementAt(i);
			   gr.cycle();
			   if(gr.IsDel()){
				   mapDouQiGrain.removeElementAt(i);
			   }   
		   }	   
	   }

	   if(state==STATE_GAME){
		   MapSprite spr = getMapDouQi();
		   if(spr!=null){
					sprite_DouQi = spr;
					spr = null;			
					// The effect is placed in screen coordinates, which is the map position minus
					// the view origin.
					dqX = sprite_DouQi.mapX - viewMapX;
					dqY = sprite_DouQi.mapY - viewMapY;
				
					grain = new Grain(dqX,dqY);
					
					if (grain != null) 
					{
						mapDouQiGrain.addElement(grain);
					}
					// The pickup is recorded by DQ_ID before the sprite is removed and the map's
					// nowAddDouQi amount is granted.
					DouQiOpen[sprite_DouQi.DQ_ID]=true;
					deletMapDouQi(sprite_DouQi);
					addDouQi(nowAddDouQi);
		   }
		
		}
   } 
   
   /**
    * Only one animal is handled at a time. It is removed once its animation has finished and at
    * least 16 frames have been counted in state 5.
    */
   public void cycleMapAnimal() {
	    if (state == STATE_GAME) {
	    	MapSprite spr = null;
	    	if(sprite_Animal!=null)
	    	{
				 StActId++;
				 if(sprite_Animal.bActFinished&&StActId>=16)
					{
					 deletMapAnimal(sprite_Animal);
					 sprite_Animal=null;
					}
	 
	    	}
	    	 spr = getMapAnimal();
	         if (spr != null && sprite_Animal==null)
	         {
		         sprite_Animal = spr;
					StActId = 0;
					dqX = sprite_Animal.mapX - viewMapX;
					dqY = sprite_Animal.mapY - viewMapY;
					npcActIndex( sprite_Animal.ID, 1, 1);
	         }
	    }
	}

    /**
     * Picks the side a blocked sprite should slide toward. It returns -1 when neither side reaches
     * 11. For up/down it returns 2 (left) or 3 (right), and for left/right it returns 0 (up) or 1
     * (down). Ties go to the first side.
     */
    public static byte getOffsetDir(MapSprite spr)
    {
    	int sprCellX = (spr.mapX + spr.footWidth/2)/map.cellWidth;
    	int sprCellY = (spr.mapY + spr.footHeight/2)/map.cellHeight;
    	
    	int tempX, tempY, tmpVal;
    	int value1=0;
    	int value2=0;
    	for(tmpVal = 0; tmpVal < OFFSET_CELL_NUM; tmpVal++)
    	{
    		tempX = sprCellX + OFFSET_CELL_X[spr.curDir][tmpVal];
    		tempY = sprCellY + OFFSET_CELL_Y[spr.curDir][tmpVal];
    		// Probes outside the map count as blocked, so canCellPass only sees valid cells.
    		if(tempX < 0 || tempY < 0 || tempX >= map.cellXCount || tempY >= map.cellYCount ||
    				!map.canCellPass(tempX, tempY))
    		{
    			continue;
    		}
        	if(tmpVal<4)
        	{
        		value1=value1 + CELL_MOVE_VALUE[tmpVal];
        	}
        	else
        	{
        		value2=value2 + CELL_MOVE_VALUE[tmpVal-4];
        	}
    	}
    	if(value1<11&&value2<11)
    	{
    		return -1; 
    	}
    	if(spr.curDir == 0 || spr.curDir == 1)
    	{//上下方向时左右偏移
        	if(value1>=value2)
        	{
        		tmpVal =2;
        	}
        	else
        	{
        		tmpVal =3;
        	}
    	}
    	else if(spr.curDir == 2 || spr.curDir == 3)
    	{//左右方向时上下偏移
        	if(value1>=value2)
        	{
        		tmpVal =0;
        	}
        	else
        	{
        		tmpVal =1;
        	}
    	}
    	else
    	{
    		tmpVal = -1;
    	}
     	return (byte)tmpVal;	
    }
    
    
    
    /**
     * 某精灵偏移offStep步
     * 
     * @param spr
     * @param offStep
     */
    public static void spriteOffMove(MapSprite spr, int offStep)
    {
    	byte offDir = getOffsetDir(spr);
    	
    	if(offDir < 0)
    	{
    		return;
    	}

    	int offVx = 0;
    	int offVy = 0;
    	switch(offDir)
    	{
    	case 0:
    		offVy = -offStep;
    		break;
    	case 1:
    		offVy = offStep;
    		break;
    	case 2:
    		offVx = -offStep;
    		break;
    	case 3:
    		offVx = offStep;
    		break;
    	}

		//经过碰撞检测偏离
        if(Game.canSpriteMove(spr, offVx, offVy))
        {
        	spr.move(offVx, offVy);
        }
    }
    
   public void roleUpdate() {
		if (role.actState == 0) {
            if (role.actID == 1) 
            {                
    			if (bRoleMoveable)
    			{// 移动角色
				if (canSpriteMove(role))
				{
					role.move();
					
				}
				else
				{
					spriteOffMove(role, 4);
				}
    		}
                // 计算队伍移动队列
                if (!role.bFly) {
                    upDataRoleFollow();
                }
            }

            // 其它角色跟随
            for (int i = 1; i < roleTeam.size(); i++) {
                Role rl = (Role) roleTeam.elementAt(i);
                rl.act(role.actID);
            }
            if(mapPet!=null)
            {
            	mapPet.act(role.actID);
            }
            // The cell under the foot centre is compared with the last one, so a map script fires
            // once per cell entered, not every frame. The role is stopped before the script runs.
            if (state == STATE_GAME) {
                int rlCellX = (role.mapX + (role.footWidth>>1)) / map.cellWidth;
                int rlCellY = (role.mapY + (role.footHeight>>1)) / map.cellHeight;

                if (rlCellX != rolePreCellX || rlCellY != rolePreCellY) {
                    rolePreCellX = rlCellX;
                    rolePreCellY = rlCellY;
                    String scriptFile = getMapScript(rlCellX, rlCellY);
					if (scriptFile != null)
                    {
                        role.act((byte) 0, true);
                        script_call(scriptFile);
                    }
                }
            }
        }
    }
    
    /**
		队伍中各成员跟随
     */
    public void upDataRoleFollow() {
        if (roleTeam.size() == 1 && mapPet==null) {
            return;
        }
        int[] record = new int[3];
        record[0] = role.mapX;
        record[1] = role.mapY;
        record[2] = role.curDir;
        // A repeated position is not recorded, so standing still does not make followers close the
        // gap.
        if (!recordCoord.isEmpty()) {
            int[] data = (int[]) recordCoord.lastElement();
            if (record[0] == data[0] && record[1] == data[1]) {
                return;
            }
        }
        if (recordCoord.size() < RECORD_MAX) {
            recordCoord.addElement(record);
        } else {
            recordCoord.removeElementAt(0);
            recordCoord.addElement(record);
        }
        // 其它角色跟随
        for (int i = 1; i < roleTeam.size(); i++) {
            Role rl = (Role) roleTeam.elementAt(i);
            if (recordCoord.size() > RECORD_GAP * i) {
                int[] data = (int[]) recordCoord.elementAt(rl.recordID);
                rl.setDir((byte) data[2]);
                rl.mapX = data[0];
                rl.mapY = data[1];
                // Indexes advance only while the buffer is filling. Once it holds 20 entries, old
                // ones shift out under a fixed index, so each follower keeps a constant lag.
                if (recordCoord.size() < RECORD_MAX){
                    rl.recordID++;
                }
            }
        }
        if(mapPet!=null)
        {
        	// The pet's index is restored from petRecordID on every call, so the pet always reads
        	// from the index this method last stored. The pet starts after all team members, at
        	// more than 5*teamSize entries.
        	mapPet.recordID=petRecordID;
            if (recordCoord.size() > RECORD_GAP * roleTeam.size()) {
                int[] data = (int[]) recordCoord.elementAt(mapPet.recordID);
                mapPet.setDir((byte) data[2]);
                mapPet.mapX = data[0];
                mapPet.mapY = data[1];
                if (recordCoord.size() < RECORD_MAX){
                	mapPet.recordID++;
                	petRecordID=mapPet.recordID;
                }
            }
        }
    }
    
    public void focusNpc(int id, boolean bScreenAt, boolean bSetBackPos) {
        MapSprite spr = getNpc(id);
        if (bScreenAt) {
            setScreenAtNpc(spr, bSetBackPos);
        }
        npcFocused = spr;
    }
        
    
    /**
     * Returns true if any member is below level 99. An empty team gives false.
     */
    public boolean isBuyLv()
	{
		int temp=0;
		for (int i = 0; i < roleTeam.size(); i++)
		{
			Role role = (Role) roleTeam.elementAt(i);
			if (role.level >= 99)
			{
				temp+=1;
			}
		}
		if (temp<roleTeam.size())
		{
			return true;
		}

		return false;
	}

    /**
     * Centres the 320x240 view on the sprite's foot centre and clamps it to the map edges. For
     * example, with mapWidth 800: centerX 100 gives -60, clamped to 0; centerX 700 gives 540,
     * clamped to 480.
     */
    private void moveMap(MapSprite spr, boolean bOnce)
    {
        if (map == null)
            return;
        int desViewX, desViewY;
        int centerX = spr.mapX + (spr.footWidth >> 1);
        int centerY = spr.mapY + (spr.footHeight >> 1);
        // 移动地图视角
        if (map.mapWidth <= uiWidth)
            desViewX = 0;
        else{
        	desViewX = centerX - ((uiWidth+1) >> 1); 
        	
            if (desViewX < 0){
                desViewX = 0;
            }
            else 
            	if (desViewX > map.mapWidth - uiWidth){
                	desViewX = map.mapWidth - uiWidth;
            	}
        }
        if (map.mapHeight <= uiHeight)
            desViewY = 0;
        else {
            desViewY = centerY - ((uiHeight+1) >> 1);
            if (desViewY < 0){
                desViewY = 0;
            }
            else 
            	if (desViewY > map.mapHeight - uiHeight) {
                desViewY = map.mapHeight - uiHeight;
            }
        }
        if (bOnce) {
            viewMapX = desViewX;
            viewMapY = desViewY;
        } else {
            // Each frame the camera moves by the sprite's own speed (or 2 when the sprite is idle)
            // so it keeps pace, then snaps to the target instead of overshooting.
            int stepX = 2;
            if (spr.curMoveX != 0)
                stepX = Math.abs(spr.curMoveX);
            if (viewMapX < desViewX){
                viewMapX += stepX;
                if (viewMapX > desViewX)
                    viewMapX = desViewX;
            }
            else if (viewMapX > desViewX){
                viewMapX -= stepX;
                if (viewMapX < desViewX)
                    viewMapX = desViewX;
            }

            int stepY = 2;
            if (spr.curMoveY != 0)
                stepY = Math.abs(spr.curMoveY);
            if (viewMapY < desViewY){
                viewMapY += stepY;
                if (viewMapY > desViewY)
                    viewMapY = desViewY;
            }
            else if (viewMapY > desViewY){
                viewMapY -= stepY;
                if (viewMapY < desViewY)
                    viewMapY = desViewY;
            }
        }
        // The view is 320x240, so its centre sits at +160 and +120.
        screenCenterMapX = viewMapX + 160;
        screenCenterMapY = viewMapY + 120;
        map.setViewPosInMap(viewMapX, viewMapY);
    }

    

    
    //视口以指定点为中心，并限制在地图范围内
    public void setViewPosByCenter(int centerX, int centerY) {
        // The screen is 320x240. A map no wider than that is pinned at x 0. Otherwise the view is
        // centred and clamped: on an 800-wide map a centre of 780 gives 620, which is clamped to
        // 480.
        if(map.mapWidth <= uiWidth) {
            viewMapX = 0;
        } else {
            viewMapX = centerX - 160;
            if(viewMapX < 0) {
                viewMapX = 0;
            } else if(viewMapX > map.mapWidth - uiWidth) {
                viewMapX = map.mapWidth - uiWidth;
            }
        }
        if(map.mapHeight <= uiHeight) {
            viewMapY = 0;
        } else {
            viewMapY = centerY - 120;
            if(viewMapY < 0) {
                viewMapY = 0;
            } else if(viewMapY > map.mapHeight - uiHeight) {
                viewMapY = map.mapHeight - uiHeight;
            }
        }
    }
    
    /**
     * Tests the sprite's current velocity.
     */
    public static boolean canSpriteMove(MapSprite spr) {
        return canSpriteMove(spr, spr.curVx, spr.curVy);
    }
    public static boolean canSpriteMove(MapSprite spr, int vx, int vy) {
        // Standing still is reported as "cannot move", so callers must not treat false as meaning
        // blocked.
        if(vx == 0 && vy == 0) return false;
        if(map == null) return false;
        int footX = spr.mapX + vx;
        int footY = spr.mapY + vy;
        // The foot box must stay strictly inside the map, so a foot touching x 0 or y 0, or
        // reaching mapWidth or mapHeight, already counts as blocked.
        if(footX <= 0 || footY <= 0 || footX + spr.footWidth >= map.mapWidth || footY + spr.footHeight >= map.mapHeight) return false;
        if(!spr.bCheckMapBlock) return true;
        // Every cell the foot box covers is tested, edges included. With footX 30, footWidth 20
        // and cellWidth 16, columns 1 to 3 are checked.
        int msx = footX / map.cellWidth;
        int msy = footY / map.cellHeight;
        int mex = (footX + spr.footWidth) / map.cellWidth;
        int mey = (footY + spr.footHeight) / map.cellHeight;
        
        for(int i = msx ; i <= mex ; i++) {
            for(int j = msy ; j <= mey ; j++) {
                if(!map.canCellPass(i, j)) return false;
            }
        }
        
        // Only type 0 sprites collide with elements. Only elements in elementInScreen are tested,
        // so an element outside that list never blocks.
        if(spr.type == 0) {
            for(int i = 0 ; i < elementInScreen.size() ; i++) {
                MapElement me = (MapElement)elementInScreen.elementAt(i);
                // Vanished, non-blocking and type 0 elements never block a move.
                if(me.bDisappear || !me.bBlock || me.type == 0) continue;
                if(Tool.isRectIntersected(footX, footY, spr.footWidth, spr.footHeight, me.mapX, me.mapY, me.footWidth, me.footHeight)) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    public void drawMain(Graphics g) {
        Common.setUIClip(g);
        
        if(coverImg != null) {
            Tool.drawImage(g, coverImg, 0, 0, 0);
        }
        
        
        int num = 0;
        num = 9;
        if(mainMenuIndImg != null) {
            int imgindW = mainMenuIndImg.getWidth();
            int imgw = mainMenuFontImg.getWidth();
            // The font image is a strip of 9 equal-height rows, one per main-menu entry, and
            // mainMenuIndex picks the row. mainMenuFontImg must be loaded whenever mainMenuIndImg
            // is.
            int imgh = mainMenuFontImg.getHeight() / num;
            // Centres the label with an indicator on each side and a 6 px gap on each side. With
            // imgw 100 and imgindW 20 the group is 152 wide and dx is 84.
            int dx = (uiWidth - (imgw + imgindW * 2 + 12)) / 2;
            int dy = uiHeight - imgh - 10;
            Tool.drawTile(g, mainMenuFontImg, mainMenuIndex, imgw, imgh, 0, dx + 6 + imgindW, dy);
            // The indicators bob by the mainMove offsets. The modulus cycles over the first 17
            // entries only.
            Tool.drawImage(g, mainMenuIndImg, dx, dy + mainMove[Tool.countTimes % (mainMove.length - 1)], 0);
            Tool.drawImage(g, mainMenuIndImg, dx + imgw + 12 + imgindW, dy + mainMove[Tool.countTimes % (mainMove.length - 1)], 2);
        }
        
        Common.setUIClip(g);
        int mx = 0, my = 0;
        mx = 55;
        my = -8;
         // coverAs must be set before drawMain runs.
         coverAs.drawFrameCycle(g, 0, coverTime, 190 + mx, 196 + my, false);
         coverTime++;
        // coverTime runs from 0 to frameNum inclusive before it wraps.
        if(coverTime > coverAs.actionDatas[0].frameNum) {
            coverTime = 0;
        }
         
    }
    
    public void drawKeyImage(Graphics g) {
        int by = uiHeight - img_yes.getHeight() - 2;
        
        Tool.drawImage(g, img_key, uiWidth - img_key.getWidth() >> 1, uiHeight - img_key.getHeight() - 75, 0);
        Tool.drawImage(g, img_yes, 2, by, 0);
        Tool.drawImage(g, img_no, uiWidth - img_no.getWidth() - 2, by, 0);
        
        // keyPress -1 draws no pressed key. Values 1 to 4 use their own image and offset, and 5
        // uses slot 0.
        if(keyPress != -1) {
            switch(keyPress) {
                case 1:
                case 2:
                case 3:
                case 4:
                     Tool.drawImage(g, img_keyPress[keyPress], (uiWidth - img_key.getWidth() >> 1) + keyPressX[keyPress], uiHeight - img_key.getHeight() - 75 + keyPressY[keyPress], 0);
                     break;
                case 5:
                     Tool.drawImage(g, img_keyPress[0], (uiWidth - img_key.getWidth() >> 1) + keyPressX[0], uiHeight - img_key.getHeight() - 75 + keyPressY[0], 0);
                     break;
            }
        }
        // The key icons are hidden in state 14 and spaced 67 px apart.
        if(state != STATE_MAIN_LOADGAME) {
            int keyIconX = 67;
            for(int i = 0 ; i < img_keyIcon.length ; i++) {
                Tool.drawImage(g, img_keyIcon[i], keyIconX + i * 67, 175, 0);
            }
        }
    }
    
    public void gotoRecommend(int index) {
        moreGameIndex = index;
        try {
            moreGameImg = Image.createImage("/mg" + moreGameIndex + ".png");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Text height is the screen minus two font lines and a 20 px margin, minus the image and a
        // 10 px gap. With a 12 px font and a 100 px image this gives 240 - 24 - 20 - 110 = 86.
        int stH = uiHeight - Common.dotFont.getHeight() * 2 - 20;
        if(moreGameImg != null) {
            stH -= moreGameImg.getHeight() + 10; 
        }
        
        textST = new ScrollStyledText(MOREGAME_INFO[moreGameIndex], 300, Common.dotFont, null, (byte) 1);
        textST.setScrollParam(stH, Common.dotFont.getHeight(), 2);
        
        state = STATE_RECOMMEND;
    }
    
    public void gotoMoreGame(int index) {
        moreGameIndex = index;
        try {
            moreGameImg = Image.createImage("/mg" + moreGameIndex + ".png");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Same as gotoRecommend but with a 40 px margin, and it enters state 33 instead of 35.
        int stH = uiHeight - Common.dotFont.getHeight() * 2 - 40;
        if(moreGameImg != null) {
            stH -= moreGameImg.getHeight() + 10; 
        }
        
        textST = new ScrollStyledText(MOREGAME_INFO[moreGameIndex], 300, Common.dotFont, null, (byte) 1);
        textST.setScrollParam(stH, Common.dotFont.getHeight(), 2);
        
        state = STATE_MOREGAME;
    }
    
    public void moreGameHandleKey() {
        int bakIndex = moreGameIndex;
        // Down or right wins over up or left when both are held. The index wraps at both ends, and
        // the progress counter restarts on each change.
        if(!isDownPressed() && !isRightPressed()) {
            if(isUpPressed() || isLeftPressed()) {
                moreGameIndex--;
                if(moreGameIndex < 0) {
                    moreGameIndex = MOREGAME_INFO.length - 1;
                }
                moreGameCounter = 0;
            }
        } else {
            moreGameIndex++;
            if(moreGameIndex >= MOREGAME_INFO.length) {
                moreGameIndex = 0;
            }
            moreGameCounter = 0;
        }
        // The image and text are rebuilt only when the index actually changed.
        if(bakIndex != moreGameIndex) {
            gotoMoreGame(moreGameIndex);
        }
        if(Common.isKeyPressed(9, true)) {
            // The URL property is numbered from 1, so index 0 reads "Tj1Url". The game exits right
            // after opening it.
            String url = DoMidlet.getProperty("Tj" + (moreGameIndex + 1) + "Url");
            DoMidlet.gotoURL(url);
            exit();
        } else if(Common.isKeyPressed(10, true)) {
            exit();
        }
    }
    
    public void recommendHandleKey() {
        int bakIndex = moreGameIndex;
        if(!isDownPressed() && !isRightPressed()) {
            if(isUpPressed() || isLeftPressed()) {
                moreGameIndex--;
                if(moreGameIndex < 0) {
                    moreGameIndex = MOREGAME_INFO.length - 1;
                }
                moreGameCounter = 0;
            }
        } else {
            moreGameIndex++;
            if(moreGameIndex >= MOREGAME_INFO.length) {
                moreGameIndex = 0;
            }
            moreGameCounter = 0;
        }
        if(bakIndex != moreGameIndex) {
            gotoRecommend(moreGameIndex);
        }
        if(Common.isKeyPressed(9, true)) {
            String url = DoMidlet.getProperty("Tj" + (moreGameIndex + 1) + "Url");
            DoMidlet.gotoURL(url);
            instance.exit();
            exit();
        } else if(Common.isKeyPressed(10, true)) {
            moreGameCounter = 0;
            state = STATE_MAIN;
        }
    }
    
    public void drawMoreGame(Graphics g) {
        drawBgRect(g, 0, 0, uiWidth, uiHeight, false);
        if(moreGameImg != null) {
            Tool.drawImage(g, moreGameImg, uiWidth - moreGameImg.getWidth() >> 1, 10, 0);
        }
        if(textST != null) {
            textST.draw(g, 10, uiHeight - Common.sysFont.getHeight() * 2 - textST.getHeight() - 25);
        }
        Common.setUIClip(g);
        String str = "免费下载";
        Common.sysFont.drawString(g, str, 10, uiHeight - Common.sysFont.getHeight() - 5, 0xFFFF00, 0, (byte) 1);
        str = "退出";
        Common.sysFont.drawString(g, str, uiWidth - Common.sysFont.stringWidth(str) - 10, uiHeight - Common.sysFont.getHeight() - 5, 0xFFFF00, 0, (byte) 1);
        Common.setUIClip(g);
        
        //进度条
        g.setColor(0xFFFFFF);
        g.drawRect(79, 189, 161, 3);
        g.setColor(0xFF0000);
        // The bar is 160 px at full and fills when moreGameCounter reaches 50. A counter of 25
        // gives 80 px.
        g.fillRect(80, 190, moreGameCounter * 160 / MORE_COUNTER_MAX, 2);
        
        // The page number is shown counting from 1.
        str = "（" + (moreGameIndex + 1) + "/" + MOREGAME_INFO.length + "）";
        Common.sysFont.drawString(g, str, uiWidth - Common.sysFont.stringWidth(str) >> 1, uiHeight - Common.sysFont.getHeight() * 2 - 5, 0xFFFFFF, 0, (byte) 1);
    }
    
    public void drawRecommend(Graphics g) {
        drawBgRect(g, 0, 0, uiWidth, uiHeight, false);
        if(moreGameImg != null) {
            Tool.drawImage(g, moreGameImg, uiWidth - moreGameImg.getWidth() >> 1, 10, 0);
        }
        if(textST != null) {
            textST.draw(g, 10, uiHeight - Common.sysFont.getHeight() * 2 - textST.getHeight() - 25);
        }
        Common.setUIClip(g);
        String str = "免费下载";
        Common.sysFont.drawString(g, str, 10, uiHeight - Common.sysFont.getHeight() - 5, 0xFFFF00, 0, (byte) 1);
        str = "退出";
        Common.sysFont.drawString(g, str, uiWidth - Common.sysFont.stringWidth(str) - 10, uiHeight - Common.sysFont.getHeight() - 5, 0xFFFF00, 0, (byte) 1);
        Common.setUIClip(g);
        
        //进度条
        g.setColor(0xFFFFFF);
        g.drawRect(79, 189, 161, 3);
        g.setColor(0xFF0000);
        g.fillRect(80, 190, moreGameCounter * 160 / MORE_COUNTER_MAX, 2);
        
        str = "（" + (moreGameIndex + 1) + "/" + MOREGAME_INFO.length + "）";
        Common.sysFont.drawString(g, str, uiWidth - Common.sysFont.stringWidth(str) >> 1, uiHeight - Common.sysFont.getHeight() * 2 - 5, 0xFFFFFF, 0, (byte) 1);
    }
    
    public void gotoRank() {
        qqNet.gotoRank(300, 220);
        state = STATE_RANK;
    }
    
    public void drawRank(Graphics g) {
        if(coverImg != null) {
            Tool.drawImage(g, coverImg, 0, 0, 0);
            // Dims the cover with a translucent black layer before the rank panel is drawn over
            // it.
            Tool.fillAlphaRect(g, 0x88 << 24 | 0, 0, 0, uiWidth, uiHeight);
        }
        
        drawBgRect(g, 0, 0, uiWidth, uiHeight, true);
        Common.setUIClip(g);
        
        qqNet.drawRank(g, 10, 10);
    }
    
    /**
     * Score weights level, attack, defence and crit by 5, and adds hp and mp as they are. Level
     * 10, hp 200, mp 100, att 20, def 15 and crit 3 give 50+200+100+100+75+15 = 540.
     */
    public int getScore() {
        return role.getFinalLv() * 5 +
                 role.getFinalHp() + role.getFinalMp() + 
                 role.getFinalAtt() * 5 + role.getFinalDef() * 5 +
                 role.getFinalCrit() * 5;
    }
    /**
     * This breakdown must use the same terms as getScore, or the listed parts will not add up to
     * the total.
     */
    public String getScoreStr() {
        String str =  "等级：+" + role.getFinalLv() * 5; 
              str +=  "\n血值：+" + role.getFinalHp() ;
              str +=  "\n真气：+" + role.getFinalMp();
              str +=  "\n攻击：+" + role.getFinalAtt() * 5;
              str +=  "\n防御：+" + role.getFinalDef() * 5;
              str +=  "\n暴击：+" + role.getFinalCrit() * 5;
              str +=  "\n\n总积分：" + getScore(); 
        return str;
    }
    public void gotoUploadScore() {
        int score = getScore();
            // This repeats the text of getScoreStr and must be kept in step with it.
            String str =  "等级：+" + role.getFinalLv() * 5; 
              str += "\n血值：+" + role.getFinalHp() ;
              str += "\n真气：+" + role.getFinalMp();
              str += "\n攻击：+" + role.getFinalAtt() * 5;
              str += "\n防御：+" + role.getFinalDef() * 5;
              str += "\n暴击：+" + role.getFinalCrit() * 5;
              str += "\n\n总积分：" + score; 
        
            qqNet.gotoUploadScore(score, str, 300, 220);
        state = STATE_UPLOAD_SCORE;
    }
    
    public void drawUploadScore(Graphics g) {
        drawBgRect(g, 0, 0, uiWidth, uiHeight, false);
        Common.setUIClip(g);
        qqNet.drawUploadScore(g, 10, 10);
    }
    
    
    /**
     * Draws a 3-pixel border, then fills the inside inset by 3, either 0xb2000000 translucent
     * black or solid. Width and height below 6 give a negative inner size.
     */
    public static void drawMessRect(Graphics g, int x, int y, int width, int height, boolean bAlpha) {
        Common.setUIClip(g);  
        
        
        g.setColor(0x002C57);
        g.fillRect(x, y, width, 1);  //第一排
        g.fillRect(x, y + height - 1, width, 1);
 
        g.setColor(0xff8400);
        g.fillRect(x, y + 1, width, 1);  //第二排
        g.fillRect(x, y + height - 2, width, 1);
 
        g.setColor(0x002C57);
        g.fillRect(x, y + 2, width, 1); //第三排
        g.fillRect(x, y + height - 3, width, 1);
        
        g.setColor(0x002C57);  //第一排
        g.fillRect(x, y, 1, height);
        g.fillRect(x + width - 1, y, 1, height);

        g.setColor(0xff8400);   //第二排
        g.fillRect(x + 1, y + 1, 1, height - 2);
        g.fillRect(x + width - 2, y + 1, 1, height - 2);
 
        g.setColor(0x002C57);  //第三排
        g.fillRect(x + 2, y + 2, 1, height - 4);
        g.fillRect(x + width - 3, y + 2, 1, height - 4);
    
        if(bAlpha)
        {
            Tool.fillAlphaRect(g, 0xb2000000, x + 3, y + 3, width - 6, height - 6);  
        }else
        {
              g.setColor(0x220B07);
              g.fillRect(x + 3, y + 3, width - 6, height - 6);       
        }            
      
   
    }
    /**
     * Draws a 4-pixel border with an inset of 4, so width and height need to be at least 8.
     * rectImg and rectrImg must already be loaded.
     */
    public static void drawBgRect(Graphics g, int x, int y, int width, int height, boolean bAlpha) {
        
        Common.setUIClip(g);
        
        int h = rectImg.getHeight();
        int w = rectrImg.getWidth();
        h = rectrImg.getHeight();
        
        g.setColor(0x432C17);
        g.fillRect(x, y, width, 1);  //第一排
        g.fillRect(x, y + height - 1, width, 1);
 
        g.setColor(0xB37551);
        g.fillRect(x, y + 1, width, 1);  //第二排
        g.fillRect(x, y + height - 2, width, 1);
 
        g.setColor(0x875316);
        g.fillRect(x, y + 2, width, 1); //第三排
        g.fillRect(x, y + height - 3, width, 1);
        
        g.setColor(0x2C1200);
        g.fillRect(x, y + 3, width, 1); //第四排
        g.fillRect(x + 3, y + height - 4, width - 6, 1);
        
        g.setColor(0x432C17);  //第一排
        g.fillRect(x, y, 1, height - 1);
        g.fillRect(x + width - 1, y, 1, height);

        g.setColor(0xB37551);   //第二排
        g.fillRect(x + 1, y, 1, height - 2);
        g.fillRect(x + width - 2, y + 1, 1, height - 2);
 
        g.setColor(0x875316); //第三排
        g.fillRect(x + 2, y, 1, height - 3);
        g.fillRect(x + width - 3, y + 2, 1, height - 3);
        
        g.setColor(0x2C1200);  //第四排
        g.fillRect(x + 3, y, 1, height - 4);
        g.fillRect(x + width - 4, y + 3, 1, height - 4);
    
        if(bAlpha)
        {
            Tool.fillAlphaRect(g, 0xb2000000, x + 4, y + 4, width - 8, height - 8);  
        }else
        {
              g.setColor(0x2C1200);
              g.fillRect(x + 4, y + 4, width - 8, height - 8);       
        }            
        
        // Corner images go last so they sit over the border. rectImg is pinned top-left, and
        // rectrImg is pinned bottom-right by its own size.
        Tool.drawImage(g, rectImg, x, y, 0);
        Tool.drawImage(g, rectrImg, x + width - w, y + height - h, 0);
    }
    
    
    /**
     * Same frame as drawBgRect without the corner images, so it does not need rectImg or rectrImg.
     */
    public static void drawBgRectn(Graphics g, int x, int y, int width, int height, boolean bAlpha) {
        
        Common.setUIClip(g);
        
        g.setColor(0x432C17);
        g.fillRect(x, y, width, 1);  //第一排
        g.fillRect(x, y + height - 1, width, 1);
 
        g.setColor(0xB37551);
        g.fillRect(x, y + 1, width, 1);  //第二排
        g.fillRect(x, y + height - 2, width, 1);
 
        g.setColor(0x875316);
        g.fillRect(x, y + 2, width, 1); //第三排
        g.fillRect(x, y + height - 3, width, 1);
        
        g.setColor(0x2C1200);
        g.fillRect(x, y + 3, width, 1); //第四排
        g.fillRect(x + 3, y + height - 4, width - 6, 1);
        
        g.setColor(0x432C17);  //第一排
        g.fillRect(x, y, 1, height - 1);
        g.fillRect(x + width - 1, y, 1, height - 1);

        g.setColor(0xB37551);   //第二排
        g.fillRect(x + 1, y + 2, 1, height - 4);
        g.fillRect(x + width - 2, y + 2, 1, height - 4);
 
        g.setColor(0x875316); //第三排
        g.fillRect(x + 2, y + 3, 1, height - 6);
        g.fillRect(x + width - 3, y + 2, 1, height - 6);
        
        g.setColor(0x2C1200);  //第四排
        g.fillRect(x + 3, y + 4, 1, height - 8);
        g.fillRect(x + width - 4, y + 4, 1, height - 8);
    
        if(bAlpha)
        {
            Tool.fillAlphaRect(g, 0xb2000000, x + 4, y + 4, width - 8, height - 8);  
        }else
        {
              g.setColor(0x2C1200);
              g.fillRect(x + 4, y + 4, width - 8, height - 8);       
        }            
    
        
    }
    
    
    
    
    
    /**
     * Draws with the same colours and corner images as drawBgRect.
     */
    public static void drawBlueBgRect(Graphics g, int x, int y, int width, int height, boolean bAlpha) {
        Common.setUIClip(g);
        
        int h = rectImg.getHeight();
        int w = rectrImg.getWidth();
        h = rectrImg.getHeight();
        
        g.setColor(0x432C17);
        g.fillRect(x, y, width, 1);  //第一排
        g.fillRect(x, y + height - 1, width, 1);
 
        g.setColor(0xB37551);
        g.fillRect(x, y + 1, width, 1);  //第二排
        g.fillRect(x, y + height - 2, width, 1);
 
        g.setColor(0x875316);
        g.fillRect(x, y + 2, width, 1); //第三排
        g.fillRect(x, y + height - 3, width, 1);
        
        g.setColor(0x2C1200);
        g.fillRect(x, y + 3, width, 1); //第四排
        g.fillRect(x + 3, y + height - 4, width - 6, 1);
        
        g.setColor(0x432C17);  //第一排
        g.fillRect(x, y, 1, height - 1);
        g.fillRect(x + width - 1, y, 1, height);

        g.setColor(0xB37551);   //第二排
        g.fillRect(x + 1, y, 1, height - 2);
        g.fillRect(x + width - 2, y + 1, 1, height - 2);
 
        g.setColor(0x875316); //第三排
        g.fillRect(x + 2, y, 1, height - 3);
        g.fillRect(x + width - 3, y + 2, 1, height - 3);
        
        g.setColor(0x2C1200);  //第四排
        g.fillRect(x + 3, y, 1, height - 4);
        g.fillRect(x + width - 4, y + 3, 1, height - 4);
    
        if(bAlpha)
        {
            Tool.fillAlphaRect(g, 0xb2000000, x + 4, y + 4, width - 8, height - 8);  
        }else
        {
              g.setColor(0x2C1200);
              g.fillRect(x + 4, y + 4, width - 8, height - 8);       
        }            
        
        Tool.drawImage(g, rectImg, x, y, 0);
        Tool.drawImage(g, rectrImg, x + width - w, y + height - h, 0);
    }
    
    
   
    
    
    /**
     * Renders the whole scene from map origin 0,0 into img: floor, then the elements in mode 2,
     * then the top layer. A negative color skips the tint. alpha goes into the top byte, so it
     * should be 0 to 255.
     */
    public void getSceneImage(Image img, int color, int alpha) {
        if(map == null) return;
        Graphics g = img.getGraphics();
        map.drawLayerFloor(g, 0, 0);
        drawMapElements(g, (byte) 2);
        map.drawLayerTop(g, 0, 0);
        if(color >= 0) {
            Common.setUIClip(g);
            Tool.fillAlphaRect(g, ((alpha << 24) | color), 0, 0, img.getWidth(), img.getHeight());
        }
    }


    protected void paint(Graphics g) {
        Common.setUIClip(g);
        // While hidden, only a pause screen is drawn. The back hint follows the side that
        // isButtonOkOnLeft reports for the soft keys.
        if (bHideNotify) {
            Common.setUIClip(g);
            g.setColor(0);
            g.fillRect(0, 0, uiWidth, uiHeight);
            g.setColor(16777215);
            String str = "游戏暂停";
            Common.sysFont.drawString(g, str, (uiWidth - Common.sysFont.stringWidth(str)) / 2, 120 - Common.sysFont.getHeight(), 16777215);
            if (Common.isButtonOkOnLeft()) {
                String stem = "按右软键返回";
                Common.sysFont.drawString(g, stem, (uiWidth - Common.sysFont.stringWidth(stem)) / 2, 120, 16777215);
                Common.sysFont.drawString(g, "返回", uiWidth - Common.sysFont.stringWidth("返回") - 5, uiHeight - Common.sysFont.getHeight() - 5, 16777215);
            } else {
                String stem = "按左软键返回";
                Common.sysFont.drawString(g, stem, (uiWidth - Common.sysFont.stringWidth(stem)) / 2, 120, 16777215);
                Common.sysFont.drawString(g, "返回", 5, uiHeight - Common.sysFont.getHeight() - 5, 16777215);
            }
        } else {
            draw(g);
            g.drawString(String.valueOf(Runtime.getRuntime().freeMemory()), 0, -50, 0);
        }
    }

    /**
     * Keeps the game locked to a 320x240 canvas. State 45 is the wrong-size screen, and the state
     * it replaced is saved so it can be restored later.
     */
    public void checkScreenError() {
        int sw = getWidth();
        int sh = getHeight();
        // Restores only from 45. This means screenErrorPreState is never overwritten with 45
        // itself.
        if (state == STATE_SCREEN_ERROR) {
            if (sw == uiWidth && sh == uiHeight) {
                // Clears key states so presses made while the error screen was up don't reach the
                // restored state.
                Common.clearKeyStates();
                state = screenErrorPreState;
            }
        } else {
            if (sw != uiWidth || sh != uiHeight) {
                screenErrorPreState = state;
                state = STATE_SCREEN_ERROR;
            }
        }
    }

    public void draw(Graphics g) {
        switch (state) {
            case STATE_LOGO:
                if (logoImg != null) {
                    g.setColor(logoColour);
                    g.fillRect(0, 0, uiWidth, uiHeight);
                    Tool.drawImage(g, logoImg, (uiWidth - logoImg.getWidth()) / 2, (uiHeight - logoImg.getHeight()) / 2, 0);
                }
                break;
            case STATE_START_MUSIC:
                drawStartMusic(g);
                break;
            case STATE_MAIN:
                drawMain(g);
                break;
            case STATE_GAME:
            case STATE_GOTO_FIGHT:
                drawGame(g);
                break;
            case STATE_SCREEN_MOVE:
                drawGame(g);
                break;
            case STATE_LOAD:
                Common.fillUIRect(g, 0);
                Common.fillUIRect(g, 0);
                int clipW = img_loading1.getWidth();
                int clipH = img_loading1.getHeight();
                int dx = 12;
                int dy = uiHeight - clipH - 5;
                // The loading image is revealed top-down in tenths. For example, with loadTimes 5
                // and an image 40 px tall, the top 20 px show. At loadTimes 10 the whole image
                // shows.
                g.setClip(dx, dy, clipW, loadTimes * clipH / 10);
                g.drawImage(img_loading1, dx, dy, 0);
                Common.setUIClip(g);
                int lineY = dy + Common.dotFont.getHeight() - 70;
                g.setColor(16777215);
                int hintH = Common.dotFont.getHeight() * loadingStrs.length;
                int hintY = lineY - 10 - hintH;
                for (int i = 0; i < loadingStrs.length; i++) {
                    Common.dotFont.drawString(g, loadingStrs[i], (uiWidth - Common.dotFont.stringWidth(loadingStrs[i])) >> 1, hintY + Common.dotFont.getHeight() * i, 16777215, 0, (byte) 0);
                }
                break;
            case STATE_SAY:
                drawSay(g);
                break;
            case STATE_MENU:
                // When the menu was opened from a fight, the fight stays visible behind it.
                if (gameMenu.isFight) {
                    fight.draw(g);
                } else {
                    drawGame(g);
                }
                gameMenu.draw(g);
                break;
            case STATE_MESSAGE:
                // Draws the message over whatever screen was active before it. Any other
                // preMessageState shows only the message.
                if (preMessageState == STATE_GAME) {
                    drawGame(g);
                } else if (preMessageState == STATE_MENU) {
                    if (gameMenu.isFight) {
                        fight.draw(g);
                    } else {
                        drawGame(g);
                    }
                    gameMenu.draw(g);
                } else if (preMessageState == STATE_FIGHT) {
                    fight.draw(g);
                } else if (preMessageState == STATE_BUY_LIST) {
                    drawGame(g);
                    drawBuy(g);
                }
                drawMessage(g);
                break;
            case STATE_SHOW_IMAGE:
                drawShowImage(g);
                break;
            case STATE_SCREEN_STAY:
                drawGame(g);
                break;
            case STATE_TASK:
                drawTaskAccept(g);
                break;
            case STATE_CHOICE:
                drawGame(g);
                drawChoice(g);
                break;
            case STATE_MAIN_LOADGAME:
                if (coverImg != null) {
                    Tool.drawImage(g, coverImg, 0, 0, 0);
                    Tool.fillAlphaRect(g, -2013265920, 0, 0, uiWidth, uiHeight);
                }
                if (recordList != null) {
                    Common.setUIClip(g);
                    int listW = recordList.getWidth();
                    int listH = recordList.getHeight();
                    // Subtraction binds tighter than the shift, so this is (320 - listW) / 2. For
                    // example, listW 200 gives x = 60.
                    int listX = uiWidth - listW >> 1;
                    int listY = uiHeight - listH >> 1;
                    drawBgRect(g, listX - 20, listY - 10, listW + 40, listH + 20, true);
                    Common.setUIClip(g);
                    drawXList(g, recordList, listX, listY, (byte) 0);
                }
                break;
            case STATE_MAIN_OPTION:
                if (coverImg != null) {
                    Tool.drawImage(g, coverImg, 0, 0, 0);
                    Tool.fillAlphaRect(g, -2013265920, 0, 0, uiWidth, uiHeight);
                }
                int clistH = Common.dotFont.getHeight() + 20;
                int clistY = uiHeight - clistH >> 1;
                drawOption(g, 1, clistY);
                break;
            case STATE_HELP:
            case STATE_ABOUT: {
                if (coverImg != null) {
                    Tool.drawImage(g, coverImg, 0, 0, 0);
                    Tool.fillAlphaRect(g, -2013265920, 0, 0, uiWidth, uiHeight);
                }
                drawBgRect(g, 0, 0, uiWidth, uiHeight, true);
                if (textST != null) {
                    textST.draw(g, 10, 10);
                }
                Common.setUIClip(g);
                String str = "返回";
                Common.dotFont.drawString(g, str, 310 - Common.dotFont.stringWidth(str), 230 - Common.dotFont.getHeight(), 16777215, -1, (byte) 0);
                break;
            }
            case STATE_EXIT_CONFIRM:
                Common.setUIClip(g);
                Common.fillUIRect(g, 0);
                g.setColor(16777215);
                String[] strs = {
                    "是否退出？"
                };
                int strY = uiHeight - Common.dotFont.getHeight() * strs.length >> 1;
                for (int i = 0; i < strs.length; i++) {
                    Common.sysFont.drawString(g, strs[i], (uiWidth - Common.sysFont.stringWidth(strs[i])) >> 1, strY + Common.sysFont.getHeight() * i, Tool.TOP_LEFT);
                }
                // The yes and no labels swap sides with the soft keys: 是 sits under the back soft
                // key, which exits, and 否 under the OK soft key, which returns to the main menu.
                if (Common.isButtonOkOnLeft()) {
                    String str = "否";
                    Common.sysFont.drawString(g, str, 5, uiHeight - Common.sysFont.getHeight() - 5, Tool.TOP_LEFT);
                    str = "是";
                    Common.sysFont.drawString(g, str, uiWidth - Common.sysFont.stringWidth(str) - 5, uiHeight - Common.sysFont.getHeight() - 5, Tool.TOP_LEFT);
                } else {
                    String str = "是";
                    Common.sysFont.drawString(g, str, 5, uiHeight - Common.sysFont.getHeight() - 5, Tool.TOP_LEFT);
                    str = "否";
                    Common.sysFont.drawString(g, str, uiWidth - Common.sysFont.stringWidth(str) - 5, uiHeight - Common.sysFont.getHeight() - 5, Tool.TOP_LEFT);
                }
                break;
            case STATE_FIGHT:
                fight.draw(g);
                break;
            case STATE_SHOW_RAREEQUIP:
                drawRareEquip(g);
                break;
            case STATE_SHOW_CG_FONT:
                drawGame(g);
                break;
            case STATE_RANK:
                drawRank(g);
                break;
            case STATE_UPLOAD_SCORE:
                drawUploadScore(g);
                break;
            case STATE_MUST_LIANTI:
                drawGame(g);
                drawMustXiXing(g);
                break;
            case STATE_BUY_LIST:
                drawBuy(g);
                break;
            case STATE_SMS_UI:
                drawSmsUI(g);
                break;
            case STATE_BUY_MUST:
                drawGame(g);
                drawChoice(g);
                break;
            case STATE_MOREGAME:
                drawMoreGame(g);
                break;
            case STATE_RECOMMEND:
                drawRecommend(g);
                break;
            case STATE_SHOW_EQUIP:
                drawShowEquip(g);
                break;
            case STATE_SHOW_DROP:
                drawGame(g);
                drawDrop(g);
                break;
            case STATE_SHOW_VS:
                drawShowVs(g);
                break;
            case STATE_SCREEN_ERROR:
                int sw = getWidth();
                int sh = getHeight();
                g.setColor(0);
                g.setClip(0, 0, sw, sh);
                g.fillRect(0, 0, sw, sh);
                Common.dotFont.drawString(g, TXT_SCREEN_ERROR, (sw - Common.dotFont.stringWidth(TXT_SCREEN_ERROR)) / 2, (sh - Common.dotFont.getHeight()) / 2, 16777215, -1, (byte) 0);
        }
        // These overlays are drawn after every state, in this order, so the CG font ends up on top
        // of everything else.
        drawCgText(g);
        drawCgSkip(g);
        drawScrollMsg(g);
        drawCgFont(g);
    }

    public void drawCgFont(Graphics g) {
        Common.setUIClip(g);
        if (cgFontText == null) {
            return;
        }
        // Each glyph is placed 15 px from the previous one along its line, and lines are lGap
        // apart. cgFontMove shifts every line to scroll the block. Type 0 runs rows left to right,
        // type 1 runs rows from the right edge, type 2 runs columns left to right, and type 3 runs
        // columns from the right. rightMove offsets from that right edge.
        g.setClip(cgFontDrawX - 2, cgFontDrawY - 2, cgFontSw + 4, cgFontSh + 4);
        int rightMove = 19;
        // Alpha sits in the top byte. For example, alpha 128 with cfColour 0 gives 0x80000000.
        int fColour = cgFontAlpha << 24 | cfColour;
        int bgColour = cgFontAlpha << 24 | cfBgColour;
        for (int i = 0; i < cgFontText.length; i++) {
            for (int j = 0; j < cgFontText[i].length(); j++) {
                // Lines after the current one are not drawn yet. cfIndex must have at least as
                // many entries as cgFontText.
                if (cftxtIndex < i) {
                    continue;
                }
                // The glyph at cfIndex[i] is the one fading in. Earlier glyphs are drawn fully
                // opaque, and later ones are skipped.
                if (cfIndex[i] == j) {
                    switch (cgFontType) {
                        case FONT_CG_LEFT_H:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), cgFontDrawX + (j * 15), cgFontDrawY + (i * lGap) + cgFontMove, fColour, bgColour, (byte) 1);
                            break;
                        case FONT_CG_RIGHT_H:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), (cgFontDrawX - (j * 15)) + (cgFontSw + 4) - rightMove, cgFontDrawY + (i * lGap) + cgFontMove, fColour, bgColour, (byte) 1);
                            break;
                        case FONT_CG_LEFT_S:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), cgFontDrawX + (i * lGap) + cgFontMove, cgFontDrawY + (j * 15), fColour, bgColour, (byte) 1);
                            break;
                        case FONT_CG_RIGHT_S:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), (cgFontDrawX + (cgFontSw + 4)) - rightMove - (i * lGap) + cgFontMove, cgFontDrawY + (j * 15), fColour, bgColour, (byte) 1);
                            break;
                    }
                } else if (cfIndex[i] > j) {
                    switch (cgFontType) {
                        case FONT_CG_LEFT_H:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), cgFontDrawX + (j * 15), cgFontDrawY + (i * lGap) + cgFontMove, cfColour, cfBgColour, (byte) 1);
                            break;
                        case FONT_CG_RIGHT_H:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), (cgFontDrawX - (j * 15)) + (cgFontSw + 4) - rightMove, cgFontDrawY + (i * lGap) + cgFontMove, cfColour, cfBgColour, (byte) 1);
                            break;
                        case FONT_CG_LEFT_S:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), cgFontDrawX + (i * lGap) + cgFontMove, cgFontDrawY + (j * 15), cfColour, cfBgColour, (byte) 1);
                            break;
                        case FONT_CG_RIGHT_S:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), (cgFontDrawX + (cgFontSw + 4)) - rightMove - (i * lGap) + cgFontMove, cgFontDrawY + (j * 15), cfColour, cfBgColour, (byte) 1);
                            break;
                    }
                }
            }
        }
    }

    public void drawShineImage(Graphics g) {
        Common.setUIClip(g);
        // Flashes only on ticks where shineTime is a multiple of shineSpeed. shineSpeed must be
        // non-zero, and img_screenShine must be loaded whenever bShine is set.
        if (bShine && shineTime % shineSpeed == 0) {
            int width = img_screenShine.getWidth();
            int height = img_screenShine.getHeight();
            // One image is drawn in all four corners, with a different transform for each corner.
            Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 0, 0, 0);
            Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 2, uiWidth - width, 0);
            Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 3, uiWidth - width, uiHeight - height);
            Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 1, 0, uiHeight - height);
        }
    }

    private void drawShowEquip(Graphics g) {
        int panelW = 176;
        int panelH = 208;
        // Centres the 176x208 panel, so it starts at x = 72, y = 16.
        int x = uiWidth - panelW >> 1;
        int y = uiHeight - panelH >> 1;
        Common.setUIClip(g);
        g.setColor(4270867);
        g.fillRect(x, y, panelW, panelH);
        int ih = 116;
        GameMenu.drawBlueRect(g, x + 1, y + 16, panelW - 2, ih);
        GameMenu.drawBlueRect(g, x + 1, y + 16 + ih, panelW - 2, panelH - ih - 16);
        int rtW = 129;
        int rtH = 95;
        g.setColor(1331343);
        // Three overlapping fills, each stepped in by 1 px, give the frame cut corners. The inner
        // fill repeats this pattern.
        g.fillRect(x + 2 + ((panelW - rtW) / 2), y + 16 + 10, rtW - 4, rtH);
        g.fillRect(x + 1 + ((panelW - rtW) / 2), y + 16 + 11, rtW - 2, rtH - 2);
        g.fillRect(x + ((panelW - rtW) / 2), y + 16 + 12, rtW, rtH - 4);
        g.setColor(11351);
        g.fillRect(x + 2 + ((panelW - rtW) / 2), y + 16 + 11, rtW - 4, rtH - 2);
        g.fillRect(x + 1 + ((panelW - rtW) / 2), y + 16 + 12, rtW - 2, rtH - 4);
        if (showEquip != null) {
            showEquip.drawFrameCycle(g, drawEqID, eqTime, x + panelW / 2 - 6, y + 16 + 90, false);
        }
        if (showEqDes != null) {
            showEqDes.draw(g, x + 5, y + 16 + ih + 5);
        }
        Common.setUIClip(g);
        // nameColour is an index into GameMenu.EQUIP_COLOUR.
        Common.dotFont.drawString(g, showEqName, x + (panelW - Common.dotFont.stringWidth(showEqName)) / 2, y + 16 + 15, GameMenu.EQUIP_COLOUR[nameColour], 0, (byte) 1);
    }

    private void drawRareEquip(Graphics g) {
        Common.setUIClip(g);
        Common.fillUIRect(g, 0);
        int drawY = 70;
        showRareEquip.drawFrameCycle(g, 0, Tool.countTimes, (uiWidth - showRareEquip.footWidth) / 2, drawY, false);
        drawBubbleSet(g);
        drawRareEquipBubbleSet(g, 0, drawY);
        Common.setUIClip(g);
        Tool.drawImage(g, img_rareName, (uiWidth - img_rareName.getWidth()) / 2, drawY + 15, 0);
        Tool.drawImage(g, img_cgReturn, uiWidth - img_cgReturn.getWidth() - 5, uiHeight - img_cgReturn.getHeight() - 5, 0);
    }

    /**
     * Bubbles rising from the bottom of the screen. Each entry is {x, y, vy, tile, fore}; fore is
     * 1 for the bubbles around the rare-equipment beast, whose x and y are relative to it.
     */
    public void cycleBubbleSet() {
        if (bubbleSet == null) {
            bubbleSet = new Vector();
        }
        for (int i = bubbleSet.size() - 1; i >= 0; i--) {
            int[] b = (int[]) bubbleSet.elementAt(i);
            b[1] += b[2];
            if ((b[4] == 0 && b[1] < -20) || (b[4] == 1 && b[1] < -60)) {
                bubbleSet.removeElementAt(i);
            }
        }
        if (Tool.getNextOdds() < 20) {
            bubbleSet.addElement(new int[] { Tool.getNextRnd(0, uiWidth), uiHeight, -Tool.getNextRnd(1, 4),
                    Tool.getNextRnd(0, BUBBLE_TILE_NUM), 0 });
        }
    }

    public void cycleRareEquipBubbleSet() {
        cycleBubbleSet();
        foreObjBubbleTimes++;
        if (foreObjBubbleTimes >= foreObjNextBubbleTime) {
            foreObjBubbleTimes = 0;
            foreObjNextBubbleTime = Tool.getNextRnd(2, 8);
            bubbleSet.addElement(new int[] { Tool.getNextRnd(-50, 50), 40, -Tool.getNextRnd(1, 3),
                    Tool.getNextRnd(0, BUBBLE_TILE_NUM), 1 });
        }
    }

    public void drawBubbleSet(Graphics g) {
        drawBubbles(g, 0, 0, 0);
    }

    /**
     * Draws the beast's bubbles around (160 + x, y).
     */
    public void drawRareEquipBubbleSet(Graphics g, int x, int y) {
        drawBubbles(g, 1, 160 + x, y);
    }

    private void drawBubbles(Graphics g, int fore, int dx, int dy) {
        if (bubbleSet == null || bubbleImg == null) {
            return;
        }
        int w = bubbleImg.getWidth() / BUBBLE_TILE_NUM;
        for (int i = 0; i < bubbleSet.size(); i++) {
            int[] b = (int[]) bubbleSet.elementAt(i);
            if (b[4] == fore) {
                Tool.drawTile(g, bubbleImg, b[3], w, bubbleImg.getHeight(), 0, dx + b[0], dy + b[1]);
            }
        }
    }

    /**
     * infoShowSet and infoShowTimeSet are parallel. Each text has its age at the same index, so
     * both must always change together.
     */
    public void addInfoShow(String str) {
        infoShowSet.addElement(str);
        infoShowTimeSet.addElement(new Integer(0));
    }

    public void cycleInfoShow() {
        if (infoShowSet == null) {
            return;
        }
        if (infoShowSet.isEmpty()) {
            infoShowNum = 0;
            infoShowTime = 0;
            return;
        }
        // Reveals one more queued message every 5 ticks.
        if (((infoShowTime % 5) == 0) && (infoShowNum < infoShowSet.size())) {
            infoShowNum++;
        }
        // Only revealed messages age. The oldest is dropped once it has been visible for 25 ticks,
        // and the check runs before aging.
        if (infoShowNum > 0) {
            int time = ((Integer) infoShowTimeSet.elementAt(0)).intValue();
            if (time >= 25) {
                infoShowSet.removeElementAt(0);
                infoShowTimeSet.removeElementAt(0);
                infoShowNum--;
            }
            for (int i = 0; i < infoShowNum; i++) {
                time = ((Integer) infoShowTimeSet.elementAt(i)).intValue();
                infoShowTimeSet.setElementAt(new Integer(time + 1), i);
            }
        }
        infoShowTime++;
    }

    public void cycleCgFont() {
        if (cgFontText == null) {
            return;
        }
        // Moves to the next line only when the current line is fully shown, and never past the
        // last line. On the last line cfIndex keeps rising, but glyphs past the end are simply not
        // drawn.
        if (cftxtIndex < cgFontText.length - 1) {
            if (cfIndex[cftxtIndex] >= cgFontText[cftxtIndex].length()) {
                cftxtIndex++;
            }
        } else if (bAutoOff) {
            // cfOverTime counts ticks after the last line is reached. When it runs out, the text
            // closes. If a script paused for it, the script resumes in cgFontState, and the
            // current state is saved for the script.
            cfOverTime--;
            if (cfOverTime <= 0) {
                closeCgFont();
                if (bScriptPause) {
                    scriptContinueGameState = state;
                    state = cgFontState;
                    scriptContinue();
                }
                return;
            }
        }
        // Each glyph fades in from alpha 1 by cfSpeed per tick, capped at 255, and the next glyph
        // starts on the tick after that. With cfSpeed 64 the alpha goes 1, 65, 129, 193, 255, then
        // advances, so each glyph takes 5 ticks. A cfSpeed of 0 stalls the text.
        if (cgFontAlpha < 255) {
            cgFontAlpha += cfSpeed;
            if (cgFontAlpha > 255) {
                cgFontAlpha = 255;
            }
        } else {
            cfIndex[cftxtIndex]++;
            cgFontAlpha = 1;
        }
        switch (cgFontType) {
            case FONT_CG_LEFT_H:
            case FONT_CG_RIGHT_H:
                // Once more lines than cgShowline have started, the scroll target is the excess
                // times lGap. For example, with cgShowline 3, lGap 20 and line 4 current, the
                // target is 20 px. The text moves 1 px per tick toward it, with negative movement
                // for types 0 to 2 and positive for type 3.
                if (cftxtIndex >= cgShowline) {
                    cgFontMH = (cftxtIndex - cgShowline) * lGap;
                }
                if (cgFontMove > -cgFontMH) {
                    cgFontMove--;
                }
                break;
            case FONT_CG_LEFT_S:
                if (cftxtIndex >= cgShowline) {
                    cgFontMH = (cftxtIndex - cgShowline) * lGap;
                }
                if (cgFontMove > -cgFontMH) {
                    cgFontMove--;
                }
                break;
            case FONT_CG_RIGHT_S:
                if (cftxtIndex >= cgShowline) {
                    cgFontMH = (cftxtIndex - cgShowline) * lGap;
                }
                if (cgFontMove < cgFontMH) {
                    cgFontMove++;
                }
                break;
        }
    }

    public void drawInfoShow(Graphics g) {
        if (infoShowSet == null) {
            return;
        }
        if (infoShowSet.isEmpty()) {
            return;
        }
        Common.setUIClip(g);
        int dx = 3;
        // The shown messages stack upward so that the last one ends at y=190. For example, with a
        // 12 px font and 3 messages, the first line is drawn at y=154.
        int dy = 190 - Common.dotFont.getHeight() * infoShowNum;
        for (int i = 0; i < infoShowNum; i++) {
            Common.dotFont.drawString(g, (String)infoShowSet.elementAt(i), dx, dy + Common.dotFont.getHeight() * i, 16776960, 0, (byte) 1);
        }
    }

    public void showCgText(String str, byte alignType, int step, byte endType) {
        // A step of 0 is replaced by 2, so the text always scrolls.
        if (step == 0) {
            step = 2;
        }
        cgText = new ScrollStyledText(str, 300, Common.dotFont, STYLE_CG_TEXT, alignType);
        cgText.setScrollParam(CG_TEXT_HEIGHT, Common.dotFont.getHeight(), step);
        cgText.setEndType(endType);
        cgText.setBottom(step);
    }

    public void setCgTextBack(int color, int alpha) {
        if (color < 0) {
            bCgTextBackColor = false;
            return;
        }
        bCgTextBackColor = true;
        // Alpha is taken as a percentage. Values from 1 to 99 scale to 0 to 255, so 50 gives 127,
        // and any other value means fully opaque. A negative colour turns the background off.
        if (alpha > 0 && alpha < 100) {
            alpha = alpha * 255 / 100;
        } else {
            alpha = 255;
        }
        cgTextBackColor = color;
        cgTextBackColorAlpha = alpha;
    }

    public void closeCgText() {
        // Also clears the background flag so the next text does not inherit it.
        cgText = null;
        bCgTextBackColor = false;
    }

    public void cycleCgText() {
        if (cgText != null) {
            cgText.cycle();
        }
    }


    boolean bmustLianTi = false;

    //绘制过场文字
    public void drawCgText(Graphics g) {
        if (cgText != null) {
            Common.setUIClip(g);
            if (bCgTextBackColor) {
                // The alpha goes into the top byte, so cgTextBackColor must hold only RGB bits.
                // With the defaults the band is y 160 to 240, and the text starts at 170.
                Tool.fillAlphaRect(g,
                        cgTextBackColorAlpha << 24 | cgTextBackColor, 0,
                        uiHeight - CG_TEXT_HEIGHT - CG_TEXT_EDGE_HEIGHT * 2, uiWidth,
                        CG_TEXT_HEIGHT + CG_TEXT_EDGE_HEIGHT * 2);
            }
            cgText.draw(g, 10, uiHeight - CG_TEXT_HEIGHT - CG_TEXT_EDGE_HEIGHT);
        }
    }

    public void setCgSkip(String str) {
        cgSkipScript = str;
    }

    public void drawCgSkip(Graphics g) {
        if (cgSkipScript != null) {
            Tool.drawImage(g, img_cgReturn,
                    uiWidth - img_cgReturn.getWidth() - 5,
                    uiHeight - img_cgReturn.getHeight() - 5, 0);
        }
    }

    public void cgHandleKey() {
        if (cgSkipScript != null && Common.isKeyPressed(10, true)) {
            //结束当前脚本
            scriptFinish();
            //调用跳过脚本
            script_call(cgSkipScript);
            closeCgText();
            setCgSkip(null);
        }
    }

    //显示图片
    public void showImage(Image img, int step, byte dir) {
        showImg = img;
        //设置移动步进
        cgImgMoveStep = step;
        cgImgMoveDir = dir;
        showImageTime = 0;
        state = STATE_SHOW_IMAGE;
    }
    
    //脚本显示图片
    public void script_showImage(String str, int step, byte dir) {
        Image img =
                Tool.createImage(new StringBuffer().
                append(IMG_PATH).append(str).append(IMG_TYPE).toString());
        showImage(img, step, dir);
        //暂停脚本
        scriptPause();
    }

    public void cycleShowImage() {
        if (showImg != null) {
            showImageTime++;
        }
    }

    public void showImageHandleKey() {
        if (Common.isKeyPressed(10, true)) {
            showImg = null;
            closeCgText();
            // 脚本退出挂起状态，开始循环执行。
            scriptContinueGameState = state;
            state = STATE_GAME;
            scriptContinue();
        }
    }

    //显示过场
    public void drawShowImage(Graphics g) {
        if (showImg == null) {
            return;
        }
        Common.setUIClip(g);
        //全屏填黑色
        Common.fillUIRect(g, 0);
        //过场文字高度
        int cgTextHeight = CG_TEXT_HEIGHT + CG_TEXT_EDGE_HEIGHT * 2;
        //过场位移
        int cgMoveDis = 0;
        if (showImageTime > CG_IMG_STAY_TIME) {
            // The image holds still for CG_IMG_STAY_TIME ticks, then moves cgImgMoveStep px per
            // tick. For example, with a step of 2, tick 15 gives 10 px.
            cgMoveDis = (showImageTime - CG_IMG_STAY_TIME) * cgImgMoveStep;
        }
        int drawX = 0;
        int drawY = 0;
        if (cgImgMoveDir == 0 || cgImgMoveDir == 1) //自下而上/自上而下
        {
            //横向居中
            drawX = (uiWidth - showImg.getWidth()) >> 1;
            if (showImg.getHeight() <= uiHeight - cgTextHeight - CG_IMG_EDGE_TOP) { //图片小于高度范围，居中绘制
                drawY = (uiHeight - cgTextHeight - CG_IMG_EDGE_TOP
                        - showImg.getHeight()) >> 1;
                drawY += CG_IMG_EDGE_TOP;
            } else {
                if (cgImgMoveDir == 0) {
                    drawY = CG_IMG_EDGE_TOP - cgMoveDis;
                    //如果到达尽头就停在那里
                    int dY = uiHeight - cgTextHeight - showImg.getHeight();
                    // Moving up stops when the image bottom meets the top of the text band.
                    if (drawY < dY) {
                        drawY = dY;
                    }
                } else if (cgImgMoveDir == 1) {
                    drawY = uiHeight - cgTextHeight - showImg.getHeight() + cgMoveDis;
                    // Moving down stops when the image top reaches CG_IMG_EDGE_TOP.
                    if (drawY > CG_IMG_EDGE_TOP) {
                        drawY = CG_IMG_EDGE_TOP;
                    }
                }
            }
        } else if (cgImgMoveDir == 2 || cgImgMoveDir == 3) //自左向右/自右向左
        {
            //纵向居中
            drawY = (uiHeight - cgTextHeight - showImg.getHeight()) >> 1;
            if (showImg.getWidth() <= uiWidth) {
                drawX = (uiWidth - showImg.getWidth()) >> 1;
            } else {
                if (cgImgMoveDir == 2) {
                    drawX = -cgMoveDis;
                    // Moving left stops when the right edge of the image meets the screen edge.
                    if (drawX < uiWidth - showImg.getWidth()) {
                        drawX = uiWidth - showImg.getWidth();
                    }
                } else if (cgImgMoveDir == 3) {
                    drawX = uiWidth - showImg.getWidth() + cgMoveDis;
                    if (drawX > 0) {
                        drawX = 0;
                    }
                }
            }
        }
        // The clip keeps a moving image out of the top margin and out of the text band.
        g.setClip(0, CG_IMG_EDGE_TOP, uiWidth, uiHeight - CG_IMG_EDGE_TOP - cgTextHeight);
        //图片出现时，动态渐现
        int alphaValue = showImageTime * 2;
        if (alphaValue < 255) {
            Tool.drawImageAlpha(g, showImg, drawX, drawY, 0, alphaValue);
        } else {
            Tool.drawImage(g, showImg, drawX, drawY, 0);
        }
        //绘制返回图标
        Tool.drawImage(g, img_cgReturn,
                uiWidth - img_cgReturn.getWidth() - 5,
                uiHeight - img_cgReturn.getHeight() - 5, 0);
    }
    
    public ItemData[] getItemDatas(int id) {
        Vector vT = new Vector();
        for (int i = 0; i < itemDatas.length; i++) {
            // Entries are matched on iconID. No match gives an empty array. itemDatas must be
            // loaded first.
            if (id == itemDatas[i].iconID) {
                vT.addElement(itemDatas[i]);
            }
        }
        ItemData[] ids = new ItemData[vT.size()];
        vT.copyInto(ids);
        return ids;
    }

    public void mustXiXingHandleKey() {
        // Key 11 leaves this prompt, returns to state 5 and clears the prompt objects.
        if (Common.isKeyPressed(11, true)) {
            state = STATE_GAME;

            DQlianTi();

            xixingMessage = null;
            asMustXiXing = null;

            bmustLianTi = false;
        }
    }

    //主线强战教提示
    public void drawMustXiXing(Graphics g) {
        int mx = (uiWidth - xixingMessage.getWidth()) / 2;
        // Vertical placement is centred on one font line, not on the message height. The animation
        // is drawn centred just below the box.
        int my = (uiHeight - Common.dotFont.getHeight()) / 2 - 10;

        int rectH = xixingMessage.getHeight() + 20;
        drawBgRect(g, 0, my - 10, uiWidth, rectH, true);
        asMustXiXing.drawFrameCycle(g, 0, Tool.countTimes, 160, my + rectH + 5, false);

        g.setColor(0xffffff);
        Common.setUIClip(g);
        xixingMessage.draw(g, mx, my);
    }

    //任务接受显示
    public void drawTaskAccept(Graphics g) {
        drawGame(g);
        if (taskInfoST != null) {
            //任务说明
            int tw = taskInfoST.getWidth();
            int th = taskInfoST.getHeight();
            int tx = (uiWidth - tw) >> 1;
            // The text and list are centred as one block, with a 25 px gap between them.
            int ty = (uiHeight - th - (taskAcceptList == null ? 0 : taskAcceptList.getHeight())) / 2;
            drawBgRect(g, tx - 10, ty - 10, tw + 20, th + 20, true);
            Common.setUIClip(g);
            taskInfoST.draw(g, tx, ty);

            if (taskAcceptList == null) {
                return;
            }
            Common.setUIClip(g);
            int listW = taskAcceptList.getWidth();
            int listH = taskAcceptList.getHeight();
            int listX = (uiWidth - listW) >> 1;
            int listY = ty + th + 25;

            drawBgRect(g, listX - 20, listY - 10, listW + 40, listH + 20, true);
            drawXList(g, taskAcceptList, listX, listY, (byte) 0);
        }
    }

    public void drawChoice(Graphics g) {
        if (gameMenu.isFight || bdrawFight) {
            fight.draw(g);
        }
        //操作
        int listY = 0;
        if (choiceInfoST != null) {
            Common.setUIClip(g);
            //选择说明
            int tw = choiceInfoST.getWidth();
            int th = choiceInfoST.getHeight();
            int tx = (uiWidth - tw) >> 1;
            // choiceList must be set whenever choiceInfoST is, because its height is used to
            // centre the text and list together.
            int ty = (uiHeight - th - choiceList.getHeight()) / 2;
            listY = ty + th + 25;

            drawBgRect(g, tx - 10, ty - 10, tw + 20, th + 20, true);
            Common.setUIClip(g);
            choiceInfoST.draw(g, tx, ty);

        } else {
            listY = 60;
        }

        if (choiceList != null) {
            Common.setUIClip(g);
            //选项以半透明背景显示
            int listW = choiceList.getWidth();
            int listH = choiceList.getHeight();
            int listX = (uiWidth - listW) >> 1;

            drawBgRect(g, listX - 20, listY - 10, listW + 40, listH + 20, true);
            //绘制选项
            drawXList(g, choiceList, listX, listY, (byte) 0);
        }

        if (bChoiceClosable) {
        }
    }

    //滚动消息列表显示
    public void drawScrollMsg(Graphics g) {
        if (bShowingMsg) {
            Common.setUIClip(g);
            int smY = uiHeight - Common.dotFont.getHeight() - 10;
            Tool.fillAlphaRect(g, 0x88000000, 0, smY - 2,
                    uiWidth, Common.dotFont.getHeight() + 4);
            //显示第一条消息
            String str = (String) scrollMsgs.firstElement();
            //显示
            Common.dotFont.drawString(g, str,
                    uiWidth - msgScrollTimes * SCROLL_MSG_STEP, smY, 0xffffff,
                    0, (byte) 0);
        }
    }

    public void drawScrollMsgFight(Graphics g) {
        if (bShowingMsg) {
            Common.setUIClip(g);
            int smY = 10;
            Tool.fillAlphaRect(g, 0x88000000, 0, smY - 2,
                    uiWidth, Common.dotFont.getHeight() + 4);
            //显示第一条消息
            String str = (String) scrollMsgs.firstElement();
            //显示
            Common.dotFont.drawString(g, str, uiWidth - msgScrollTimes * SCROLL_MSG_STEP,
                    smY, 0xffffff, 0, (byte) 0);
        }
    }

    /*
    ** 魔幻风格的人物出场动画，支持左右
    ** @param g 画笔
    ** @param img 图片
    ** @param iy y坐标
    ** @param bLeft 是否向左
    ** @param offTime 延迟出现的时间
    */
    public void drawSkillHeadImg(Graphics g, Image img, int iy, boolean bLeft, int offTime) {
        if (img == null) {
            return;
        }

        //时间未到，不显示
        if (stateTimes < offTime) {
            return;
        }

        int ih = 30;

        int bw = 32; //条幅宽度
        //图片向左靠拢的宽度，实际是减少抠取的宽度。
        int hw = img.getWidth() - bw; //减少宽度
        //横向需要绘制个数
        int bn = (uiWidth / bw) + 2;

        Common.setUIClip(g);
        //开始动画
        int drawTimes = stateTimes - offTime;
        // The strips scroll 8 px per tick and wrap every 32 px. For example, at drawTimes 5, 40 %
        // 32 = 8, so bx = -24. bn = 12 strips covers 384 px, so the shift never leaves a gap at
        // either edge.
        int bx = (drawTimes * 8) % bw - bw;

        int dtype = 0;
        if (bLeft) {
            bx = -((drawTimes * 8) % bw);
            dtype = 2;
        }

        //上下背景横线出现（0-4）
        if (drawTimes < 5) {
            g.setColor(0xffffff);
            if (bLeft) {
                g.fillRect(uiWidth - uiWidth * drawTimes / 4, iy + ((ih - 2) >> 1), uiWidth * drawTimes / 4, 2);
            } else {
                g.fillRect(0, iy + ((ih - 2) >> 1), uiWidth * drawTimes / 4, 2);
            }
        }
        //条幅出现（5,6,7）与收起（13,14,15）
        if ((drawTimes >= 5 && drawTimes < 8) || (drawTimes >= 13 && drawTimes < 16)) {
            int bhs[] = {8, 18, 30};
            int bhh = 0;
            if (drawTimes >= 13) {
                // Closing plays the opening heights in reverse: 13 uses 30, 14 uses 18, 15 uses 8.
                bhh = bhs[15 - drawTimes];
            } else {
                bhh = bhs[drawTimes - 5];
            }

            int by = iy + ((ih - bhh) >> 1);
            g.setColor(0xffffff);
            g.fillRect(0, by - 1, uiWidth, 1);
            g.fillRect(0, by + bhh, uiWidth, 1);

            for (int j = 0; j < bn; j++) {
                // Only the middle bhh rows of the strip are cut, so the banner opens from its
                // centre line.
                Tool.drawRegion(g, img, 0, (ih - bhh) >> 1, bw, bhh, dtype, bx + bw * j, by);
            }
        }
        //条幅执行（8,9,10,11,12）
        if (drawTimes >= 8 && drawTimes < 13) {
            g.setColor(0xffffff);
            g.fillRect(0, iy - 1, uiWidth, 1);
            g.fillRect(0, iy + ih, uiWidth, 1);

            for (int j = 0; j < bn; j++) {
                Tool.drawRegion(g, img, 0, 0, bw, ih, dtype, bx + bw * j, iy);
            }

            int hEdgeW = 80;

            int hx = 0;
            // The head starts 80 px in from one edge at tick 8, sits centred for 9-11, and ends at
            // the opposite edge at 12. bLeft swaps the two edges.
            if (drawTimes == 8) {
                hx = hEdgeW - hw;
                if (bLeft) {
                    hx = uiWidth - hEdgeW;
                }
            } else if (drawTimes == 12) {
                hx = uiWidth - hEdgeW;
                if (bLeft) {
                    hx = hEdgeW - hw;
                }
            } else {
                hx = (uiWidth - hw) >> 1;
            }
            Tool.drawRegion(g, img, bw, 0, hw, ih, 0, hx, iy);
        }
        //上下背景横线消失（16-19）
        if (drawTimes >= 16 && drawTimes < 20) {
            g.setColor(0xffffff);
            if (bLeft) {
                g.fillRect(0, iy + ((ih - 2) >> 1), uiWidth * (20 - drawTimes) / 4, 2);
            } else {
                // The line shrinks toward the right edge. For example, at 17, x = 80 and width =
                // 240.
                g.fillRect(uiWidth * (drawTimes - 16) / 4, iy + ((ih - 2) >> 1), uiWidth * (20 - drawTimes) / 4, 2);
            }
        }
    }

    //绘制消息
    public void drawMessage(Graphics g) {
        if (message != null) { // 消息
            int mx = 0;
            int my = 0;
            Common.setUIClip(g);
            if (messageType == 1) { //左上全宽
                mx = 10;
                my = 25;

                drawBgRect(g, 0, 0, uiWidth, uiHeight, bMessageAlpha);
                message.draw(g, mx, my);
            } else if (messageType == 0) { //居中全宽
                mx = 10;
                my = (uiHeight - message.getHeight()) / 2 - 10;
                int rectH = message.getHeight() + 20;
                if (bMessageKey0) {
                    //跟随">"字符扩大高度
                    rectH += key0Img.getHeight();
                }
                drawBgRect(g, 0, my - 10, uiWidth, rectH, true);
                message.draw(g, mx, my);
            } else if (messageType == 2) { //居中窄宽
                mx = 10;
                my = (uiHeight - message.getHeight()) / 2 - 10;

                // The narrow box is ten font widths wide.
                int rectW = Common.dotFont.getWidth() * 10;
                int rectH = message.getHeight() + 20;
                if (bMessageKey0) {
                    //跟随">"字符扩大高度
                    rectH += key0Img.getHeight();
                }
                drawBgRect(g, (uiWidth - rectW) / 2, my - 10, rectW, rectH, true);
                message.draw(g, mx, my);
            } else if (messageType == 3) { //作者页面
                // Type 3 sizes the box from messageW and messageH rather than the text, and draws
                // the text 20 px below the box top.
                mx = 10;
                my = (uiHeight - messageH) / 2;
                int rectH = message.getHeight() + 20;
                if (bMessageKey0) {
                    //跟随">"字符扩大高度
                    rectH += key0Img.getHeight();
                }
                drawBgRect(g, (uiWidth - messageW) / 2, my, messageW, messageH, true);
                message.draw(g, mx, my + 20);
            }

            //判断需要显示">"提示
            if (bMessageKey0) {
                Tool.drawImage(g, key0Img, (uiWidth - key0Img.getWidth()) >> 1,
                        my + message.getHeight() + 5, 0);
            }
        }
    }

    //填充图片，不足处补齐
    public void fillBgImg(Graphics g, Image img) {
        //判断能填满几次
        int nx = uiWidth / img.getWidth();
        if (uiWidth % img.getWidth() != 0) {
            nx += 1;
        }

        int ny = uiHeight / img.getHeight();
        if (uiHeight % img.getHeight() != 0) {
            ny += 1;
        }

        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                Tool.drawImage(g, img, img.getWidth() * i, img.getHeight() * j, 0);
            }
        }
    }

    //说话之头像闪烁
    public void cycleSay() {
        if (headAs == null) {
            return;
        }

        if (!bSayBlink) {
            // A value of 0 means no wait has been chosen yet. The next blink comes after a random
            // 20 to 40 ticks.
            if (sayBlinkNextTime == 0) {
                sayBlinkNextTime = Tool.getNextRnd(20, 40);
            } else {
                sayBlinkTime++;
                if (sayBlinkTime >= sayBlinkNextTime) {
                    //播放眨眼动画，状态置成1
                    //播放次数为1时，单独闭一次，次数大于1时，眯一下再开眼
                    if (Tool.getNextOdds() < 80) {
                        sayBlinkTotalTime = headAs.actionDatas[0].frameNum;
                    } else {
                        sayBlinkTotalTime = headAs.actionDatas[0].frameNum * 2;
                    }
                    sayBlinkNextTime = 0;
                    sayBlinkTime = 0;
                    bSayBlink = true;
                }
            }
        } else {
            sayBlinkTime++;
            if (sayBlinkTime >= sayBlinkTotalTime) { //		播放完毕，置为0。
                sayBlinkTime = 0;
                bSayBlink = false;
            }
        }
    }

    //绘制说话
    public void drawSay(Graphics g) {
        //绘制底图
        drawGame(g);
        Common.setUIClip(g);

        int lineH = Common.dotFont.getHeight() + 5;

        // The box height is three text rows plus 10 px of padding, and it is anchored to the
        // bottom of the screen.
        int sh = (lineH) * 3 + 10;

        int sx = (uiWidth - sayTextWidth) >> 1;
        int sy = uiHeight - sh;
        drawBgRect(g, 0, sy, uiWidth, sh, true);

        //名字
        int nameY = sy - Common.dotFont.getHeight() + 4;
        // By default the name sits 12 px from the right edge. It moves to the left when the head
        // is drawn on the right or there is no head.
        int nameX = (uiWidth - Common.dotFont.stringWidth(sayName)) - 12;
        if (headAs != null) {
            //头像
            //是否眨眼
            if (bSayBlink) {
                if (bHeadLeft) {
                    headAs.drawFrame(g, 0, 0, sy, true);
                } else {
                    headAs.drawFrame(g, 0, uiWidth, sy, false);
                    nameX = 12;
                }
            } else {
                if (bHeadLeft) {
                    headAs.drawFrame(g, 0, 0, sy, true);
                } else {
                    headAs.drawFrame(g, 0, uiWidth, sy, false);
                    nameX = 12;
                }
            }
        } else {
            nameX = 12;
        }

        int nw = Common.dotFont.stringWidth(sayName) + 12;
        Common.setUIClip(g);
        int srw = sayRect.getWidth() >> 1;
        int srh = sayRect.getHeight();
        // The name tab is a left cap, 2 px middle tiles, then a right cap. For example, a 40 px
        // name gives nw = 52, and ((27 / 2) - 2) + 4 = 15 tiles, or 30 px.
        int num = (((nw - 25) / 2) - 2) + 4;

        Tool.drawTile(g, sayRect, 0, srw, srh, 0, nameX - 20, nameY - 7);
        for (int i = 0; i < num; i++) {
            Tool.drawTile(g, sayRect, 11, 2, srh, 0, nameX - 20 + 19 + i * 2, nameY - 7);
        }
        Tool.drawTile(g, sayRect, 1, srw, srh, 0, nameX - 20 + 19 + num * 2, nameY - 7);

        Common.setUIClip(g);
        Common.dotFont.drawString(g, sayName, nameX, nameY - 5, 0xffffff, 0xff, (byte) 1);

        //获取渐现时间信息
        Common.setUIClip(g);
        if (!bSayOpened) {
            // The reveal clock advances once per drawSay call, so the reveal speed follows the
            // draw rate.
            sayOpenTime++;
            if (sayOpenTime > sayOpenLineCurTime) {
                bSayOpened = true;
            }
        }

        //对话
        sy += lineH;
        if (sayText != null) {
            int tempTime = 0;
            for (int i = 0; i < SAY_LINE_NUM; i++) {
                int index = sayLineIndex + i;
                // At most two lines from sayLineIndex are shown. When the text runs out, the
                // method stops here.
                if (index >= sayText.getLineNum()) {
                    return;
                }
                boolean bDraw = false;
                if (bSayOpened) {
                    bDraw = true;
                } else {
                    // Line i starts once the time passes the summed times of the lines before it.
                    // Until its own time runs out, it is clipped to sayOpenStep px per elapsed
                    // tick. For example, with times {10, 8} and a step of 20: at time 5, line 0
                    // shows 100 px; at time 12, line 0 is whole and line 1 shows 40 px.
                    if (sayOpenTime > tempTime) {
                        bDraw = true;
                        if (sayOpenTime < tempTime + sayOpenLineTimes[i]) {
                            g.setClip(sx, sy + lineH * i, sayOpenStep * (sayOpenTime - tempTime), lineH);
                        }
                    }
                }
                if (bDraw) {
                    sayText.drawLine(g, sayLineIndex + i, sx, sy + lineH * i);
                }
                tempTime += sayOpenLineTimes[i];
            }
        }
    }

    //绘制战斗消息
    public void drawFgMess(Graphics g) {
        Common.setUIClip(g);

        int lineH = Common.dotFont.getHeight() + 5;

        int sh = (lineH) * 3 + 10;

        int sx = (uiWidth - fightMessWidth) >> 1;
        int sy = uiHeight - sh;
        drawBgRect(g, 0, sy, uiWidth, sh, true);

        Common.setUIClip(g);

        //名字
        sy += 5;
        sy += (lineH - Common.dotFont.getHeight()) >> 1;

        if (fgMessSayName != null) {
            Common.dotFont.drawString(g, fgMessSayName, sx, sy, 0xffffff, 0xff, (byte) 1);
        }

        //获取渐现时间信息
        if (!bfgMessOpened) {
            // The clock advances once per drawFgMess call.
            fgMessOpenTime++;
            if (fgMessOpenTime > fgMessOpenLineCurTime) {
                bfgMessOpened = true;
            }
        }

        //对话
        sy += lineH;
        if (fgMessText != null) {
            int tempTime = 0;
            for (int i = 0; i < SAY_LINE_NUM; i++) {
                int index = fgMessLineIndex + i;
                if (index >= fgMessText.getLineNum()) {
                    return;
                }

                boolean bDraw = false;
                if (bfgMessOpened) {
                    bDraw = true;
                } else {
                    // Same reveal rule as drawSay, using the fgMess counters.
                    if (fgMessOpenTime > tempTime) {
                        bDraw = true;
                        if (fgMessOpenTime < tempTime + fgMessOpenLineTimes[i]) {
                            g.setClip(sx, sy + lineH * i, fgMessStep * (fgMessOpenTime - tempTime), lineH);
                        }
                    }
                }

                if (bDraw) {
                    fgMessText.drawLine(g, fgMessLineIndex + i, sx, sy + lineH * i);
                }

                tempTime += fgMessOpenLineTimes[i];
            }
        }
    }
    



	
	/**
	 * A negative color turns the fill off. Alpha is a percentage: 1 to 99 is scaled to 0 to 255
	 * (50 gives 127), and any other value, including 0, 100 and negatives, means fully opaque 255.
	 */
	public void screenFill( int color, int alpha,boolean bshowui) {
		if ( color < 0 ) {
			bViewFillColor = false;
			return;
		}

		bViewFillColor = true;

		if ( alpha > 0 && alpha < 100 ) {
			alpha = alpha * 255 / 100;
		}
		else {
			alpha = 255;
		}

		viewFillColor = color;
		viewFillColorAlpha = alpha;
		bviewshowui = bshowui;
	}

	/**
	 * A negative color or a time of 0 or less turns the fade off. Only alphaBegin is clamped to at
	 * least 0 and only alphaEnd to at most 100. Both are then scaled to 0 to 255, so 40 gives 102
	 * and 100 gives 255.
	 */
	public void screenFillEx( int color, int alphaBegin, int alphaEnd, int time ) {
		if ( color < 0 || time <= 0 ) {
			bViewFillColorEx = false;
			return;
		}

		bViewFillColorEx = true;
		viewFillColorEx = color;
		if ( alphaBegin < 0 ) {
			alphaBegin = 0;
		}
		viewFillColorExAlphaBegin = alphaBegin * 255 / 100;
		if ( alphaEnd > 100 ) {
			alphaEnd = 100;
		}
		viewFillColorExAlphaEnd = alphaEnd * 255 / 100;
		viewFillColorExTotalTime = time;
		viewFillColorExTime = 0;
	}

	public void screenFlash( int color0, int color1, int alpha, int time ) {
		// A time of 0 keeps the flash running until screenFlash is called with a negative color0
		// or time, because the end check in drawGame needs viewFlashTotalTime > 0.
		if ( color0 < 0 || time < 0 ) {
			bViewFlash = false;
			return;
		}

		viewFlashColor0 = color0;
		viewFlashColor1 = color1;

		if ( alpha > 0 && alpha < 100 ) {
			alpha = alpha * 255 / 100;
		}
		else {
			alpha = 255;
		}
		viewFlashColorAlpha = alpha;

		viewFlashTotalTime = time;
		viewFlashTime = 0;

		bViewFlash = true;
	}

	/**
	 * A negative w0 removes the bars. dir 0 gives top and bottom bars, dir 1 gives left and right
	 * bars. The widths are in pixels of the 320x240 screen.
	 */
	public void screenCut( int w0, int w1, int time, byte dir, byte mode ) {
		if ( w0 < 0 ) {
			bViewCut = false;
		}
		else {
			viewCutWidth0 = w0;
			viewCutWidth1 = w1;
			viewCutDir = dir;
			viewCutMode = mode;
			viewCutTotalTime = time;
			viewCutTime = 0;
			bViewCut = true;
		}
	}

	/**
	 * Reuses viewCutWidth0/1 and viewCutDir from the last screenCut call, so that call must come
	 * first. The bars then shrink to nothing over time frames.
	 */
	public void screenOpen( int time ) {
		bViewCut = false;
		if ( time <= 0 ) {
			bViewOpen = false;
		}
		else {
			viewOpenTotalTime = time;
			viewOpenTime = 0;
			bViewOpen = true;
		}
	}

	/**
	 * The timed fade (bViewFillColorEx) and the vibration are not stopped here.
	 */
	public void clearScreenEffect() {
		bViewFillColor = false;
		bViewFlash = false;
		bViewCut = false;
		bViewOpen = false;
		bviewshowui = false;
		displayNpcIDs = null;
	}

	public void setFightBackColor( int color, int alpha ) {
		fightBackColor = color;

		if ( alpha > 0 && alpha < 100 ) {
			alpha = alpha * 255 / 100;
		}
		else {
			alpha = 255;
		}
		fightBackColorAlpha = alpha;
	}

	// 画地图中有脚本执行的格子
	public void drawMapScriptFlag( Graphics g ) {
		Common.setUIClip( g );
		g.setColor( 0xffff00 );
		int cellID, cellX, cellY, drawX, drawY;
		for ( Enumeration e = mapScriptHT.keys(); e.hasMoreElements(); ) {
			cellID = ( ( Integer ) e.nextElement() ).intValue();

			// Keys are row-major cell IDs. With cellXCount 20, ID 45 is column 5, row 2.
			cellX = cellID % map.cellXCount;
			cellY = cellID / map.cellXCount;

			drawX = cellX * map.cellWidth - viewMapX;
			drawY = cellY * map.cellHeight - viewMapY;

			// Width and height minus 1 keep the outline inside the cell.
			g.drawRect( drawX, drawY, map.cellWidth - 1, map.cellHeight - 1 );
		}
	}
	/**
	 * 屏幕抖动
	 * @param time 持续帧数，为负时停止抖动
	 * @param scope 抖动幅度
	 * @param type 0水平抖动 1垂直抖动 其他为双向抖动
	 */
	public void screenVibrate( int time, int scope, byte type ) {
		if ( time < 0 ) {
			bVibrate = false;
		}
		else {
			vibrateTotalTime = time;
			vibrateScope = scope;
			vibrateType = type;
			vibrateTime = 0;
			bVibrate = true;
		}
	}

	public void processVibrate() {
		if ( bVibrate ) {
			// A total time of 0 vibrates until screenVibrate is called with a negative time.
			if ( vibrateTotalTime > 0 && vibrateTime >= vibrateTotalTime ) {
				bVibrate = false;
			}

			vibrateTime++;
		}

		if ( bVibrate ) {
			if( vibrateType == VIBRATE_TYPE_H )
			{
				// The offset flips sign every frame. With scope 3 the offsets run +3, -3, +3, and
				// so on, starting at +3 on the first frame.
				vibrateX = (-1 + (vibrateTime&1)*2)*vibrateScope;
				vibrateY = 0;
			 }
			else if( vibrateType == VIBRATE_TYPE_V )
			{
				vibrateX = 0;
				vibrateY = (-1 + (vibrateTime&1)*2)*vibrateScope;
			}
			else
			{
				vibrateX = (-1 + (vibrateTime&1)*2)*vibrateScope;
				vibrateY = (-1 + (vibrateTime&1)*2)*vibrateScope;
			}
		}
		else {
			vibrateX = 0;
			vibrateY = 0;
		}

		// This changes the shared view position. The caller has to save it before and restore it
		// after, as drawGame does.
		viewMapX += vibrateX;
		viewMapY += vibrateY;
		map.setViewPosInMap( viewMapX, viewMapY );
	}

	/**
	 * 绘制游戏,渐变效果在这里实现。
	 * 
	 * @param g
	 */
	public void drawGame( Graphics g ) {
		// When an opaque fill covers the screen, the map and the shake step are skipped because
		// the fill would hide them.
		if ( !bViewFillColor || viewFillColorAlpha < 255 ) {
			if ( map == null ) {
				return;
			}

			// The shake offset is added only for this frame's drawing. Restoring below keeps it
			// from building up in the camera position.
			bakViewMapX = viewMapX;
			bakViewMapY = viewMapY;
			processVibrate();
			// 画背景和动画效果
			map.drawLayerFloor( g, 0, 0 );

			// 画地图上的元素
			drawMapElements( g );

			map.drawLayerTop( g, 0, 0 );
			// While flying, the role is drawn above the top layer. drawMapElements skips element
			// ID 0 in that case so it is not drawn twice.
			if ( role.bFly || broleCover) {
				role.draw( g, viewMapX, viewMapY,0,0 );
			}
			viewMapX = bakViewMapX;
			viewMapY = bakViewMapY;
		}
		GameWeather.draw( g );
		drawInfoShow(g);
		if( state == STATE_GAME || state == STATE_BUY_LIST|| state == STATE_MUST_LIANTI){
			drawUI(g);
		}

		if ( state == STATE_GAME  && !mapDouQiGrain.isEmpty() ) {
			Grain gr;
			for ( int i = 0; i < mapDouQiGrain.size(); ++i ) {
				gr = ( Grain ) mapDouQiGrain.elementAt( i );
				gr.draw( g );
			}
		}
		//画场景名字动画
		Common.setUIClip(g);
		int step = 2;
		showSceneNameTimes++;
		// The name slides down 2 px per frame from above the screen and stops at y = 5.
		int dy = -Common.dotFont.getHeight()+step*showSceneNameTimes ;
		if(dy >5)
			dy = 5;		
		Common.dotFont.drawString(g, curSceneName, 5, dy , -1, 0 , ( byte ) 1 );
		Common.dotFont.drawString(g, curSceneName, 5, dy , SCENE_NAME_COLOR , ( byte ) 0 );
		
		// 全屏填充
		if ( bViewFillColor ) {
			Tool.fillAlphaRect( g, ( viewFillColorAlpha << 24 ) | viewFillColor, 0, 0, uiWidth, uiHeight );
			// Only whether displayNpcIDs is non-null is checked, and then all elements in view are
			// drawn above the opaque fill.
			if ( viewFillColorAlpha >= 255 && displayNpcIDs != null ) {
				drawMapElements( g );
			}
			if ( bviewshowui ) {
				drawUI( g );
			}
		}

		if ( bViewFillColorEx ) {
			if ( viewFillColorExTime > viewFillColorExTotalTime ) {
				bViewFillColorEx = false;
			}
			else {
				// Linear blend from the start alpha to the end alpha. With begin 0, end 255 and
				// total 10, frame 5 gives 127. Frames 0 through total are drawn, so there are
				// total + 1 frames, and total is never 0 here.
				viewFillColorExAlpha = ( viewFillColorExTime * viewFillColorExAlphaEnd + ( viewFillColorExTotalTime - viewFillColorExTime )
						* viewFillColorExAlphaBegin )
						/ viewFillColorExTotalTime;
				Tool.fillAlphaRect( g, ( viewFillColorExAlpha << 24 ) | viewFillColorEx, 0, 0, uiWidth, uiHeight );
			}
			viewFillColorExTime++;
		}

		// 背景闪屏效果
		if ( state == STATE_GOTO_FIGHT && bViewFlash ) {
			Common.fillUIRect( g, 0x000000 );

		}
		// The counter is advanced before drawing. The first drawn flash frame therefore has an odd
		// time, and in single-color mode that frame is left blank.
		if ( bViewFlash ) {
			if ( viewFlashTotalTime > 0 && viewFlashTime >= viewFlashTotalTime ) {
				bViewFlash = false;
			}
			viewFlashTime++;
		}

		if ( bViewFlash ) {
			// With a negative color1, color0 is drawn on even frames only, which makes it blink.
			// Otherwise color0 and color1 alternate.
			if ( viewFlashColor1 < 0 ) {
				if ( ( viewFlashTime & 1 ) == 0 ) {
					Tool.fillAlphaRect( g, 
							( viewFlashColorAlpha << 24 )  | viewFlashColor0,
							0, 0, uiWidth, uiHeight );
				}
			}
			else {
				if ( ( viewFlashTime & 1 ) == 0 ) {
					Tool.fillAlphaRect( g, ( viewFlashColorAlpha << 24 ) | viewFlashColor0, 0, 0, uiWidth, uiHeight );
				}
				else if ( ( viewFlashTime & 1 ) == 1 ) {
					Tool.fillAlphaRect( g, ( viewFlashColorAlpha << 24 ) | viewFlashColor1, 0, 0, uiWidth, uiHeight );
				}
			}
		}

		// 电影黑边效果
		if ( bViewCut ) {
			int cutW0 = viewCutWidth0, cutW1 = viewCutWidth1;

			// With a total time of 0 or less, the bars appear at full width at once.
			if ( viewCutTotalTime > 0 ) {
				if ( viewCutTime < viewCutTotalTime ) {
					if ( viewCutMode == VIEW_CUT_MODE_IN ) {
						cutW0 = ( viewCutWidth0 * viewCutTime / viewCutTotalTime );
						cutW1 = ( viewCutWidth1 * viewCutTime / viewCutTotalTime );
					}
					else {
						int cw = 0;
						if ( viewCutDir == VIEW_CUT_DIR_V ) {
							cw = ( uiHeight - viewCutWidth0 - viewCutWidth1 ) >> 1;
						}
						else if ( viewCutDir == VIEW_CUT_DIR_H ) {
							cw = ( uiWidth - viewCutWidth0 - viewCutWidth1 ) >> 1;
						}

						int cdw = cw * viewCutTime / viewCutTotalTime;
						cutW0 = viewCutWidth0 + ( cw - cdw );
						cutW1 = viewCutWidth1 + ( cw - cdw );
					}
				}
				viewCutTime++;
			}

			g.setColor( 0 );
			if ( viewCutDir == VIEW_CUT_DIR_V ) {
				g.fillRect( 0, 0, uiWidth, cutW0 );
				g.fillRect( 0, uiHeight - cutW1, uiWidth, cutW1 );
			}
			else if ( viewCutDir == VIEW_CUT_DIR_H ) {
				g.fillRect( 0, 0, cutW0, uiHeight );
				g.fillRect( uiWidth - cutW1, 0, cutW1, uiHeight );
			}
		}

		// 黑幕渐开效果
		if ( bViewOpen && viewOpenTotalTime > 0) {
			if ( viewOpenTime < viewOpenTotalTime ) {// 如果还在展开过程中
				// 计算黑幕大小
				int cutW0 = viewCutWidth0 - ( viewCutWidth0 * viewOpenTime / viewOpenTotalTime );
				int cutW1 = viewCutWidth1 - ( viewCutWidth1 * viewOpenTime / viewOpenTotalTime );

				g.setColor( 0 );
				if ( viewCutDir == VIEW_CUT_DIR_V ) {
					g.fillRect( 0, 0, uiWidth, cutW0 );
					g.fillRect( 0, uiHeight - cutW1, uiWidth, cutW1 );
				}
				else if ( viewCutDir == VIEW_CUT_DIR_H ) {
					g.fillRect( 0, 0, cutW0, uiHeight );
					g.fillRect( uiWidth - cutW1, 0, cutW1, uiHeight );
				}
			}
			else {// 否则停止展开
				bViewOpen = false;
			}
			viewOpenTime ++;
		}

		if ( state == STATE_CHOICE ) {
		}

		drawShineImage(g);

	}

	/**
	 * 画地图上的特效
	 * 
	 * @param g 图形设备
	 */
	public void drawParticles( Graphics g, boolean isBottom ) {
		Particle par;
		for ( int i = 0; i < particles.size(); i++ ) {
			par = ( Particle ) particles.elementAt( i );
			if ( par.isBottomLayer == isBottom ) {
				par.draw( g, viewMapX, viewMapY, 0, 0 );
			}
		}
	}

	/**
	 * 画地图上在视口范围内的元素，如NPC、特效
	 * 
	 * @param g 图形设备
	 */
	public void drawMapElements( Graphics g ) {
		drawMapElements( g, ( byte ) -1 );
	}

	/**
	 * 画地图上在视口范围内的元素，如NPC、特效
	 * 每一轮先选出剩余元素中footy最小的放到当前位置，再画出该元素
	 * @param g 图形设备
	 */
	public void drawMapElements( Graphics g, byte type ) {
		// 首先排列所有地图元素，基于footy排序
		if ( elementInScreen.isEmpty() ) {
			return;
		}

		int elementInScreenNum = elementInScreen.size();
		Object ob;
		MapElement me1, me2;
		MapElement me;

		// In-place selection sort by foot y (mapY + footHeight). Each slot is drawn as soon as it
		// is fixed, so elements lower on screen are painted over higher ones. The sorted order
		// stays in elementInScreen.
		for ( int i = 0, j, meY1, meY2, minYIndex; i < elementInScreenNum; i++ ) {
			// 基于footy排序
			minYIndex = i;
			me1 = ( MapElement ) elementInScreen.elementAt( i );

			// Null entries are neither moved nor drawn.
			if ( me1 != null ) {
				meY1 = me1.mapY + me1.footHeight;

				if ( i < elementInScreenNum - 1 ) {
					me2 = null;

					for ( j = i + 1; j < elementInScreenNum; j++ ) {
						me2 = ( MapElement ) elementInScreen.elementAt( j );
						if ( me2 != null ) {
							// A type 9 element becomes the candidate without updating meY1, so a
							// later element still replaces it only if it is above the best foot y
							// seen before.
							if ( me2.type == 9 )
								minYIndex = j;
							meY2 = me2.mapY + me2.footHeight;
							if ( meY2 < meY1 ) {
								meY1 = meY2;
								minYIndex = j;
							}
							if ( me2.type == 6 )
								if ( !bDouQiShown )
									;
						}
					}

					if ( minYIndex != i ) {
						ob = elementInScreen.elementAt( minYIndex );
						elementInScreen.setElementAt( ob, i );
						elementInScreen.setElementAt( me1, minYIndex );
					}
				}

				// 画出元素
				me = ( MapElement ) elementInScreen.elementAt( i );
				if ( type < 0 ) {// 画出全部类型
					if ( !role.bFly || me.ID != 0 ) {
						me.draw( g, viewMapX, viewMapY,0,0 );
					}
				}
				else {// 仅画出指定类型
					if ( me.type == type ) {
						me.draw( g, viewMapX, viewMapY,0,0 );
					}
				}
			}
		}
	}
	
	public void drawUI(Graphics g) {//界面绘制	
		Common.setUIClip( g );
		 int menuIconY = uiHeight - img_menuIcon.getHeight() -2;
		 int baseX = 0	;																											//整体悬浮的x 偏移值
		 int biaoZhiW = 0; 																											//界面左下角的三个图标的宽和高
		 int biaoZhiH = 0;																		
		 int menuIconW= 0;																											//第一个图标的宽高
		 int keyNumW = 0;																											//用于绘制界面按键下的键盘数字
			 baseX = 0	;
			 biaoZhiW = img_menuBiaoZhi.getWidth();//图标总宽
			 biaoZhiH = img_menuBiaoZhi.getHeight();
			 menuIconW= img_menuIcon.getWidth();																				
			// The digit strip holds 10 glyphs of equal width.
			keyNumW = img_menuKey.getWidth()/10;	
			 baseX = 40	;		
			 biaoZhiW = img_menuBiaoZhi.getWidth();//图标总宽
			 biaoZhiH = img_menuBiaoZhi.getHeight();
			 menuIconW= img_menuIcon.getWidth();					
			keyNumW = img_menuKey.getWidth()/10;	
			Tool.drawImage(g, img_titleBack,0,
					uiHeight - img_titleBack.getHeight(), 0);
			if(uiWidth > img_titleBack.getWidth()*2)
			{
				// The gap between the left image and the mirrored right copy is filled with the
				// part of the image right of column 45.
				int len = (uiWidth - img_titleBack.getWidth()*2);
				int x = img_titleBack.getWidth();
				while(len>0)
				{
					if(len > (img_titleBack.getWidth()-45))
					{
						Tool.drawRegion(g,img_titleBack,45,0,img_titleBack.getWidth()-45,img_titleBack.getHeight(),0,x,uiHeight-img_titleBack.getHeight());
						len = len - (img_titleBack.getWidth()-45);
						x = x + (img_titleBack.getWidth()-45);
					}
					else
					{
						Tool.drawRegion(g,img_titleBack,45,0,len,img_titleBack.getHeight(),0,x,uiHeight-img_titleBack.getHeight());
						len = 0;
					}
				}
			}
			// 右端为水平镜像的底图
			Tool.drawRegion(g, img_titleBack, 0, 0, img_titleBack.getWidth(), img_titleBack.getHeight(), 2, 
					uiWidth - img_titleBack.getWidth(), uiHeight - img_titleBack.getHeight());

			//画左下角图标
			Tool.drawTile( g, img_menuBiaoZhi,
					0, 
					biaoZhiW/3, biaoZhiH,	
					0,
					 baseX +img_menuIcon.getWidth() + 9, 218 );
			 Tool.drawImageNum( g, img_menuKey_g, "0", 
					 baseX + img_menuIcon.getWidth() + 24, uiHeight - img_titleBack.getHeight() + 10, keyNumW, 0 );
		
			//第一个图标
			Tool.drawImage( g, img_menuIcon, 2 , menuIconY -6 + menu_y, 0 );
			// 是否显示小铃铛
			if (bBuyMust ) {
				 Tool.drawImage( g, img_shopIcon, uiWidth - img_shopIcon.getWidth() -2, uiHeight - img_shopIcon.getHeight() - 4 + menu_y, 0 );
			}
		Common.setUIClip( g );
			int yuanshen = bag.yuanShen;
			int upYuanshen = 3000 ;																								//元神条满格时的元神值
			int yuanShenW = 80;																			//元神条总长
			int yuanShenStepW = 2;																	//元神进度条刻度步长
			//绘制角色元神值
		Common.setUIClip( g );
		int tempW = 11;
		Tool.drawTile( g, img_yuanShenKuang,  //元神条左
				0,
				16, 19,	0,
				baseX + menuIconW + biaoZhiW/3  + tempW, 221 );
		for(int i=0;i<13;i++){
			Tool.drawTile( g, img_yuanShenKuang,  //元神条中
				2,																										
				5, 19,	0,
				baseX + menuIconW + biaoZhiW/3  + tempW + 11 + i*5, 221 );
		}
		for(int i=3;i<7;i++){
			Tool.drawTile( g, img_yuanShenKuang,  //元神条右
				i,																										
				5, 19,	0,
				baseX + menuIconW + biaoZhiW/3  + tempW + 60 + i*5, 221 );
		}
		
		if(yuanshen > 0){
			if(yuanshen >= upYuanshen)
			{
				Tool.drawImage( g, img_yuanShen,  //元神条左端
						baseX + menuIconW + biaoZhiW/3  + tempW+7, 225, 0 );
				//满时画满整条进度
				for(int i=1;i<35;i++){
					Tool.drawTile( g, img_yuanShen, 1, yuanShenStepW, 6, 0, baseX + menuIconW + biaoZhiW/3  + tempW+7+ i*2, 225 );
				}
				Tool.drawImage( g, img_yuanShen,  //元神条右端
						baseX + menuIconW + biaoZhiW/3  + tempW + 6+70 , 225,2 );
				for(int i=0;i<8;i++){
					Tool.drawTile(g, img_spot, DQ_Star_actid[i], 
							img_spot.getWidth() / 3, 5, 0, 
							baseX + menuIconW + biaoZhiW/3  + tempW +7+ dqxX[i], 222 + dqxY[i] );
				}
				
			}else
			{
				// Number of 2 px steps. Energy 1500 gives 1500 * 80 / 3000 / 2 = 20. This branch
				// only runs below 3000, so the product stays small.
				int num = (yuanshen*yuanShenW/upYuanshen)/ yuanShenStepW;
				Tool.drawImage( g, img_yuanShen,  //元神条左端
						baseX + menuIconW + biaoZhiW/3  + tempW+7, 225, 0 );
				for(int i=1;i<num;i++){
					Tool.drawTile( g, img_yuanShen, 1, yuanShenStepW, 6, 0, baseX + menuIconW + biaoZhiW/3  + tempW+7+ i*2, 225 );
				}
				Tool.drawImage( g, img_yuanShen, 
						 baseX + menuIconW + biaoZhiW/3  +tempW + 7+num*2, 225, 2 );
				
			}
		}
	
			String str = Integer.toString( bag.yuanShen  );//人物当前元神值
			Tool.drawImageNum(g, img_menuKey,//人物当前元神值,显示在元神条之下
					str,
					baseX + 68 +(75 - str.length()*keyNumW)/2,
					uiHeight - img_titleBack.getHeight() +13,
					keyNumW, 0);
			
			 Tool.drawTile( g, img_menuBiaoZhi,
					1, 
					biaoZhiW/3, biaoZhiH,	
					0,
					 baseX + menuIconW  + biaoZhiW/3  +tempW + 22 + 68+5, 218 );
			 Tool.drawImageNum( g, img_menuKey_g, "7", 
					 baseX + menuIconW  + biaoZhiW/3  +tempW + 22 + 68 + 12 +5, uiHeight - img_titleBack.getHeight() + 10, keyNumW, 0 );
			
			 	Tool.drawTile( g, img_menuBiaoZhi,
					2, 
					biaoZhiW/3, biaoZhiH,	
					0,
					 baseX + menuIconW  + biaoZhiW/3  +tempW + 22 + 68+5 +biaoZhiW/3+2, 218 );
			 Tool.drawImageNum( g, img_menuKey_g, "1", 
					 baseX + menuIconW  + biaoZhiW/3  +tempW + 22 + 68+5 +biaoZhiW/3 + 17, uiHeight - img_titleBack.getHeight() + 10, keyNumW, 0 );
			
	}
	
	/**
	 * Each action accepts either of two key indices.
	 */
	public static boolean isOkPressed() {
		return Common.isKeyPressed( 4, true )
				|| Common.isKeyPressed( 16, true );
	}

	public static boolean isUpPressed() {
		return Common.isKeyPressed( 0, true )
				|| Common.isKeyPressed( 13, true );
	}

	public static boolean isDownPressed() {
		return Common.isKeyPressed( 1, true )
				|| Common.isKeyPressed( 19, true );
	}

	public static boolean isLeftPressed() {
		return Common.isKeyPressed( 2, true )
				|| Common.isKeyPressed( 15, true );
	}

	public static boolean isRightPressed() {
		return Common.isKeyPressed( 3, true )
				|| Common.isKeyPressed( 17, true );
	}

	// 按键事件处理
	protected void keyPressed( int keyCode ) {
		Common.keyPressed( keyCode );
		// Every new press clears the released states, so stale releases are not read after a new
		// press.
		Common.clearKeyReleasedStates();
	}

	protected void keyReleased( int keyCode ) {
		Common.keyReleased( keyCode );
	}

	// 当移动设备切换到后台时，执行该方法
	protected void hideNotify() {
		closeMusic();
		// In state 31, going to the background only closes the music and leaves bHideNotify as it
		// is.
		if ( state != STATE_SMS_UI ) {
			bHideNotify = true;
			repaint = 0;
		}
	}


    /**
     * Parses "a,b;c,d;..." into a transposed table. The row count comes from the number of comma
     * fields in the first ';' group, and there is one column per group. For example, "1,2;3,4;5,6"
     * gives result[0]={1,3,5} and result[1]={2,4,6}. A later group with more fields than the first
     * throws, and one with fewer leaves zeros.
     */
    public short[][] strToShortArrays(String str) {
        String strs[] = XFont.getStringArray(str, ';');
        String temp[] = XFont.getStringArray(strs[0], ',');
        short result[][] = new short[temp.length][strs.length];
        for (int i = 0; i < strs.length; i++) {
            temp = XFont.getStringArray(strs[i], ',');
            for (int j = 0; j < temp.length; j++) {
                result[j][i] = Short.parseShort(temp[j]);
            }
        }
        return result;
    }

    /**
     * Splits on commas and parses each field as a short. An empty or non-numeric field throws
     * NumberFormatException.
     */
    public short[] strToShorts(String str) {
        String strs[] = XFont.getStringArray(str, ',');
        short result[] = new short[strs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Short.parseShort(strs[i]);
        }
        return result;
    }

    /**
     * Same as strToShorts, but each value must fit in a signed byte.
     */
    public byte[] strToBytes(String str) {
        String strs[] = XFont.getStringArray(str, ',');
        byte result[] = new byte[strs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Byte.parseByte(strs[i]);
        }
        return result;
    }

    /**
     * Fields are read in exactly the file's order and width. Adding, removing or reordering a read
     * shifts every later field and corrupts the records that follow. Strings use DataInputStream's
     * modified UTF-8 with a 2-byte length prefix.
     */
    public void loadRoleDatas(String file) {
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            // A negative count throws NegativeArraySizeException. A count larger than the records
            // present ends in EOFException with the tail left null.
            int num = din.readInt();
            roleDatas = new RoleData[num];
            // The array is assigned before the loop. If the read fails midway, the exception is
            // reported, entries from the failing index onward stay null, and callers must tolerate
            // that.
            for (int i = 0; i < num; i++) {
                roleDatas[i] = new RoleData();
                roleDatas[i].sortID = din.readShort();
                roleDatas[i].name = din.readUTF();
                roleDatas[i].actionFile = din.readUTF();
                roleDatas[i].imageFiles = XFont.getStringArray(din.readUTF(), ';');
                roleDatas[i].fightActionFile = din.readUTF();
                roleDatas[i].fightImageFiles = XFont.getStringArray(din.readUTF(), ';');
                roleDatas[i].step = din.readByte();
                
                roleDatas[i].hp = din.readShort();
                roleDatas[i].hpGrowUp = din.readShort();
                roleDatas[i].mp = din.readShort();
                roleDatas[i].mpGrowUp = din.readShort();

                roleDatas[i].attack = din.readShort();
                roleDatas[i].attackMax = din.readShort();
                roleDatas[i].attackGrowUp = din.readByte();
                
                roleDatas[i].defend = din.readShort();
                roleDatas[i].defendGrowUp = din.readByte();
                roleDatas[i].doubleHurt = din.readByte();
                roleDatas[i].doubleHurtGrowUp = din.readByte();

                roleDatas[i].miss = din.readByte();
                roleDatas[i].missGrowUp = din.readByte();
                roleDatas[i].agile = din.readByte();
                
                roleDatas[i].fightRate = din.readByte();
                roleDatas[i].weaponType = din.readByte();
                roleDatas[i].armorType = din.readByte();
                roleDatas[i].fightHeadID = din.readByte();

                // Each ';' group becomes its own short[] row of comma values, so rows may differ
                // in length.
                String temp[] = XFont.getStringArray(din.readUTF(), ';');
                roleDatas[i].skillLearnData = new short[temp.length][];
                for (int j = 0; j < temp.length; j++) {
                    roleDatas[i].skillLearnData[j] = strToShorts(temp[j]);
                }
            }
        } catch (Exception e) {
            // Errors are only reported, not rethrown, so callers get no signal that loading
            // failed.
            Tool.reportException(e);
        } finally {
            // Closing din also closes the wrapped stream through FilterInputStream. The separate
            // close of in still runs when din was never created.
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    public void loadNpcDatas(String file) {
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            npcDatas = new NpcData[num];
            for (int i = 0; i < num; i++) {
                npcDatas[i] = new NpcData();
                npcDatas[i].sortID = din.readShort();
                npcDatas[i].name = din.readUTF();
                npcDatas[i].actionFile = din.readUTF();
                npcDatas[i].imageFiles = XFont.getStringArray(din.readUTF(), ';');
                npcDatas[i].type = din.readByte();
                npcDatas[i].blockType = din.readByte();
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    public void loadEnemyDatas(String file) {
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            enemyDatas = new EnemyData[num];
            for (int i = 0; i < num; i++) {
                enemyDatas[i] = new EnemyData();
                enemyDatas[i].sortID = din.readShort();
                enemyDatas[i].name = din.readUTF();
                enemyDatas[i].actionFile = din.readUTF();
                enemyDatas[i].imageFiles = XFont.getStringArray(din.readUTF(), ';');
                // Enemy hp is stored as a 4-byte int, unlike the 2-byte role hp. The file layout
                // must match this width.
                enemyDatas[i].hp = din.readInt();
                enemyDatas[i].hpGrowUp = din.readShort();
                
                enemyDatas[i].attack = din.readShort();
                enemyDatas[i].attackMax = din.readShort();
                enemyDatas[i].attackGrowUp = din.readByte();

                enemyDatas[i].defend = din.readShort();
                enemyDatas[i].defendGrowUp = din.readByte();
 
                enemyDatas[i].miss = din.readByte();
                enemyDatas[i].doubleHurt = din.readByte();
                enemyDatas[i].dizzy = din.readByte();
                enemyDatas[i].poison = din.readByte();
                enemyDatas[i].sleep = din.readByte();
                enemyDatas[i].onceKill = din.readByte();
                enemyDatas[i].disorder = din.readByte();
                
                enemyDatas[i].agile = din.readByte();
                enemyDatas[i].immuneType = din.readByte();

                String temp[] = XFont.getStringArray(din.readUTF(), ';');
                enemyDatas[i].skillFireHp = new byte[temp.length];
                enemyDatas[i].skillFireOdds = new byte[temp.length];
                byte skillTemp[][] = new byte[temp.length][];
                // Each ';' group reads "fireHp,fireOdds|id,odds,id,odds". For example,
                // "50,30|3,60,4,40" gives skillFireHp 50, skillFireOdds 30, skillIDs {3,4} and
                // skillOdds {60,40}.
                for (int j = 0; j < temp.length; j++) {
                    String ss[] = XFont.getStringArray(temp[j], '|');
                    // The first byte of ss[0] is the HP threshold and the second is the odds.
                    // Fewer than two values throws.
                    enemyDatas[i].skillFireHp[j] = strToBytes(ss[0])[0];
                    enemyDatas[i].skillFireOdds[j] = strToBytes(ss[0])[1];
                    skillTemp[j] = strToBytes(ss[1]);
                }
                // Every row gets the width of the first group, so all groups must hold the same
                // number of pairs. A longer later group is cut off, and a shorter one throws and
                // ends the load. An odd trailing value is dropped: 5 values give 2 pairs.
                int skillSize = skillTemp[0].length / 2;
                enemyDatas[i].skillIDs = new byte[temp.length][skillSize];
                enemyDatas[i].skillOdds = new byte[temp.length][skillSize];
                for (int j = 0; j < enemyDatas[i].skillIDs.length; j++) {
                    for (int j2 = 0; j2 < enemyDatas[i].skillIDs[j].length; j2++) {
                        enemyDatas[i].skillIDs[j][j2] = skillTemp[j][j2 * 2];
                        enemyDatas[i].skillOdds[j][j2] = skillTemp[j][j2 * 2 + 1];
                    }
                }

                enemyDatas[i].ratio = din.readByte();
                // Any nonzero byte counts as true, not only 1.
                if (din.readByte() == 0) {
                    enemyDatas[i].bBoss = false;
                } else {
                    enemyDatas[i].bBoss = true;
                }
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    public void loadSkillDatas(String file) {
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            skillDatas = new SkillData[num];
            for (int i = 0; i < num; i++) {
                skillDatas[i] = new SkillData();
                skillDatas[i].sortID = din.readShort();
                skillDatas[i].name = din.readUTF();
                skillDatas[i].actionFile = din.readUTF();
                skillDatas[i].imageFiles = XFont.getStringArray(din.readUTF(), ';');
                skillDatas[i].actionID = din.readByte();
                skillDatas[i].type = din.readByte();
                skillDatas[i].targetNum = din.readByte();
                skillDatas[i].hurt = din.readShort();
                skillDatas[i].mpUsed = din.readShort();
                skillDatas[i].spUsed = din.readShort();
                skillDatas[i].moneyUsed = din.readShort();
                
                skillDatas[i].swim = din.readByte();
                skillDatas[i].poison = din.readByte();
                skillDatas[i].sleep = din.readByte();
                skillDatas[i].onceKill = din.readByte();
                skillDatas[i].disorder = din.readByte();
                skillDatas[i].deformation = din.readByte();
                
                skillDatas[i].steal = din.readByte();
                skillDatas[i].buffOdds = din.readByte();
                
                skillDatas[i].lastTime = din.readByte();
                skillDatas[i].addHpValue = din.readInt();
                skillDatas[i].addHpRate = din.readByte();
                skillDatas[i].speed = din.readByte();
                skillDatas[i].att = din.readByte();
                skillDatas[i].def = din.readByte();
                skillDatas[i].crit = din.readByte();
                
                skillDatas[i].level = din.readByte();
                skillDatas[i].contrastType = din.readByte();

                if (din.readByte() == 0) {
                    skillDatas[i].bMove = false;
                } else {
                    skillDatas[i].bMove = true;
                }
                if (din.readByte() == 0) {
                    skillDatas[i].bFullScreen = false;
                } else {
                    skillDatas[i].bFullScreen = true;
                }
                skillDatas[i].shineType = din.readByte();
                
                skillDatas[i].iconID = din.readByte();
                skillDatas[i].levelPrice = din.readShort();
                skillDatas[i].maxLv = din.readByte();
                skillDatas[i].time = din.readByte();
                
                // The trailing string is not kept. It must still be read so the next record starts
                // at the right byte.
                din.readUTF();
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    public void loadItemDatas(String file) {
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            itemDatas = new ItemData[num];
            for (int i = 0; i < num; i++) {
                itemDatas[i] = new ItemData();
                itemDatas[i].sortID = din.readShort();
                itemDatas[i].name = din.readUTF();
                itemDatas[i].type = din.readByte();

                // Records with sortID above 164 use a different layout. They carry lvBoxID here
                // and level at the end, while the rest carry price and SkillID. Both branches must
                // stay in step with the condition below.
                if (itemDatas[i].sortID > 164) {
                    itemDatas[i].lvBoxID = din.readShort();
                } else {
                    itemDatas[i].price = din.readShort();
                }

                String temp[] = XFont.getStringArray(din.readUTF(), ';');
                itemDatas[i].shopID = new byte[temp.length];
                for (int j = 0; j < temp.length; j++) {
                    // Each shop ID must fit in a signed byte, from -128 to 127. Otherwise
                    // NumberFormatException aborts the rest of the load.
                    itemDatas[i].shopID[j] = Byte.parseByte(temp[j]);
                }
                itemDatas[i].addHpValue = din.readShort();
                itemDatas[i].addHpRate = din.readByte();
                itemDatas[i].addMpValue = din.readShort();
                itemDatas[i].addMpRate = din.readByte();

                itemDatas[i].addsp = din.readShort();
                itemDatas[i].addHpMax = din.readShort();
                itemDatas[i].addMpMax = din.readShort();
                itemDatas[i].addAttack = din.readShort();

                itemDatas[i].addDefend = din.readByte();
                itemDatas[i].addCrit = din.readByte();
               
                itemDatas[i].addMiss = din.readByte();
               
                if (din.readByte() == 0) {
                    itemDatas[i].flee = false;
                } else {
                    itemDatas[i].flee = true;
                }
                if (din.readByte() == 0) {
                    itemDatas[i].abnormal = false;
                } else {
                    itemDatas[i].abnormal = true;
                }
                if (din.readByte() == 0) {
                    itemDatas[i].relive = false;
                } else {
                    itemDatas[i].relive = true;
                }
                itemDatas[i].yuanNum = din.readShort();

                // This flag is inverted compared with the others: a stored 0 means bRound is true.
                if (din.readByte() == 0) {
                    itemDatas[i].bRound = true;
                } else {
                    itemDatas[i].bRound = false;
                }

                itemDatas[i].quality = din.readByte();
                itemDatas[i].iconID = din.readByte();
                itemDatas[i].description = din.readUTF();

                if (itemDatas[i].sortID > 164) {
                    // The byte is sign-extended, so level stays in the range -128 to 127.
                    itemDatas[i].level = (short) din.readByte();
                } else {
                    itemDatas[i].SkillID = din.readByte();
                }
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    public void loadEquipDatas(String file) {
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            equipDatas = new EquipData[num];
            for (int i = 0; i < num; i++) {
                equipDatas[i] = new EquipData();
                equipDatas[i].sortID = din.readShort();
                equipDatas[i].name = din.readUTF();
                equipDatas[i].type = din.readByte();
                equipDatas[i].partType = din.readByte();

                // Equipment price is a 4-byte int, while item price is a 2-byte short.
                equipDatas[i].price = din.readInt();
                String temp[] = XFont.getStringArray(din.readUTF(), ';');
                equipDatas[i].shopID = new byte[temp.length];
                for (int j = 0; j < temp.length; j++) {
                    equipDatas[i].shopID[j] = Byte.parseByte(temp[j]);
                }
                if (din.readByte() == 0) {
                    equipDatas[i].bSealed = false;
                } else {
                    equipDatas[i].bSealed = true;
                }
                equipDatas[i].level = din.readShort();
                equipDatas[i].holeNum = din.readByte();

                equipDatas[i].hpMax = din.readShort();
                equipDatas[i].mpMax = din.readShort();
                equipDatas[i].attackMin = din.readShort();
                equipDatas[i].attackMax = din.readShort();

                equipDatas[i].defend = din.readShort();
                equipDatas[i].miss = din.readByte();
                equipDatas[i].doubleHurt = din.readByte();
                equipDatas[i].swim = din.readByte();
                equipDatas[i].poison = din.readByte();
                equipDatas[i].sleep = din.readByte();
                equipDatas[i].onceKill = din.readByte();
                equipDatas[i].agile = din.readByte();
                equipDatas[i].suitType = din.readByte();

                equipDatas[i].quality = din.readByte();
                equipDatas[i].iconID = din.readByte();
                equipDatas[i].description = din.readUTF();
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }


    /**
     * Reads an int count followed by that many records with a fixed field order. If a read fails,
     * the error is reported and the slots not reached stay null.
     */
    public void loadDropDatas(String file) {
        DataInputStream din = null;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            dropDatas = new DropData[num];
            for (int i = 0; i < num; i++) {
                dropDatas[i] = new DropData();
                dropDatas[i].sortID = din.readShort();
                dropDatas[i].expMin = din.readInt();
                dropDatas[i].expPercent = din.readByte();
                dropDatas[i].moneyMin = din.readShort();
                dropDatas[i].moneyPercent = din.readByte();
                // Each record carries two UTF lists, each turned into a pair of short arrays: row
                // 0 holds the IDs and row 1 the odds for the ID at the same index. The item pair
                // is read before the equip pair, and the file must use the same order because
                // DataInputStream reads purely by position.
                short[][] shs = strToShortArrays(din.readUTF());
                dropDatas[i].itemIDs = shs[0];
                dropDatas[i].itemOdds = shs[1];
                shs = strToShortArrays(din.readUTF());
                dropDatas[i].equipIDs = shs[0];
                dropDatas[i].equipOdds = shs[1];
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            // Each close is in its own try, so a failure closing the wrapper still lets the raw
            // stream be closed.
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    /**
     * Same record-by-record layout as the other loaders. The streams are closed only when every
     * read succeeds.
     */
    public void loadTaskDatas(String file) {
        try {
            InputStream in = getClass().getResourceAsStream(file);
            DataInputStream din = new DataInputStream(in);
            int num = din.readInt();
            taskDatas = new TaskData[num];
            for (int i = 0; i < num; i++) {
                taskDatas[i] = new TaskData();
                taskDatas[i].sortID = din.readShort();
                taskDatas[i].name = din.readUTF();
                taskDatas[i].description = din.readUTF();
                // Any non-zero byte marks a master task.
                if (din.readByte() == 0)
                    taskDatas[i].bMaster = false;
                else {
                    taskDatas[i].bMaster = true;
                }
                taskDatas[i].type = din.readByte();
                short[][] shs = strToShortArrays(din.readUTF());
                taskDatas[i].taskItemIDs = shs[0];
                taskDatas[i].taskItemNums = shs[1];

                taskDatas[i].rewardExp = din.readShort();
                taskDatas[i].rewardMoney = din.readShort();

                shs = strToShortArrays(din.readUTF());
                taskDatas[i].rewardItemIDs = shs[0];
                taskDatas[i].rewardItemNums = shs[1];
                shs = strToShortArrays(din.readUTF());
                taskDatas[i].rewardEquipIDs = shs[0];
                taskDatas[i].rewardEquipNums = shs[1];
                taskDatas[i].doneScript = din.readUTF();
            }
            din.close();
            in.close();
        } catch (Exception e) {
            Tool.reportException(e);
        }
    }

    public void loadTalentDatas(String file) {
        DataInputStream din = null;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            talentDatas = new TalentData[num];
            for (int i = 0; i < num; i++) {
                talentDatas[i] = new TalentData();
                talentDatas[i].sortID = din.readShort();
                talentDatas[i].name = din.readUTF();
                talentDatas[i].hpMax = din.readShort();
                talentDatas[i].mpMax = din.readShort();
                talentDatas[i].attack = din.readShort();
                talentDatas[i].defend = din.readShort();
                talentDatas[i].crit = din.readByte();
                talentDatas[i].miss = din.readByte();
                talentDatas[i].lvUpNum = din.readShort();
                talentDatas[i].description = din.readUTF();
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    public void loadBoxData(String file) {
        DataInputStream din = null;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            boxData = new BoxData[num];
            for (int i = 0; i < num; i++) {
                boxData[i] = new BoxData();
                boxData[i].ID = din.readShort();
                boxData[i].NpcType = din.readShort();
                boxData[i].money = din.readShort();
                // Item and equip lists are ';'-separated strings. getItemData and getEquipData run
                // only after both strings are stored for this box.
                boxData[i].Str_item = XFont.getStringArray(din.readUTF(), ';');
                boxData[i].Str_equip = XFont.getStringArray(din.readUTF(), ';');
                boxData[i].getItemData();
                boxData[i].getEquipData();
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    public void loadPetData(String file) {
        DataInputStream din = null;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            petDatas = new PetData[num];
            for (int i = 0; i < num; i++) {
                petDatas[i] = new PetData();
                petDatas[i].sortID = din.readShort();
                petDatas[i].name = din.readUTF();
                petDatas[i].fightActionFile = din.readUTF();
                petDatas[i].fightImageFiles = XFont.getStringArray(din.readUTF(), ';');
                petDatas[i].fightHeadID = din.readByte();
                petDatas[i].agile = din.readByte();
                petDatas[i].attackID = din.readByte();
                petDatas[i].npcID = din.readShort();
                petDatas[i].attackMax = din.readShort();
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    public void loadSuitData(String file) {
        DataInputStream din = null;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(file);
            din = new DataInputStream(in);
            int num = din.readInt();
            suitDatas = new SuitData[num];
            for (int i = 0; i < num; i++) {
                suitDatas[i] = new SuitData();
                suitDatas[i].sortID = din.readShort();
                suitDatas[i].num = din.readByte();
                suitDatas[i].type = din.readByte();
                suitDatas[i].hpMax = din.readShort();
                suitDatas[i].mpMax = din.readShort();
                suitDatas[i].attack = din.readShort();
                suitDatas[i].attackMax = din.readShort();
                suitDatas[i].defend = din.readShort();
                suitDatas[i].miss = din.readByte();
                suitDatas[i].doubleHurt = din.readByte();
                suitDatas[i].agile = din.readByte();
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                Tool.reportException(e);
            }
        }
    }

    /**
     * Linear search by sortID. The first match wins, and the result is null when nothing matches.
     * The table must be loaded first, since reading length on a null array throws
     * NullPointerException.
     */
    public static RoleData getRoleData(int sortID) {
        for (int i = 0; i < roleDatas.length; i++) {
            if (roleDatas[i].sortID == sortID) {
                return roleDatas[i];
            }
        }
        return null;
    }

    public static NpcData getNpcData(int sortID) {
        for (int i = 0; i < npcDatas.length; i++) {
            if (npcDatas[i].sortID == sortID) {
                return npcDatas[i];
            }
        }
        return null;
    }

    public static EnemyData getEnemyData(int sortID) {
        for (int i = 0; i < enemyDatas.length; i++) {
            if (enemyDatas[i].sortID == sortID) {
                return enemyDatas[i];
            }
        }
        return null;
    }

    public static SkillData getSkillData(int sortID) {
        for (int i = 0; i < skillDatas.length; i++) {
            if (skillDatas[i].sortID == sortID) {
                return skillDatas[i];
            }
        }
        return null;
    }

    public static ItemData getItemData(int sortID) {
        for (int i = 0; i < itemDatas.length; i++) {
            if (itemDatas[i].sortID == sortID) {
                return itemDatas[i];
            }
        }
        return null;
    }

    public static EquipData getEquipData(int sortID) {
        for (int i = 0; i < equipDatas.length; i++) {
            if (equipDatas[i].sortID == sortID) {
                return equipDatas[i];
            }
        }
        return null;
    }

    public static DropData getDropData(int sortID) {
        for (int i = 0; i < dropDatas.length; i++) {
            if (dropDatas[i].sortID == sortID) {
                return dropDatas[i];
            }
        }
        return null;
    }

    public static TaskData getTaskData(int sortID) {
        for (int i = 0; i < taskDatas.length; i++) {
            if (taskDatas[i].sortID == sortID) {
                return taskDatas[i];
            }
        }
        return null;
    }

    /**
     * The skill check runs after the level change.
     */
    public void setRoleLevel(Role rl, int lv) {
        rl.setLevel(lv);
        rl.checkSkillToLearn();
    }

    public void setRoleEquip(int roleID, int equipPart, int eqSortID) {
        // Valid parts are 0 to 4. Any other part, or an unknown role, is ignored.
        if (equipPart < 0 || equipPart >= 5) {
            return;
        }
        Role rl = getRole(roleID);
        if (rl == null) {
            return;
        }
        EquipData eqdata = Game.getEquipData(eqSortID);
        Equip eq = new Equip(eqdata);
        rl.changeEquip(equipPart, eq);
    }

    // eqSortID -1 takes off every equipped part; 0..4 removes the equip in that part
    public void removeRoleEquip(int roleID, int eqSortID) {
        Role rl = getRole(roleID);
        if (rl == null) {
            return;
        }
        if (eqSortID == -1) {
            for (int j = 0; j < role.equips.length; j++) {
                if (rl.equips[j] != null) {
                    rl.changeEquip(j, null);
                    bag.addEquip(rl.equips[j], 1);
                }
            }
        } else if (eqSortID >= 0 && eqSortID <= 4 && rl.equips[eqSortID] != null) {
            EquipData eq = rl.equips[eqSortID].data;
            rl.removeEquip(eq);
        }
    }

    /**
     * Edits the name in the RoleData table entry. An unknown id is ignored.
     */
    public void setRoleName(int roleID, String name) {
        RoleData data = getRoleData(roleID);
        if (data != null) {
            data.name = name;
        }
    }

    /**
     * A suitType of -1 means the equip belongs to no suit. Otherwise a row must match both the
     * suit type and the exact piece count num, so a count with no row returns null.
     */
    public static SuitData getSuit(Equip equip, int num) {
        if (equip.data.suitType != -1) {
            for (int j = 0; j < suitDatas.length; j++) {
                if (equip.data.suitType == suitDatas[j].type) {
                    if (num == suitDatas[j].num) {
                        return suitDatas[j];
                    }
                }
            }
        }
        return null;
    }

    public EquipData addBagEquip(int sortID, int num) {
        EquipData data = getEquipData(sortID);
        if (data != null) {
            bag.addEquip(new Equip(data), num);
        }
        return data;
    }

    /**
     * Counts copies in the bag plus copies worn by every team member. An unknown sortID counts as
     * 0.
     */
    public int getEquipNum(int sortID) {
        EquipData data = getEquipData(sortID);
        if (data == null) {
            return 0;
        }
        int equipNum = 0;
        equipNum += bag.getEquipNum(data);
        for (int i = 0; i < roleTeam.size(); i++) {
            Role rl = (Role) roleTeam.elementAt(i);
            equipNum += rl.getEquip(data);
        }
        return equipNum;
    }

    public ItemData addBagItem(int sortID, int num) {
        ItemData data = getItemData(sortID);
        if (data != null) {
            bag.addItem(data, num);
        }
        return data;
    }

    /**
     * Counts the bag only. Items held by roles are not included.
     */
    public static int getItemNum(int sortID) {
        ItemData data = getItemData(sortID);
        if (data == null) {
            return 0;
        }
        return bag.getItemNum(data);
    }

    public void addMoney(int num) {
        bag.addMoney(num);
    }

    public void addDouQi(int num) {
        bag.addDouQi(num);
    }

    public GameTask addTask(int sortID) {
        TaskData data = getTaskData(sortID);
        if (data == null) {
            return null;
        }
        return addTask(data);
    }

    public GameTask addTask(TaskData data) {
        GameTask task = null;
        // A task whose sortID is already in the list is returned as it is, so adding it twice
        // never creates a duplicate.
        for (int i = 0; i < gameTasks.size(); i++) {
            task = (GameTask) gameTasks.elementAt(i);
            if (task.taskData.sortID == data.sortID) {
                return task;
            }
        }
        task = new GameTask(data);
        // master tasks go to the front, others right after the last master task
        int taskSign = 0;
        // taskSign ends one past the last master task in the list. For example, with [M, M, N] it
        // is 2, so a new normal task goes in front of N. With no master tasks it stays 0.
        for (int i = 0; i < gameTasks.size(); i++) {
            GameTask temp = (GameTask) gameTasks.elementAt(i);

            if (temp.taskData.bMaster) {
                taskSign = i + 1;
            }
        }
        System.err.println("bMaster:" + task.taskData.bMaster);
        System.err.println("taskSign:" + taskSign);
        if (task.taskData.bMaster) {
            // A new master task always goes to index 0, so the most recently added master task
            // comes first.
            gameTasks.insertElementAt(task, 0);
        } else {
            gameTasks.insertElementAt(task, taskSign);
        }
        return task;
    }

    public void script_addTask(int sortID, boolean bShowMsg) {
        GameTask task = addTask(sortID);
        if (bShowMsg && task != null) {
            // The message and scriptPause run only when a task was actually found or added.
            showMessage(STR_TASK_UPDATE + task.taskData.name, (byte) 0, (byte) 0, false);
            scriptPause();
        }
    }

    public GameTask removeTask(int sortID) {
        TaskData data = getTaskData(sortID);
        if (data == null) {
            return null;
        }
        return removeTask(data);
    }

    /**
     * Matches by sortID, not by object identity, and removes only the first match.
     */
    public GameTask removeTask(TaskData data) {
        for (int i = 0; i < gameTasks.size(); i++) {
            GameTask task = (GameTask) gameTasks.elementAt(i);
            if (task.taskData.sortID == data.sortID) {
                gameTasks.removeElementAt(i);
                return task;
            }
        }
        return null;
    }

    /**
     * doneTask sets status 1 and finishTask sets status 2. Both return null and change nothing
     * when the task is not in the list.
     */
    public GameTask doneTask(int sortID) {
        GameTask task = getGameTask(sortID);
        if (task != null) {
            task.status = 1;
        }
        return task;
    }

    public GameTask finishTask(int sortID) {
        GameTask task = getGameTask(sortID);
        if (task != null) {
            task.status = 2;
        }
        return task;
    }

    public void script_finishTask(int sortID, boolean bShowMsg) {
        GameTask task = finishTask(sortID);
        if (bShowMsg && task != null) {
            showMessage(STR_TASK_FINISH + task.taskData.name, (byte) 0, (byte) 0, false);
            scriptPause();
        }
    }

    public GameTask getGameTask(int sortID) {
        for (int i = 0; i < gameTasks.size(); i++) {
            GameTask task = (GameTask) gameTasks.elementAt(i);
            if (task.taskData.sortID == sortID) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns -1 for a task that is not in the list, which keeps it apart from the status values 1
     * and 2 set above.
     */
    public byte getTaskStatus(int sortID) {
        GameTask task = getGameTask(sortID);
        if (task == null) {
            return -1;
        }
        return task.status;
    }

    /**
     * Clears the on-screen list as well as the full element list, so neither keeps elements from
     * before.
     */
    public void initMapElement() {
        Game.elementInScreen.removeAllElements();
        Game.mapElements.removeAllElements();
    }

    public void addMapElement(MapElement me) {
        mapElements.addElement(me);
    }

    public void addRole(int sortID) throws Exception {
        boolean bFind = false;
        for (int i = 0; i < roleTeam.size(); i++) {
            Role r = (Role) roleTeam.elementAt(i);
            if (r.sortID == sortID) {
                bFind = true;
                break;
            }
        }
        // If the sortID is already in the team, nothing happens. An unknown sortID throws before
        // any list is changed.
        if (!bFind) {
            RoleData data = getRoleData(sortID);
            if (data == null) {
                throw new Exception("No Such SortID: " + sortID);
            }

            // reuse a role that left the team earlier, if there is one
            Role rl = null;
            boolean bLeave = false;
            if (!leaveRole.isEmpty()) {
                for (int i = 0; i < leaveRole.size(); i++) {
                    Role spr = (Role) leaveRole.elementAt(i);
                    if (spr.sortID == sortID) {
                        rl = spr;
                        leaveRole.removeElementAt(i);
                        bLeave = true;
                        break;
                    }
                }
            }
            // A role taken back from leaveRole keeps its earlier state. Only a role that never
            // left is built fresh from its RoleData.
            if (!bLeave) {
                rl = new Role(data);
            }
            // Only a sortID above 0 gets resources loaded and a position next to the player. The
            // position is offset upward by the sortID, so sortID 3 stands at role.mapY - 3. This
            // path reads role, so role must already be set.
            if (sortID > 0) {
                rl.loadRes();
                rl.setPos(role.mapX, role.mapY - sortID);
                rl.bDisappear = false;
                rl.setDir((byte) 1);
            }

            roleTeam.addElement(rl);
            addMapElement(rl);
        }
    }

    /**
     * Only avoids duplicate sortIDs. Unlike addRole(int), it loads no resources, sets no position
     * and adds no map element.
     */
    public void addRole(Role rl) {
        boolean bFind = false;
        for (int i = 0; i < roleTeam.size(); i++) {
            Role r = (Role) roleTeam.elementAt(i);
            if (r.sortID == rl.sortID) {
                bFind = true;
                break;
            }
        }
        if (!bFind) {
            roleTeam.addElement(rl);
        }
    }

    /**
     * Returns the highest level among the team and the player role. With an empty team the result
     * is role.level.
     */
    public int GetRoleLv() {
        int lv1 = 0;
        int[] lv = new int[roleTeam.size()];
        for (int i = 0; i < roleTeam.size(); i++) {
            Role r = (Role) roleTeam.elementAt(i);
            lv[i] = r.level;
        }
        for (int i = 0; i < lv.length; i++) {
            if (lv[i] > lv1) {
                lv1 = lv[i];
            }
        }
        return lv1 > role.level ? lv1 : role.level;
    }


    /**
     * Does nothing if no team member has this sortID. Otherwise the role moves to leaveRole and is
     * also removed from the map.
     */
    public void removeRole(int sortID, int equipsType) {// 删除队员
        boolean bFind = false;
        int i;
        for (i = 0; i < roleTeam.size(); i++) {
            Role rl = (Role) roleTeam.elementAt(i);
            if (rl.sortID == sortID) {
                bFind = true;
                break;
            }
        }
        if (bFind) {
            Role rl = (Role) roleTeam.elementAt(i);
            if (equipsType == -1) {// -1：卸下全部装备放入背包
                for (int j = 0; j < role.equips.length; j++) {
                    if (rl.equips[j] != null) {
                        rl.changeEquip(j, null);
                        bag.addEquip(rl.equips[j], 1);
                    }
                }
            } else {
                for (int j = 0; j < role.equips.length; j++) {
                }
            }
            // Every member still in the team at this point, including the leaving one, is raised
            // from hp <= 0 to 1.
            for (int j = 0; j < roleTeam.size(); j++) {
                Role r = (Role) roleTeam.elementAt(j);
                if (r.hp <= 0) {
                    r.hp = 1;
                }
            }
            leaveRole.addElement(rl);
            deletMapRole(rl.sortID);
            roleTeam.removeElementAt(i);
        }
    }

    // 删除地图上的Role
    public void deletMapRole(int sortID) {
        // Walks backwards so removing an element does not skip the next one; every match is
        // removed.
        for (int i = mapElements.size() - 1; i >= 0; i--) {
            MapElement me = (MapElement) mapElements.elementAt(i);
            if (me instanceof Role) {
                Role role = (Role) me;
                if (sortID == role.sortID) {
                    mapElements.removeElementAt(i);
                }
            }
        }
    }
    /**
     * Negative id gives null, 0 gives the player role. Otherwise the last matching sprite in
     * mapElements is returned, or null if it is marked deleted.
     */
    public MapSprite getNpc(int id) {
        if (id < 0) {
            return null;
        }
        if (id == 0) {
            return role;
        }
        for (int i = mapElements.size() - 1; i >= 0; i--) {
            MapElement me = (MapElement) mapElements.elementAt(i);
            if (me == null || !(me instanceof MapSprite))
                continue;
            MapSprite npc = (MapSprite) me;
            if (npc.ID == id) {
                if (npc.bDeleted) {
                    System.out.println("Npc Is Deleted: " + id);
                    return null;
                }
                return npc;
            }
        }
        System.out.println("No Such Npc: " + id);
        return null;

    }

    public void deletMapPet() {
        for (int i = mapElements.size() - 1; i >= 0; i--) {
            MapElement me = (MapElement) mapElements.elementAt(i);
            if (me.ID == -20) {
                mapElements.removeElementAt(i);
            }
        }
    }
    /**
     * Removes every element sharing spr's ID, not only spr itself.
     */
    public void deletMapDouQi(MapSprite spr) {
        for (int i = mapElements.size() - 1; i >= 0; i--) {
            MapElement me = (MapElement) mapElements.elementAt(i);
            if (me.ID == spr.ID) {
                mapElements.removeElementAt(i);
            }
        }
    }

    public void deletMapBox(MapSprite spr) {
        for (int i = mapElements.size() - 1; i >= 0; i--) {
            MapElement me = (MapElement) mapElements.elementAt(i);
            if (me.ID == spr.ID) {
                mapElements.removeElementAt(i);
            }
        }
    }

    public void deletMapAnimal(MapSprite spr) {
        for (int i = mapElements.size() - 1; i >= 0; i--) {
            MapElement me = (MapElement) mapElements.elementAt(i);
            if (me.ID == spr.ID) {
                mapElements.removeElementAt(i);
            }
        }
    }

    /**
     * Throws if sortID has no data. Returns false without adding when a one-time sprite (sortID
     * -1, boxId or 105) was already opened. Otherwise returns whether its resources were cached.
     */
    public boolean addNpc(int id, int sortID, byte dir, int mx, int my, String str)
        throws Exception {
        NpcData data = getNpcData(sortID);
        if (data == null)
            throw new Exception("No Such SortID: " + sortID);
        if ((sortID == -1 || sortID == boxId || sortID == 105) && (IsHave(str, sortID) == true)) {
            // 已开启过的精灵不再添加
            return false;
        }
        return addNpc(id, data, dir, mx, my, str);
    }

    /**
     * The first two characters are skipped and the rest is parsed as the index, e.g. "b~12" gives
     * 12. Non-numeric text or an index past the array throws. Sort IDs other than boxId and -1,
     * including 105, read DouQiOpen.
     */
    public boolean IsHave(String string, int sortID) {
        if (string != null) {
            String str = string.substring(2);
            int id = Integer.parseInt(str);
            if (sortID == boxId) {
                return boxOpen[id];// 地图精灵有没开启过
            } else if (sortID == -1) {// 数字-1代表可以取物的石头的精灵ID
                return shiTouOpen[id];
            } else {
                return DouQiOpen[id];
            }
        }
        return false;
    }

    public boolean addNpc(int id, NpcData data, byte dir, int mx, int my, String str)
        throws Exception {
        MapSprite spr = new MapSprite(id, data, mx, my, dir);
        // Only a string that does not start with 'b', 's' or 'd' becomes the sprite's script;
        // those three prefixes only set DQ_ID.
        if (IsBox(str, spr) == 1) {
            setNpcScript(spr, str);
        } // 普通脚本

        addMapElement(spr);
        return spr.bHasResInCache;
    }

    public int IsBox(String str, MapSprite spr) {
        if (str != null) {
            if (str != null) {
                if ('b' == str.charAt(0)) {
                    // e.g. "b~12" splits into {"b", "12"}, so DQ_ID becomes 12.
                    String[] boxnum = XFont.getStringArray(str, '~');// 字符串
                    int boxid = Integer.parseInt(boxnum[1]);// 把id值 存入精灵
                    spr.DQ_ID = boxid;
                    return 0;
                } else if ('s' == str.charAt(0)) {
                    String[] boxnum = XFont.getStringArray(str, '~');// 字符串
                    int boxid = Integer.parseInt(boxnum[1]);// 把id值 存入精灵
                    spr.DQ_ID = boxid;
                    return 0;
                } else if ('d' == str.charAt(0)) {
                    String[] boxnum = XFont.getStringArray(str, '~');// 字符串
                    int boxid = Integer.parseInt(boxnum[1]);// 把id值 存入精灵
                    spr.DQ_ID = boxid;
                    return 0;
                }
                return 1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public void showMessage(String str, byte msgType) {
        showMessage(str, (byte) 1, msgType, false);
    }

    public void showMessage_V_CENTER(String str, byte msgType) {
        showMessage(str, (byte) 0, msgType, false);
    }

    public void showMessage(String str, byte alignType, byte msgType, boolean bKey0) {
        showMessage(str, alignType, msgType, bKey0, false);
    }

    public void showMessage(String str, byte alignType, byte msgType, boolean bKey0, boolean bBottom) {

        ScrollStyledText msg = new ScrollStyledText(str, 300, Common.dotFont, STYLE_MESSAGE, alignType);// 多屏显示文字宽300。
        // msgType: 0-中间显示，下方带回车提示；1-下方滚动显示内容，无回车提示；2-中间显示，不带回车提示
        // bKey0: 使用按键s0消息该消息
        // bBottom: 消息从底部开始显示
        if (msgType == 0) {
            // Up to 5 lines are shown in full with mode 0. Longer text gets a 5-line window with
            // mode 2, e.g. 20 px font and 8 lines give a 100 px window.
            int maxLine = 5;
            if (msg.getLineNum() <= maxLine) {
                msg.setScrollParam(Common.dotFont.getHeight() * msg.getLineNum(), Common.dotFont.getHeight(),
                    0);
            } else {
                msg.setScrollParam(Common.dotFont.getHeight() * maxLine, Common.dotFont.getHeight(),
                    2);
            }

        } else if (msgType == 2) {

            int showMaxH = Common.dotFont.getHeight() * msg.getLineNum();
            // Height is capped at 230 px; only the capped case uses mode 2.
            if (showMaxH > 230) {
                showMaxH = 230;
                msg.setScrollParam(showMaxH, Common.dotFont.getHeight(), 2);
            } else {
                msg.setScrollParam(Common.dotFont.getHeight() * msg.getLineNum(), Common.dotFont.getHeight(),
                    0);
            }
        } else if (msgType == 1) {
            msg.setScrollParam(190, Common.dotFont.getHeight(), 2);
        } else if (msgType == 3) {// key1各种情况下
            msg.setScrollParam(Common.dotFont.getHeight() * msg.getLineNum(), Common.dotFont.getHeight(),
                0);
        }
      
        // While a message is showing, the new one is queued with its parameters and shown after
        // the current one closes.
        if (message == null) {// 当前没有消息
            message = msg;
            messageType = msgType;// 把他的值赋给它
            bMessageKey0 = bKey0;
            bMessageBottom = bBottom;
            if (bMessageBottom) {
                message.setBottom(2);
            }
        } else {
            messageSet.addElement(msg);
            messageParamSet.addElement(new Byte(msgType));
            messageParamSet.addElement(new Boolean(bKey0));
            messageParamSet.addElement(new Boolean(bBottom));
        }
        // Not overwritten while already in state 9, so closing the last queued message returns to
        // the state from before the first.
        if (state != STATE_MESSAGE) {
            preMessageState = state;
        }
        if (bExpState) {
            preMessageState = 30;
        }
        state = STATE_MESSAGE;// 状态

        System.out.println("preMessageState   " + preMessageState + "bMapPatrol +++++++++++>>>" + bMapPatrol);
    }

    public void showMessagekey1(String str, byte alignType, byte msgType, boolean bKey1, boolean bBottom) {

        ScrollStyledText msg = new ScrollStyledText(str, 300, Common.dotFont, STYLE_MESSAGE, alignType);
        // msgType: 0-中间显示，下方带回车提示；1-下方滚动显示内容，无回车提示；2-中间显示，不带回车提示
        // bKey1: 使用按键s1消息该消息
        // bBottom: 消息从底部开始显示
        if (msgType == 0) {
            int maxLine = 5;
            if (msg.getLineNum() <= maxLine) {
                msg.setScrollParam(Common.dotFont.getHeight() * msg.getLineNum(), Common.dotFont.getHeight(),
                    0);
            } else {
                msg.setScrollParam(Common.dotFont.getHeight() * maxLine, Common.dotFont.getHeight(),
                    2);
            }

        } else if (msgType == 2) {

            int showMaxH = Common.dotFont.getHeight() * msg.getLineNum();
            if (showMaxH > 230) {
                showMaxH = 230;
                msg.setScrollParam(showMaxH, Common.dotFont.getHeight(), 2);
            } else {
                msg.setScrollParam(Common.dotFont.getHeight() * msg.getLineNum(), Common.dotFont.getHeight(),
                    0);
            }
        } else if (msgType == 1) {
            msg.setScrollParam(190, Common.dotFont.getHeight(), 2);
        } else if (msgType == 3) {// key1各种情况下
            msg.setScrollParam(Common.dotFont.getHeight() * msg.getLineNum(), Common.dotFont.getHeight(),
                0);
        }
      
        if (message == null) {// 当前没有消息
            message = msg;
            messageType = msgType;// 把他的值赋给它
            // A key1 message shown at once is always treated as type 0. A queued one keeps its
            // type, and only type 3 restores the key1 flag when dequeued.
            messageType = 0;
            bMessageKey1 = bKey1;
            bMessageBottom = bBottom;
            if (bMessageBottom) {
                message.setBottom(2);
            }
        } else {
            messageSet.addElement(msg);
            messageParamSet.addElement(new Byte(msgType));
            messageParamSet.addElement(new Boolean(bKey1));
            messageParamSet.addElement(new Boolean(bBottom));
        }
        if (state != STATE_MESSAGE) {
            preMessageState = state;
        }
        if (bExpState) {
            preMessageState = 30;
        }
        state = STATE_MESSAGE;// 状态

        System.out.println("preMessageState   " + preMessageState + "bMapPatrol +++++++++++>>>" + bMapPatrol);

    }

    public void sayHandleKey() {
        // The first OK or down press finishes revealing the current two lines; the next press
        // advances two lines.
        if (sayText != null && (isOkPressed() || isDownPressed())) {
            if (!bSayOpened) {
                bSayOpened = true;
            } else {
                sayLineIndex += SAY_LINE_NUM;

                if (sayLineIndex >= sayText.getLineNum()) {// 没有文字了
                    headAs = null;// 头像动作

                    sayText.clearContent();
                    Common.clearKeyStates();
                    // The state is recorded before switching to 5. scriptContinue resumes only if
                    // it equals the state saved by scriptPause.
                    scriptContinueGameState = state;
                    state = STATE_GAME;
                    scriptContinue();
                } else {
                    updateSayOpenLineTimes();
                }
            }
        }
    }

    public void updateSayOpenLineTimes() {
        sayOpenLineCurTime = 0;
        for (int i = 0; i < SAY_LINE_NUM; i++) {
            if (sayLineIndex + i >= sayText.getLineNum()) {
                sayOpenLineTimes[i] = 0;
            } else {
                // Reveal time is line width / sayOpenStep, e.g. 120 px at step 8 gives 15.
                // sayOpenStep must be nonzero.
                sayOpenLineTimes[i] = sayText.getLineWidth(sayLineIndex + i) / sayOpenStep;
            }
            sayOpenLineCurTime += sayOpenLineTimes[i];
        }
        sayOpenTime = 0;
        bSayOpened = false;
    }
    public void fgMessHandleKey() {
        if (fgMessText != null && (isOkPressed() || isDownPressed())) {
            if (!bfgMessOpened) {
                bfgMessOpened = true;
            } else {
                fgMessLineIndex += SAY_LINE_NUM;

                if (fgMessLineIndex >= fgMessText.getLineNum()) {// 没有文字了
                    fgMessText.clearContent();

                    Common.clearKeyStates();
                    // fightMessageSet and fgMessName are parallel queues and are popped together.
                    if (!fightMessageSet.isEmpty()) {// 文字队列不为空
                        fgMessText = (StyledText) fightMessageSet.firstElement();
                        fightMessageSet.removeElementAt(0);
                        fgMessSayName = (String) fgMessName.firstElement();
                        fgMessName.removeElementAt(0);

                        fgMessLineIndex = 0;
                        updatefgMessLineTimes();
                    } else {
                        // 文字队列为空
                        // 关闭信息对话框
                        fgMessName = null;
                        fgMessText = null;
                        fgMessSayName = null;
                        Fight2.bfgMess = false;
                    }
                } else {

                    updatefgMessLineTimes();
                }
            }
        }
    }

    public void updatefgMessLineTimes() {
        fgMessOpenLineCurTime = 0;
        for (int i = 0; i < SAY_LINE_NUM; i++) {
            if (fgMessLineIndex + i >= fgMessText.getLineNum()) {
                fgMessOpenLineTimes[i] = 0;
            } else {
                fgMessOpenLineTimes[i] = fgMessText.getLineWidth(fgMessLineIndex + i) / fgMessStep;
            }
            fgMessOpenLineCurTime += fgMessOpenLineTimes[i];
        }
        fgMessOpenTime = 0;
        bfgMessOpened = false;
    }
    public void clearFacesOfAll() {
        for (int i = 0; i < mapElements.size(); i++) {
            MapElement me = (MapElement) mapElements.elementAt(i);
            if (me instanceof MapSprite) {
                ((MapSprite) me).clearFace();
            }
        }
    }

    public void messageHandleKey() {

        if (message != null) {
            boolean bClosed = false;
            // A key1 message closes only on key 12 and a key0 message only on key 11; any other
            // message closes on key 10 or OK.
            if (bMessageKey1) {
                if (Common.isKeyPressed(12, true)) {
                    bClosed = true;
                    bMessageKey1 = false;
                }
            } else if (bMessageKey0) {
                if (Common.isKeyPressed(11, true)) {
                    bClosed = true;
                }
            } else if (Common.isKeyPressed(10, true) || isOkPressed()) {
                bClosed = true;
            }
            if (bClosed) {
                message = null;
                // Only when the queue is empty is the pre-message state restored and the script
                // given a chance to resume.
                if (messageSet.isEmpty()) {
                    scriptContinueGameState = state;
                    state = preMessageState;
                    scriptContinue();
                } else {
                    message = (ScrollStyledText) messageSet.firstElement();
                    messageSet.removeElementAt(0);

                    messageType = ((Byte) messageParamSet.firstElement()).byteValue();
                    messageParamSet.removeElementAt(0);
                    // Type 3 carries the key1 flag and is then shown as type 0.
                    if (messageType == 3) {
                        bMessageKey1 = ((Boolean) messageParamSet.firstElement()).booleanValue();
                        messageParamSet.removeElementAt(0);
                        messageType = 0;
                    } else {
                        bMessageKey0 = ((Boolean) messageParamSet.firstElement()).booleanValue(); // 下一个信息框要不要用key0关闭
                        messageParamSet.removeElementAt(0);
                    }
                    bMessageBottom = ((Boolean) messageParamSet.firstElement()).booleanValue();
                    messageParamSet.removeElementAt(0);
                    if (bMessageBottom) {
                        message.setBottom(2);
                    }
                }
            }
        }
    }

    public static ActionSet createActionSet(String path, String actionFile, String[] imageFiles) {
        // e.g. path "a/", actionFile "x" and image "y" give "a/x.a2" and "a/y.png".
        String anf = path + actionFile + ".a2";
        String strs[] = new String[imageFiles.length];
        for (int i = 0; i < strs.length; i++) {
            strs[i] = path + imageFiles[i] + IMG_TYPE;
        }
        return ActionSet.createActionSet(anf, strs);
    }

    /**
     * Enters state 11 for t ticks, clearing keys so a held key does not carry over.
     */
    public void startScreenStay(int t) {
        Common.clearKeyStates();
        screenStayTimes = 0;
        screenStayTotalTimes = t;
        state = STATE_SCREEN_STAY;
    }

    public void setRoleDisappear(boolean b) {
        role.bDisappear = b;
    }

    public void setMapScript(int cx, int cy, String str) {
        // Row-major cell key, e.g. cellXCount 20, cx 3, cy 2 give 43. Requires map to be set.
        Integer cellID = new Integer(cy * map.cellXCount + cx);
        // A null or empty script removes the cell's entry.
        if (str == null) {
            mapScriptHT.remove(cellID);
            return;
        }
        if (str.length() == 0) {
            mapScriptHT.remove(cellID);
            return;
        }
        mapScriptHT.put(cellID, str);
    }

    /**
     * Bounds are inclusive on both axes. bx > ex or by > ey changes nothing.
     */
    public void setMapScripts(int bx, int by, int ex, int ey, String str) {
        for (int i = bx; i <= ex; i++) {
            for (int j = by; j <= ey; j++) {
                setMapScript(i, j, str);
            }
        }
    }

    public String getMapScript(int cx, int cy) {
        Integer cellID = new Integer(cy * map.cellXCount + cx);
        return (String) mapScriptHT.get(cellID);
    }

    public void setNpcScript(int id, String str) {
        MapSprite spr = getNpc(id);
        if (spr != null) {
            setNpcScript(spr, str);
        }
    }

    public void setNpcScript(MapSprite spr, String str) {
        // An empty string is stored as null, so it clears the script.
        if (str != null && str.length() == 0) {
            str = null;
        }
        spr.script = str;
    }

    public void clearNpcScript(int id) {
        MapSprite spr = getNpc(id);
        if (spr != null) {
            spr.script = null;
        }
    }

    public void setNpcMove(int id, int distance) {
        MapSprite spr = getNpc(id);
        if (spr != null) {
            spr.moveDistance = distance;
        }
    }

    /**
     * Does nothing without a map. Recorded cells are appended to mapSetPassCells.
     */
    public void setMapPass(int cx, int cy, boolean bPass, boolean bRecord) {
        if (map == null)
            return;
        map.setMapPass(cx, cy, bPass);
        if (bRecord) {
            int[] is = new int[3];
            is[0] = cx;
            is[1] = cy;
            is[2] = bPass ? 1 : 0;
            mapSetPassCells.addElement(is);
        }
    }

    public void setMapPass(int cx, int cy, boolean bPass) {
        setMapPass(cx, cy, bPass, true);
    }

    public void setMapPasses(int bx, int by, int ex, int ey, boolean bPass) {
        for (int i = bx; i <= ex; i++) {
            for (int j = by; j <= ey; j++) {
                setMapPass(i, j, bPass);
            }
        }
    }

    /**
     * Top-left of a 320x240 view centred on the role and clamped to the map, e.g. mapWidth 1000
     * and rx 950 give 790, clamped to 680. Axes no larger than the view stay at 0.
     */
    public int[] getScreenPosWithRoleAt(int rx, int ry) {// 以主角为中心的屏幕位置
        if (map == null) {
            return null;
        }

        int[] pos = new int[2];// 移动后屏幕左上角在地图中的位置

        if (map.mapWidth <= uiWidth) {
            pos[0] = 0;
        } else {
            pos[0] = rx - 160;
            if (pos[0] < 0) {
                pos[0] = 0;
            } else if (pos[0] > map.mapWidth - uiWidth) {
                pos[0] = map.mapWidth - uiWidth;
            }
        }
        if (map.mapHeight <= uiHeight) {
            pos[1] = 0;
        } else {
            pos[1] = ry - 120;
            if (pos[1] < 0) {
                pos[1] = 0;
            } else if (pos[1] > map.mapHeight - uiHeight) {
                pos[1] = map.mapHeight - uiHeight;
            }
        }
        return pos;
    }

    public void script_call(String sFile) {

        scriptFileToRun = sFile;
        // ".s" is appended only when it occurs nowhere in the name. This only stores the file name
        // and does not start a script.
        if (scriptFileToRun != null && scriptFileToRun.indexOf(".s") < 0) {
            scriptFileToRun = scriptFileToRun + ".s";
        }

    }

    public boolean scriptPause() {
        if (script != null) {
            // Saved so scriptContinue can tell the game has returned to the same state.
            scriptPauseGameState = state;
            script.pause();
            System.out.println("Script Pause: " + scriptPauseGameState);
            return true;
        } else {
            return false;
        }
    }

    public boolean scriptContinue() {
        System.out.println("Script Continue: " + scriptContinueGameState + " - " + scriptPauseGameState);
        // Resumes only in scriptState 2 and when the continue state matches the pause state;
        // otherwise returns false and the script stays paused.
        if (script != null && scriptState == 2 && scriptContinueGameState == scriptPauseGameState) {
            script.continueProcess();
            return true;
        } else {
            return false;
        }
    }

    public boolean scriptFinish() {
        if (script != null) {
            script.finish();
            return true;
        } else {
            return false;
        }
    }

	
	/**
	 * Resets per-scene state before a map is loaded. Team members and the pet are re-added to the
	 * fresh element list, and state 4 is entered.
	 */
	public void script_loadStart(String mapFile)
	{
		Common.resCache.clear();
		clearScreenEffect();
		clearScrollMsg();
		closeCgText();
		setCgSkip(null);		
		setMapPatrol(null);		
		npcFocused = null;		
		GameWeather.set((byte)0);
		setFightBackColor(0,65);

		curSceneName = mapFile;		
		initMapElement();		
		// The follow trail is cleared, so the followers start again from the leader.
		recordCoord.removeAllElements();
		for(int i=0;i<roleTeam.size();i++)
		{
			Role rl = (Role)roleTeam.elementAt(i);
			// Only followers (index above 0) get their trail index reset and turn to face the
			// leader's direction. The leader keeps its own settings.
			if(i>0)
			{
				rl.recordID = 0;
				rl.setDir(role.curDir);
			}
			rl.bDisappear = false;
			addMapElement(rl);
		}
		if(mapPet!=null)
		{
			mapPet.bDisappear = false;
			mapPet.recordID = petRecordID;
			addMapElement(mapPet);			
		}
		setFollowState(bShowFollow);
		enemySet.removeAllElements();
		mapScriptHT.clear();
		rolePreCellX = -1;
		rolePreCellY = -1;		
		bMapFlyable = true;
		bMapXiXingAble = true;
		bEnemyShown = true;
		bDouQiShown = true;
		mapSetPassCells.removeAllElements();
		loadTimes = 0;
		Common.clearKeyStates();
		role.initAct();
		curSceneScript = scriptFileRunning;
		// The upper bound passed is the array length, so this is expected to pick a valid hint
		// index.
		String temp = LOADING_HINTS[Tool.getNextRnd(0,LOADING_HINTS.length)];
		loadingStrs = Common.dotFont.getStringArray(temp,300);
		state = STATE_LOAD;
	}
	public void script_loadFinish()
	{
		Common.clearKeyStates();
		if(bLoadGame)
		{
			bLoadGame = false;
			role.setDir(loadRoleDir);
			role.setPos(loadRoleMapX,loadRoleMapY);
			viewMapY = loadViewMapY;
			viewMapX = loadViewMapX;
		}
		if(bGetOutXiuWei)
		{
			bGetOutXiuWei= false;
			role.setDir(xiuWeiBakDir);
			role.setPos(xiuWeiBakMapX,xiuWeiBakMapY);
			viewMapY = xiuWeiBakViewMapY;
			viewMapX = xiuWeiBakViewMapX;
			setFollowState(bShowFollow);
		}
		// The camera is moved only after the role is positioned, so the view follows the final
		// position.
		role.setSwordPos(true);
		role.showSword(false);
		moveMap(role,true);
		
		if(mapPet != null)
		{
			mapPet.setDir(role.curDir);
			mapPet.mapX = role.mapX; 
			// The pet is placed three pixels above the role and faces the same way.
			mapPet.mapY = role.mapY-3;
		}
		showSceneNameTimes = 0;
		refreshSceneElements();
		state = STATE_GAME;		
	}
	public void script_loadMap(String mFile)
	{
		// The map object is created once and reused by every later load.
		if(map==null)
		{
			map = new DoMap(uiWidth,uiHeight);
		}				
		if(mFile.equals("100"))
		{//大地图
			// On map "100" the previous follow flag is kept in BigMapRole, and the followers are
			// hidden.
			broleCover = true;
			BigMapRole = bShowFollow;
			
			setFollowState(!broleCover);
		}
		else
		{
			broleCover = false;
			// Outside map "100", followers are shown unless the role is flying.
			if(role.bFly)
			{
				setFollowState(!role.bFly);				
			}
			else
			{
				setFollowState(!broleCover);
			}			
		}
		curSceneMap = mFile;
		map.loadData(mFile,true);		
		scriptPause();
	}
	
	public void setRolePos(int mx,int my,byte dir)
	{
		role.mapX = mx;
		role.mapY = my;
		// The action is reset before the direction is set, so the new direction applies to the
		// fresh action.
		role.initAct();
		role.setDir(dir);
	}
	public void setRoleTeamPos(int mx,int my,byte dir)
	{
		for(int i=0;i<roleTeam.size();i++)
		{
			Role rl = (Role)roleTeam.elementAt(i);
			rl.mapX = mx;
			// each team member one pixel above the previous one
			rl.mapY  = my-i; 
			rl.initAct();
			rl.setDir(dir);
		}
	}
	public void setRoleAct(byte act,byte dir,int loopTime)
	{
		role.act(act,true,loopTime);
		role.setDir(dir);		
	}
	public void setRoleMoveable(boolean b)
	{
		bRoleMoveable = b;		
	}
	
	public void script_addNpc(int id,int sortID,byte dir,int mapX,int mapY,String bitFlag) throws Exception
	{
		if(!addNpc(id,sortID,dir,mapX,mapY,bitFlag))
		{
			scriptPause();			
		}
	}
		
	public void script_screenMoveTo(int mx,int my,int stepx,int stepy,boolean bSetBackPos)
	{
		// Type 0 pans toward a target point. Type 1 pans for a fixed time. Both wait in state 6
		// with the script paused.
		screenMoveType = SCREEN_MOVE_DES;
		screenMoveToX = mx;
		screenMoveToY = my;
		screenMoveVX = stepx;
		screenMoveVY = stepy;
		// The current center is saved so script_screenMoveBack can return to it.
		if(bSetBackPos)
		{
			screenBackX = screenCenterMapX;
			screenBackY = screenCenterMapY;
		}
		npcFocused = null;
		state = STATE_SCREEN_MOVE;
		scriptPause();
	}
	public void script_screenMove(int stepx,int stepy,int time,boolean bSetBackPos)
	{
		screenMoveType = SCREEN_MOVE_TIME;
		screenMoveVX = stepx;
		screenMoveVY = stepy;
		screenMoveTotalTime = time;
		screenMoveTimes = 0;
		if(bSetBackPos)
		{
			screenBackX = screenCenterMapX;
			screenBackY = screenCenterMapY;
		}
		npcFocused = null;
		state = STATE_SCREEN_MOVE;
		scriptPause();
	}
	public void script_screenMoveBack(int stepx,int stepy,boolean bSetBackPos)
	{
		screenMoveType = SCREEN_MOVE_DES;
		// The target is read before the back position is overwritten. With bSetBackPos set, this
		// swaps the two points.
		screenMoveToX = screenBackX;
		screenMoveToY = screenBackY;
		screenMoveVX = stepx;
		screenMoveVY = stepy;
		if(bSetBackPos)
		{
			screenBackX = screenCenterMapX;
			screenBackY = screenCenterMapY;
		}
		npcFocused = null;
		state = STATE_SCREEN_MOVE;
		scriptPause();
	}
	public void script_say(String sayN,String lstr,int id,int headID)
	{
		sayID = id;
		bHeadLeft = false;
		// A headID of 0 keeps the previously loaded head. The sign picks the side, with positive
		// meaning left, and the magnitude picks the files.
		if(headID != 0)
		{
			if(headID>0)
			{
				bHeadLeft = true;
			}
			Image[] imgs = new Image[1];
			int imgid = Math.abs(headID);
			imgs[0] = resPak.loadImage("/head_"+imgid+IMG_TYPE);
			byte[] data = resPak.getBytes("/head_"+imgid+".a2");
			headAs = ActionSet.createActionSet(data,imgs);
		}	
		sayName = sayN;
		sayTextWidth = 300;
		// The width is rounded down to whole characters. With a font width of 14: 300/14 = 21, and
		// 21*14 = 294.
		if(sayTextWidth%Common.dotFont.getWidth()!=0)
		{
			sayTextWidth =( sayTextWidth/Common.dotFont.getWidth())*Common.dotFont.getWidth();
		}			
		if(sayText==null)
		{
			sayText =  new StyledText(lstr,sayTextWidth,Common.dotFont,STYLE_SAY,null);
		}
		else
		{
			sayText.formatText(lstr);
		}
		sayLineIndex = 0;
		bSayBlink = false;
		// The first blink comes after a random delay from Tool.getNextRnd(5,15).
		sayBlinkNextTime = Tool.getNextRnd(5,15);
		sayBlinkTotalTime = 0;
		sayBlinkTime = 0;
		sayOpenStep = Common.dotFont.getWidth();
		updateSayOpenLineTimes();
		state = STATE_SAY;
		scriptPause();
	}
	
	public void script_showMessage(String msg,byte type,byte style,boolean bLeftKey0,boolean talk)
	{
		showMessage(msg,type,style,bLeftKey0,talk);
		scriptPause();
	}
	public void script_showMessagekey1(String msg,byte type,byte style,boolean bLeftKey0,boolean talk)
	{
		showMessagekey1(msg,type,style,bLeftKey0,talk);
		scriptPause();
	}
	
	public void setScreenPos(int mx,int my,boolean bSetBackPos)
	{
		npcFocused = null;
		if(bSetBackPos)
		{
			screenBackX = screenCenterMapX;
			screenBackY = screenCenterMapY;
		}
		screenCenterMapX = mx;
		screenCenterMapY=  my;
		setViewPosByCenter(screenCenterMapX,screenCenterMapY);		
		map.setViewPosInMap(viewMapX,viewMapY);
	}
	public void setScreenAtNpc(int id,boolean bSetBackPos)
	{		
		MapSprite spr = getNpc(id);
		setScreenAtNpc(spr,bSetBackPos);
	}
	public void setScreenAtNpc(MapSprite spr,boolean bSetBackPos)
	{		
		if(spr!=null)
		{
			 // Centers the screen on the middle of the sprite's foot box rather than on its
			 // corner.
			 setScreenPos(spr.mapX+(spr.footWidth>>1),spr.mapY+(spr.footHeight>>1),bSetBackPos);
		}
	}	
	public void script_sleep(int time)
	{
		// In state 11 the sleep is ignored and the script is not paused.
		if(state == STATE_SCREEN_STAY)
			return;
		startScreenStay(time);
		scriptPause();
	}
	public void setNpcDir(int id,byte dir)
	{
		MapSprite npc = getNpc(id);
		if(npc!=null)
		{
			npc.setDir(dir);
		}				
	}
	public void setNpcDisappear(int id,boolean bDisap)
	{		
		MapSprite spr = getNpc(id);
		if(spr!=null)
		{
			spr.bDisappear = bDisap;
		}
	}
	public void deleteNpc(int id,boolean bKeepRes)
	{
		MapSprite spr = getNpc(id);
		if(spr !=null)
		{
			// The NPC is only marked as deleted and hidden. With bKeepRes its resources stay
			// loaded for later reuse.
			spr.bDeleted = true;
			spr.bDisappear = true;
			if(!bKeepRes)
			{
				spr.freeRes();
			}
		}
	}
	public void setNpcPos(int id,int mx,int my,byte dir)
	{
		MapSprite spr = getNpc(id);
		if(spr !=null)
		{
			spr.setPos(mx,my);
			spr.setDir(dir);
		}		
	}
	public void setNpcAtRole(int id,byte dir)
	{
		setNpcPos(id,role.mapX,role.mapY,dir);
	}
	public void setNpcAtNpc(int id,int aimNpcID,byte dir)
	{
		MapSprite aimNpc = getNpc(aimNpcID);	
		if(aimNpc!=null)
		{
			setNpcPos(id,aimNpc.mapX,aimNpc.mapY,dir);
		}
	}
	public void setNpcAct(int id,byte act,byte dir,int loopTime)
	{
		MapSprite npc = getNpc(id);
		if(npc != null)
		{
			npc.setDir(dir);
			npc.act(act,true,loopTime);
		}
	}
	// the index packs the action (index / 4) and the direction (index % 4)
	public void npcActIndex(int id,int actDirIndex,int loopTimes)
	{
		// For example, index 9 gives action 2 and direction 1.
		setNpcAct(id,(byte)(actDirIndex/4),(byte)(actDirIndex%4),loopTimes);
	}
	public void npcFaceTo(int sid,int did)
	{
		MapSprite sp = getNpc(sid);
		MapSprite ss = getNpc(did);
		if(sp!=null && ss !=null)
		{
			sp.faceTo(ss);
		}
	}
	public void setFace(int id, byte faceID, int time)
	{
		MapSprite npc = getNpc(id);
		if(npc!=null)
		{
			npc.setFace(faceID,time);			
		}
	}
	public void npcMove(int id,int vx,int vy,int time)
	{
		MapSprite spr = getNpc(id);
		if(spr !=null)
		{
			spr.autoMove(vx,vy,time);
		}
	}
	public void npcMoveTo(int id,int mx,int my,int time)
	{
		MapSprite spr = getNpc(id);
		if(spr !=null)
		{
			spr.autoMoveTo(mx,my,time);
		}
	}
	
	public void script_showTask(int taskID,boolean byOther)
	{
		showTaskAccept(taskID,byOther);
		scriptPause();
	}
	public void script_showChoice(String info,String[] items,boolean cancel) throws Exception
	{
		showChoice(info,items,cancel);
		scriptPause();
	}
	public void script_addMoney(int v,boolean bShow)
	{
		// A zero amount adds nothing and shows nothing.
		if(v==0)
		{
			return;
		}
		addMoney(v);
		if(bShow)
		{
			//显示
			String str;			
			// Losses are shown with their absolute value under the loss heading.
			if(v<0)
			{
				str = STR_DEL+Math.abs(v)+STR_MONEY;
			}
			else
			{
				str = STR_GET+v+STR_MONEY;
			}
			showMessage(str,(byte)0,(byte)0,false);
			// The script pauses for the message only when bBox is false.
			if(!bBox)
			{
				scriptPause();
			}
		}
	}
	
	public void script_addBagItem(int itemID,int n,boolean bShow)
	{
		ItemData data = addBagItem(itemID,n);
		if(bShow)
		{
			//显示
			if(data==null) return;
			String str;			
			if(n<0)
			{
				// The item quality indexes the colour tag table, and </c> closes that colour.
				str = STR_DEL+GameMenu.STR_EQUIP_COLOUR[data.quality]+data.name+" × "+(-n)+"</c>";
			}
			else
			{
				str = STR_GET+GameMenu.STR_EQUIP_COLOUR[data.quality]+data.name+" × "+n+"</c>";;
			}
			showMessage(str,(byte)0,(byte)0,false);
			if(!bBox)
			{
				scriptPause();
			}
		}
		
	}
	public void script_showEquip(int equipID,int drawID,int x)
	{
		gotoShowEquip(x);
		int sw = 128;
		int sh = 59;
		int ih = Common.dotFont.getHeight()+2;
		EquipData eqd = addBagEquip(equipID,drawID);
		Equip ep = new Equip(eqd);	

		nameColour = eqd.quality;
		showEqName = eqd.name;

		// The level requirement label is chosen by level/10. For example, level 35 uses entry 3.
		showEqDes = new ScrollStyledText(GameMenu.STR_EQUIP_COLOUR[nameColour]+"（套装）（需"+GameMenu.STR_EQUIP_LV[ep.data.level/10]+"）"+" </c>\n"+ep.toNature(),sw,Common.dotFont,STYLE_SHOW_EQUIP_TEXT,(byte)1);
		showEqDes.setScrollParam(sh,ih,1);	
		// The state to return to is recorded only when not already showing an equip. Otherwise a
		// second showing would record 37 and could never leave it.
		if(state != STATE_SHOW_EQUIP)
		{
			preShowEquip = state;
		}
		state = STATE_SHOW_EQUIP;		
		scriptPause();
	}
	public void gotoShowEquip(int drawID)
	{	
		String[] strs ={"shenqi","y"};
		showEquip = createActionSet(ACTION_PATH,"shenqi",strs);	
		drawEqID = drawID;	
		eqTime = 0;	
		// drawID must be a valid action index in the loaded set. Its frame count drives the
		// display length.
		eqCount = showEquip.actionDatas[drawID].frameNum;		
	}	
	public void gotoXiuWei()
	{
		if(bXiuWeiOpened)
		{
			if(!bInXiuWei)
			{	
					try {
						if(DoScript.getVar(VAR_FLY) == 0)
						{
							setRoleFly(false);
						}
						else
						{
							setRoleFly(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					gotoXiuWei("135");				
			}
			else
			{
				getOutXiuWei();
			}
		}
		else 
		{
			//剧情未开启
			showMessage(STR_NO_OPEN,(byte)0,(byte)0,false);
		}
	}
	public void script_addBagEquip(int equipID,int n,boolean bShow)
	{	
		EquipData eqd = addBagEquip(equipID,n);
		if(bShow)
		{
			//显示
			if(eqd==null) return;
			String str;			
			if(n<0)
			{
				str = STR_DEL+GameMenu.STR_EQUIP_COLOUR[eqd.quality]+eqd.name+"  × "+(-n)+"</c>";
			}
			else
			{
				str = STR_GET+GameMenu.STR_EQUIP_COLOUR[eqd.quality]+eqd.name+"  × "+n+"</c>";
			}
			showMessage(str,(byte)0,(byte)0,false);
			if(!bBox)
			{
				scriptPause();
			}
		}
	}
	public void script_addSkill(int roleID,int skillID,boolean bShow)
	{
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		SkillData data = getSkillData(skillID);
		// The skill is added only when its data is found.
		if(data!=null)
		{
			rl.addSkill(data);
		}
		if(bShow&&data!=null)
		{
			showMessage(rl.data.name+STR_SKILL_LEARN+data.name,(byte)0,(byte)0,false);
			scriptPause();
		}
	}
	public void script_removeSkill(int roleID,int skillID,boolean bShow)
	{
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		SkillData data = getSkillData(skillID);
		if(data!=null)
		{
			rl.removeSkill(data);
		}
		if(bShow&&data!=null)
		{
			showMessage(rl.data.name+STR_SKILL_REMOVE+data.name,(byte)0,(byte)0,false);
			scriptPause();
		}
	}		
	public void script_addLevel(int roleID,int n,boolean bShow,boolean bShowLv)
	{
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		rl.addLevel(n,bShowLv);
		if(bShow)
		{
			showMessage(rl.data.name+STR_LEVEL_UP+n,(byte)0,(byte)0,false);
			scriptPause();
		}
	}
	public void script_addExp(int roleID,int exp,boolean bShow)
	{
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		rl.addExp(exp);	
		// After gaining experience, pending levels are applied first, then new skills are learned
		// and status is refilled.
		if(rl.bLevelUp()){
			rl.addLevel(rl.getLevelNum(),false);
			rl.getLvLearnSkill(); 
			rl.checkSkillToLearn();
			rl.fullStatus();
		}	
		if(bShow){			
			showMessage(rl.data.name+STR_GET_EXP+exp,(byte)0,(byte)0,false);
			scriptPause();
		}
	}
	public void setLevel(int roleID,int level){
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		// The role data is reset before the level is set, so the new level is built from base
		// values.
		rl.initData();
		rl.setLevel(level);
		rl.checkSkillToLearn();
	}
	
	public void script_setCanFly(boolean theBoolean) {
		bSceneFlyable = theBoolean;
	}
	
	public void setRoleFly(boolean theBool)
	{
		
					try {
						if(theBool)
						{//打开飞行
							role.freeRes();
							role.loadRes(FLY_ACTION_FILE,FLY_ACTION_IMAGE);
							role.initAct();
							role.showSword(false);
							// While flying, map blocking is ignored and followers are hidden.
							role.bCheckMapBlock = false;
							role.bFly = true;
							DoScript.setVar(VAR_FLY,1);										
							setFollowState(false);
							
						}
						else
						{
							role.freeRes();
							role.loadRes(roleDatas[0].actionFile,roleDatas[0].imageFiles);
							role.initAct();
							role.showSword(true);
							role.bCheckMapBlock = true;	
							role.bFly = false;
							DoScript.setVar(VAR_FLY,0);							
							
							// On landing, followers come back except on map "100".
							if(broleCover)
							{
								setFollowState(false);
							}
							else
							{
								setFollowState(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		
	}


	//设置队伍跟随显示状态
	public void setFollowState( boolean bOpen )
	{
		bShowFollow = bOpen;
		if( bOpen )
		{
			// Index 0 is skipped. Every later team member is put on the main role's tile, so
			// followers start stacked on it.
			for( int i=1; i<roleTeam.size(); i++ )
			{
				Role rl = (Role)roleTeam.elementAt( i );
				rl.mapX = role.mapX;
				rl.mapY = role.mapY;
			}
			// Opening always calls script_setRoleDisappear(true). Closing calls it with false only
			// when state is not 8, the state the shop and script menu switch to.
			script_setRoleDisappear( true );
		}
		else if( state != STATE_MENU )
			script_setRoleDisappear( false );
	}

	//将所有人满血
	public void fullRoleAll()
	{
		// Restores every team member, including index 0.
		for( int i=0; i<roleTeam.size(); i++ )
		{
			Role rl = (Role)roleTeam.elementAt( i );
			rl.fullStatus();
		}
	}
	public void setMapPatrol( String script )
	{
		// A null script turns patrol off. Any other string, even an empty one, turns it on. The
		// flag and the script are always set together.
		if( script == null )
			bMapPatrol = false;
		else bMapPatrol = true;
		mapPatrolScript = script;
	}


	public void script_gotoShop( byte id )
	{
		gameMenu.initShop( id, false );
		// The current state must be saved before it becomes 8, or the state to return to is lost.
		preGameMenuState = state;
		state = STATE_MENU;
		scriptPause();
	}
	public void script_gotoMenu( byte id )
	{
		// Set on this path but not in script_gotoShop.
		bScriptToMenu = true;
		gameMenu.initGameMenu( id );
		// Same order as in script_gotoShop: save the state first, then switch to 8.
		preGameMenuState = state;
		state = STATE_MENU;
		scriptPause();
	}
	public void script_gotoBuyMust() throws Exception
	{
		// An exception from gotoSmsUI propagates out of call() and skips scriptPause.
		gotoSmsUI( (byte) 0 );
		scriptPause();
	}

	public void setXiuWeiOpen( boolean bOpened )
	{
		bXiuWeiOpened = bOpened;
	}

	public void setFlyStatus( byte status )
	{
		flyStatus = status;
	}

	public void gotoXiuWei( String str )
	{
		// Every backup is taken before script_call, because the called script may move the role or
		// view or replace curSceneScript.
		xiuWeiBakSceneScript = curSceneScript;
		xiuWeiBakMapX = role.mapX;
		xiuWeiBakMapY = role.mapY;
		xiuWeiBakDir = role.curDir;
		xiuWeiBakViewMapX = viewMapX;
		xiuWeiBakViewMapY = viewMapY;
		// Set before the call, so code that runs while the XiuWei script is active already sees
		// it. cycleMapPet hides the map pet while it is true.
		bInXiuWei = true;
		script_call( str );
	}
	public void getOutXiuWei()
	{
		// Leaving re-runs the scene script saved by gotoXiuWei. bGetOutXiuWei is only set here,
		// never cleared.
		bInXiuWei = false;
		bGetOutXiuWei = true;
		script_call( xiuWeiBakSceneScript );
		try
		{
			// The fly state is read from script var "fly" after the scene script has run. 0 means
			// not flying and any other value means flying. A failure here is only printed, and the
			// return to the scene still stands.
			int flyval = DoScript.getVar( VAR_FLY );
			if( flyval == 0 )
				setRoleFly( false );
			else setRoleFly( true );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	public void cycleMapPet()
	{
		if( mapPet == null ) return;
		if( bInXiuWei )
		{
			// The pet is hidden only while in XiuWei. Nothing here makes it visible again after
			// leaving.
			if( !mapPet.bDisappear )
				mapPet.bDisappear = true;
		}
	}

	private byte getDir( String str )
	{
		if( str == null ) return -1;
		// Matching is case-insensitive and returns 0 to 7.
		str = str.toLowerCase();
		if( str.compareTo( "u" ) == 0 ) return 0;
		else if( str.compareTo( "d" ) == 0 ) return 1;
		else if( str.compareTo( "l" ) == 0 ) return 2;
		else if( str.compareTo( "r" ) == 0 ) return 3;
		else if( str.compareTo( "ru" ) == 0 ) return 4;
		else if( str.compareTo( "rd" ) == 0 ) return 5;
		else if( str.compareTo( "ld" ) == 0 ) return 6;
		else if( str.compareTo( "lu" ) == 0 ) return 7;
		// Null or any other text gives -1. Only "ru", "rd", "ld", "lu" are accepted as diagonals,
		// so "ur" gives -1.
		return -1;
	}


	/**
	 * Dispatches one script command by its ID (32 to 148) and reads the arguments by position from
	 * params. It always returns 0, so commands that produce a value store it in the script
	 * variable "lastvalue" instead.
	 */
	public int call( String[] params, int methodID ) throws Exception
	{
		// Direction strings go through getDir, so an unknown or missing direction reaches the
		// callee as -1, unchecked.
		switch( methodID )
		{
			case 32:
				script_call( DoScript.getStrParam( params, 0 ) );
				break;
			case 33:
				script_loadStart( DoScript.getStrParam( params, 0 ) );
				break;
			case 34:
				script_loadFinish();
				break;
			case 35:
				script_loadMap( DoScript.getStrParam( params, 0 ) );
				break;
			case 36:
				setRolePos( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ) );
				break;
			case 37:
				role.setDir( getDir( DoScript.getStrParam( params, 0 ) ) );
				break;
			case 38:
				script_addNpc( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getIntParam( params, 4 ),
					  DoScript.getStrParam( params, 5 ) );
				break;
			case 39:
				script_screenMoveTo( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getBoolParam( params, 4 ) );
				break;
			case 40:
				script_screenMoveBack( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 41:
				setScreenPos( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 42:
				script_sleep( DoScript.getIntParam( params, 0 ) );
				break;
			case 43:
				script_screenMove( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getBoolParam( params, 3 ) );
				break;
			case 44:
				screenVibrate( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  ( byte ) DoScript.getIntParam( params, 2 ) );
				break;
			case 45:
				bKeyLocked = DoScript.getBoolParam( params, 0 );
				break;
			case 46:
				script_say( DoScript.getStrParam( params, 0 ),
					  DoScript.getStrParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 47:
				setMapScript( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getStrParam( params, 2 ) );
				break;
			case 48:
				npcMove( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 49:
				setNpcDir( DoScript.getIntParam( params, 0 ),
					  getDir( DoScript.getStrParam( params, 1 ) ) );
				break;
			case 50:
				setNpcPos( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  getDir( DoScript.getStrParam( params, 3 ) ) );
				break;
			case 51:
				setNpcScript( DoScript.getIntParam( params, 0 ),
					  DoScript.getStrParam( params, 1 ) );
				break;
			case 52:
				// The script flag is negated before it is passed, because the script's value is
				// the opposite of the disappear flag setNpcDisappear takes.
				setNpcDisappear( DoScript.getIntParam( params, 0 ),
					  !DoScript.getBoolParam( params, 1 ) );
				break;
			case 53:
				setNpcAct( DoScript.getIntParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 54:
				npcActIndex( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 55:
				npcFaceTo( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 56:
				focusNpc( DoScript.getIntParam( params, 0 ),
					  DoScript.getBoolParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 57:
				setFace( DoScript.getIntParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 58:
				// Layout: text, close flag, count n, then n option strings at params 3 to 3+n-1.
				// For example n = 2 reads params 3 and 4. A negative count makes the array
				// allocation throw.
				String info = DoScript.getStrParam( params, 0 );
				boolean bClose = DoScript.getBoolParam( params, 1 );
				int optionNum = DoScript.getIntParam( params, 2 );
				String options[] = new String[ optionNum ];
				for( int i = 0; i < options.length; i++ )
				{
					options[ i ] = DoScript.getStrParam( params, 3 + i );
				}
				script_showChoice( info, options, bClose );
				break;
			case 59:
				setScreenAtNpc( DoScript.getIntParam( params, 0 ),
					  DoScript.getBoolParam( params, 1 ) );
				break;
			case 60:
				screenFill( DoScript.getIntParam( params, 0, 0x10 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 61:
				npcMoveTo( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 62:
				screenFlash( DoScript.getIntParam( params, 0, 0x10 ),
					  DoScript.getIntParam( params, 1, 0x10 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 63:
				screenCut( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  ( byte ) DoScript.getIntParam( params, 3 ),
					  ( byte ) DoScript.getIntParam( params, 4 ) );
				break;
			case 64:
				screenOpen( DoScript.getIntParam( params, 0 ) );
				break;
			case 65:
				script_showMessage( DoScript.getStrParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  ( byte ) DoScript.getIntParam( params, 2 ),
					  DoScript.getBoolParam( params, 3 ),
					  DoScript.getBoolParam( params, 4 ) );
				break;
			case 66:
				// The count goes to "lastvalue" for the script to test, not to the return value.
				DoScript.setVar( "lastvalue", getEquipNum( DoScript.getIntParam( params, 0 ) ) );
				break;
			case 67:
				DoScript.setVar( "lastvalue", getItemNum( DoScript.getIntParam( params, 0 ) ) );
				break;
			case 68:
				addRole( DoScript.getIntParam( params, 0 ) );
				break;
			case 69:
				removeRole( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 70:
				script_addMoney( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 71:
				script_addBagEquip( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 72:
				script_addBagItem( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 73:
				script_addSkill( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 74:
				script_removeSkill( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 75:
				script_addLevel( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ),
					  DoScript.getBoolParam( params, 3 ) );
				break;
			case 76:
				script_addExp( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 77:
				setRoleFly( DoScript.getBoolParam( params, 0 ) );
				break;
			case 78:
				fullRoleAll();
				break;
			case 79:
				script_gotoFight( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getStrParam( params, 4 ),
					  DoScript.getBoolParam( params, 5 ),
					  DoScript.getIntParam( params, 6 ),
					  DoScript.getBoolParam( params, 7 ) );
				break;
			case 80:
				setNpcMove( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 81:
				addEnemy( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 82:
				setMapScripts( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getStrParam( params, 4 ) );
				break;
			case 83:
				bMapFlyable = DoScript.getBoolParam( params, 0 );
				break;
			case 84:
				script_showTask( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 85:
				script_addTask( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 86:
				doneTask( DoScript.getIntParam( params, 0 ) );
				break;
			case 87:
				script_finishTask( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 88:
				removeTask( DoScript.getIntParam( params, 0 ) );
				break;
			case 89:
				DoScript.setVar( "lastvalue", getTaskStatus( DoScript.getIntParam( params, 0 ) ) );
				break;
			case 90:
				DoScript.setVar( "lastvalue", bag.money );
				break;
			case 91:
				DoScript.setVar( "lastvalue", getRoleLevel( DoScript.getIntParam( params, 0 ) ) );
				break;
			case 92:
				showCgText( DoScript.getStrParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  ( byte ) DoScript.getIntParam( params, 3 ) );
				break;
			case 93:
				setCgTextBack( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 94:
				closeCgText();
				break;
			case 95:
				setCgSkip( DoScript.getStrParam( params, 0 ) );
				break;
			case 96:
				script_showImage( DoScript.getStrParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ) );
				break;
			case 97:
				setMapPass( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 98:
				setMapPatrol( DoScript.getStrParam( params, 0 ) );
				break;
			case 99:
				setLevel( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 101:
				GameWeather.set( ( byte ) DoScript.getIntParam( params, 0 ) );
				break;
			case 103:
				setNpcAtNpc( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ) );
				break;
			//这些命令不做处理
			case 100:
			case 102:
			case 104:
			case 106:
			case 107:
				// These IDs end here rather than at default, so scripts that use them run on
				// without an exception.
				break;
			case 105:
				role.showSword( DoScript.getBoolParam( params, 0 ) );
				break;
			case 108:
				gotoUploadScore();
				break;
			case 109:
				script_gotoShop( ( byte ) DoScript.getIntParam( params, 0 ) );
				break;
			case 110:
				script_gotoBuyMust();
				break;
			case 111:
				// The flag is returned to the script as 1 or 0.
				if( bBuyMust )
					DoScript.setVar( "lastvalue", 1 );
				else DoScript.setVar( "lastvalue", 0 );
				break;
			case 112:
				bMapXiXingAble = DoScript.getBoolParam( params, 0 );
				break;
			case 113:
				setMapPasses( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ), DoScript.getIntParam( params, 3 ),
					  DoScript.getBoolParam( params, 4 ) );
				break;
			case 114:
				bEnemyShown = DoScript.getBoolParam( params, 0 );
				break;
			case 115:
				gotoXiuWei( DoScript.getStrParam( params, 0 ) );
				break;
			case 116:
				getOutXiuWei();
				break;
			case 117:
				//显示部分npc，其他都隐藏
				displayNpcIDs = null;
				// The list is cleared first, so a count of 0 or less leaves it null and all NPCs
				// are shown again. For example a count of 3 reads IDs from params 1, 2 and 3.
				int num = DoScript.getIntParam( params, 0 );
				if( num > 0 )
				{
					displayNpcIDs = new int[ num ];
					for( int i = 0; i < num; i++ )
						displayNpcIDs[ i ] = DoScript.getIntParam( params, i + 1 );
				}
				break;
			case 118:
				setFightBackColor( DoScript.getIntParam( params, 0, 0x10 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 119:
				startMusic( DoScript.getStrParam( params, 0 ) );
				break;
			case 120:
				script_gotoMenu( ( byte ) DoScript.getIntParam( params, 0 ) );
				break;
			case 121:
				setRoleEquip( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 122:
				removeRoleEquip( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 123:
				setXiuWeiOpen( DoScript.getBoolParam( params, 0 ) );
				break;
			case 124:
				setFlyStatus( ( byte ) DoScript.getIntParam( params, 0 ) );
				break;
			case 125:
				setRoleName( DoScript.getIntParam( params, 0 ),
					  DoScript.getStrParam( params, 1 ) );
				break;
			case 126:
				script_addYuanShen( DoScript.getIntParam( params, 0 ) );
				break;
			case 127:
				script_addSpiritNature( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 128:
				script_showEquip( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 129:
				deleteNpc( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 130:
				screenFillEx( DoScript.getIntParam( params, 0, 0x10 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 131:
				script_setRoleDisappear( DoScript.getBoolParam( params, 0 ) );
				break;
			case 132:
				script_addFightMessage( DoScript.getStrParam( params, 0 ),
					  DoScript.getStrParam( params, 1 ) );
				break;
			case 133:
				script_shineImage( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 134:
				setRoleTeamPos( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ) );
				break;
			case 135:
				script_addFire( DoScript.getIntParam( params, 0 ) );
				break;
			case 136:
				script_showCgFont( DoScript.getStrParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getIntParam( params, 4 ),
					  DoScript.getIntParam( params, 5 ),
					  DoScript.getIntParam( params, 6 ) );
				break;
			case 137:
				setCfParam( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2, 0x10 ),
					  DoScript.getIntParam( params, 3, 0x10 ),
					  DoScript.getBoolParam( params, 4 ),
					  DoScript.getBoolParam( params, 5 ) );
				break;
			case 138:
				script_showRareEquip( DoScript.getIntParam( params, 0 ) );
				break;
			case 139:
				script_addRareEquipExp( DoScript.getIntParam( params, 1 ) );
				break;
			case 140:
				script_setRareEquipLevel( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 141:
				script_changeRareEquip( DoScript.getIntParam( params, 0 ) );
				break;
			case 142:
				script_changeRole( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 143:
				script_gotoFight2( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getStrParam( params, 4 ),
					  DoScript.getStrParam( params, 5 ),
					  DoScript.getBoolParam( params, 6 ),
					  DoScript.getIntParam( params, 7 ) );
				break;
			case 144:
				bDouQiShown = DoScript.getBoolParam( params, 0 );
				break;
			case 145:
				gotoMustLianTi();
				break;
			case 146:
				DoScript.setVar( "lastvalue", bag.yuanShen );
				break;
			case 147:
				script_startVS( DoScript.getIntParam( params, 0 ),
					  DoScript.getBoolParam( params, 1 ),
					  DoScript.getStrParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getIntParam( params, 4 ),
					  DoScript.getStrParam( params, 5 ),
					  DoScript.getIntParam( params, 6 ),
					  DoScript.getIntParam( params, 7 ),
					  DoScript.getStrParam( params, 8 ),
					  DoScript.getIntParam( params, 9 ),
					  DoScript.getIntParam( params, 10 ),
					  DoScript.getStrParam( params, 11 ),
					  DoScript.getIntParam( params, 12 ),
					  DoScript.getIntParam( params, 13 ),
					  DoScript.getBoolParam( params, 14 ) );
				break;
			case 148:
				script_showMessagekey1( DoScript.getStrParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  ( byte ) DoScript.getIntParam( params, 2 ),
					  DoScript.getBoolParam( params, 3 ),
					  DoScript.getBoolParam( params, 4 ) );
				break;
			default:
				// An unlisted ID throws with the ID in hex, e.g. 149 gives "No Method..0x95".
				throw new Exception( "No Method..0x" + Integer.toHexString( methodID ) );
		}
		return 0;
	}


    /**
     * Types 0 and 1 wrap the text to the width. Types 2 and 3 wrap it to the height and count
     * lines across the width.
     */
    public void script_showCgFont(String str ,int type ,int x ,int y ,int width ,int height ,int lineGap) {
			cgFontType = (byte) type;
			int fontW = 0;
			 switch (cgFontType) {
			 	case FONT_CG_LEFT_H:
				case FONT_CG_RIGHT_H:
					fontW = 17;
					lGap = 15 + lineGap;
					cgFontText = Tool.formatText(str, width, fontW);
					// A partial line does not count. Example: lineGap 5 gives lGap 20. Height 100
					// fits 5 lines, but height 110 gives 110/20 = 5, minus 1 = 4.
					if (height % lGap != 0) {
						cgShowline = height / lGap - 1;
					} else {
						cgShowline = height / lGap;
					}
					break;
				case FONT_CG_LEFT_S:
				case FONT_CG_RIGHT_S:
					fontW = 17;
					lGap = 15 + lineGap;
					cgFontText = Tool.formatText(str, height, fontW);
					if (width % lGap != 0) {
						cgShowline = width / lGap - 1;
					} else {
						cgShowline = width / lGap;
					}
					break;
			}
			 cfIndex = new int[cgFontText.length];
			 cgFontAlpha = 1;
			 cftxtIndex = 0;
			 cgFontMH = 0;
			 cgFontMove = 0;
			 cgFontDrawX = x;
			 cgFontDrawY = y;
			 cgFontSw = width;
			 cgFontSh = height;
			 bAutoOff = true;
			 // closeCgFont resets the speed to 0, so each show falls back to 30 unless setCfParam
			 // set a speed first.
			 if(cfSpeed == 0){
				 cfSpeed = 30;

			 }
			 if(bScriptPause){
				 	// The caller's state is saved only when not already in state 22. A second call
				 	// while showing would otherwise save 22 as the state to return to.
				 	if(state != STATE_SHOW_CG_FONT){
				 		cgFontState = state;
				 		state = STATE_SHOW_CG_FONT;
				 	}
				    scriptPause();
			 }
    }

	/**
	 * Call this before script_showCgFont, which reads bScriptPause when it starts and sets bAutoOff
	 * to true itself.
	 */
	public void setCfParam(int speed, int overTime, int colour,
			int bgColour, boolean bOff, boolean bPause) {
		cfSpeed = speed;
		cfOverTime = overTime;
		bAutoOff = bOff;
		bScriptPause = bPause;
		cfColour = colour;
		cfBgColour = bgColour;
	}
	public void closeCgFont(){
		cgFontText = null;
		cfIndex = null;
		cfSpeed = 0;
		cfOverTime = 0;
	}


	/**
	 * sortID indexes the static pet array. At most 3 entries are kept, one per sortID.
	 */
	public void script_addFire(int sortID) {
		if (bagFire.isEmpty()) {
			bagFire.addElement(pet[sortID]);
		} else {
			// 已有同类宠物时不重复添加
			boolean bAdd = true;
			for(int i =0; i<bagFire.size(); i++){
    			// This local hides the static array only inside the loop. The add below still
    			// reads the static pet array.
    			Pet pet = (Pet) bagFire.elementAt(i);
    			if(pet.data.sortID == sortID){
    				bAdd = false;
    			}
			}
			if (bAdd && bagFire.size() < 3){
				bagFire.addElement(pet[sortID]);
			}
		}
	}

	public void script_addRareEquipExp(int exp){
		if (bagFire.isEmpty()) {
    		return;
    	}
	    	for(int i =0; i<bagFire.size(); i++){
	    	}
	}

    public void script_showRareEquip(int sortID) {
		String file = petDatas[sortID].fightActionFile;
		String[] imgs = petDatas[sortID].fightImageFiles;
		showRareEquip = createActionSet(ACTION_PATH, file, imgs);
		// The name image is numbered from 1, so sortID 0 loads s1 under ACTION_PATH.
		img_rareName = Tool.createImage(ACTION_PATH + "s" + (sortID+1) + IMG_TYPE);
		// Keep the state from before the first show, so repeated calls do not save state 21
		// itself.
		if(state != STATE_SHOW_RAREEQUIP){
			rareEquipState = state;
		}
		bAutoOff = false;
		state = STATE_SHOW_RAREEQUIP;
		scriptPause();
	}

    public void script_setRareEquipLevel(int sortID, int lv) {
    	//判断是否开启了宠物
		if (bagFire.isEmpty()) {
			return;
		}
		for (int i = 0; i < bagFire.size(); i++) {
			Pet p = (Pet) bagFire.elementAt(i);
			if(p.data.sortID == sortID){
				// The level is stored as a byte, so lv must fit in -128..127. Stats are recomputed
				// right after.
				p.data.level = (byte) lv;
				p.refreshNature();
			}
		}
    }

    /**
     * oldID is an index into roleTeam, and ID is an index into roleDatas. Resources are freed and
     * reloaded so the sprites match the new data.
     */
    public void script_changeRole(int oldID, int ID) {
		Role rl = (Role) roleTeam.elementAt(oldID);
		rl.data = roleDatas[ID];
		rl.equipTypes[0] = rl.data.weaponType;//从小到大武器，衣服，挂件下部，挂件，上部，
		rl.equipTypes[1] = rl.data.armorType;
		// Slots 2 to 4 always get the fixed types 7, 5 and 6, whatever the role.
		rl.equipTypes[2] = 7;
		rl.equipTypes[3] = 5;
		rl.equipTypes[4] = 6;
		rl.sortID = rl.data.sortID;
		rl.freeRes();
		rl.loadRes();
	}



    public void script_changeRareEquip(int raeIndex) {
		Role.changePet(raeIndex);
	}

	public void script_shineImage(int totleTime, int speed) {
		bShine = true;
		shineTime = 0;
		shineTotleTime = totleTime;
		shineSpeed = speed;
		img_screenShine = Tool.createImage(IMG_PATH
				+ "screenshine" + IMG_TYPE);
	}


	public void script_addFightMessage(String name, String str) {
		fightMessWidth = 300;
		// Rounds the width down to a whole number of characters. Example: with a 14-pixel font,
		// 300 becomes 21 * 14 = 294.
		if (fightMessWidth % Common.dotFont.getWidth() != 0) {
			fightMessWidth = fightMessWidth / Common.dotFont.getWidth() * Common.dotFont.getWidth();
		}
		// The first message shows at once. Later ones queue, and their names go into fgMessName at
		// the same index, so both vectors must be added and removed together.
		if (fgMessText == null) {
			fgMessText = new StyledText(str, fightMessWidth, Common.dotFont, STYLE_SAY, null);
			fgMessSayName = name;
		} else {
			StyledText sayText = new StyledText(str, fightMessWidth, Common.dotFont, STYLE_SAY, null);
			fightMessageSet.addElement(sayText);
			fgMessName.addElement(name);
		}
		fgMessStep = Common.dotFont.getWidth();
		updatefgMessLineTimes();
		Fight2.bfgMess = true;
	}

	/**
	 * Passing true makes the followers visible, because bDisappear gets the opposite value.
	 */
	public void script_setRoleDisappear(boolean bDis) {
		// Index 0 is the leader and is skipped. Follower i is placed i tiles above the leader, and
		// the trail history is cleared so followers restart from there.
		for (int i = 1; i < roleTeam.size(); i++) {
			Role r = (Role) roleTeam.elementAt(i);
			r.bDisappear = !bDis;
			r.recordID = 0;
			r.act((byte) 0);
			recordCoord.removeAllElements();
			r.mapX = role.mapX;
			r.mapY = role.mapY - i;
		}
		if (Game.mapPet != null) {
			Game.mapPet.bDisappear = !bDis;
			// The pet is repositioned only when the team is shown. It is placed 4 tiles above the
			// leader.
			if (bDis) {
				Game.mapPet.mapX = role.mapX;
				Game.mapPet.mapY = role.mapY - 4;
				Game.mapPet.recordID = 0;
				petRecordID = 0;
			}
		}
	}

	public void script_addYuanShen(int val) {
		bag.yuanShen += val;
	}

	/**
	 * @param roleID
	 * @param talentID
	 *            int
	 */
	public void script_addSpiritNature(int roleID, int talentID, boolean bShowTxt) {
		Role rl = (Role) roleTeam.elementAt(roleID);
		rl.TalentCount(talentID);
		rl.refreshNature();
		String str = "";
		// Each call uses up one pending agility line, and only while the counter is above 0.
		if (DQLTshowNum > 0){
			str = "敏捷提升1点";
			DQLTshowNum--;
		}
		if (bShowTxt) {
			showMessage(rl.data.name + "\n" + phaseStr + "\n" + addNature(talentID) + "\n" + str, (byte) 0,
					(byte) 2, false);
			if (bmustLianTi){
				scriptPause();
			}
		}
	}

	/**
	 * @param roleID
	 * @param talentID
	 * @param lv
	 * @param skill
	 */
	public void script_addSpiritNature(int roleID, int talentID, String lv, String skill, boolean bShowTxt) {
		Role rl = (Role) roleTeam.elementAt(roleID);
		rl.TalentCount(talentID);
		rl.refreshNature();
		if (bShowTxt) {
			showMessage(rl.data.name + lv + "\n" + skill + "\n" + addNature(talentID), (byte) 0,
					(byte) 3, false);
			// This overrides the message box size that showMessage set, to fit the longer lvl and
			// skill text.
			messageW = 180;
			messageH = 180;
			scriptPause();
		}
	}

	public String addNature(int id) {
		String strNature = "";
		if (talentDatas[id].hpMax > 0)
			strNature += "生命上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].hpMax + "</c>" + "\n";
		else if (talentDatas[id].hpMax < 0)
			strNature += "生命上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].hpMax + "</c>" + "\n";
		;
		if (talentDatas[id].mpMax > 0)
			strNature += "真气上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].mpMax + "</c>" + "\n";
		else if (talentDatas[id].mpMax < 0)
			strNature += "真气上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].mpMax + "</c>" + "\n";
		;
		if (talentDatas[id].attack > 0)
			strNature += "攻击上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].attack + "</c>" + "\n";
		else if (talentDatas[id].attack < 0)
			strNature += "攻击上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].attack + "</c>" + "\n";
		;
		if (talentDatas[id].defend > 0)
			strNature += "防御上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].defend + "</c>" + "\n";
		else if (talentDatas[id].defend < 0)
			strNature += "防御上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].defend + "</c>" + "\n";
		;
		if (talentDatas[id].crit > 0)
			strNature += "暴击上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].crit + "</c>" + "\n";
		else if (talentDatas[id].crit < 0)
			strNature += "暴击上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].crit + "</c>" + "\n";
		;
		if (talentDatas[id].miss > 0)
			strNature += "闪避上限" + "<c=06c81d,3c1500,1>" + " + " + talentDatas[id].miss + "</c>" + "\n";
		else if (talentDatas[id].miss < 0)
			strNature += "闪避上限" + "<c=06c81d,3c1500,1>" + " - " + talentDatas[id].miss + "</c>" + "\n";
		;

		// This drops the trailing newline. At least one stat of the talent must be nonzero, or the
		// end index is -1.
		strNature = strNature.substring(0, strNature.length() - 1);
		return strNature;
	}




    public void startMusic(String file) {
        this.startMusic(file, true);
    }

    public void startMusic(String file, boolean bLoop) {
        curMusicFile = file;
        // With volume 0, only the file is remembered, so the no-argument startMusic can play it
        // once volume is raised.
        if (musicVolume > 0) {
            String str = "/mid/" + file + ".mid";
            if (music == null) {
                music = new Sound(str, "audio/midi", bLoop);
            } else if (music.soundFile.compareTo(str) != 0) {
                music.setSound(str, "audio/midi", bLoop);
            }

            music.setVolume(musicVolume);
            music.start();
        }
    }

    public void startMusic() {
        if (curMusicFile != null) {
            startMusic(curMusicFile);
        }
    }

    public void closeMusic() {
        if(music != null){
            music.close();
            // Cleared so the next start builds a new Sound.
            music = null;
        }
    }

    public void loadGameSet() {
        RecordStore rs = null;
        ByteArrayInputStream bin = null;
        DataInputStream din = null;
        try {
            // Record 1 holds every setting. The read order here must match the write order in
            // saveGameSet field for field: a byte, two ints, six booleans, a byte. Note that
            // bBuyFly comes before bBuyPet. Reordering either side breaks existing saves.
            rs = RecordStore.openRecordStore(DB_SET_NAME, true);
            // An empty store skips the read, so every setting keeps its field default.
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);

                bin = new ByteArrayInputStream(data);
                din = new DataInputStream(bin);

                musicVolume = din.readByte();
                buyMoneyCount = din.readInt();
                buyDouQiCount = din.readInt();
                bBuyMust = din.readBoolean();
                bBuyFly = din.readBoolean();
                bBuyPet = din.readBoolean();
                bDouQiReduce = din.readBoolean();
                bDoubleExp = din.readBoolean();
                bDoubleMoney = din.readBoolean();
                smsBuyMustSentNum = din.readByte();

                data = null ;
                din.close();
            }
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (din != null) din.close();
                if (bin != null) bin.close();
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // ///////////////////////////////////////////////////////////////
    public void saveGameSet() {
        RecordStore rs = null;
        ByteArrayOutputStream bout = null;
        DataOutputStream dout = null;
        try {
            rs = RecordStore.openRecordStore(DB_SET_NAME, true);
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);
            dout.writeByte(musicVolume);
            dout.writeInt(buyMoneyCount);
            dout.writeInt(buyDouQiCount);
            dout.writeBoolean(bBuyMust);
            dout.writeBoolean(bBuyFly);
            dout.writeBoolean(bBuyPet);
            dout.writeBoolean(bDouQiReduce);
            dout.writeBoolean(bDoubleExp);
            dout.writeBoolean(bDoubleMoney);
            dout.writeByte(smsBuyMustSentNum);
            dout.flush();
            bout.flush();

            byte[] b = bout.toByteArray();
            // A new store gets this record from addRecord, which RMS numbers 1. After that it is
            // overwritten in place, so the store only ever holds one record.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, b, 0, b.length);
            } else {
                rs.addRecord(b, 0, b.length);
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            Tool.reportException(e);
        } finally {
            try {
                if (dout != null) {
                    dout.close();
                }
                if (bout != null) {
                    bout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void drawStartMusic(Graphics g) {
        if(coverImg != null){
            Tool.drawImage(g, coverImg, 0, 0, 0);
            // Dims the cover on the fixed 320x240 screen before the dialog is drawn.
            Tool.fillAlphaRect(g, 0x88000000, 0, 0, uiWidth, uiHeight);
        }
        drawBgRect(g, 0, 0, uiWidth, uiHeight, true);
        Common.setUIClip(g);
        String str = "是否开启音乐？";
        Common.dotFont.drawString(g, str, (uiWidth - Common.dotFont.stringWidth(str)) >> 1, 96, SCENE_NAME_COLOR, (byte) (0));

        str = "开启";
        // The two answers sit at the left and right bottom corners, 18 pixels in and 5 above the
        // bottom edge.
        Common.dotFont.drawString(g, str, 18, uiHeight - Common.dotFont.getHeight() - 5, -1, 0xff0000ff, (byte) 2);
        str = "关闭";
        Common.dotFont.drawString(g, str, uiWidth - Common.dotFont.stringWidth(str) - 18, uiHeight - Common.dotFont.getHeight() - 5, -1, 0xff0000ff, (byte) 2);

    }


    /**
     * Maps a skill to its position in skillDatas by sortID, or -1 when no entry matches.
     */
    int getSkillSrcID(SkillData sd) {
		for (int i = 0; i < skillDatas.length; i++) {
			if (sd.sortID == skillDatas[i].sortID) {
				return i;
			}
		}
		return -1;
	}
	private String channelID = "Z600"; //大码

	/**
	 * This is stored in the settings record, so it survives restarts.
	 */
	byte smsBuyMustSentNum;

	/**
	 * These are the values for smsType.
	 */
	public static final byte SMS_BUY_MUST = 0;
    public static final byte SMS_MONEY = 1;
    public static final byte SMS_DOUQI = 2;
    public static final byte SMS_RELIVE = 3;
    public static final byte SMS_KILLALL = 4;
    public static final byte SMS_FLY = 5;
    public static final byte SMS_DOUQIREDUCE = 6;
    public static final byte SMS_PET= 7;
    public static final byte SMS_LVUP= 8;

    byte smsType;
    ScrollStyledText smsST;
    String smsContent;
   int smsPriceTotal;
   int smsPricePer;

    //接受短信信息
    byte preSmsState;
	int smsSentNumTotal, smsSentNum;

	 private void initQQSms(){

		 qqSms = new QQSMS(DoMidlet.instance);
		 //获取计费方式
		 feeMode = qqSms.getFeeMode();
		 //获取上传的替换PID短信号码
		 String[] freesms = qqSms.getFreeCode();
		 // The first entry is the code and the second is the destination. Both stay null when
		 // nothing is returned.
		 if(freesms != null){
			freeCode = freesms[0];
			freeDest = freesms[1];
		 }
		//获取产品名称
		 term = qqSms.getTerm();
		//获取备通道信息1
		 channelFirst = qqSms.getChannelFirst();
		//获取备通道信息2
		 channelSecond = qqSms.getChannelSecond();
		//获取跨平台通道信息
		 interChannel = qqSms.getInterChannel();
		//获取cp客服QQ
		QQ = qqSms.getQQ();

		System.out.println("freeCode = " + freeCode);
		System.out.println("freeDest = " + freeDest);
		System.out.println("term = " + term);
		System.out.println("channelFirst = " + channelFirst);
		System.out.println("channelSecond = " + channelSecond);
		System.out.println("interChannel = " + interChannel);
		System.out.println("QQ = " + QQ);
	}


	private void getSms(int moneyPer, int moneyTotal, String feeType, String feeID, int doFeeIndex)
	{
		sendCode = null;
		sendDest = null;
		smsPriceTotal = moneyTotal;
		if (feeMode == 0)
		{
			smsPricePer = moneyPer;
			String[] sendSms = qqSms.requestSMS(moneyPer);
			if (sendSms != null)
			{
				sendCode = sendSms[0] + " " + cpID + " " + gameID + " " +
						channelID + " " + channelFirst + " " + channelSecond + " " +
						interChannel + " " + term + " " + QQ + " " + feeType + " " + feeID + " " + channelID;
				sendDest = sendSms[1];
				System.out.println("sendCode = " + sendCode);
				System.out.println("sendDest = " + sendDest);
			}
		}
		else if (feeMode == 1)
		{
			smsPricePer = moneyTotal;
			String[] sendSms = qqSms.getDoFeeCode(doFeeIndex, cpID);
			if (sendSms != null)
			{
				sendCode = sendSms[0];
				sendDest = sendSms[1];
			}
		}
		smsSentNumTotal = smsPriceTotal/smsPricePer;
	}

    public void gotoSmsUI(byte type)
    {
        smsType = type;
        smsSentNum = 0;
        switch (smsType)
        {
            case 0: //开启主剧情
                smsContent =
                		"●开启全部剧情！\n●控制邪魔变身，救霜儿于危难之中。\n●邂逅玲珑，获得美女芳心。\n●超越天神强者，称霸飘渺大陆。\n●成功开启后，重新开始游戏此功能不再要求付费。";
                getSms(2, 4, "01", "01", 2);
                smsSentNum = smsBuyMustSentNum;
                break;
            case 1:
                int money = 20000 + 2000 * (buyMoneyCount + 1);
                smsContent =
                    "●获得20000两银两，并附赠“当前购买次数×2000”数额银两。\n●本次可获得" +
                    money + "两。\n●再赠送 5000个天力！重新开始游戏，将累计购买次数。";
                getSms(2, 2, "06", "02", 1);
                break;
            case 2:
                int douqi = 50000 + 5000 * (buyDouQiCount + 1);
                smsContent =
                    "●打开天力礼包，立即获得50000天力！并附赠“当前购买次数×5000”天力。\n●本次可获得" +
                    douqi + "天力！\n●再附赠3000两银两。\n重新开始游戏，将累计购买次数。";
                getSms(2, 2, "03", "03", 3);
                break;
            case 3:
                smsContent =
                    "●全员阵亡！\n英雄死于小人之手，万分惋惜！不过为时未晚，仅需区区两元，即可全员立刻原地复活！\n●附赠3000两银两！\n●赠送3000个天力！";
                getSms(2, 2, "02", "05", 4);
                break;
            case 4:
                smsContent =
                    "●敌方全灭！！\n●赠送所有角色连升两级！(等级上限为99级)\n●再附赠3000两银两，10潜能！";
                getSms(2, 2, "10", "06", 4);
                break;
            case 5:
                smsContent =
                    "●开启御珠飞行！\n●并附赠5000两银两!\n●赠送3000个天力！\n●载美人，翱翔天际，称霸飘渺！成功开启后，重新开始游戏此功能不再要求付费。";
                getSms(2, 2, "10", "04", 3);
                break;
            case 6:
                smsContent =
                    "●天力消耗减半!\n●天力炼体，使用绝技等等，天力相关系统消耗减半！\n●附赠战斗掉落双倍金钱！\n●再附赠3000两银两！";
                getSms(2, 2, "10", "06", 4);
                break;
            case 7:
                smsContent =
                    "●天兽满级!\n●无需消耗金钱道具喂养，全部天兽直接提升为天阶满级满星，获得天兽最强技能，伴君共闯飘渺大陆！\n●再附赠3000两银两！";
                getSms(2, 2, "10", "07", 4);
                break;
            case 8:
                smsContent =
                    "●角色提升一阶（10星）!\n●还在为突破境界烦恼吗？立即为角色提升一阶（10星），一日成为天下第一不再是梦!\n●再附赠3000两银两！"; 
                getSms(2, 2, "10", "08", 4);
                break;
        }
        smsUpdateInfo();

        preSmsState = state;
        state = 31;
    }

    public  void smsUpdateInfo()
    {
        String str = null;
        str = new String(smsContent);
        str += "\n只需信息费" + smsPriceTotal + "元";
        str += "\n只需发送" + smsSentNumTotal + "条短信";
        str += "\n" + smsPricePer + "元/条（不含通信费）";

        if (smsSentNum != 0 && smsSentNum < smsSentNumTotal)
        {
            str += "\n已发送" + smsSentNum + "条，还需发送" +
                (smsSentNumTotal - smsSentNum) + "条";
        }
        str += "\n是否发送？";

        smsST = new ScrollStyledText(str, 300,
                                     Common.dotFont, STYLE_MESSAGE, (byte) 1);

        smsST.setScrollParam(190, Common.dotFont.getHeight(), 2);
    }

    public void upLevel()
    {
    	if(fight.isUpRank)
    	{
			fight.isUpRank = false;
	        int id;
	        for (int i = 0; i < fight.UpRankTeam.length; i++)
	        {
	            Role role = (Role) Game.roleTeam.elementAt(i %
	                Game.roleTeam.size());
	            if (fight.UpRankTeam[i] != -1)
	            {
	            	id = role.level/ 10;
	            	if (id > 0)
	                {
	            		id--;
	                }
	                if (role.ID == fight.UpRankTeam[i])
	                {
	                	phaseStr = "从" + strLvName[role.level / 10 - 1] + "提升到" + strLvName[role.level / 10];
	                	bmustLianTi = true;
	                	script_addSpiritNature(role.ID,id,true);
	                }
	            }
	        }
    	}
    }

    public void smsHandleKey()
    {
        boolean bSendSuc;
        if (Common.isKeyPressed(10, true)) //back
        {
            state = preSmsState;
            if (smsType == 3)
            {
                if(preSmsState == 20)
                {
                	fight.fightOver();
                	if (fightLoseScript != null)
                	{
                		startMusic(curSceneMusicFile);
                		state = 5;
	        			scriptFinish();
                		script_call(fightLoseScript);
                		fightLoseScript = null;
                	}
                	else
                	{
                		scriptFinish();
                        gotoUploadScore();
                	}
                }
            }
            else if (smsType == 0)
            {
                buyMustToScene(false);
            }
        }
        else if (Common.isKeyPressed(9, true)) //send
        {
            if (sendCode != null && sendDest != null)
            {
                bSendSuc = SmsSender.sendSMS(sendDest, null, sendCode);
            }
            else
                bSendSuc = false;

            if (bSendSuc)
            {
                smsSentNum++;
                smsUpdateInfo();
                if (smsType == 0)
                {
                    smsBuyMustSentNum++;
                    saveGameSet();
                }
                if (smsSentNum >= smsSentNumTotal)
                {
                	startMusic();
                    state = preSmsState;
                    processBuySuccess();
                    bMessageAlpha = false;
					showMessage("购买成功！wap.share.example分享！", (byte) 1);
                }
            }
            else
            {
            	bMessageAlpha = false;
            	showMessage("短信发送失败！", (byte) 1);
            }
        }
    }

    public void processBuySuccess()
    {
        switch (smsType)
        {
            case 0:
                buyMustToScene(true);
                break;
            case 1:
                //赠送5000天力！
                buyMoneyCount++;
                addMoney(20000 + 2000 * buyMoneyCount);
                addDouQi(5000);
                saveGameSet();
                break;
            case 2:
                buyDouQiCount++;
                addDouQi(50000 + 5000 * buyDouQiCount);
                addMoney(3000);
                break;
            case 3:
                bBuyRelive = true;
                addMoney(3000);
                addDouQi(3000);
                saveGameSet();
                fight.fightRevive();
                break;
            case 5:
                bBuyFly = true;
                addMoney(5000);
                addDouQi(3000);
                saveGameSet();
                break;
            case 6:
                bDouQiReduce = true;
                addMoney(3000);
                bDoubleMoney = true;
                saveGameSet();
                try
                {
                    DoScript.setVar("DouQiReduce", 1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 7:
            	int lv;
                bBuyPet = true;
                for (int i = 0; i < pet.length; i++)
                {
                	lv = 120;
                    pet[i].initData();
                    pet[i].data.attackMax = (short) lv;
                    pet[i].data.level = 0;
                    for (int j = 0; j < lv; j++)
                    {
                        pet[i].UpLevel();
                    }
                }
                
                int petNum = bagFire.size();
                bagFire.removeAllElements();
                for (int i = 0; i < petNum; i++)
                {
                    script_addFire(pet[i].data.sortID);
                }
                addMoney(3000);
                saveGameSet();
                break;
            case 8:
                bBuyLv = true;
                addMoney(3000);
                RoleLevelUpText = new String[roleTeam.size()];
                upLevelStr = new String[roleTeam.size()];
                lvXWid = new int[roleTeam.size()];
                lvMax = new int[roleTeam.size()];
                for (int i = 0; i < roleTeam.size(); i++)
                {
                    RoleLevelUpText[i] = "";
                    upLevelStr[i] = "";
                    lvMax[i] = -1;
                    Role role = (Role) roleTeam.elementAt(i);
                    int level = role.level;
                    int ln1 = role.level % 10;//等级的个位数
                    int ln2 = role.level / 10; //等级的十位数
                    if (level >= 99)
                        lvMax[i] = 1;
                    role.addLevel(10, true);
                    role.refreshNature();
                    role.getLvLearnSkill();

                    int id = role.level / 10;
                    if (id > 0)
                    {
                        id--;
                    }
                    int ln3 = role.level % 10;
                    lvXWid[i] = id;
                    RoleLevelUpText[i] = "";
                    if (!role.learnSkills.isEmpty())
                    {
                        for (int j = 0; j < role.learnSkills.size(); j++)
                        {
                            SkillData skill = (SkillData) role.learnSkills.
                                elementAt(j);
                            role.addSkill(skill);
                            RoleLevelUpText[i] +=
                                "\n<c=7cfa00,000000,1></c>习得" +
                                skill.toString();
                            
                        }
                    }
                    if (level < 99)
                    {
                        if (ln1 > 0)
                            upLevelStr[i] = "从<c=7cfa00,000000,1>" + ln1 +
                                "星" +
                                strLvName[ln2] + "</c>" + "\n" +
                                "提升到" + "<c=7cfa00,000000,1>" + ln3 + "星" +
                                strLvName[role.level / 10] + "</c>";
                        else if (ln3 > 0)
                            upLevelStr[i] = "从<c=7cfa00,000000,1>" +
                                strLvName[ln2] +
                                "</c>" + "\n" + "提升到" +
                                "<c=7cfa00,000000,1>" + ln3 + "星" +
                                strLvName[role.level / 10] + "</c>";
                        else
                            upLevelStr[i] = "从<c=7cfa00,000000,1>" +
                                strLvName[ln2] + "</c>" + "\n" + "提升到" +
                                "<c=7cfa00,000000,1>" +
                                strLvName[role.level / 10] + "</c>";
                    }
                    else
                        upLevelStr[i] = "等级已满";
                }
                break;
            default:
                break;
        }
    }

    public void drawSmsUI(Graphics g)
    {
        drawBgRect(g, 0, 0, uiWidth, uiHeight, false);
        Common.setUIClip(g);

        smsST.draw(g, 10, 10);
        smsST.cycle();

        Common.setUIClip(g);

        String str = "发送";
        Common.dotFont.drawString(g, str, 10,
                                  uiHeight - Common.dotFont.getHeight() - 5,
                                  0xffff00, 0, (byte) 1);
        str = "取消";
        Common.dotFont.drawString(g, str,
                                  uiWidth - 10 - Common.dotFont.stringWidth(str),
                                  uiHeight - Common.dotFont.getHeight() - 5, 0xffff00,
                                  0, (byte) 1);
    }

    public void buyMustToScene(boolean bBuy)
    {
        bBuyMust = bBuy;
        saveGameSet();
		scriptContinueGameState = 31;
		state = 5;
		scriptContinue();
    }
    public void gotoMustLianTi(){
    	if (asMustXiXing==null)
        {
    		String []strs3={"anjian"};
        	asMustXiXing=createActionSet(Game.ACTION_PATH, "anjian", strs3);
        }
        xixingMessage = new ScrollStyledText(STR_MUST_XIXING,
                                      300,
                                      Common.dotFont, STYLE_MESSAGE, (byte) 0);
        int showMaxH = xixingMessage.getLineNum() *
            Common.dotFont.getHeight();

        xixingMessage.setScrollParam(showMaxH,
                                     Common.dotFont.getHeight(), 2);
        state = STATE_MUST_LIANTI;
        bmustLianTi = true;
        scriptPause();
    }
    

	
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
	        	
	        	// This loop reads one item for each free slot, as far as there are items.
	        	for (int i=0;i<(DROP_NUM - nowDropEquip.length) && i<nowDropItem.length;i++)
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
	        state=STATE_SHOW_DROP;
	    	
		}else{
			
			// This message is shown only when enemySet is empty.
			String str ="\u672c\u573a\u666f\u65e0\u4efb\u4f55\u6389\u843d";
			showMessage_V_CENTER(str,(byte)0);
		}
	}

	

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
			int first = DropList.getFirstIndexShown();
			for (int i=0;i<DROP_NUM && first+i<DropList.getItemNum();i++)
			{
				
				// Slots from DROP_NUM - IconChange onward show item icons, and the earlier slots
				// show equipment icons.
				if(i>=DROP_NUM-IconChange){
					gameMenu.drawItemIcon(g, x+7,y+i*ih+16+11, DropIcon[i], nowDropItem[first+i-nowDropEquip.length].data.quality) ;
				}else{
					gameMenu.drawEquipIcon(g, x+7,y+i*ih+16+11, DropIcon[i], nowDropEquip[first+i].data.quality) ;
				}
			}

			int format[] ={0xFEFF4C,0x000000,1 };
			int focusFormat[] = {0xFEFF4C,0x000000,1 };
			
			 Common.setUIClip(g);
			 Tool.fillRect(g, x+30, y+16+11+index*18, 140, 18, 0xDCB669, 0xDCB669, true);
			 DropList.setStrsColour(StrColour);
		     DropList.draw(g, x+32, y+16+11, format, focusFormat, (byte)1);      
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
	 * An image is set up only when its ID is not "". When an image is given, its direction string
	 * must not be empty: u, d, l and r map to 0 to 3, and any other letter keeps the old direction.
	 */
	public void script_startVS(int type, boolean bDrawLine, String ImageId1, int img1X,
			int img1Y, String img1Dir, int img1Speed, int img1moveRange, String ImageId2, int img2X,
			int img2Y, String img2Dir, int img2Speed, int img2moveRange, boolean bRightKeyClose) {
		vs_img1Move=0;
		vs_img2Move=0;
		vs_time=0;
		vs_type=type;
		if (!ImageId1.equals(""))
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
		
		if (!ImageId2.equals(""))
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
		vs_bRightKeyClose=bRightKeyClose;
		// preState is taken before scriptPause() and scriptContinueGameState after it, so the two
		// differ if scriptPause() changes state.
		preState=state;
		scriptPause();
		scriptContinueGameState=state;
		state=STATE_SHOW_VS;
	}
	public void script_ClearVS() {
		vs_type=0;
		vs_bDrawLine= false;
		vs_bRightKeyClose= false;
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
		        Tool.fillRect(g, 0, slY1, uiWidth, 80, 0x251301, 0x251301, true);
		        drawSpeedLine(g,0, slY1, Tool.countTimes % 3);
			}
			g.setClip(0, slY1, uiWidth,80);
	        g.drawImage(vs_img1, vs_img1X, vs_img1Y, 0);
		}
		if(vs_img2!=null){
			Common.setUIClip(g);
			int slY2 = 180;
			slY2=140;
			if(vs_bDrawLine)
			{
		        Tool.fillRect(g, 0, slY2, uiWidth, 80, 0x010726, 0x010726, true);
			    // Adding 1 makes the lower band show a different layout from the upper band in the
			    // same frame.
			    drawSpeedLine(g,0, slY2 , (Tool.countTimes + 1) % 3);
			}
	        g.setClip(0, slY2, uiWidth, 80);
	        g.drawImage(vs_img2, vs_img2X, vs_img2Y, 0);
		}
	}
	
	public void cycleShowVs() {
		refreshSceneElements();
		// Without right-key close, the scene closes itself 5 cycles after both images reach their
		// range. An absent image counts as done only when its range is 0.
		if(!vs_bRightKeyClose&&vs_img1Move>=vs_img1MoveRange&& vs_img2Move>=vs_img2MoveRange){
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
