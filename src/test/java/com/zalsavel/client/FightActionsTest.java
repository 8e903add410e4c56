package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.zalsavel.client.data.EnemyData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.fight2.FightSprite2;

/**
 * Job 2: in the fight, a skill and an attack on chosen enemies, items on a member, fleeing, the pet's
 * and the enemies' own turns, and statuses.
 */
public class FightActionsTest {
	static final int HERB = 0; // 止血草, 80 HP
	static final int FLEE_PILL = 11; // 风行丹

	@Test
	public void itemsHealAndCurePoisonThenTheTeamFlees() throws Exception {
		FightDriver.newGame();
		Game game = FightDriver.game();
		ItemData herb = Game.getItemData(HERB);
		ItemData pill = Game.getItemData(FLEE_PILL);
		Game.bag.addItem(herb, 3);
		FightDriver.hero().hp = 100;
		// wolves whose every blow poisons, and that only strike
		EnemyData wolf = Game.getEnemyData(0);
		wolf.poison = 100;
		Arrays.fill(wolf.skillFireOdds, (byte) 0);
		int money = Game.bag.money;

		FightDriver.meetAWolf();
		Arrays.fill(FightDriver.seen, false);
		FightDriver.waitForCommand();
		FightSprite2 hero = FightDriver.fight().roleTeam[0];

		// the first turn is the hero's: a herb on himself
		FightDriver.command(FightDriver.ITEM);
		FightDriver.item(HERB);
		Emulator.press(Emulator.FIRE); // on the first member, the hero
		Emulator.waitFor("the herb's turn", () -> FightDriver.fightState() != FightDriver.ROLE_ACT);
		assertEquals(180, FightDriver.hp(hero));
		assertEquals(5, Game.bag.getItemNum(herb));

		// herbs until a wolf has struck on its own and poisoned him; the next herb cures him
		boolean cured = false;
		for (int turn = 0; turn < 3 && !cured; turn++) {
			assertTrue(FightDriver.nextTurn());
			boolean poisoned = FightDriver.intField(hero, "poisonRound") > 0;
			FightDriver.command(FightDriver.ITEM);
			FightDriver.item(HERB);
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("the herb's turn", () -> FightDriver.fightState() != FightDriver.ROLE_ACT);
			assertEquals(0, FightDriver.intField(hero, "poisonRound"));
			cured = poisoned;
		}
		assertTrue("a wolf's turn came by its gauge", FightDriver.seen[FightDriver.ENEMY_ACT]);
		assertTrue("poisoned, then cured by a herb", cured);

		// the 风行丹 from the bag uses itself up and leaves the fight with nothing won
		assertTrue(FightDriver.nextTurn());
		int hp = FightDriver.hp(hero);
		FightDriver.command(FightDriver.ITEM);
		FightDriver.item(FLEE_PILL);
		Emulator.waitFor("back on the map", () -> {
			if (Game.state == 9) {
				Emulator.press(Emulator.FIRE);
			}
			return Game.state == 5;
		});
		assertEquals(0, Game.bag.getItemNum(pill));
		assertEquals(hp, FightDriver.hero().hp);
		assertEquals(money, Game.bag.money);
		assertEquals("village", game.curMusicFile);
	}

	@Test
	public void skillsAndAnAttackHitTheChosenEnemiesAndThereIsNoFleeing() throws Exception {
		FightDriver.newGame();
		FightDriver.hero().addLevel(2, false); // strong enough to end it in a few blows
		FightDriver.acceptTheEldersTask();
		FightDriver.challengeTheWolfKing();
		FightSprite2[] enemies = FightDriver.enemies();
		FightSprite2 king = enemies[0];
		FightSprite2 wolf = enemies[1];
		assertEquals("狼王", king.enemyData.name);
		assertEquals("妖狼", wolf.enemyData.name);
		FightSprite2 hero = FightDriver.active();

		// the wolf king's fight (x4F, noFlee) cannot be fled: the pill stays, the turn too
		FightDriver.command(FightDriver.FLEE);
		assertEquals(9, Game.state);
		Emulator.press(Emulator.FIRE);
		assertEquals(FightDriver.ROLE_ACT, FightDriver.fightState());
		assertEquals(FightDriver.WAIT_ORDER, FightDriver.subState());
		assertSame(hero, FightDriver.active());
		assertEquals(1, Game.bag.getItemNum(Game.getItemData(FLEE_PILL)));

		// 魔法: the list names the skills; 剑灵冲 (8 MP) on the wolf, the second enemy
		FightDriver.command(FightDriver.MAGIC);
		Image screen = Image.createImage(320, 240);
		FightDriver.game().draw(screen.getGraphics());
		int[] row = new int[150 * 16];
		screen.getRGB(row, 0, 150, 107, 59, 150, 16); // the skill list's first row
		int red = 0; // the chosen skill's colour
		for (int i = 0; i < row.length; i++) {
			if ((row[i] >> 16 & 0xff) > 0xa0 && (row[i] >> 8 & 0xff) < 0x30 && (row[i] & 0xff) < 0x30) {
				red++;
			}
		}
		assertTrue("the skill list shows the skills' names", red > 10);
		int mp = FightDriver.mp(hero);
		int kingHp = FightDriver.hp(king);
		int wolfHp = FightDriver.hp(wolf);
		Emulator.press(Emulator.FIRE);
		FightDriver.target(wolf);
		Emulator.waitFor("the skill's turn", () -> FightDriver.fightState() != FightDriver.ROLE_ACT);
		assertEquals(mp - 8, FightDriver.mp(hero));
		assertTrue(FightDriver.hp(wolf) < wolfHp);
		assertEquals(kingHp, FightDriver.hp(king));

		// 攻击 on the king, the first enemy (until a blow is not dodged)
		for (int turn = 0; turn < 3 && FightDriver.hp(king) == kingHp; turn++) {
			assertTrue(FightDriver.nextTurn());
			FightDriver.command(FightDriver.ATTACK);
			FightDriver.target(king);
			Emulator.waitFor("the attack's turn", () -> FightDriver.fightState() != FightDriver.ROLE_ACT);
		}
		assertTrue(FightDriver.hp(king) < kingHp);

		// 天力·破空 (50 天力, halved once that is bought) on the king
		assertTrue(FightDriver.nextTurn());
		Game.bag.yuanShen = 100;
		Game.bDouQiReduce = true;
		try {
			FightDriver.command(0);
			Emulator.press(Emulator.FIRE);
			FightDriver.target(king);
			assertEquals(75, Game.bag.yuanShen);
		} finally {
			Game.bDouQiReduce = false;
		}
		FightDriver.attackUntilTheEnd();
		FightDriver.confirmResult();
		FightDriver.answerUntil("the map", () -> Game.state == 5 && FightDriver.scriptDone());
	}

	@Test
	public void poisonWearsAWolfDownAndTheWolvesAndThePetTakeTheirTurns() throws Exception {
		FightDriver.newGame();
		Game game = FightDriver.game();
		game.addRole(1); // 林月儿, as the elder's reward makes her join (x44)
		game.script_addFire(0); // the swordsman's gift, 火灵 (x87, x8D)
		game.script_changeRareEquip(0);
		Game.bag.addItem(Game.getItemData(HERB), 10);
		Role heroRole = FightDriver.hero();
		heroRole.poisonFinal = 100; // every blow of the hero poisons
		heroRole.attackFinal = 1; // and harms no more than that
		heroRole.attackMaxFinal = 1;
		Arrays.fill(Game.getEnemyData(0).skillFireOdds, (byte) 100); // wolves that always cast 妖火
		Game.getEnemyData(0).miss = 0; // and never dodge, so the hero's one blow poisons

		FightDriver.meetAWolf();
		Arrays.fill(FightDriver.seen, false);
		FightDriver.petStruck = false;
		FightDriver.enemySkillAim = 0;
		FightSprite2 wolf = null;
		int hp = 0;
		boolean bitten = false;
		// the hero's blow poisons a wolf; otherwise herbs, while the wolves and the pet take their
		// turns by their gauges
		while (FightDriver.nextTurn() && !(bitten && FightDriver.petStruck)) {
			if (wolf == null && FightDriver.active().player == heroRole) {
				wolf = FightDriver.enemies()[0];
				FightDriver.command(FightDriver.ATTACK);
				FightDriver.target(wolf);
				Emulator.waitFor("the attack's turn", () -> FightDriver.fightState() != FightDriver.ROLE_ACT);
				assertEquals("the wolf is poisoned", 2, FightDriver.intField(wolf, "poisonRound"));
				hp = FightDriver.hp(wolf);
				continue;
			}
			if (wolf != null && !bitten && FightDriver.intField(wolf, "poisonRound") == 1) {
				bitten = true;
				assertTrue("the poison bites on the wolf's turn", hp - FightDriver.hp(wolf) > 1);
			}
			FightDriver.command(FightDriver.ITEM);
			FightDriver.item(HERB);
			Emulator.press(Emulator.FIRE);
		}
		assertTrue("the poison bit", bitten);
		assertTrue("the pet struck at the wolves", FightDriver.petStruck);
		assertTrue("a wolf's turn came", FightDriver.seen[FightDriver.ENEMY_ACT]);
		assertEquals("妖火 strikes one member", 1, FightDriver.enemySkillAim);

		FightDriver.attackUntilTheEnd();
		assertEquals(0, FightDriver.fight().fightResult);
		FightDriver.confirmResult();
		assertEquals(5, Game.state);
	}
}
