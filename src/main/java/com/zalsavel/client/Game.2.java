package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.TaskData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ResPak;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Sound;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;
import com.zalsavel.common.styledtext.StyledText;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.script.ScriptProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Game extends Canvas implements Runnable, ScriptProcessor {
    int hour;
    public static byte state;
    public static Game instance;
    Thread thread;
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
    public boolean bScriptPuse;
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
    /**
     * The size is written as 2 but must equal SAY_LINE_NUM, as sayOpenLineTimes does.
     */
    int[] fgMessOpenLineTimes = new int[2]; // SAY_LINE_NUM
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
    public Image img_cgReutrn;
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
        Common.initUIBounds(0,0, 320, 240);
        Common.init();

        Tool.init();


        qqNet = new QQNetWork(DoMidlet.instance, DoMidlet.display, this, Integer.parseInt(gameID), cpID);
        initQQSms();
        // The slot headers are loaded, or created, before anything can call saveDbList or
        // saveRecord.
        loadDbList();
        fight = new Fight2();
        loadGameSet();

     
        state = 0;

        logoImg = Tool.createImage("/sp.png");
    }






    public void start() {
        // A second call does nothing while a thread exists, so only one game loop is ever started.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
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
}
