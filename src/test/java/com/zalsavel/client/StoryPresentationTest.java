/*
 * Starts the storyteller's tale and drives it by hand. The loop answers dialogue (state 7) with
 * FIRE and the CG picture (state 10) with the right soft key, and otherwise sleeps so that timed
 * commands can run. Every state seen is recorded, and rain is latched as soon as the weather type
 * is 1, because the tale sets the weather back to 0 before it ends.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;

/**
 * The storyteller's tale (t_show) uses every presentation command Game.call dispatches: camera
 * moves, sleep, screen fill, flash, cut, open and vibration, CG text and picture, glyph text, the
 * VS cut-in, weather, emotes, shine, NPC moves and music. It must run to its last line.
 */
public class StoryPresentationTest {
	@Test
	public void theStorytellersTaleRunsToTheEnd() throws Exception {
		Game game = Emulator.startToMainMenu(false);
		Emulator.newGameToMap();

		// the storyteller stands in cell (18, 9), on the hero's row
		Emulator.walkToColumn(Emulator.RIGHT, 17);
		Emulator.press(Emulator.FIRE);
		Set<Integer> seen = new HashSet<Integer>();
		boolean rain = false;
		// Forty seconds bound the whole tale; past that, the assertion fails and names the state
		// it was stuck in.
		long end = System.currentTimeMillis() + 40000;
		// State 5 alone is not taken as the end: the script must also report SCRIPT_FINISHED.
		while (Game.state != 5 || game.getScriptState() != ScriptProcessor.SCRIPT_FINISHED) {
			assertTrue("timed out in the tale (state " + Game.state + ")", System.currentTimeMillis() < end);
			seen.add((int) Game.state);
			rain |= GameWeather.Type == 1;
			if (Game.state == 7) {
				Emulator.press(Emulator.FIRE);
			} else if (Game.state == 10) {
				Emulator.press(Emulator.SOFT_RIGHT); // the CG picture waits for the right soft key
			} else {
				Thread.sleep(20);
			}
		}
		assertTrue("camera move", seen.contains(6));
		assertTrue("sleep", seen.contains(11));
		assertTrue("glyph text", seen.contains(22));
		assertTrue("CG picture", seen.contains(10));
		assertTrue("VS cut-in", seen.contains(39));
		assertTrue("rain", rain);
		assertEquals(0, GameWeather.Type);
		assertEquals(1, DoScript.getVar("tales"));
		assertEquals("village", game.curMusicFile);
	}
}
