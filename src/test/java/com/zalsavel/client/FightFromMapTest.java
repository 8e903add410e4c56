package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.zalsavel.fight2.Fight2;
import com.zalsavel.fight2.FightSprite2;

/** Job 1: walking into an enemy of the map: the flash, then the fight with the team, the pet and the enemies. */
public class FightFromMapTest {
	@Test
	public void aWolfOfTheVillageFlashesAndOpensTheFight() throws Exception {
		FightDriver.newGame();
		Game game = FightDriver.game();
		// the team as the elder (x44) and the swordsman's gift (x87, x8D) make it
		game.addRole(1);
		game.script_addFire(0);
		game.script_changeRareEquip(0);

		assertEquals(0, game.gotoFightCounter);
		FightDriver.meetAWolf();
		Emulator.waitFor("the fight", () -> Game.state == 20);
		assertEquals("the flash before the fight counted down", -1, game.gotoFightCounter);
		assertEquals("fight", game.curMusicFile);
		assertEquals("the village's music comes back after it", "village", game.curSceneMusicFile);

		// the wolf that touched the hero has left the map
		int wolvesLeft = 0;
		for (int i = 0; i < Game.mapElements.size(); i++) {
			MapElement me = (MapElement) Game.mapElements.elementAt(i);
			if (me.type == 3 && !me.bDisappear) {
				wolvesLeft++;
			}
		}
		assertEquals(1, wolvesLeft);

		FightDriver.waitForCommand();
		// the team and the pet on the right, the wolves the village registered (x51) on the left
		FightSprite2[] team = FightDriver.fight().roleTeam;
		assertEquals(2, team.length);
		assertEquals(0, team[0].player.sortID);
		assertEquals(1, team[1].player.sortID);
		FightSprite2[] enemies = FightDriver.enemies();
		assertTrue(enemies.length >= 1 && enemies.length <= 2);
		Vector sprites = FightDriver.sprites();
		assertEquals(team.length + enemies.length + 1, sprites.size());
		FightSprite2 pet = null;
		for (int i = 0; i < sprites.size(); i++) {
			FightSprite2 s = (FightSprite2) sprites.elementAt(i);
			if (s.type == FightSprite2.TYPE_RAEQUIP_PET) {
				pet = s;
			}
		}
		assertNotNull("the pet fights", pet);
		assertEquals("火灵", pet.petData.name);
		for (int i = 0; i < enemies.length; i++) {
			assertEquals("妖狼", enemies[i].enemyData.name);
			assertTrue(FightDriver.hp(enemies[i]) > 0);
		}
		// the heroes stand right of the enemies and face them
		assertTrue(team[0].finalPosX > enemies[0].finalPosX);

		// the background is the village as it was, darkened by the scene's tint (x76 203018, 60%)
		Image back = Fight2.imgFightBack;
		assertNotNull(back);
		// (every tile of the village has green 0x6a or more, all are below 0x64 under the tint)
		int[] px = new int[4];
		back.getRGB(px, 0, 2, 4, 4, 2, 1);
		back.getRGB(px, 2, 2, 4, 234, 2, 1);
		for (int i = 0; i < px.length; i++) {
			int green = (px[i] >> 8) & 0xff;
			assertTrue("darkened, green " + Integer.toHexString(green), green > 0 && green < 0x64);
		}

		// the whole fight screen draws
		Image screen = Image.createImage(320, 240);
		game.draw(screen.getGraphics());

		// 逃跑 (the command) uses up the 风行丹: back on the map with the village's music
		FightDriver.command(FightDriver.FLEE);
		Emulator.waitFor("back on the map", () -> {
			if (Game.state == 9) {
				Emulator.press(Emulator.FIRE);
			}
			return Game.state == 5;
		});
		assertEquals(0, Game.bag.getItemNum(Game.getItemData(11)));
		assertEquals("village", game.curMusicFile);
	}
}
