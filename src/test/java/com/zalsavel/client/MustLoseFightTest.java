/*
 * Runs the scripted must-lose fight through FightDriver: the hero walks to the man in black and
 * talks to him, the fight starts flagged must-lose with no escape, and the hero attacks until it
 * ends. The checks afterwards show that the loss returns to the map, the script runs on to its
 * end, and the hero's hp is what it was before the fight.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zalsavel.script.DoScript;

/** Job 5: a scripted fight that must be lost (x4F, bMustLose) ends with the team alive and the story going on. */
public class MustLoseFightTest {
	@Test
	public void theManInBlackWinsAndTheStoryGoesOn() throws Exception {
		FightDriver.newGame();
		Game game = FightDriver.game();
		Role hero = FightDriver.hero();
		// hp is read before the fight; the same value afterwards shows that the loss gave it back.
		int hp = hero.hp;

		// the man in black, south of the pond, tests the hero
		FightDriver.walkTo(5, 17);
		FightDriver.walkTo(8, 17);
		Emulator.press(Emulator.FIRE);
		FightDriver.answerUntil("his fight", () -> Game.state == 20);
		assertTrue(FightDriver.fight().bMustLose);
		assertTrue(FightDriver.fight().noFlee);
		FightDriver.waitForCommand();
		assertEquals("黑衣人", FightDriver.enemies()[0].enemyData.name);
		FightDriver.attackUntilTheEnd();

		// lost: 队伍全灭, then the map, the team alive, the village's music and the script going on
		FightDriver.answerUntil("the loss", () -> FightDriver.fight().bFightOver);
		// A fightResult of 1 is the loss.
		assertEquals(1, FightDriver.fight().fightResult);
		FightDriver.answerUntil("the story", () -> Game.state == 5 && FightDriver.scriptDone());
		assertEquals(1, DoScript.getVar("black"));
		assertTrue(hero.hp > 0);
		assertEquals(hp, hero.hp);
		assertEquals("village", game.curMusicFile);
		assertEquals(200, Game.bag.money); // nothing won

		// afterwards he only talks
		Emulator.press(Emulator.FIRE);
		// A second talk opens dialogue (state 7), not another fight.
		assertEquals(7, Game.state);
		FightDriver.answerUntil("his words", () -> Game.state == 5 && FightDriver.scriptDone());
	}
}
