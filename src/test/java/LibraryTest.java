import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** J11: another level library, named on the command line. */
public class LibraryTest {
	@Test
	public void namedLibraryIsOfferedAndPlayed() throws Exception {
		File dir = new File("levels/Other");
		dir.mkdirs();
		File level = new File(dir, "only.lvl");
		Files.writeString(level.toPath(), "name = \"Lonely\";\ntotalTime = 77;\nmap = {\n \"#####\"\n \"#@.x#\"\n \"#####\"\n};\n");
		File index = new File(dir, "index.txt");
		Files.writeString(index.toPath(), "\"only.lvl\" \"Lonely\" \"Tester\";\n");
		try {
			Play.start("Other");
			assertEquals(1, Boulderland.levelFiles.size());
			assertEquals("Lonely", Boulderland.levelNames.elementAt(0));
			Play.key(' ');
			assertEquals(Boulderland.MODE_GAME, Boulderland.mode);
			assertEquals(3, Game.getLevel().getOriginalMap().getHeight());
			assertEquals(77, Game.getLevel().getOptions().totalTime);
		} finally {
			level.delete();
			index.delete();
			dir.delete();
		}
	}
}
