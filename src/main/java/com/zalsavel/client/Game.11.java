package com.zalsavel.client;
import com.zalsavel.client.data.EnemyData;
import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.client.data.NpcData;
import com.zalsavel.client.data.RoleData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XFont;
import com.zalsavel.script.ScriptProcessor;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

public class Game extends Canvas implements Runnable, ScriptProcessor {
    /**
     * These tables are static, so they are shared by every Game instance. Each load call replaces
     * the whole table.
     */
    public static RoleData roleDatas[];
    public static NpcData npcDatas[];
    public static EnemyData enemyDatas[];
    public static SkillData skillDatas[];
    public static ItemData itemDatas[];
    public static EquipData equipDatas[];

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
                // and lelve at the end, while the rest carry price and SkillID. Both branches must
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
                    // The byte is sign-extended, so lelve stays in the range -128 to 127.
                    itemDatas[i].lelve = (short) din.readByte();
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
}
