/*
 * Runs the game as an applet, in restricted mode, loading relative to the page's document base.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.net.URL;

public class BoulderlandApplet extends Applet {
	public void init() {
		super.init();
		URL url = getDocumentBase();
		Boulderland.restricted = true;
		Boulderland boulderland = new Boulderland(url, this);

		setLayout(new BorderLayout());
		add("Center", boulderland);
	}
}
