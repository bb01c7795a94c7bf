/*
 * Draws a black status strip with a centred status line, a row of life icons and a set of buttons
 * that changes with the current mode. The constructor creates nine buttons at fixed x positions,
 * all hidden. Each paint calls layoutButtons, which shows the set that matches Boulderland.mode
 * (or the open options dialog) and moves the buttons to the bottom row. setLevel, setString and
 * setMen store text or a count and request a repaint. update draws everything into an offscreen
 * image first, then copies it to the screen.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

class NorthCanvas extends Panel
{

  /**
   * Count of filled life slots drawn by paintMen; it starts at 3 and changes only through setMen.
   */
  private int men = 3;
  /**
   * Fallback status text, shown by paintLevel in modes that have no fixed text of their own.
   */
  private String str = "";
  /**
   * Back buffer kept between updates and rebuilt only when the panel size changes.
   */
  private Image offImage;

  // Buttons

  static final int START = 0, REPLAY = 1, EDIT = 2, MENU = 3, LOAD = 4,
    SAVE = 5, KILL = 6, OPTIONS = 7, TEST = 8;
  /**
   * The constants above index the button array, so this count must match them and the lengths of
   * labels and xs in the constructor.
   */
  static final int BUTTON_COUNT = 9;
  Button button[] = new Button[BUTTON_COUNT];

  NorthCanvas() 
    {
      int x;
      setBackground(Color.black);
      // Button labels take this colour; without it they are black on the black background.
      setForeground(Color.white);
      setLayout(null);

      String labels[] = {"Start", "Replay", "Edit", "Menu", "Load", "Save",
		       "Kill", "Options", "Test"};
      // Buttons that share an x position (START and MENU at 4; EDIT and SAVE at 576; REPLAY, KILL
      // and OPTIONS at 68) never appear in the same set in layoutButtons, so they never overlap.
      int xs[] = {4, 68, 576, 4, 512, 576, 68, 68, 132};
      Font f = new Font("Helvetica", Font.PLAIN, 12);

      for (x = 0; x < BUTTON_COUNT; x++) {
	button[x] = new Button(labels[x]);
	button[x].setFont(f);
	// They are placed at y 0 here; layoutButtons moves them down to the bottom row on the first
	// paint.
	button[x].reshape(xs[x], 0, 60, 17);
	add(button[x]);
	button[x].hide();
      }
      // In edit mode these two buttons are still shown, but they stay greyed out.
      if (Boulderland.restricted) {
	button[NorthCanvas.LOAD].disable();
	button[NorthCanvas.SAVE].disable();
      }
    }

  public void paint(Graphics g)
    {
      // This runs before the null check, so the visible button set follows the mode on every
      // repaint, including the offscreen paint called from update.
      layoutButtons();
      if (g == null) {
	return;
      }

      // The whole buffer is cleared here because update reuses the back buffer without clearing it
      // first.
      g.setColor(Color.black);
      g.fillRect(0, 0, size().width, size().height);

      paintLevel(g);
      // The row of men is drawn only in play and test play.
      if (Boulderland.mode == Boulderland.MODE_GAME || Boulderland.mode == Boulderland.MODE_TEST) {
	paintMen(g);
      }
    }

  /**
   * A negative level means a test play. For example, level 3, bonus, name "Cave" gives "Bonuslevel
   * 3: Cave".
   */
  void setLevel(int level, String name, boolean bonus)
    {
      if (level < 0) {
	setString("Testplay of " + name);
      } else if (bonus) {
	setString("Bonuslevel " + level + ": " + name);
      } else {
	setString("Level " + level + ": " + name);
      }
    }

  void setMen(int men)
    {
      this.men = men;
      repaint();
    }

  void setString(String s)
    {
      str = s;
      repaint();
    }

  /**
   * Replaces the default update, which clears the screen first. Painting offscreen and copying
   * with one drawImage means a half-drawn strip never appears.
   */
  public void update(Graphics g) 
    {
      if (g == null) {
	return;
      }

      int sw = size().width, sh = size().height;
      if (offImage == null || offImage.getWidth(null) != sw ||
	  offImage.getHeight(null) != sh) {
	offImage = createImage(size().width, size().height);
      }
      Graphics og = offImage.getGraphics();
      paint(og);
      og.dispose();
      g.drawImage(offImage, 0, 0, this);
    }

  /**
   * Centres s on the panel width, with its baseline at y. Sizes above 30 use bold. For example, a
   * panel 640 wide and a string 100 wide start at x 270.
   */
  private void center(Graphics g, String s, int y, int h, Color col)
    {
      if (g == null) {
	return;
      }

      int ww = size().width / 2;
      g.setColor(col);
      g.setFont(new Font("Helvetica", (h > 30 ? Font.BOLD : Font.PLAIN), h));
      FontMetrics fm = g.getFontMetrics();
      if (fm != null) {
	int l = fm.stringWidth(s);
	g.drawString(s, ww - l/2, y);
      }
    }

  /**
   * Adjust buttons according to the current mode
   */
  private void layoutButtons() {
    // Adjust buttons
    int menu[] = {START, REPLAY, EDIT};
    int edit[] = {MENU, OPTIONS, TEST, LOAD, SAVE};
    int game[] = {MENU, KILL};
    int test[] = {KILL};
    int options[] = {TEST};
    int shown[];
    // While the options dialog is open, it overrides the mode and only TEST is offered.
    if (Boulderland.optionsDialog != null) {
      shown = options;
    } else if (Boulderland.mode == Boulderland.MODE_MENU) {
      shown = menu;
    } else if (Boulderland.mode == Boulderland.MODE_EDIT) {
      shown = edit;
    } else if (Boulderland.mode == Boulderland.MODE_GAME) {
      shown = game;
    } else if (Boulderland.mode == Boulderland.MODE_TEST) {
      shown = test;
    } else {
      // Modes not listed, such as pause or replay selection, show no buttons.
      shown = new int[0];
    }
    // Buttons are 17 high, so this puts them one pixel above the bottom edge.
    int y = size().height - 18;
    for (int id = 0; id < BUTTON_COUNT; id++) {
      boolean show = false;
      for (int i=0; i < shown.length; i++) {
	if (shown[i] == id) {
	  show = true;
	}
      }
      if (show && !button[id].isShowing()) {
	button[id].show();
      } else if (!show && button[id].isShowing()) {
	button[id].hide();
      }
      // Only y is changed; each button keeps the x it was given in the constructor.
      if (button[id].location().y != y) {
	button[id].move(button[id].location().x, y);
      }
    }
  }

  private void paintLevel(Graphics g)
    {
      if (g == null) {
	return;
      }

      int sh = size().height;
      String s;

      g.setFont(new Font("Helvetica", Font.BOLD, 16));
      g.setColor(Color.red);
      if (Boulderland.mode == Boulderland.MODE_EDIT) {
	s = "Editor";
	if (Boulderland.restricted) {
	  s += " (Restricted)";
	}
      } else if (Boulderland.mode == Boulderland.MODE_SELECTREPLAY) {
	s = "Please select a replay";
      } else if (Boulderland.mode == Boulderland.MODE_MENU) {
	// startLevel counts from 1, so level 1 shows the first entry in levelNames.
	int lvl = Boulderland.startLevel;
	s = "Start at level " + lvl + " ("
	  + Boulderland.levelNames.elementAt(lvl - 1) + ")";
      } else if (Boulderland.mode == Boulderland.MODE_PAUSE) {
	s = "Paused";
      } else {
	s = str;
      }
      FontMetrics fm = g.getFontMetrics();
      int sw = fm.stringWidth(s), ww = size().width/2;
      // The baseline sits 3 pixels above the bottom, on the same row as the buttons and the life
      // icons.
      g.drawString(s, ww - sw/2, sh - 3);
    }

  private void paintMen(Graphics g)
    {
      if (g == null) {
	return;
      }

      int sh = size().height;
      // Ten slots from the right, filled ones for the men left
      for (int i = 0; i < 10; i++) {
	// Slots are 16 wide and run leftward from x 608 (i 0) to 464 (i 9). With men 3, the three
	// rightmost slots show a man. Any men beyond ten are not drawn.
	int x = (38 - i) * 16;
	int idx = i < men ? Field.ST_MAN : Field.ST_SPACE;
	g.drawImage(Boulderland.img[idx], x, sh - 18, null);
      }
    }

}
