/*
 * Draws the visible window of a Map and lets the editor change it with the mouse. update paints
 * the board into Boulderland's offscreen graphics and then copies that image to the screen; in
 * play mode each paint first advances the sprite animation and scrolls baseX/baseY toward the
 * player. Mouse presses and drags are turned into field cells and handled by click, which in edit
 * mode either scrolls at the view's edge or edits fields. The game thread waits on updated to know
 * a frame has been drawn.
 */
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
	 * Maps each field type to the sprite drawn for it, one entry per type.
	 */
	int[] di = new int[Field.STCOUNT];
	/**
	 * Set by mouseDown so that the first drag event after a press is ignored.
	 */
	boolean mouseJustClicked = false;

	BoardCanvas() {
		super();
		setBackground(Color.black);
		resetAnimation();
	}

	/**
	 * Restores the identity mapping, so each type shows its own sprite until animationStep
	 * rewrites entries.
	 */
	void resetAnimation() {
		for (int i = 0; i < di.length; i++)
			di[i] = i;
	}

	void setMap(Map map) {
		this.map = map;
	}

	/**
	 * Map coordinates of the top-left visible field; paintBoard clamps them into the map.
	 */
	int baseX, baseY;

	void centerPos(int x, int y) {
		baseX = x - Boulderland.cw / 2;
		baseY = y - Boulderland.ch / 2;
	}

	void click(int x, int y, boolean dragging) {
		// only active in edit mode
		if (Boulderland.mode != Boulderland.MODE_EDIT)
			return;
		// A click on the outermost cell of the view scrolls one field toward that side instead of
		// editing, while there is map left to show; e.g. x == 0 with baseX 3 makes baseX 2.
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
		// Cells past the map edge, possible when the map is smaller than the view, are ignored.
		if (x + baseX >= map.getWidth() || y + baseY >= map.getHeight())
			return;
		// Placing the same tile again does nothing, except in random draw, which scatters around
		// the point.
		if (map.getField(x + baseX, y + baseY).type == Boulderland.editTile
				&& Boulderland.editMode != Boulderland.EM_RANDOM)
			return;
		int mx = x + baseX, my = y + baseY;
		// Dragging never edits the map's outermost row or column; a single click can.
		if (dragging) {
			if (mx == 0 || mx == map.getWidth() - 1 || my == 0
					|| my == map.getHeight() - 1) {
				return;
			}
		}
		switch (Boulderland.editMode) {
		case Boulderland.EM_DRAW: {
			map.getField(mx, my).transform(Boulderland.editTile);
			// Draws just the new tile straight to the screen instead of repainting the whole
			// board.
			Graphics graphics = getGraphics();
			if (graphics == null)
				break;
			Point base = getBase();
			graphics.drawImage(Boulderland.img[Boulderland.editTile],
					base.x + (x) * 16, base.y + (y) * 16, this);
			break;
		}
		case Boulderland.EM_FLOOD: {
			// STCOUNT means fill the area of the clicked field's own type.
			map.getField(mx, my).floodFill(Boulderland.editTile, Field.STCOUNT);
			repaint();
			break;
		}
		case Boulderland.EM_RANDOM: {
			// Five random cells, each offset by -4 to +5 fields on each axis from the click, since
			// (int)(Math.random()*10) is 0 to 9; cells outside the map are skipped.
			for (int i = 0; i < 5; i++) {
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
		// Pixel positions become view cells at 16 pixels per field, e.g. x = 37 is cell 2.
		click(x / 16, y / 16, false);
		return true;
	}

	public boolean mouseDrag(Event e, int x, int y) {
		if (mouseJustClicked) {
			mouseJustClicked = false;
			return true;
		}
		click(x / 16, y / 16, true);
		return true;
	}

	Point getBase() {
		// Offset that centres the cw by ch field board in the canvas.
		int x = (size().width - Boulderland.cw * 16) / 2;
		int y = (size().height - Boulderland.ch * 16) / 2;
		return new Point(x, y);
	}

	public void update(Graphics g) {
		// copyArea in paintBoard reads sprites from this same offscreen image, right of x = 640.
		paintBoard(Boulderland.oig);
		g.drawImage(Boulderland.oi, 0, 0, this);
		updated = true;
	}

	private void animationStep() {
		// round drives every cycle: most creatures loop over four frames, gems over eight, and
		// falling types show their resting sprite.
		round++;
		di[Field.ST_HGROW] = Field.ST_BRICK;
		di[Field.ST_VGROW] = Field.ST_BRICK;
		di[Field.ST_FBOULDER] = Field.ST_BOULDER;
		di[Field.ST_FLY] = Field.ST_FLY + (round % 4);
		di[Field.ST_GHOST] = Field.ST_GHOST + (round % 4);
		di[Field.ST_AMOEBA] = Field.ST_AMOEBA + (round % 4);
		di[Field.ST_WORM] = Field.ST_WORM + (round % 4);
		di[Field.ST_BUBBLE] = Field.ST_BUBBLE + (round % 4);
		di[Field.ST_GEM] = Field.ST_GEM + (round % 8);
		di[Field.ST_FGEM] = Field.ST_GEM + (round % 8);
		di[Field.ST_FBOMB] = Field.ST_BOMB;
		di[Field.ST_FBLOCK] = Field.ST_BLOCK;
		di[Field.ST_FSHIELD] = Field.ST_SHIELD;
		di[Field.ST_SLIME] = Field.ST_SLIME + (round % 4);
		// The entrance flips between sprites 0 and 1 each frame.
		di[Field.ST_ENTRANCE] = round % 2;
		if (map.getMagicStatus() == Map.MS_MAGIC)
			di[Field.ST_MAGIC] = Field.ST_MAGIC + round % 4;
		else
			di[Field.ST_MAGIC] = Field.ST_BRICK;
		// player exit animated
		di[Field.ST_EXIT] = ((map.isEnough()) ? Field.ST_WALL + (round % 2) : Field.ST_WALL);
		// A waiting player plays animation manWaitAnimation, choosing the frame from manWaitCount;
		// otherwise the player walks in manLastDir over four frames, or stands while manWaitCount
		// is positive.
		if (map.manWaitAnimation >= 0) {
			int animFrame = map.manWaitCount;
			switch (map.manWaitAnimation) {
			case 0:
				di[Field.ST_MAN] = (animFrame % 2 == 0) ? Field.ST_MAN_STAM : Field.ST_MAN;
				break;
			case 1:
				di[Field.ST_MAN] = (animFrame < 7) ? Field.ST_MAN_SHRU : Field.ST_MAN;
				break;
			case 2:
				if (animFrame == 1)
					di[Field.ST_MAN] = Field.ST_MAN_TWIN;
				else if (animFrame == 2)
					di[Field.ST_MAN] = Field.ST_MAN_TWI1;
				else if (animFrame == 3)
					di[Field.ST_MAN] = Field.ST_MAN_TWIN;
				else
					di[Field.ST_MAN] = Field.ST_MAN;
				break;
			}
		} else {
			if (map.manWaitCount > 0)
				di[Field.ST_MAN] = Field.ST_MAN;
			else
				di[Field.ST_MAN] = (map.manLastDir == Map.DIR_LEFT) ? Field.ST_MAN_LEFT + (round % 4) : //Animate left
						Field.ST_MAN_RIGH + (round % 4); //Animate right
		}
	}

	public void paint(Graphics g) {
		if (g == null)
			return;
		update(g);
	}

	public void paintBoard(Graphics g) {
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

		if (Boulderland.mode != Boulderland.MODE_EDIT) {

			animationStep();

			// Follows the player by one field per frame once they come within brd*2 = 4 fields of
			// an edge of the view; e.g. baseX 10 and player x 13 gives baseX 9.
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
		// Clamping keeps the view inside the map; if the map is narrower or shorter than the view,
		// the base ends at 0 and cw or ch shrink to the map size, so only existing fields are
		// drawn.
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
				// A field that can't be read is drawn as space.
				int ty = Field.ST_SPACE;
				try {
					ty = map.getField(x + baseX, y + baseY).type;
				} catch (Exception e) {
				}
				// Sprites sit in columns of 24 starting at x = 640; e.g. sprite 30 is at (656,
				// 96), and copyArea's offset moves it to (x*16, y*16).
				int sx = (di[ty] / 24) * 16;
				int sy = (di[ty] % 24) * 16;
				g.copyArea(sx + 16 * 40, sy, 16, 16, x * 16 - sx - 16 * 40, y
						* 16 - sy);
			}
	}

	void centerMan() {
		// Does nothing until a map is set.
		if (map != null)
			centerPos(map.getPlayerX(), map.getPlayerY());
	}

}
