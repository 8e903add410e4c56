/*
 * Starts a new game from the main menu and checks where it lands: the loading screen gives way to
 * the village map with its script finished, and the hero stands at a known pixel position. It then
 * walks the hero with the arrow keys and the number keys, checks that he stops when the key is
 * released and at a rock wall, and checks that the view scrolls to follow him across the wide map.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zalsavel.script.ScriptProcessor;

/** 开始游戏: the loading screen, the first map, and walking on it. */
public class NewGameTest {
	@Test
	public void startsOnTheVillageMapAndTheHeroWalks() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the loading screen", () -> Game.state == 4);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals(ScriptProcessor.SCRIPT_FINISHED, game.getScriptState());
		assertEquals("s1", game.curSceneMap);
		assertEquals("青石村", game.curSceneName);
		Role hero = game.role;
		// cell (5, 9), the foot box 12 x 8 in the middle of its 16-pixel cell
		assertEquals(82, hero.mapX);
		assertEquals(148, hero.mapY);
		assertEquals(0, Game.viewMapX);

		// the hero walks while a key is held and stands when it is released
		Emulator.walkUntil(Emulator.RIGHT, () -> hero.mapX >= 98);
		int x = hero.mapX;
		// Three ticks with no key held must leave mapX unchanged.
		Emulator.ticks(3);
		assertEquals(x, hero.mapX);
		assertEquals(148, hero.mapY);
		// the number keys 8, 6, 2 and 4
		Emulator.walkUntil('8', () -> hero.mapY >= 164);
		assertTrue(hero.mapY >= 164);
		Emulator.walkUntil('6', () -> hero.mapX >= x + 16);
		assertTrue(hero.mapX >= x + 16);
		Emulator.walkUntil('2', () -> hero.mapY <= 148);
		assertTrue(hero.mapY <= 148);
		// the rock wall of column 0 stops the walk in column 1
		Emulator.walkUntil('4', () -> false);
		// Both the foot box's left edge and its right edge, mapX + footWidth, lie in column 1.
		assertEquals(1, hero.mapX / 16);
		assertEquals(1, (hero.mapX + hero.footWidth) / 16);

		// the view follows the hero across the 640-pixel-wide map
		Emulator.walkToRow(Emulator.DOWN, 10);
		Emulator.walkToColumn(Emulator.RIGHT, 30);
		// The column is taken from the centre of the foot box.
		assertEquals(30, (hero.mapX + hero.footWidth / 2) / 16);
		assertTrue(Game.viewMapX > 0);
		int onScreen = hero.mapX - Game.viewMapX;
		// The hero's x on screen is his map x minus the view's x; a value between 100 and 220
		// shows the view scrolled to keep him away from the screen's edges.
		assertTrue(onScreen > 100 && onScreen < 220);
		assertEquals(5, Game.state);
	}
}
