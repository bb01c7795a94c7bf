/*
 * Starts the game once as an applet in a Frame, with one dynamic proxy acting as both its
 * AppletStub and its AppletContext, and checks that level lists, levels and replays come from
 * class resources. The tests share the static Boulderland and Game state that this start leaves. A
 * second copy of Boulderland sits in a loader whose resources arrive one byte per read, and it
 * must still read a file whole. Each bundled replay, run to its end, must end as it records.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The applet start and its replay list: files come from class resources. */
public class AppletTest {
	@BeforeClass
	public static void startApplet() throws Exception {
		// Every proxy method that returns a URL, such as getDocumentBase, answers with this base.
		// In the handler below, boolean methods answer true, getAppletContext answers the proxy
		// itself, and anything else answers null.
		URL base = new URL("http://localhost/");
		// The host's part: an applet stub and context that answer with the base URL.
		Object host = Proxy.newProxyInstance(AppletTest.class.getClassLoader(),
				new Class<?>[] { AppletStub.class, AppletContext.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE
						: method.getReturnType() == URL.class ? base
						: method.getName().equals("getAppletContext") ? proxy : null);
		BoulderlandApplet applet = new BoulderlandApplet();
		// The stub goes in before init, because Applet hands calls such as getDocumentBase to its
		// stub.
		applet.setStub((AppletStub) host);
		Frame f = new Frame("applet host");
		f.add(applet);
		applet.init();
		f.setSize(640, 500);
		f.show();
		applet.start();
		// Waits at most 10 seconds for the game thread and the board; on timeout Play.waitFor
		// throws.
		Play.waitFor(() -> Boulderland.gtc != null && Boulderland.bc.isShowing(), 10000);
	}

	@Test
	public void listsAndLevelsComeFromClassResources() throws Exception {
		assertTrue(Boulderland.restricted);
		assertEquals(3, Boulderland.levelFiles.size());
		assertEquals(2, Boulderland.replayFiles.size());
		assertFalse(Boulderland.north.button[NorthCanvas.LOAD].isEnabled());
		// Started as a user does, so the demo's thread ends before the level is swapped.
		Play.key(Event.DOWN);
		// DOWN before START picks the next start level, so the game loads level02, whose path is
		// then a key of Game.hash.
		Play.click(Boulderland.north.button[NorthCanvas.START]);
		assertEquals("Fly Away", Game.getLevel().getOptions().name);
		assertTrue(Game.hash.containsKey("levels/Standard/level02.lvl"));
		Play.key('m');
	}

	@Test
	public void chosenBundledReplayPlaysAsTheDemo() throws Exception {
		Play.click(Boulderland.north.button[NorthCanvas.REPLAY]);
		assertEquals(Boulderland.MODE_SELECTREPLAY, Boulderland.mode);
		// The picker is taken as the panel's fourth child; the loop keeps its List and its Button.
		Container picker = (Container) Boulderland.boulderland.getComponent(3);
		List list = null;
		Button start = null;
		for (Component c : picker.getComponents()) {
			if (c instanceof List)
				list = (List) c;
			if (c instanceof Button)
				start = (Button) c;
		}
		assertEquals(2, list.getItemCount());
		list.select(1);
		Play.click(start);
		assertEquals(Boulderland.MODE_MENU, Boulderland.mode);
		assertEquals("Gem Rush", Game.getLevel().getOptions().name);
		assertNotNull(Game.getLevel().getInReplay());
		assertTrue(Boulderland.bc.isShowing());
	}

	/** A copy of Boulderland whose resources arrive a byte at a time with none said to be available, as over a network. */
	static class Trickle extends ClassLoader {
		Class<?> copy;

		Trickle() throws IOException {
			super(AppletTest.class.getClassLoader());
			// Only Boulderland is defined here; for any other name loadClass asks the parent, so
			// the copy shares Level and the rest.
			byte[] c = getParent().getResourceAsStream("Boulderland.class").readAllBytes();
			copy = defineClass("Boulderland", c, 0, c.length);
		}

		public InputStream getResourceAsStream(String name) {
			return new FilterInputStream(getParent().getResourceAsStream(name)) {
				// With nothing said to be available and at most one byte per read, only a reader
				// that loops until -1 gets the whole file.
				public int available() {
					return 0;
				}

				public int read(byte[] b, int off, int len) throws IOException {
					return super.read(b, off, Math.min(len, 1));
				}
			};
		}
	}

	@Test
	public void resourcesArrivingInPiecesAreReadWhole() throws Exception {
		byte[] index = Boulderland.getInputStream("levels/Standard/index.txt").readAllBytes();
		Method getInputStream = new Trickle().copy.getDeclaredMethod("getInputStream", String.class);
		// The method is static, so invoke takes null; setAccessible lets it be called whatever its
		// access.
		getInputStream.setAccessible(true);
		assertArrayEquals(index, ((InputStream) getInputStream.invoke(null, "levels/Standard/index.txt")).readAllBytes());
	}

	@Test
	public void bundledReplaysReadWholeAndEndAsRecorded() throws Exception {
		Vector files = new Vector();
		files.addElement("replays/intro.blr");
		for (Object f : Boulderland.replayFiles)
			files.addElement("replays/Standard/" + f);
		for (Object file : files) {
			byte[] bytes = Boulderland.getInputStream((String) file).readAllBytes();
			// ISO-8859-1 turns each byte into one char, so the text keeps the file's lines.
			String text = new String(bytes, StandardCharsets.ISO_8859_1);
			Level level = new Level(new ByteArrayInputStream(bytes));
			// Map rows are counted as the lines holding only a quoted string after optional
			// indent, and that count must equal the parsed map's height.
			assertEquals(file + " map rows", text.lines().filter(l -> l.matches("\\s*\".*\"")).count(),
					level.getOriginalMap().getHeight());
			// Played to its end, as the demo plays it, the try ends as the file records.
			level.start();
			while (!level.round())
				;
			Replay replay = level.getInReplay();
			assertEquals(file + " gems", replay.gemsCollected, level.getPlayMap().getGemCount());
			assertEquals(file + " escaped", replay.escaped, level.getPlayMap().getPlayerStatus() == Map.PS_ESCAPED);
		}
	}
}
