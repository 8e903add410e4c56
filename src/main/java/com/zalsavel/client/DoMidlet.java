/*
 * On its first start the MIDlet takes the Display, sets bRunning and creates the Game. Every
 * start, including a resume, makes the Game current and calls game.start(). The static instance
 * and display let other code reach the MIDlet for JAD properties and platform requests.
 */
package com.zalsavel.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It builds the Game canvas, shows it and starts its loop; the loop runs while
 * bRunning is true, and Game.exit() clears it to end the MIDlet.
 */
public class DoMidlet extends MIDlet {
	/**
	 * Set in the constructor, so getProperty and gotoURL work as soon as the MIDlet object exists.
	 */
	public static DoMidlet instance;
	public static Display display;
	public boolean bRunning;
	private Game game;

	public DoMidlet() {
		instance = this;
	}

	protected void startApp() {
		// The null check makes a resume reuse the same Game and leaves bRunning as it is, instead
		// of starting over.
		if (game == null) {
			display = Display.getDisplay(this);
			bRunning = true;
			game = new Game();
		}
		display.setCurrent(game);
		game.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		bRunning = false;
	}

	/**
	 * A JAD or manifest attribute, null when it is not set.
	 */
	public static String getProperty(String key) {
		return instance.getAppProperty(key);
	}

	/**
	 * Asks the phone to open the url. Answers platformRequest's result, true when the MIDlet must
	 * exit before the phone can open it; false for a null url or when the platform refuses it.
	 */
	public static boolean gotoURL(String url) {
		if (url == null) {
			return false;
		}
		try {
			return instance.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
