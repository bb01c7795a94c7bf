import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;

class BoardCanvas extends Canvas {
	boolean updated = false;
	private Map map;
	int round;
	/**
	 * Maps each field type to the sprite drawn for it; 89 entries, one per type up to
	 * Field.STCOUNT.
	 */
	int[] di = new int[89];
	boolean mouseJustClicked = false;

	BoardCanvas() {
		super();
		setBackground(Color.black);
		resetAnimation();
	}

	void resetAnimation() {
		for (int i = 0; i < di.length; i++)
			di[i] = i;
	}

	void setMap(Map map) {
		this.map = map;
	}

	int baseX, baseY;

	void centerPos(int x, int y) {
		baseX = x - Boulderland.cw / 2;
		baseY = y - Boulderland.ch / 2;
	}

	void click(int x, int y, boolean doMouseSaving) {
		// only active in edit mode
		if (Boulderland.mode != 2)
			return;
		// A click on the outer row or column of the view scrolls it one field instead of editing,
		// while the view can still move that way.
		if (x == 0 && baseX > 0) {
			baseX--;
			repaint();
			return;
		}
		if (y == 0 && baseY > 0) {
			baseY--;
			repaint();
			return;
		}
		if (x == Boulderland.cw - 1
				&& baseX < map.getWidth() - Boulderland.cw) {
			baseX++;
			repaint();
			return;
		}
		if (y == Boulderland.ch - 1
				&& baseY < map.getHeight() - Boulderland.ch) {
			baseY++;
			repaint();
			return;
		}
		// Clicks beyond a map smaller than the view are ignored.
		if (x + baseX >= map.getWidth() || y + baseY >= map.getHeight())
			return;
		// Placing the same tile again does nothing, except in mode 2, which scatters around the
		// point.
		if (map.getField(x + baseX, y + baseY).type == Boulderland.editTile
				&& Boulderland.editMode != 2)
			return;
		int mx = x + baseX, my = y + baseY;
		// Only drags pass true, so dragging never edits the outermost ring of the map.
		if (doMouseSaving) {
			if (mx == 0 || mx == map.getWidth() - 1 || my == 0
					|| my == map.getHeight() - 1) {
				return;
			}
		}
		switch (Boulderland.editMode) {
		case 0: {
			map.getField(mx, my).transform(Boulderland.editTile);
			Graphics graphics = getGraphics();
			if (graphics == null)
				break;
			Point base = getBase();
			graphics.drawImage(Boulderland.img[Boulderland.editTile],
					base.x + (x) * 16, base.y + (y) * 16, this);
			break;
		}
		case 1: {
			// 89 means fill the area of the clicked field's own type.
			map.getField(mx, my).floodFill(Boulderland.editTile, 89);
			repaint();
			break;
		}
		case 2: {
			for (int i = 0; i < 5; i++) {
				// (int)(random*10) is 0..9, so offsets run from -4 to 5.
				int cx = mx + (int) (Math.random() * 10) - 4;
				int cy = my + (int) (Math.random() * 10) - 4;
				if (cx >= 0 && cx < map.getWidth() && cy >= 0
						&& cy < map.getHeight()) {
					map.getField(cx, cy).transform(Boulderland.editTile);
				}
				repaint();
			}
			break;
		}
		}
	}

	public boolean mouseDown(Event e, int x, int y) {
		mouseJustClicked = true;
		click(x / 16, y / 16, false);
		return true;
	}

	/**
	 * The first drag after a press is skipped; the press already edited that point.
	 */
	public boolean mouseDrag(Event e, int x, int y) {
		if (mouseJustClicked) {
			mouseJustClicked = false;
			return true;
		}
		click(x / 16, y / 16, true);
		return true;
	}

	Point getBase() {
		// Offset that centres the board; a 700-wide canvas with cw 40 gives (700-640)/2 = 30.
		int central = (size().width - Boulderland.cw * 16) / 2;
		int main = (size().height - Boulderland.ch * 16) / 2;
		return new Point(central, main);
	}

	public void update(Graphics g) {
		// Draws off-screen first; updated tells the game thread this frame is on screen.
		painti(Boulderland.oig);
		g.drawImage(Boulderland.oi, 0, 0, this);
		updated = true;
	}

	private void animationStep() {
		round++;
		// Animated types cycle through their following sprites as round grows: four frames for
		// most, eight for gems.
		di[9] = 4;
		di[10] = 4;
		di[12] = 11;
		di[36] = 36 + (round % 4);
		di[32] = 32 + (round % 4);
		di[24] = 24 + (round % 4);
		di[82] = 82 + (round % 4);
		di[52] = 52 + (round % 4);
		di[13] = 13 + (round % 8);
		// Falling gems share the gem animation; falling bomb, block and shield draw as their
		// resting sprites.
		di[21] = 13 + (round % 8);
		di[66] = 61;
		di[88] = 87;
		di[68] = 67;
		di[28] = 28 + (round % 4);
		di[2] = round % 2;
		if (map.getMagicStatus() == 1)
			di[5] = 5 + round % 4;
		else
			di[5] = 4;
		// player exit animated
		di[3] = ((map.isEnough()) ? 0 + (round % 2) : 0);
		// A non-negative manWaitAnimation selects an idle animation, timed by manWaitCount.
		if (map.manWaitAnimation >= 0) {
			int animFrame = map.manWaitCount;
			switch (map.manWaitAnimation) {
			case 0:
				di[69] = (animFrame % 2 == 0) ? 71 : 69;
				break;
			case 1:
				di[69] = (animFrame < 7) ? 70 : 69;
				break;
			case 2:
				if (animFrame == 1)
					di[69] = 72;
				else if (animFrame == 2)
					di[69] = 73;
				else if (animFrame == 3)
					di[69] = 72;
				else
					di[69] = 69;
				break;
			}
		} else {
			if (map.manWaitCount > 0)
				di[69] = 69;
			else
				di[69] = (map.manLastDir == 2) ? 74 + (round % 4) : //Animate left
						78 + (round % 4); //Animate right
		}
	}

	public void paint(Graphics g) {
		if (g == null)
			return;
		update(g);
	}

	public void painti(Graphics g) {
		if (g == null) {
			return;
		}
		if (map == null) {
			g.setColor(Color.blue);
			g.fillRect(0, 0, size().width, size().height);
			return;
		}

		// scroll margin around the player, in fields / 2
		int brd;
		brd = 2;
		int cw = Boulderland.cw, ch = Boulderland.ch;

		int mw = map.getWidth(), mh = map.getHeight();

		if (Boulderland.mode != 2) {

			animationStep();

			// The view moves one field per frame while the player is within brd*2 = 4 fields of an
			// edge.
			if (baseX > 0 && (map.getPlayerX()) < baseX + brd * 2)
				baseX--;
			else if (baseX < mw - cw
					&& (map.getPlayerX()) > baseX + cw - brd * 2 - 1)
				baseX++;

			if (baseY > 0 && (map.getPlayerY()) < baseY + brd * 2)
				baseY--;
			else if (baseY < mh - ch
					&& (map.getPlayerY()) > baseY + ch - brd * 2 - 1)
				baseY++;
		}
		// Clamp the view into the map; if the map is smaller, cw and ch shrink so only existing
		// fields are drawn.
		if (baseX + cw > mw)
			baseX = mw - cw;
		if (baseY + ch > mh)
			baseY = mh - ch;
		if (baseY < 0)
			baseY = 0;
		if (baseX < 0)
			baseX = 0;
		if (baseX + cw > mw)
			cw = mw - baseX;
		if (baseY + ch > mh)
			ch = mh - baseY;

		// tiles are copied from the sprite area right of the visible board
		for (int x = 0; x < cw; x++)
			for (int y = 0; y < ch; y++) {
				// Space is drawn if the field lookup throws.
				int ty = 22;
				try {
					ty = map.getField(x + baseX, y + baseY).type;
				} catch (Exception e) {
				}
				// Sprites sit 24 per column from x = 640; index 50 gives column 2, row 2, source
				// (672, 32).
				int sx = (di[ty] / 24) * 16;
				int sy = (di[ty] % 24) * 16;
				g.copyArea(sx + 16 * 40, sy, 16, 16, x * 16 - sx - 16 * 40, y
						* 16 - sy);
			}
	}

	void centerMan() {
		if (map != null)
			centerPos(map.getPlayerX(), map.getPlayerY());
	}

}
