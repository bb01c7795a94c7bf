import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of Map.round and Map.playerEvent that play rests on. */
public class RulesTest {
	@BeforeClass
	public static void startUp() throws Exception {
		// The displays the rules report to; the editor stops the demo so that nothing else plays.
		Play.start(null);
		Play.key('e');
	}

	static Map map(String... rows) {
		Map m = new Map(rows, new Options());
		m.start();
		return m;
	}

	/** A map whose man has entered already. */
	static Map alive(String... rows) {
		Map m = map(rows);
		m.setPlayerStatus(Map.PS_ALIVE);
		m.getField(m.getPlayerX(), m.getPlayerY()).transform(Field.ST_MAN);
		return m;
	}

	static int type(Map m, int x, int y) {
		return m.getField(x, y).type;
	}

	static void move(Map m, int dir, boolean ctrl) {
		Boulderland.dir = dir;
		Boulderland.ctrl = ctrl;
		m.playerEvent(null, null);
		Boulderland.dir = -1;
		Boulderland.ctrl = false;
	}

	static void rounds(Map m, int n) {
		for (int i = 0; i < n; i++)
			m.round();
	}

	@Test
	public void fallingAndSliding() {
		Map m = map("######", "#o   #", "#  o #", "#  o@#", "######");
		rounds(m, 1);
		assertEquals(Field.ST_FBOULDER, type(m, 1, 1));
		rounds(m, 2);
		// It fell to the floor and lies still again.
		assertEquals(Field.ST_FBOULDER, type(m, 1, 3));
		rounds(m, 1);
		assertEquals(Field.ST_BOULDER, type(m, 1, 3));
		// The upper boulder on (3,3) slid off to the left, where side and below were free.
		assertEquals(Field.ST_SPACE, type(m, 3, 2));
		assertEquals(Field.ST_BOULDER, type(m, 2, 3));
		// A boulder falling onto the man crushes him.
		m = alive("#####", "# o #", "#   #", "# @ #", "#####");
		rounds(m, 3);
		assertEquals(Map.PS_DEAD, m.getPlayerStatus());
	}

	@Test
	public void diggingCollectingAndTheExit() {
		Map m = alive("########", "#x@.*o #", "########");
		Game.score = 990;
		Game.lives = 2;
		// The exit is shut while gems are missing.
		move(m, Map.DIR_LEFT, false);
		assertEquals(Map.PS_ALIVE, m.getPlayerStatus());
		move(m, Map.DIR_RIGHT, false);
		assertEquals(Field.ST_MAN, type(m, 3, 1));
		assertEquals(Field.ST_SPACE, type(m, 2, 1));
		move(m, Map.DIR_RIGHT, false);
		assertEquals(1, m.getGemCount());
		assertEquals(1015, Game.score);
		assertEquals(3, Game.lives);
		// A boulder is pushed sideways into space, now and then.
		for (int i = 0; i < 50 && type(m, 6, 1) != Field.ST_BOULDER; i++)
			move(m, Map.DIR_RIGHT, false);
		assertEquals(Field.ST_BOULDER, type(m, 6, 1));
		assertEquals(Field.ST_MAN, type(m, 5, 1));
		for (int i = 0; i < 4; i++)
			move(m, Map.DIR_LEFT, false);
		assertEquals(Map.PS_ESCAPED, m.getPlayerStatus());
		assertEquals(1015 + 150, Game.score);
		rounds(m, 25);
		assertTrue(m.round());
	}

	@Test
	public void bombsExplosionsAndTheShield() {
		Map m = alive("#######", "#@b   #", "#.....#", "#######");
		move(m, Map.DIR_RIGHT, false);
		assertEquals(Field.ST_MAN, type(m, 2, 1));
		move(m, Map.DIR_RIGHT, true);
		assertEquals(Field.ST_BOMB1, type(m, 3, 1));
		rounds(m, 4);
		assertEquals(Map.PS_ALIVE, m.getPlayerStatus());
		rounds(m, 1);
		assertEquals(Map.PS_DEAD, m.getPlayerStatus());
		assertEquals(Field.ST_EXPLO, type(m, 4, 2));
		assertEquals(Field.ST_WALL, type(m, 3, 0));
		rounds(m, 6);
		assertEquals(Field.ST_SPACE, type(m, 4, 2));
		// With the shield the man survives a blast, and the directions are swapped: UP acts as
		// RIGHT. A dropped bomb with space below falls and blows up where it lands.
		m = alive("#######", "#\u00a7@b  #", "#...  #", "#######");
		move(m, Map.DIR_LEFT, false);
		assertEquals(50, m.getShield());
		move(m, Map.DIR_UP, false);
		move(m, Map.DIR_UP, false);
		assertEquals(Field.ST_MAN, type(m, 3, 1));
		move(m, Map.DIR_UP, true);
		assertEquals(Field.ST_FBOMB, type(m, 4, 1));
		rounds(m, 3);
		assertEquals(Field.ST_EXPLO, type(m, 4, 2));
		assertEquals(Map.PS_ALIVE, m.getPlayerStatus());
		assertEquals(Field.ST_MAN, type(m, 3, 1));
	}

	@Test
	public void ghostsAndFlies() {
		Map m = alive("######", "#@g  #", "######");
		rounds(m, 1);
		assertEquals(Map.PS_DEAD, m.getPlayerStatus());
		assertEquals(Field.ST_EXPLO, type(m, 2, 1));
		m = alive("#######", "#@.f  #", "#######");
		rounds(m, 1);
		// The fly moves along the corridor; it blows up beside the man and leaves gems.
		assertEquals(Field.ST_FLY, type(m, 4, 1));
		m.getField(2, 1).transform(Field.ST_SPACE);
		for (int i = 0; i < 20 && m.getPlayerStatus() == Map.PS_ALIVE; i++)
			rounds(m, 1);
		assertEquals(Map.PS_DEAD, m.getPlayerStatus());
		rounds(m, 7);
		assertEquals(Field.ST_GEM, type(m, 1, 1));
	}

	@Test
	public void amoebaAndTheMagicWall() {
		// Shut in, the amoeba turns to gems; grown to its maximal size, to boulders.
		Map m = map("######", "#@#a##", "######");
		rounds(m, 1);
		assertEquals(Field.ST_GEM, type(m, 3, 1));
		Options tiny = new Options();
		tiny.amoebaMaximalSize = 1;
		m = new Map(new String[] { "######", "#@ a #", "######" }, tiny);
		m.start();
		rounds(m, 1);
		assertEquals(Field.ST_BOULDER, type(m, 3, 1));
		// A boulder falling through the magic wall comes out as a gem.
		m = map("#####", "# o #", "#   #", "# ~ #", "#   #", "#@  #", "#####");
		rounds(m, 8);
		assertEquals(Map.MS_MAGIC, m.getMagicStatus());
		assertEquals(Field.ST_GEM, type(m, 2, 5));
		assertEquals(Field.ST_SPACE, type(m, 2, 1));
	}
}
