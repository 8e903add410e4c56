/*
 * Loses fights on purpose through FightDriver and checks where the game goes after a defeat. A
 * wolf king defeat runs the lose script, a plain wolf leads back to the main menu, and with
 * Game.bBuyMust set a purchase offer comes first. weaken is called before the fight starts and
 * strikeAndFall during it. The wolf king tests take the elder's task before the challenge.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.zalsavel.script.DoScript;

/**
 * Job 4: a fight lost. With a lose script that script runs; without one the game goes back to the
 * main menu, or, once the full story is bought, offers to revive the team by purchase (which stays
 * unpaid here) and then shows the score.
 */
public class DefeatTest {
	/** The team wounded to 1 HP, unarmed and unable to dodge, so the enemies' first blow wins. */
	private static void weaken() {
		Role hero = FightDriver.hero();
		// Only the hero is changed, unlike Emulator.loseFight, which weakens every team member.
		hero.hp = 1;
		hero.attackFinal = 0;
		hero.attackMaxFinal = 0;
		hero.missFinal = 0;
	}

	/** The hero's blow, then the enemies' turn. */
	private static void strikeAndFall() throws Exception {
		FightDriver.waitForCommand();
		FightDriver.command(FightDriver.ATTACK);
		Emulator.press(Emulator.FIRE);
		// Any state other than 20, the fight, ends the wait; each caller checks which state came.
		Emulator.waitFor("the defeat", () -> Game.state != 20);
	}

	@Test
	public void lostToTheWolfKingTheLoseScriptRuns() throws Exception {
		FightDriver.newGame();
		Game game = FightDriver.game();
		FightDriver.acceptTheEldersTask();
		weaken();
		FightDriver.challengeTheWolfKing();
		strikeAndFall();

		// 队伍全灭 over the fight, then lose_wk: the team healed, the wolf king still there
		assertEquals(9, Game.state);
		// fightResult 1 marks the lost fight.
		assertEquals(1, FightDriver.fight().fightResult);
		Emulator.press(Emulator.FIRE);
		// Waits for state 5 with FightDriver.scriptDone() true, so the whole lose script has run
		// before the checks.
		FightDriver.answerUntil("the lose script", () -> Game.state == 5 && FightDriver.scriptDone());
		assertEquals(FightDriver.hero().hpMaxFinal, FightDriver.hero().hp);
		assertEquals(0, DoScript.getVar("wolfking"));
		assertEquals(1, DoScript.getVar("elder"));
		assertNotNull(game.getNpc(17));
		assertEquals("village", game.curMusicFile);
	}

	@Test
	public void lostOnTheMapTheGameGoesBackToTheMainMenu() throws Exception {
		FightDriver.newGame();
		weaken();
		FightDriver.meetAWolf();
		strikeAndFall();

		assertEquals(9, Game.state);
		assertEquals(1, FightDriver.fight().fightResult);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the main menu", () -> Game.state == 2);
		assertEquals("main", FightDriver.game().curMusicFile);
	}

	@Test
	public void lostOnTheMapOnceTheStoryIsBoughtTheReviveOfferStaysUnpaidAndTheScoreShows() throws Exception {
		FightDriver.newGame();
		// bBuyMust is static, so the finally block clears it. Left set, it would change the defeat
		// path of every later test in the same JVM.
		Game.bBuyMust = true; // 开启主剧情 bought in an earlier game
		try {
			weaken();
			int money = Game.bag.money;
			int yuanShen = Game.bag.yuanShen;
			FightDriver.meetAWolf();
			strikeAndFall();

			// the offer to revive the team (SMS purchase 3); sending fails, so it stays unpaid
			assertEquals(31, Game.state);
			assertEquals(3, FightDriver.intField(FightDriver.game(), "smsType"));
			// SOFT_LEFT tries the purchase. The asserts expect a message (state 9) and then, on
			// FIRE, the offer again.
			Emulator.press(Emulator.SOFT_LEFT);
			assertEquals(9, Game.state);
			Emulator.press(Emulator.FIRE);
			assertEquals(31, Game.state);
			// Declining leads to the score screen, state 24. The unchanged money and yuanShen show
			// that nothing was granted.
			Emulator.press(Emulator.SOFT_RIGHT);
			Emulator.waitFor("the score", () -> Game.state == 24);
			assertTrue(FightDriver.fight().bFightOver);
			assertFalse(FightDriver.game().bBuyRelive);
			assertEquals(money, Game.bag.money);
			assertEquals(yuanShen, Game.bag.yuanShen);
			Emulator.press(Emulator.SOFT_RIGHT);
			assertEquals(2, Game.state);
		} finally {
			Game.bBuyMust = false;
		}
	}

	@Test
	public void lostToTheWolfKingOnceTheStoryIsBoughtTheLoseScriptRunsAfterTheOffer() throws Exception {
		FightDriver.newGame();
		Game.bBuyMust = true;
		try {
			FightDriver.acceptTheEldersTask();
			weaken();
			FightDriver.challengeTheWolfKing();
			strikeAndFall();

			assertEquals(31, Game.state);
			Emulator.press(Emulator.SOFT_RIGHT); // the offer declined
			Emulator.waitFor("the lose script's message", () -> Game.state == 9);
			// the message shows over the map, the fight being over
			Image screen = Image.createImage(320, 240);
			FightDriver.game().draw(screen.getGraphics());
			FightDriver.answerUntil("the lose script", () -> Game.state == 5 && FightDriver.scriptDone());
			assertEquals(FightDriver.hero().hpMaxFinal, FightDriver.hero().hp);
			assertEquals(0, DoScript.getVar("wolfking"));
			assertEquals("village", FightDriver.game().curMusicFile);
		} finally {
			Game.bBuyMust = false;
		}
	}
}
