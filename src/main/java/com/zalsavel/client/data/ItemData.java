/*
 * Holds one item's price, stat bonuses, flags and display data. getStoneNature builds a text
 * summary of the positive bonuses, asking Game for skill data when SkillID is set.
 */
package com.zalsavel.client.data;

import com.zalsavel.client.Game;

public class ItemData {
  /**
   * The only type code declared here; it is 0.
   */
  public static final byte ITEM_DRUG = 0;

  public short sortID;
  public String name;
  public byte type;
  public short price;
  public byte[] shopID;
  public short addHpMax;
  public short addMpMax;
  public short addHpValue;
  public byte addHpRate;
  public short addMpValue;
  public byte addMpRate;
  public short addsp;
  public short addAttack;
  public byte addDefend;
  public byte addCrit;
  public byte addMiss;
  public boolean flee;
  public boolean abnormal;
  public boolean relive;

  public short yuanNum;

  public boolean bRound;
  public byte quality;
  public byte iconID;

  public byte SkillID;
  public String description;
  public short lvBoxID;
  public short level;

  public String toString() {
    return name;
  }

  /**
   * Appends one fragment for each bonus that is above zero, in a fixed order: hpMax, mpMax, crit,
   * miss, attack, defend. Fragments have no separator between them. For example, addHpMax 50 and
   * addAttack 5 give two fragments joined back to back. With no positive bonus and a negative
   * SkillID, the result is an empty string.
   */
  public String getStoneNature() {
    String nature = "";

    if (this.addHpMax > 0) {
      nature += "\u589e\u52a0\u751f\u547d" + this.addHpMax + "\u70b9";
    }

    if (this.addMpMax > 0) {
      nature += "\u589e\u52a0\u771f\u6c14" + this.addMpMax + "\u70b9";
    }

    if (this.addCrit > 0) {
      nature += "\u589e\u52a0\u66b4\u51fb" + this.addCrit + "\u70b9";
    }

    if (this.addMiss > 0) {
      nature += "\u589e\u52a0\u95ea\u907f" + this.addMiss + "\u70b9";
    }

    if (this.addAttack > 0) {
      nature += "\u589e\u52a0\u653b\u51fb" + this.addAttack + "\u70b9";
    }

    if (this.addDefend > 0) {
      nature += "\u589e\u52a0\u9632\u5fa1" + this.addDefend + "\u70b9";
    }

    // SkillID is a byte, so 0 is a valid ID and only a negative value skips this part. The result
    // of Game.getSkillData is turned into text by string concatenation.
    if (this.SkillID >= 0) {
      nature += "\u6280\u80fd" + Game.getSkillData(this.SkillID) + "";
    }

    return nature;
  }
}
