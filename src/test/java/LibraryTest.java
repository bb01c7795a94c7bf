/*
 * Writes a one-level library named Other and starts the program with that name, then checks the
 * level list and that space plays the library's 3-row map with its own time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Another level library, named on the command line. */
public class LibraryTest {
	@Test
	public void namedLibraryIsOfferedAndPlayed() throws Exception {
		Play.library("Other", new String[] { "totalTime = 77;", "#####", "#@.x#", "#####" });
		Play.start("Other");
		assertEquals(1, Boulderland.levelFiles.size());
		assertEquals("Level0", Boulderland.levelNames.elementAt(0));
		Play.key(' ');
		assertEquals(Boulderland.MODE_GAME, Boulderland.mode);
		assertEquals(3, Game.getLevel().getOriginalMap().getHeight());
		assertEquals(77, Game.getLevel().getOptions().totalTime);
	}
}
