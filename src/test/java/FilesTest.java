/*
 * Checks, with no window open, the pieces that the level and replay files rest on: Level parsing
 * text from a byte stream, Options, Map and Replay writing what Level reads back, Replay packing
 * its moves into a string, and Field's flood fill. Each test builds its own levels from inline
 * text or rows, so no test depends on another.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** What the files rest on: Level's parser and save, Replay's form, the flood fill. */
public class FilesTest {
	static Level parse(String text) {
		// ISO-8859-1 gives one byte per char, so the section and degree signs reach the parser as
		// single bytes.
		return new Level(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	public void parserTakesKnownKeysInRangeAndSkipsTheRest() {
		// totalTime 0, gemValue 1000, slimePerm 2 and amoebaMaxSize -1 come out as 1500, 25, 0.2
		// and 100. colors 3.7 becomes 3, the unknown key and its two values are skipped, and a
		// bare bonusLevel sets the flag.
		Level l = parse("name = \"Cave\"; author = \"Ann\"; // a comment\n"
				+ "totalTime = 0; gemsNeeded = 12; gemValue = 1000; amoebaSpeed = 0.5;\n"
				+ "slimePerm = 2; magicDuration = 40; colors = 3.7; unknown = 5 6;\n"
				+ "bonusLevel; bubblePlop = 0.25; amoebaMaxSize = -1;\n"
				+ "map = { \"#####\" \"#@\u00a7x#\" \"#\u00b0.*#\" \"##\" \"#####\" };");
		Options o = l.getOptions();
		assertEquals("Cave", o.name);
		assertEquals("Ann", o.author);
		assertEquals(1500, o.totalTime);
		assertEquals(12, o.gemsNeeded);
		assertEquals(25, o.gemValue);
		assertEquals(0.5, o.amoebaSpeed, 0);
		assertEquals(0.2, o.slimePerm, 0);
		assertEquals(40, o.magicDuration);
		assertEquals(3, o.colorIndex);
		assertTrue(o.bonusLevel);
		assertEquals(0.25, o.bubblePlop, 0);
		assertEquals(100, o.amoebaMaximalSize);
		// A row of another length ends the map.
		Map m = l.getOriginalMap();
		// The rows are 5, 5, 5 and then 2 wide, so the map keeps 3 rows and the last row is not
		// taken.
		assertEquals(3, m.getHeight());
		assertEquals(Field.ST_SHIELD, m.getField(2, 1).type);
		assertEquals(Field.ST_BUBBLE, m.getField(1, 2).type);
		assertNull(l.getInReplay());
		// No map at all: a blank one of 40 by 25.
		assertEquals(25, parse("name = \"Empty\";").getOriginalMap().getHeight());
	}

	@Test
	public void savedLevelWithItsReplayReadsBackTheSame() throws Exception {
		Level l = parse("name = \"Loop\"; colors = 2; bonusLevel; totalTime = 300;\n"
				+ "map = { \"######\" \"#@\u00a7\u00b0x#\" \"#*o.w#\" \"######\" };");
		Replay r = new Replay();
		r.addNotMoved();
		r.addNotMoved();
		r.addMove(Map.DIR_LEFT, true, false);
		r.addComment(290, "Now left");
		r.escaped = true;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes, false, "ISO-8859-1");
		// Options, map and replay are written in the order Level reads them, with the replay
		// inside its replay block.
		l.getOptions().save(out);
		l.getOriginalMap().save(out);
		out.println("replay = {");
		r.save(out);
		out.println("};");
		out.close();
		Level back = new Level(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("Loop", back.getOptions().name);
		assertEquals(2, back.getOptions().colorIndex);
		assertTrue(back.getOptions().bonusLevel);
		assertEquals(300, back.getOptions().totalTime);
		for (int x = 0; x < 6; x++)
			for (int y = 0; y < 4; y++)
				assertEquals(l.getOriginalMap().getField(x, y).type, back.getOriginalMap().getField(x, y).type);
		Replay in = back.getInReplay();
		// Read back, the moves are held compressed, as 2g.
		assertEquals("2g", in.comp);
		assertEquals(r.seed, in.seed);
		assertTrue(in.escaped);
		assertEquals("Now left", in.commentStr.elementAt(0));
		assertEquals(290, ((Integer) in.commentPos.elementAt(0)).intValue());
		in.expand();
		assertEquals(Replay.NOMOVE, in.nextMove());
		assertEquals(Replay.NOMOVE, in.nextMove());
		// The move's first flag adds 4 to the direction.
		assertEquals(Map.DIR_LEFT | 4, in.nextMove());
		// Past the three recorded moves, nextMove gives NOMOVE.
		assertEquals(Replay.NOMOVE, in.nextMove());
		in.reset();
		assertEquals(Replay.NOMOVE, in.nextMove());
	}

	@Test
	public void compressAndExpandAreInverse() {
		Replay r = new Replay();
		for (int i = 0; i < 12; i++)
			r.addNotMoved();
		r.addMove(1, false, false);
		r.addMove(3, true, true);
		r.addNotMoved();
		r.compress();
		assertEquals("12bp1", r.comp);
		// compress leaves only the string and expand only the array, and each one clears the other
		// form.
		assertNull(r.moves);
		r.expand();
		assertNull(r.comp);
		assertEquals(15, r.moveCount);
		assertEquals(1, r.moves[12]);
		// Move 3 with both flags is 3 | 4 | 8 = 15.
		assertEquals(15, r.moves[13]);
		assertEquals(Replay.NOMOVE, r.moves[14]);
	}

	@Test
	public void floodFillStaysInsideItsArea() {
		Map m = new Map(new String[] { "#######", "#..#..#", "#.##..#", "#...#.#", "#######" }, new Options());
		// From (1, 1), the six connected mud fields left of the walls turn to gems, and the five
		// on the right stay mud.
		m.getField(1, 1).floodFill(Field.ST_GEM, Field.STCOUNT);
		assertEquals(Field.ST_GEM, m.getField(3, 3).type);
		assertEquals(Field.ST_GEM, m.getField(2, 1).type);
		assertEquals(Field.ST_MUD, m.getField(4, 1).type);
		assertEquals(Field.ST_MUD, m.getField(5, 3).type);
		assertEquals(Field.ST_WALL, m.getField(3, 1).type);
		// A row that wraps round the map is filled once, and the fill ends.
		m = new Map(new String[] { "...", "###", "..." }, new Options());
		m.getField(1, 0).floodFill(Field.ST_SPACE, Field.STCOUNT);
		// Row 1 is all wall, so row 2 is reached only across the top edge.
		assertEquals(Field.ST_SPACE, m.getField(0, 2).type);
		assertEquals(Field.ST_WALL, m.getField(1, 1).type);
		// The field it starts on is filled too, and the fill goes on below it.
		m = new Map(new String[] { "...", "#.#", "#@#" }, new Options());
		m.getField(1, 0).floodFill(Field.ST_SPACE, Field.STCOUNT);
		assertEquals(Field.ST_SPACE, m.getField(1, 0).type);
		assertEquals(Field.ST_SPACE, m.getField(1, 1).type);
	}
}
