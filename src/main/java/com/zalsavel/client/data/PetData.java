/*
 * Plain holder for one pet's fight images, attack and growth values, level data and bonus stats.
 */
package com.zalsavel.client.data;

public class PetData {
  public short sortID;
  public String name;
  public String[] fightImageFiles;
  public String fightActionFile;
  public short attackMax;
  public int attackgrowth;
  public int raiseNumber;         // aptitude
  public int nowRaise;
  public byte level;
  /**
   * Each instance starts with a cap of 120, which fits in a byte since the byte limit is 127.
   */
  public byte LEVELMAX = 120;
  public short npcID;
  public byte fightHeadID;
  public int upBuffResist;
  public int upSkillDam;
  public int upSpeed;
  public byte agile;
  public byte attackID;

}
