import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Bottom panel holding counters, bombs, message, zoom buttons and the replay delay. In editor mode
 * (Boulderland.MODE_EDIT) a tile palette replaces the counters.
 */
class SouthCanvas extends Panel {

    static final int
                baseY = 1;
    static final int baseX = 7;
    static final int tileWidth = 18;

         // Note that these constants are also the array indices for nd[].

    static final int GEMCOUNT = 0;
    static final int GEMSNEEDED = 1;
    static final int SCORE = 2;
    static final int TIME = 3;


    Font stdFont = new Font("Helvetica", Font.PLAIN, 12);

    /**
     * Only indices 0 to 3 are created, and every loop over nd stops at 4.
     */
    private NumDisplay[] nd = new NumDisplay[5];
    String msg = "";
    int bombs;                   // Number of bombs held
    /**
     * Image indices into Boulderland.img, drawn from column baseX; mouseDown maps a click back to
     * the same entry.
     */
    static final  int tiles[] = {
        Field.ST_SPACE,
        Field.ST_MUD, Field.ST_GEM,
        Field.ST_BOMB, Field.ST_WALL, Field.ST_BRICK, Field.ST_ENTRANCE,
        Field.ST_EXIT, Field.ST_HGROW,
        Field.ST_VGROW, Field.ST_MAGIC,
        Field.ST_BOULDER, Field.ST_BLOCK,
        Field.ST_BUBBLE,
        Field.ST_GHOST, Field.ST_FLY,
        Field.ST_AMOEBA, Field.ST_SLIME,
        Field.ST_WORM, Field.ST_TAIL, Field.ST_SHIELD
        };

    Button[] zoomButton = new Button[6];

    // Window "+/-" buttons
    Button plusButton = new Button("+");
    Button minusButton = new Button("-");



    Image offImage;

    static final String[] editModeString =
        {"Draw mode", "Flood fill mode", "Random draw mode"};


    SouthCanvas() {
        this.setLayout(null);
        // Button labels take this colour; without it they are black on the black background.
        this.setForeground(Color.white);

        nd[GEMCOUNT] = new NumDisplay(3);
        nd[GEMSNEEDED] = new NumDisplay(3);
        nd[SCORE] = new NumDisplay(6);
        nd[TIME] = new NumDisplay(3);

        this.add(nd[GEMCOUNT]);
        nd[GEMCOUNT].move(160, baseY);

        this.add(nd[GEMSNEEDED]);
        nd[GEMSNEEDED].move(208, baseY);

        this.add(nd[SCORE]);
        nd[SCORE].move(320, baseY);

        this.add(nd[TIME]);
        nd[TIME].move(464, baseY);


        // The 6 zoom buttons are a row of buttons each with one digit,
        // one per preset scaling.

        for (int i = 0; i < 6; ++i) {
            zoomButton[i] = new Button(String.valueOf(i + 1));
            zoomButton[i].setFont(stdFont);
            this.add(zoomButton[i]);
            // Six 16 px buttons cover x 0 to 95; the message area starts at 96.
            zoomButton[i].reshape(i * 16, 24, 16, 16);
            }

        this.add(plusButton);
        plusButton.setFont(stdFont);

        this.add(minusButton);
        minusButton.setFont(stdFont);

        // Minus spans 584 to 600 and plus spans 624 to 640; paintDelay centres the delay in the 24
        // px gap between them.
        minusButton.reshape(584, 24, 16, 16);
        plusButton.reshape(39 * 16, 24, 16, 16);
        }



    // Display a new bomb in the south panel, if possible
    void addBomb() {
        ++bombs;
        // Only bombs 1 to 6 are drawn, at x = 16 to 96; further bombs are counted but not shown.
        if (bombs < 7) {
            Graphics g = this.getGraphics();
            if (g != null) {
                g.drawImage(Boulderland.img[Field.ST_BOMB], bombs * 16, baseY, null);
                g.dispose();
                }
            }
        }



    // Erase any bombs
    void clearBombs() {
        bombs = 0;
        this.repaint();
        }



    // Erase one bomb from the panel
    void deleteBomb() {
        --bombs;
        // After the decrement, the removed bomb was number bombs+1; it was visible only if that is
        // at most 6. Its x matches paintBombs.
        if (bombs < 6) {                       // Only wipe out the image if it is visible
            Graphics g = this.getGraphics();
            if (g != null) {
                 g.setColor(Color.black);
                 g.fillRect( (bombs + 1) * 16, baseY, 16, 16);
                 g.dispose();
                }
            }
         }


    public boolean mouseDown(Event evt, int x, int y) {
        // Clicks matter only in editor mode; returning true marks the event as handled either way.
        if (Boulderland.mode != Boulderland.MODE_EDIT) return true;
        if (y >= baseY && y < baseY + 16) {
            // Columns are tileWidth (18) px wide. For example, x = 130 gives t = 7, which selects
            // tiles[0]. A click in this row outside the palette selects space.
            int t = x / tileWidth;
            if ( (t >= baseX) && (t < baseX + tiles.length)) {
                Boulderland.editTile = tiles[t - baseX];
                }
            else {
               Boulderland.editTile = Field.ST_SPACE;
               }
            this.repaint();
            }
        else if (y > baseY + 24) {
            // Any click below the palette row cycles through the three modes in editModeString.
            Boulderland.editMode = (Boulderland.editMode + 1) % 3;
            this.repaint();
            }
        return true;
        }



    // Redisplay our display
    public void paint(Graphics g) {
        if (g == null) return;
        g.setColor(Color.black);
        g.fillRect(0, 0, size().width, size().height);
        paintMain(g);

        // If in editor mode make sure that NumDisplays are hidden.
        if (Boulderland.mode == Boulderland.MODE_EDIT && nd[GEMCOUNT].isShowing()) {
            for (int i = 0; i < 4; ++i) nd[i].hide();
            }

        // If not in editor mode make sure NumDisplays are visible
        if (Boulderland.mode != Boulderland.MODE_EDIT && !nd[GEMCOUNT].isShowing()) {
            for (int i = 0; i < 4; ++i) nd[i].show();
            }

        paintBombs(g);
        paintDelay(g);
        }



    // Set the content of a NumDisplay to a new value.
    // The id values are constants defined at the start of this class.
    void setDisplay(int id, int value) {
        nd[id].setValue(value);
        }


    // Set a new message to be displayed in the south panel
    void setMessage(String msg) {
        this.msg = msg;
        // A null Graphics makes paintMessage clear the area and draw at once.
        paintMessage(null);
        }


    public void update(Graphics g) {
        int wd = size().width;
        int ht = size().height;

        // Overriding update skips the default clear; drawing goes to an off-screen image rebuilt
        // whenever the panel size changes.
        if (offImage == null || offImage.getWidth(this) != wd || offImage.getHeight(this) != ht)
            offImage = createImage(size().width, size().height);

        Graphics og = offImage.getGraphics();
        paint(og);
        og.dispose();
        g.drawImage(offImage, 0, 0, this);
        }




    // Repaint all NumDisplays.

    void updateDisplays() {
        for (int i = 0; i < 4; ++i) nd[i].repaint();
        }


    // The delay is for adjusting speed of replays.
    // It is drawn centred between the "-" and "+" buttons.

    void paintDelay(Graphics g) {
        g.setFont(stdFont);
        g.setColor(Color.lightGray);
        FontMetrics fm = g.getFontMetrics();
        String s = String.valueOf(Boulderland.delay);
        int wid = fm.stringWidth(s);
        // With a text width of 14 px, x = 600 + 5 = 605.
        g.drawString(s, 600 + (24 - wid) / 2, 36);
        }




    private void paintBombs(Graphics g) {
        if (g == null) return;
        for (int i = 0; i < 6 && i < bombs; ++i) {
            g.drawImage(Boulderland.img[Field.ST_BOMB], (i + 1) * 16, baseY, null);
            }
        }




    // Draw the editor screen
    private void paintEdit(Graphics g) {
        if (g == null) return;
        for (int i = 0; i < tiles.length; ++i) {
            g.drawImage(Boulderland.img[tiles[i]], (baseX + i) * tileWidth, baseY, null);

             // Add a white outline to the currently selected tile type
            if (tiles[i] == Boulderland.editTile){
                g.setColor(Color.white);
                // Two white boxes of 16 and 18 px surround the tile, with a black 14 px box just
                // inside.
                g.drawRect((baseX + i) * tileWidth, baseY, 15, 15);
                g.drawRect((baseX + i) * tileWidth - 1, baseY - 1, 17, 17);
                g.setColor(Color.black);
                g.drawRect((baseX + i) * tileWidth + 1, baseY + 1, 13, 13);
                }
            }
        }


    // Redisplay our display in this panel
    private void paintMain(Graphics g) {
        if (g == null) return;
        if (Boulderland.mode == Boulderland.MODE_EDIT) {
            paintEdit(g);
            }
        else  {

             // Display symbols in default screen layout

            g.drawImage(Boulderland.img[Field.ST_GEM], 136, baseY, null);
            g.drawImage(Boulderland.scoreImage, 272, baseY, null);
            g.drawImage(Boulderland.timeImage, 424, baseY, null);
            }
        paintMessage(g);
        }




    // If g is null we clear the message area and draw on our own graphics.
    private void paintMessage(Graphics g) {
        String msg;
        // A Graphics made here is disposed at the end.
        Graphics own = null;
        if (g == null) {
            g = own = this.getGraphics();
            // Clears the strip between the zoom buttons (ending at 96) and the minus button
            // (starting at 584), from above the text's ascent down to the bottom.
            if (g != null) g.clearRect( 96, 20,
                                              488, 20);
            }

        if (g == null) return;
        msg = this.msg;

        if (Boulderland.mode == Boulderland.MODE_EDIT) {
            // In editor mode the current edit mode name replaces msg.
            msg = editModeString[Boulderland.editMode];
            }

        if (msg.length() > 0) {
            g.setFont(new Font("Helvetica", Font.BOLD, 14));
            g.setColor(Color.yellow);
            FontMetrics fontMetrics = g.getFontMetrics();
            if (fontMetrics != null) {
                int width = fontMetrics.stringWidth(msg);
                g.drawString(msg, this.size().width / 2 - width / 2, 36);
                }
            }
        if (own != null) own.dispose();
        }

    }
