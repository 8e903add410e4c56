/*
 * Plain holder for one talent's name, stat bonuses, level-up count and description.
 */
package com.zalsavel.client.data;

public class TalentData {
  public short sortID;
  public String name;
  public short hpMax;
  public short mpMax;
  public short attack;
  public short defend;
  public byte crit;
  public byte miss;
  public short lvUpNum;
  public String description;

}
