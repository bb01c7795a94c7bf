/*
 * Runs a tile-based boulder-digging game inside a Panel. The first paint loads a sheet of 16-pixel
 * tiles and a background, builds a framed backdrop, reads the level and replay index lists and the
 * intro replay, then lays out a north button bar, a centred board canvas and a south status bar. A
 * static mode field, shared with the game thread, selects among menu demo, game, editor, test,
 * pause and replay selection. Buttons and keys switch modes: endThread stops the running game
 * thread and startThread launches a new one on the current level. Tiles are recoloured per level
 * colour index and drawn into the off-screen strip oi.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

/**
 * Constructed once; most state is static and reached through the singleton field boulderland, so
 * commands and the game thread share one board, one mode and one set of images.
 */
public class Boulderland
extends Panel {
    /**
     * Subfolder under levels/ and replays/ from which each index.txt and replay file is read.
     */
    public static String levelLib = "Standard";
    static BoardCanvas bc;
    /**
     * True: level and replay data come from class resources and replays are chosen from a list.
     * False: they are plain files chosen in a FileDialog, and 'r' can record a replay.
     */
    public static boolean restricted = true;
    Image offScreen;
    public static OptionsDialog optionsDialog = null;
    public static Frame frame = null;
    /**
     * Tile n is cropped from column n/24, row n%24 of the sheet; the same layout is reused when
     * tiles are drawn into oi.
     */
    static Image[] img = new Image[Field.STCOUNT];
    static Image[] digitImage = new Image[10];
    static Image scoreImage;
    static Image timeImage;
    boolean filtering = false;
    static Image allBmpsImage;
    /**
     * One recoloured tile set per colour index 0..6, the range that F7 and F8 allow; ciOk marks
     * which sets have been built, so each is filtered only once.
     */
    Image ci[][] = new Image[7][Field.STCOUNT];
    boolean ciOk[] = new boolean[7];
    private Game game;
    private Level level;
    /**
     * Multipliers for the frame colours; 1.0 leaves a channel unchanged. They take one of the four
     * rgbs presets only when the display has more than 8 bits per pixel.
     */
    private double filterRed = 1.0;
    private double filterGreen = 1.0;
    private double filterBlue = 1.0;
    private double rgbs[][] = { { 0.7, 0.9, 0.2}, { 1.2, 0.6, 0.9}, { 1.1, 1.1, 0.7}, { 1.0, 1.0, 1.0}};
    private static GameThread gt;
    static Thread gtc;
    /**
     * -1 means no direction is held. Otherwise 0..3 map from the arrow keys Event.UP, DOWN, LEFT
     * and RIGHT.
     */
    static int dir = -1;
    static boolean shift;
    /**
     * Changed in steps of 5 by keys and buttons. Starting from 20 it stays between 0 and 995,
     * because a step up needs delay < MAXDELAY and a step down needs delay > 0.
     */
    static int delay = 20;
    /**
     * levelFiles, levelNames and levelAuthors are parallel: element i of each comes from the same
     * index entry. replayFiles and replayInfos pair up the same way.
     */
    static Vector levelFiles;
    static Vector levelNames;
    static Vector levelAuthors;
    static Vector replayFiles;
    static Vector replayInfos;
    static boolean ctrl;
    static final int MODE_MENU = 0;
    static final int MODE_GAME = 1;
    static final int MODE_EDIT = 2;
    static final int MODE_TEST = 3;
    static final int MODE_SELECTREPLAY = 6;
    static final int MODE_PAUSE = 7;
    // Volatile: the game thread waits on it while paused, and must see the change back.
    static volatile int mode;
    /**
     * The mode that cmdPause restores when pause is toggled off.
     */
    private int oldMode;
    static NorthCanvas north;
    static SouthCanvas south;
    /**
     * 1-based; menu navigation keeps it between 1 and levelFiles.size().
     */
    static int startLevel = 1;
    static URL baseURL;
    int colorSet = -1;
    final static int fSize = 16;
    /**
     * 704 x 384 off-screen image. The left 640 x 384 is cleared to black, and the tiles of the
     * current colour set sit at x 640 to 703, four 16-pixel columns of 24 rows.
     */
    static Image oi;
    static Graphics oig;
    /**
     * Board scroll position saved by cmdTest and restored by tryOver when the test ends and the
     * editor returns.
     */
    private int oldBaseX;
    private int oldBaseY;
    final static int EM_DRAW = 0;
    final static int EM_FLOOD = 1;
    final static int EM_RANDOM = 2;
    static int editMode;
    /**
     * Set to 5 by F11 or 10 by F12, in menu or game mode.
     */
    static int fastForward;
    /**
     * Board size in tiles for each zoom step; zoom multiplies by 16 pixels. Step 5 gives 40 x 24
     * tiles, or 640 x 384 pixels, the full width of the panel.
     */
    final static int[][] cSizes = { { 16, 12}, { 20, 14}, { 24, 16}, { 30, 20}, { 36, 22}, { 40, 24}};
    static int cZoom = 1;
    static int cw;
    static int ch;

    private Image offImage;
    /**
     * The level whose recorded replay drives the menu demo; goReplay can replace it.
     */
    private Level intro;
    /**
     * Non-null only while the replay selection panel is shown; action clears all three when the OK
     * button is pressed.
     */
    private List replayList;
    private Panel centerPanel;
    private Button okButton;

    /**
     * Held state of the arrow keys, indexed like dir, so that releasing one key can fall back to
     * another still held.
     */
    private boolean[] dirDown = new boolean[4];
    /**
     * Set by 'r'; tryOver then saves the finished try as a replay and clears it.
     */
    static boolean saveNext;

    static int MAXDELAY = 995;
    static boolean suicide;

    static int editTile = 11;
    
    public static Applet applet;

    /**
     * Level number shown by paint in its "Get ready" screen, or -1 when the board is shown;
     * loadMsg holds that level's name.
     */
    static int loadIndex = -1;
    static String loadMsg = null;

    
    /**
     * Only stores the base URL, the applet (null when standalone) and the singleton. Images, lists
     * and canvases are built later by construct, on the first paint.
     */
    public Boulderland(URL u, Applet a) {
        baseURL = u;
        applet = a;
        setBackground(Color.black);
        boulderland = this;
    }
    
    /**
     * Order matters: images must be loaded before the background can be tiled and the tiles
     * recoloured, and bc must exist before zoom positions it and the demo starts. Status text is
     * painted straight to g between steps, so progress shows while this runs inside paint.
     */
    void construct(Graphics g) {
        showStatus("Starting Boulderland - please wait...");
        paintText(g, "Starting Boulderland", Color.blue, 160, 30);
        paintText(g, "Loading images (12k)...", new Color(255, 192, 128), 210, 15);
        loadImages();
        // A colour set is chosen only once. Deep displays get a random preset out of the four in
        // rgbs. Displays of 8 bits or fewer keep the 1.0 multipliers, and the frame is drawn in
        // grey levels instead.
        if(colorSet < 0) {
            if(getColorModel().getPixelSize() > 8) {
                filtering = true;
            } else {
                colorSet = 0;
            }
            if(filtering) {
                colorSet = (int)(Math.random() * 4.0D);
                filterRed = rgbs[colorSet][0];
                filterGreen = rgbs[colorSet][1];
                filterBlue = rgbs[colorSet][2];
            }
        }
        offScreen = createImage(640, 400);
        Graphics g2 = offScreen.getGraphics();
        Image bgImage = backgroundImage;
        int bgWidth = bgImage.getWidth(this);
        int bgHeight = bgImage.getHeight(this);
        // Loops run to <= count, so partial tiles fill the edges; a 100 x 100 background gives
        // countX 6 and columns 0 to 700, covering all 640 pixels.
        int countX = 640 / bgWidth;
        int countY = 400 / bgHeight + 1;
        for(int rx = 0; rx <= countX; rx++) {
            for(int ry = 0; ry <= countY; ry++) {
                g2.drawImage(bgImage, rx * bgWidth, ry * bgHeight, this);
            }
        }
        if (!filtering) {
            // Eight nested rectangles shade from black at the edge (s 0, f 0) to full filter
            // colour at s 7 (f 1), giving a bevelled border.
            for(int s = 0; s < 8; s++) {
                float f = (float)s / 7F;
                g2.setColor(new Color((float)(f * filterRed), (float)(f * filterGreen), (float)(f * filterBlue)));
                g2.drawRect(s, s, 640 - 2 * s, 400 - 2 * s);
            }
    
        } else {
            // On deep displays the whole backdrop passes through FrameColorFilter instead.
            // waitForAll makes sure the filtered image is complete before it is drawn.
            FrameColorFilter frame_cf = new FrameColorFilter(640, 400, filterRed, filterGreen, filterBlue, 24);
            MediaTracker tracker = new MediaTracker(this);
            ImageProducer ip = offScreen.getSource();
            offScreen = createImage(new FilteredImageSource(ip, frame_cf));
            tracker.addImage(offScreen, 0);
            try {
                tracker.waitForAll();
            } catch(InterruptedException e) { }
        }
        // Drawn at y 24, below the 24-pixel north bar. This covers the text painted earlier, so it
        // is painted again.
        g.drawImage(offScreen, 0, 24, this);
        
        paintText(g, "Starting Boulderland", Color.blue, 160, 30);
        paintText(g, "Loading images (12k)...", new Color(255, 192, 128), 210, 15);
        paintText(g, "Fetching level list (2k)...", Color.red, 240, 15);
        loadLevelList();
        paintText(g, "Fetching replay list (1k)...", Color.yellow, 270, 15);
        loadReplayList();
        paintText(g, "Loading intro (7k)...", Color.green, 300, 15);
        loadIntro();
        paintText(g, "Preparing graphics...", Color.white, 330, 15);
        oi = createImage(704, 384);
        oig = oi.getGraphics();
        oig.setColor(Color.black);
        // Only the left 640 pixels are cleared; the tile strip from x 640 is filled next by
        // oicolorize.
        oig.fillRect(0, 0, 640, 384);
        oicolorize();
        bc = new BoardCanvas();
        north = new NorthCanvas();
        south = new SouthCanvas();
        // Null layout with absolute bounds: north bar at y 0 to 24, board centred in the 400
        // pixels below it, south bar from y 424 = 24 + 400.
        setLayout(null);
        add(north);
        add(bc);
        add(south);
        north.reshape(0, 0, 640, 24);
        zoom(cZoom);
        south.reshape(0, 424, 640, 40);
        requestFocus();
        startDemo();
    }





 
    static int getStartLevel() {
        return startLevel;
    }

    /**
     * Zoom buttons are checked first. Every other known target runs its command and returns true
     * to consume the event; anything else goes to the superclass.
     */
    public boolean action(Event e, Object arg) {
        for(int i = 0; i < 6; i++) {
            if(e.target == south.zoomButton[i]) {
                zoom(i);
                return true;
            }
        }

        if(e.target == okButton) {
            mode = MODE_MENU;
            // List items were added in replayInfos order, so the selected index also indexes
            // replayFiles.
            int index = replayList.getSelectedIndex();
            remove(centerPanel);
            centerPanel.remove(replayList);
            centerPanel.remove(okButton);
            centerPanel = null;
            okButton = null;
            replayList = null;
            bc.show();
            String rname = (String)replayFiles.elementAt(index);
            goReplay("replays/" + levelLib + "/" + rname);
        } else
        if(e.target == north.button[2]) cmdEdit(); else
        if(e.target == north.button[1]) cmdReplay(); else
        if(e.target == north.button[0]) cmdStart(); else
        if(e.target == north.button[3]) cmdMenu(); else
        if(e.target == north.button[8]) cmdTest(); else
        if(e.target == north.button[6]) suicide = true; else
        if(e.target == north.button[7]) cmdOptions(); else
        if(e.target == north.button[4]) cmdLoad(); else
        if(e.target == north.button[5]) cmdSave(false); else
        if(e.target == south.plusButton && delay < MAXDELAY) {
            delay += 5;
            south.repaint();
        } else
        if(e.target == south.minusButton && delay > 0) {
            delay -= 5;
            south.repaint();
        } else {
            return super.action(e, arg);
        }
        return true;
    }

    
    /**
     * With an applet, the name goes through getInputStream, which reads a resource or a file
     * depending on restricted; standalone it is always a file path. On success the replay becomes
     * the intro and the demo restarts with it. On failure the error is shown and a thread restarts
     * on the current level.
     */
    void goReplay(String rname) {
        try {
            InputStream is = null;
            if(applet != null) {
                is = getInputStream(rname);
            } else {
                is = new FileInputStream(rname);
            }
            Level replay = new Level(is);
            is.close();
            // A file with no replay block, a plain level, is no replay: the intro stays.
            if(replay.getInReplay() == null)
                throw new Exception("no replay in " + rname);
            intro = replay;
            startDemo();
            repaintAll();
        } catch(Exception e) {
            error("Could not load replay: ", e);
            repaintAll();
            startThread();
        }
    }

    /**
     * The first call builds everything through construct. On later calls it draws the backdrop,
     * then either the "Get ready" screen or a shaded frame around the board plus text for smaller
     * zooms.
     */
    public void paint(Graphics g) {
        if(g == null)
            return;
        if(offScreen == null)
            construct(g);
        // At zoom 5 the board is as wide as the panel, so no backdrop shows and nothing is drawn
        // here.
        if(bc.size().width == size().width)
            return;
        g.drawImage(offScreen, 0, 24, this);
        if(loadIndex >= 0) {
            paintText(g, "Get ready for Level " + loadIndex + ":", Color.red, 220, 30);
            paintText(g, loadMsg, new Color(192, 192, 64), 270, 32);
        } else {
            int x = bc.location().x;
            int y = bc.location().y;
            int w = bc.size().width;
            int h = bc.size().height;
            for(int s = 0; s < 8; s++) {
                // f runs from 0 at s 0 to 7/14 x 1.2 = 0.6 at s 7, so rings get brighter outwards,
                // each one pixel further from the board.
                float f = (float)s / 14F * 1.2F;
                g.setColor(new Color((float)(f * filterRed), (float)(f * filterGreen), (float)(f * filterBlue)));
                g.drawRect(x - s - 1, y - s - 1, w + 2 * s, h + 2 * s);
            }

            // Each text line is drawn only when the centred board ends above it. At zoom 3 the
            // board spans y 64 to 384, clear of the line at 408.
            if(cZoom < 2)
                paintText(g, "Version 1.1", new Color(255, 192, 128), 368, 15);
            if(cZoom < 4)
                paintText(g, "Created by Alex Sample", new Color(192, 128, 128), 408, 15);
        }
    }

    /**
     * Centres s horizontally at baseline y. Four black copies offset diagonally by one pixel
     * outline the coloured text.
     */
    private void paintText(Graphics g, String s, Color c, int y, int fontSize) {
        g.setFont(new Font("Helvetica", Font.BOLD, fontSize));
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(s);
        int x = (size().width - w) / 2;
        g.setColor(Color.black);
        g.drawString(s, x + 1, y + 1);
        g.drawString(s, x - 1, y - 1);
        g.drawString(s, x - 1, y + 1);
        g.drawString(s, x + 1, y - 1);
        g.setColor(c);
        g.drawString(s, x, y);
    }

    
    /**
     * Requires level to be set, because opts is read before any mode check.
     */
    public boolean keyDown(Event e, int key) {
        Options opts = level.getOptions();
        // dir switches to the newly pressed arrow at once. dirDown records held keys for keyUp,
        // but an up press is not recorded while down is held, and a down press is not recorded
        // while up is held.
        if(mode == MODE_GAME || mode == MODE_TEST) {
            int newDir = -1;
            switch(key) {
            case Event.UP:
                newDir = 0;
                break;

            case Event.DOWN:
                newDir = 1;
                break;

            case Event.LEFT:
                newDir = 2;
                break;

            case Event.RIGHT:
                newDir = 3;
                break;
            }
            if(newDir >= 0 && newDir != dir) {
                dir = newDir;
                if(dir >= 0 && (dir != 0 || !dirDown[1]) && (dir != 1 || !dirDown[0]) && (dir != 2 || !dirDown[2]) && (dir != 3 || !dirDown[3]))
                    dirDown[dir] = true;
            }
            // Ctrl and shift are refreshed from every key event during play.
            ctrl = (e.modifiers & Event.CTRL_MASK) != 0;
            shift = (e.modifiers & Event.SHIFT_MASK) != 0;
        }
        if(key == 'k' && (mode == MODE_GAME || mode == MODE_TEST)) {
            suicide = true;
        } else if(key == 'c' && (mode == MODE_GAME || mode == MODE_TEST)) {
            bc.centerMan();
        } else if(key == 'm' && (mode == MODE_GAME || mode == MODE_EDIT)) {
            cmdMenu();
        } else if(mode == MODE_MENU && key == Event.DOWN && startLevel < levelFiles.size()) {
            startLevel++;
            north.repaint();
        } else if(mode == MODE_MENU && key == Event.UP && startLevel > 1) {
            startLevel--;
            north.repaint();
        } else if(mode == MODE_MENU && key == Event.PGDN && startLevel < levelFiles.size() - 5) {
            startLevel += 5;
            north.repaint();
        } else if(mode == MODE_MENU && key == Event.PGUP && startLevel > 5) {
            startLevel -= 5;
            north.repaint();
        } else if((mode == MODE_MENU || mode == MODE_GAME) && key == Event.F11) {
            fastForward = 5;
        } else if((mode == MODE_MENU || mode == MODE_GAME) && key == Event.F12) {
            fastForward = 10;
        } else if(mode == MODE_MENU && key == ' ') {
            cmdStart();
        } else
        if(mode == MODE_EDIT && key == ' ') cmdTest(); else
        if(!restricted && key == 'r' && (mode == MODE_GAME || mode == MODE_TEST)) {
            saveNext = true;
            south.setMessage("Replay active.");
        } else
        if(key == 'p' && (mode == MODE_GAME || mode == MODE_TEST || mode == MODE_PAUSE)) cmdPause(); else
        if(key == '+' && delay < MAXDELAY) {
            delay += 5;
            south.repaint();
        } else
        if(key == '-' && delay > 0) {
            delay -= 5;
            south.repaint();
        } else
        if(key == 'e' && mode == MODE_MENU) cmdEdit(); else
        if(key == Event.F7 && opts.colorIndex > 0) {
            opts.setColors(opts.colorIndex - 1);
            oicolorize();
        } else
        if(key == Event.F8 && opts.colorIndex < 6) {
            opts.setColors(opts.colorIndex + 1);
            oicolorize();
        } else
        if(key == Event.F1) zoom(0); else
        if(key == Event.F2) zoom(1); else
        if(key == Event.F3) zoom(2); else
        if(key == Event.F4) zoom(3); else
        if(key == Event.F5) zoom(4); else
        if(key == Event.F6) zoom(5);
        // Focus is taken back after each key so that keys keep reaching this panel; the return
        // value is left to the superclass.
        requestFocus();
        return super.keyDown(e, key);
    }

    /**
     * Sizes and centres the board. Zoom 1 gives 20 x 14 tiles = 320 x 224 pixels at x (640-320)/2
     * = 160 and y (400-224)/2 + 24 = 112.
     */
    void zoom(int zoom) {
        cZoom = zoom;
        cw = cSizes[cZoom][0];
        ch = cSizes[cZoom][1];
        int w = cw * 16;
        int h = ch * 16;
        int x = (640 - w) / 2;
        int y = (400 - h) / 2 + 24;
        bc.reshape(x, y, w, h);
        repaint();
    }

    /**
     * Key releases are handled in every mode and always consumed.
     */
    public boolean keyUp(Event e, int key) {
        int newDir = -1;
        switch(key) {
        case Event.UP:
            newDir = 0;
            break;

        case Event.DOWN:
            newDir = 1;
            break;

        case Event.LEFT:
            newDir = 2;
            break;

        case Event.RIGHT:
            newDir = 3;
            break;
        }
        if(newDir >= 0) {
            dirDown[newDir] = false;
            // When the current direction's key is released, dir falls back to the held key with
            // the highest index (right, left, down, up), or -1. Holding LEFT, pressing UP, then
            // releasing UP gives dir 2.
            if(newDir == dir) {
                int i = 3;
                for(i = 3; i >= 0; i--)
                    if(dirDown[i])
                        break;

                if(i >= 0)
                    dir = i;
                else
                    dir = -1;
            }
            ctrl = (e.modifiers & Event.CTRL_MASK) != 0;
            shift = (e.modifiers & Event.SHIFT_MASK) != 0;
        }
        return true;
    }

    /**
     * Each try costs a life before the level restarts. Callers must have level and Game.level set
     * to the same level, as cmdStart does.
     */
    void newTry() {
        Game.lives--;
        Game.level.start();
        north.setLevel(Game.levelIndex, level.getOptions().name, level.getOptions().bonusLevel);
        north.setMen(Game.lives);
    }

    /**
     * Decides what follows a finished try. Clearing gtc and gt first lets startDemo and
     * startThread create fresh threads. A requested replay is saved before the outcome is checked,
     * and escaping counts as finishing the level.
     */
    void tryOver() {
        gtc = null;
        gt = null;
        System.gc();
        int newMode;
        boolean gotLevelFinished;
        south.clearBombs();
        newMode = mode;
        if(saveNext) {
            saveReplay();
            saveNext = false;
        }
        // saveReplay uses the same test.
        gotLevelFinished = Game.level.getPlayMap().getPlayerStatus() == Map.PS_ESCAPED;
        // A test run always returns to the editor, with the original map and the scroll position
        // saved by cmdTest.
        if(newMode == MODE_TEST) {
            if(!saveNext) {
                bc.baseX = oldBaseX;
                bc.baseY = oldBaseY;
                bc.setMap(level.getOriginalMap());
                bc.resetAnimation();
                mode = MODE_EDIT;
                south.repaint();
                bc.repaint();
            }
        } else if(newMode == MODE_MENU || (Game.lives < 1 && !level.getOptions().bonusLevel) && !gotLevelFinished) {
            if(!saveNext) {
                if(mode == MODE_GAME) {
                    north.setString("GAME OVER");
                    // Keeps GAME OVER in the north bar for 2500 ms before the demo starts.
                    long starttime = System.currentTimeMillis();
                    do {
                        if (System.currentTimeMillis() - starttime >= 2500L) break;
                    } while(true);
                }
                // Menu as the try ended, or while GAME OVER showed, has started the demo already.
                // cmdMenu holds the same lock, so only one of the two starts a demo thread.
                synchronized(this) {
                    if(gtc == null)
                        startDemo();
                }
            } else {
                oldMode = MODE_MENU;
            }
        } else {
            Options op = level.getOptions();
            // A bonus level always advances, escaped or not; a failed normal level is retried with
            // one life fewer.
            if(gotLevelFinished || op.bonusLevel) {
                Game.nextLevel();
                level = Game.level;
                north.setLevel(Game.levelIndex, level.getOptions().name, level.getOptions().bonusLevel);
                // Clears the left area and draws the tile strip in the next level's colour set.
                oig.setColor(Color.black);
                oig.fillRect(0, 0, 640, 384);
                oicolorize();
            } else {
                newTry();
            }
            north.setMen(Game.lives);
            startThread();
        }
        north.repaint();
    }

    /**
     * Stores gem count, time left and escape status in the replay, then asks for a file through
     * cmdSave. Any failure is only reported through error.
     */
    void saveReplay() {
        try {
            Replay rep = Game.level.getOutReplay();
            rep.gemsCollected = Game.level.getPlayMap().getGemCount();
            rep.timeLeft = Game.level.getPlayMap().getTimer();
            rep.escaped = Game.level.getPlayMap().getPlayerStatus() == Map.PS_ESCAPED;
            cmdSave(true);
        } catch(Exception ex) {
            error("", ex);
        }
    }

    /**
     * Shows the message, with the exception text appended, in the south bar. It also prints the
     * stack trace, or just the message when no exception is given.
     */
    static void error(String msg, Exception e) {
        // Before the panels are built (loading images), the message is only printed.
        if(south != null)
            south.setMessage(msg + (e == null ? "" : e.toString()));
        if(e != null)
            e.printStackTrace();
        else
            System.out.println("Error Msg:" + msg);
    }

    /**
     * Double buffering: the whole panel is painted into offImage and copied in one drawImage. The
     * buffer is recreated only when the panel size changes.
     */
    public void update(Graphics offlineG) {
        if(offlineG == null)
            return;
        int w = size().width;
        int h = size().height;
        if(offImage == null || offImage.getWidth(this) != w || offImage.getHeight(this) != h)
            offImage = createImage(size().width, size().height);
        Graphics og = offImage.getGraphics();
        paint(og);
        og.dispose();
        offlineG.drawImage(offImage, 0, 0, this);
    }

    void repaintAll() {
        // The board is skipped while the replay selection panel covers it. The north bar repaints
        // at once, and the south bar is only queued.
        if(centerPanel == null) {
            bc.update(bc.getGraphics());
        }
        north.update(north.getGraphics());
        south.repaint();
    }

    /**
     * South display slots used here: 0 gems collected, 1 gems needed, 2 score, 3 time.
     */
    static void setTimer(int time) {
        south.setDisplay(3, time);
    }

    static void updateGemCount(int gemCount) {
        south.setDisplay(0, gemCount);
    }

    static void updateGemsNeeded(int gemsNeeded) {
        south.setDisplay(1, gemsNeeded);
    }

    static void updateScore(int score) {
        south.setDisplay(2, score);
    }

    /**
     * Replaces level with a file chosen in a dialog and shows its original map scrolled to the top
     * left. The mode is left unchanged, and the tile strip keeps its colours, since only the left
     * 640 pixels are cleared.
     */
    private void cmdLoad() {
        Frame f = findFrame();
        FileDialog fd = new FileDialog(f, "Open Level...", FileDialog.LOAD);
        fd.show();
        if(fd.getFile() != null && fd.getFile().length() > 0) {
            String fname = fd.getDirectory() + fd.getFile();
            try {
                FileInputStream fis = new FileInputStream(fname);
                level = new Level(fis);
                fis.close();
                bc.setMap(level.getOriginalMap());
                bc.baseY = 0;
                bc.baseX = 0;
                oig.setColor(Color.black);
                oig.fillRect(0, 0, 640, 384);
                invalidate();
                validate();
                repaintAll();
            } catch(Exception e) {
                error("Load error:", e);
            }
        }
        requestFocus();
    }

    /**
     * Writes the current level to a chosen file. The second argument to save is true in test or
     * game mode. A name ending in ".*.*" loses those four characters, so "maze.blr.*.*" becomes
     * "maze.blr".
     */
    private void cmdSave(boolean replay) {
        Frame f = findFrame();
        FileDialog fd = new FileDialog(f, replay ? "Save replay" : "Save Level...", FileDialog.SAVE);
        fd.show();
        if(fd.getFile() != null && fd.getFile().length() > 0) {
            String filename = fd.getDirectory() + fd.getFile();
            if(filename.endsWith(".*.*"))
                filename = filename.substring(0, filename.length() - 4);
            try {
                FileOutputStream fos = new FileOutputStream(filename);
                // Level reads a byte a char, so shields and bubbles are written in Latin-1.
                PrintStream ps = new PrintStream(fos, false, "ISO-8859-1");
                // The finally block closes the stream even when save throws.
                try {
                    level.save(ps, mode == MODE_TEST || mode == MODE_GAME);
                } finally {
                    ps.close();
                }
            } catch(Exception e) {
                error("Load error: ", e);
            }
        }
        requestFocus();
    }

    /**
     * Stops any game and opens a blank 40 x 24 level, which at 16 pixels fills exactly the 640 x
     * 384 left area of oi.
     */
    private void cmdEdit() {
        endThread();
        mode = MODE_EDIT;
        south.clearBombs();
        level = new Level(40, 24);
        oig.setColor(Color.black);
        oig.fillRect(0, 0, 640, 384);
        oicolorize();
        bc.baseY = 0;
        bc.baseX = 0;
        bc.setMap(level.getOriginalMap());
        bc.resetAnimation();
        repaintAll();
    }

    @SuppressWarnings("unused")
	private void cmdKill() {
        suicide = true;
    }

    private synchronized void cmdMenu() {
        // The running thread is ended in any mode, so a second click or key never adds another.
        endThread();
        if(mode == MODE_GAME)
            south.clearBombs();
        mode = MODE_MENU;
        repaintAll();
        startDemo();
    }

    /**
     * Opens only while optionsDialog is null; the dialog edits the current level's options.
     */
    private void cmdOptions() {
        if(optionsDialog == null) {
            Frame f = findFrame();
            optionsDialog = new OptionsDialog(f, level.getOptions());
            north.repaint();
            optionsDialog.show();
        }
    }

    /**
     * Standalone, the static frame is used. Otherwise parents are climbed until a Frame is found,
     * which FileDialog and the options dialog need as owner.
     */
    private Frame findFrame() {
        Frame f = frame;
        if(f == null) {
            Component c = this;
            do
                c = c.getParent();
            while(!(c instanceof Frame));
            f = (Frame)c;
        }
        return f;
    }

    /**
     * Toggles pause, restoring the mode it interrupted. mode is volatile, so the waiting game
     * thread sees the change.
     */
    private void cmdPause() {
        if(mode != MODE_PAUSE) {
            oldMode = mode;
            mode = MODE_PAUSE;
        } else {
            mode = oldMode;
        }
        north.repaint();
    }

    /**
     * Ends the running game first. Restricted: a list panel of replay descriptions replaces the
     * board under the north bar, with the first entry selected, and action starts the chosen one.
     * Otherwise a file dialog picks any replay.
     */
    private void cmdReplay() {
        endThread();
        if(restricted) {
            mode = MODE_SELECTREPLAY;
            centerPanel = new Panel();
            centerPanel.setBackground(Color.white);
            centerPanel.setLayout(new BorderLayout());
            replayList = new List();
            okButton = new Button("Start replay");
            for(int i = 0; i < replayFiles.size(); i++)
                replayList.addItem(replayInfos.elementAt(i).toString());

            replayList.select(0);
            bc.hide();
            centerPanel.add("Center", replayList);
            centerPanel.add("South", okButton);
            add(centerPanel);
            centerPanel.reshape(0, north.size().height, size().width, 400);
            centerPanel.validate();
            repaintAll();
        } else {
            Frame f = findFrame();
            FileDialog fd = new FileDialog(f, "Open replay...", FileDialog.LOAD);
            fd.show();
            if(fd.getFile() != null && fd.getFile().length() > 0)
                goReplay(fd.getDirectory() + fd.getFile());
        }
    }

    /**
     * Shares its lock with cmdMenu and tryOver's demo start. The loading screen is painted before
     * the blocking level load and removed after it; newTry then spends the first life before the
     * thread starts.
     */
    private synchronized void cmdStart() {
        endThread();
        south.clearBombs();
        south.setDisplay(SouthCanvas.SCORE, 0);
        south.setMessage("");
        mode = MODE_GAME;
        game = new Game(baseURL);
        showStatus("Loading level...");
        setLoading(startLevel);
        Game.loadLevel(startLevel);
        level = Game.level;
        oig.setColor(Color.black);
        oig.fillRect(0, 0, 640, 384);
        oicolorize();
        showStatus("");
        setLoading(-1);
        newTry();
        startThread();
    }

    /**
     * Plays the edited level without leaving the editor's data: scroll is saved for tryOver, and
     * the north bar shows level -1 with no spare men.
     */
    private void cmdTest() {
        oldBaseX = bc.baseX;
        oldBaseY = bc.baseY;
        mode = MODE_TEST;
        game = new Game(baseURL, level);
        level.start();
        south.setDisplay(SouthCanvas.SCORE, 0);
        south.repaint();
        oicolorize();
        Options op = level.getOptions();
        north.setLevel(-1, op.name, op.bonusLevel);
        north.setMen(0);
        startThread();
    }

    /**
     * Raises the game thread to normal priority, sets forceBreak and polls every millisecond until
     * it is cleared, then stops the thread. When called on the game thread itself, the wait loop
     * does not sleep.
     */
    private void endThread() {
        try {
            if(gtc != null && gtc.isAlive()) {
                gtc.setPriority(Thread.NORM_PRIORITY);
                forceBreak = true;
                while(forceBreak) {
                    if(Thread.currentThread() != gtc)
                        Thread.sleep(1L);
                }
                gtc.stop();
                gtc = null;
                System.gc();
            }
        } catch(Exception e) {
            error("Thread exception: ", e);
            System.out.println("Serious error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Standalone, both images are fetched from baseURL; with an applet, they are read from class
     * resources. Both must finish loading before cropping, because every tile, label and digit is
     * cut from the one sheet.
     */
    private void loadImages() {
        MediaTracker tracker = new MediaTracker(this);
        
        try {
            try {
                if (applet == null) {
                    Toolkit tk = Toolkit.getDefaultToolkit();
                    allBmpsImage = tk.getImage(new URL(baseURL, "bitmaps.gif"));
                    backgroundImage = tk.getImage(new URL(baseURL, "lightslate.gif"));
                } else {
                    allBmpsImage = Toolkit.getDefaultToolkit().createImage(readResource("bitmaps.gif"));
                    backgroundImage = Toolkit.getDefaultToolkit().createImage(readResource("lightslate.gif"));
                }
            } catch (Exception e) {
                error("Images error: ", e);
            }

            tracker.addImage(allBmpsImage, 1);
            tracker.addImage(backgroundImage, 1);
            try {
                tracker.waitForAll();
            }
            catch (InterruptedException interruptedexception) { }
            MediaTracker tracker2 = new MediaTracker(this);
            for (int n = 0; n < Field.STCOUNT; n++) {
                // Tile 25, for example, is cut from x 16, y 16.
                int x = n / 24;
                int y = n % 24;
                ImageProducer osrc;
                CropImageFilter frame_cf;
                osrc = allBmpsImage.getSource();
                frame_cf = new CropImageFilter(x * 16, y * 16, 16, 16);
                img[n] = createImage(new FilteredImageSource(osrc, frame_cf));
                tracker2.addImage(img[n], 0);
            }
            ImageProducer osrc = allBmpsImage.getSource();
            // Under the 24 tile rows (y 384) lie the score label, 40 pixels wide, and the time
            // label, 32 pixels wide at x 40. Digit n is 12 x 16 at x 64, row n.
            CropImageFilter frame_cf = new CropImageFilter(0, 384, 40, 16);
            scoreImage = createImage(new FilteredImageSource(osrc, frame_cf));
            tracker2.addImage(scoreImage, 0);
            osrc = allBmpsImage.getSource();
            frame_cf = new CropImageFilter(40, 384, 32, 16);
            timeImage = createImage(new FilteredImageSource(osrc, frame_cf));
            tracker2.addImage(timeImage, 0);
            for(int n = 0; n < 10; n++) {
                osrc = allBmpsImage.getSource();
                frame_cf = new CropImageFilter(64, n * 16, 12, 16);
                digitImage[n] = createImage(new FilteredImageSource(osrc, frame_cf));
                tracker2.addImage(digitImage[n], 0);
            }

            try {
                tracker2.waitForAll();
            } catch(InterruptedException interruptedexception1) { }
        }
        catch(Exception e) {
            error("Images error: ", e);
        }
    }
    static Image backgroundImage;

    static Boulderland boulderland;
    
    
    /**
     * When not restricted the name is a file path; otherwise the whole resource is read into
     * memory and served from a byte array.
     */
    static InputStream getInputStream(String replay) throws Exception {
        InputStream is = null;
        if(!restricted) {
            is = new FileInputStream(replay);
        } else {
            is = new ByteArrayInputStream(readResource(replay));
        }
        return is;
    }

    /**
     * Reads a class resource whole, however it arrives, and closes it.
     */
    static byte[] readResource(String name) throws Exception {
        InputStream is = Boulderland.class.getResourceAsStream(name);
        byte[] buffer = is.readAllBytes();
        is.close();
        return buffer;
    }
    
    /**
     * Without a readable intro a blank 6 x 6 level takes its place.
     */
    private void loadIntro() {
        try {
            InputStream is = getInputStream("replays/intro.blr");
            intro = new Level(is);
            is.close();
        } catch(Exception e) {
            intro = new Level(6, 6);
        }
    }

    /**
     * Set by endThread to ask the game thread to break off; endThread then waits until it reads
     * false again.
     */
    static boolean forceBreak;
    /**
     * Each index entry is read as file, name and author, then ';'. The first failure ends the
     * list, so an entry missing only its ';' is still kept. If the index cannot be opened,
     * levelFiles stays null.
     */
    private void loadLevelList() {
        try {
            InputStream is = getInputStream("levels/" + levelLib + "/index.txt");
            Scanner sc = new Scanner(is);
            levelFiles = new Vector();
            levelNames = new Vector();
            levelAuthors = new Vector();
            do {
                try {
                    String lfile = (String)sc.next();
                    String lname = (String)sc.next();
                    String lauthor = (String)sc.next();
                    levelFiles.addElement(lfile);
                    levelNames.addElement(lname);
                    levelAuthors.addElement(lauthor);
                    sc.expectToken(';');
                } catch(Exception e) {
                    break;
                }
            } while(true);
            is.close();
        }
        catch(Exception e) {
            showStatus("Fatal: Could not fetch level list!");
            System.out.println(String.valueOf(e));
        }
    }

    /**
     * Reads only when running with an applet; each entry is a file name and a description, then
     * ';'.
     */
    private void loadReplayList() {
        if(applet != null) {
            try {
                InputStream is = getInputStream("replays/" + levelLib + "/index.txt");
                Scanner stok = new Scanner(is);
                replayFiles = new Vector();
                replayInfos = new Vector();
                do {
                    try {
                        String rname = (String)stok.next();
                        String rinfo = (String)stok.next();
                        replayFiles.addElement(rname);
                        replayInfos.addElement(rinfo);
                        stok.expectToken(';');
                    } catch(Exception e) {
                        break;
                    }
                } while(true);
                is.close();
            }
            catch(Exception e) {
                showStatus("Fatal: Could not fetch replay list!");
                System.out.println(String.valueOf(e));
            }
        }
        else {
            return;
        }
    }

    private void oiclear() {
        oig.setColor(Color.black);
        oig.fillRect(0, 0, 640, 384);
    }

    /**
     * With no level, the plain tiles are drawn. Otherwise the level's colour set is built on first
     * use: tiles whose three multipliers are all 1.0 reuse the original image, and the rest are
     * filtered and awaited. The set is then drawn into the strip at x 640 + column x 16.
     */
    private void oicolorize() {
        if(level == null) {
            for(int n = 0; n < Field.STCOUNT; n++)
                if(img[n] != null) {
                    int x = n / 24;
                    int y = n % 24;
                    oig.drawImage(img[n], (40 + x) * 16, y * 16, this);
                }

            return;
        }
        Options opt = level.getOptions();
        int colorIndex = opt.colorIndex;
        if(!ciOk[colorIndex]) {
            showStatus("Preparing graphics...");
            // Marked as built before filtering starts, so this colour index is filtered only once.
            ciOk[colorIndex] = true;
            MediaTracker tracker = new MediaTracker(this);
            for(int n = 0; n < Field.STCOUNT; n++)
                if(img[n] != null) {
                    if(opt.colors[n][0] == 1.0D && opt.colors[n][1] == 1.0D && opt.colors[n][2] == 1.0D) {
                        ci[colorIndex][n] = img[n];
                    } else {
                        ImageProducer ip = img[n].getSource();
                        ColorFilter cf = new ColorFilter(opt.colors[n][0], opt.colors[n][1], opt.colors[n][2]);
                        ci[colorIndex][n] = createImage(new FilteredImageSource(ip, cf));
                        tracker.addImage(ci[colorIndex][n], 0);
                    }
                }

            try {
                tracker.waitForAll();
            } catch(InterruptedException interruptedexception) { }
            showStatus("");
        }
        for(int n = 0; n < Field.STCOUNT; n++) {
            if(img[n] != null) {
                int x = n / 24;
                int y = n % 24;
                oig.drawImage(ci[colorIndex][n], (40 + x) * 16, y * 16, this);
            }
        }

    }

    /**
     * Rewinds the intro's replay so the demo plays from its start. Like newTry it spends a life
     * and starts the level, but it leaves the north bar alone.
     */
    private void startDemo() {
        mode = MODE_MENU;
        game = new Game(baseURL, intro);
        level = intro;
        intro.getInReplay().reset();
        oicolorize();
        oig.setColor(Color.black);
        oig.fillRect(0, 0, 640, 384);
        showStatus("");
        south.setDisplay(SouthCanvas.SCORE, 0);
        Game.lives--;
        Game.level.start();
        startThread();
    }

    /**
     * The board is pointed at the live play map before the thread starts. The thread runs at
     * minimum priority until endThread raises it.
     */
    private void startThread() {
        south.setMessage("");
        bc.setMap(level.getPlayMap());
        gt = new GameThread(this);
        gtc = new Thread(gt);
        gtc.setPriority(Thread.MIN_PRIORITY);
        gtc.start();
    }

    /**
     * With an applet the message goes to its status bar; standalone it becomes the frame title,
     * plain "Boulderland" when empty.
     */
    public void showStatus(String s) {
        if(s == null)
            s = "";
        if(applet != null) {
            applet.showStatus(s);
        } else {
            frame.setTitle("Boulderland" + (s.length() > 0 ? ": " + s : ""));
        }
    }

	/**
	 * index >= 0 hides the board and shows "Get ready" for that level; past the list's end the
	 * name wraps round as the level does. -1 shows the board again.
	 */
	void setLoading(int index) {
		loadIndex = index;
		if(index >= 0) {
			// With 20 names, level 1 shows name 0 and level 21 shows (21-1) % 20 = 0 again.
			loadMsg = (String)levelNames.elementAt((index - 1) % levelNames.size());
			bc.hide();
		} else
			bc.show();
		// Painted at once with update rather than queued with repaint, so the screen changes
		// before the level load that cmdStart runs next.
		update(getGraphics());
	}

}
