/*
 * Plain holder for drop values: money and experience amounts with byte percents, plus ID and odds
 * arrays for items and equipment.
 */
package com.zalsavel.client.data;

public class DropData {
  public short sortID;
  public int moneyMin;
  public byte moneyPercent;
  public int expMin;
  public byte expPercent;
  public short[] itemIDs;
  public short[] itemOdds;
  public short[] equipIDs;
  public short[] equipOdds;
}
