package com.zalsavel.client;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a window (record stores in memory) and drives
 * it through the game's own key handling, as the phone's key events would.
 */
public class Emulator {
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	/** Starts the MIDlet and answers the music prompt, so the main menu shows. */
	public static Game startToMainMenu(boolean music) throws Exception {
		Thread t = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "320", "240", "com.zalsavel.client.DoMidlet", "--propertiesjad", "TianZhu.jad" }));
		t.setDaemon(true);
		t.start();
		waitFor("the music prompt", () -> Game.instance != null && Game.state == 1);
		press(music ? SOFT_LEFT : SOFT_RIGHT);
		waitFor("the main menu", () -> Game.state == 2);
		return Game.instance;
	}

	/** A press and its release, each seen by the game loop before the next key. */
	public static void press(int keyCode) throws Exception {
		Game.instance.keyPressed(keyCode);
		ticks(2);
		Game.instance.keyReleased(keyCode);
		ticks(1);
	}

	public static void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	public static void ticks(int n) throws Exception {
		Thread.sleep(n * Game.MILLIS_PRE_UPDATE + 20);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what + " (state " + Game.state + ")", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
