/*
 * Plain holder for one enemy's stats, growth values, status-effect bytes, skill tables and a boss
 * flag, with no behaviour of its own.
 */
package com.zalsavel.client.data;

public class EnemyData {
  public short sortID;
  public String name;
  public String[] imageFiles;
  public String actionFile;
  public int hp;
  public short hpGrowUp;
  public short attack;
  public short attackMax;
  public byte attackGrowUp;
  public short defend;
  public byte defendGrowUp;
  public byte miss;
  public byte doubleHurt;
  public byte dizzy;
  public byte poison;
  public byte sleep;
  public byte onceKill;
  public byte disorder;
  public byte agile;
  public byte immuneType;

  /**
   * Per-skill data is kept in byte arrays; the skill IDs and odds are two-dimensional rather than
   * flat.
   */
  public byte[] skillFireHp;
  public byte[] skillFireOdds;
  public byte[][] skillIDs;
  public byte[][] skillOdds;
  public byte ratio;
  public boolean bBoss;
}
