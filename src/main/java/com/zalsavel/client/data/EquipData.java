/*
 * Plain holder for one piece of equipment. It has price, shop, level, combat stats and display
 * data, plus a toString that shows name and price.
 */
package com.zalsavel.client.data;

public class EquipData {
  /**
   * Eight distinct byte codes, 0 through 7, one per equipment kind, kept as constants so
   * comparisons use names, not raw numbers.
   */
  public static final byte EQUIP_TYPE_EPEE = 0;
  public static final byte EQUIP_TYPE_LYRE = 1;
  public static final byte EQUIP_TYPE_SWORD = 2;
  public static final byte EQUIP_TYPE_ARMOR_BOY = 3;
  public static final byte EQUIP_TYPE_ARMOR_GIRL = 4;
  public static final byte EQUIP_TYPE_HAT = 5;
  public static final byte EQUIP_TYPE_SHOES = 6;
  public static final byte EQUIP_TYPE_JEWELRY = 7;

  public short sortID;
  public String name;
  public byte type;
  public byte partType;
  public int price;
  public byte[] shopID;
  public boolean bSealed;
  public short level;
  public byte attackTime;
  public short hpMax;
  public short mpMax;
  public short attackMin;
  public short attackMax;
  public short defend;
  public byte miss;
  public byte doubleHurt;
  public byte swim;
  public byte poison;
  public byte sleep;
  public byte onceKill;
  public byte agile;
  public byte suitType;
  public byte quality;
  public byte iconID;
  public String description;
  public int holeNum;

  /**
   * Joins name and price with two spaces. For example, name "Blade" with price 300 gives "Blade
   * 300".
   */
  public String toString() {
    return name + "  " + price;
  }
}
