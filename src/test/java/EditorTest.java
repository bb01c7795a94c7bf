/*
 * Drives the standalone program's level editor through posted AWT events and checks the level it
 * holds. The program starts once, and before each test m then e bring a new blank level into the
 * editor. Helpers read the editor's private level by reflection, turn tile coordinates into
 * presses on 16-pixel tiles, and pick palette tiles by their place in SouthCanvas.tiles. Saving,
 * loading and recording answer file dialogs from a thread started before the command.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Event;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Recording, watching replays, the editor, level settings, test play, and level files. */
public class EditorTest {
	@BeforeClass
	public static void startUp() throws Exception {
		Play.start(null);
	}

	@Before
	public void newLevel() throws Exception {
		// m comes before e, so each test begins from the menu with a new level in the editor.
		Play.key('m');
		Play.key('e');
	}

	/** The level in the editor. */
	static Level edited() throws Exception {
		java.lang.reflect.Field f = Boulderland.class.getDeclaredField("level");
		f.setAccessible(true);
		// The field is private, so it is read by reflection from the panel instance.
		return (Level) f.get(Boulderland.boulderland);
	}

	static int type(int x, int y) throws Exception {
		return edited().getOriginalMap().getField(x, y).type;
	}

	static void mouse(Component c, int id, int x, int y) throws Exception {
		Play.post(c, new Event(c, 0, id, x, y, 0, 0));
	}

	static void tile(int x, int y) throws Exception {
		// Tile (5, 5) is pressed at pixel (85, 85), 5 pixels into the 16-pixel tile. The
		// coordinates are view columns, so a scrolled view shifts which map column is hit.
		mouse(Boulderland.bc, Event.MOUSE_DOWN, x * 16 + 5, y * 16 + 5);
	}

	static void palette(int tile) throws Exception {
		int i = 0;
		while (SouthCanvas.tiles[i] != tile)
			i++;
		// For palette index i the press lands at x = (baseX + i) * tileWidth + 5, on the palette's
		// top row.
		mouse(Boulderland.south, Event.MOUSE_DOWN, (SouthCanvas.baseX + i) * SouthCanvas.tileWidth + 5, 5);
	}

	static File temp(String suffix) throws Exception {
		File f = File.createTempFile("level", suffix);
		f.deleteOnExit();
		return f;
	}

	@Test
	public void editorDrawsFillsAndScrolls() throws Exception {
		assertEquals(Boulderland.MODE_EDIT, Boulderland.mode);
		assertEquals(40, edited().getOriginalMap().getWidth());
		assertEquals(24, edited().getOriginalMap().getHeight());
		palette(Field.ST_GEM);
		assertEquals(Field.ST_GEM, Boulderland.editTile);
		tile(5, 5);
		assertEquals(Field.ST_GEM, type(5, 5));
		// A drag draws too, but the first drag event after the press is skipped.
		mouse(Boulderland.bc, Event.MOUSE_DOWN, 6 * 16, 7 * 16);
		mouse(Boulderland.bc, Event.MOUSE_DRAG, 7 * 16, 7 * 16);
		mouse(Boulderland.bc, Event.MOUSE_DRAG, 8 * 16, 7 * 16);
		assertEquals(Field.ST_GEM, type(6, 7));
		// The skipped drag leaves (7, 7) as the mud a new level is filled with.
		assertEquals(Field.ST_MUD, type(7, 7));
		assertEquals(Field.ST_GEM, type(8, 7));
		// Below the palette: the next edit mode, flood fill.
		mouse(Boulderland.south, Event.MOUSE_DOWN, 300, 30);
		assertEquals(Boulderland.EM_FLOOD, Boulderland.editMode);
		palette(Field.ST_SPACE);
		// The fill from (10, 10) spreads through the connected mud as far as (38, 22), but leaves
		// the gem at (5, 5) and the border wall as they were.
		tile(10, 10);
		assertEquals(Field.ST_SPACE, type(38, 22));
		assertEquals(Field.ST_GEM, type(5, 5));
		assertEquals(Field.ST_WALL, type(0, 10));
		mouse(Boulderland.south, Event.MOUSE_DOWN, 300, 30);
		mouse(Boulderland.south, Event.MOUSE_DOWN, 300, 30);
		assertEquals(Boulderland.EM_DRAW, Boulderland.editMode);
		// The view's outer column scrolls instead of drawing.
		tile(Boulderland.cw - 1, 3);
		assertEquals(1, Boulderland.bc.baseX);
		// After the scroll, map column cw shows in the pressed view column and still holds the
		// fill's space, so nothing was drawn.
		assertEquals(Field.ST_SPACE, type(Boulderland.cw, 3));
		tile(0, 3);
		assertEquals(0, Boulderland.bc.baseX);
		Play.click(Boulderland.north.button[NorthCanvas.MENU]);
		assertEquals(Boulderland.MODE_MENU, Boulderland.mode);
	}

	@Test
	public void levelSettingsStoreCheckedFieldsOnlyOnOk() throws Exception {
		Options options = edited().getOptions();
		Play.click(Boulderland.north.button[NorthCanvas.OPTIONS]);
		OptionsDialog d = Boulderland.optionsDialog;
		assertTrue(d.isShowing());
		d.timeEdit.setText("0");
		Play.click(d.okButton);
		// A time of 0 is refused: its field becomes the bad one and the dialog stays open.
		assertSame(d.timeEdit, d.badEdit);
		assertSame(d, Boulderland.optionsDialog);
		d.timeEdit.setText("200");
		d.nameEdit.setText("");
		d.authorEdit.setText("Me");
		d.bubbleEdit.setText("1.5");
		Play.click(d.okButton);
		assertSame(d.bubbleEdit, d.badEdit);
		// Nothing is stored while a field is bad.
		assertEquals("Unknown", options.author);
		assertNotEquals(2000, options.totalTime);
		d.bubbleEdit.setText("0.5");
		Play.click(d.okButton);
		assertNull(Boulderland.optionsDialog);
		// The 200 typed into the dialog is stored as 2000, and the empty name becomes Untitled.
		assertEquals(2000, options.totalTime);
		assertEquals(0.5, options.bubblePlop, 0);
		assertEquals("Untitled", options.name);
		assertEquals("Me", options.author);
		Play.click(Boulderland.north.button[NorthCanvas.OPTIONS]);
		d = Boulderland.optionsDialog;
		d.gemsEdit.setText("7");
		Play.click(d.cancelButton);
		Play.click(Boulderland.north.button[NorthCanvas.OPTIONS]);
		d = Boulderland.optionsDialog;
		d.gemsEdit.setText("8");
		// Closing the window, like Cancel before it, drops the edit, so gemsNeeded keeps its 1.
		Play.post(d, new Event(d, Event.WINDOW_DESTROY, null));
		assertNull(Boulderland.optionsDialog);
		assertFalse(d.isShowing());
		assertEquals(1, options.gemsNeeded);
	}

	@Test
	public void testPlayReturnsToTheEditorWhereItWas() throws Exception {
		// The view is scrolled to baseX 1 before test play, to see that the scroll is kept
		// afterwards.
		tile(Boulderland.cw - 1, 3);
		Play.key(' ');
		assertEquals(Boulderland.MODE_TEST, Boulderland.mode);
		assertSame(edited(), Game.getLevel());
		Play.waitFor(() -> Game.getLevel().getPlayMap().getPlayerStatus() == Map.PS_ALIVE, 5000);
		Play.click(Boulderland.north.button[NorthCanvas.KILL]);
		Play.waitFor(() -> Boulderland.mode == Boulderland.MODE_EDIT, 5000);
		assertEquals(1, Boulderland.bc.baseX);
		assertEquals(Field.ST_ENTRANCE, type(1, 1));
	}

	@Test
	public void recordedTryIsSavedWithItsReplayAndPlaysAsTheDemo() throws Exception {
		Play.key(' ');
		Play.key('r');
		assertEquals("Replay active.", Boulderland.south.msg);
		Play.key(Event.DOWN);
		Play.waitFor(() -> Game.getLevel().getPlayMap().getPlayerStatus() == Map.PS_ALIVE, 5000);
		Play.waitFor(() -> Game.getLevel().getPlayMap().getPlayerY() > 2, 5000);
		Play.keyUp(Event.DOWN);
		File file = temp(".blr");
		// The dialog thread starts before k ends the try, so the file dialog that follows is
		// answered with the temp file.
		Play.answerFileDialog(file);
		Play.key('k');
		Play.waitFor(() -> Boulderland.mode == Boulderland.MODE_EDIT, 10000);
		Level saved = new Level(new FileInputStream(file));
		Replay replay = saved.getInReplay();
		replay.expand();
		// The first recorded move is the held DOWN.
		assertEquals(Map.DIR_DOWN, replay.nextMove());
		assertEquals("Untitled", saved.getOptions().name);
		// A plain level is no replay: the intro goes on as the demo.
		Play.key('m');
		Play.answerFileDialog(new File("levels/Standard/level01.lvl").getAbsoluteFile());
		Play.click(Boulderland.north.button[NorthCanvas.REPLAY]);
		assertNotNull(Game.getLevel().getInReplay());
		assertTrue(Boulderland.gtc.isAlive());
		// Replay, standalone: a file dialog, then it plays as the demo, the man going down.
		Play.answerFileDialog(file);
		Play.click(Boulderland.north.button[NorthCanvas.REPLAY]);
		assertEquals(Boulderland.MODE_MENU, Boulderland.mode);
		assertNotNull(Game.getLevel().getInReplay());
		Play.waitFor(() -> Game.getLevel().getPlayMap().getPlayerY() > 2, 10000);
	}

	@Test
	public void savedLevelLoadsBackTheSame() throws Exception {
		palette(Field.ST_SHIELD);
		tile(3, 2);
		palette(Field.ST_BUBBLE);
		tile(4, 2);
		// The flag is set straight on the options, so the save must carry a setting as well as
		// tiles.
		edited().getOptions().bonusLevel = true;
		File file = temp(".lvl");
		Play.answerFileDialog(file);
		Play.click(Boulderland.north.button[NorthCanvas.SAVE]);
		Level before = edited();
		// m and e replace the edited level with a new one, which LOAD then overwrites from the
		// file.
		Play.key('m');
		Play.key('e');
		Play.answerFileDialog(file);
		Play.click(Boulderland.north.button[NorthCanvas.LOAD]);
		Map loaded = edited().getOriginalMap();
		assertNotSame(before, edited());
		assertTrue(edited().getOptions().bonusLevel);
		assertEquals(24, loaded.getHeight());
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 24; y++)
				assertEquals(before.getOriginalMap().getField(x, y).type, loaded.getField(x, y).type);
		assertEquals(Field.ST_SHIELD, loaded.getField(3, 2).type);
	}
}
