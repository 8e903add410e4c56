package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.zalsavel.client.data.DropData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.fight2.FightSprite2;

/**
 * The fight rules the jobs rest on: damage against defence, enemies' level, the odds of a critical
 * blow and of a dodge (rolled through Tool.getNextRnd), and the spoils.
 */
public class FightRulesTest {
	@Test
	public void damageIsTwoRollsLessTheDefenceAndAtLeastOne() throws Exception {
		FightDriver.newGame();
		Role heroRole = FightDriver.hero();
		heroRole.attackFinal = 40; // every roll is 40
		heroRole.attackMaxFinal = 41;
		FightSprite2 hero = new FightSprite2(heroRole, 0, 0);

		// a wolf beside a level 3 hero: about that level, growing 10 HP, 2 attack and 1 defence a level
		FightSprite2 wolf = new FightSprite2(new Enemy(0, 0, 100), 0, 0, 3);
		int level = FightDriver.intField(wolf, "level");
		assertTrue("level " + level, level >= 2 && level <= 4);
		assertEquals(60 + 10 * level, FightDriver.hp(wolf));
		assertEquals(2 + level, FightDriver.intField(wolf, "def"));
		// the hero's blow: the first roll divided by his level (1), plus the second, less the defence
		assertEquals(40 + 40 - (2 + level), hero.getAttackDam(wolf));

		// the wolf's blows on the hero: rolls from 8 + 2*level up to (not with) 12 + 2*level
		int low = 8 + 2 * level, high = 11 + 2 * level, def = heroRole.defFinal;
		for (int i = 0; i < 200; i++) {
			int dam = wolf.getAttackDam(hero);
			assertTrue("damage " + dam, dam >= low / level + low - def && dam <= high / level + high - def);
		}
		// against a defence above any blow, 1
		heroRole.defFinal = 1000;
		assertEquals(1, wolf.getAttackDam(new FightSprite2(heroRole, 0, 0)));

		// a boss keeps its own strength at any level
		FightSprite2 king = new FightSprite2(new Enemy(1, 1, 100), 0, 0, 7);
		assertEquals(7, FightDriver.intField(king, "level"));
		assertEquals(220, FightDriver.hp(king));
		assertEquals(5, FightDriver.intField(king, "def"));
	}

	@Test
	public void critAndDodgeOddsFollowTheStatsAndTheDodgeIsTheTargets() throws Exception {
		FightDriver.newGame();
		Role heroRole = FightDriver.hero();
		heroRole.critFinal = 25;
		heroRole.missFinal = 10;
		FightSprite2 hero = new FightSprite2(heroRole, 0, 0);
		int crits = 0, dodges = 0, n = 20000;
		for (int i = 0; i < n; i++) {
			hero.initActivate(); // each action starts without a critical blow
			if (hero.isCrit()) {
				crits++;
			}
			if (hero.isMiss()) {
				dodges++;
			}
		}
		assertEquals(25.0, crits * 100.0 / n, 1.5);
		assertEquals(10.0, dodges * 100.0 / n, 1.5);
		heroRole.critFinal = 0;
		heroRole.missFinal = 0;
		hero = new FightSprite2(heroRole, 0, 0);
		for (int i = 0; i < 1000; i++) {
			hero.initActivate();
			assertTrue(!hero.isCrit() && !hero.isMiss());
		}

		// in a fight: a hero who dodges everything takes no blow from wolves that only strike, and
		// his own blows land
		heroRole.missFinal = 100;
		Arrays.fill(Game.getEnemyData(0).skillFireOdds, (byte) 0);
		int hp = heroRole.hp;
		FightDriver.meetAWolf();
		Arrays.fill(FightDriver.seen, false);
		FightDriver.attackUntilTheEnd();
		assertTrue("the wolves struck", FightDriver.seen[FightDriver.ENEMY_ACT]);
		assertEquals(0, FightDriver.fight().fightResult);
		assertEquals(hp, FightDriver.hp(FightDriver.fight().roleTeam[0]));
		FightDriver.confirmResult();
	}
	@Test
	public void spoilsGoToTheBagAndAQuestItemDropsOncePerFight() throws Exception {
		FightDriver.newGame();
		Game game = FightDriver.game();
		// both wolves of the village come, and each surely drops a 狼牙 (a quest item, type 4)
		for (int i = 0; i < game.enemySet.size(); i++) {
			((Enemy) game.enemySet.elementAt(i)).odds = 100;
		}
		DropData drop = Game.getDropData(0);
		ItemData fang = Game.getItemData(10);
		assertEquals(4, fang.type);
		for (int i = 0; i < drop.itemIDs.length; i++) {
			if (drop.itemIDs[i] == fang.sortID) {
				drop.itemOdds[i] = 100;
			}
		}
		int money = Game.bag.money;
		int herbs = Game.bag.getItemNum(Game.getItemData(0));

		FightDriver.meetAWolf();
		FightDriver.attackUntilTheEnd();
		assertEquals(2, FightDriver.enemies().length);
		int dropMoney = FightDriver.intField(FightDriver.fight(), "dropMoney");
		assertTrue(dropMoney >= 20 && dropMoney < 40); // 10 to 19 a wolf
		int dropHerbs = 0;
		Vector items = (Vector) FightDriver.field(FightDriver.fight(), "dropItem");
		for (int i = 0; i < items.size(); i++) {
			Item it = (Item) items.elementAt(i);
			if (it.data.sortID == 0) {
				dropHerbs = it.number;
			}
		}
		FightDriver.confirmResult();
		assertEquals(1, Game.bag.getItemNum(fang));
		assertEquals(herbs + dropHerbs, Game.bag.getItemNum(Game.getItemData(0)));
		assertEquals(money + dropMoney, Game.bag.money);
	}

	@Test
	public void statusesLastTheirRoundsAndAStunEndsATransformation() throws Exception {
		FightDriver.newGame();
		FightDriver.meetAWolf();
		FightDriver.waitForCommand(); // the fight has loaded the statuses' art
		Role heroRole = FightDriver.hero();
		heroRole.swimFinal = 100; // every blow stuns
		FightSprite2 hero = new FightSprite2(heroRole, 0, 0);
		// a disorder of two rounds outlasts the frames the hero stands through
		hero.setDeBuff(FightSprite2.LIGHT_DISORDER, (byte) 2);
		for (int i = 0; i < 20; i++) {
			hero.upData();
		}
		assertEquals(2, FightDriver.intField(hero, "disorderRound"));
		// an attack boost of 5 for two rounds is gone after them, and a defence boost too
		Field up = FightSprite2.class.getDeclaredField("upAtt");
		up.setAccessible(true);
		up.setInt(hero, 5);
		int attack = FightDriver.intField(hero, "attack");
		hero.setDeBuff(FightSprite2.LIGHT_ATT, (byte) 2);
		hero.setDeBuff(FightSprite2.LIGHT_DEF, (byte) 2);
		for (int i = 0; i < 2; i++) {
			hero.attCycle();
			hero.defCycle();
		}
		assertEquals(attack - 5, FightDriver.intField(hero, "attack"));
		assertEquals(0, FightDriver.intField(hero, "defRound"));
		// a wolf transformed and standing, then stunned, is itself again
		FightSprite2 wolf = new FightSprite2(new Enemy(0, 0, 100), 0, 0, 1);
		wolf.setDeBuff(FightSprite2.LIGHT_DEFORMATION, (byte) 2);
		for (int i = 0; i < 60; i++) {
			wolf.cycle();
		}
		assertEquals(FightSprite2.DEFORMATION_STAND, FightDriver.intField(wolf, "demActID"));
		hero.setTarget(new FightSprite2[] { wolf });
		hero.upDataTargetBuff();
		assertEquals(2, FightDriver.intField(wolf, "swimRound"));
		assertFalse((Boolean) FightDriver.field(wolf, "bDeformation"));
		FightDriver.attackUntilTheEnd();
		FightDriver.confirmResult();
	}

	@Test
	public void anEnemySkillOfSortId52Ends() throws Exception {
		FightDriver.newGame();
		Arrays.fill(Game.getEnemyData(0).skillFireOdds, (byte) 100);
		Game.skillDatas[16].sortID = 52; // 妖火, the wolves' skill, as the enemies' skill 52
		Game.bag.addItem(Game.getItemData(0), 5);
		FightDriver.meetAWolf();
		FightDriver.enemySkillAim = 0;
		// herbs until a wolf has cast it and the hero's turn comes again
		while (FightDriver.nextTurn() && FightDriver.enemySkillAim == 0) {
			FightDriver.command(FightDriver.ITEM);
			FightDriver.item(0);
			Emulator.press(Emulator.FIRE);
		}
		assertTrue("a wolf cast it", FightDriver.enemySkillAim > 0);
		FightDriver.attackUntilTheEnd();
		FightDriver.confirmResult();
	}
}
