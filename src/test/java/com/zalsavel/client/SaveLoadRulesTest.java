/*
 * Plays a new game far enough to change the scene: a companion joins, a pet is added, a box is
 * opened and an orb is taken. It then saves to slot 0, loads that slot back and checks that every
 * change survives the scene script running again. Most checks read static fields of Game, Role and
 * DoScript, so they see whatever the load left in place.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zalsavel.script.DoScript;

/**
 * After a load (系统, 读取进度) the scene script runs again: what was taken stays taken, who
 * joined stays in the team and off the map, the pet still follows.
 */
public class SaveLoadRulesTest {
	@Test
	public void aLoadedSceneKeepsWhatWasTakenAndWhoJoined() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();
		Role hero = game.role;

		// the elder's reward after the wolf king: 林月儿 joins, flying opens
		Emulator.walkUntil(Emulator.UP, () -> hero.mapY <= 112);
		// Setting elder to 2 directly puts the elder's script on its reward branch without the
		// fight; the FIRE press then runs that branch.
		DoScript.setVar("elder", 2);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		assertEquals(2, Game.roleTeam.size());
		// the swordsman's pet (x87, x8D)
		game.script_addFire(0);
		game.script_changeRareEquip(0);
		// the box in cell (2, 27) and the orb in cell (20, 18)
		Emulator.walkToColumn(Emulator.LEFT, 2);
		Emulator.walkUntil(Emulator.DOWN, () -> hero.mapY >= 420);
		Emulator.press(Emulator.FIRE);
		Emulator.talkThrough();
		Emulator.walkToRow(Emulator.UP, 19);
		Emulator.walkToColumn(Emulator.RIGHT, 20);
		// The hero walks up until the orb's 元神 reaches the bag, which is how the test knows the
		// orb was taken.
		Emulator.walkUntil(Emulator.UP, () -> Game.bag.yuanShen > 0);
		assertNull(game.getNpc(13));
		assertNull(game.getNpc(14));
		// Recorded so the check after the load compares the restored amount, not a second pickup.
		int yuanShen = Game.bag.yuanShen;

		// save in slot 0, load it back
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.FIRE, 3);
		Emulator.talkThrough();
		// The key sequence above goes through the game menu to saving in slot 0, and
		// bDbHasRecords[0] shows the record was written.
		assertTrue(game.bDbHasRecords[0]);
		// After the save, one DOWN and two FIRE presses load the same slot, and the game comes
		// back in state 5.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE, 2);
		Emulator.talkThrough();
		assertEquals(5, Game.state);

		assertTrue(Game.boxOpen[0]);
		assertTrue(Game.DouQiOpen[0]);
		assertNull("the opened box", game.getNpc(13));
		assertNull("the orb taken", game.getNpc(14));
		assertNull("林月儿 walks with the hero, not on the map", game.getNpc(11));
		assertEquals(yuanShen, Game.bag.yuanShen);
		// elder reads 3 rather than the 2 set above, so the reward branch moved it on, and the
		// load restored the moved value.
		assertEquals(3, DoScript.getVar("elder"));
		assertEquals(1, Game.flyStatus);
		assertEquals(2, Game.roleTeam.size());
		// The second team member is not marked bDisappear, so 林月儿 is active in the team even
		// though getNpc(11) is null on the map.
		assertFalse(((Role) Game.roleTeam.elementAt(1)).bDisappear);
		assertEquals(1, Game.bagFire.size());
		assertNotNull(Role.pet);
		assertNotNull(Game.mapPet);
		// Holding the pet objects is not enough: Game.mapPet must also be back in Game.mapElements
		// after the load.
		assertTrue(Game.mapElements.contains(Game.mapPet));
	}
}
