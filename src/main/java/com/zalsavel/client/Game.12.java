package com.zalsavel.client;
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
import com.zalsavel.common.Tool;
import com.zalsavel.common.XFont;
import com.zalsavel.script.ScriptProcessor;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas that holds the static data tables filled by the load methods, the team, the bag and the
 * task list, along with the sortID lookups over them.
 */
public class Game extends Canvas
        implements Runnable, ScriptProcessor {
    public static RoleData[] roleDatas = null;
    public static NpcData[] npcDatas = null;
    public static EnemyData[] enemyDatas = null;
    public static SkillData[] skillDatas = null;
    public static ItemData[] itemDatas = null;
    public static EquipData[] equipDatas = null;
    public static DropData[] dropDatas = null;
    public static TaskData[] taskDatas = null;
    public static TalentData[] talentDatas = null;
    public static PetData[] petDatas = null;
    public static SuitData[] suitDatas = null;
    public static BoxData[] boxData = null;//宝箱数据
    public Role role = null;
    public static Bag bag = null;

    public static Vector roleTeam = new Vector();
    public static Vector leaveRole = new Vector();
    public static Vector mapElements = new Vector();
    public static Vector elementInScreen = new Vector();

    public static Vector gameTasks = new Vector();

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
        } else if (eqSortID <= 4) {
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
        int euuipNum = 0;
        euuipNum += bag.getEquipNum(data);
        for (int i = 0; i < roleTeam.size(); i++) {
            Role rl = (Role) roleTeam.elementAt(i);
            euuipNum += rl.getEquip(data);
        }
        return euuipNum;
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
            showMessage("更新任务：" + task.taskData.name, (byte) 0, (byte) 0, false);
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
            showMessage("完成任务：" + task.taskData.name, (byte) 0, (byte) 0, false);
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
}
