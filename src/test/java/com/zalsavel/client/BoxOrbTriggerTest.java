/*
 * Walks the hero of a new game to a treasure box, an orb and a map exit, asserting each one's
 * effect on the bag, the static Game flags and the scene. The counts read before walking are the
 * base for the reward checks. Each walk starts where the previous one ended, so the steps must
 * stay in this order.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A treasure box, a 天力 orb and the exit cells that load the valley. */
public class BoxOrbTriggerTest {
	@Test
	public void opensTheBoxTakesTheOrbAndWalksIntoTheValley() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;
		int money = Game.bag.money;
		int herbs = Game.getItemNum(0);
		int pills = Game.getItemNum(1);

		// the box (NPC sortID 100, "b~0") stands in cell (2, 27)
		Emulator.walkToColumn(Emulator.LEFT, 2);
		Emulator.walkUntil(Emulator.DOWN, () -> hero.mapY >= 420);
		Emulator.press(Emulator.FIRE);
		// State 9 is the message screen; talkThrough answers it until the map, state 5, returns.
		assertEquals("the box's rewards are shown", 9, Game.state);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals(money + 50, Game.bag.money);
		assertEquals(herbs + 2, Game.getItemNum(0));
		assertEquals(pills + 1, Game.getItemNum(1));
		assertEquals(1, game.getEquipNum(6)); // 青云靴
		assertTrue(Game.boxOpen[0]);
		// The opened box's NPC is gone from the map.
		assertNull(game.getNpc(13));

		// the orb ("d~0") in cell (20, 18) is taken by walking onto it
		assertEquals(0, Game.bag.yuanShen);
		Emulator.walkToRow(Emulator.UP, 19);
		Emulator.walkToColumn(Emulator.RIGHT, 20);
		// The walk stops as soon as the orb is taken, not at a set cell.
		Emulator.walkUntil(Emulator.UP, () -> Game.bag.yuanShen > 0);
		assertTrue(Game.bag.yuanShen > 0);
		assertTrue(Game.DouQiOpen[0]);
		assertNull(game.getNpc(14));

		// cells (38, 14..16) run the valley's scene script
		Emulator.walkToRow(Emulator.UP, 15);
		// Walks right until any state other than the map, which the exit cells' script brings on.
		Emulator.walkUntil(Emulator.RIGHT, () -> Game.state != 5);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals("s2", game.curSceneMap);
		assertEquals("落霞谷", game.curSceneName);
		assertEquals(50, hero.mapX);
		assertEquals(164, hero.mapY);
	}
}
