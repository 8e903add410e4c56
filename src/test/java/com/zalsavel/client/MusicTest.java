/*
 * Follows the music from the start prompt through the settings screen, a new game and a fight,
 * checking after each step which track the game's Sound holds, at what volume, and that its MMAPI
 * player is started and looping. The game loop loads tracks on its own, so assertPlaying polls
 * until the wanted track plays before it reads private fields of Sound and of MicroEmulator's
 * player through reflection.
 */
package com.zalsavel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.Test;

import com.zalsavel.common.Sound;

public class MusicTest {
	@Test
	public void musicLoopsTheTrackOfWhereThePlayerIsAtTheChosenVolumeAndStopsAtZero() throws Exception {
		// a key pressed during the logo (MicroEmulator's launcher passes on the key that started
		// the MIDlet) does not answer the start prompt
		Game game = Emulator.startToLogo();
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor("the music prompt", () -> Game.state == 1);
		// Three ticks give the game loop time to act on a latched key; state 1 unchanged shows it
		// did not.
		Emulator.ticks(3);
		assertEquals(1, Game.state);

		// 开启 at the start prompt: the main menu's track at volume 60
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor("the main menu", () -> Game.state == 2);
		assertPlaying(game, "/mid/main.mid", 60);

		// settings: right is louder; down to 0 stops and releases the player; up plays again
		Emulator.press(Emulator.DOWN, 4);
		Emulator.press(Emulator.FIRE);
		assertEquals(15, Game.state);
		Emulator.press(Emulator.RIGHT);
		assertPlaying(game, "/mid/main.mid", 80);
		Player player = (Player) field(game.music, "player");
		// 80 − 4 × 20 = 0; reaching 0 drops the Sound and closes its player, which was read above
		// so that its state can still be checked.
		Emulator.press(Emulator.LEFT, 4);
		assertNull(game.music);
		assertEquals(Player.CLOSED, player.getState());
		// 0 + 3 × 20 = 60 starts a new player.
		Emulator.press(Emulator.RIGHT, 3);
		assertPlaying(game, "/mid/main.mid", 60);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(2, Game.state);

		// the scene's music (x77 in the village's script)
		Emulator.newGameToMap();
		assertPlaying(game, "/mid/village.mid", 60);

		// a fight has its own track, and the scene's comes back after it is won
		Emulator.meetEnemy();
		assertPlaying(game, "/mid/fight.mid", 60);
		// FIRE moves the fight along in state 20 and SOFT_RIGHT closes each message in state 9;
		// the loop stops on any other state, which must be the map's 5.
		while (Game.state == 20 || Game.state == 9) {
			Emulator.press(Game.state == 20 ? Emulator.FIRE : Emulator.SOFT_RIGHT);
		}
		assertEquals(5, Game.state);
		assertPlaying(game, "/mid/village.mid", 60);
	}

	/**
	 * The game's Sound holds an MMAPI player of the track, started, looping for ever at the volume;
	 * the track is a MIDI sequence that javax.sound.midi, which MicroEmulator's player plays
	 * through, reads. (This machine has no sound device, so MicroEmulator opens no sequencer and
	 * the player only keeps its state.)
	 */
	private static void assertPlaying(Game game, String track, int volume) throws Exception {
		// the game's loop may still be loading the track
		Emulator.waitFor(track + " to start", () -> game.music != null && track.equals(game.music.soundFile)
				&& field(game.music, "player") != null
				&& ((Player) field(game.music, "player")).getState() == Player.STARTED);
		// The wait's condition checks for null before each field read, so a track still loading
		// keeps the wait going instead of throwing.
		Sound music = game.music;
		assertEquals(volume, game.musicVolume);
		assertEquals(volume, field(music, "volume"));
		// In MMAPI a loop count of -1 repeats without end.
		assertEquals(-1, field(field(music, "player"), "iLoopCount"));
		// The track must parse as a MIDI sequence, since MicroEmulator's player plays it through
		// javax.sound.midi.
		assertNotNull(MidiSystem.getSequence(Game.class.getResourceAsStream(track)));
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones, so o must be an instance of the class that declares name.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
