/*
 * Plain holder for one role's field and fight art, base stats with their GrowUp values, and weapon
 * and armor type codes.
 */
package com.zalsavel.client.data;

public class RoleData {
  public short sortID;
  public String name;
  public String actionFile;
  public String[] imageFiles;
  public String fightActionFile;
  public String[] fightImageFiles;
  public byte step;   // advancement stage of the role
  public short hp;
  public short hpGrowUp;
  public short mp;
  public short mpGrowUp;
  public short attack;
  public short attackMax;
  public byte attackGrowUp;
  public short defend;
  public byte defendGrowUp;
  public byte doubleHurt;
  public byte doubleHurtGrowUp;
  public byte miss;
  public byte missGrowUp;
  public byte agile;
  public byte fightRate;
  public byte weaponType;
  public byte armorType;
  public byte fightHeadID;
  /**
   * Skill learning data as a two-dimensional short table; its row layout is set by whoever fills
   * it.
   */
  public short[][] skillLearnData;
}
