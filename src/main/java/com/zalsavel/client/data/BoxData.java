/*
 * Holds one box's data and turns its text entries into parallel numeric arrays. getItemData fills
 * item and itemNum from Str_item, and getEquipData fills equip and equipNum from Str_equip. Those
 * arrays stay null until the matching method runs on non-empty text.
 */
package com.zalsavel.client.data;

import com.zalsavel.common.XFont;

public class BoxData {
  public short ID;
  public int mapId;
  public short NpcType;
  public short[] item;
  public short[] itemNum;
  public short[] equip;
  public short[] equipNum;
  public int money;
  public String[] Str_item;
  public String[] Str_equip;

  // Each entry of Str_item is "id,count"
  public void getItemData() {
    // Null or empty input returns without touching item and itemNum, so they keep their earlier
    // value or null.
    if ((Str_item != null) && (Str_item.length > 0)) {
      int i = 0;
      int num = Str_item.length;
      // Both arrays are sized to the entry count, so item[i] and itemNum[i] always describe the
      // same entry.
      item = new short[num];
      itemNum = new short[num];

      for (i = 0; i < Str_item.length; i++) {
        String[] str = XFont.getStringArray(Str_item[i], ',');
        // Each part is parsed as int and then cast to short. A non-numeric part throws
        // NumberFormatException, and a value above 32767 wraps: 40000 becomes -25536.
        item[i] = (short) Integer.parseInt(str[0]);
        itemNum[i] = (short) Integer.parseInt(str[1]);
      }
    }
  }

  // Each entry of Str_equip is "id,count"
  public void getEquipData() {
    // Same rule as for items: null or empty Str_equip leaves equip and equipNum unchanged.
    if ((Str_equip != null) && (Str_equip.length > 0)) {
      int i = 0;
      int num = Str_equip.length;
      equip = new short[num];
      equipNum = new short[num];

      for (i = 0; i < Str_equip.length; i++) {
        String[] str = XFont.getStringArray(Str_equip[i], ',');
        equip[i] = (short) Integer.parseInt(str[0]);
        equipNum[i] = (short) Integer.parseInt(str[1]);
      }
    }
  }
}
