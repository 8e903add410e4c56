/*
 * Walks the hero up to the elder and answers his script three ways: put it off, hear it and
 * refuse, hear it and accept. After each answer it checks that only the matching branch changed
 * elder, lastchoice, lastvalue, the task status and the money. It then calls the skill commands
 * and the VS cut-in directly with inputs that have no data or no picture. The skill calls must
 * leave the game on the map, and the cut-in must open without a second picture and close again.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.zalsavel.script.DoScript;

/**
 * The elder's script (t_elder) nests IF/ELSE three deep and sets variables: each answer the
 * player gives takes its own branch.
 */
public class ScriptRulesTest {
	@Test
	public void everyAnswerTakesItsOwnBranch() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;
		int money = Game.bag.money;
		Emulator.walkUntil(Emulator.UP, () -> hero.mapY <= 112);

		// 改日再说: the outer ELSE, the hero's own line, and nothing else
		Emulator.press(Emulator.FIRE);
		// choose(1) picks the second entry, and lastchoice records that index.
		Emulator.choose(1);
		assertEquals(1, DoScript.getVar("lastchoice"));
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals(0, DoScript.getVar("elder"));
		assertEquals(0, Game.gameTasks.size());

		// 愿闻其详, then 拒绝任务: x59 reads -1 and the inner ELSE runs
		Emulator.press(Emulator.FIRE);
		Emulator.choose(0);
		Emulator.talkThrough();
		// The game waits in state 12 on the accept-or-refuse question; DOWN moves to its second
		// answer, 拒绝任务.
		assertEquals(12, Game.state);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals(-1, DoScript.getVar("lastvalue"));
		// After a refusal the task status reads -1, the same value lastvalue reports.
		assertEquals(-1, game.getTaskStatus(0));
		assertEquals(0, DoScript.getVar("elder"));
		assertEquals(money, Game.bag.money);

		// accepting sets elder=1 and pays
		Emulator.press(Emulator.FIRE);
		Emulator.choose(0);
		Emulator.talkThrough();
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(0, DoScript.getVar("lastvalue"));
		assertEquals(1, DoScript.getVar("elder"));
		// The money is compared with the amount read before any talk, so the accepting branch must
		// have paid exactly 100, once.
		assertEquals(money + 100, Game.bag.money);

		// then only the elder==1 branch runs: one line, no choice, no second payment
		Emulator.press(Emulator.FIRE);
		// With elder at 1, the talk opens straight in state 7 without going through a choice
		// first.
		assertEquals(7, Game.state);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals(1, DoScript.getVar("elder"));
		assertEquals(money + 100, Game.bag.money);

		// a skill id with no data, learnt or forgotten with its message: nothing happens
		game.script_addSkill(hero.sortID, 999, true);
		game.script_removeSkill(hero.sortID, 999, true);
		assertEquals(5, Game.state);

		// a VS cut-in without a second picture, its "" a string of its own, not the literal
		String none = new String("");
		game.script_startVS(0, true, "vs_hero", -160, 20, "r", 4, 150, none, 0, 0, none, 0, 0, true);
		assertEquals(39, Game.state);
		assertNull(game.vs_img2);
		// The right soft key ends the cut-in and returns to state 5.
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(5, Game.state);
	}
}
