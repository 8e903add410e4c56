/*
 * Checks how the game reacts when its canvas is hidden and when the screen size changes. Another
 * screen taking the display pauses the game and stops the music, and showing the game again keeps
 * the pause until the back soft key. A portrait size shows state 45 and ignores keys until the
 * landscape size returns, and the menu index survives both interruptions.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class PauseTest {
	@Test
	public void aHiddenGamePausesUntilTheBackSoftKeyAndAWrongScreenSizeWaitsForTheRightOne() throws Exception {
		Game game = Emulator.startToMainMenu(true);
		Emulator.press(Emulator.DOWN);

		// a call takes the screen: the game is hidden, pauses and stops its music
		DoMidlet.display.setCurrent(new Form("来电"));
		Emulator.waitFor("the pause", () -> game.bHideNotify);
		assertNull(game.music);

		// back on the game's screen the pause stays; keys other than back soft do nothing
		DoMidlet.display.setCurrent(game);
		// Both keys are ignored while paused, so the index stays 1 and the state stays 2.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertTrue(game.bHideNotify);
		assertEquals(2, Game.state);
		assertEquals(1, game.mainMenuIndex);

		// the back soft key resumes where the game was, with its music
		Emulator.press(Emulator.SOFT_RIGHT);
		assertFalse(game.bHideNotify);
		// Two ticks let the loop run after resuming; the state and the index must survive them.
		Emulator.ticks(2);
		assertEquals(2, Game.state);
		assertEquals(1, game.mainMenuIndex);
		assertEquals("/mid/main.mid", game.music.soundFile);

		// turned to 240x320 the game shows its notice (state 45) and takes no keys
		screenSize(240, 320);
		Emulator.waitFor("the screen notice", () -> Game.state == 45);
		Emulator.press(Emulator.FIRE);
		assertEquals(45, Game.state);

		// back at 320x240 the main menu returns as it was
		screenSize(320, 240);
		Emulator.waitFor("the main menu", () -> Game.state == 2);
		Emulator.ticks(2);
		assertEquals(2, Game.state);
		assertEquals(1, game.mainMenuIndex);
	}

	/** The phone's screen changes size, as MicroEmulator's resizable device does. */
	private static void screenSize(int width, int height) {
		((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
		// sizeChanged is sent after the rectangle is set, so the canvas sees the new size when it
		// is notified.
		MIDletBridge.getMIDletAccess(DoMidlet.instance).getDisplayAccess().sizeChanged();
	}
}
