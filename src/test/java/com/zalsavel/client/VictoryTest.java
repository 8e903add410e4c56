/*
 * Wins two fights through the FightDriver helper: the wolf king, started from the elder's task,
 * and the swordsman's duel in the valley. Each test records the bag before the fight and reads the
 * experience and drops the fight rolled. It then checks that confirming the result pages adds
 * exactly those, that the scene's music returns and that the script which started the fight runs
 * on to set its variables. levelAfter follows the level curve, so the expected level can be
 * computed from the rolled experience.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.script.DoScript;

/**
 * Job 3: a fight won: the result's pages, experience and level, money and the spoils in the bag,
 * then the map with the scene's music, and the script that started the fight going on.
 */
public class VictoryTest {
	@Test
	public void theWolfKingBeatenThePausedScriptGoesOn() throws Exception {
		FightDriver.newGame();
		Game game = FightDriver.game();
		Role hero = FightDriver.hero();
		hero.addLevel(8, false); // level 9: strong enough for a short fight
		hero.curExp = 60; // of 84 to level 10
		FightDriver.acceptTheEldersTask();
		assertEquals(GameTask.STATUS_ACCEPT, game.getTaskStatus(0));
		ItemData salve = Game.getItemData(2); // 金创药: the wolves' spoil (drop 1: 100%)
		EquipData sword = Game.getEquipData(2); // 玄铁剑 (drop 1: 60%)
		int money = Game.bag.money;
		int salves = Game.bag.getItemNum(salve);
		// Counted before the fight, so the check afterwards is relative to the copies already
		// owned.
		int swords = countEquips(sword);

		FightDriver.challengeTheWolfKing();
		FightDriver.attackUntilTheEnd();
		// fightResult 0 is the outcome both tests expect after attackUntilTheEnd.
		assertEquals(FightDriver.RESULT, FightDriver.fightState());
		assertEquals(0, FightDriver.fight().fightResult);
		int exp = FightDriver.fight().dropExp;
		// dropMoney and dropEquip are read by field name through FightDriver.
		int dropMoney = FightDriver.intField(FightDriver.fight(), "dropMoney");
		Vector dropEquip = (Vector) FightDriver.field(FightDriver.fight(), "dropEquip");
		// Every dropped equipment is counted as a 玄铁剑, because the check below adds
		// dropEquip.size() to the sword count; the wolves must therefore drop no other equipment.
		int droppedSwords = dropEquip.size();
		assertTrue(exp >= 60 && exp < 80); // two enemies, 30 to 39 each
		assertTrue(dropMoney >= 200 && dropMoney < 240);

		// the first page: experience, money, the new level (already reached)
		int[] level = levelAfter(9, 60 + exp);
		assertEquals(level[0], hero.level);
		assertEquals(level[1], hero.curExp);
		assertTrue(hero.level >= 10);
		// the second page: the spoils, given when it is confirmed
		Emulator.press(Emulator.FIRE);
		assertEquals(FightDriver.RESULT, FightDriver.fightState());
		// After one FIRE the money is still the old amount, which shows the spoils wait for the
		// second confirmation.
		assertEquals(money, Game.bag.money);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the new rank's message", () -> Game.state == 9);
		// 60 * 255 / 100 is 153 in integer arithmetic.
		assertEquals("the village's own tint (x76 60%) stays for its wolves", 60 * 255 / 100, game.fightBackColorAlpha);
		assertEquals(money + dropMoney, Game.bag.money);
		// The +2 matches two enemies, each with a certain salve drop.
		assertEquals(salves + 2, Game.bag.getItemNum(salve));
		assertEquals(swords + droppedSwords, countEquips(sword));

		// the new rank (御师 to 天师) is told and its talent given; then the paused script goes on
		assertEquals("从御师提升到天师", game.phaseStr);
		assertEquals("village", game.curMusicFile);
		// answerUntil keeps answering until the map state and a finished script hold at the same
		// time.
		FightDriver.answerUntil("the wolf king's end", () -> Game.state == 5 && FightDriver.scriptDone());
		assertEquals(1, DoScript.getVar("wolfking"));
		assertEquals(2, DoScript.getVar("elder"));
		assertEquals(GameTask.STATUS_DONE, game.getTaskStatus(0));
		assertNull("the wolf king has fled", game.getNpc(17));
	}

	@Test
	public void theSwordsmanBeatenHisWinScriptRuns() throws Exception {
		FightDriver.newGame();
		Game game = FightDriver.game();
		FightDriver.hero().addLevel(4, false); // level 5: strong enough for a short fight
		ItemData jade = Game.getItemData(8); // 青玉, the swordsman's spoil (drop 3: 100%)
		int jades = Game.bag.getItemNum(jade);

		// the valley, past the village's east exit
		FightDriver.walkTo(17, 9);
		FightDriver.walkTo(17, 15);
		FightDriver.walkTo(37, 15);
		FightDriver.walkTo(38, 15);
		FightDriver.answerUntil("the valley", () -> Game.state == 5 && FightDriver.scriptDone()
				&& "s2".equals(game.curSceneMap));
		FightDriver.walkTo(15, 10);
		FightDriver.walkTo(15, 6);
		Emulator.press(Emulator.FIRE); // the swordsman's challenge, taken (the choice's first entry)
		FightDriver.answerUntil("the duel", () -> Game.state == 20);
		FightDriver.waitForCommand();
		assertEquals("剑客", FightDriver.enemies()[0].enemyData.name);

		// the duel (x8F, noFlee) cannot be fled
		FightDriver.command(FightDriver.FLEE);
		assertEquals(9, Game.state);
		Emulator.press(Emulator.FIRE);
		assertEquals(1, Game.bag.getItemNum(Game.getItemData(11)));

		FightDriver.attackUntilTheEnd();
		assertEquals(0, FightDriver.fight().fightResult);
		// confirmResult goes through the result pages, after which the valley's music plays again.
		FightDriver.confirmResult();
		assertEquals("valley", game.curMusicFile);
		assertEquals(jades + 1, Game.bag.getItemNum(jade));

		// the win script (duel_win) gives 火灵, shows it and makes it follow
		FightDriver.answerUntil("the swordsman's gift", () -> Game.state == 5 && FightDriver.scriptDone());
		assertEquals(1, DoScript.getVar("duel"));
		assertEquals(1, Game.bagFire.size());
		assertNotNull(Role.pet);
		assertEquals("火灵", Role.pet.data.name);
	}

	/**
	 * Counts every element of bag.equips[data.type] whose data has the same sortID, so each copy
	 * counts once.
	 */
	private static int countEquips(EquipData data) {
		int n = 0;
		Vector list = Game.bag.equips[data.type];
		for (int i = 0; i < list.size(); i++) {
			if (((Equip) list.elementAt(i)).data.sortID == data.sortID) {
				n++;
			}
		}
		return n;
	}

	/** The level and the experience left, by the rule of Role: level l needs l*l plus 3 (to 9), 30 (10 to 29). */
	private static int[] levelAfter(int level, int exp) {
		// Experience exactly equal to the need still raises the level, because the loop tests >=;
		// for example, 84 at level 9 gives level 10 with 0 left.
		int next = level * level + 3;
		while (exp >= next) {
			exp -= next;
			level++;
			next = level * level + (level <= 9 ? 3 : 30);
		}
		return new int[] { level, exp };
	}
}
