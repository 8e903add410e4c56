/*
 * Plain holder for one rare equipment entry's fight images and stats. Most stats have a matching
 * GrowUp field, and the entry also carries anger and pet IDs.
 */
package com.zalsavel.client.data;

public class RareEquipData {
  public short sortID;
  public String name;
  public String[] fightImageFiles;
  public String fightActionFile;
  public byte fightHeadID;
  public short hp;
  public short hpGrowUp;
  public short attack;
  public short attackMax;
  public byte attackGrowUp;
  public short defend;
  public byte defendGrowUp;
  public byte doubleHurt;
  public byte doubleHurtGrowUp;
  public byte miss;
  public byte missGrowUp;
  public byte pilferage;
  public byte pilferageGrowUp;
  public byte fightRate;
  public byte targetNum;
  public byte targetNumGrowUp;
  public byte buffResist;
  public byte buffResistGrowUp;
  public byte skillHarm;
  public byte skillHarmGrowUp;
  public byte speed;
  public byte speedGrowUp;
  public byte agile;
  public byte angerID;
  public byte petID;
}
