/*
 * Plays a new game to check that equipment pieces stay separate objects through buying, gem inlay
 * and equipping, then checks a suit bonus through Role.changeEquip. The shop and bag screens are
 * driven only by Emulator key presses, and each step's asserts read Game.bag and hero.equips
 * directly. The later steps call changeEquip, or set hero.equips by hand, instead of using menus.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.zalsavel.client.data.EquipData;

/** Two swords bought at once are two pieces: a gem or a wearer of one is not the other's. */
public class BagRulesTest {
	@Test
	public void everyPieceBoughtIsAPieceOfItsOwn() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;
		// A known purse makes the price checkable: 600 left means the two swords cost 400
		// together.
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
		// Two objects, not one piece counted twice; the gem and wearing checks below rely on this.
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
		// Equipping takes that exact object out of the bag, leaving only the bare second sword.
		assertSame(first, hero.equips[0]);
		assertEquals(1, Game.bag.equips[0].size());
		assertSame(second, Game.bag.equips[0].elementAt(0));
		assertNull(second.stone[0]);
		// off and on again: that very sword leaves the bag, not the other one
		hero.changeEquip(0, null);
		hero.changeEquip(0, first);
		assertSame(first, hero.equips[0]);
		assertSame(second, Game.bag.equips[0].elementAt(0));

		// a 布衣 is no weapon: the sword stays on and out of the bag
		hero.changeEquip(0, new Equip(Game.getEquipData(3)));
		assertSame(first, hero.equips[0]);
		assertEquals(1, Game.bag.equips[0].size());

		// beside pieces of three other suits, the 青云 hat and shoes still make a pair (生命 +30)
		for (int i = 0; i < 3; i++) {
			// These are assigned directly, bypassing changeEquip, so slot 0's sword is replaced by
			// a bare piece without going back to the bag. Each of slots 0 to 2 gets a different
			// suit type: 1, 2 or 3.
			hero.equips[i] = new Equip(new EquipData());
			hero.equips[i].data.suitType = (byte) (i + 1);
		}
		hero.changeEquip(3, new Equip(Game.getEquipData(5)));
		hero.changeEquip(4, new Equip(Game.getEquipData(6)));
		assertEquals(30, hero.suitHp);
		// without the shoes the pair's bonus is gone
		int hp = hero.hpMaxFinal;
		hero.changeEquip(4, null);
		assertEquals(hp - 30, hero.hpMaxFinal);
		// a piece with no attribute has an empty attribute text
		assertEquals("", hero.equips[0].toNature());
	}
}
