/*
 * Holds one TalentData record, set once by the constructor.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.TalentData;

/**
 * <p>Title: Talent</p>
 */
public class Talent {
  TalentData data;

  public Talent(TalentData tda) {
    data = tda;
  }
}
