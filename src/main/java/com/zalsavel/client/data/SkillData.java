/*
 * Holds one skill's costs, effect bytes and display data. toDescribe builds the player-facing
 * text, with one newline-led line for each effect that applies. It reads Game.bDouQiReduce, so its
 * output depends on that shared flag at call time.
 */
package com.zalsavel.client.data;

import com.zalsavel.client.Game;

public class SkillData {
  public short sortID;
  public String name;
  public String actionFile;
  public String[] imageFiles;
  public byte actionID;
  public byte type;
  public byte targetNum;
  public short hurt;
  public short mpUsed;
  public short spUsed;
  public short moneyUsed;
  public byte swim;
  public byte poison;
  public byte sleep;
  public byte onceKill;
  public byte disorder;
  public byte deformation;
  public byte steal;
  public byte att;
  public byte def;
  public byte crit;
  public byte miss;
  public byte buffOdds;
  public byte lastTime;
  public int addHpValue;
  public byte addHpRate;
  public byte speed;
  public byte level;
  public byte contrastType;
  public boolean bMove;
  public boolean bFullScreen;
  public byte shineType;
  public short levelPrice;
  public byte maxLv;
  public byte iconID;
  public byte time;
  public String description;

  /**
   * Codes for the type field. toDescribe writes extra lines only for TYPE_ATT and TYPE_IST;
   * TYPE_OTHER adds none.
   */
  public static final byte TYPE_ATT = 0;
  public static final byte TYPE_IST = 1;
  public static final byte TYPE_OTHER = 2;

  public String toString() {
    return name;
  }

  // Builds the description text; without the name the leading newline is dropped
  public String toDescribe(boolean bName) {
    // Every line added below starts with "\n". This way the target-count line makes s non-empty,
    // and that lets the final substring(1) drop the first newline.
    String s = "";

    // Only 3 and 2 have their own text; any other targetNum, including 0 or 1, falls to the
    // single-target text.
    if (this.targetNum == 3) {
      s += "\n\u7fa4\u4f53";
    } else if (this.targetNum == 2) {
      s += "\n\u53cc\u4f53";
    } else s += "\n\u5355\u4f53";

    if (this.mpUsed > 0) {
      s += "\uff08\u771f\u6c14" + this.mpUsed + "\u70b9\uff09";
    }

    if (this.spUsed > 0) {
      int k = this.spUsed;
      // Integer halving when the shared flag is set. For example, spUsed 25 is shown as 12.
      if (Game.bDouQiReduce) k /= 2;
      s += "\uff08\u5929\u529b" + k + "\u70b9\uff09";
    }

    // The damage line shows hurt as a percent followed by the hit count in time.
    switch (this.type) {
      case TYPE_ATT:
        s += "\n\u9020\u6210" + this.hurt + "%\u4f24\u5bb3\uff0c\u4f24\u5bb3\u6b21\u6570" +
                this.time;
        break;

      case TYPE_IST:
        // The heal line is written only when addHpRate is positive; addHpValue alone, with rate 0,
        // adds nothing.
        if (this.addHpRate > 0) s += "\n\u6062\u590d" + this.addHpRate + "%+" +
                this.addHpValue + "\u70b9\u751f\u547d";
        break;
    }
    // When all five status bytes are positive, they collapse into one random-effect line.
    // Otherwise each positive one gets its own line, and every line uses the same buffOdds
    // percent.
    if (this.swim > 0 && this.poison > 0 && this.sleep > 0 && this.disorder > 0 && this.deformation > 0) {
      s += "\n\u6709" + this.buffOdds + "%\u4f7f\u76ee\u6807\u83b7\u5f97\u4e00\u4e2a\u968f\u673a\u5f02\u5e38";

    } else {
      if (this.swim > 0) {
        s += "\n\u6709" + this.buffOdds + "%\u51e0\u7387\u4f7f\u76ee\u6807\u7729\u6655";
      }

      if (this.poison > 0) {
        s += "\n\u6709" + this.buffOdds + "%\u51e0\u7387\u4f7f\u76ee\u6807\u4e2d\u6bd2";
      }

      if (this.sleep > 0) {
        s += "\n\u6709" + this.buffOdds + "%\u51e0\u7387\u4f7f\u76ee\u6807\u660f\u7761";
      }

      if (this.disorder > 0) {
        s += "\n\u6709" + this.buffOdds + "%\u51e0\u7387\u4f7f\u76ee\u6807\u6df7\u4e71";
      }

      if (this.deformation > 0) {
        s += "\n\u6709" + this.buffOdds + "%\u51e0\u7387\u4f7f\u76ee\u6807\u53d8\u6210\u52a8\u7269";
      }
    }
    // onceKill and steal are checked outside the branch above, so they get their own lines in both
    // cases.
    if (this.onceKill > 0) {
      s += "\n\u6709" + this.buffOdds + "%\u51e0\u7387\u4f7f\u76ee\u6807\u7acb\u523b\u6b7b\u4ea1";
    }

    if (this.steal > 0) {
      s += "\n\u6709" + this.buffOdds + "%\u51e0\u7387\u5077\u7a83\u654c\u4eba\u7269\u54c1";
    }

    if(this.speed > 0){
      s += "\n\u589e\u52a0" + this.speed + "\u70b9\u901f\u5ea6";
    }

    if (this.att > 0) {
      s += "\n\u589e\u52a0\u767e\u5206\u4e4b" + this.att + "\u653b\u51fb";
    }

    if (this.def > 0) {
      s += "\n\u589e\u52a0\u767e\u5206\u4e4b" + this.def + "\u9632\u5fa1";
    }

    if (this.crit > 0) {
      s += "\n\u589e\u52a0" + this.crit + "\u70b9\u66b4\u51fb";
    }

    // This fragment has no leading newline, so it joins the end of the previous line.
    if (this.moneyUsed > 0) {
      s += "\u6d88\u8017" + this.moneyUsed + "\u91d1\u94b1";
    }

    // With bName, the name comes first and is followed by the newline that starts s. Without it,
    // the leading newline is cut so the text starts at the target-count line.
    return bName ? this.name + s : s.substring(1);
  }
}
