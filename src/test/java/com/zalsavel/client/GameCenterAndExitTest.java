/*
 * Checks the two main-menu entries that hand work to the host: the game-centre entry asks
 * MicroEmulator to open an address read from the JAD and keeps the MIDlet running, and the exit
 * entry's more-games pages end the MIDlet after asking for the current page's address. A Message
 * listener collects each requested address so that the test can wait for it.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class GameCenterAndExitTest {
	@Test
	public void gameCenterAsksTheHostForItsUrlAndMoreGamesExitsTheMidlet() throws Exception {
		// what MicroEmulator does with platformRequest: it reports the URL as an information message
		final Vector urls = new Vector();
		// The listener is registered before startup so that no request is missed; only messages
		// with the prefix count, and the rest of the text is the address.
		Message.addListener((level, title, text, throwable) -> {
			String prefix = "MIDlet requests that the device handle the following URL: ";
			if (text != null && text.startsWith(prefix)) {
				urls.addElement(text.substring(prefix.length()));
			}
		});
		Game game = Emulator.startToMainMenu(false);

		// QQ游戏中心 asks for the JAD's GameCenterUrl; MicroEmulator opens nothing and answers
		// false, so the game stays on the main menu
		Emulator.press(Emulator.UP, 2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the game centre's URL", () -> urls.size() == 1);
		assertEquals("http://localhost:8080/gamecenter", urls.elementAt(0));
		assertEquals(2, Game.state);
		assertTrue(DoMidlet.instance.bRunning);

		// 退出游戏 shows the "more games" pages; right turns to the next one
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(33, Game.state);
		assertEquals(0, game.moreGameIndex);
		Emulator.press(Emulator.RIGHT);
		assertEquals(1, game.moreGameIndex);

		// the left soft key asks for that page's Tj2Url and ends the MIDlet
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor("the page's URL", () -> urls.size() == 2);
		assertEquals("http://localhost:8080/more/2", urls.elementAt(1));
		assertFalse(DoMidlet.instance.bRunning);
		// The end is checked in order: the running flag, then the game loop's thread, then
		// MicroEmulator's current MIDlet.
		Emulator.waitFor("the game loop to end", () -> !game.thread.isAlive());
		Emulator.waitFor("MicroEmulator to leave the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != DoMidlet.instance);
		assertNotSame(DoMidlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
