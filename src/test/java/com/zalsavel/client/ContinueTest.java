/*
 * Saves a game to the second slot, changes it, returns to the main menu and loads that slot. It
 * then compares the loaded state with values read just before saving. The money is set to 1 after
 * the save, so matching money shows the record was read rather than the live game kept.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zalsavel.script.DoScript;

/** 继续游戏: a game saved from the menu comes back from the main menu as it was. */
public class ContinueTest {
	@Test
	public void theSavedGameComesBackFromTheMainMenu() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;

		// the elder's task, taken by talking to him
		Emulator.walkUntil(Emulator.UP, () -> hero.mapY <= 112);
		Emulator.press(Emulator.FIRE);
		Emulator.choose(0);
		Emulator.talkThrough();
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		// Task 0 has status 0 once taken. The script variable elder, checked after loading, is set
		// by the same talk.
		assertEquals(0, game.getTaskStatus(0));
		// what the story gives later: 林月儿, a sword with a 青玉 worn, 布衣 in the bag
		game.addRole(1);
		game.addBagEquip(0, 1);
		Equip sword = (Equip) Game.bag.equips[0].elementAt(0);
		sword.inlayStone(Game.getItemData(8));
		hero.changeEquip(0, sword);
		game.addBagEquip(3, 1);
		Emulator.walkToRow(Emulator.DOWN, 11);
		// These are read after all the changes and before saving, and each is compared after
		// loading.
		int x = hero.mapX;
		int y = hero.mapY;
		int money = Game.bag.money;
		int herbs = Game.getItemNum(0);
		int level = hero.level;
		int attack = hero.attackMaxFinal;

		// 系统, 保存游戏, slot 2
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		// bDbHasRecords counts from 0, so index 1 is the slot reached with one DOWN.
		assertTrue(game.bDbHasRecords[1]);

		// play on a little, then 回主菜单
		Emulator.press(Emulator.SOFT_RIGHT, 2);
		assertEquals(5, Game.state);
		Emulator.walkToRow(Emulator.DOWN, 13);
		Game.bag.money = 1;
		Emulator.press(Emulator.SOFT_LEFT); // the menu opens on the tab it was left on, 系统
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN, 4);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		// State 2 is the main menu; one DOWN from there reaches 继续游戏, which is state 14.
		assertEquals(2, Game.state);

		// 继续游戏 lists the slots with the scene and the time
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(14, Game.state);
		// The empty first slot shows Game.ITEM_NULL. The saved one shows the scene name followed
		// by a date and time in brackets.
		assertEquals(Game.ITEM_NULL, game.recordList.getItemAt(0));
		String slot = game.recordList.getItemAt(1);
		assertTrue(slot, slot.matches("青石村 \\(\\d+/\\d+ \\d+:\\d+\\)"));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();

		assertEquals(5, Game.state);
		assertEquals("s1", game.curSceneMap);
		Role loaded = game.role;
		assertEquals(x, loaded.mapX);
		assertEquals(y, loaded.mapY);
		assertEquals(money, Game.bag.money);
		assertEquals(herbs, Game.getItemNum(0));
		assertEquals(0, game.getTaskStatus(0));
		assertEquals(1, DoScript.getVar("elder"));
		assertEquals(2, Game.roleTeam.size());
		assertEquals(1, ((Role) Game.roleTeam.elementAt(1)).sortID);
		assertEquals(level, loaded.level);
		// A new object carrying the same data id and gem, so the save stored the piece's content
		// rather than an object.
		assertNotSame(sword, loaded.equips[0]);
		assertEquals(0, loaded.equips[0].data.sortID);
		assertEquals(8, loaded.equips[0].stone[0].sortID);
		assertEquals(attack, loaded.attackMaxFinal);
		assertEquals(1, game.getEquipNum(3));
	}
}
