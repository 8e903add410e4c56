/*
 * Takes the hero from the village into the valley, then through the guide into the XiuWei scene
 * and back out. Each transition is checked by scene name, by the bInXiuWei flag and by the hero's
 * position. Inside, it checks that flying and saving are refused, that the guardian grants 1000 元神
 * and that the first talent level spends 100 of it for 20 more maximum HP. It ends by quitting to
 * the title from inside XiuWei and checking that the next game can save again.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The XiuWei area: the valley's guide enters it (x73), its guardian gives 元神, opens the 修为
 * page (x78 27) and lets the hero out again (x74).
 */
public class XiuWeiTest {
	@Test
	public void inAndOutOfXiuWei() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;
		Game.flyStatus = 1; // the elder's reward (x7C(1))

		// to the valley, and down to the guide in cell (22, 12)
		Emulator.walkToRow(Emulator.DOWN, 10);
		Emulator.walkToColumn(Emulator.RIGHT, 37);
		Emulator.walkToRow(Emulator.DOWN, 15);
		// Walking right until the state leaves 5 reaches the village's exit, and the talk that
		// follows loads the valley, s2.
		Emulator.walkUntil(Emulator.RIGHT, () -> Game.state != 5);
		Emulator.talkThrough();
		assertEquals("s2", game.curSceneMap);
		Emulator.walkToColumn(Emulator.RIGHT, 22);
		Emulator.walkUntil(Emulator.DOWN, () -> hero.mapY >= 180);
		// The position is kept to check that leaving puts the hero back on this exact spot.
		int x = hero.mapX;
		int y = hero.mapY;
		Emulator.press(Emulator.FIRE);
		Emulator.choose(0); // 进入修为之境
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals("135", game.curSceneMap);
		assertTrue(game.bInXiuWei);
		assertEquals(178, hero.mapX);
		assertEquals(196, hero.mapY);

		// no flying here (x53(0))
		Emulator.press('1');
		assertFalse(hero.bFly);
		assertTrue(game.scrollMsgs.contains("当前场景不可以飞行"));

		// the guardian in cell (11, 6): 吸纳元神, then 领悟天赋 spends 100 of it on the first level
		Emulator.walkUntil(Emulator.UP, () -> hero.mapY <= 116);
		Emulator.press(Emulator.FIRE);
		Emulator.choose(1);
		Emulator.talkThrough();
		assertEquals(1000, Game.bag.yuanShen);
		// Read just before the talent is learnt, so the +20 below is measured from this value.
		int hpMax = hero.hpMaxFinal;
		Emulator.press(Emulator.FIRE);
		Emulator.choose(0);
		Emulator.talkThrough();
		assertEquals(8, Game.state);
		assertEquals(27, Game.gameMenu.state);
		Emulator.press(Emulator.FIRE);
		assertEquals(28, Game.gameMenu.state);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		// talentLv reads 0 after the first level is learnt, so it counts from 0.
		assertEquals(0, hero.talentLv);
		// 1000 - 100 = 900.
		assertEquals(900, Game.bag.yuanShen);
		assertEquals(hpMax + 20, hero.hpMaxFinal);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.talkThrough();
		assertEquals(5, Game.state);

		// no saving in XiuWei
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.FIRE);
		// The same keys in a normal scene reach sub-state 30, as the end of the test shows; here
		// the game stays on 6 and shows a message in state 9 instead.
		assertEquals(6, Game.gameMenu.state);
		Emulator.press(Emulator.FIRE);
		assertEquals(9, Game.state);
		Emulator.talkThrough();
		assertEquals(6, Game.gameMenu.state);
		// Two right soft keys leave the menu and return to the map.
		Emulator.press(Emulator.SOFT_RIGHT, 2);

		// 离开此地: back in the valley where the hero left it
		Emulator.press(Emulator.FIRE);
		Emulator.choose(2);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals("s2", game.curSceneMap);
		assertFalse(game.bInXiuWei);
		assertEquals(x, hero.mapX);
		assertEquals(y, hero.mapY);

		// a game left from inside XiuWei for the title does not lock saving in the next one
		Emulator.press(Emulator.FIRE);
		Emulator.choose(0);
		Emulator.talkThrough();
		assertTrue(game.bInXiuWei);
		Emulator.press(Emulator.SOFT_LEFT); // the menu opens on 系统 again
		Emulator.press(Emulator.FIRE);
		// Four DOWNs and two FIRE presses leave the game for the title, state 2.
		Emulator.press(Emulator.DOWN, 4);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Game.state);
		Emulator.newGameToMap();
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.FIRE);
		// Sub-state 30 is reached here, where inside XiuWei the game stayed on 6, so saving is
		// open again in the new game.
		Emulator.press(Emulator.FIRE);
		assertEquals(8, Game.state);
		assertEquals(30, Game.gameMenu.state);
	}
}
