import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the standalone program as BLA.main does, in the working directory
 * (target/classes), and feeds it events as AWT would.
 */
class Play {
	static void start(String lib) throws Exception {
		BLA.main(lib == null ? new String[0] : new String[] { lib });
		waitFor(() -> Boulderland.gtc != null && Boulderland.bc.isShowing(), 10000);
	}

	/** Writes a level library into the working directory; each level is its settings, then its map rows. */
	static void library(String lib, String[]... levels) throws Exception {
		File dir = new File("levels/" + lib);
		dir.mkdirs();
		StringBuilder index = new StringBuilder();
		for (int i = 0; i < levels.length; i++) {
			StringBuilder level = new StringBuilder(levels[i][0]).append("\nmap = {\n");
			for (int r = 1; r < levels[i].length; r++)
				level.append(" \"").append(levels[i][r]).append("\"\n");
			Files.writeString(new File(dir, i + ".lvl").toPath(), level.append("};\n"));
			index.append("\"" + i + ".lvl\" \"Level" + i + "\" \"Tester\";\n");
		}
		Files.writeString(new File(dir, "index.txt").toPath(), index);
		for (File f : dir.listFiles())
			f.deleteOnExit();
		dir.deleteOnExit();
	}

	/** Answers the next file dialog with the given file, as a user choosing it would. */
	static void answerFileDialog(File file) {
		new Thread(() -> {
			try {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof FileDialog && w.isShowing()) {
							Thread.sleep(300);
							FileDialog fd = (FileDialog) w;
							fd.setDirectory(file.getParent() + File.separator);
							fd.setFile(file.getName());
							fd.setVisible(false);
							return;
						}
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
			}
		}).start();
	}

	static void waitFor(BooleanSupplier done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** A key press, handed to the panel on the event thread. */
	static void key(int key, int modifiers) throws Exception {
		post(Boulderland.boulderland, new Event(Boulderland.boulderland, 0, Event.KEY_PRESS, 0, 0, key, modifiers));
	}

	static void key(int key) throws Exception {
		key(key, 0);
	}

	static void keyUp(int key) throws Exception {
		post(Boulderland.boulderland, new Event(Boulderland.boulderland, 0, Event.KEY_RELEASE, 0, 0, key, 0));
	}

	/** A button press: the event goes up from the button as the 1.0 event model hands it on. */
	static void click(Component button) throws Exception {
		post(button, new Event(button, Event.ACTION_EVENT, null));
	}

	static void post(Component c, Event e) throws Exception {
		EventQueue.invokeAndWait(() -> c.postEvent(e));
	}
}
