/*
 * Starts the game in a desktop window: main passes a single command-line argument, if any, as the
 * level library, and the constructor sets Boulderland's shared static fields and places one
 * Boulderland component in a 640x464 area inside the window insets.
 */
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.io.File;
import java.net.URL;

public class BLA extends Frame {
	BLA(String levelLib) {
		super("Boulderland");
		setResizable(false);
		URL url = null;
		try {
			// url stays null if the working directory can't be turned into a URL.
			url = new File(System.getProperty("user.dir")).toURI().toURL();
		} catch (Exception e) {
		}
		show();
		Insets insets = insets();
		resize(640 + insets.left + insets.right, 464 + insets.top
				+ insets.bottom);
		if (levelLib != null)
			Boulderland.levelLib = levelLib;
		Boulderland.frame = this;
		Boulderland.restricted = false;
		Component boulderland = new Boulderland(url, null);
		setLayout(null);
		add(boulderland);
		boulderland.reshape(insets.left, insets.top, 640, 464);
		validate();
		boulderland.requestFocus();
	}

	public static void main(String argv[]) {
		new BLA((argv.length == 1) ? argv[0] : null);
	}

	public boolean handleEvent(Event ev) {
		switch (ev.id) {
		case Event.WINDOW_DESTROY:
			System.exit(0);
		}
		return false;
	}
}
