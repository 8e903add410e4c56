/*
 * Loads a packed resource file into memory once and then serves its entries by name as raw bytes,
 * images or text. The pack starts with an int entry count. Each entry then has a UTF name, an int
 * length and that many data bytes. Every entry is read in the constructor, so later lookups work
 * only on the cache and never touch the stream.
 */
package com.zalsavel.common;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ResPak {
	/**
	 * Maps each entry name to its byte array; if a name appears twice in the pack, the later entry
	 * replaces the earlier one.
	 */
	private Hashtable resCache;

	public ResPak(String packName) {
		resCache = new Hashtable();
		InputStream in = null;
		DataInputStream din = null;
		try {
			in = getClass().getResourceAsStream(packName);
			din = new DataInputStream(in);
			int resCount = din.readInt();
			for (int i = 0; i < resCount; i++) {
				String resName = din.readUTF();
				int resDataLen = din.readInt();
				byte resData[] = new byte[resDataLen];
				din.readFully(resData, 0, resDataLen);
				resCache.put(resName, resData);
			}
		} catch (Exception e) {
			// A read failure is only printed, and entries read before the failure stay in the
			// cache.
			e.printStackTrace();
		} finally {
			try {
				if (din != null) {
					din.close();
					din = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean hasRes(String resName) {
		return resCache.containsKey(resName);
	}

	public byte[] getBytes(String resName) {
		if (resCache.containsKey(resName)) {
			return (byte[]) resCache.get(resName);
		} else {
			return null;
		}
	}

	public Image loadImage(String resName) {
		if (resCache.containsKey(resName)) {
			byte resData[] = (byte[]) resCache.get(resName);
			// The image is decoded from the cached bytes on every call and is not itself cached.
			return Image.createImage(resData, 0, resData.length);
		} else {
			return null;
		}
	}

	public String loadString(String resName) {
		if (resCache.containsKey(resName)) {
			byte resData[] = (byte[]) resCache.get(resName);
			return Tool.toUTF(resData, 0, resData.length);
		} else {
			return null;
		}
	}
}
