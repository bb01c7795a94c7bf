/*
 * Starts the standalone program with no library and checks the menu: the Standard level list, the
 * intro replay playing as the demo, and the demo starting over once the man escapes.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up and the menu demo. */
public class StartTest {
	@BeforeClass
	public static void startUp() throws Exception {
		Play.start(null);
	}

	@Test
	public void menuShowsTheLevelListWhileTheIntroReplayPlays() throws Exception {
		assertEquals(Boulderland.MODE_MENU, Boulderland.mode);
		assertEquals("Standard", Boulderland.levelLib);
		assertEquals(3, Boulderland.levelFiles.size());
		assertEquals("First Steps", Boulderland.levelNames.elementAt(0));
		Level demo = Game.getLevel();
		assertNotNull(demo.getInReplay());
		// Image 13 is loaded and is 16 pixels wide.
		assertTrue(Boulderland.img[13] != null && Boulderland.img[13].getWidth(null) == 16);
		// The recorded moves take the man right and collect a gem; the comments reach the
		// message line.
		Play.waitFor(() -> "Welcome to Boulderland!".equals(Boulderland.south.msg), 5000);
		Play.waitFor(() -> Game.getLevel().getPlayMap().getGemCount() > 0, 10000);
		// The level is still the same demo object, not a new one.
		assertSame(demo, Game.getLevel());
	}

	@Test
	public void demoStartsAgainWhenItEnds() throws Exception {
		Play.waitFor(() -> Game.getLevel().getPlayMap().getPlayerStatus() == Map.PS_ESCAPED, 20000);
		// Entering again after the escape means a new run has begun, and the welcome comment shows
		// once more.
		Play.waitFor(() -> Game.getLevel().getPlayMap().getPlayerStatus() == Map.PS_ENTERING, 5000);
		Play.waitFor(() -> "Welcome to Boulderland!".equals(Boulderland.south.msg), 5000);
		assertEquals(Boulderland.MODE_MENU, Boulderland.mode);
	}
}
