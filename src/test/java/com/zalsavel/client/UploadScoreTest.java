/*
 * Loses a fight, refuses the revive and uploads the score from the upload screen. It then opens
 * the ranking and checks that the uploaded score is its only row, listed under the name 玩家.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UploadScoreTest {
	@Test
	public void aScoreUploadedAfterADefeatShowsInTheRanking() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.settingsFromEarlierRun(true);
		Emulator.newGameToMap();

		// a defeat offers the revive; refusing it goes to the score upload
		Emulator.loseFight();
		assertEquals(31, Game.state);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(24, Game.state);
		int score = game.getScore();
		// Before anything is sent, the upload screen already holds the score that getScore
		// computes.
		assertEquals(score, game.qqNet.score);
		assertFalse(game.qqNet.bScoreUploaded);

		// the left soft key uploads it; the service answers with the place it took
		Emulator.press(Emulator.SOFT_LEFT);
		assertTrue(game.qqNet.bScoreUploaded);
		// The answer arrives later from another thread, so the test waits for bRequestNotified
		// before reading infoStrs.
		Emulator.waitFor("the upload's answer", () -> game.qqNet.bRequestNotified);
		assertNotNull(game.qqNet.infoStrs);

		// the right soft key leaves for the main menu
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(2, Game.state);

		// the ranking lists the score uploaded
		Emulator.press(Emulator.DOWN, 3);
		Emulator.press(Emulator.FIRE);
		assertEquals(23, Game.state);
		Emulator.waitFor("the ranking's answer", () -> game.qqNet.bRequestNotified);
		assertEquals(String.valueOf(score), game.qqNet.rankScores[0]);
		assertEquals("玩家", game.qqNet.rankNames[0]);
		// An empty second row shows that the ranking holds only the one score uploaded in this
		// run.
		assertNull(game.qqNet.rankScores[1]);
	}
}
