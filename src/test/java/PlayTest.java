import static org.junit.Assert.*;

import java.awt.Event;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Choosing the start level, playing, and the commands while playing. */
public class PlayTest {
	@BeforeClass
	public static void startUp() throws Exception {
		Play.library("Trial", new String[] { "gemsNeeded = 1;", "#####", "#@*x#", "#####" },
				new String[] { "bonusLevel; totalTime = 30;", "####", "#@.#", "####" });
		Play.start("Trial");
	}

	static Map playMap() {
		return Game.getLevel().getPlayMap();
	}

	@Test
	public void menuKeysChooseTheStartLevelWithinTheList() throws Exception {
		Play.key(Event.DOWN);
		Play.key(Event.DOWN);
		assertEquals(2, Boulderland.startLevel);
		Play.key(Event.UP);
		Play.key(Event.UP);
		assertEquals(1, Boulderland.startLevel);
		Vector files = Boulderland.levelFiles;
		Boulderland.levelFiles = new Vector(java.util.Collections.nCopies(12, "x"));
		try {
			Play.key(Event.PGDN);
			Play.key(Event.PGDN);
			Play.key(Event.PGDN);
			assertEquals(11, Boulderland.startLevel);
			Play.key(Event.PGUP);
			assertEquals(6, Boulderland.startLevel);
		} finally {
			Boulderland.levelFiles = files;
			Boulderland.startLevel = 1;
		}
	}

	@Test
	public void getReadyNamesTheLevelThatLoads() throws Exception {
		Boulderland.boulderland.setLoading(2);
		assertEquals("Level1", Boulderland.loadMsg);
		assertFalse(Boulderland.bc.isVisible());
		// After the last level the number goes on, and the level is the first again.
		Boulderland.boulderland.setLoading(3);
		assertEquals("Level0", Boulderland.loadMsg);
		Boulderland.boulderland.setLoading(-1);
		assertTrue(Boulderland.bc.isVisible());
	}

	@Test
	public void gameGoesThroughTheLevelsAndEndsWhenNoManIsLeft() throws Exception {
		Play.key(' ');
		assertEquals(Boulderland.MODE_GAME, Boulderland.mode);
		assertEquals(1, Game.getLevelIndex());
		assertEquals(3, Game.getLives());
		// Held right: the man takes the gem and leaves by the exit; the next level loads.
		Play.key(Event.RIGHT);
		Play.waitFor(() -> Game.getLevelIndex() == 2, 10000);
		Play.keyUp(Event.RIGHT);
		// 25 for the gem, a tenth of the time left (1500 less a few rounds) for the exit.
		assertEquals(25 + 149, Game.score);
		// The bonus level runs out of time and still goes on, to level 1, with no man lost.
		Play.waitFor(() -> Game.getLevelIndex() == 1, 10000);
		assertEquals(3, Game.getLives());
		for (int lives = 2; lives >= 0; lives--) {
			Play.key('k');
			int left = lives;
			Play.waitFor(() -> Game.getLives() == left && playMap().getPlayerStatus() == Map.PS_ENTERING, 10000);
			assertEquals(1, Game.getLevelIndex());
		}
		Play.click(Boulderland.north.button[NorthCanvas.KILL]);
		Play.waitFor(() -> Boulderland.mode == Boulderland.MODE_MENU, 10000);
		assertNotNull(Game.getLevel().getInReplay());
	}

	@Test
	public void commandsWhilePlaying() throws Exception {
		Play.key(' ');
		Play.waitFor(() -> playMap().getPlayerStatus() == Map.PS_ALIVE, 5000);
		Play.key('p');
		assertEquals(Boulderland.MODE_PAUSE, Boulderland.mode);
		int time = playMap().getTimer();
		Thread.sleep(300);
		assertEquals(time, playMap().getTimer());
		Play.key('p');
		Play.waitFor(() -> playMap().getTimer() < time - 5, 5000);
		Play.key(Event.F12);
		Play.key('+');
		Play.key('-');
		Play.key('-');
		assertEquals(15, Boulderland.delay);
		Play.click(Boulderland.south.plusButton);
		assertEquals(20, Boulderland.delay);
		Play.key(Event.F4);
		assertEquals(30, Boulderland.cw);
		Play.click(Boulderland.south.zoomButton[1]);
		assertEquals(20, Boulderland.cw);
		Play.key(Event.F7);
		assertEquals(0, Game.getLevel().getOptions().colorIndex);
		Play.key(Event.F8);
		assertEquals(1, Game.getLevel().getOptions().colorIndex);
		Play.key(Event.F7);
		Play.key('m');
		assertEquals(Boulderland.MODE_MENU, Boulderland.mode);
		Play.click(Boulderland.north.button[NorthCanvas.START]);
		Play.click(Boulderland.north.button[NorthCanvas.MENU]);
		assertEquals(Boulderland.MODE_MENU, Boulderland.mode);
		// A second click before the button hides ends the demo's thread before the next starts.
		Thread demo = Boulderland.gtc;
		Play.click(Boulderland.north.button[NorthCanvas.MENU]);
		Play.waitFor(() -> !demo.isAlive(), 2000);
		// m while GAME OVER shows: the demo it starts is the only one.
		Play.key(' ');
		Play.waitFor(() -> playMap().getPlayerStatus() == Map.PS_ALIVE, 5000);
		Game.lives = 0;
		Play.key('k');
		Play.waitFor(() -> Boulderland.gtc == null, 5000);
		Play.key('m');
		Thread menuDemo = Boulderland.gtc;
		Thread.sleep(3000);
		assertSame(menuDemo, Boulderland.gtc);
	}
}
