/*
 * Plain holder for one task: its type, required items, reward items and equipment with counts, and
 * a done-script string.
 */
package com.zalsavel.client.data;

public class TaskData {
  /**
   * Codes for the type field: 0, 1 and 2.
   */
  public static final byte TYPE_DELIVER = 0;
  public static final byte TYPE_MONSTER = 1;
  public static final byte TYPE_ITEM = 2;

  public short sortID;
  public String name;
  public byte type;

  public short[] taskItemIDs;
  public short[] taskItemNums;
  public boolean bMaster;
  public short rewardExp;
  public short rewardMoney;
  public short[] rewardItemIDs;
  public short[] rewardItemNums;
  public short[] rewardEquipIDs;
  public short[] rewardEquipNums;
  public String description;
  /**
   * Starts as an empty string rather than null, so callers can read it even when no script is set.
   */
  public String doneScript = "";

  public String toString() {
    return name;
  }
}
