/*
 * Checks main-menu navigation on a start with music on: the nine entries wrap at both ends, the
 * help and about screens close back to state 2, and the volume chosen on the settings screen is
 * written to the record store when that screen closes, where loadGameSet reads it back.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void startsToTheMainMenuAndKeepsTheVolumeChosen() throws Exception {
		Game game = Emulator.startToMainMenu(true);
		assertEquals(60, game.musicVolume);

		// up from the first of the nine entries wraps to the last
		assertEquals(0, game.mainMenuIndex);
		Emulator.press(Emulator.UP);
		// 0 − 1 wraps to 8, and 8 + 6 = 14, which is 5 mod 9.
		assertEquals(8, game.mainMenuIndex);
		Emulator.press(Emulator.DOWN, 6);
		assertEquals(5, game.mainMenuIndex);

		// help and about open and close with the right soft key
		Emulator.press(Emulator.FIRE);
		assertEquals(16, Game.state);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(2, Game.state);
		Emulator.press(Emulator.DOWN);
		// Index 6 is opened here with the left soft key rather than FIRE.
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(17, Game.state);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(2, Game.state);

		// settings: the volume goes up by 20 and is saved when the screen closes
		Emulator.press(Emulator.UP, 2);
		Emulator.press(Emulator.FIRE);
		assertEquals(15, Game.state);
		Emulator.press(Emulator.RIGHT);
		assertEquals(80, game.musicVolume);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(2, Game.state);

		// what a restart reads back from the record store
		game.musicVolume = 0;
		game.loadGameSet();
		assertEquals(80, game.musicVolume);
	}
}
