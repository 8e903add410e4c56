/*
 * Runs one turn-based battle, from loading its resources to the reward screen and teardown.
 * gotoFight stores the two teams and enters STATE_LOAD; each later call to cycle then either
 * performs one loading step or, in STATE_WAIT, adds each sprite's agile to its curAttackTime until
 * one reaches 100 and takes its turn in STATE_ROLE_ACT, STATE_ENEMY_ACT or STATE_PET_ACT, whose
 * subState steps through buff upkeep, order choice, target choice and execution. handleKey feeds
 * key presses into the same state and subState, and draw renders whatever they describe. A won
 * fight goes through setFightWin twice (experience text, then drop text) before fightOver releases
 * teams and images. The turn owner (static activateRole or activateEnemy), the chosen skill
 * fightSkill, the target cursor selectTarIndex and window selectTarList, and the static pools for
 * floating numbers and screen effects are shared by all these paths, and a new turn owner is
 * picked only after a turn returns to STATE_WAIT.
 */
package com.zalsavel.fight2;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.Enemy;
import com.zalsavel.client.Equip;
import com.zalsavel.client.Game;
import com.zalsavel.client.GameMenu;
import com.zalsavel.client.GameRectPack;
import com.zalsavel.client.Item;
import com.zalsavel.client.RareEquip;
import com.zalsavel.client.Role;
import com.zalsavel.client.data.DropData;
import com.zalsavel.client.data.EnemyData;
import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fight2 {

    public static final String[] STR_ROLE_MENU = {"攻击", "魔法", "物品", "商店", "逃跑", "灭"};
    public static final String[] STR_EQUIP_MENU = {"攻击", "物品", "商店", "逃跑", "灭"};
    /**
     * Shown by roleHandleKey when Game.keyKillall is set and the focused menu position is not 0;
     * the cursor is then forced back to position 0.
     */
    public static final String STR_KILL = "请使用“绝”来消灭敌人。";

    public static final String STR_ATTACK = "攻击";
    public static final String STR_USEING = "使用了";
    public static final String STR_CRIT = "会心一击";
    public static final String STR_ON_MP = "真气不足！";
    public static final String STR_ON_SP = "天力不足！";
    /**
     * Offered through Game.instance.showChoice with STR_YES_NO, only when Game.bBuyMust is set and
     * the bag's yuanShen is below the skill's required SP; without bBuyMust the plain STR_ON_SP
     * message is shown instead.
     */
    public static final String STR_ON_SP_BUY = "天力不足！是否购买？";
    public static final String STR_ON_MONEY = "金钱不足！";
    public static final String STR_ON_HAVE_SKILL = "您还没有学会技能！";
    public static final String STR_ON_HAVE_SP = "您还不能使用天力技能！";
    public static final String STR_ON_HAVE_ITEM = "您没有可以使用的物品！";
    public static final String STR_RARE_SKILL = "神器没有技能可以使用！";
    public static final String STR_GET_MONEY = "获得金钱";
    public static final String STR_GET_EXP = "获得经验";
    public static final String STR_LVUP_TO = "提升至";
    public static final String STR_LV = "级";
    public static final String STR_GET = "获得";
    public static final String STR_LEN = "习得";
    public static final String STR_ON_STEAL = "什么都没有偷到";
    public static final String STR_GAME_OVER = "队伍全灭!";
    /**
     * Flee messages: STR_FLEE_WIN when a flee item is used while noFlee is false, STR_NO_FLEE when
     * noFlee blocks it, and STR_BUT_FLEE when the bag holds none of item data 11 (see
     * setWaitOrder).
     */
    public static final String STR_FLEE_WIN = "使用了风行丹逃跑成功！";
    public static final String STR_NO_FLEE = "本次战斗无法逃跑！";
    public static final String STR_BUT_FLEE = "请到商店购买风行丹";
    public static final String STR_NO_EXPOSE = "功能未开启！";

    /**
     * Rank titles indexed by level / 10 in setFightWin; the ten entries cover levels 0 to 99.
     * Level 37 is written as 7, the star character and strLvName[3]; level 40 has remainder 0 and
     * is written as strLvName[4] alone.
     */
    public static String[] strLvName = {"御师", "天师", "天尊", "天宗", "天精", "天虚", "天道", "天王", "天帝", "天神"};

    /**
     * Choice labels for the SP purchase prompt, which is opened with Game.bdrawFight set to true;
     * gotoFight and fightOver set that flag back to false.
     */
    public static final String[] STR_YES_NO = {"是", "否"};
    /**
     * Scrolling description box shared by the skill and item screens. upDataItemDescribe and
     * upDataSkillDescribe replace it on every focus change, confirm and cancel set it to null, and
     * drawSkill and drawItem draw it without a null check, so it must be rebuilt before those
     * subStates are drawn.
     */
    ScrollStyledText itemDescribe;
    //************************************************
    public static final byte TITLE_HEIGHT = 16;
    public static final int BACK_COLOUR = 0x412B13;        //对话框背景
    /**
     * Outer and inner colours for drawStrokeRect, which paints the scroll-bar thumb: element 0
     * fills the whole rectangle, element 1 refills it inset by one pixel.
     */
    public static final int[] RECT_STYLR_YELLOW = {0xBFB327, 0xE3D843};
    public static final int[] RECT_STYLR_BLACKBULL = {0x002C57, 0x0E3F71};
    /**
     * Style of the result text that setFightWin builds into dropList.
     */
    public static final Style STYLE_DROP_TEXT = new Style(0xffffff, 0x000000, (byte) 1);
    //***********************************************
    public static final int[] ROLE_HP_COLOUR = {0xff6666, 0xff0000};
    public static final int[] ROLE_MP_COLOUR = {0x3333ff, 0x0000ff};
    public static final int[] ROLE_SP_COLOUR = {0xffcc00, 0xf6ff00, 0xffcc00, 0xf4952c};
    //-------------------------------------------------
    public boolean isUpRank = false;
    /**
     * Filled by setFightWin: slot i holds the Role.ID of roleTeam[i] when that role moved into a
     * new block of ten levels during this fight and -1 otherwise, and isUpRank turns true when any
     * slot is filled. Its three slots match the three role positions initRoleCoord can place.
     */
    public int[] UpRankTeam = {-1, -1, -1};
    //-------------------------------------------------
    public static final byte ITEM_ICON_NUM = 10;
    //物品品质颜色
    public static final int[] QUALITY_COLOUR = {0xffffff, 0x05e200, 0x8000af, 0xff6600};
    /**
     * Colour markup prefixes in the same order as QUALITY_COLOUR, indexed by item quality in
     * upDataItemDescribe and closed with "</c>"; a quality outside 0 to 3 has no entry in either
     * array.
     */
    public static final String[] STR_ITEM_COLOUR = {"<c=ffffff,000000,1>", "<c=05e200,000000,1>", "<c=8000af,000000,1>",
            "<c=ff6600,000000,1>"};
    public static final Style STYLE_NATURE_ITEM = new Style(0xffffff, 0x000000, (byte) 0);

    //*************************************************
    public boolean bGod;

    //------------------------------------------------
    public boolean bFightOver;
    /**
     * When Game.bBuyMust is set, setFightLose opens Game.instance.gotoSmsUI((byte) 3) on a team
     * wipe instead of losing, unless bMustLose is true.
     */
    public boolean bMustLose;
    /**
     * Set to FIGHT_WIN or FIGHT_LOSE by isFightWin, isFightLose, setFightLose and the flee paths;
     * cycle and resultHandleKey branch on it in STATE_RESULT. A successful flee also counts as
     * FIGHT_WIN.
     */
    public byte fightResult;
    public static byte FIGHT_WIN = 0;
    public static byte FIGHT_LOSE = 1;
    /**
     * Blocks both flee routes, the flee order and the flee item, with STR_NO_FLEE; fightOver
     * resets it to false, so it has to be set again for each battle that forbids fleeing.
     */
    public boolean noFlee;        //不可逃跑
    public String fightOverScript;
    /**
     * While str_steal is non-null drawPrompt shows it in place of screenPrompt; cycleScreenPrompt
     * decrements stealTime every frame and drops str_steal once stealTime is 0 or below, so
     * stealTime is the display length in frames.
     */
    public static String str_steal;
    public static int stealTime;
    //滑动指示条-标画长度
    public static final short NUM_AGILE_WIDTH = 260;

    //***********************************************
    public static boolean bfgMess;

    //************************************************
    //状态（战斗状态机）
    public byte state;
    /**
     * Top-level battle states. STATE_LOAD runs cycleLoading once per frame, STATE_WAIT advances
     * the speed bars, each act state belongs to one side's turn, and STATE_RESULT shows rewards or
     * ends a lost fight. state is written only through setState.
     */
    public static final byte STATE_LOAD = 0;
    public static final byte STATE_MESSAGE = 1;
    public static final byte STATE_WAIT = 2;
    public static final byte STATE_ROLE_ACT = 3;
    public static final byte STATE_ENEMY_ACT = 4;
    public static final byte STATE_PET_ACT = 5;
    public static final byte STATE_RESULT = 6;
    //子状态
    byte subState;
    /**
     * Steps within a turn. Roles use all of them; enemies use CYCLE_BUFF, WAIT_ORDER and
     * EXECUTE_ORDER; the pet uses WAIT_ORDER, then SELECT_TARGET while waiting for its skill's
     * release frame, then EXECUTE_ORDER.
     */
    public static final byte SUBSTATE_CYCLE_BUFF = 0;
    public static final byte SUBSTATE_WAIT_ORDER = 1;
    public static final byte SUBSTATE_SELECT_TARGET = 2;
    public static final byte SUBSTATE_SELECT_SKILL = 3;
    public static final byte SUBSTATE_SELECT_SP = 4;
    public static final byte SUBSTATE_SELECT_PROP = 5;
    public static final byte SUBSTATE_EXECUTE_ORDER = 6;
    //************************************************
    //游戏场景大小
    public static int gameWidth;
    /**
     * Battlefield size, copied from Game.uiWidth and Game.uiHeight at the first loading step;
     * sprite coordinates, centred menus and full-screen fills are computed from it, while uiWidth
     * and uiHeight below are fixed at 176 by 208 and size the menu panels.
     */
    public static int gameHeight;

    //***************************************************
    public static int uiWidth;
    public static int uiHeight;
    //坐标
    private int[] roleCoord;
    /**
     * Flat x,y pairs filled by initRoleCoord and initEnemyCoord: member i stands at (coord[i * 2],
     * coord[i * 2 + 1]).
     */
    private int[] enemyCoord;

    //战斗精灵排列索引（动画绘制顺序）
    private int[] sp_PosY;            //排序值数据
    /**
     * Per-frame draw order: processCycleFight copies each sprite's finalPosY into sp_PosY with its
     * position in sprites into sp_index and sorts both together, so drawFight paints sprites with
     * smaller y first and lower ones on top.
     */
    private int[] sp_index;        //排序索引
    //头部绘制时-排列索引
    private int[] hd_PosX;            //排序值数据
    /**
     * Same scheme for the speed bar, keyed by headPosX, so icons further along the bar are painted
     * last.
     */
    private int[] hd_index;        //排序索引
    //***************************************************
    public FightSprite2[] roleTeam;
    /**
     * Enemy sprites in enemySet order; getDrop writes dropSign into enemyTeam[i] using the same
     * index as enemySet[i].
     */
    FightSprite2[] enemyTeam;
    /**
     * Latest chosen target array; drawSelectTarget marks those of its members whose bOptfor is
     * set.
     */
    FightSprite2[] aimSprite;
    /**
     * Every sprite that is advanced, timed and drawn: the roleTeam entries of TYPE_ROLE, all
     * enemies and the rare-equip pet. Roles of other types stay in roleTeam for the status panel
     * and targeting but are not in this list, so processCycleAgile never gives them turns.
     */
    Vector sprites = new Vector();

    private Role[] roleSet;
    private Enemy[] enemySet;
    /**
     * Static turn owners set by processCycleAgile; most role and enemy methods read these rather
     * than taking a parameter, and fightOver sets both to null.
     */
    private static FightSprite2 activateRole;
    private static FightSprite2 activateEnemy;
    /**
     * Number of role slots; both branches of gotoFight set it to roleSet.length, and it sizes
     * roleTeam and img_head.
     */
    private int roleNum;
    /**
     * Built in loading step 6 only when Role.bRareEquip() is true; it has its own coordinates
     * (petCoord) and its own turns (STATE_PET_ACT).
     */
    FightSprite2 rareEquipPet;        //宠物坐标需要单独处理

    int[] petCoord;        //Pet坐标
    /**
     * Cursor into roleTeam or enemyTeam for single-target choice; detectionEnemyIndex and
     * detectionRoleIndex move it off dead members, and it returns to 0 when a turn ends or a
     * choice is cancelled.
     */
    int selectTarIndex;
    /**
     * Multi-target window holding indices into the targeted team: initTargetList starts it at
     * 0..num-1, setTarList shifts all slots together, and detectionEnemyList or detectionRoleList
     * push slots off dead or repeated members.
     */
    int[] selectTarList;

    //----------------------------------------------
    public boolean bPoison;
    /**
     * Frame counter for the poison tick at the start of a turn; bPoison records that the active
     * sprite's poisonCycle already ran this turn, and processCycleAgile clears it when the next
     * role or enemy takes a turn.
     */
    public int poisonTime;
    /**
     * Passed to setDeBuff with 0 rounds to clear poison.
     */
    public static final byte POI_NONE = FightSprite2.LIGHT_POISON;

    //--------------------------------------------------------
    public static Hashtable resCacheFight = new Hashtable();
    /**
     * Visible rows of the skill list; longer lists scroll inside XList.
     */
    public static final byte SKILL_SHOW_MAX = 0x05;
    public static final short SKILL_UI_WIDTH = 176;
    /**
     * Shared skill player: processCycleFight advances it every frame, draw paints it, and
     * releaseSkill starts an effect for a caster whose targets were set before the call.
     */
    public static FightSkill2 skill = new FightSkill2();

    //技能数据
    SkillData fightSkill;    //计算游戏数值时使用
    /**
     * Built by initSkillList or initSpList from each SkillData's string form; its focus index
     * selects into the matching Vector, so drawSkill must read the same mp_skill or sp_skill
     * Vector in the same order.
     */
    private XList skillList;
    /**
     * Last focus in skillList; stored into activateRole.skillIndex when an MP skill is confirmed,
     * so initSkillList reopens the list at the same entry next time.
     */
    private int skillIndex;
    //-------------------------------------------------------

    //--------------------------------------------------------
    //所有道具-物品栏
    public static final byte ITEM_ROW = 0x04;
    /**
     * Item grid of 4 visible rows by 5 columns: item i of the list sits at column i % 5 and row i
     * / 5, so item 12 is at row 2, column 2.
     */
    public static final byte ITEM_RANK = 0x05;

    /**
     * Items usable in battle, taken from Game.bag.getFightItem(); naItem is the one under the grid
     * focus.
     */
    private Vector items;
    private Item naItem;
    GameRectPack itemPack;
    /**
     * Frames left after an item is used (12 for a normal item, 10 for a flee item); the item's
     * outcome is applied when it reaches 0 in cycleRoleExeCuteOrder.
     */
    private int useItemTime;
    /**
     * Frames left for the flee order; the fight ends as a win when it reaches 0.
     */
    private int fleeTime;
    //------------------------------------------------------
    //屏幕效果
    public String screenPrompt;        //屏幕中央提示信息

    /**
     * Screen effect types for setFillScreen: FILL_DOWN paints screenColour behind the sprites,
     * FILL_TOP paints it over them, SHAKE moves the background, BORDER flashes img_screenShine at
     * the corners.
     */
    public static final byte SCREEN_NONE = 0;
    public static final byte SCREEN_FILL_DOWN = 1;        //屏幕背景颜色填充-注意颜色的透明度设置
    public static final byte SCREEN_FILL_TOP = 2;            //屏幕前景颜色填充(用于黑屏处理等)
    public static final byte SCREEN_SHAKE = 3;            //屏幕的抖动
    public static final byte SCREEN_BORDER = 4;            //屏幕边框闪烁

    /**
     * setFillScreen sets both fill fields to the same type together, and each draw method acts
     * only on its own matching type.
     */
    public static byte downFillType;
    public static byte topFillType;
    public static int screenColour;        //填充屏背景颜色
    //********************************************************
    public static int shakeX;
    public static int shakeY;
    /**
     * Offsets added to shakeY; cycleFillScreen reads only the first three entries.
     */
    public static int[] shakeValue = {2, -2, 2, -2};    //扭动大小
    public static byte shakeTime;
    public static final byte SHAKE_TOTAL_TIME = 4;        //屏幕扭动总时间
    //********************************************************
    public static byte shineType;                //闪烁效果的类型
    /**
     * Counts down from SHINE_TOTAL_TIME; the border is drawn only on frames where shineTime % 4 ==
     * 2.
     */
    public static byte shineTime;
    public static final byte SHINE_TOTAL_TIME = 4;        //闪烁时间
    //*********************************************************

    //战斗过程中--定时文字变化显示类型
    public static final byte NUM_HURT = 1;            //伤血
    public static final byte NUM_HP = 2;                //回血
    public static final byte NUM_MP = 3;                //回蓝
    public static final byte NUM_CRIT = 4;            //会心
    //*******************************************************
    //战斗结束后--掉落物品等------------------------------------------
    private int dropMoney;    //掉落钱
    /**
     * Experience for the whole fight, summed in getDrop over all enemies and doubled when
     * Game.bDoubleExp is set; each eligible role receives the full value rather than a share.
     */
    public int dropExp;    //掉落的经验
    private Vector dropItem = new Vector();        //掉落的物品
    private Vector dropEquip = new Vector();        //掉落的装备
    /**
     * Two-step result screen: FG_OVER_EXP shows experience, money and level-ups; after OK,
     * resultHandleKey switches to FG_OVER_PROP and setFightWin runs again to show item drops.
     */
    byte fgOverState;
    /**
     * Newline-separated names of every dropped item and equipment, built at the end of getDrop; it
     * stays empty when nothing dropped, which lets setFightWin skip the second screen.
     */
    public String strDropItem = "";            //掉落物品提示文本
    private static final byte FG_OVER_EXP = 0;        //第一步掉经验
    private static final byte FG_OVER_PROP = 1;    //第二步结束战斗
    ScrollStyledText dropList;
    /**
     * Pixel height of the result text block: 16 per line plus 20, used to centre the box in draw
     * and size it in drawDrop.
     */
    private int dropH;
    //*******************************************************

    //************************************************
    //界面资源
    Image img_fightIcon;
    /**
     * Battle background; cycleLoading does not assign it and clearRes does not clear it, but
     * drawFight reads its size, so it must be set before battle drawing starts.
     */
    public static Image imgFightBack;
    /**
     * Digit strips for floating numbers; drawShowNum divides img_bloodNum's width by 10 for the
     * heal and mana strips too, so those strips need the same digit width.
     */
    public static Image img_bloodNum;
    public static Image img_hpNum;
    public static Image img_mpNum;
    public static Image img_critNum;
    public static Image img_critFont;
    Image img_screenShine;
    public static Image[] img_leaf;
    Image img_fightMenu;
    Image img_agileBack;
    Image img_fightOption;
    Image img_targetIcon;
    private Image img_scrollBar;
    private Image img_skillIcon;
    private Image img_menuNameBack;    //界面文字标题背景
    private ActionSet titleAs;                            //标题动画
    private Image img_num_w;
    private Image img_xiegang_w;
    private Image[] img_head;            //人物头像
    /**
     * Death effect for enemies: upDataEnemyDie starts a Particle on it with second argument 1 when
     * the enemy had a drop and 0 otherwise.
     */
    public static ActionSet dropAs;

    private Image img_itemBack;        //物品栏背景
    private Image img_itemIcon;        //物品图标
    private Image img_selectIcon;    //选中图标
    private Image img_buff;

    //************************************************
    int loadingTime;            //加载次数（此为频率）：加载时屏幕表现，进度条形式

    //--------------------------------------------------------

    public Fight2() {
        // bFightOver starts true so processCycleFight does nothing until gotoFight has set up a
        // battle.
        bFightOver = true;
    }

    /**
     * Stores the teams, resets per-fight flags and floating numbers and enters STATE_LOAD; the
     * sprites themselves are built later by cycleLoading. It expects one to three roles and one to
     * three enemies, the only counts initRoleCoord and initEnemyCoord give coordinates for.
     */
    public void gotoFight(Role[] rTeam, Enemy[] eTeam) {
        roleSet = rTeam;
        enemySet = eTeam;
        fgOverState = FG_OVER_EXP;

        bGod = false;

        Game.bdrawFight = false;
        // Once-per-fight flags for own-side SP skills, indexed by sortID - 1 in roleHandleKey;
        // clearing all three lets each such skill be used again in this fight.
        FightSkill2.bRelease[0] = false;
        FightSkill2.bRelease[1] = false;
        FightSkill2.bRelease[2] = false;

        //***************************************************
        if (Role.bRareEquip()) {
            // With a rare equip the pet's buffs are prepared before the pet sprite is created in
            // loading step 6; roleNum gets the same value in both branches.
            FightSprite2.setFightBuff(Role.pet);
            roleNum = roleSet.length;
        } else {
            roleNum = roleSet.length;
        }
        selectTarIndex = 0;
        bFightOver = false;
        loadingTime = 0;
        clearShowNum();
        setState(STATE_LOAD);
    }

    /**
     * Runs one loading step per frame, chosen by loadingTime, then increments it; steps 9 and 14
     * to 19 do nothing, so loading takes 21 frames and draw shows loadingTime / 20 as progress.
     * Order matters: step 2 needs gameWidth from step 0, step 5 must read enemySet after enemyTeam
     * exists and before enemySet is released, and step 6 sizes the sort arrays only after the pet
     * may have joined sprites.
     */
    private void cycleLoading() {
        switch (loadingTime) {

            case 1:
            case 0:
                // Steps 0 and 1 both run this reset; running it twice gives the same result.
                resCacheFight.clear();
                gameWidth = Game.uiWidth;
                gameHeight = Game.uiHeight;
                uiWidth = 176;
                uiHeight = 208;
                shakeX = 0;
                shakeY = 0;
                break;
            case 2:
                //场景Sprite
                roleTeam = new FightSprite2[roleNum];
                initRoleCoord();
                // roleTeam is sized by roleNum but filled up to roleSet.length; gotoFight makes
                // the two equal, so every slot gets a sprite.
                for (int i = 0; i < roleSet.length; i++) {
                    roleTeam[i] = new FightSprite2(roleSet[i],
                            roleCoord[i * 2], roleCoord[i * 2 + 1]);
                    // Of the roles, only TYPE_ROLE sprites join sprites; see the sprites field.
                    if (roleTeam[i].type == FightSprite2.TYPE_ROLE) {
                        sprites.addElement(roleTeam[i]);
                    }
                }
                break;
            case 3:

                //顺应敌我排列秩序
                enemyTeam = new FightSprite2[enemySet.length];
                initEnemyCoord();
                for (int i = 0; i < enemyTeam.length; i++) {
                    enemyTeam[i] = new FightSprite2(enemySet[i],
                            enemyCoord[i * 2], enemyCoord[i * 2 + 1], roleSet[0].level);
                    sprites.addElement(enemyTeam[i]);
                }
                break;
            case 4:
                //技能动画加载------------------------
                for (int i = 0; i < roleTeam.length; i++) {
                    if (roleTeam[i] != null) {
                        roleTeam[i].loadRoleSkill();        //人物技能ActionSet
                    }
                }
                break;
            case 5:
                for (int i = 0; i < enemyTeam.length; i++) {
                    enemyTeam[i].loadEnemySkill();        //敌人技能ActionSet
                }
                // getDrop reads enemySet and writes dropSign into enemyTeam, so it has to run
                // here, after step 3 and before enemySet is released on the next line.
                getDrop();
                enemySet = null;
                break;
            case 6:
                //宠物加载
                if (Role.bRareEquip()) {
                    rareEquipPet = new FightSprite2(Role.pet, petCoord[0], petCoord[1]);
                    rareEquipPet.loadPetSkill();        //宠物技能
                    sprites.addElement(rareEquipPet);
                }
                setheadRand();
                // Sized after the pet is appended so every sprite has a slot; processCycleFight
                // indexes these arrays by position in sprites.
                sp_PosY = new int[sprites.size()];
                sp_index = new int[sprites.size()];
                hd_PosX = new int[sprites.size()];
                hd_index = new int[sprites.size()];
                break;
            case 7:
                //UI&其他
                //基本数据&图片加载
                img_fightIcon = Game.instance.resPak.loadImage("/fighticon" + Game.IMG_TYPE);
                img_skillIcon = Game.instance.resPak.loadImage("/jineng" + Game.IMG_TYPE);
                img_scrollBar = Game.instance.resPak.loadImage("/bar" + Game.IMG_TYPE);
                img_menuNameBack = Game.instance.resPak.loadImage("/biao" + Game.IMG_TYPE);

                //标题
                Image[] titleimgs = new Image[1];
                titleimgs[0] = Game.instance.resPak.loadImage("/biaoti" + Game.IMG_TYPE);
                byte[] data = Game.instance.resPak.getBytes("/biaoti.a2");
                titleAs = ActionSet.createActionSet(data, titleimgs);

                //数值
                img_num_w = Game.instance.resPak.loadImage("/num_white" + Game.IMG_TYPE);
                img_xiegang_w = Game.instance.resPak.loadImage("/xiegang_w" + Game.IMG_TYPE);

                // One head image per role slot: a TYPE_ROLE uses its player's sortID in the file
                // name (sortID 2 gives "/z_2" plus Game.IMG_TYPE) and any other type uses id 3.
                img_head = new Image[roleNum];
                for (int i = 0; i < img_head.length; i++) {
                    int id = 0;
                    if (roleTeam[i].type == FightSprite2.TYPE_ROLE) {
                        id = roleTeam[i].player.sortID;
                    } else {
                        id = 3;
                    }
                    img_head[i] = Game.instance.resPak.loadImage("/z_" + id + Game.IMG_TYPE);
                }

                img_itemBack = Game.instance.resPak.loadImage("/itemback" + Game.IMG_TYPE);
                img_itemIcon = Game.instance.resPak.loadImage("/yao" + Game.IMG_TYPE);
                img_selectIcon = Game.instance.resPak.loadImage("/xiaojian" + Game.IMG_TYPE);
                break;
            case 8:

                //公共部分（效果处理等）
                Image[] imgs = new Image[7];
                // fightLightAs is loaded once and kept across fights, since neither clearRes nor
                // fightOver clears it; the three transformation action sets below are rebuilt
                // every fight.
                if (FightSprite2.fightLightAs == null) {
                    String actionFile = Game.ACTION_PATH + "eff_qun" + ".a2";

                    imgs[0] = Tool.createImage(Game.ACTION_PATH + "zhongdupaopao" + Game.IMG_TYPE);
                    imgs[1] = Tool.createImage(Game.ACTION_PATH + "xiaoemo" + Game.IMG_TYPE);
                    imgs[2] = Tool.createImage(Game.ACTION_PATH + "hunshui" + Game.IMG_TYPE);
                    imgs[3] = Tool.createImage(Game.ACTION_PATH + "xuanyun2" + Game.IMG_TYPE);
                    imgs[4] = Tool.createImage(Game.ACTION_PATH + "zi1" + Game.IMG_TYPE);
                    imgs[5] = Tool.createImage(Game.ACTION_PATH + "eff_qun" + Game.IMG_TYPE);
                    imgs[6] = Tool.createImage(Game.ACTION_PATH + "eff19" + Game.IMG_TYPE);

                    FightSprite2.fightLightAs = ActionSet.createActionSet(actionFile, imgs);
                }
                img_buff = Game.instance.resPak.loadImage("/biao2" + Game.IMG_TYPE);
                String actionFile = Game.ACTION_PATH + "bianhua1" + ".a2";
                imgs = new Image[2];
                imgs[0] = Tool.createImage(Game.ACTION_PATH + "xiaodongwu" + Game.IMG_TYPE);
                imgs[1] = Tool.createImage(Game.ACTION_PATH + "yun" + Game.IMG_TYPE);
                FightSprite2.sheepAs = ActionSet.createActionSet(actionFile, imgs);

                actionFile = Game.ACTION_PATH + "bianhua2" + ".a2";
                imgs[0] = Tool.createImage(Game.ACTION_PATH + "xiaodongwu" + Game.IMG_TYPE);
                imgs[1] = Tool.createImage(Game.ACTION_PATH + "yun" + Game.IMG_TYPE);
                FightSprite2.pigAs = ActionSet.createActionSet(actionFile, imgs);

                actionFile = Game.ACTION_PATH + "bianhua3" + ".a2";
                imgs[0] = Tool.createImage(Game.ACTION_PATH + "xiaodongwu" + Game.IMG_TYPE);
                imgs[1] = Tool.createImage(Game.ACTION_PATH + "yun" + Game.IMG_TYPE);
                FightSprite2.tortoiseAs = ActionSet.createActionSet(actionFile, imgs);

                break;
            case 10:
                //ui其他资源文件
                img_fightOption = Tool.createImage(Game.IMG_PATH + "z_l" + Game.IMG_TYPE);
                img_targetIcon = Tool.createImage(Game.IMG_PATH + "targeticon" + Game.IMG_TYPE);
                break;
            case 11:
                //数值
                img_critNum = Tool.createImage(Game.IMG_PATH + "bao_s" + Game.IMG_TYPE);        //会心-数值
                img_critFont = Tool.createImage(Game.IMG_PATH + "bao" + Game.IMG_TYPE);        //会心-2个字
                img_bloodNum = Tool.createImage(Game.IMG_PATH + "huang" + Game.IMG_TYPE);        //黄色-扣血
                img_hpNum = Tool.createImage(Game.IMG_PATH + "lv" + Game.IMG_TYPE);                //绿色-回血
                img_mpNum = Tool.createImage(Game.IMG_PATH + "lan" + Game.IMG_TYPE);
                break;
            case 12:
                //ui或者效果
                img_screenShine = Tool.createImage(Game.IMG_PATH + "screenshine" + Game.IMG_TYPE);

                img_fightMenu = Tool.createImage(Game.IMG_PATH + "z_h" + Game.IMG_TYPE);
                img_agileBack = Tool.createImage(Game.IMG_PATH + "minjiebeijing" + Game.IMG_TYPE);    //敏捷背景
                break;
            case 13:
                String asFile = Game.ACTION_PATH + "si" + ".a2";
                Image[] dropimgs = new Image[1];
                dropimgs[0] = Tool.createImage(Game.ACTION_PATH + "yan1" + Game.IMG_TYPE);
                dropAs = ActionSet.createActionSet(asFile, dropimgs);
                break;
            // Final step: go to the message state when bfgMess is set, otherwise straight to the
            // speed-bar wait.
            case 20:
                //加载完成
                if (bfgMess) {
                    setState(STATE_MESSAGE);
                } else {
                    setState(STATE_WAIT);
                }
                break;
            default:
                break;

        }
        loadingTime++;
    }

    /**
     * Drops the image and action-set references loaded for the fight so the next fight loads them
     * again; fightOver itself nulls tortoiseAs, while fightLightAs, sheepAs and pigAs keep their
     * values.
     */
    private void clearRes() {
        img_fightIcon = null;
        img_bloodNum = null;
        img_screenShine = null;
        img_leaf = null;
        img_fightMenu = null;
        img_agileBack = null;
        img_fightOption = null;
        img_targetIcon = null;
        img_scrollBar = null;
        img_skillIcon = null;

        img_menuNameBack = null;
        titleAs = null;
        img_num_w = null;
        img_xiegang_w = null;

        img_hpNum = null;
        img_mpNum = null;
        img_critNum = null;
        img_critFont = null;

        img_leaf = null;
        img_num_w = null;

        img_head = null;

        dropAs = null;

        img_itemBack = null;
        img_itemIcon = null;
        img_selectIcon = null;        //物品示意选择箭头
    }

    /**
     * Places roles on the right, measured from gameWidth: with gameWidth 240 and three roles they
     * stand at (180,137), (195,170) and (180,100), so the middle member steps forward, and the pet
     * goes to (210,100). Counts other than 1 to 3 leave roleCoord as it was.
     */
    private void initRoleCoord() {
        switch (roleNum) {
            case 1:
                roleCoord = new int[2];
                roleCoord[0] = gameWidth - 45;
                roleCoord[1] = 130;
                break;
            case 2:
                roleCoord = new int[4];
                roleCoord[0] = gameWidth - 60;
                roleCoord[1] = 100;
                roleCoord[2] = gameWidth - 60;
                roleCoord[3] = 170;
                break;
            case 3:
                roleCoord = new int[6];
                roleCoord[0] = gameWidth - 60;
                roleCoord[1] = 137;
                roleCoord[2] = gameWidth - 45;
                roleCoord[3] = 170;
                roleCoord[4] = gameWidth - 60;
                roleCoord[5] = 100;
                break;
            default:
                break;
        }
        petCoord = new int[2];
        petCoord[0] = gameWidth - 30;
        petCoord[1] = 100;
    }

    /**
     * Mirror of initRoleCoord on the left with fixed x values that do not depend on screen width;
     * enemyTeam must already be allocated because its length picks the layout.
     */
    private void initEnemyCoord() {
        switch (enemyTeam.length) {
            case 1:
                enemyCoord = new int[2];
                enemyCoord[0] = 45;
                enemyCoord[1] = 130;
                break;
            case 2:
                enemyCoord = new int[4];
                enemyCoord[0] = 60;
                enemyCoord[1] = 100;
                enemyCoord[2] = 60;
                enemyCoord[3] = 170;
                break;
            case 3:
                enemyCoord = new int[6];
                enemyCoord[0] = 60;
                enemyCoord[1] = 110;
                enemyCoord[2] = 45;
                enemyCoord[3] = 137;
                enemyCoord[4] = 60;
                enemyCoord[5] = 170;
                break;
            default:
                break;
        }
    }

    /**
     * Resets the multi-target window to the first num team slots, so num 2 gives {0,1}; callers
     * then run a detection method to move slots off dead members.
     */
    public void initTargetList(int num) {
        selectTarList = new int[num];
        for (int i = 0; i < selectTarList.length; i++) {
            selectTarList[i] = i;
        }
    }


    /**
     * Rebuilds the player's sp_skill and mp_skill from the learned skills followed by gemSkills: a
     * skill with spUsed above 0 goes to sp_skill, any other to mp_skill. Both lists are emptied
     * first, so repeated calls add no duplicates.
     */
    public void initSkill(FightSprite2 role) {
        Vector skills = role.player.skills;
        role.player.sp_skill.removeAllElements();
        role.player.mp_skill.removeAllElements();

        if (!skills.isEmpty()) {
            for (int i = 0; i < skills.size(); i++) {
                SkillData data = (SkillData) skills.elementAt(i);
                if (data.spUsed > 0) {
                    role.player.sp_skill.addElement(data);
                } else {
                    role.player.mp_skill.addElement(data);
                }
            }
        }
        if (!role.player.gemSkills.isEmpty()) {
            skills = role.player.gemSkills;
            for (int i = 0; i < skills.size(); i++) {
                SkillData data = (SkillData) skills.elementAt(i);
                System.out.println(data.name);
                if (data.spUsed > 0) {
                    role.player.sp_skill.addElement(data);
                } else {
                    role.player.mp_skill.addElement(data);
                }
            }
        }
    }

    /**
     * Fills skillList for the magic menu and focuses the skill the active role used last; returns
     * false when the role has no MP skills so the caller can show STR_ON_HAVE_SKILL. Eight MP
     * skills give an XList of 8 entries with 5 visible rows. It reads activateRole.skillIndex, so
     * role must be the active role.
     */
    public boolean initSkillList(FightSprite2 role) {
        initSkill(role);

        Vector skills = role.player.mp_skill;
        if (!skills.isEmpty()) {
            String[] rStrs = new String[skills.size()];
            for (int i = 0; i < skills.size(); i++) {
                SkillData data = (SkillData) skills.elementAt(i);
                rStrs[i] = data.toString();
            }

            int line = rStrs.length;                                     //------------技能显示条目
            int ih = 16;
            int showMax;
            if (line > SKILL_SHOW_MAX) {
                showMax = SKILL_SHOW_MAX;
            } else {
                showMax = line;
            }
            skillList = new XList(rStrs, 176, ih, showMax, Common.dotFont);
            skillIndex = activateRole.skillIndex;
            skillList.setFocusIndex(skillIndex);
            getFocusSkill(skillIndex);
            upDataSkillDescribe(fightSkill);
            return true;
        }
        return false;
    }

    /**
     * Same for the SP menu, for a role or a rare equip; a rare equip gets a one-entry list holding
     * Game.skillDatas[angerID]. Callers pass only these two types, since any other type leaves
     * skills null. Focus starts at entry 0 every time.
     */
    public boolean initSpList(FightSprite2 role) {
        Vector skills = null;
        if (role.type == FightSprite2.TYPE_ROLE) {
            initSkill(role);
            skills = role.player.sp_skill;
        } else if (role.type == FightSprite2.TYPE_RAEQUIP) {
            skills = new Vector();
            int angerID = role.rEquip.angerID;
            skills.addElement(Game.skillDatas[angerID]);
        }
        if (!skills.isEmpty()) {
            String[] rStrs = new String[skills.size()];
            for (int i = 0; i < skills.size(); i++) {
                SkillData data = (SkillData) skills.elementAt(i);
                rStrs[i] = data.toString();
            }

            int line = rStrs.length;
            int ih = 16;
            int showMax;
            if (line > SKILL_SHOW_MAX) {
                showMax = SKILL_SHOW_MAX;
            } else {
                showMax = line;
            }
            skillList = new XList(rStrs, 176, ih, showMax, Common.dotFont);
            skillIndex = 0;
            getFocusSp(skillIndex);
            upDataSkillDescribe(fightSkill);
            return true;
        }
        return false;
    }

    /**
     * Returns false when the bag has no battle items; otherwise sizes the grid to the item count
     * and describes the focused item.
     */
    public boolean initItem() {
        items = Game.bag.getFightItem();
        if (items.isEmpty()) {
            return false;
        }
        itemPack = new GameRectPack(items.size(), ITEM_ROW, ITEM_RANK);
        upDataBagItem();
        return true;
    }

    /**
     * Heads the description with the item name in its quality colour markup followed by
     * item.toDescribe(); the box is 170 px wide and scrolls within 51 px in 17 px lines.
     */
    public void upDataItemDescribe(Item item) {
        int colourID = item.data.quality;
        int sw = 170;
        int ih = 17;
        itemDescribe = new ScrollStyledText(STR_ITEM_COLOUR[colourID] + item.data.name
                + "</c>" + item.toDescribe(), sw, Common.dotFont, STYLE_NATURE_ITEM, (byte) 1);
        itemDescribe.setScrollParam(51, ih, 1);
    }

    /**
     * Keeps the grid size in step with items and reloads naItem from the focused cell after each
     * key, so naItem always matches the focus.
     */
    public void upDataBagItem() {
        Vector item = items;
        itemPack.upDataSize(item.size());
        if (!item.isEmpty()) {
            naItem = (Item) item.elementAt(itemPack.getFocusIndex());
            upDataItemDescribe(naItem);
        } else {
            itemDescribe = null;
        }
    }

    /**
     * Applies naItem to roleTeam[selectTarIndex], the slot chosen on the target screen. Healing is
     * a flat amount plus a share of the maximum: addHpValue 50 and addHpRate 10 on hpMax 800 give
     * 50 + 80 = 130. A reviving item clears bDie first so the heal lands on the revived role;
     * poison is cleared whatever the item; one unit leaves the bag.
     */
    public void useEndItem() {
        useItemTime = 12;
        FightSprite2 role = roleTeam[selectTarIndex];

        //假设既有Item物品加血，又加BUFF，先进行加血的处理
        int hp = naItem.data.addHpValue + (naItem.data.addHpRate * role.hpMax / 100);
        int mp = naItem.data.addMpValue + (naItem.data.addMpRate * role.mpMax / 100);
        if (naItem.data.relive && role.bDie) {
            role.bDie = false;
            role.clearDeBuff();
            role.initActivate();
            role.act(FightSprite2.ACT_STAND);
        }
        // Healing and mana are skipped for a role still dead after the revive check, so no number
        // is shown over a fallen role.
        if (hp > 0 && !role.bDie) {
            role.addHp(hp);
            setShowNum(NUM_HP, hp, role);
        }
        if (mp > 0 && !role.bDie) {
            role.addMp(mp);
            setShowNum(NUM_MP, mp, role);
        }

        if (naItem.data.abnormal) {//解除异常状态
            role.clearDeBuff();
            role.initActivate();
        }
        role.setDeBuff(POI_NONE, (byte) 0);        //解毒
        Game.bag.addItem(naItem.data, -1);
    }

    public void upDataSkillDescribe(SkillData data) {
        int sw = 170;
        int ih = 17;
        itemDescribe = new ScrollStyledText(data.toDescribe(false), sw, Common.dotFont, STYLE_NATURE_ITEM, (byte) 1);
        itemDescribe.setScrollParam(62, ih, 1);
    }

    /**
     * Releases only the target array; teams stay until fightOver.
     */
    public void free() {
        aimSprite = null;
    }

    //主循环------------------------------------------
    public void cycle() {
        // Per-frame logic: one branch per state, then the screen effects and the banner update in
        // every state, so shakes and flashes keep running during loading and menus.
        switch (state) {
            case STATE_LOAD:
                cycleLoading();
                break;
            case STATE_MESSAGE:
            case STATE_WAIT:
                //逻辑中依旧处理
                processCycleFight();
                if (state == STATE_MESSAGE) {
                    if (!bfgMess) {
                        setState(STATE_WAIT);
                    }
                } else if (state == STATE_WAIT) {
                    // Speed bars advance only in STATE_WAIT, so no new turn can start while a
                    // message is open or another sprite is acting.
                    processCycleAgile();
                }
                break;
            case STATE_ROLE_ACT:
                //人物类型处理
                processCycleFight();        //战斗逻辑
                cycleRoleSet();
                break;
            case STATE_ENEMY_ACT:
                //敌人类型处理
                processCycleFight();
                cycleEnemySet();
                break;
            case STATE_PET_ACT:
                //宠物处理
                processCycleFight();
                cyclePetSet();
                break;
            case STATE_RESULT:
                //结算
                processCycleFight();
                if (dropList != null) {
                    dropList.cycle();
                }
                if (fightResult == FIGHT_LOSE) {
                    fightOver();
                }
                break;
            default:
                break;
        }
        //屏幕特效------------------------
        cycleFillScreen();
        cycleScreenPrompt();
    }

    private void processCycleAgile() {
        // Walks sprites in list order and gives the turn to a sprite whose curAttackTime has
        // reached 100. The loop does not stop at the first ready sprite, so when several are ready
        // in one pass each case runs and the last one decides state and subState. A ready role
        // checks isFightLose() first and takes the lose path on a wipe.
        for (int i = 0; i < sprites.size(); i++) {
            FightSprite2 fsprite = (FightSprite2) sprites.elementAt(i);
            if (processAgile(fsprite)) {
                switch (fsprite.type) {
                    case FightSprite2.TYPE_ROLE:
                        //人物
                        bPoison = false;
                        activateRole = fsprite;
                        if (isFightLose()) {
                            setFightLose();
                        } else {
                            setState(STATE_ROLE_ACT);
                            setSubState(SUBSTATE_CYCLE_BUFF);
                        }
                        break;
                    case FightSprite2.TYPE_ENEMY:
                        //敌人
                        bPoison = false;
                        activateEnemy = fsprite;
                        setState(STATE_ENEMY_ACT);
                        setSubState(SUBSTATE_CYCLE_BUFF);
                        break;
                    case FightSprite2.TYPE_RAEQUIP_PET:
                        //宠物攻击
                        setState(STATE_PET_ACT);
                        setSubState(SUBSTATE_WAIT_ORDER);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Adds agile to curAttackTime while it is below 100 and reports ready only on a later call,
     * once the value is 100 or more. Agile 7 at 95 makes 102 and headPosX 102 * 224 / 100 = 228
     * (drawAgileBar caps the icon at 224); the next call returns true. A dead sprite is put back
     * to 0 instead.
     */
    private boolean processAgile(FightSprite2 spr) {
        if (spr.curAttackTime < 100) {
            spr.curAttackTime += spr.agile;

            if (spr.bDie) {        //排除死亡人物
                spr.curAttackTime = 0;
                return false;
            }

            spr.headPosX = spr.curAttackTime * 224 / 100;
            return false;
        } else {
            return true;
        }
    }

    private void processCycleFight() {
        // fightOver sets bFightOver, so this return also keeps the loop away from the arrays
        // fightOver has nulled.
        if (bFightOver) {
            return;
        }
        for (int i = 0; i < sprites.size(); i++) {
            FightSprite2 fsprite = (FightSprite2) sprites.elementAt(i);
            // Keys are recorded before each sprite's own cycle, so the sort uses the positions
            // from before this frame's movement.
            sp_PosY[i] = fsprite.finalPosY;
            sp_index[i] = i;
            hd_PosX[i] = fsprite.headPosX;
            hd_index[i] = i;
            fsprite.cycle();
        }

        //动作精灵-竖向优先处理
        quickSort(sp_PosY, sp_index);
        quickSortHead(hd_PosX, hd_index);
        cycleShowNum();
        skill.cycle();
        skill.magicForceAttack();
    }

    private void processEnemyAI(FightSprite2 enemy) {
        if (enemy.bDie) {
            selectTarIndex = 0;
            setState(STATE_WAIT);
        }
        //skillFireHp：激发血线，skillFireOdds：激发几率，skillOdds：技能几率
        EnemyData data = enemy.enemyData;
        int hpNum = data.skillFireHp.length;

        //当前血线
        int attType = 0;
        // Picks the behaviour tier from HP thresholds: attType ends as the last index whose
        // skillFireHp percentage the current HP is under. With skillFireHp {100, 50, 20} and HP at
        // 30% of hpMax, indices 0 and 1 match and 2 does not, so attType is 1; when none match it
        // stays 0.
        for (int i = 0; i < hpNum; i++) {
            int hpPercent = data.skillFireHp[i];
            if (enemy.hp < (enemy.hpMax * hpPercent / 100)) {
                attType = i;
            }
        }
        //----------------------------------------------------------------------

        int useSkillOdd = Tool.getNextRnd(0, 100);
        int skillFireOdds = data.skillFireOdds[attType];
        // Below the tier's skillFireOdds the enemy casts a skill picked by Tool.getOddsResult over
        // skillOdds[attType]; otherwise it makes a plain attack on a random living role.
        if (useSkillOdd < skillFireOdds) {
            int dataID = 0;
            //查找触发技能
            int p = Tool.getOddsResult(data.skillOdds[attType], true);
            dataID = data.skillIDs[attType][p];
            SkillData skData = Game.skillDatas[dataID];

            //选择目标
            int tarNum = skData.targetNum;
            FightSprite2[] tarTeam = null;
            // Attack and other skills aim at roles: one random living role or getRoleTeam() for
            // all living roles. Own-side skills aim at enemies: one random living enemy or the
            // whole enemyTeam array. The do-while loops need at least one living member on the
            // aimed side to end.
            switch (skData.type) {
                case SkillData.TYPE_ATT:
                case SkillData.TYPE_OTHER:
                    if (tarNum == 1) {
                        int attID;
                        do {
                            attID = Tool.getNextRnd(0, roleTeam.length);
                            tarTeam = new FightSprite2[1];
                            tarTeam[0] = roleTeam[attID];
                        } while (tarTeam[0].bDie);
                    } else {
                        tarTeam = getRoleTeam();
                    }
                    break;
                case SkillData.TYPE_IST:
                    //己方
                    if (tarNum == 1) {
                        int attID;
                        do {
                            attID = Tool.getNextRnd(0, enemyTeam.length);
                            tarTeam = new FightSprite2[1];
                            tarTeam[0] = enemyTeam[attID];
                        } while (tarTeam[0].bDie);
                    } else {
                        tarTeam = enemyTeam;
                    }
                    break;
                default:
                    break;
            }

            enemy.setTarget(tarTeam);
            skill.releaseSkill(skData, enemy);

            // Set on activateEnemy rather than the enemy argument; the only caller passes
            // activateEnemy, so both name the same sprite.
            activateEnemy.order = FightSprite2.ORDER_MAGIC;
            setSubState(SUBSTATE_EXECUTE_ORDER);
        } else {
            setAimEnemySet(FightSprite2.ORDER_ATT);
            enemy.act(FightSprite2.ACT_ATTACK);
        }
        setSubState(SUBSTATE_EXECUTE_ORDER);
    }

    /**
     * Runs each frame in SUBSTATE_SELECT_TARGET and acts only once the pet's skill action reaches
     * its release point (isReleaseSkill). The skill is the pet's fixed attackID, and targets are
     * chosen as in processEnemyAI but from the pet's side.
     */
    private void petAI() {
        if (rareEquipPet.isReleaseSkill()) {
            int skillID = rareEquipPet.petData.attackID;
            SkillData data = Game.skillDatas[skillID];

            int tarNum = data.targetNum;
            FightSprite2[] tarTeam = null;
            switch (data.type) {
                case SkillData.TYPE_ATT:
                case SkillData.TYPE_OTHER:
                    if (tarNum == 1) {
                        int attID;
                        do {
                            attID = Tool.getNextRnd(0, enemyTeam.length);
                            tarTeam = new FightSprite2[1];
                            tarTeam[0] = enemyTeam[attID];
                        } while (tarTeam[0].bDie);
                    } else {
                        // Packs the living enemies into an array exactly their count: the count
                        // pass sizes it and the fill pass puts each living enemy into the first
                        // empty slot, so enemies {alive, dead, alive} give {enemyTeam[0],
                        // enemyTeam[2]}.
                        int counter = 0;
                        for (int i = 0; i < enemyTeam.length; i++) {
                            if (!enemyTeam[i].bDie) {
                                counter++;
                            }
                        }
                        tarTeam = new FightSprite2[counter];
                        for (int i = 0; i < enemyTeam.length; i++) {
                            if (!enemyTeam[i].bDie) {
                                for (int j = 0; j < tarTeam.length; j++) {
                                    if (tarTeam[j] == null) {
                                        tarTeam[j] = enemyTeam[i];
                                        break;
                                    }
                                }
                            }

                        }
                    }
                    break;
                case SkillData.TYPE_IST:
                    if (tarNum == 1) {
                        int attID;
                        do {
                            attID = Tool.getNextRnd(0, roleTeam.length);
                            tarTeam = new FightSprite2[1];
                            tarTeam[0] = roleTeam[attID];
                        } while (tarTeam[0].bDie);
                    } else {
                        int counter = 0;
                        for (int i = 0; i < roleTeam.length; i++) {
                            if (!roleTeam[i].bDie) {
                                counter++;
                            }
                        }
                        tarTeam = new FightSprite2[counter];
                        for (int i = 0; i < roleTeam.length; i++) {
                            if (!roleTeam[i].bDie) {
                                for (int j = 0; j < tarTeam.length; j++) {
                                    if (tarTeam[j] == null) {
                                        tarTeam[j] = roleTeam[i];
                                        break;
                                    }
                                }
                            }

                        }
                    }
                    break;
                default:
                    break;
            }
            rareEquipPet.setTarget(tarTeam);
            skill.releaseSkill(data, rareEquipPet);
            setSubState(SUBSTATE_EXECUTE_ORDER);
        }
    }

    /**
     * Acts on the chosen menu entry, given as the order constant from activateRole.orderList,
     * opening the matching sub-screen or showing a message when it cannot be used; a message
     * leaves subState at SUBSTATE_WAIT_ORDER.
     */
    private void setWaitOrder(byte ord) {
        switch (ord) {
            case FightSprite2.ORDER_ANGER:
                //天力技能
                if (initSpList(activateRole)) {
                    setSubState(SUBSTATE_SELECT_SP);
                } else {
                    Game.instance.showMessage(STR_ON_HAVE_SP, (byte) 0, (byte) 0, false);
                }
                break;
            case FightSprite2.ORDER_ATT:
                //攻击：设置攻击目标活动精灵
                if (getEnemyTeamActive() > activateRole.targetNum) {
                    initTargetList(activateRole.targetNum);
                } else {
                    initTargetList(getEnemyTeamActive());
                }
                // Single-cursor mode whenever the role hits one target or only one enemy is left;
                // otherwise the window mode moves all slots together.
                if (activateRole.targetNum == 1 || getEnemyTeamActive() == 1) {
                    detectionEnemyIndex(false);
                } else {
                    detectionEnemyList(false);        //检测是否有遗留死亡
                }
                setAimRoleSet(ord);
                setSubState(SUBSTATE_SELECT_TARGET);
                break;
            case FightSprite2.ORDER_MAGIC:
                //魔法
                if (activateRole.type != FightSprite2.TYPE_RAEQUIP) {
                    if (initSkillList(activateRole)) {
                        setSubState(SUBSTATE_SELECT_SKILL);
                    } else {
                        Game.instance.showMessage(STR_ON_HAVE_SKILL, (byte) 0, (byte) 0, false);
                    }
                } else {
                    Game.instance.showMessage(STR_RARE_SKILL, (byte) 0, (byte) 0, false);
                }
                break;
            case FightSprite2.ORDER_PROP:
                //物品
                if (initItem()) {
                    setSubState(SUBSTATE_SELECT_PROP);
                } else {
                    Game.instance.showMessage(STR_ON_HAVE_ITEM, (byte) 0, (byte) 0, false);
                }
                break;
            case FightSprite2.ORDER_SHOP:
                //跳到商店购买界面
                Game.gameMenu.initShop(11, true);
                // The game state is saved before switching to the menu so the shop can return to
                // the battle, whose own state and subState stay as they were.
                Game.preGameMenuState = Game.state;
                Game.state = Game.STATE_MENU;
                break;
            case FightSprite2.ORDER_FLEE:
                //使用风行丹逃跑
                if (Game.bag.getItemNum(Game.getItemData(11)) > 0) {
                    if (!noFlee) {
                        Game.instance.showMessage(STR_FLEE_WIN, (byte) 0, (byte) 0, false);
                        for (int i = 0; i < roleTeam.length; i++) {
                            if (roleTeam[i].type != FightSprite2.TYPE_RAEQUIP) {
                                roleTeam[i].setNature();
                            }
                        }
                        // fleeTime counts 10 frames in SUBSTATE_EXECUTE_ORDER before
                        // cycleRoleExeCuteOrder ends the fight as FIGHT_WIN; the flee item is
                        // spent on the next line.
                        fleeTime = 10;

                        Game.bag.addItem(Game.getItemData(11), -1);        //消除使用
                        setSubState(SUBSTATE_EXECUTE_ORDER);
                    } else {
                        //本次战斗无法逃跑
                        Game.instance.showMessage(STR_NO_FLEE, (byte) 0, (byte) 0, false);
                    }
                } else {
                    //请到商店购买风行丹
                    Game.instance.showMessage(STR_BUT_FLEE, (byte) 0, (byte) 0, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Kill-all skill: requires 20000 yuanShen, or 10000 when Game.bDouQiReduce is set, then calls
     * Game.bag.addDouQi(-20000). Each living enemy's setHurt is set to its remaining hp, the whole
     * enemyTeam becomes the target and skill data 0 is released; Game.keyKillall is then cleared.
     */
    public void godMode() {
        int douqi = 20000;
        if (Game.bDouQiReduce) {
            douqi = 10000;
        }
        if (Game.bag.yuanShen >= douqi) {
            Game.bag.addDouQi(-20000);
            for (int i = 0; i < enemyTeam.length; i++) {
                if (enemyTeam[i].hp > 0) {
                    enemyTeam[i].setHurt = enemyTeam[i].hp;
                }
            }
            activateRole.setTarget(enemyTeam);
            skill.releaseSkill(Game.skillDatas[0], activateRole);
            setSubState(SUBSTATE_EXECUTE_ORDER);

            Game.keyKillall = false;
        } else {
            Game.instance.showMessage("天力不足！", (byte) 0, (byte) 2, false);
        }
    }

    /**
     * Handles keys on the target screen; ord is the menu position held in activateRole.order.
     * Positions 0 and 2 pick skill targets, 1 attack targets and 3 item targets. Up and down move
     * the cursor or shift the whole window; OK or key 9 confirms, key 10 cancels back to the menu
     * with the cursor reset.
     */
    private void setRoleOrder(byte ord) {
        if (activateRole == null) {
            return;
        }
        int tarNum = 0;
        switch (ord) {
            case 0:
            case 2:
                //技能目标选择
                tarNum = fightSkill.targetNum;
                // Single-cursor mode when the skill hits one target or only one enemy is alive;
                // the skill type decides whether the cursor walks roles or enemies.
                if (tarNum == 1 || getEnemyTeamActive() == 1) {
                    if (Game.isUpPressed()) {
                        selectTarIndex--;
                        if (fightSkill.type == SkillData.TYPE_IST) {
                            detectionRoleIndex(true);
                        } else {
                            detectionEnemyIndex(true);
                        }
                        setAimRoleSet(ord);
                    } else if (Game.isDownPressed()) {
                        selectTarIndex++;
                        if (fightSkill.type == SkillData.TYPE_IST) {
                            detectionRoleIndex(false);
                        } else {
                            detectionEnemyIndex(false);
                        }
                        setAimRoleSet(ord);
                    } else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                        activateRole.loseMp(fightSkill.mpUsed);            //在这里，就把MP或者SP给扣了。
                        activateRole.loseSp(fightSkill.spUsed);
                        // Money is taken from the bag together with MP and SP, and only on
                        // confirm, so backing out of target choice costs nothing.
                        Game.bag.addMoney(-fightSkill.moneyUsed);
                        setActivate(ord);
                        setSubState(SUBSTATE_EXECUTE_ORDER);
                    } else if (Common.isKeyPressed(10, true)) {
                        selectTarIndex = 0;
                        setSubState(SUBSTATE_WAIT_ORDER);
                    }
                    break;
                } else {
                    if (Game.isUpPressed()) {
                        setTarList(-1);
                        if (fightSkill.type == SkillData.TYPE_IST) {
                            detectionRoleList(true);
                        } else {
                            detectionEnemyList(true);
                        }
                        setAimRoleSet(ord);
                    } else if (Game.isDownPressed()) {
                        setTarList(1);
                        if (fightSkill.type == SkillData.TYPE_IST) {
                            detectionRoleList(false);
                        } else {
                            detectionEnemyList(false);
                        }
                        setAimRoleSet(ord);
                    } else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                        activateRole.loseMp(fightSkill.mpUsed);
                        activateRole.loseSp(fightSkill.spUsed);
                        Game.bag.addMoney(-fightSkill.moneyUsed);
                        setActivate(ord);
                        setSubState(SUBSTATE_EXECUTE_ORDER);
                        System.out.println("3333333333333333333333333333333333333333");
                    } else if (Common.isKeyPressed(10, true)) {
                        selectTarIndex = 0;
                        setSubState(SUBSTATE_WAIT_ORDER);
                    }
                }
                break;
            case 1:
                //普通攻击目标选择
                tarNum = activateRole.targetNum;
                // Same two modes for a plain attack, always over the enemy team.
                if (tarNum == 1 || getEnemyTeamActive() == 1) {
                    if (Game.isUpPressed()) {
                        selectTarIndex--;
                        detectionEnemyIndex(true);
                        setAimRoleSet(ord);
                    } else if (Game.isDownPressed()) {
                        selectTarIndex++;
                        detectionEnemyIndex(false);
                        setAimRoleSet(ord);
                    } else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                        setActivate(ord);
                        setSubState(SUBSTATE_EXECUTE_ORDER);
                    } else if (Common.isKeyPressed(10, true)) {
                        selectTarIndex = 0;
                        setSubState(SUBSTATE_WAIT_ORDER);
                    }
                } else {
                    if (Game.isUpPressed()) {
                        setTarList(-1);
                        detectionEnemyList(true);
                        setAimRoleSet(ord);
                    } else if (Game.isDownPressed()) {
                        setTarList(1);
                        detectionEnemyList(false);
                        setAimRoleSet(ord);
                    } else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                        setActivate(ord);
                        setSubState(SUBSTATE_EXECUTE_ORDER);
                    } else if (Common.isKeyPressed(10, true)) {
                        selectTarIndex = 0;
                        setSubState(SUBSTATE_WAIT_ORDER);
                    }
                }
                break;
            case 3:
                //物品目标选择
                if (Game.isUpPressed()) {
                    // Item targets cycle over every role slot, dead ones included, and wrap: with
                    // three roles, down from slot 2 goes to 0. A dead target is refused on confirm
                    // unless the item revives.
                    selectTarIndex = select((byte) selectTarIndex, roleTeam.length - 1, -1);
                    setAimRoleSet(ord);
                } else if (Game.isDownPressed()) {
                    selectTarIndex = select((byte) selectTarIndex, roleTeam.length - 1, 1);
                    setAimRoleSet(ord);
                } else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                    if (activateRole.target[0].bDie && !naItem.data.relive) {//假如物品不具备让人物复活的功能，那么死的人就不能成为目标了
                        Game.instance.showMessage("目标已死亡", (byte) 0, (byte) 0, false);
                        break;
                    }

                    // Items with sortID 12 to 15 are refused on confirm and the target screen
                    // stays open.
                    if (naItem.data.sortID >= 12 && naItem.data.sortID <= 15) {
                        Game.instance.showMessage("战斗中不能服用属性药", (byte) 0, (byte) 0, false);
                        break;
                    }

                    setActivate(ord);
                    setSubState(SUBSTATE_EXECUTE_ORDER);
                } else if (Common.isKeyPressed(10, true)) {
                    setSubState(SUBSTATE_WAIT_ORDER);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drives the active role's confirmed order one frame at a time, keyed by the menu position. A
     * skill or item takes effect on the frame its action reaches the release point; when the
     * action reports bAttackOver, deaths are resolved and either the result screen opens or the
     * speed bars resume. setFightLose runs at the end of every frame so a wipe during the action
     * is caught.
     */
    private void cycleRoleExeCuteOrder() {
        if (activateRole == null) {
            return;
        }
        switch (activateRole.order) {
            case 0:
            case 2:
            case 6:
                //技能释放---------------------
                if (activateRole.isReleaseSkill()) {
                    // releaseSkill applies fightSkill to the targets chosen on the target screen;
                    // the break leaves the end-of-turn check for a later frame.
                    skill.releaseSkill(fightSkill, activateRole);
                    break;
                }
                if (activateRole.bAttackOver()) {
                    activateRole.initActivate();
                    upDataRoleDie();
                    upDataEnemyDie();
                    if (isFightWin()) {
                        setFightWin();
                        setState(STATE_RESULT);
                    } else {
                        selectTarIndex = 0;
                        setState(STATE_WAIT);
                    }
                }
                break;
            case 1:
                //普通攻击
                if (activateRole.bAttackOver()) {
                    // A plain attack applies its buff effects to the targets after the action has
                    // finished.
                    activateRole.upDataTargetBuff();
                    activateRole.initActivate();
                    upDataRoleDie();
                    upDataEnemyDie();
                    if (isFightWin()) {
                        setFightWin();
                        setState(STATE_RESULT);
                    } else {
                        selectTarIndex = 0;
                        setState(STATE_WAIT);
                    }
                }
                break;
            case 3:
                //物品使用
                if (activateRole.isReleaseSkill()) {    //刚开始则行动优先
                    // Items take effect on the release frame of the ACT_SKILL action started by
                    // setActivate; useItemTime then runs down.
                    useEndItem();
                    break;
                }

                if (useItemTime > 0) {
                    useItemTime--;
                    if (useItemTime <= 0) {
                        // A flee item ends the fight as a win; an item with bRound false hands the
                        // same role back to the menu without ending its turn; any other item ends
                        // the turn.
                        if (naItem.data.flee) {    //物品类型-风行丹
                            fightResult = FIGHT_WIN;
                            fightOver();
                        } else if (!naItem.data.bRound) {
                            setState(STATE_ROLE_ACT);
                            setSubState(SUBSTATE_WAIT_ORDER);
                        } else {
                            selectTarIndex = 0;
                            activateRole.initActivate();
                            setState(STATE_WAIT);
                        }
                    }
                }
                break;
            case 5:
                //逃跑
                if (fleeTime > 0) {
                    fleeTime--;
                    if (fleeTime <= 0) {
                        fightResult = FIGHT_WIN;
                        fightOver();
                    }
                }
                break;
            default:
                break;
        }
        setFightLose();
    }

    //屏幕中央提示信息
    public void cycleScreenPrompt() {
        // Picks the banner text each frame from state, subState and the actor's menu position: the
        // actor's name while choosing, the name with STR_ATTACK or the crit text while an attack
        // executes, the name, STR_USEING and the skill name while a skill executes. STATE_WAIT
        // sets an empty string, whereas null hides the band entirely.
        stealTime--;
        switch (state) {
            case STATE_WAIT:
                screenPrompt = "";
                break;
            case STATE_ROLE_ACT:
                if (activateRole == null) {
                    return;
                }
                switch (activateRole.order) {
                    case 1:
                        switch (subState) {
                            case SUBSTATE_CYCLE_BUFF:
                            case SUBSTATE_WAIT_ORDER:
                            case SUBSTATE_SELECT_TARGET:
                            case SUBSTATE_SELECT_SKILL:
                            case SUBSTATE_SELECT_SP:
                                screenPrompt = activateRole.name;
                                break;
                            case SUBSTATE_EXECUTE_ORDER:
                                if (activateRole.bCrit) {
                                    screenPrompt = STR_CRIT;
                                } else {
                                    screenPrompt = activateRole.name + STR_ATTACK;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (subState) {
                            case SUBSTATE_CYCLE_BUFF:
                            case SUBSTATE_WAIT_ORDER:
                            case SUBSTATE_SELECT_TARGET:
                            case SUBSTATE_SELECT_SKILL:
                            case SUBSTATE_SELECT_SP:
                                screenPrompt = activateRole.name;
                                break;
                            case SUBSTATE_EXECUTE_ORDER:
                                screenPrompt = activateRole.name + STR_USEING + fightSkill.name;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_ENEMY_ACT:
                if (activateEnemy == null) {
                    return;
                }
                switch (activateEnemy.order) {
                    case FightSprite2.ORDER_ATT:
                        switch (subState) {
                            case SUBSTATE_CYCLE_BUFF:
                            case SUBSTATE_WAIT_ORDER:
                            case SUBSTATE_SELECT_TARGET:
                                screenPrompt = activateEnemy.enemyData.name;
                                break;
                            case SUBSTATE_EXECUTE_ORDER:
                                if (activateEnemy.bCrit) {
                                    screenPrompt = STR_CRIT;
                                } else {
                                    screenPrompt = activateEnemy.enemyData.name + STR_ATTACK;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case FightSprite2.ORDER_MAGIC:
                        screenPrompt = activateEnemy.enemyData.name + STR_ATTACK;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The steal message expires here and drawPrompt falls back to screenPrompt.
        if (str_steal != null && stealTime <= 0) {
            str_steal = null;
        }
    }

    /**
     * Turns the current cursor or window into activateRole's target array. The count is
     * min(targetNum, living members) on the side the order aims at, so a skill with targetNum 3
     * against two living enemies gets 2; position 3 (items) takes one role.
     */
    public void setAimRoleSet(byte ord) {
        switch (ord) {
            case 0:
            case 2: {
                int num = 0;
                if (fightSkill.type == SkillData.TYPE_ATT || fightSkill.type == SkillData.TYPE_OTHER) {
                    if (getEnemyTeamActive() > fightSkill.targetNum) {
                        num = fightSkill.targetNum;
                    } else {
                        num = getEnemyTeamActive();
                    }
                } else if (fightSkill.type == SkillData.TYPE_IST) {
                    if (getRoleTeamActive() > fightSkill.targetNum) {
                        num = fightSkill.targetNum;
                    } else {
                        num = getRoleTeamActive();
                    }
                }
                aimSprite = getAimRoleSet(ord, num);
                activateRole.setTarget(aimSprite);
                break;
            }
            case 1: {
                int num = 0;
                if (getEnemyTeamActive() > activateRole.targetNum) {
                    num = activateRole.targetNum;
                } else {
                    num = getEnemyTeamActive();
                }
                aimSprite = getAimRoleSet(ord, num);
                activateRole.setTarget(aimSprite);
                break;
            }
            case 3:
                aimSprite = getAimRoleSet(ord, 1);
                activateRole.setTarget(aimSprite);
                break;
            default:
                break;
        }
    }

    /**
     * Enemy plain attack: picks one random living role as target and stores ord as the enemy's
     * order.
     */
    public void setAimEnemySet(byte ord) {
        aimSprite = getAimEnemySet(ord);
        activateEnemy.order = ord;
        activateEnemy.setTarget(aimSprite);
    }

    /**
     * Marks enemies at 0 HP or below as dead. Only on the first pass after death does it start the
     * visual: a TYPE_MAGIC enemy plays ACT_DIE and stays shown, others are hidden behind a dropAs
     * particle chosen by dropSign. The speed reset and debuff clearing repeat on every call for a
     * dead enemy.
     */
    public void upDataEnemyDie() {
        for (int i = 0; i < enemyTeam.length; i++) {
            if (enemyTeam[i].hp <= 0) {
                if (!enemyTeam[i].bDie) {
                    if (enemyTeam[i].kind == FightSprite2.TYPE_MAGIC) {
                        enemyTeam[i].act(FightSprite2.ACT_DIE);
                        enemyTeam[i].bShow = true;
                    } else if (enemyTeam[i].dropSign) {
                        //有掉落的死亡效果
                        enemyTeam[i].dropPars = new Particle(dropAs, 1, enemyTeam[i].finalPosX, enemyTeam[i].finalPosY,
                                0, 0, false);
                        enemyTeam[i].bShow = false;
                    } else {
                        enemyTeam[i].dropPars = new Particle(dropAs, 0, enemyTeam[i].finalPosX, enemyTeam[i].finalPosY,
                                0, 0, false);
                        enemyTeam[i].bShow = false;
                    }
                }
                enemyTeam[i].bDie = true;
                enemyTeam[i].curAttackTime = 0;
                enemyTeam[i].clearDeBuff();
            }
        }
    }

    /**
     * Roles at 0 HP or below are marked dead with their speed bar reset; no death visual is
     * started for roles here.
     */
    public void upDataRoleDie() {
        for (int i = 0; i < roleTeam.length; i++) {
            if (roleTeam[i].hp <= 0) {
                roleTeam[i].bDie = true;
                roleTeam[i].curAttackTime = 0;
                roleTeam[i].clearDeBuff();
            }
        }
    }

    //***************************************
    public void setActivate(byte ord) {
        // Starts the active role's action for the confirmed order. A plain attack moves a
        // TYPE_ROLE to its target, or to (160,120) when it hits several; one-kill is checked
        // before a crit, and a boss hit by a one-kill gets LIGHT_IMMUNE. Otherwise magic-kind
        // roles play ACT_ATTACK2 and others ACT_FLY. Positions 0, 2 and 3 play ACT_SKILL, whose
        // release frame is where cycleRoleExeCuteOrder applies the skill or item.
        if (activateRole == null) {
            return;
        }
        FightSprite2 role = activateRole;
        FightSprite2[] target = role.target;
        switch (ord) {
            case 1:
                if (target == null) {
                    return;
                }
                if (role.type == FightSprite2.TYPE_ROLE) {
                    if (target.length > 1) {
                        role.spriteAttMove(160, 120);
                    } else {
                        role.spriteAttMove(target[0].finalPosX, target[0].finalPosY);
                    }
                }

                if (role.isOneKill(target[0])) {
                    role.setDeBuff(FightSprite2.LIGHT_ONEKILL, (byte) 0);
                    role.act(FightSprite2.ACT_ONE_KILL);

                    if (target[0].bBoss) {
                        target[0].setDeBuff(FightSprite2.LIGHT_IMMUNE, (byte) 0);
                    }
                    break;
                } else if (role.isCrit()) {
                    //触发会心一击
                    role.setDeBuff(FightSprite2.LIGHT_CRIT, (byte) 0);
                    role.act(FightSprite2.ACT_CRIT);
                    break;
                }
                if (role.kind == FightSprite2.TYPE_MAGIC) {
                    role.act(FightSprite2.ACT_ATTACK2);
                } else {
                    role.act(FightSprite2.ACT_FLY);
                }

                break;
            case 0:
            case 2:
            case 3:
                role.act(FightSprite2.ACT_SKILL);
                break;
            default:
                break;
        }
    }

    /**
     * Living enemies: enemyTeam.length minus the dead.
     */
    public int getEnemyTeamActive() {
        int num = 0;
        for (int i = 0; i < enemyTeam.length; i++) {
            if (enemyTeam[i].bDie == true) {
                num++;
            }
        }
        return enemyTeam.length - num;
    }

    public int getRoleTeamActive() {
        if (roleTeam == null) {
            // Without a roleTeam it returns 99, which comparisons against targetNum treat as a
            // large team.
            return 99;
        }
        int num = 0;
        for (int i = 0; i < roleTeam.length; i++) {
            if (roleTeam[i].bDie == true) {
                num++;
            }
        }
        return roleTeam.length - num;
    }

    /**
     * Living roles packed into a new array in team order; null when there is no team.
     */
    public FightSprite2[] getRoleTeam() {
        if (roleTeam == null) {
            return null;
        }
        Vector roles = new Vector();
        for (int i = 0; i < roleTeam.length; i++) {
            if (!roleTeam[i].bDie) {
                roles.addElement(roleTeam[i]);
            }
        }
        FightSprite2[] player = new FightSprite2[roles.size()];
        for (int i = 0; i < player.length; i++) {
            player[i] = (FightSprite2) roles.elementAt(i);
        }
        return player;
    }

    /**
     * Besides testing, it hides the banner and sets fightResult on a full wipe, so callers use it
     * as both check and setter.
     */
    public boolean isFightWin() {
        int dieNum = 0;
        for (int i = 0; i < enemyTeam.length; i++) {
            if (enemyTeam[i].bDie == true) {
                dieNum++;
            }
        }
        if (dieNum >= enemyTeam.length) {
            screenPrompt = null;
            fightResult = FIGHT_WIN;
            return true;
        }
        return false;
    }

    /**
     * Role-side counterpart that sets FIGHT_LOSE.
     */
    public boolean isFightLose() {
        int dieNum = 0;
        for (int i = 0; i < roleTeam.length; i++) {
            if (roleTeam[i].bDie == true) {
                dieNum++;
            }
        }
        if (dieNum >= roleTeam.length) {
            screenPrompt = null;
            fightResult = FIGHT_LOSE;
            return true;
        }
        return false;
    }

    /**
     * Builds the result text for the current fgOverState. In the experience step each role below
     * level 99 that is alive, or any role when bGod is set, gains dropExp, and level-ups add rank
     * lines and learned skills to the text; a rare equip below 99 gains experience too. In the
     * item step it shows strDropItem, or pays out and ends the fight when there is none.
     */
    public void setFightWin() {
        if (fgOverState == FG_OVER_EXP) {
            //加经验
            //然后正常升级处理，最大等级为99，提示
            int num = 0;
            for (int i = 0; i < roleTeam.length; i++) {
                Role role = roleTeam[i].player;
                if (role.level >= 99) {
                    num++;
                }
            }
            // dropExp is zeroed only when every member is at level 99 or higher.
            if (num == roleTeam.length) {         //假如大家都是99级，则不给经验了
                dropExp = 0;
            }
            String drop = "获得经验" + '\n' + dropExp + '\n'
                    + STR_GET_MONEY + '\n' + dropMoney;
            // isLv appends a trailing newline now and removes it at the end if nobody levelled up,
            // so a blank line separates the totals from level-up entries only when there are any.
            boolean isLv = true;
            if (isLv) {
                drop += "\n";
            }

            //******************************************
            int[] roleUpLv = new int[roleTeam.length];
            // Holds each role's level from before the raise, used for the rank check below.
            for (int i = 0; i < roleTeam.length; i++) {
                if (roleTeam[i].type == FightSprite2.TYPE_ROLE) {
                    Role role = roleTeam[i].player;
                    boolean bLvUp = false;
                    roleTeam[i].setNature();

                    role.learnSkills.removeAllElements();
                    UpRankTeam[i] = -1;        //初始化

                    // bGod lets dead roles gain experience and forces a level-up.
                    if ((!roleTeam[i].bDie || bGod) && role.level < 99) {
                        role.addExp(dropExp);
                        if (role.bLevelUp()) {
                            bLvUp = true;
                        }

                        if (bGod) {
                            bLvUp = true;
                        }

                        if (bLvUp) {
                            //记录原来等级用于提示升到那几阶
                            roleUpLv[i] = role.level;

                            // roleUpLv[i] was taken before addLevel, so the rank check compares
                            // the old and new blocks of ten.
                            isLv = false;
                            role.addLevel(role.getLevelNum(), false);

                            role.getLvLearnSkill();
                            role.checkSkillToLearn();
                            role.fullStatus();

                            // Level 37 shows 7, the star character and strLvName[3]; a multiple of
                            // ten shows only strLvName[level / 10].
                            int lv = role.level % 10;
                            if (lv != 0) {
                                drop += "\n" + role.data.name + STR_LVUP_TO + "\n<c=7cfa00,000000,1>" + lv
                                        + "星" + strLvName[role.level / 10] + "</c>";
                            } else {
                                drop += "\n" + role.data.name + STR_LVUP_TO + "\n<c=7cfa00,000000,1>"
                                        + strLvName[role.level / 10] + "</c>";
                            }
                            if (!role.learnSkills.isEmpty()) {
                                for (int j = 0; j < role.learnSkills.size(); j++) {
                                    SkillData data = ((SkillData) role.learnSkills.elementAt(j));
                                    drop += "\n<c=7cfa00,000000,1>" + role.data.name + "</c>" + STR_LEN + data.toString();
                                }
                            }

                            //**人物升阶提示**********************************************************
                            if (role.level >= 10) {
                                // A rank-up means entering a new block of ten: 9 to 12 counts
                                // because the old level was below 10, 15 to 21 counts because 2 >
                                // 1, while 21 to 28 does not.
                                if (roleUpLv[i] < 10) {
                                    isUpRank = true;
                                    UpRankTeam[i] = role.ID;
                                } else {
                                    int nLv = role.level / 10;
                                    if (nLv > roleUpLv[i] / 10) {            //除去尾数的级
                                        isUpRank = true;
                                        UpRankTeam[i] = role.ID;
                                    }
                                }
                            }
                            //************************************************************************
                        }
                    }
                } else {
                    // Rare equips do not check bDie, so they gain experience whether alive or
                    // dead; their line shows the plain level number with STR_LV.
                    roleTeam[i].setRareEquipNature();

                    boolean bLvUp = false;
                    RareEquip equip = roleTeam[i].rEquip;
                    if (equip.level < 99) {
                        equip.addExp(dropExp);
                    }
                    if (equip.bLevelUp()) {
                        bLvUp = true;
                    }
                    if (bGod) {
                        bLvUp = true;
                    }

                    if (bLvUp) {
                        isLv = false;
                        equip.addLevel(equip.getLevelNum());
                        equip.fullStatus();

                        drop += "\n" + equip.data.name + STR_LVUP_TO + equip.level + STR_LV;
                    }
                }
            }
            if (isLv) {
                drop = drop.substring(0, drop.length() - 1);
            }

            //------------------------------
            int ih = 16;
            // Text width is uiWidth - 20, and dropH = lines * 16 + 20, so five lines give a 100 px
            // block.
            dropList = new ScrollStyledText(drop, uiWidth - 20
                    , Common.dotFont, STYLE_DROP_TEXT, (byte) 0);
            dropH = dropList.getLineNum() * ih + 20;        //20=px
            int step = 0;
            dropList.setScrollParam(dropH, ih, step);
        } else {
            String drop = "";
            if (strDropItem.length() > 0) {
                drop = STR_GET + strDropItem;
            }
            // With no item text the drops are paid and the fight closes in the same call, so no
            // second screen appears.
            if (drop.length() <= 0) {
                //把物品给人物--后--结束战斗
                dropIng();
                fightOver();
            } else {
                int ih = 16;
                dropList = new ScrollStyledText(drop, uiWidth - 20
                        , Common.dotFont, STYLE_DROP_TEXT, (byte) 0);
                dropH = dropList.getLineNum() * ih + 20;
                dropList.setScrollParam(dropH, ih, 0);
            }
        }
    }

    /**
     * Rolls all rewards at load time: money between moneyMin and moneyMin + moneyPercent (fixed at
     * moneyMin when moneyPercent is 0), experience between expMin and expMin + expPercent, then
     * each item and equipment chance. The sums are doubled afterwards when the game flags say so,
     * and strDropItem lists everything that dropped.
     */
    public void getDrop() {
        dropMoney = 0;
        dropExp = 0;

        dropItem.removeAllElements();
        dropEquip.removeAllElements();
        strDropItem = "";

        boolean bTaskItem = false;
        for (int i = 0; i < enemySet.length; i++) {
            DropData data = enemySet[i].dropData;
            int dropMy = data.moneyMin;

            //----------------------------
            if (data.moneyPercent > 0) {
                int dropMoneyMax = data.moneyMin + data.moneyPercent;
                dropMy = Tool.getNextRnd(dropMy, dropMoneyMax);
            }
            dropMoney += dropMy;
            int exp = Tool.getNextRnd(data.expMin, data.expMin + data.expPercent);
            dropExp += exp;

            //--------------------------------
            boolean bDrop = false;
            for (int j = 0; j < data.itemOdds.length; j++) {
                int odds = Tool.getNextRnd(0, 100);
                // A drop happens when the roll from Tool.getNextRnd(0, 100) is at most the listed
                // chance.
                if (odds <= data.itemOdds[j]) {
                    bDrop = true;
                    // Items of type 4 drop at most once per fight across all enemies, because
                    // bTaskItem carries over from one enemy to the next.
                    if (Game.getItemData(data.itemIDs[j]).type != 4) {
                        addDropItem(Game.getItemData(data.itemIDs[j]), 1);
                    } else if (!bTaskItem) {
                        //任务物品只掉落一个
                        addDropItem(Game.getItemData(data.itemIDs[j]), 1);
                        bTaskItem = true;
                    }
                }
            }
            for (int j = 0; j < data.equipOdds.length; j++) {
                int odds = Tool.getNextRnd(0, 100);
                if (odds <= data.equipOdds[j]) {
                    bDrop = true;
                    addDropEquip(Game.getEquipData(data.equipIDs[j]), 1);
                }
            }
            // dropSign picks the death particle in upDataEnemyDie; enemyTeam[i] must exist here,
            // hence loading step 5 after step 3.
            enemyTeam[i].dropSign = bDrop;
        }
        // Two enemies giving 30 and 40 money total 70, or 140 with Game.bDoubleMoney.
        if (Game.bDoubleMoney) {
            dropMoney *= 2;
        }
        if (Game.bDoubleExp) {
            dropExp *= 2;
        }
        for (int i = 0; i < dropItem.size(); i++) {
            Item item = (Item) dropItem.elementAt(i);
            strDropItem += "\n" + item.toString();
        }
        for (int i = 0; i < dropEquip.size(); i++) {
            Equip equip = (Equip) dropEquip.elementAt(i);
            strDropItem += "\n" + equip.toString();
        }
    }

    /**
     * Adds num of an item to the pending drops after IsCanDrop trims num to the holding cap,
     * merging into an entry with the same sortID. Returns the resulting count, or 0 when nothing
     * was added or the merged entry fell to 0 or below and was removed.
     */
    public int addDropItem(ItemData itemData, int num) {
        if (itemData == null) {
            return 0;
        }
        if (num == 0) {
            return 0;
        }
        num = IsCanDrop(itemData.sortID, num);
        boolean bHas = false;
        for (int i = 0; i < dropItem.size(); i++) {
            Item it = (Item) dropItem.elementAt(i);
            if (it.data.sortID == itemData.sortID) {
                it.number += num;
                if (it.number <= 0) {
                    dropItem.removeElementAt(i);
                    return 0;
                } else {
                    bHas = true;
                    return it.number;
                }
            }
        }
        if (num > 0 && !bHas) {
            dropItem.addElement(new Item(itemData, num));
            return num;
        }
        return 0;
    }

    //限制部分物品的持有上限
    public int IsCanDrop(int sortID, int itemNum) {
        // Trims the drop count against a holding cap counted with what Game.getItemNum already
        // holds: sortID 102 at 10, 108 at 30, 110 at 20, 118 at 50, 126 at 70. Five of sortID 108
        // with 28 held gives 2; other sortIDs pass num through.
        int num = itemNum;
        switch (sortID) {
            case 102:
                if (itemNum + Game.getItemNum(sortID) > 10) {
                    num = 10 - Game.getItemNum(sortID);
                }
                break;
            case 108:
                if (itemNum + Game.getItemNum(sortID) > 30) {
                    num = 30 - Game.getItemNum(sortID);
                }
                break;
            case 110:
                if (itemNum + Game.getItemNum(sortID) > 20) {
                    num = 20 - Game.getItemNum(sortID);
                }
                break;
            case 118:
                if (itemNum + Game.getItemNum(sortID) > 50) {
                    num = 50 - Game.getItemNum(sortID);
                }
                break;
            case 126:
                if (itemNum + Game.getItemNum(sortID) > 70) {
                    num = 70 - Game.getItemNum(sortID);
                }
                break;
            default:
                break;
        }
        return num;
    }

    /**
     * Each equipment is its own Equip entry, with num copies appended; the removal loop acts only
     * for a negative num, since 0 returns earlier. Every path returns 0.
     */
    public int addDropEquip(EquipData equipData, int num) {
        if (equipData == null) {
            return 0;
        }
        if (num == 0) {
            return 0;
        }
        for (int i = 0; i < dropEquip.size(); i++) {
            Equip it = (Equip) dropEquip.elementAt(i);
            if (it.data.sortID == equipData.sortID && num <= 0) {
                dropEquip.removeElementAt(i);
                return 0;
            }
        }
        for (int i = 0; i < num; i++) {
            dropEquip.addElement(new Equip(equipData));
        }
        return 0;
    }

    /**
     * Pays out pending rewards: dropMoney is added straight to the bag's money, each item with its
     * count and each equipment one at a time.
     */
    private void dropIng() {
        Game.bag.money += dropMoney;
        System.err.println("drop");
        for (int i = 0; i < dropItem.size(); i++) {
            Item item = (Item) dropItem.elementAt(i);
            Game.bag.addItem(item.data, item.number);
        }
        for (int i = 0; i < dropEquip.size(); i++) {
            Equip equip = (Equip) dropEquip.elementAt(i);
            Game.bag.addEquip(equip, 1);
        }
    }

    /**
     * Acts only when no role is alive. With Game.bBuyMust and not bMustLose the purchase screen
     * opens and the battle state is left unchanged; otherwise the fight is lost and the
     * STATE_RESULT branch of cycle ends it on the next frame.
     */
    private void setFightLose() {
        if (getRoleTeamActive() == 0) {
            if (Game.bBuyMust && !bMustLose) {
                Game.instance.gotoSmsUI((byte) 3);
            } else {
                fightResult = FIGHT_LOSE;
                setState(STATE_RESULT);
                Game.instance.showMessage(STR_GAME_OVER, (byte) 0, (byte) 0, false);
            }
        }
    }

    public void fightRevive() {//复活所有人
        int[] roleHeadRand = new int[5];
        // Gives the roles new random starting bar values from {50, 60, 70, 80, 90}, as setheadRand
        // does at load, then revives every role.
        for (int i = 0; i < roleHeadRand.length; i++) {
            roleHeadRand[i] = 50 + (i * 10);        //人物列表从50开始
        }
        int roleTime = 0;

        for (int i = 0; i < roleHeadRand.length; i++) {
            int id = Tool.getNextRnd(0, roleHeadRand.length - 1 - roleTime);
            int temp = roleHeadRand[id];
            roleHeadRand[id] = roleHeadRand[i];
            roleHeadRand[i] = temp;
            roleTime++;
        }
        for (int i = 0; i < roleTeam.length; i++) {
            roleTeam[i].curAttackTime = roleHeadRand[i];
        }
        for (int i = 0; i < roleTeam.length; i++) {
            roleTeam[i].revive();
        }
        System.out.println("状态=" + state);
        System.out.println("子状态=" + subState);

    }

    public void handleKey() {
        switch (state) {
            case STATE_MESSAGE:
                Game.instance.fgMessHandleKey();
                break;
            case STATE_ROLE_ACT:
                roleHandleKey();
                break;
            case STATE_RESULT:
                resultHandleKey();
                break;
            default:
                break;
        }
        // Key states are cleared after each pass so one press is handled once.
        Common.clearKeyStates();
    }

    private void roleHandleKey() {
        if (activateRole == null) {
            return;
        }
        // The menu cursor is the position in orderList kept in activateRole.order; setWaitOrder
        // receives the order constant stored at that position.
        int orderMax = activateRole.orderList.length;
        byte order = activateRole.order;
        switch (subState) {
            case SUBSTATE_WAIT_ORDER:
                if (Game.isUpPressed()) {
                    activateRole.order = select(order, orderMax - 1, -1);
                } else if (Game.isDownPressed()) {
                    activateRole.order = select(order, orderMax - 1, 1);
                } else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                    // With Game.keyKillall only position 0 is accepted; any other choice snaps the
                    // cursor back to 0 and shows STR_KILL.
                    if (Game.keyKillall) {
                        if (order == 0) {
                            setWaitOrder(activateRole.orderList[order]);
                        } else {
                            activateRole.order = 0;
                            order = 0;
                            Game.instance.showMessage(STR_KILL, (byte) 0, (byte) 0, false);
                            break;
                        }

                    } else {
                        setWaitOrder(activateRole.orderList[order]);
                    }
                }
                break;
            case SUBSTATE_SELECT_TARGET:
                setRoleOrder(order);
                break;
            case SUBSTATE_SELECT_SKILL:
                skillList.handleKey();
                skillIndex = skillList.getFocusIndex();
                getFocusSkill(skillIndex);
                upDataSkillDescribe(fightSkill);
                if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                    // An MP skill is checked against the role's mp and a skill without MP cost
                    // against the bag's money; nothing is spent until the target is confirmed in
                    // setRoleOrder.
                    boolean bUse = false;
                    int mp = activateRole.mp;
                    int money = Game.bag.money;
                    if (fightSkill.mpUsed > 0) {
                        if (mp >= fightSkill.mpUsed) {
                            bUse = true;
                        } else {
                            Game.instance.showMessage(STR_ON_MP, (byte) 0, (byte) 0, false);
                        }
                    } else {
                        if (money >= fightSkill.moneyUsed) {
                            bUse = true;
                        } else {
                            Game.instance.showMessage(STR_ON_MONEY, (byte) 0, (byte) 0, false);
                        }
                    }
                    if (bUse) {
                        itemDescribe = null;
                        selectTarIndex = 0;
                        activateRole.skillIndex = skillIndex;
                        //根据技能类型选择敌方或己方目标
                        if (fightSkill.type == SkillData.TYPE_ATT || fightSkill.type == SkillData.TYPE_OTHER) {
                            // Target choice is set up as for a plain attack, with the skill's
                            // targetNum and the side given by its type.
                            if (getEnemyTeamActive() > fightSkill.targetNum) {
                                initTargetList(fightSkill.targetNum);
                            } else {
                                initTargetList(getEnemyTeamActive());
                            }
                            if (fightSkill.targetNum == 1 || getEnemyTeamActive() == 1) {
                                detectionEnemyIndex(false);
                            } else {
                                detectionEnemyList(false);        //检测是否有遗留死亡
                            }
                        } else if (fightSkill.type == SkillData.TYPE_IST) {
                            if (getRoleTeamActive() > fightSkill.targetNum) {
                                initTargetList(fightSkill.targetNum);
                            } else {
                                initTargetList(getRoleTeamActive());
                            }
                            if (fightSkill.targetNum == 1 || getRoleTeamActive() == 1) {
                                detectionRoleIndex(false);
                            } else {
                                detectionRoleList(false);        //检测是否有遗留死亡
                            }
                        }
                        setAimRoleSet(order);
                        setSubState(SUBSTATE_SELECT_TARGET);
                    }
                } else if (Common.isKeyPressed(10, true)) {
                    itemDescribe = null;
                    setSubState(SUBSTATE_WAIT_ORDER);
                }
                break;
            case SUBSTATE_SELECT_SP:
                skillList.handleKey();
                skillIndex = skillList.getFocusIndex();
                getFocusSp(skillIndex);
                upDataSkillDescribe(fightSkill);
                if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                    boolean bUse = false;
                    int sp = Game.bag.yuanShen;
                    int spUsed = fightSkill.spUsed;
                    // With Game.bDouQiReduce the required SP is halved by integer division, so
                    // 3001 needs 1500. A skill whose spUsed is 0 never sets bUse and cannot be
                    // chosen here.
                    if (Game.bDouQiReduce) {
                        spUsed = (spUsed / 2);
                    }
                    if (fightSkill.spUsed > 0) {
                        if (sp >= spUsed) {
                            bUse = true;

                            //己方技能每场战斗只能释放一次
                            if (fightSkill.type == SkillData.TYPE_IST) {
                                // Own-side SP skills can fire once per fight, tracked in
                                // FightSkill2.bRelease at sortID - 1.
                                if (FightSkill2.bRelease[fightSkill.sortID - 1]) {
                                    bUse = false;
                                    Game.instance.showMessage("已经释放过", (byte) 0, (byte) 0, false);
                                }
                            }
                        } else {
                            if (Game.bBuyMust) {
                                try {
                                    Game.bdrawFight = true;
                                    Game.instance.showChoice(STR_ON_SP_BUY
                                            , STR_YES_NO, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Game.instance.showMessage(STR_ON_SP, (byte) 0, (byte) 0, false);
                            }
                        }
                    }
                    if (bUse) {
                        itemDescribe = null;
                        selectTarIndex = 0;
                        if (fightSkill.type == SkillData.TYPE_ATT || fightSkill.type == SkillData.TYPE_OTHER) {
                            // Skill sortID 0 is the kill-all: godMode releases it at once on the
                            // whole enemy team and the target screen is skipped.
                            if (fightSkill.sortID == 0) {
                                godMode();
                            } else {
                                if (getEnemyTeamActive() > fightSkill.targetNum) {
                                    initTargetList(fightSkill.targetNum);
                                } else {
                                    initTargetList(getEnemyTeamActive());
                                }
                                if (fightSkill.targetNum == 1 || getEnemyTeamActive() == 1) {
                                    detectionEnemyIndex(false);
                                } else {
                                    detectionEnemyList(false);        //检测是否有遗留死亡
                                }
                            }
                        } else if (fightSkill.type == SkillData.TYPE_IST) {
                            if (getRoleTeamActive() > fightSkill.targetNum) {
                                initTargetList(fightSkill.targetNum);
                            } else {
                                initTargetList(getRoleTeamActive());
                            }
                            if (fightSkill.targetNum == 1 || getRoleTeamActive() == 1) {
                                detectionRoleIndex(false);
                            } else {
                                detectionRoleList(false);        //检测是否有遗留死亡
                            }
                        }
                        if (fightSkill.sortID != 0) {
                            setAimRoleSet(order);
                            setSubState(SUBSTATE_SELECT_TARGET);
                        }
                    }
                } else if (Common.isKeyPressed(10, true)) {
                    itemDescribe = null;
                    setSubState(SUBSTATE_WAIT_ORDER);
                }
                break;
            case SUBSTATE_SELECT_PROP:
                itemPack.handleKey();
                upDataBagItem();
                if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                    // A flee item is used straight from the grid without a target; any other item
                    // goes to role target choice.
                    if (naItem.data.flee) {
                        if (!noFlee) {
                            Game.instance.showMessage(STR_FLEE_WIN, (byte) 0, (byte) 0, false);
                            for (int i = 0; i < roleTeam.length; i++) {
                                if (roleTeam[i].type != FightSprite2.TYPE_RAEQUIP) {
                                    roleTeam[i].setNature();
                                }
                            }
                            useItemTime = 10;
                            Game.bag.addItem(naItem.data, -1);
                            setSubState(SUBSTATE_EXECUTE_ORDER);
                        } else {
                            //本次战斗无法逃跑
                            Game.instance.showMessage(STR_NO_FLEE, (byte) 0, (byte) 0, false);
                        }
                    } else {
                        setAimRoleSet(order);
                        setSubState(SUBSTATE_SELECT_TARGET);
                    }
                } else if (Common.isKeyPressed(10, true)) {
                    setSubState(SUBSTATE_WAIT_ORDER);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a won fight takes keys here: the first OK moves from the experience page to the drop
     * page, the next pays out the drops and ends the fight. A lost fight ends in cycle without
     * input.
     */
    private void resultHandleKey() {
        if (fightResult == FIGHT_WIN) {
            if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
                if (fgOverState == FG_OVER_EXP) {
                    fgOverState = FG_OVER_PROP;
                    setFightWin();
                } else {
                    dropIng();
                    fightOver();
                }
            }
        }
    }

    //************************************
    public void draw(Graphics g) {
        // During loading the loading image is revealed from the top as loadingTime grows: a 40 px
        // image shows 20 px at step 10 and its full height at step 20. Every other state draws the
        // battlefield, skill effects, banner and status panel, then the overlay belonging to that
        // state.
        switch (state) {
            case STATE_LOAD:
                Common.fillUIRect(g, 0);
                int clipW = Game.instance.img_loading1.getWidth();
                int clipH = Game.instance.img_loading1.getHeight();
                int dx = Game.uiWidth - clipW;
                int dy = Game.uiHeight - clipH;
                g.setClip(dx, dy, clipW, (loadingTime * clipH / 20));
                g.drawImage(Game.instance.img_loading1, dx, dy, 0);
                break;
            case STATE_MESSAGE:
            case STATE_WAIT:
            case STATE_ROLE_ACT:
            case STATE_ENEMY_ACT:
            case STATE_PET_ACT:
            case STATE_RESULT:
                //基本逻辑
                drawFight(g);
                skill.draw(g);
                //ui处理
                drawPrompt(g);
                drawRoleUI(g);
                if (state == STATE_ROLE_ACT) {
                    drawRoleSet(g);
                } else if (state == STATE_MESSAGE) {
                    Game.instance.drawFgMess(g);
                } else if (state == STATE_RESULT) {
                    if (fightResult == FIGHT_WIN) {
                        drawDrop(g, (gameWidth - uiWidth) / 2
                                , (gameHeight - dropH) / 2);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void drawPrompt(Graphics g) {
        if (screenPrompt == null) {
            return;
        }
        int textY = 35;
        Common.setUIClip(g);
        // Translucent band (alpha 0x88) covering y 34 to 48 across the screen; the text is centred
        // horizontally at y 35.
        Tool.fillAlphaRect(g, 0x88000000, 0, 34, gameWidth, 15);

        if (str_steal != null) {
            Common.dotFont.drawString(g, str_steal, (gameWidth - Common.dotFont.stringWidth(str_steal)) / 2
                    , textY, 0xffffffff, 0, (byte) 1);
        } else {
            Common.dotFont.drawString(g, screenPrompt, (gameWidth - Common.dotFont.stringWidth(screenPrompt)) / 2
                    , textY, 0xffffffff, 0, (byte) 1);
        }
    }

    //画战斗部分--------------------------------------------
    private void drawFight(Graphics g) {
        Common.setUIClip(g);
        Common.fillUIRect(g, 0);
        // The background is centred and offset by the shake values from cycleFillScreen.
        Tool.drawImage(g, imgFightBack, shakeX + (gameWidth - imgFightBack.getWidth()) / 2
                , shakeY + (gameHeight - imgFightBack.getHeight()) / 2, 0);

        drawFillScreenDown(g);
        //动画绘制
        for (int i = 0; i < sprites.size(); i++) {
            // sp_index was sorted by y in processCycleFight, so sprites are painted from the top
            // of the field downward.
            FightSprite2 sprite = (FightSprite2) sprites.elementAt(sp_index[i]);
            sprite.draw(g);
        }
        drawFillScreenTop(g);
        drawProcessBuff(g);
        drawShowNum(g);

        //------------------------------
        //显示敏捷值
        drawAgileBar(g, (gameWidth - NUM_AGILE_WIDTH) / 2, 17);
    }

    //画战斗人物菜单部分-----------------------------------------------
    private void drawRoleSet(Graphics g) {
        // Menu panels share a 176 x 208 area centred on screen; the command menu is its own 102 x
        // 174 box lifted 20 px above centre.
        int x = (gameWidth - uiWidth) / 2;
        int y = (gameHeight - uiHeight) / 2;
        switch (subState) {
            case SUBSTATE_SELECT_SKILL:
            case SUBSTATE_SELECT_SP:
                drawSkill(g, x, y);
                break;
            case SUBSTATE_SELECT_PROP:
                drawItem(g, x, y);
                break;
            case SUBSTATE_WAIT_ORDER:
                //按键选择
                final short FIGHT_MENU_W = 102;                            //选择参数窗口
                final short FIGHT_MENU_H = 174;
                drawFightMenu(g, (gameWidth - FIGHT_MENU_W) / 2, (gameHeight - FIGHT_MENU_H) / 2 - 20);
                break;
            case SUBSTATE_SELECT_TARGET:
                drawSelectTarget(g);
                break;
            default:
                break;
        }
    }

    //绘制血线
    private void drawRoleUI(Graphics g) {
        // Draws the three-column status panel at the bottom: with gameWidth 240, iw = (240 - 204)
        // / 4 = 9, so head i is at x 30 + i * 77. HP and MP bars are 43 px when full, so 400 of
        // 800 HP gives 21 px.
        Common.setUIClip(g);

        int headW = 68;
        int headH = 67;
        int iw = (gameWidth - 3 * headW) / 4;

        int hpW = 43;
        int headx = 14;
        int buffX = 0;
        int drawX = (gameWidth - 3 * headW) / 4 + 11;

        headx = 30;
        int dy = gameHeight - headH - 1;
        drawX = (gameWidth - 3 * headW) / 4 + 7;
        for (int i = 0; i < roleTeam.length; i++) {
            Common.setUIClip(g);
            Tool.drawImage(g, img_head[i], headx + i * (iw + headW), dy, 0);
            int hp = roleTeam[i].hp;
            int hpMax = roleTeam[i].hpMax;
            int mp = roleTeam[i].mp;
            int mpMax = roleTeam[i].mpMax;

            //--------------------------------------------
            //数值（血的长度）
            drawUiRect(g, drawX + i * (iw + headW) + 9, dy + 52, hp * hpW / hpMax, ROLE_HP_COLOUR);
            drawUiRect(g, drawX + i * (iw + headW) + 9, dy + 64, mp * hpW / mpMax, ROLE_MP_COLOUR);
            //血量数字显示
            Tool.drawImage(g, img_xiegang_w, drawX + i * (iw + headW) + hpW / 2 + 5, dy + 43, 0);
            Tool.drawImage(g, img_xiegang_w, drawX + i * (iw + headW) + hpW / 2 + 5, dy + 55, 0);

            //数值
            int hpLength = (new StringBuffer().append("").append(hp).toString().length() * 6)
                    - (new StringBuffer().append("").append(hp).toString().length() - 1);
            // Values are right-aligned before the slash: each glyph is 6 px and neighbours overlap
            // by 1, so 123 takes 3 * 6 - 2 = 16 px and starts 16 px left of the slash.
            GameMenu.drawImageNum(g, img_num_w, hp, drawX + i * (iw + headW) + hpW / 2 + 5 - hpLength, dy + 43);
            GameMenu.drawImageNum(g, img_num_w, hpMax, drawX + i * (iw + headW) + hpW / 2 + 10, dy + 43);

            int mpLength = (new StringBuffer().append("").append(mp).toString().length() * 6)
                    - (new StringBuffer().append("").append(mp).toString().length() - 1);
            GameMenu.drawImageNum(g, img_num_w, mp, drawX + i * (iw + headW) + hpW / 2 + 5 - mpLength
                    , dy + 55);
            GameMenu.drawImageNum(g, img_num_w, mpMax, drawX + i * (iw + headW) + hpW / 2 + 10, dy + 55);

            //画Buff
            int imgh = img_buff.getHeight();
            Common.setUIClip(g);
            int buff1W = 15;
            int buff2W = 10;
            int buff2id = 6;
            int tempX = 0;
            int tempY = 0;
            // Buff icons stack in four rows left of the head: attack, defence, speed and crit use
            // tiles 0, 1, 2 and 3, and tile 6 is drawn over each, dropping one pixel on one frame
            // in four (countTimes % 4 / 3). A speedRound of -1 also shows the speed icon.
            if (roleTeam[i].speedRound > 0 || roleTeam[i].speedRound == -1) {    //速度
                Tool.drawTile(g, img_buff, 2, buff1W, imgh, 0
                        , headx + i * (iw + headW) - 18 + tempX, dy + 5 + (imgh + 2) * 2);
                Tool.drawTile(g, img_buff, buff2id, buff2W, imgh, 0
                        , headx + i * (iw + headW) - 18 + tempX, dy + 11 + (imgh + 2) * 2 + Tool.countTimes % 4 / 3 + tempY);
            }
            if (roleTeam[i].attRound > 0) {//攻击
                Tool.drawTile(g, img_buff, 0, buff1W, imgh, 0
                        , headx + i * (iw + headW) - 18 + tempX, dy + 5);
                Tool.drawTile(g, img_buff, buff2id, buff2W, imgh, 0
                        , headx + i * (iw + headW) - 18 + tempX, dy + 11 + Tool.countTimes % 4 / 3 + tempY);
            }
            if (roleTeam[i].defRound > 0) {//防御
                Tool.drawTile(g, img_buff, 1, buff1W, imgh, 0
                        , headx + i * (iw + headW) - 18 + tempX, dy + 5 + (imgh + 2));
                Tool.drawTile(g, img_buff, buff2id, buff2W, imgh, 0
                        , headx + i * (iw + headW) - 18 + tempX, dy + (imgh + 2) + 11 + Tool.countTimes % 4 / 3 + tempY);
            }
            if (roleTeam[i].critRound > 0) {//会心
                Tool.drawTile(g, img_buff, 3, buff1W, imgh, 0
                        , headx + i * (iw + headW) - 18 + tempX, dy + 5 + (imgh + 2) * 3);
                Tool.drawTile(g, img_buff, buff2id, buff2W, imgh, 0
                        , headx + i * (iw + headW) - 18 + tempX, dy + (imgh + 2) * 3 + 11 + Tool.countTimes % 4 / 3 + tempY);
            }
        }
    }

    /**
     * Two-pixel bar: colour[0] on the top row, colour[1] on the second.
     */
    public void drawUiRect(Graphics g, int x, int y, int w, int[] colour) {
        g.setColor(colour[0]);
        g.fillRect(x, y, w, 1);
        g.setColor(colour[1]);
        g.fillRect(x, y + 1, w, 1);
    }

    private void drawRoleUI_Small(Graphics g) {
        Common.setUIClip(g);
        int headW = 65;
        int headH = 67;
        int iw = (gameWidth - 3 * headW) / 3;
        int hpW = 43;
        int drawX = (gameWidth - 3 * headW) / 4 + 7;
        for (int i = 0; i < roleTeam.length; i++) {
            Common.setUIClip(g);
            Tool.drawImage(g, img_head[i], 43 + i * headW, gameHeight - headH, 0);
            int hp = roleTeam[i].hp;
            int hpMax = roleTeam[i].hpMax;
            int mp = roleTeam[i].mp;
            int mpMax = roleTeam[i].mpMax;

            //--------------------------------------------
            if (roleTeam[i].type == FightSprite2.TYPE_ROLE) {
                drawUiRectSmall(g, drawX + i * (iw + headW) + 4, gameHeight - headH + 67 - 28, hp * hpW / hpMax, ROLE_HP_COLOUR);
                drawUiRectSmall(g, drawX + i * (iw + headW) + 4, gameHeight - headH + 74 - 28, mp * hpW / mpMax, ROLE_MP_COLOUR);
                //血量数字显示
                Tool.drawImage(g, img_xiegang_w, drawX + i * (iw + headW) + hpW / 2 +2, gameHeight - headH + 62 - 28, 0);
                Tool.drawImage(g, img_xiegang_w, drawX + i * (iw + headW) + hpW / 2 +2, gameHeight - headH + 69 - 28, 0);
                Tool.drawImage(g, img_xiegang_w, drawX + i * (iw + headW) + hpW / 2 +2, gameHeight - headH + 77 - 28, 0);
                //数值
                int hpLength = (new StringBuffer().append("").append(hp).toString().length() * 6) - (new StringBuffer().append("").append(hp).toString().length() - 1);
                GameMenu.drawImageNum(g, img_num_w, hp, drawX + i * (iw + headW) + hpW / 2 + 2 - hpLength, gameHeight - headH + 62 - 28);
                GameMenu.drawImageNum(g, img_num_w, hpMax, drawX + i * (iw + headW) + hpW / 2 + 7, gameHeight - headH + 62 - 28);

                int mpLength = (new StringBuffer().append("").append(mp).toString().length() * 6) - (new StringBuffer().append("").append(mp).toString().length() - 1);
                GameMenu.drawImageNum(g, img_num_w, mp, drawX + i * (iw + headW) + hpW / 2 + 2 - mpLength, gameHeight - headH + 69 - 28);
                GameMenu.drawImageNum(g, img_num_w, mpMax, drawX + i * (iw + headW) + hpW / 2 + 7, gameHeight - headH + 69 - 28);
            } else if (roleTeam[i].type == FightSprite2.TYPE_RAEQUIP) {
                drawUiRectSmall(g, drawX + i * (iw + headW) + 4, gameHeight - headH + 67 - 28, hp * hpW / hpMax, ROLE_HP_COLOUR);
                //血量数字显示
                Tool.drawImage(g, img_xiegang_w, drawX + i * (iw + headW) + hpW / 2 +2, gameHeight - headH + 62 - 28, 0);
                Tool.drawImage(g, img_xiegang_w, drawX + i * (iw + headW) + hpW / 2 +2, gameHeight - headH + 69 - 28, 0);
                Tool.drawImage(g, img_xiegang_w, drawX + i * (iw + headW) + hpW / 2 +2, gameHeight - headH + 77 - 28, 0);
                //数值
                int hpLength = (new StringBuffer().append("").append(hp).toString().length() * 6) - (new StringBuffer().append("").append(hp).toString().length() - 1);
                GameMenu.drawImageNum(g, img_num_w, hp, drawX + i * (iw + headW) + hpW / 2 + 2 - hpLength, gameHeight - headH + 62 - 28);
                GameMenu.drawImageNum(g, img_num_w, hpMax, drawX + i * (iw + headW) + hpW / 2 + 7, gameHeight - headH + 62 - 28);

                int mpLength = (new StringBuffer().append("").append(mp).toString().length() * 6) - (new StringBuffer().append("").append(mp).toString().length() - 1);
                GameMenu.drawImageNum(g, img_num_w, mp, drawX + i * (iw + headW) + hpW / 2 + 2 - mpLength, gameHeight - headH + 69 - 28);
                GameMenu.drawImageNum(g, img_num_w, mpMax, drawX + i * (iw + headW) + hpW / 2 + 7, gameHeight - headH + 69 - 28);

            }
        }
    }

    /**
     * Like drawUiRect, but the top row is one pixel shorter at each end.
     */
    public void drawUiRectSmall(Graphics g, int x, int y, int w, int[] colour) {
        g.setColor(colour[0]);
        g.fillRect(x + 1, y, w - 2, 1);
        g.setColor(colour[1]);
        g.fillRect(x, y + 1, w, 1);
    }

    private void drawSelectTarget(Graphics g) {
        if (aimSprite == null) {
            return;
        }

        // Marker frames {0,0,1,1} indexed by countTimes % 4 show each frame for two ticks; the
        // marker sits 25 px above the top of the target's first body frame.
        int[] arr = {0, 0, 1, 1};
        Common.setUIClip(g);
        int fw = 14;
        int fh = 27;
        for (int i = 0; i < aimSprite.length; i++) {
            if (aimSprite[i].bOptfor) {
                Tool.drawTile(g, img_targetIcon, arr[Tool.countTimes % 4], fw, fh, 0
                        , aimSprite[i].finalPosX, aimSprite[i].finalPosY - (aimSprite[i].actionSet.frameDatas[0].bodyRect.height + 25));
            }
        }
    }

    /**
     * Draws the skill or SP menu: MP bar or the bag's SP, five row backgrounds with icons, the
     * list text, a scroll bar and the title. Icons are read from the same Vector the list was
     * built from, so skillList and that Vector have to stay in step.
     */
    private void drawSkill(Graphics g, int x, int y) {
        Common.setUIClip(g);
        g.setColor(BACK_COLOUR);
        g.fillRect(x, y, uiWidth, uiHeight);

        int ih = 122;
        GameMenu.drawBlueRect(g, x + 1, y + TITLE_HEIGHT, uiWidth - 2, ih);
        GameMenu.drawBlueRect(g, x + 1, y + TITLE_HEIGHT + ih, uiWidth - 2, uiHeight - ih - TITLE_HEIGHT);

        int skH = 116;
        GameMenu.drawBlueBlackRect(g, x + 3, y + TITLE_HEIGHT + 2, uiWidth - 6, skH);
        itemDescribe.draw(g, x + 3, y + TITLE_HEIGHT + ih + 3);
        //*************************************************************************************
        //画MP,SP
        int hpBackW = 91;
        int hpw = 89;
        int mpw = 89;
        Common.setUIClip(g);
        //画mp
        g.setColor(0x06131f);
        g.fillRect(x + 43, y + TITLE_HEIGHT + 13, hpBackW, 5);
        if (subState == SUBSTATE_SELECT_SKILL) {
            GameMenu.drawMpRect(g, x + 44, y + TITLE_HEIGHT + 14, activateRole.mp * mpw / activateRole.mpMax);
            int mpLength = (new StringBuffer().append("").append(activateRole.mp).toString().length()*5);
            GameMenu.drawImageNum(g, img_num_w, activateRole.mp, x + 43 + mpw / 2 - mpLength-1, y + TITLE_HEIGHT + 9);
            Tool.drawImage(g, img_xiegang_w, x + 43 + mpw / 2 + 1, y + TITLE_HEIGHT + 9, 0);
            GameMenu.drawImageNum(g, img_num_w, activateRole.mpMax, x + 43 + mpw / 2 + 2 + img_xiegang_w.getWidth(), y + TITLE_HEIGHT + 9);

        } else {
            // The SP bar is scaled to 20000 and capped at 89 px: 10000 gives 44 px and 30000 gives
            // 89.
            int spw = Game.bag.yuanShen * mpw / 20000;
            if (spw > mpw) {
                spw = mpw;
            }
            GameMenu.drawSpRect(g, x + 44, y + TITLE_HEIGHT + 14, spw);
            int mpLength = (new StringBuffer().append("").append(Game.bag.yuanShen).toString().length()*5);
            GameMenu.drawImageNum(g, img_num_w, Game.bag.yuanShen, x + (uiWidth-mpLength) / 2, y + TITLE_HEIGHT + 9);
        }

        Common.setUIClip(g);
        int iw = 150;
        ih = 15;
        for (int i = 0; i < SKILL_SHOW_MAX; i++) {
            GameMenu.drawBlackRect(g, x + 6, y + TITLE_HEIGHT + 27 + i * (ih + 1), iw, ih);
        }
        if (skillList != null) {
            Vector skills = null;
            if (subState == SUBSTATE_SELECT_SKILL) {
                skills = activateRole.player.mp_skill;
            } else if (subState == SUBSTATE_SELECT_SP) {
                if (activateRole.type == FightSprite2.TYPE_ROLE) {
                    skills = activateRole.player.sp_skill;
                } else if (activateRole.type == FightSprite2.TYPE_RAEQUIP) {
                    skills = new Vector();
                    int angerID = activateRole.rEquip.angerID;
                    skills.addElement(Game.skillDatas[angerID]);
                }
            }
            for (int i = 0; i < skillList.getItemNumShown(); i++) {
                int index = i + skillList.getFirstIndexShown();
                SkillData skData = ((SkillData) skills.elementAt(index));

                //绘制技能图标
                Tool.drawTile(g, img_skillIcon, skData.iconID, 12, 12, 0
                        , x + 8, y + TITLE_HEIGHT + 29 + i * (ih + 1));
            }
            int[] format = {0xfeff4c, 0, 1};
            int[] focusFormat = {0xff0000, 0, 1};
            Common.setUIClip(g);
            skillList.draw(g, x + 35, y + TITLE_HEIGHT + 27, format, focusFormat, (byte) 1);
            int barH = 79;
            int skillRow = 0;
            // The scroll bar divides by the skill count minus one, floored at 1, so one or two
            // skills both give 1 step.
            skillRow = skillList.getItemNum() - 1;
            if (skillRow == 0) {
                skillRow = 1;
            }
            drawScrollBar(g, x + 160, y + TITLE_HEIGHT + 27, barH, skillRow, skillList.getFocusIndex());
        }

        //绘制标题
        Common.setUIClip(g);
        if (subState == SUBSTATE_SELECT_SP) {
            Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8, 0);
            titleAs.drawFrame(g, 15, x + uiWidth / 2 + 5, y + 5, false);
        } else {
            Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8, 0);
            titleAs.drawFrame(g, 15, x + uiWidth / 2 + 5, y + 5, false);
        }
        //********************************

    }

    public void drawItem(Graphics g, int x, int y) {
        Common.setUIClip(g);
        g.setColor(BACK_COLOUR);
        g.fillRect(x, y, uiWidth, uiHeight);

        int ih = 135;
        GameMenu.drawBlueRect(g, x + 1, y + TITLE_HEIGHT, uiWidth - 2, ih);
        GameMenu.drawBlueRect(g, x + 1, y + TITLE_HEIGHT + ih, uiWidth - 2, uiHeight - ih - TITLE_HEIGHT);

        ih = 127;
        GameMenu.drawBlueBlackRect(g, x + 3, y + TITLE_HEIGHT + 3, uiWidth - 6, ih);

        ih = 26;
        for (int i = 0; i < ITEM_ROW; i++) {
            for (int j = 0; j < ITEM_RANK; j++) {
                Tool.drawImage(g, img_itemBack, x + 17 + j * ih, y + TITLE_HEIGHT + 15 + i * ih, 0);
            }
        }
        int backW = img_itemBack.getWidth() + 2;

        //在对应框绘制相应的物品
        for (int i = 0; i < items.size(); i++) {                //根据滚动所在行数进行对应的偏移
            Item it = (Item) items.elementAt(i);

            // Once the focus row passes 3 the grid scrolls by whole rows: with focus row 5, rows 2
            // to 5 are drawn shifted up by 2 * backW and the selection frame stays on the fourth
            // visible row.
            int column = i % ITEM_RANK;
            int row = i / ITEM_RANK;
            int num = it.number;
            int numW = (new StringBuffer().append("").append(it.number).toString().length() * 6)
                    - (new StringBuffer().append("").append(it.number).toString().length() - 1);
            if (itemPack.getFocusRow() > 3) {
                if (row >= itemPack.getFocusRow() - (ITEM_ROW - 1) && row <= itemPack.getFocusRow()) {
                    drawItemIcon(g, x + 18 + column * backW, y - (itemPack.getFocusRow() - 3) * backW + 17 + 15 + row * backW, it.data.iconID, it.data.quality);
                    drawImageNum(g, img_num_w, num, x + 18 + column * backW + 22 - numW, y - (itemPack.getFocusRow() - 3) * backW + 17 + 15 + row * backW + 15);
                }
            } else {
                if (row < ITEM_ROW) {
                    drawItemIcon(g, x + 18 + column * backW, y + 15 + 17 + row * backW, it.data.iconID, it.data.quality);
                    drawImageNum(g, img_num_w, num, x + 18 + column * backW + 22 - numW, y + 15 + 17 + row * backW + 15);
                }
            }
        }

        int barH = 102;
        int skillRow = 0;
        skillRow = itemPack.getRow() + 1;
        if (skillRow == 0) {
            skillRow = 1;
        }
        drawScrollBar(g, x + 153, y + TITLE_HEIGHT + 15, barH, skillRow, itemPack.getFocusRow());
        Common.setUIClip(g);
        if (itemPack.getFocusRow() > 3) {
            drawSelectIcon(g, x + 15 + itemPack.getFocusRank() * backW, y + 29 + 3 * backW, 28, 28);
        } else {
            drawSelectIcon(g, x + 15 + itemPack.getFocusRank() * backW, y + 29 + itemPack.getFocusRow() * backW, 28, 28);
        }

        itemDescribe.draw(g, x + 5, y + TITLE_HEIGHT + 135 + 1);
        Common.setUIClip(g);
        Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8, 0);
        titleAs.drawFrame(g, 17, x + uiWidth / 2, y + 5, false);        //画道具字样
    }

    //绘制敏捷度指示条----------------------------------------
    private void drawAgileBar(Graphics g, int x, int y) {
        Common.setUIClip(g);
        drawAgileBarBack(g, x, y, NUM_AGILE_WIDTH);

        // The icon sheet holds five heads side by side, and headPosX maps directly to pixels along
        // the bar; capping it at 224 here also changes the sprite's stored value.
        int fightIconW = img_fightIcon.getWidth() / 5;
        int fightIconH = img_fightIcon.getHeight();
        for (int i = 0; i < sprites.size(); i++) {
            FightSprite2 sprite = (FightSprite2) sprites.elementAt(hd_index[i]);
            if (!sprite.bDie) {//排除死亡精灵

                if (sprite.headPosX > 224) {
                    sprite.headPosX = 224;
                }
                Tool.drawTile(g, img_fightIcon, sprite.headID, fightIconW, fightIconH
                        , 0, x + sprite.headPosX - fightIconW / 2 + 14, y - fightIconH + 18);
            }
        }
    }

    //画战斗菜单选择
    private void drawFightMenu(Graphics g, int x, int y) {
        Common.setUIClip(g);
        Tool.drawImage(g, img_fightMenu, x, y, 0);
        int fw = 21;
        int fh = 11;
        // Per-position nudges for the two cursors, one entry for each of up to seven menu
        // positions; rows are 18 px apart from y + 48, and the second cursor is mirrored
        // (transform 2) and 70 px to the right.
        int[] fightMenuX = {0, 0, 0, 0, 6, 6, 10};
        int[] fightMenuY = {-5, 0, 0, 0, 3, 3, 8};

        Tool.drawTile(g, img_fightOption, Tool.countTimes % 3, fw, fh, 0, x + fightMenuX[activateRole.order], y + 48 + activateRole.order * 18 + fightMenuY[activateRole.order]);
        Tool.drawTile(g, img_fightOption, Tool.countTimes % 3, fw, fh, 2, x + 70 + fightMenuX[activateRole.order], y + 48 + activateRole.order * 18 + fightMenuY[activateRole.order]);
    }

    //画速度条
    private void drawAgileBarBack(Graphics g, int x, int y, int w) {
        // Six one-pixel stripes around a two-pixel core between two end caps; the right cap is the
        // same image mirrored.
        g.setColor(0x023268);
        g.fillRect(x + 22, y + 5, w - 44, 1);
        g.fillRect(x + 22, y + 12, w - 44, 1);
        g.setColor(0x0FDDDE);
        g.fillRect(x + 22, y + 6, w - 44, 1);
        g.fillRect(x + 22, y + 11, w - 44, 1);
        g.setColor(0x017ABC);
        g.fillRect(x + 22, y + 7, w - 44, 1);
        g.fillRect(x + 22, y + 10, w - 44, 1);

        g.setColor(0x023268);
        g.fillRect(x + 22, y + 8, w - 44, 2);
        Tool.drawImage(g, img_agileBack, x, y, 0);
        Tool.drawImage(g, img_agileBack, x + w - 22, y, 2);
    }

    //画结束的掉落滚动字幕
    public void drawDrop(Graphics g, int x, int y) {
        // Background box 12 px taller than the text block dropH, with the text inset 10 px.
        Common.setUIClip(g);
        Game.drawBgRect(g, x, y, uiWidth, dropH + 12, true);
        dropList.draw(g, x + 10, y + 10);
    }


    private void drawProcessBuff(Graphics g) {
        for (int i = 0; i < sprites.size(); i++) {
            FightSprite2 sprite = (FightSprite2) sprites.elementAt(i);
            if (!sprite.bDie) {
                sprite.drawBuff(g);
            }
        }
    }

    //绘制物品图标及品质边框
    public void drawItemIcon(Graphics g, int x, int y, int equipId, int quality) {
        // The icon sheet holds ten icons side by side; the clip keeps drawing inside one cell
        // before the quality-coloured rounded border is drawn over it.
        int width = img_itemIcon.getWidth() / 10;
        int height = img_itemIcon.getHeight();
        g.setClip(x, y, width, height);
        Tool.drawTile(g, img_itemIcon, equipId, width, height, 0, x, y);
        g.setColor(QUALITY_COLOUR[quality]);
        g.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
    }

    /**
     * Two-pixel orange frame with the arrow image in its bottom-right corner.
     */
    public void drawSelectIcon(Graphics g, int x, int y, int w, int h) {
        //画边
        g.setColor(0xff8000);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        Tool.drawImage(g, img_selectIcon, x + w - 6, y + h - 6, 0);
    }

    /**
     * State changes go through here so each one is printed to the console.
     */
    private void setState(byte st) {
        state = st;
        System.out.println("〓〓 State= " + state + " 〓〓");
    }

    private void setSubState(byte st) {
        subState = st;
        System.out.println("〓〓 SubState= " + subState + " 〓〓");
    }

    /**
     * A role's turn starts by running poison once (guarded by bPoison) and waiting for its effect:
     * when poisoned, poisonTime restarts at 0 and the checks run when it reaches 11; otherwise it
     * is set to 10 and the checks run on the same frame. The checks then choose, in order: normal
     * action, a skipped turn under restraint or transformation, a confused attack, handling a dead
     * role, or the command menu.
     */
    private void cycleRoleSet() {
        switch (subState) {
            case SUBSTATE_CYCLE_BUFF:
                if (!bPoison) {
                    poisonTime = 10;
                    if (activateRole.poisonRound > 0) {
                        activateRole.poisonCycle();
                        poisonTime = 0;
                        bPoison = true;
                    }
                }
                poisonTime++;
                activateRole.speedCycle();
                if (poisonTime > 10) {
                    activateRole.poison_min = 0;
                    activateRole.poison_max = 0;
                    upDataRoleDie();
                    if (activateRole.isActivity()) {
                        setSubState(SUBSTATE_WAIT_ORDER);
                    } else if (activateRole.isAstrictBuffCycle() || activateRole.isDeformationCycle()) {
                        activateRole.initActivate();
                        setState(STATE_WAIT);
                    } else if (activateRole.disorderRound > 0) {
                        setRoleDisorder();
                    } else if (activateRole.bDie) {
                        //队伍全灭
                        if (isFightLose()) {
                            setFightLose();
                        } else if (roleTeam.length > 1 && !isFightLose()) {
                            setState(STATE_WAIT);
                        }
                    } else {
                        setSubState(SUBSTATE_WAIT_ORDER);
                    }
                }
                break;
            case SUBSTATE_SELECT_SKILL:
            case SUBSTATE_SELECT_SP:
                itemDescribe.cycle();
                break;
            case SUBSTATE_SELECT_PROP:
                itemPack.cycle();
                itemDescribe.cycle();
                break;
            case SUBSTATE_EXECUTE_ORDER:
                cycleRoleExeCuteOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Pet turn: start the skill action, let petAI fire it at the release frame, then finish like a
     * role attack with death checks and the win test.
     */
    private void cyclePetSet() {
        switch (subState) {
            case SUBSTATE_WAIT_ORDER:
                rareEquipPet.act(FightSprite2.ACT_SKILL);
                setSubState(SUBSTATE_SELECT_TARGET);
                break;
            case SUBSTATE_SELECT_TARGET:
                petAI();
                break;
            case SUBSTATE_EXECUTE_ORDER:
                if (rareEquipPet.bAttackOver()) {
                    rareEquipPet.initActivate();
                    upDataRoleDie();
                    upDataEnemyDie();
                    if (isFightWin()) {
                        setFightWin();
                        setState(STATE_RESULT);
                    } else {
                        setState(STATE_WAIT);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confused role: attacks a random living teammate other than itself; alone, or as the only one
     * alive, it loses the turn after disorderCycle instead. The loop relies on another living
     * member existing.
     */
    private void setRoleDisorder() {
        //混乱：随机攻击一名存活的队友（不是自己）
        int disorID = 0;
        for (int i = 0; i < roleTeam.length; i++) {
            if (activateRole == roleTeam[i]) {
                disorID = i;
                break;
            }
        }
        if (roleTeam.length == 1 || getRoleTeamActive() == 1) {
            activateRole.disorderCycle();
            activateRole.initActivate();
            setState(STATE_WAIT);
        } else {
            aimSprite = new FightSprite2[1];
            while (true) {
                int tarID = Tool.getNextRnd(0, roleTeam.length);
                if (disorID != tarID) {
                    aimSprite[0] = roleTeam[tarID];
                    if (!aimSprite[0].bDie) {
                        activateRole.setTarget(aimSprite);        //目标设置
                        activateRole.act(FightSprite2.ACT_ATTACK);
                        setSubState(SUBSTATE_EXECUTE_ORDER);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Enemy version of the buff step; it resolves enemy deaths every frame so a poison kill can
     * end the fight here.
     */
    private void cycleEnemySet() {
        switch (subState) {
            case SUBSTATE_CYCLE_BUFF:
                if (!bPoison) {
                    poisonTime = 10;
                    if (activateEnemy.poisonRound > 0) {
                        activateEnemy.poisonCycle();
                        poisonTime = 0;
                        bPoison = true;
                    }
                }
                poisonTime++;
                upDataEnemyDie();
                if (poisonTime > 10) {
                    if (activateEnemy.isActivity()) {
                        setSubState(SUBSTATE_WAIT_ORDER);
                    } else if (activateEnemy.isAstrictBuffCycle() || activateEnemy.isDeformationCycle()) {
                        activateEnemy.initActivate();
                        setState(STATE_WAIT);
                    } else if (activateEnemy.disorderRound > 0) {
                        setEnemyDisorder();
                    } else if (isFightWin()) {
                        setFightWin();
                        setState(STATE_RESULT);
                    } else if (activateEnemy.bDie) {
                        setState(STATE_WAIT);
                    } else {
                        setSubState(SUBSTATE_WAIT_ORDER);
                    }
                }
                break;
            case SUBSTATE_WAIT_ORDER:
                processEnemyAI(activateEnemy);
                break;
            case SUBSTATE_EXECUTE_ORDER:
                cycleEnemyExeCuteOrder();
                break;
            default:
                break;
        }

    }

    /**
     * Confused enemy attacks another living enemy; with one enemy, when it is dead, or with at
     * most one alive it only loses the turn.
     */
    private void setEnemyDisorder() {
        int disorID = 0;
        for (int i = 0; i < enemyTeam.length; i++) {
            if (activateEnemy == enemyTeam[i]) {
                disorID = i;
                break;
            }
        }
        if (enemyTeam.length == 1 || activateEnemy.bDie || getEnemyTeamActive() <= 1) {
            activateEnemy.initActivate();
            setState(STATE_WAIT);
        } else {
            aimSprite = new FightSprite2[1];
            while (true) {
                int tarID = Tool.getNextRnd(0, enemyTeam.length);
                if (disorID != tarID) {
                    aimSprite[0] = enemyTeam[tarID];
                    if (!aimSprite[0].bDie) {
                        activateEnemy.order = FightSprite2.ORDER_ATT;
                        activateEnemy.setTarget(aimSprite);
                        activateEnemy.act(FightSprite2.ACT_ATTACK);
                        setSubState(SUBSTATE_EXECUTE_ORDER);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ends an enemy attack or spell once its action is over: buffs go to the targets, role deaths
     * are resolved and the speed bars resume; setFightLose checks for a wipe every frame.
     */
    private void cycleEnemyExeCuteOrder() {
        if (activateEnemy == null) {
            return;
        }
        switch (activateEnemy.order) {
            case FightSprite2.ORDER_ATT:
            case FightSprite2.ORDER_MAGIC:
                if (activateEnemy.bAttackOver()) {
                    activateEnemy.upDataTargetBuff();
                    activateEnemy.initActivate();
                    upDataRoleDie();
                    setState(STATE_WAIT);
                }
                break;
            default:
                break;
        }
        setFightLose();
    }

    /**
     * Builds a target array and marks each member with setOptfor for drawSelectTarget. num is
     * raised to at least 1; when it covers the whole team the team array itself is returned, dead
     * members included, otherwise the single cursor or the selectTarList window picks members.
     * param is the menu position, as in setRoleOrder.
     */
    private FightSprite2[] getAimRoleSet(int param, int num) {
        if (num < 1) {
            num = 1;
        }
        FightSprite2[] enemy = null;
        System.err.println("num:" + num);
        switch (param) {
            case 0:
            case 2:
                if (fightSkill.type != SkillData.TYPE_ATT && fightSkill.type != SkillData.TYPE_OTHER) {
                    if (num >= roleTeam.length) {
                        for (int i = 0; i < roleTeam.length; i++) {
                            roleTeam[i].setOptfor();
                        }
                        return roleTeam;
                    } else {
                        if (num == 1) {
                            roleTeam[selectTarIndex].setOptfor();
                            enemy = new FightSprite2[num];
                            enemy[0] = roleTeam[selectTarIndex];
                        } else {
                            enemy = new FightSprite2[num];
                            for (int i = 0; i < selectTarList.length; i++) {
                                roleTeam[selectTarList[i]].setOptfor();
                                enemy[i] = roleTeam[selectTarList[i]];
                            }
                        }
                        return enemy;
                    }
                } else {
                    if (num >= enemyTeam.length) {
                        for (int i = 0; i < enemyTeam.length; i++) {
                            enemyTeam[i].setOptfor();
                        }
                        return enemyTeam;
                    } else {
                        if (num == 1) {
                            enemyTeam[selectTarIndex].setOptfor();
                            enemy = new FightSprite2[num];
                            enemy[0] = enemyTeam[selectTarIndex];
                        } else {
                            enemy = new FightSprite2[num];
                            for (int i = 0; i < selectTarList.length; i++) {
                                enemyTeam[selectTarList[i]].setOptfor();
                                enemy[i] = enemyTeam[selectTarList[i]];
                            }
                        }
                        return enemy;
                    }
                }
            case 1:
                //普通攻击，单体或全体
                if (num >= enemyTeam.length) {
                    for (int i = 0; i < enemyTeam.length; i++) {
                        enemyTeam[i].setOptfor();
                    }
                    return enemyTeam;
                } else {
                    if (num == 1) {
                        enemyTeam[selectTarIndex].setOptfor();
                        enemy = new FightSprite2[num];
                        enemy[0] = enemyTeam[selectTarIndex];
                    } else {
                        enemy = new FightSprite2[num];
                        for (int i = 0; i < selectTarList.length; i++) {
                            enemyTeam[selectTarList[i]].setOptfor();
                            enemy[i] = enemyTeam[selectTarList[i]];
                        }
                    }
                    return enemy;
                }
            case 3:
                roleTeam[selectTarIndex].setOptfor();
                enemy = new FightSprite2[num];
                enemy[0] = roleTeam[selectTarIndex];
                return enemy;
        }
        return null;
    }

    /**
     * Only ORDER_ATT is handled: random roles are drawn until a living one comes up, so at least
     * one role must be alive.
     */
    private FightSprite2[] getAimEnemySet(int param) {
        FightSprite2[] enemy = null;
        switch (param) {
            case FightSprite2.ORDER_ATT:
                //随机选择一名存活的人物
                enemy = new FightSprite2[1];
                int roleID;
                do {
                    roleID = Tool.getNextRnd(0, roleTeam.length);
                    enemy[0] = roleTeam[roleID];
                } while (enemy[0].bDie);
                return enemy;
        }
        return null;
    }

    /**
     * Moves selectTarIndex in the given direction until it rests on a living enemy, wrapping at
     * the ends: with enemy 1 dead, moving down from 0 reaches 1 and goes on to 2. It needs at
     * least one living enemy to stop.
     */
    private void detectionEnemyIndex(boolean bUp) {
        if (activateRole == null) {
            return;
        }
        if (bUp) {
            while (true) {
                if (selectTarIndex < 0) {
                    selectTarIndex = enemyTeam.length - 1;
                }

                if (!enemyTeam[selectTarIndex].bDie) {
                    break;
                }
                selectTarIndex--;
            }
        } else {
            while (true) {
                if (selectTarIndex >= enemyTeam.length) {
                    selectTarIndex = 0;
                }
                if (!enemyTeam[selectTarIndex].bDie) {
                    break;
                }
                selectTarIndex++;
            }
        }
    }

    private void detectionRoleIndex(boolean bUp) {
        if (activateRole == null) {
            return;
        }
        if (bUp) {
            while (true) {
                if (selectTarIndex < 0) {
                    selectTarIndex = roleTeam.length - 1;
                }

                if (!roleTeam[selectTarIndex].bDie) {
                    break;
                }
                selectTarIndex--;
            }
        } else {
            while (true) {
                if (selectTarIndex >= roleTeam.length) {
                    selectTarIndex = 0;
                }
                if (!roleTeam[selectTarIndex].bDie) {
                    break;
                }
                selectTarIndex++;
            }
        }
    }

    /**
     * Moves each window slot off dead enemies and off a value equal to its neighbour, wrapping at
     * the ends, and repeats the pass until every slot holds a living enemy. Going down with window
     * {0,1} and enemy 1 dead, slot 1 becomes 2, giving {0,2}, which has two living slots and
     * stops.
     */
    private void detectionEnemyList(boolean bUp) {
        int counter;
        if (bUp) {
            while (true) {
                counter = 0;
                for (int i = 0; i < selectTarList.length; i++) {
                    if (selectTarList[i] < 0) {
                        selectTarList[i] = enemyTeam.length - 1;
                    }
                    if (enemyTeam[selectTarList[i]].bDie == true) {
                        selectTarList[i]--;
                    }
                    for (int j = 0; j < selectTarList.length - 1; j++) {
                        if (selectTarList[j + 1] == selectTarList[j]) {
                            selectTarList[j]--;
                        }
                    }
                }
                for (int i = 0; i < selectTarList.length; i++) {
                    if (selectTarList[i] >= 0) {
                        if (!enemyTeam[selectTarList[i]].bDie) {
                            counter += 1;
                        }
                    }
                }
                if (counter >= selectTarList.length) {
                    break;
                }
            }
        } else {
            while (true) {
                counter = 0;
                for (int i = 0; i < selectTarList.length; i++) {
                    if (selectTarList[i] >= enemyTeam.length) {
                        selectTarList[i] = 0;
                    }
                    if (enemyTeam[selectTarList[i]].bDie == true) {
                        selectTarList[i]++;
                    }
                    for (int j = 0; j < selectTarList.length - 1; j++) {
                        if (selectTarList[j + 1] == selectTarList[j]) {
                            selectTarList[j + 1]++;
                        }
                    }
                }
                for (int i = 0; i < selectTarList.length; i++) {
                    if (selectTarList[i] < enemyTeam.length) {
                        if (!enemyTeam[selectTarList[i]].bDie) {
                            counter += 1;
                        }
                    }
                }
                if (counter >= selectTarList.length) {
                    break;
                }
            }
        }
    }

    /**
     * Role-side counterpart of detectionEnemyList, used by multi-target own-side skills.
     */
    private void detectionRoleList(boolean bUp) {
        int counter;
        if (bUp) {
            while (true) {
                counter = 0;
                for (int i = 0; i < selectTarList.length; i++) {
                    if (selectTarList[i] < 0) {
                        selectTarList[i] = roleTeam.length - 1;
                    }
                    if (roleTeam[selectTarList[i]].bDie == true) {
                        selectTarList[i]--;
                    }
                    for (int j = 0; j < selectTarList.length - 1; j++) {
                        if (selectTarList[j + 1] == selectTarList[j]) {
                            selectTarList[j]--;
                        }
                    }
                }
                for (int i = 0; i < selectTarList.length; i++) {
                    if (selectTarList[i] >= 0) {
                        if (!roleTeam[selectTarList[i]].bDie) {
                            counter += 1;
                        }
                    }
                }
                if (counter >= selectTarList.length) {
                    break;
                }
            }
        } else {
            while (true) {
                counter = 0;
                for (int i = 0; i < selectTarList.length; i++) {
                    if (selectTarList[i] >= roleTeam.length) {
                        selectTarList[i] = 0;
                    }
                    if (roleTeam[selectTarList[i]].bDie == true) {
                        selectTarList[i]++;
                    }
                    for (int j = 0; j < selectTarList.length - 1; j++) {
                        if (selectTarList[j + 1] == selectTarList[j]) {
                            selectTarList[j + 1]++;
                        }
                    }
                }
                for (int i = 0; i < selectTarList.length; i++) {
                    if (selectTarList[i] < roleTeam.length) {
                        if (!roleTeam[selectTarList[i]].bDie) {
                            counter += 1;
                        }
                    }
                }
                if (counter >= selectTarList.length) {
                    break;
                }
            }
        }
    }

    /**
     * Gives every sprite a random starting bar value: enemies get distinct values from {0, ...,
     * 40} and roles from {50, ..., 90}, so at equal agility roles reach 100 first. Each shuffle
     * swaps position i with a random index, and the five-entry tables limit each side to five
     * members.
     */
    private void setheadRand() {
        int[] enemyHeadRand = new int[5];
        int[] roleHeadRand = new int[5];
        for (int i = 0; i < enemyHeadRand.length; i++) {
            enemyHeadRand[i] = i * 10;
            roleHeadRand[i] = 50 + (i * 10);        //人物列表从50开始
        }
        int enemyTime = 0;
        for (int i = 0; i < enemyHeadRand.length; i++) {
            int id = Tool.getNextRnd(0, enemyHeadRand.length - 1 - enemyTime);
            int temp = enemyHeadRand[id];
            enemyHeadRand[id] = enemyHeadRand[i];
            enemyHeadRand[i] = temp;
            enemyTime++;
        }
        int roleTime = 0;
        for (int i = 0; i < roleHeadRand.length; i++) {
            int id = Tool.getNextRnd(0, roleHeadRand.length - 1 - roleTime);
            int temp = roleHeadRand[id];
            roleHeadRand[id] = roleHeadRand[i];
            roleHeadRand[i] = temp;
            roleTime++;
        }
        for (int i = 0; i < enemyTeam.length; i++) {
            enemyTeam[i].curAttackTime = enemyHeadRand[i];
        }
        for (int i = 0; i < roleTeam.length; i++) {
            roleTeam[i].curAttackTime = roleHeadRand[i];
        }
    }

    /**
     * Moves an index by offset with wrap-around: 0 - 1 becomes max and max + 1 becomes 0. The
     * value passes through a byte, so indexes must stay below 128.
     */
    private byte select(byte value, int max, int offset) {
        value += offset;
        if (offset < 0) {
            if (value < 0) {
                value = (byte) max;
            }
        } else {
            if (value > max) {
                value = 0;
            }
        }
        return value;
    }

    //按数值排序（冒泡），同时调整索引
    private void quickSort(int[] data, int[] index) {
        // Ascending bubble sort that swaps data and index together by adding and subtracting
        // instead of using a temporary: data {120, 90} with index {0, 1} becomes {90, 120} and {1,
        // 0}. The result is stored back in sp_index.
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data.length - 1; j++) {
                if (data[j] > data[j + 1]) {
                    data[j] += data[j + 1];
                    data[j + 1] = data[j] - data[j + 1];
                    data[j] -= data[j + 1];

                    index[j] += index[j + 1];
                    index[j + 1] = index[j] - index[j + 1];
                    index[j] -= index[j + 1];
                }
            }
        }
        sp_index = index;
    }

    /**
     * Same sort for the speed-bar icons, stored in hd_index.
     */
    private void quickSortHead(int[] data, int[] index) {
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data.length - 1; j++) {
                if (data[j] > data[j + 1]) {
                    data[j] += data[j + 1];
                    data[j + 1] = data[j] - data[j + 1];
                    data[j] -= data[j + 1];

                    index[j] += index[j + 1];
                    index[j + 1] = index[j] - index[j + 1];
                    index[j] -= index[j + 1];
                }
            }
        }
        hd_index = index;
    }

    //***************************************************
    private void setTarList(int val) {
        // Shifts every window slot by val; detectionEnemyList or detectionRoleList then wraps and
        // repairs the slots.
        for (int i = 0; i < selectTarList.length; i++) {
            selectTarList[i] += val;
        }
    }

    private void getFocusSkill(int index) {
        // fightSkill becomes the MP skill at the list focus, so index must lie within mp_skill.
        fightSkill = (SkillData) activateRole.player.mp_skill.elementAt(index);
    }

    private void getFocusSp(int index) {
        if (activateRole.type == FightSprite2.TYPE_ROLE) {
            fightSkill = (SkillData) activateRole.player.sp_skill.elementAt(index);
        } else if (activateRole.type == FightSprite2.TYPE_RAEQUIP) {
            int angerID = activateRole.rEquip.angerID;
            fightSkill = Game.skillDatas[angerID];
        }
    }

    //------------------------------------------------------

    public void fightOver() {
        // Ends the battle: clears flags and timers, empties the players' battle skill lists, drops
        // all team and sort arrays, pending drops, floating numbers, the resource cache and
        // images. bFightOver stops processCycleFight before it touches the nulled arrays; state
        // itself is not changed here.
        noFlee = false;
        fleeTime = 0;
        useItemTime = 0;
        screenPrompt = null;
        bFightOver = true;
        fightSkill = null;
        skillList = null;
        Game.bdrawFight = false;
        FightSprite2.tortoiseAs = null;
        shakeX = 0;
        shakeY = 0;
        for (int i = 0; i < roleTeam.length; i++) {
            FightSprite2 sprite = roleTeam[i];
            if (sprite.type != FightSprite2.TYPE_RAEQUIP) {
                sprite.player.sp_skill.removeAllElements();
                sprite.player.mp_skill.removeAllElements();
            }
        }
        roleTeam = null;
        enemyTeam = null;
        aimSprite = null;
        roleSet = null;
        enemySet = null;
        activateRole = null;
        activateEnemy = null;

        rareEquipPet = null;
        petCoord = null;
        roleCoord = null;
        enemyCoord = null;
        sp_PosY = null;
        sp_index = null;
        hd_PosX = null;
        hd_index = null;

        sprites.removeAllElements();

        dropItem.removeAllElements();
        dropEquip.removeAllElements();
        dropList = null;


        clearShowNum();
        resCacheFight.clear();
        clearRes();
    }

    //动画显示数字-----------------------------------
    public static int[] smType = new int[20];
    /**
     * Pool of 20 floating numbers held in parallel arrays; slot i is live while smCounter[i] is
     * above 0.
     */
    public static int[] smCounter = new int[20];
    public static int[] smX = new int[20];
    public static int[] smY = new int[20];
    public static int[] smVX = new int[20];
    public static int[] smVY = new int[20];
    public static int[] smGravity = new int[20];
    public static int[] smAlpha = new int[20];
    public static int[] smDps = new int[20];

    /**
     * One facing shared by all numbers and overwritten by each setShowNum, so every live number
     * drifts the same way.
     */
    public static byte smDir = 0;
    public static byte smID = 0;

    /**
     * Fills slot smID and moves on; at the last slot (19) the index stays put, so further numbers
     * overwrite that slot until cycleShowNum resets smID. Hurt numbers fly 17 frames with a random
     * sideways speed, while heal, mana and crit numbers fly 10 frames straight up. NUM_CRIT leaves
     * smAlpha as it was.
     */
    public static void setShowNum(byte type, int num, FightSprite2 sprite) {
        smType[smID] = type;
        smDps[smID] = num;
        switch (smType[smID]) {
            case NUM_HURT:        //伤血--大幅度
                smCounter[smID] = 17;
                smVX[smID] = Tool.getNextRnd(-4, 4);        //随机移动
                smVY[smID] = 12;
                smGravity[smID] = 1;
                smX[smID] = sprite.finalPosX;
                smY[smID] = sprite.finalPosY;
                smAlpha[smID] = 255;
                break;
            case NUM_HP:        //回血
                smCounter[smID] = 10;
                smVX[smID] = 0;
                smVY[smID] = 20;
                smGravity[smID] = 3;
                smX[smID] = sprite.finalPosX;
                smY[smID] = sprite.finalPosY;
                smAlpha[smID] = 255;
                break;
            case NUM_MP:
                smCounter[smID] = 10;
                smVX[smID] = 0;
                smVY[smID] = 20;
                smGravity[smID] = 3;
                smX[smID] = sprite.finalPosX;
                smY[smID] = sprite.finalPosY - 15;
                smAlpha[smID] = 255;
                break;
            case NUM_CRIT:        //会心
                smCounter[smID] = 10;
                smVX[smID] = 0;
                smVY[smID] = 20;
                smGravity[smID] = 3;
                smX[smID] = sprite.finalPosX;
                smY[smID] = sprite.finalPosY - 15;
                break;
            default:
                break;
        }
        smDir = sprite.faceDir;

        if (smID < smType.length - 1) {
            smID++;
        }
    }

    /**
     * Moves live numbers: speed falls by gravity each frame and y rises by the speed. A hurt
     * number starting at 12 with gravity 1 rises 11, 10, ... down to -5 over 17 frames, 51 px in
     * all, while its alpha drops from 255 to 85. smID returns to 0 once the most recently used
     * slot has expired.
     */
    public static void cycleShowNum() {
        for (int i = 0; i < smCounter.length; i++) {
            if (smCounter[i] > 0) {
                smCounter[i]--;
                if (smDir == FightSprite2.DIR_RIGHT) {
                    smX[i] += smVX[i];        //X方向位移
                } else {
                    smX[i] -= smVX[i];
                }
                smVY[i] -= smGravity[i];
                smY[i] -= smVY[i];
                if (smAlpha[i] > 0) {
                    smAlpha[i] -= 10;
                } else {
                    smAlpha[i] = 0;
                }
            } else {
                smCounter[i] = 0;
                smType[i] = 0;
            }
        }
        if (smID > 0 && smCounter[smID - 1] <= 0) {
            smID = 0;
        }
    }

    /**
     * Clears every slot along with the shared index and facing.
     */
    public static void clearShowNum() {
        for (int i = 0; i < smType.length; i++) {
            smType[i] = 0;
            smCounter[i] = 0;
            smX[i] = 0;
            smY[i] = 0;
            smVX[i] = 0;
            smVY[i] = 0;
            smGravity[i] = 0;
            smAlpha[i] = 0;
            smDps[i] = 0;

            smDir = 0;
            smID = 0;
        }
    }

    /**
     * Hurt, heal and mana numbers are drawn with fading alpha; crit numbers draw the crit label
     * and the value 5 px to its right without alpha.
     */
    public static void drawShowNum(Graphics g) {
        for (int i = 0; i < smCounter.length; i++) {
            if (smCounter[i] > 0) {
                switch (smType[i]) {
                    case NUM_HURT:
                        Tool.drawImageNum(g, img_bloodNum, new StringBuffer().append("").append(smDps[i]).toString()
                                , smX[i], smY[i], img_bloodNum.getWidth() / 10, 0, smAlpha[i]);
                        break;
                    case NUM_HP:
                        Tool.drawImageNum(g, img_hpNum, new StringBuffer().append("").append(smDps[i]).toString()
                                , smX[i], smY[i], img_bloodNum.getWidth() / 10, 0, smAlpha[i]);
                        break;
                    case NUM_MP:
                        Tool.drawImageNum(g, img_mpNum, new StringBuffer().append("").append(smDps[i]).toString()
                                , smX[i], smY[i], img_bloodNum.getWidth() / 10, 0, smAlpha[i]);
                        break;
                    case NUM_CRIT:
                        //会心一击
                        Common.setUIClip(g);
                        Tool.drawImage(g, img_critFont, smX[i], smY[i], 0);
                        Tool.drawImageNum(g, img_critNum, new StringBuffer().append("").append(smDps[i]).toString()
                                , smX[i] + img_critFont.getWidth() + 5, smY[i], img_critNum.getWidth() / 10, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //滚动条--绘制Bar比例
    public void drawScrollBarBack(Graphics g, int x, int y, int h) {
        // Scroll track: dark outline, inner block between the two end caps, bottom cap flipped
        // with transform 1.
        Common.setUIClip(g);
        int iw = img_scrollBar.getWidth();
        int ih = img_scrollBar.getHeight();
        g.setColor(0x001937);
        g.fillRect(x, y, iw, h);

        g.setColor(0x0d3a6a);        //背景块
        g.fillRect(x + 1, y + ih + 1, iw - 2, h - 2 - ih * 2);

        Tool.drawImage(g, img_scrollBar, x, y, 0);
        Tool.drawImage(g, img_scrollBar, x, y + h - ih, 1);
    }

    private void drawScrollBar(Graphics g, int x, int y, int height, int allRow, int focus) {
        drawScrollBarBack(g, x, y, height);

        // Thumb y = y + 7 + focus * (height - 16) / allRow, clamped to y + height - 13. In
        // drawSkill, height 79 with seven skills gives allRow 6 and step 10; focus 6 would be y +
        // 67 and is clamped to y + 66.
        int ih = (height - 16) / allRow;
        int drawY = y + 7 + focus * ih;
        if (drawY > y + height - 13) {
            drawY = y + height - 13;
        }
        Common.setUIClip(g);
        int rectH = 6;
        drawStrokeRect(g, x + 1, drawY, 4, rectH, RECT_STYLR_YELLOW);
    }

    /**
     * Filled rectangle with a one-pixel border in style[0] around a style[1] interior.
     */
    public void drawStrokeRect(Graphics g, int x, int y, int width, int height, int[] style) {
        g.setColor(style[0]);
        g.fillRect(x, y, width, height);
        g.setColor(style[1]);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    //设置屏幕效果(type=屏幕效果类型,colour表示颜色)*********************************************************************
    public static void setFillScreen(byte type, int colour) {
        // Starts a screen effect: the two fill types set both fill fields and the colour,
        // SCREEN_NONE clears the fills but not shake or shine, SCREEN_SHAKE restarts the shake for
        // SHAKE_TOTAL_TIME frames and SCREEN_BORDER starts the corner flash.
        switch (type) {
            case SCREEN_NONE:
                topFillType = SCREEN_NONE;
                downFillType = SCREEN_NONE;
                break;
            case SCREEN_FILL_DOWN:
            case SCREEN_FILL_TOP:
                topFillType = type;
                downFillType = type;
                screenColour = colour;
                break;
            case SCREEN_SHAKE:
                shakeX = 0;        //屏幕Shake
                shakeY = 0;
                shakeTime = SHAKE_TOTAL_TIME;
                break;
            case SCREEN_BORDER:
                shineType = type;
                shineTime = SHINE_TOTAL_TIME;
                break;
            default:
                break;
        }
    }

    //********************************************************************************************************

    public static void cycleFillScreen() {
        // Only shakeY moves. It takes the first three shakeValue values by countTimes % 3 for
        // SHAKE_TOTAL_TIME frames, then snaps back to 0.
        if (shakeTime > 0) {
            shakeY += shakeValue[Tool.countTimes % 3];
            shakeTime--;
        } else {
            shakeY = 0;
        }

        // shineType stays SCREEN_BORDER after the count ends; drawFillScreenTop draws only while
        // shineTime % 4 == 2, so counting down from 4 the flash appears on one frame of the four.
        if (shineTime > 0) {
            shineTime--;
        }
    }

    /**
     * Fill behind the sprites, drawn only when downFillType is SCREEN_FILL_DOWN.
     */
    public void drawFillScreenDown(Graphics g) {
        if (downFillType == SCREEN_FILL_DOWN) {
            Common.setUIClip(g);
            g.setColor(screenColour);
            g.fillRect(0, 0, gameWidth, gameHeight);
        }
    }

    /**
     * The corner flash uses one image in four transforms, one per screen corner.
     */
    public void drawFillScreenTop(Graphics g) {
        if (topFillType == SCREEN_FILL_TOP) {
            Common.setUIClip(g);
            g.setColor(screenColour);
            g.fillRect(0, 0, gameWidth, gameHeight);
        }
        if (shineType == SCREEN_BORDER) {
            int width = img_screenShine.getWidth();
            int height = img_screenShine.getHeight();
            if (shineTime % 4 == 2) {
                Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 0, 0, 0);
                Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 2, gameWidth - width, 0);
                Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 3, gameWidth - width, gameHeight - height);
                Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 1, 0, gameHeight - height);
            }
        }
    }

    //绘制数值
    public static void drawImageNum(Graphics g, Image img, int num, int x, int y) {
        // Draws num from a digit strip ten glyphs wide; the final -1 is passed through to
        // Tool.drawImageNum.
        int numW = img.getWidth() / 10;
        Tool.drawImageNum(g, img, new StringBuffer().append("").append(num).toString(), x, y, numW, -1);
    }
}
