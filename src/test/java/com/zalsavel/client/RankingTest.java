/*
 * Opens the ranking from the main menu in a fresh run, waits for the service's answer and checks
 * that it carries no rows. It then checks that the right soft key returns to the main menu.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RankingTest {
	@Test
	public void rankingLoadsThenSaysThereIsNoDataUntilAScoreIsUploaded() throws Exception {
		Game game = Emulator.startToMainMenu(false);

		// 积分榜单: the loading text shows until the service answers
		Emulator.press(Emulator.DOWN, 3);
		Emulator.press(Emulator.FIRE);
		assertEquals(23, Game.state);
		assertFalse(game.qqNet.bRequestNotified);

		// nothing was uploaded in this run, so the answer has no rows ("没有相关数据，请返回")
		Emulator.waitFor("the ranking's answer", () -> game.qqNet.bRequestNotified);
		assertNull(game.qqNet.rankScores);
		assertNull(game.qqNet.rankNames);

		// the right soft key goes back to the main menu
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(2, Game.state);
		// The cursor is still on index 3, the entry reached by the three DOWN presses.
		assertEquals(3, game.mainMenuIndex);
	}
}
