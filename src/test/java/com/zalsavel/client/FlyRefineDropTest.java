/*
 * Drives one new game through the map's number-key shortcuts and checks each one against the
 * game's state: flight locked and then opened by the elder's script, a landing refused on the
 * pond, flight bounded by the map's edge, the 天力 cost of refining, and the drop list's row count
 * as the enemy set shrinks. Every step shares the same game, so each one depends on where the
 * earlier steps left the hero, the bag and the script variables.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zalsavel.script.DoScript;

/** Key 1 flies and lands, key 0 runs 天力炼体, key 7 lists the map's drops. */
public class FlyRefineDropTest {
	@Test
	public void flyingRefiningAndTheDropList() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;

		// flying is not open yet (flyStatus 0, and the mall's flight is not bought)
		Emulator.press('1');
		// While flight is locked, the key leaves bFly false and only queues the lock message on
		// the scrolling line.
		assertFalse(hero.bFly);
		assertTrue(game.scrollMsgs.contains(Game.STR_FUNC_NOB_LOCK));

		// too little 天力: a message, nothing spent
		int hpMax = hero.hpMaxFinal;
		Emulator.press('0');
		assertEquals(9, Game.state);
		Emulator.talkThrough();
		// An unchanged hpMaxFinal after the dialog shows that the refusal spent nothing.
		assertEquals(hpMax, hero.hpMaxFinal);

		// the village's two wolf encounters drop 布衣 and 止血草/狼牙 each: six rows
		Emulator.press('7');
		assertEquals(38, Game.state);
		// Six rows are two encounters times three items each; DOWN 5 moves from the first row to
		// the last before the right soft key closes the list.
		assertEquals(6, game.DropList.getItemNum());
		Emulator.press(Emulator.DOWN, 5);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(5, Game.state);

		// the elder's reward after the wolf king (x7C(1)) opens flying
		Emulator.walkUntil(Emulator.UP, () -> hero.mapY <= 112);
		// Setting elder to 2 sends the elder's script down its after-the-wolf-king branch, the one
		// that sets flyStatus to 1.
		DoScript.setVar("elder", 2);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(1, Game.flyStatus);
		Emulator.press('1');
		assertTrue(hero.bFly);

		// no landing on the pond
		Emulator.walkToColumn(Emulator.RIGHT, 12);
		Emulator.walkToRow(Emulator.DOWN, 13);
		Emulator.press('1');
		assertTrue(hero.bFly);
		assertTrue(game.scrollMsgs.contains("此处不能降落"));

		// in the air the rock wall does not stop the hero, the map's edge does
		Emulator.walkUntil(Emulator.LEFT, () -> false);
		// The walk has a condition that never holds, so it runs until the hero stops; mapX ends
		// above 0 and below 16, in column 0, past the rock wall that stops a walking hero in
		// column 1.
		assertTrue(hero.mapX > 0 && hero.mapX < 16);
		Emulator.walkToColumn(Emulator.RIGHT, 3);
		// Column 3 is off the pond, so this landing is taken.
		Emulator.press('1');
		assertFalse(hero.bFly);

		// 天力炼体 with 3000 天力 (gathered from orbs and XiuWei) raises the team's stats
		Game.bag.yuanShen = 3000;
		hpMax = hero.hpMaxFinal;
		Emulator.press('0');
		// The whole 3000 is spent, and DQLTnum counts one refining.
		assertEquals(0, Game.bag.yuanShen);
		assertEquals(1, game.DQLTnum);
		assertTrue(hero.hpMaxFinal > hpMax);
		Emulator.talkThrough();
		assertEquals(5, Game.state);

		// one wolf encounter left: 布衣, 止血草 and 狼牙, fewer rows than the list's four
		game.enemySet.removeElementAt(1);
		Emulator.press('7');
		assertEquals(38, Game.state);
		assertEquals(3, game.DropList.getItemNum());
		// DOWN 2 reaches the third and last row.
		Emulator.press(Emulator.DOWN, 2);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(5, Game.state);
	}
}
