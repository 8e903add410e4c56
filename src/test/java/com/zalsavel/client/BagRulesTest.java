package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Two swords bought at once are two pieces: a gem or a wearer of one is not the other's. */
public class BagRulesTest {
	@Test
	public void everyPieceBoughtIsAPieceOfItsOwn() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;
		Game.bag.money = 1000;
		game.addBagItem(8, 1); // 青玉

		// two 青锋剑 from the merchant
		Emulator.walkToRow(Emulator.DOWN, 10);
		Emulator.walkToColumn(Emulator.RIGHT, 26);
		Emulator.walkUntil(Emulator.UP, () -> hero.mapY <= 116);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		Emulator.press(Emulator.SOFT_RIGHT, 2);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals(600, Game.bag.money);
		assertEquals(2, Game.bag.equips[0].size());
		Equip first = (Equip) Game.bag.equips[0].elementAt(0);
		Equip second = (Equip) Game.bag.equips[0].elementAt(1);
		assertNotSame(first, second);

		// the gem goes into the first only
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.LEFT, 2);
		Emulator.press(Emulator.FIRE, 3);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(8, first.stone[0].sortID);
		assertNull(second.stone[0]);

		// the hero puts the first on; the second stays in the bag as it was
		Emulator.press(Emulator.SOFT_RIGHT, 2);
		Emulator.press(Emulator.RIGHT, 2);
		Emulator.press(Emulator.FIRE, 4);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertSame(first, hero.equips[0]);
		assertEquals(1, Game.bag.equips[0].size());
		assertSame(second, Game.bag.equips[0].elementAt(0));
		assertNull(second.stone[0]);
	}
}
