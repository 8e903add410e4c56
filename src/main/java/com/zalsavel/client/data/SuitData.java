/*
 * Plain holder for one suit's ID, piece count, type and stat bonuses.
 */
package com.zalsavel.client.data;

public class SuitData {
  public short sortID;
  public byte num;
  public byte type;
  public int hpMax;
  public int mpMax;
  public short attack;
  public short attackMax;
  public short defend;
  public byte miss;
  public byte doubleHurt;
  public byte agile;
}
