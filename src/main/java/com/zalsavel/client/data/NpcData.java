/*
 * Plain holder for one NPC's name, image and action files, and type codes.
 */
package com.zalsavel.client.data;

public class NpcData {
  public short sortID;
  public String name;
  public String[] imageFiles;
  public String actionFile;
  public byte type;
  public byte blockType;
}
