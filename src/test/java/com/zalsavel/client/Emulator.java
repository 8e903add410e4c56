/*
 * Runs the game in MicroEmulator's Headless launcher on a daemon thread and lets tests act on it
 * through the static Game.instance and Game.state. Every helper polls those fields in 20 ms sleeps
 * or sleeps whole update ticks, so tests run beside the game loop rather than stepping it, and
 * every wait fails after 20 seconds. A test calls startToMainMenu or startToLogo first, then
 * newGameToMap before any walking, because the walk helpers read Game.instance.role.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.zalsavel.script.ScriptProcessor;

/**
 * Starts the real MIDlet in MicroEmulator without a window (record stores in memory) and drives
 * it through the game's own key handling, as the phone's key events would.
 */
public class Emulator {
	/**
	 * Raw key codes, passed unchanged to Game's keyPressed and keyReleased or to the emulator's
	 * display.
	 */
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	/** Starts the MIDlet and answers the music prompt, so the main menu shows. */
	public static Game startToMainMenu(boolean music) throws Exception {
		// Record stores are kept in memory, not on disk. A daemon thread lets the JVM end without
		// stopping the emulator.
		Thread t = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "320", "240", "com.zalsavel.client.DoMidlet", "--propertiesjad", "TianZhu.jad" }));
		t.setDaemon(true);
		t.start();
		// Game.instance is checked first because the thread may not have built the game yet; state
		// 1 is the music prompt.
		waitFor("the music prompt", () -> Game.instance != null && Game.state == 1);
		// SOFT_LEFT answers the prompt when music is wanted, SOFT_RIGHT when it is not.
		press(music ? SOFT_LEFT : SOFT_RIGHT);
		waitFor("the main menu", () -> Game.state == 2);
		return Game.instance;
	}

	/** Starts the MIDlet and returns while its logo shows, before the music prompt. */
	public static Game startToLogo() throws Exception {
		Thread t = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "320", "240", "com.zalsavel.client.DoMidlet", "--propertiesjad", "TianZhu.jad" }));
		t.setDaemon(true);
		t.start();
		waitFor("the logo", () -> Game.instance != null && Game.instance.thread != null);
		// Fails the test if the game has already left the logo by the time its thread exists.
		assertTrue("the logo still shows", Game.state == 0);
		return Game.instance;
	}

	/** A press and its release, each seen by the game loop before the next key. */
	public static void press(int keyCode) throws Exception {
		Game.instance.keyPressed(keyCode);
		// Two ticks let the loop see the key down before the release, and one tick after lets it
		// see the release before the next press.
		ticks(2);
		Game.instance.keyReleased(keyCode);
		ticks(1);
	}

	public static void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/**
	 * Holds a key down (the hero walks until it is released) until the condition holds or the
	 * hero has stood still for a while, blocked.
	 */
	public static void walkUntil(int keyCode, Callable<Boolean> condition) throws Exception {
		Role hero = Game.instance.role;
		// Pressed once and held, with no release until the loop ends.
		Game.instance.keyPressed(keyCode);
		int x = hero.mapX;
		int y = hero.mapY;
		long moved = System.currentTimeMillis();
		long end = moved + 20000;
		// Stops when the condition holds or the hero has not moved for 800 ms, so a wall ends the
		// walk without failing. Only the 20-second limit fails the test.
		while (!condition.call() && System.currentTimeMillis() - moved < 800) {
			assertTrue("timed out walking", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Any change of position restarts the 800 ms still-timer.
			if (hero.mapX != x || hero.mapY != y) {
				x = hero.mapX;
				y = hero.mapY;
				moved = System.currentTimeMillis();
			}
		}
		Game.instance.keyReleased(keyCode);
		ticks(2);
	}

	/** Walks until the middle of the hero's foot box is in map column cx (16-pixel cells). */
	public static void walkToColumn(int keyCode, int cx) throws Exception {
		Role hero = Game.instance.role;
		// With mapX 40 and footWidth 16, the middle is at 48, which is column 3.
		walkUntil(keyCode, () -> (hero.mapX + hero.footWidth / 2) / 16 == cx);
	}

	/** Walks until the middle of the hero's foot box is in map row cy. */
	public static void walkToRow(int keyCode, int cy) throws Exception {
		Role hero = Game.instance.role;
		walkUntil(keyCode, () -> (hero.mapY + hero.footHeight / 2) / 16 == cy);
	}

	/**
	 * Answers dialogues and messages with fire and waits out loading, camera moves and pauses,
	 * until another screen shows or the hero stands on the map with no script running.
	 */
	public static void talkThrough() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// One tick first, so a key just pressed has taken effect before the state is read.
		ticks(1);
		while (true) {
			assertTrue("timed out talking (state " + Game.state + ")", System.currentTimeMillis() < end);
			int s = Game.state;
			// States 7 and 9 wait for a key and get FIRE. States 4, 6 and 11, and a running script
			// on the map, only need time. Any other state returns to the caller.
			if (s == 7 || s == 9) {
				press(FIRE);
			} else if (s == 4 || s == 6 || s == 11
					|| s == 5 && Game.instance.getScriptState() == ScriptProcessor.SCRIPT_RUNNING) {
				ticks(1);
			} else {
				return;
			}
		}
	}

	/** Talks through to the choice on the screen and picks its option index. */
	public static void choose(int index) throws Exception {
		talkThrough();
		assertTrue("a choice on the screen (state " + Game.state + ")", Game.state == 13);
		// index DOWN presses then FIRE pick the option, counting from the option selected when the
		// choice appears.
		press(DOWN, index);
		press(FIRE);
	}

	/**
	 * A press and its release sent as the phone sends them: through MicroEmulator's display to the
	 * screen shown now, the game's canvas or another one.
	 */
	public static void pressOnDisplay(int keyCode) throws Exception {
		// Unlike press, which calls Game.instance directly, this goes through the display, so a
		// screen other than the game's canvas gets the key.
		DisplayAccess display = MIDletBridge.getMIDletAccess(DoMidlet.instance).getDisplayAccess();
		display.keyPressed(keyCode);
		ticks(2);
		display.keyReleased(keyCode);
		ticks(1);
	}

	/**
	 * From the main menu, 开始游戏; then the opening's dialogue and messages are answered until the
	 * hero stands on the first map with no script running.
	 */
	public static void newGameToMap() throws Exception {
		assertTrue("on the main menu", Game.state == 2);
		// Presses UP until index 0 is selected, whatever item the menu last had.
		while (Game.instance.mainMenuIndex != 0) {
			press(UP);
		}
		press(FIRE);
		long end = System.currentTimeMillis() + 20000;
		while (Game.state != 5 || Game.instance.getScriptState() != ScriptProcessor.SCRIPT_FINISHED) {
			assertTrue("timed out on the way to the map (state " + Game.state + ")", System.currentTimeMillis() < end);
			if (Game.state == 7 || Game.state == 9) {
				// Unlike talkThrough, a message here (state 9) is closed with SOFT_RIGHT.
				press(Game.state == 7 ? FIRE : SOFT_RIGHT);
			} else {
				ticks(1);
			}
		}
	}

	/**
	 * The settings record store as an earlier run left it, with the full story bought (buyMust) or
	 * not and nothing else bought; the game then reads it as it does when it starts.
	 */
	public static void settingsFromEarlierRun(boolean buyMust) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The fields must be written in the order and with the types that loadGameSet reads them.
		out.writeByte(Game.instance.musicVolume);
		out.writeInt(0); // buyMoneyCount
		out.writeInt(0); // buyDouQiCount
		out.writeBoolean(buyMust);
		for (int i = 0; i < 5; i++) {
			out.writeBoolean(false); // bBuyFly, bBuyPet, bDouQiReduce, bDoubleExp, bDoubleMoney
		}
		out.writeByte(0); // smsBuyMustSentNum
		byte[] record = bytes.toByteArray();
		RecordStore rs = RecordStore.openRecordStore("TianZhuSet", true);
		// Replaces record 1 if the store has records, otherwise adds the record as the store's
		// first.
		if (rs.getNumRecords() > 0) {
			rs.setRecord(1, record, 0, record.length);
		} else {
			rs.addRecord(record, 0, record.length);
		}
		rs.closeRecordStore();
		// Reloaded so the running game takes the new values at once.
		Game.instance.loadGameSet();
	}

	/**
	 * An enemy of the map (an NPC of type 30) walks onto the hero, and the game starts the fight
	 * as on any touch.
	 */
	public static void meetEnemy() throws Exception {
		Role hero = Game.instance.role;
		for (int i = 0; i < Game.mapElements.size(); i++) {
			MapElement me = (MapElement) Game.mapElements.elementAt(i);
			// Takes the first element of type 3 that has not disappeared. Moving it onto the hero
			// lets the game's own touch check start the fight.
			if (me.type == 3 && !me.bDisappear) {
				MapSprite enemy = (MapSprite) me;
				enemy.mapX = hero.mapX;
				enemy.mapY = hero.mapY;
				waitFor("the fight", () -> Game.state == 20);
				return;
			}
		}
		// Fails when the map has no such element.
		assertTrue("an enemy on the map", false);
	}

	/**
	 * A fight the team loses: every member wounded to 1 HP and unarmed meets an enemy, and the
	 * fire key attacks until the game leaves the fight.
	 */
	public static void loseFight() throws Exception {
		for (int i = 0; i < Game.roleTeam.size(); i++) {
			Role r = (Role) Game.roleTeam.elementAt(i);
			r.hp = 1;
			r.attackFinal = 0;
			r.attackMaxFinal = 0;
		}
		meetEnemy();
		long end = System.currentTimeMillis() + 20000;
		// Keeps pressing FIRE, which attacks, until the state leaves 20.
		while (Game.state == 20) {
			assertTrue("timed out in the fight", System.currentTimeMillis() < end);
			press(FIRE);
		}
	}

	public static void ticks(int n) throws Exception {
		// Each tick is one Game.MILLIS_PRE_UPDATE plus 20 ms of slack: if that were 50 ms, 2 ticks
		// would sleep 120 ms.
		Thread.sleep(n * Game.MILLIS_PRE_UPDATE + 20);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			// The failure message names what was awaited and the state when time ran out.
			assertTrue("timed out waiting for " + what + " (state " + Game.state + ")", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
