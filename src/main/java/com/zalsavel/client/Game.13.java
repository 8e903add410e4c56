package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.NpcData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.XFont;
import com.zalsavel.common.styledtext.Style;
import com.zalsavel.common.styledtext.StyledText;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.map.DoMap;
import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Main canvas and script processor: holds the map, the team, map sprites, the message queue and
 * the say and group-fight text boxes, and drives the main state through the static field state.
 */
public class Game extends Canvas implements Runnable, ScriptProcessor {

    int boxId = 100; // 宝箱精灵的sortID

    /**
     * Values set in this class: 5 after a say box ends, 9 while a message shows, 11 during a
     * screen stay; 30 is kept as the return state when bExpState is set.
     */
    public static byte state;// 当前主界面状态
    private DoScript script;// 脚本执行
    private String scriptFileToRun;// 脚本文件名
    private byte scriptState;
    private byte scriptPauseGameState;// 脚本暂停时的游戏状态
    private byte scriptContinueGameState;// 脚本继续时的游戏状态
   
    

    public static DoMap map;// 地图

    /**
     * Each element is int[3] {cx, cy, 1 for pass or 0 for block}, appended on every recorded call,
     * duplicates included.
     */
    public Vector mapSetPassCells = new Vector();

    /**
     * Indexed by the number that IsHave parses from a sprite's string.
     */
    public static boolean[] boxOpen;
    
    public static boolean[] shiTouOpen;
   
    public static boolean[] DouQiOpen;

    // 自己角色

    public Role role;
    public static Bag bag;
    public static Vector roleTeam = new Vector();
    public static Vector leaveRole = new Vector();
    public static Vector mapElements = new Vector();// MapElement地图元素
    int screenStayTimes;
    int screenStayTotalTimes;

    int sayLineIndex;
    StyledText sayText;

    ActionSet headAs;

    int sayOpenStep;
    int sayOpenTime;
    int[] sayOpenLineTimes = new int[2];
    int sayOpenLineCurTime;
    boolean bSayOpened;

    public static final Style STYLE_MESSAGE = new Style(0xffffff, 0, (byte) 0);
    byte messageType;
    boolean bMessageKey0, bMessageKey1;
    boolean bMessageBottom;
    ScrollStyledText message;
    Vector messageSet = new Vector();
    /**
     * Three entries per queued message, in order: Byte type, Boolean key flag, Boolean bottom.
     * messageHandleKey pops them in the same order, so this must stay in step with messageSet.
     */
    Vector messageParamSet = new Vector();
    byte preMessageState;
    // 群战的同屏文字
    Vector fightMessageSet = new Vector();// 文字段信息
    Vector fgMessName = new Vector();// 名字
    public int fgMessStep;
    StyledText fgMessText;
    int fgMessLineIndex;
    String fgMessSayName;
    boolean bfgMessOpened;
    int fgMessOpenTime;
    int[] fgMessOpenLineTimes = new int[2];
    int fgMessOpenLineCurTime;
   
    Hashtable mapScriptHT = new Hashtable();

    boolean bMapPatrol;
    public static boolean bExpState = false;
    public static String IMG_TYPE = ".png";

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
    public boolean IsHave(String string, int sorId) {
        if (string != null) {
            String str = string.substring(2);
            int id = Integer.parseInt(str);
            if (sorId == boxId) {
                return boxOpen[id];// 地图精灵有没开启过
            } else if (sorId == -1) {// 数字-1代表可以取物的石头的精灵ID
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
        showMessage((String) str, (byte) 1, msgType, false);
    }

    public void showMessage_V_CENTER(String str, byte msgType) {
        showMessage((String) str, (byte) 0, msgType, false);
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
        if (state != 9) {
            preMessageState = state;
        }
        if (bExpState) {
            preMessageState = 30;
        }
        state = 9;// 状态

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
        if (state != 9) {
            preMessageState = state;
        }
        if (bExpState) {
            preMessageState = 30;
        }
        state = 9;// 状态

        System.out.println("preMessageState   " + preMessageState + "bMapPatrol +++++++++++>>>" + bMapPatrol);

    }

    public void sayHandleKey() {
        // The first OK or down press finishes revealing the current two lines; the next press
        // advances two lines.
        if (sayText != null && (isOkPressed() || isDownPressed())) {
            if (!bSayOpened) {
                bSayOpened = true;
            } else {
                sayLineIndex += 2;

                if (sayLineIndex >= sayText.getLineNum()) {// 没有文字了
                    headAs = null;// 头像动作

                    sayText.clearContent();
                    Common.clearKeyStates();
                    // The state is recorded before switching to 5. scriptContinue resumes only if
                    // it equals the state saved by scriptPause.
                    scriptContinueGameState = state;
                    state = 5;
                    scriptContinue();
                } else {
                    updateSayOpenLineTimes();
                }
            }
        }
    }

    public void updateSayOpenLineTimes() {
        sayOpenLineCurTime = 0;
        for (int i = 0; i < 2; i++) {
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
                fgMessLineIndex += 2;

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
        for (int i = 0; i < 2; i++) {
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
        state = 11;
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

        if (map.mapWidth <= 320) {
            pos[0] = 0;
        } else {
            pos[0] = rx - 160;
            if (pos[0] < 0) {
                pos[0] = 0;
            } else if (pos[0] > map.mapWidth - 320) {
                pos[0] = map.mapWidth - 320;
            }
        }
        if (map.mapHeight <= 240) {
            pos[1] = 0;
        } else {
            pos[1] = ry - 120;
            if (pos[1] < 0) {
                pos[1] = 0;
            } else if (pos[1] > map.mapHeight - 240) {
                pos[1] = map.mapHeight - 240;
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
}
