/*
 * Takes a single Player through its lifecycle. setSound closes any old player, then creates,
 * realizes and prefetches a new one so that start() begins with little delay. The volume is stored
 * separately and applied again to each new player. close stops and frees the player and sets it to
 * null, which every other method checks first, so after a failed load the object stays usable and
 * silent.
 */
package com.zalsavel.common;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music: one MMAPI Player made from a resource. Failures are printed and leave the
 * sound silent; no method throws.
 */
public class Sound {
	/** The resource now loaded, for example "/mid/title.mid". */
	public String soundFile;
	private Player player;
	/**
	 * Kept across setSound, so a new track plays at the level already chosen.
	 */
	private int volume = 100;

	public Sound(String res, String mime, boolean bLoop) {
		setSound(res, mime, bLoop);
	}

	/**
	 * Closes the current track and loads res, ready to start; bLoop makes it repeat forever.
	 */
	public void setSound(String res, String mime, boolean bLoop) {
		// Closing first means at most one player is held at a time, even when the new load fails.
		close();
		soundFile = res;
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(res);
			if (in == null) {
				System.out.println("No sound: " + res);
				return;
			}
			player = Manager.createPlayer(in, mime);
			// realize and prefetch run now, so loading delays happen here and not when the track
			// starts.
			player.realize();
			player.prefetch();
			if (bLoop) {
				player.setLoopCount(-1);
			}
			applyVolume();
		} catch (Exception e) {
			System.out.println("Sound load failed: " + res + " " + e);
			// Discards a half-built player, so start and setVolume then do nothing.
			close();
		}
	}

	/**
	 * level 0 (silent) to 100.
	 */
	public void setVolume(int level) {
		// Out-of-range levels are clamped: 150 becomes 100 and -5 becomes 0.
		if (level < 0) {
			level = 0;
		} else if (level > 100) {
			level = 100;
		}
		volume = level;
		applyVolume();
	}

	private void applyVolume() {
		if (player == null) {
			return;
		}
		try {
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(volume);
			}
		} catch (Exception e) {
			System.out.println("Sound volume failed: " + e);
		}
	}

	/**
	 * Starts playing; a track already playing goes on.
	 */
	public void start() {
		if (player == null) {
			return;
		}
		try {
			if (player.getState() != Player.STARTED) {
				player.start();
			}
		} catch (Exception e) {
			System.out.println("Sound start failed: " + soundFile + " " + e);
		}
	}

	/**
	 * Stops and releases the player.
	 */
	public void close() {
		if (player == null) {
			return;
		}
		// Stop and close are tried separately, so a failing stop still lets close free the player.
		try {
			player.stop();
		} catch (Exception e) {
			System.out.println("Sound stop failed: " + e);
		}
		try {
			player.close();
		} catch (Exception e) {
			System.out.println("Sound close failed: " + e);
		}
		player = null;
	}
}
