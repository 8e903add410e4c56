/*
 * Walks to the merchant and opens his shop, then buys three herbs, is refused a sword the bag
 * cannot pay for, and sells one herb back. After every key it checks the money, the item counts
 * and the menu's sub-state. The key helper asserts that the game is still in menu state 8 with the
 * expected sub-state after each press, so a wrong key fails at once rather than steps later.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The merchant's shop (x6D): buying with a quantity, too little money, selling. */
public class ShopTest {
	private static void key(int keyCode, int menuState) throws Exception {
		Emulator.press(keyCode);
		assertEquals(8, Game.state);
		assertEquals(menuState, Game.gameMenu.state);
	}

	/**
	 * The focused entry must be an Item or an Equip. Any other object fails with a
	 * ClassCastException, and null fails with a NullPointerException in the Equip branch.
	 */
	private static String focused() {
		Object o = Game.gameMenu.getShopFocusItem();
		return o instanceof Item ? ((Item) o).data.name : ((Equip) o).data.name;
	}

	@Test
	public void buysSellsAndRefusesWhenMoneyIsShort() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;
		int money = Game.bag.money;
		int herbs = Game.getItemNum(0);

		// the merchant stands in cell (26, 6); he speaks, then opens his shop
		Emulator.walkToRow(Emulator.DOWN, 10);
		Emulator.walkToColumn(Emulator.RIGHT, 26);
		Emulator.walkUntil(Emulator.UP, () -> hero.mapY <= 116);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(8, Game.state);
		assertEquals(35, Game.gameMenu.state);

		// three 止血草 at 20
		key(Emulator.FIRE, 36);
		assertEquals("青锋剑", focused());
		// Five steps right from 青锋剑, the first entry, reach 止血草.
		Emulator.press(Emulator.RIGHT, 5);
		assertEquals("止血草", focused());
		key(Emulator.FIRE, 38);
		// The quantity starts at 1 and each UP in sub-state 38 adds one, so two UPs give 3, and 3
		// × 20 = 60 is taken from the money.
		key(Emulator.UP, 38);
		key(Emulator.UP, 38);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(36, Game.gameMenu.state);
		assertEquals(money - 60, Game.bag.money);
		assertEquals(herbs + 3, Game.getItemNum(0));

		// 青锋剑 costs 200: too much, and nothing changes
		Emulator.press(Emulator.LEFT, 5);
		assertEquals("青锋剑", focused());
		key(Emulator.FIRE, 38);
		Emulator.press(Emulator.FIRE);
		// Not enough money gives a message in state 9, and talking it through returns to the
		// quantity prompt (38).
		assertEquals("金钱不足", 9, Game.state);
		Emulator.talkThrough();
		assertEquals(38, Game.gameMenu.state);
		// a player who bought the full story is offered to buy money; backing out keeps the shop
		Emulator.settingsFromEarlierRun(true);
		Emulator.press(Emulator.FIRE);
		assertEquals("金钱不足!是否购买?", 13, Game.state);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(8, Game.state);
		assertEquals(38, Game.gameMenu.state);
		assertEquals(money - 60, Game.bag.money);
		// getEquipNum(0) is still 0, so neither refusal handed over the sword.
		assertEquals(0, game.getEquipNum(0));

		// sell one 止血草 at a tenth of its price
		key(Emulator.SOFT_RIGHT, 36);
		key(Emulator.SOFT_RIGHT, 35);
		key(Emulator.RIGHT, 35);
		key(Emulator.FIRE, 37);
		assertEquals("止血草", focused());
		key(Emulator.FIRE, 39);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(37, Game.gameMenu.state);
		// Selling pays 2, a tenth of the price of 20, so the money goes from money - 60 to money -
		// 58.
		assertEquals(money - 58, Game.bag.money);
		assertEquals(herbs + 2, Game.getItemNum(0));

		// closing the shop lets the merchant finish his script
		key(Emulator.SOFT_RIGHT, 35);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(7, Game.state);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertTrue(Game.gameMenu.bClosed);
	}
}
