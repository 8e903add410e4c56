/*
 * Opens the community screen from the main menu and follows the game's canvas as it is hidden and
 * shown again: hiding pauses the game and stops the music, showing it again leaves the pause up,
 * and only the back soft key resumes. The last checks make sure no key from the trip is still
 * held, so the menu moves only on a fresh key.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zalsavel.common.Common;

public class QQCommunityTest {
	@Test
	public void communityOpensFromTheMainMenuAndItsBackKeyReturnsToThePausedGame() throws Exception {
		Game game = Emulator.startToMainMenu(true);

		// QQ社区 opens the community's own screen; the game is hidden and its music stops
		Emulator.press(Emulator.DOWN, 2);
		Emulator.press(Emulator.FIRE);
		// Waits until the display shows something other than the game.
		Emulator.waitFor("the community screen", () -> DoMidlet.display.getCurrent() != game);
		assertTrue(game.bHideNotify);
		assertNull(game.music);

		// its back key shows the game again, on the pause screen
		Emulator.pressOnDisplay(Emulator.SOFT_RIGHT);
		Emulator.waitFor("the game again", () -> DoMidlet.display.getCurrent() == game);
		Emulator.ticks(2);
		assertTrue(game.bHideNotify);

		// the back soft key resumes the main menu where it was, with its music
		Emulator.press(Emulator.SOFT_RIGHT);
		assertFalse(game.bHideNotify);
		assertEquals(2, Game.state);
		assertEquals(2, game.mainMenuIndex);
		assertNotNull(game.music);
		assertEquals("/mid/main.mid", game.music.soundFile);

		// no key pressed on the way stays latched: the menu waits for the next key
		assertFalse(Common.isAnyKeyPressed());
		// With no key latched, three ticks leave the index at 2; the next DOWN moves it to 3.
		Emulator.ticks(3);
		assertEquals(2, Game.state);
		assertEquals(2, game.mainMenuIndex);
		assertSame(game, DoMidlet.display.getCurrent());
		Emulator.press(Emulator.DOWN);
		assertEquals(3, game.mainMenuIndex);
	}
}
