/*
 * Walks every tab of the in-game menu on one new game, with the items the story would give added
 * directly first. The key helper presses one key and asserts that the game is still in state 8 and
 * that the menu's own state matches, so each call records one step through the menu's states and a
 * step that lands elsewhere fails at once. The steps build on each other: the herb count falls by
 * one per use, the sword that is put on and taken off is later socketed, and the save made in the
 * system tab is the one loaded after the money is changed.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The in-game menu (left soft key): equipment, skills, pets, bag, tasks, gems and the system
 * page. The 修为 page, which only scripts open, is in XiuWeiTest.
 */
public class GameMenuTest {
	/**
	 * This is the menu's own sub-state, separate from Game.state.
	 */
	private static int menu() {
		return Game.gameMenu.state;
	}

	private static void key(int keyCode, int menuState) throws Exception {
		Emulator.press(keyCode);
		assertEquals(8, Game.state);
		assertEquals(menuState, menu());
	}

	@Test
	public void everyPageOfTheMenu() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;
		// what the story gives along the way: 林月儿, the pet 火灵, the elder's task, a sword, a gem
		game.addRole(1);
		Role yue = (Role) Game.roleTeam.elementAt(1);
		game.script_addFire(0);
		game.addTask(0);
		game.addBagEquip(0, 1);
		game.addBagItem(8, 1);
		Equip sword = (Equip) Game.bag.equips[0].elementAt(0);
		// hp 50 leaves room for both heals below: 回春诀 brings it to 130, and the 止血草 later fills
		// it.
		hero.hp = 50;
		// Item 0 is the 止血草; its count is checked against one fewer per use.
		int herbs = Game.getItemNum(0);

		// attributes: put the sword on, then take it off
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(8, Game.state);
		assertEquals(0, menu());
		// Read before equipping, so getting the same value back after removal shows the sword's
		// bonus was taken off.
		int attack = hero.attackMaxFinal;
		key(Emulator.FIRE, 1);
		key(Emulator.FIRE, 7);
		key(Emulator.FIRE, 8);
		key(Emulator.FIRE, -8);
		Emulator.press(Emulator.FIRE); // 装备
		Emulator.talkThrough();
		assertSame(sword, hero.equips[0]);
		assertEquals(0, Game.bag.equips[0].size());
		assertTrue(hero.attackMaxFinal > attack);
		key(Emulator.FIRE, -9);
		key(Emulator.FIRE, 7); // 卸下
		assertNull(hero.equips[0]);
		assertSame(sword, Game.bag.equips[0].elementAt(0));
		assertEquals(attack, hero.attackMaxFinal);
		key(Emulator.SOFT_RIGHT, 1);
		key(Emulator.SOFT_RIGHT, 0);

		// skills: 林月儿's 回春诀 heals the team
		int mp = yue.mp;
		key(Emulator.RIGHT, 0);
		key(Emulator.FIRE, 2);
		key(Emulator.RIGHT, 2);
		key(Emulator.FIRE, 9);
		key(Emulator.DOWN, 9);
		assertEquals("回春诀", Game.gameMenu.naSkillData.name);
		key(Emulator.FIRE, 10);
		key(Emulator.FIRE, 12); // 使用
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		// 50 + 80 = 130, and 12 MP is what the skill took from 林月儿.
		assertEquals(130, hero.hp);
		assertEquals(mp - 12, yue.mp);
		key(Emulator.SOFT_RIGHT, 2);
		key(Emulator.SOFT_RIGHT, 0);

		// pets: 火灵 follows the hero, then eats a 止血草
		key(Emulator.RIGHT, 0);
		key(Emulator.FIRE, 3);
		key(Emulator.FIRE, 13);
		Emulator.press(Emulator.FIRE); // 装备
		Emulator.talkThrough();
		assertSame(Game.pet[0], Role.pet);
		assertNotNull(Game.mapPet);
		key(Emulator.DOWN, 13);
		key(Emulator.DOWN, 13);
		key(Emulator.FIRE, -14); // 道具提升
		key(Emulator.FIRE, 15);
		key(Emulator.FIRE, -15);
		key(Emulator.FIRE, 15);
		assertEquals(5, Game.pet[0].data.nowRaise); // price 20 / 4
		assertEquals(herbs - 1, Game.getItemNum(0));
		key(Emulator.SOFT_RIGHT, -14);
		key(Emulator.SOFT_RIGHT, 13);
		key(Emulator.SOFT_RIGHT, 3);
		key(Emulator.SOFT_RIGHT, 0);
		// 风灵 at the top level stays there when raised once more
		Pet wind = Game.pet[2];
		// One call more than LEVELMAX; the level must still equal LEVELMAX afterwards.
		for (int i = 0; i <= wind.data.LEVELMAX; i++) {
			wind.UpLevel();
		}
		assertEquals(wind.data.LEVELMAX, wind.data.level);

		// bag: a 止血草 for the hero
		key(Emulator.RIGHT, 0);
		key(Emulator.FIRE, 4);
		key(Emulator.FIRE, 20);
		key(Emulator.FIRE, 21);
		key(Emulator.FIRE, 22); // 使用
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		// The second 止血草 fills hp to hpMaxFinal and leaves herbs − 2.
		assertEquals(hero.hpMaxFinal, hero.hp);
		assertEquals(herbs - 2, Game.getItemNum(0));
		key(Emulator.SOFT_RIGHT, 20);
		key(Emulator.SOFT_RIGHT, 4);
		key(Emulator.SOFT_RIGHT, 0);

		// tasks: the accepted task is listed
		key(Emulator.RIGHT, 0);
		key(Emulator.FIRE, 5);
		key(Emulator.FIRE, 23);
		key(Emulator.SOFT_RIGHT, 5);
		key(Emulator.SOFT_RIGHT, 0);

		// gems: 青玉 into the sword, then the plain removal, which destroys it
		key(Emulator.RIGHT, 0);
		key(Emulator.FIRE, 40);
		key(Emulator.FIRE, 41);
		key(Emulator.FIRE, 42);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		// Slot 0 of the sword holds item 8, the 青玉 taken from the bag, whose count drops to 0.
		assertEquals(8, sword.stone[0].sortID);
		assertEquals(0, Game.getItemNum(8));
		key(Emulator.SOFT_RIGHT, 40);
		key(Emulator.DOWN, 40); // 拆除
		// the sword's second hole chosen, then the one-hole 青云冠: its hole is chosen
		Equip cap = new Equip(Game.getEquipData(5));
		cap.inlayStone(Game.getItemData(8));
		Game.bag.addEquip(cap, 1);
		key(Emulator.FIRE, 41);
		key(Emulator.FIRE, 45);
		key(Emulator.DOWN, 45);
		key(Emulator.SOFT_RIGHT, 41);
		key(Emulator.RIGHT, 41);
		key(Emulator.FIRE, 45);
		key(Emulator.FIRE, 44);
		// naItem is the gem shown for the chosen hole; 8 confirms that the cap's hole holds a 青玉.
		assertEquals(8, Game.gameMenu.naItem.data.sortID);
		key(Emulator.SOFT_RIGHT, 45);
		key(Emulator.SOFT_RIGHT, 41);
		key(Emulator.LEFT, 41);
		key(Emulator.FIRE, 45);
		key(Emulator.FIRE, 44);
		Emulator.press(Emulator.FIRE); // 普通拆除
		Emulator.talkThrough();
		// Plain removal empties the hole and returns nothing to the bag, so the 青玉 count stays 0.
		assertNull(sword.stone[0]);
		assertEquals(0, Game.getItemNum(8));
		key(Emulator.SOFT_RIGHT, 40); // the hat still holds a gem
		key(Emulator.SOFT_RIGHT, 0);

		// system: save in slot 0, volume, help, back to the tabs
		key(Emulator.RIGHT, 0);
		key(Emulator.FIRE, 6);
		key(Emulator.FIRE, 30);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(6, menu());
		assertTrue(game.bDbHasRecords[0]);
		// The slot is named after the current scene.
		assertEquals("青石村", game.recordNames[0]);
		int money = Game.bag.money;
		// Two DOWNs move from the save entry to the volume entry.
		key(Emulator.DOWN, 6);
		key(Emulator.DOWN, 6);
		key(Emulator.FIRE, 32);
		key(Emulator.RIGHT, 32);
		// One RIGHT raises the volume by a step of 20, as on the main menu's settings screen.
		assertEquals(20, game.musicVolume);
		key(Emulator.SOFT_RIGHT, 6);
		key(Emulator.DOWN, 6);
		key(Emulator.FIRE, 33);
		assertNotNull(game.textST);
		key(Emulator.SOFT_RIGHT, 6);
		key(Emulator.SOFT_RIGHT, 0);

		// load slot 0: the money spent since comes back
		Game.bag.money = 7;
		key(Emulator.FIRE, 6);
		key(Emulator.UP, 6);
		key(Emulator.UP, 6);
		key(Emulator.FIRE, 31);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals(money, Game.bag.money);
		// The save was made with 林月儿 in the team, so the loaded team holds two.
		assertEquals(2, Game.roleTeam.size());

		// back to the title
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(0, menu());
		key(Emulator.LEFT, 0);
		key(Emulator.FIRE, 6);
		// Four DOWNs reach the entry that returns to the title; the last FIRE confirms it, leaving
		// state 2 and bInXiuWei cleared.
		Emulator.press(Emulator.DOWN, 4);
		key(Emulator.FIRE, 34);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Game.state);
		assertFalse(game.bInXiuWei);
	}
}
