/*
 * Runs every SMS purchase offer against MicroEmulator's SMS connection, whose delivery the test
 * turns off and on: with delivery refused each offer shows a failure and grants nothing, and with
 * it allowed each offer grants its money, 天力, flags or levels. sendFails and buyFromMall hold the
 * key sequences for a failed send and a completed mall purchase, and closeMessages clears however
 * many messages follow. Running money and douQi totals check each grant against everything bought
 * before it, and the sent count checks how many messages each offer takes.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import com.zalsavel.script.DoScript;

public class PurchaseTest {
	/**
	 * Kept in a field so the helpers can read smsType.
	 */
	private Game game;

	@Test
	public void purchasesStayUnpaidUntilTheSmsGoesThroughThenGrantWhatTheyOffer() throws Exception {
		game = Emulator.startToMainMenu(false);
		Emulator.settingsFromEarlierRun(true);
		Emulator.newGameToMap();
		int money = Game.bag.money;
		// yuanShen is the bag's 天力.
		int douQi = Game.bag.yuanShen;

		// "天力不足！是否购买？" (key 0 without 3000 天力): 是 opens the 天力 offer; sending fails,
		// nothing is granted, and the right soft key goes back to the map
		Emulator.press(Canvas.KEY_NUM0);
		assertEquals(13, Game.state);
		Emulator.press(Emulator.FIRE);
		assertEquals(31, Game.state);
		assertEquals(Game.SMS_DOUQI, game.smsType);
		sendFails();
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(5, Game.state);

		// the mall (right soft key on the map): its first entry offers money, unpaid as well
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(30, Game.state);
		Emulator.press(Emulator.FIRE);
		assertEquals(Game.SMS_MONEY, game.smsType);
		sendFails();
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(30, Game.state);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(5, Game.state);

		// the full story, offered by a scene's script (x6E; test data, as no script of the world
		// has it): refusing it unlocks nothing, and x6F reads that back
		game.script_call("buymust");
		Emulator.waitFor("the full story's offer", () -> Game.state == 31);
		assertEquals(Game.SMS_BUY_MUST, game.smsType);
		sendFails();
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(5, Game.state);
		assertFalse(Game.bBuyMust);
		assertEquals(0, DoScript.getVar("lastvalue"));
		assertEquals(money, Game.bag.money);
		assertEquals(douQi, Game.bag.yuanShen);
		// Three refused sends, and none of them counted.
		assertEquals(0, Connection.getSentCount());

		// with the SMS going through, the full story takes its two messages and opens the mall
		Connection.setDeliveryAllowed(true);
		game.script_call("buymust");
		Emulator.waitFor("the full story's offer", () -> Game.state == 31);
		Emulator.press(Emulator.SOFT_LEFT);
		// The full story takes two sends: after the first the offer is still shown, and after the
		// second the count is 2.
		assertEquals(31, Game.state);
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(2, Connection.getSentCount());
		closeMessages();
		assertEquals(5, Game.state);
		assertTrue(Game.bBuyMust);
		assertEquals(1, DoScript.getVar("lastvalue"));
		// Cleared in memory, so a true value after loadGameSet can only come from the stored
		// settings.
		Game.bBuyMust = false;
		game.loadGameSet();
		assertTrue("kept in the settings store", Game.bBuyMust);

		// money: 20000 + 2000 per purchase so far, and 5000 天力
		buyFromMall(0, Game.SMS_MONEY);
		assertEquals(1, Game.buyMoneyCount);
		// First money purchase: 20000 + 2000 × 1 = 22000.
		assertEquals(money += 22000, Game.bag.money);
		assertEquals(douQi += 5000, Game.bag.yuanShen);

		// 天力: 50000 + 5000 per purchase so far, and 3000 money
		buyFromMall(1, Game.SMS_DOUQI);
		assertEquals(1, Game.buyDouQiCount);
		// First 天力 purchase: 50000 + 5000 × 1 = 55000.
		assertEquals(douQi += 55000, Game.bag.yuanShen);
		assertEquals(money += 3000, Game.bag.money);

		// half 天力 cost and double fight money
		buyFromMall(2, Game.SMS_DOUQIREDUCE);
		assertTrue(Game.bDouQiReduce);
		assertTrue(Game.bDoubleMoney);
		assertEquals(1, DoScript.getVar("douqireduce"));
		assertEquals(money += 3000, Game.bag.money);

		// every pet at the top level
		buyFromMall(3, Game.SMS_PET);
		assertTrue(Game.bBuyPet);
		for (int i = 0; i < Game.pet.length; i++) {
			assertEquals(120, Game.pet[i].data.level);
		}
		assertEquals(money += 3000, Game.bag.money);

		// ten levels for the team
		int level = game.role.level;
		buyFromMall(4, Game.SMS_LVUP);
		assertEquals(level + 10, game.role.level);
		assertEquals(money += 3000, Game.bag.money);

		// flight, offered where it must be bought (fly status 2)
		Game.flyStatus = 2;
		buyFromMall(6, Game.SMS_FLY);
		assertTrue(Game.bBuyFly);
		assertEquals(money += 5000, Game.bag.money);
		assertEquals(douQi += 3000, Game.bag.yuanShen);
		// 2 for the full story plus 6 single purchases make 8.
		assertEquals(8, Connection.getSentCount());

		// after a defeat the revive is offered: unpaid it grants nothing, paid it revives the team
		// in the fight with 3000 money and 3000 天力
		Connection.setDeliveryAllowed(false);
		Emulator.loseFight();
		assertEquals(31, Game.state);
		assertEquals(Game.SMS_RELIVE, game.smsType);
		sendFails();
		assertFalse(Game.bBuyRelive);
		Connection.setDeliveryAllowed(true);
		// The same offer, now delivered, revives the team inside the fight, in state 20.
		Emulator.press(Emulator.SOFT_LEFT);
		closeMessages();
		assertEquals(20, Game.state);
		assertTrue(Game.bBuyRelive);
		assertEquals(money + 3000, Game.bag.money);
		assertEquals(douQi + 3000, Game.bag.yuanShen);
		// One more message makes 9.
		assertEquals(9, Connection.getSentCount());
	}

	/** The left soft key sends; the phone refuses the SMS, the game says so and grants nothing. */
	private void sendFails() throws Exception {
		// Snapshots taken before the send; all three must be unchanged after it.
		int money = Game.bag.money;
		int douQi = Game.bag.yuanShen;
		int sent = Connection.getSentCount();
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals("短信发送失败！ shown", 9, Game.state);
		// The right soft key closes the failure message and returns to the offer.
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(31, Game.state);
		assertEquals(money, Game.bag.money);
		assertEquals(douQi, Game.bag.yuanShen);
		assertEquals(sent, Connection.getSentCount());
	}

	/** From the map: the mall's entry, its offer, one SMS sent, and back to the map. */
	private void buyFromMall(int entry, byte smsType) throws Exception {
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(30, Game.state);
		// Pressing DOWN entry times from the mall's first entry selects that index.
		Emulator.press(Emulator.DOWN, entry);
		Emulator.press(Emulator.FIRE);
		assertEquals(31, Game.state);
		assertEquals(smsType, game.smsType);
		Emulator.press(Emulator.SOFT_LEFT);
		closeMessages();
		assertEquals(30, Game.state);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(5, Game.state);
	}

	private void closeMessages() throws Exception {
		// Two ticks let the game loop show any message before the state is read; the loop then
		// closes one message per press until state 9 is left.
		Emulator.ticks(2);
		while (Game.state == 9) {
			Emulator.press(Emulator.SOFT_RIGHT);
			Emulator.ticks(2);
		}
	}
}
