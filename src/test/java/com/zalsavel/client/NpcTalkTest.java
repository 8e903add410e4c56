/*
 * Walks the hero up to the village elder and goes through his script twice: the first talk offers
 * and accepts the task and pays a first reward, and the second talk, after the script variable and
 * task state a won wolf-king fight would set, gives the full reward. The checks read money, bag
 * counts, skills, level, fly status and script variables, and finally whether 林月儿 joined and
 * follows the hero.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zalsavel.client.data.SkillData;
import com.zalsavel.script.DoScript;

/**
 * Talking to the village elder: dialogue with a portrait, a choice, a task offer, a message, the
 * rewards, and 林月儿 joining the team.
 */
public class NpcTalkTest {
	@Test
	public void theElderGivesATaskThenRewardsAndACompanion() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;
		int money = Game.bag.money;
		int herbs = Game.getItemNum(0);

		// the elder stands in cell (5, 6); the hero comes up from (5, 9) and talks with 5
		Emulator.walkUntil(Emulator.UP, () -> hero.mapY <= 112);
		Emulator.press('5');
		assertEquals(7, Game.state);
		assertEquals("村长", game.sayName);
		assertNotNull(game.headAs);
		Emulator.choose(0); // 愿闻其详
		// lastchoice holds the index of the option taken.
		assertEquals(0, DoScript.getVar("lastchoice"));
		Emulator.talkThrough();
		assertEquals("the task offer", 12, Game.state);
		Emulator.press(Emulator.FIRE); // 接受任务
		assertEquals(0, game.getTaskStatus(0));
		assertEquals("x41 says the task was taken", 9, Game.state);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals(1, DoScript.getVar("elder"));
		// The first talk gives 100 money and three 止血草.
		assertEquals(money + 100, Game.bag.money);
		assertEquals(herbs + 3, Game.getItemNum(0));

		// after the wolf king's defeat (a fight; its script sets these)
		DoScript.setVar("elder", 2);
		game.doneTask(0);
		int level = hero.level;
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(5, Game.state);
		assertEquals(2, game.getTaskStatus(0));
		// 400 in all: 100 from the first talk and 300 from the reward.
		assertEquals(money + 400, Game.bag.money);
		assertEquals(2, Game.getItemNum(2)); // 金创药
		assertEquals(1, game.getEquipNum(5)); // 青云冠
		boolean learnt = false;
		// Scans the skill list for sortID 7; any match sets learnt.
		for (int i = 0; i < hero.skills.size(); i++) {
			learnt |= ((SkillData) hero.skills.elementAt(i)).sortID == 7; // 风火天星
		}
		assertTrue(learnt);
		assertTrue(hero.level > level);
		assertEquals(1, Game.flyStatus);
		assertEquals(3, DoScript.getVar("elder"));
		assertEquals(1, DoScript.getVar("joined"));

		// 林月儿 left the map and walks behind the hero
		assertNull(game.getNpc(11));
		assertEquals(2, Game.roleTeam.size());
		Role yue = (Role) Game.roleTeam.elementAt(1);
		assertEquals(1, yue.sortID);
		assertFalse(yue.bDisappear);
		// Her y is read before the hero walks down to row 12; a larger y afterwards shows that she
		// followed.
		int yueY = yue.mapY;
		Emulator.walkToRow(Emulator.DOWN, 12);
		assertTrue(yue.mapY > yueY);
	}
}
