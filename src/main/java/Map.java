/*
 * Holds one game level as a grid of linked Field cells and runs its rules. A map is built in one
 * of three ways: with a walled default, as a copy of another map, or from the text rows of a map
 * file. Each constructor then calls prepare, which finds the entrance, links worm chains and seeds
 * the random generator. Each step, playerEvent applies one input, which is read from the keyboard
 * flags or a Replay and can be recorded into another Replay. round then advances every cell once,
 * scanning with per-cell moved flags that are cleared at its end. Score, lives and displays are
 * shared through static Game and Boulderland fields, and save writes the tiles back as text
 * through fieldConvert.
 */
import java.io.IOException;
import java.io.PrintStream;
import java.util.Random;

class Map {

    /**
     * Direction codes index add and the four turn tables, and they are the low two bits of a
     * replayed move byte.
     */
    static final int DIR_UP = 0;
    static final int DIR_DOWN = 1;
    static final int DIR_LEFT = 2;
    static final int DIR_RIGHT = 3;

    /**
     * Gives {dx, dy} for each direction. y grows downward, so UP is {0, -1}.
     */
    static final int[][] add = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    /**
     * Ghosts first try ghostPrevDir of their heading (UP tries LEFT), then straight on, then
     * ghostNextDir. The fly tables are the mirror image, so flies circle the other way.
     */
    static final int[] ghostPrevDir = {DIR_LEFT, DIR_RIGHT, DIR_DOWN, DIR_UP};
    static final int[] ghostNextDir = {DIR_RIGHT, DIR_LEFT, DIR_UP, DIR_DOWN};
    static final int[] flyPrevDir = {DIR_RIGHT, DIR_LEFT, DIR_UP, DIR_DOWN};
    static final int[] flyNextDir = {DIR_LEFT, DIR_RIGHT, DIR_DOWN, DIR_UP};

    /**
     * Indexed as field[x][y], with 0 <= x < width and 0 <= y < height.
     */
    private Field[][] field;
    private int playerStatus; //see PS_... below
    static final int PS_ENTERING = 0, PS_ALIVE = 1, PS_DEAD = 2, PS_ESCAPED = 3;
    /**
     * In this class magicStatus only goes READY to MAGIC to OVER and never back.
     */
    private int playerX, playerY, width, height, magicStatus = 0; //see MS_... below
    static final int MS_READY = 0, MS_MAGIC = 1, MS_OVER = 2;
    /**
     * timer starts at options.totalTime and counts down while the player is alive. shield gains 50
     * per pickup, loses one per round, and is zeroed before any self-inflicted explosion.
     */
    private int magicTime, gemCount, bombCount, shield, timer, roundCount;
    /**
     * manWaitCount counts idle steps. manWaitAnimation is -1 for none, or 0 to 2 when chosen.
     * manLastDir only ever receives LEFT or RIGHT.
     */
    int manWaitCount = 1, manWaitAnimation = -1, manLastDir = DIR_RIGHT;
    private Options options;
    /**
     * Counts the rounds spent in PS_DEAD or PS_ESCAPED. round ends the game once it passes 25.
     */
    private int deathCount;
    /**
     * Every chance in play draws from this one generator: pushes, amoebae, slime, bubbles and idle
     * animation. A replay therefore repeats a game only with the same seed and the same sequence
     * of inputs.
     */
    private Random random;

    //conversion table: first tile code, second ASCII code in map file

    final static int[][] fieldConvert = {
            {0x16, ' '}, {0x17, '.'}, {0x02, '@'}, {0x03, 'x'}, {0x00, '#'}, {0x04, '+'}, {0x09, '-'},
            {0x0a, '|'}, {0x05, '~'}, {0x57, '%'}, {0x0b, 'o'}, {0x0d, '*'}, {0x43, '\247'}, {0x18, 'a'},
            {0x1c, 's'}, {0x20, 'g'}, {0x24, 'f'}, {0x34, '\260'}, {0x3d, 'b'}, {0x52, 'w'}, {0x56, 't'}
    };

    Map(Options options0, int width0, int height0) {
        options = options0;
        initDimensions(width0, height0);
        int x, y;
        // A default map is wall around mud, with an entrance, an exit and a gem at the top left.
        for (x = 0; x < width; x++) { //outer border
            field[x][0].transform(Field.ST_WALL);
            field[x][height - 1].transform(Field.ST_WALL);
        }
        for (y = 0; y < height; y++) {
            field[0][y].transform(Field.ST_WALL);
            field[width - 1][y].transform(Field.ST_WALL);
        }
        for (x = 1; x < width - 1; x++) { //interior
            for (y = 1; y < height - 1; y++) field[x][y].transform(Field.ST_MUD);
        }
        field[1][1].transform(Field.ST_ENTRANCE);
        field[2][1].transform(Field.ST_EXIT);
        field[1][2].transform(Field.ST_GEM);
        // The default entrance at (1,1) becomes the start position, and the generator is seeded
        // with 0.
        prepare(0);
    }

    /**
     * Copies tile types and infos cell by cell into freshly linked fields, plus the counters.
     * prepare then reseeds with 0 and relinks worm chains from the copied tiles.
     */
    Map(Map original) { //clone
        options = original.options;
        initDimensions(original.width, original.height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                field[x][y].type = original.field[x][y].type;
                field[x][y].info = original.field[x][y].info;
            }
        }
        bombCount = original.bombCount;
        gemCount = original.gemCount;
        magicStatus = original.magicStatus;
        magicTime = original.magicTime;
        playerStatus = original.playerStatus;
        playerX = original.playerX;
        playerY = original.playerY;
        roundCount = original.roundCount;
        shield = original.shield;
        timer = original.timer;
        prepare(0);
    }

    /**
     * Row count gives the height, and the first row's length gives the width. Every row must be at
     * least that long, or charAt throws. A character missing from fieldConvert leaves that cell as
     * a fresh Field.
     */
    Map(String data[], Options options0) { //create from map file
        options = options0;
        initDimensions(data[0].length(), data.length);
        int i, x, y;
        char c;
        for (x = 0; x < width; x++) {
            for (y = 0; y < height; y++) {
                c = data[y].charAt(x);
                // A linear search that stops at the first entry whose character matches. i equal
                // to the table length means no match.
                for (i = 0; i < fieldConvert.length && fieldConvert[i][1] != c; i++) ;
                if (i < fieldConvert.length) field[x][y].transform(fieldConvert[i][0]);
            }
        }
        prepare(0);
    }

    /**
     * No bounds check, so x and y must already lie inside the grid.
     */
    Field getField(int x, int y) {
        return field[x][y];
    }

    int getGemCount() {
        return gemCount;
    }

    int getHeight() {
        return height;
    }

    int getMagicStatus() {
        return magicStatus;
    }

    int getPlayerStatus() {
        return playerStatus;
    }

    int getPlayerX() {
        return playerX;
    }

    int getPlayerY() {
        return playerY;
    }

    int getShield() {
        return shield;
    }

    int getTimer() {
        return timer;
    }

    int getWidth() {
        return width;
    }

    void initRandom(long seed0) {
        random = new Random(seed0);
    }

    /**
     * True once gemCount >= gemsNeeded. For example, with 10 needed, the tenth gem makes it true.
     */
    boolean isEnough() {
        return !(gemCount < options.gemsNeeded);
    }

    /**
     * The creature keeps its type and heading (info). start becomes space with info 0, and goal is
     * flagged so the scan skips it this round.
     */
    private void moveCreature(Field start, Field goal) {
        goal.type = start.type;
        goal.info = start.info;
        start.type = Field.ST_SPACE;
        start.info = 0;
        goal.setMoved();
    }

    /**
     * Only reseeds from the replay. It must run before the first round so that random draws match
     * the recorded game.
     */
    void startReplay(Replay replay) {
        initRandom(replay.seed);
    }

    /**
     * source is the replay to read (null means interactive keys), and target is the replay to
     * record into (null means none). At most one replay comment is shown per call: the next one in
     * order, if its stored timer equals the current timer. Since timer falls, stored comments must
     * appear in falling timer order.
     */
    void playerEvent(Replay source, Replay target) {
        if (source != null) {
            int index = source.commentIndex;
            if (index < source.commentPos.size()
                    && ((Integer) source.commentPos.elementAt(index)).intValue() == timer) { //here, time counts DOWN
                String message = (String) source.commentStr.elementAt(index);
                source.commentIndex++;
                Boulderland.south.setMessage(message);
            }
        }
        // Comments are still shown while the player is entering or dead, because that check comes
        // before this return.
        if (playerStatus != PS_ALIVE) return; //cannot move anyway
        int dir = -1;
        boolean ctrl = false, shift = false;
        // The suicide flag is only consumed while the player is alive. Otherwise it stays set
        // until the player appears.
        if (Boulderland.suicide) {
            Boulderland.suicide = false;
            shield = 0; //protection removed
            field[playerX][playerY].explosion(Field.ST_EXPLO, this);
            return;
        }
        if (source == null) { //interactive
            dir = Boulderland.dir;
            ctrl = Boulderland.ctrl;
            shift = Boulderland.shift;
        } else { //from replay file
            // Move byte layout: bits 0-1 are the direction, bit 2 is ctrl and bit 3 is shift. For
            // example, 6 gives dir 2 (LEFT) with ctrl on. NOMOVE leaves dir at -1, so the idle
            // branch runs.
            byte b = source.nextMove();
            if (b != Replay.NOMOVE) { //not at end yet
                dir = b & 3;
                ctrl = ((b & 4) != 0);
                shift = ((b & 8) != 0);
            }
        }
        // Also rejects the -1 that marks no key or the end of a replay.
        if (dir >= 0 && dir < 4) { //move requested
            // The raw input is recorded before the shield swap, so playback reapplies the swap
            // under the same shield state.
            if (target != null) target.addMove(dir, ctrl, shift);
            // 3 - dir maps UP(0) to RIGHT(3) and DOWN(1) to LEFT(2), and back.
            if (shield > 0) dir = 3 - dir; //directions are swapped
            Field manField = field[playerX][playerY], goalfield = manField.neighbor(dir);
            // With ctrl the player acts on the neighbor without stepping: dropping a bomb into
            // space or popping a bubble. The step code lives only in the else branch.
            if (ctrl) {
                if (bombCount > 0 && goalfield.type == Field.ST_SPACE) {
                    bombCount--;
                    // A bomb with space below becomes a falling bomb, which explodes on landing.
                    // Otherwise it becomes ST_BOMB1 and counts down to ST_BOMB4, which explodes.
                    goalfield.transform(goalfield.lower.isSpace() ? Field.ST_FBOMB : Field.ST_BOMB1);
                    // Flagged so the round scan leaves the new bomb alone this step.
                    goalfield.setMoved(); //not next to player!
                    Boulderland.south.deleteBomb();
                } else if (goalfield.type == Field.ST_BUBBLE) {
                    goalfield.transform(Field.ST_PLOP); //implosion
                }
            } else {
                // Mud, gems, bombs and shields become plain space here, so the step at the end of
                // this branch moves the man in.
                if (goalfield.type == Field.ST_MUD) {
                    goalfield.type = Field.ST_SPACE;
                } else if (goalfield.type == Field.ST_GEM) {
                    goalfield.type = Field.ST_SPACE;
                    gemCount++;
                    Boulderland.south.setDisplay(SouthCanvas.GEMCOUNT, gemCount);
                    int p = options.gemValue;
                    Game.score += p;
                    // Adds a life when the score crosses a multiple of 1000. For example, 990 + 20
                    // = 1010 gives 1010/1000 = 1 > 990/1000 = 0.
                    if (Game.score / 1000 > (Game.score - p) / 1000) {
                        Game.lives++;
                        Boulderland.north.setMen(Game.lives);
                    }
                    Boulderland.south.setDisplay(SouthCanvas.SCORE, Game.score);
                } else if (goalfield.type == Field.ST_BOMB) {
                    goalfield.type = Field.ST_SPACE;
                    bombCount++;
                    Boulderland.south.addBomb();
                } else if (goalfield.type == Field.ST_SHIELD) {
                    goalfield.type = Field.ST_SPACE;
                    // Pickups add up: two shields give 100 rounds of swapped controls.
                    shield += 50;
                } else {
                    if (
                            (dir == DIR_LEFT || dir == DIR_RIGHT)
                                    && (
                                    (goalfield.type == Field.ST_BOULDER || goalfield.type == Field.ST_BLOCK)
                                            && goalfield.neighbor(dir).isSpace() //pushable
                            )
                    ) {
                        // A boulder is pushed with chance 0.4 and a block with chance 0.2, and only
                        // sideways into a space. Failed pushes still consume the move.
                        double f = (goalfield.type == Field.ST_BOULDER) ? 0.4 : 0.2;
                        // The random draw happens for every eligible push, even a failed one, so
                        // it advances the generator either way.
                        if (random.nextDouble() < f) {
                            goalfield.neighbor(dir).transform(goalfield.type);
                            goalfield.transform(Field.ST_SPACE);
                        }
                    } else if (
                            (dir == DIR_LEFT || dir == DIR_RIGHT)
                                    && (goalfield.type == Field.ST_FBOMB && goalfield.neighbor(dir).isSpace()) //pushable
                    ) {
                        // A falling bomb is pushed sideways into space every time, with no chance
                        // roll.
                        goalfield.neighbor(dir).transform(goalfield.type);
                        goalfield.transform(Field.ST_SPACE);
                    } else if (goalfield.type == Field.ST_BUBBLE) {
                        // Walks past the whole run of bubbles in the push direction. If the first
                        // cell after the run is space, the run shifts by one: the front cell is
                        // emptied and a new bubble is placed at the end.
                        Field move = goalfield;
                        while (move.type == Field.ST_BUBBLE) move = move.neighbor(dir);
                        // If the run ends at anything other than space, nothing moves and the man
                        // stays put.
                        if (move.type == Field.ST_SPACE) { //move it!
                            // For example, with the man at x=1, bubbles at 2 and 3 and space at 4,
                            // cell 2 empties and 4 gets a bubble. The man then steps to 2 unless
                            // shift is held.
                            goalfield.transform(Field.ST_SPACE);
                            move.transform(Field.ST_BUBBLE);
                            move.info = 0;
                            move.setMoved();
                        }
                    } else if (goalfield.type == Field.ST_EXIT && isEnough()) {
                        playerStatus = PS_ESCAPED;
                        // The man's cell empties, while playerX and playerY keep the last
                        // position.
                        manField.transform(Field.ST_SPACE);
                        // Time bonus is a tenth of the remaining timer. For example, timer 257
                        // adds 25 points.
                        int p = timer / 10;
                        Game.score += p;
                        if (Game.score / 1000 > (Game.score - p) / 1000) {
                            Game.lives++;
                            Boulderland.north.setMen(Game.lives);
                        }
                        Boulderland.south.setDisplay(SouthCanvas.SCORE, Game.score);
                    }
                }
                // With shift held, the player clears or collects the neighbor but stays put. After
                // an escape goalfield is still the exit, so no step happens.
                if (!shift && goalfield.type == Field.ST_SPACE) { //free or cleared already
                    manField.type = Field.ST_SPACE;
                    goalfield.type = Field.ST_MAN; //man to free space
                    int oldX = playerX, oldY = playerY;
                    // Adding width or height first keeps the result non-negative: x=0 moving left
                    // gives (0 + w - 1) % w = w - 1.
                    playerX = (playerX + width + add[dir][0]) % width;
                    playerY = (playerY + height + add[dir][1]) % height;
                    //check scrolling
                    if (oldX == 0 && playerX == width - 1
                            || oldX == width - 1 && playerX == 0
                            || oldY == 0 && playerY == height - 1
                            || oldY == height - 1 && playerY == 0) {
                        Boulderland.bc.centerPos(playerX, playerY);
                    }
                }
            }
            // Any move request, even a blocked one, ends the idle animation.
            manWaitCount = 0;
            manWaitAnimation = -1;
            // Vertical moves keep the previous horizontal direction. Under a shield, the stored
            // value is the swapped direction.
            if (dir == DIR_LEFT || dir == DIR_RIGHT) manLastDir = dir;
        } else { //no moving request, add "waiting" animation
            manWaitCount++;
            // Every 20 idle calls, a random animation from 0 to 2 is picked.
            if (manWaitCount == 20) {
                manWaitAnimation = ((int) (random.nextDouble() * 100)) % 3;
                manWaitCount = 0;
            }
            // An idle step is still recorded, so the replay stays aligned with the rounds.
            if (target != null) target.addNotMoved();
        }
    }

    //result: player dead for long enough => game over
    boolean round() {
        // Returns true only after the player has been dead or escaped for 26 rounds. Otherwise
        // each call advances the map by one step.
        int x, y, baseRate = 1; //stays 1 while no amoeba can grow
        Field f, g;
        roundCount++;
        if (playerStatus == PS_ALIVE) {
            // Time runs only while the player is alive. When it reaches zero, the player's cell
            // explodes.
            timer--;
            if (timer <= 0) {
                shield = 0; //protection removed
                field[playerX][playerY].explosion(Field.ST_GEXPLO, this);
                playerStatus = PS_DEAD;
            }
        } else if (playerStatus != PS_ENTERING) {
            deathCount++;
            if (deathCount > 25) return true;
        }
        //check player next to flies/ghosts, even if not moved
        int amoebaCount = 0;
        // Checked before the scan, so a fly or ghost next to the player kills even when neither
        // moves. A fly is checked first and gives the gem explosion.
        if ( playerStatus == PS_ALIVE ) {
            f = field[playerX][playerY];
            if (f.isTypeAround(Field.ST_FLY)) f.explosion(Field.ST_GEXPLO, this);
            else if (f.isTypeAround(Field.ST_GHOST)) f.explosion(Field.ST_EXPLO, this);
        }
        // Scanning from the bottom row up and right to left means an object that drops into a
        // lower row has already been passed. Each object therefore falls one cell per round. Cells
        // reached later are guarded by their moved flags.
        for (y = height - 1; y >= 0; y--) {
            for (x = width - 1; x >= 0; x--) {
                f = field[x][y];
                // moved is 2 on a cell emptied by a slide this round, and nonzero on any cell
                // already handled.
                if (f.moved != 0) continue; //no action
                int r;
                int type = f.type;
                switch (type) {
                    case Field.ST_ENTRANCE:
                        // After 25 rounds the first entrance reached becomes the player. Given the
                        // scan order, that is the lowest, then rightmost, one. Every other
                        // entrance turns to space.
                        if (roundCount > 25) {
                            // Only the first entrance reached switches the status to PS_ALIVE, so
                            // any later entrances in the scan turn to space.
                            if ( playerStatus == PS_ENTERING ) {
                                playerX = x;
                                playerY = y;
                                playerStatus = PS_ALIVE;
                                f.transform(Field.ST_MAN);
                            } else f.transform(Field.ST_SPACE);
                        }
                        break;
                    case Field.ST_MAGIC:
                        // A falling boulder or gem on top activates a ready wall. Once the status
                        // is MS_OVER, objects above are left alone and simply land.
                        if (f.upper.isType(Field.ST_FBOULDER) || f.upper.isType(Field.ST_FGEM)) {
                            if (magicStatus == MS_READY) magicStatus = MS_MAGIC;
                            if (magicStatus == MS_MAGIC) {
                                // The object above is always removed once the wall is magic. It
                                // reappears below as the other falling type (boulder<->gem) only if the
                                // cell below is space.
                                if (f.lower.isType(Field.ST_SPACE)) f.lower.transform(f.upper.type == Field.ST_FGEM ? Field.ST_FBOULDER : Field.ST_FGEM);
                                // The lower cell is flagged even when it was not free, so it does
                                // not act again this round.
                                f.lower.setMoved();
                                f.upper.transform(Field.ST_SPACE);
                            }
                        }
                        break;
                    // Growing walls extend into free cells on both sides by one cell per round.
                    // The new cells are flagged so they do not grow again in the same round.
                    case Field.ST_HGROW:
                        if (f.left.isSpace()) {
                            f.left.transform(Field.ST_HGROW);
                            f.left.setMoved();
                        }
                        if (f.right.isSpace()) {
                            f.right.transform(Field.ST_HGROW);
                            f.right.setMoved();
                        }
                        break;
                    case Field.ST_VGROW:
                        if (f.upper.isSpace()) {
                            f.upper.transform(Field.ST_VGROW);
                            f.upper.setMoved();
                        }
                        if (f.lower.isSpace()) {
                            f.lower.transform(Field.ST_VGROW);
                            f.lower.setMoved();
                        }
                        break;
                    case Field.ST_BOULDER:
                    case Field.ST_GEM:
                    case Field.ST_BOMB:
                    case Field.ST_SHIELD:
                    case Field.ST_BLOCK:
                        // A resting object with space below only changes to its falling type here.
                        // It moves down in the next round.
                        if (f.lower.isSpace()) {
                            f.transform(f.getFallingType());
                        } else if (f.lower.isSlidy()) {
                            if (f.left.isSpace() && f.left.lower.isSpace()) {
                                r = f.left.upper.type;
                                if (
                                        r != Field.ST_BOULDER
                                                && r != Field.ST_FBOULDER
                                                && r != Field.ST_GEM
                                                && r != Field.ST_FGEM
                                ) { //not hit by heavy falling object
                                    f.left.transform(f.getFallingType());
                                    f.transform(Field.ST_SPACE);
                                    f.left.setMoved();
                                    // Marking the vacated cell with 2 stops a falling object above
                                    // from dropping into it this round (see the check on moved !=
                                    // 2).
                                    f.moved = 2;
                                }
                            } else if (f.right.isSpace() && f.right.lower.isSpace()) {
                                r = f.right.upper.type;
                                if (
                                        r != Field.ST_BOULDER
                                                && r != Field.ST_FBOULDER
                                                && r != Field.ST_GEM
                                                && r != Field.ST_FGEM
                                ) { //not hit by heavy falling object
                                    f.right.transform(f.getFallingType());
                                    f.transform(Field.ST_SPACE);
                                    f.right.setMoved();
                                    f.moved = 2;
                                }
                            }
                        }
                        break;
                    case Field.ST_FBOULDER:
                    case Field.ST_FGEM:
                    case Field.ST_FSHIELD:
                    case Field.ST_FBLOCK:
                        if (f.lower.isSpace()) {
                            // A falling object does not enter a cell vacated by a slide this
                            // round, nor a worm's cell.
                            if (f.lower.moved != 2 && f.lower.type != Field.ST_WORM) {
                                f.transform(Field.ST_SPACE);
                                f.lower.transform(type);
                                f.lower.setMoved();
                            }
                        } else f.transform(f.getStaticType());
                        break;
                    case Field.ST_AMOEBA:
                        amoebaCount++;
                        // baseRate drops to 0 as soon as any amoeba can still grow. If none can,
                        // all amoebae turn into gems after the scan.
                        if (baseRate != 0 && f.isGrowable()) baseRate = 0;
                        // Each amoeba grows with chance amoebaSpeed, in one random direction, and
                        // only into space or mud.
                        r = random.nextDouble() < options.amoebaSpeed ? ((int) (random.nextDouble() * 4)) % 4 : -1;
                        if (r >= 0) {
                            g = f.neighbor(r);
                            if (g.isType(Field.ST_SPACE) || g.isType(Field.ST_MUD)) {
                                // New amoeba cells are flagged, so they neither grow nor count
                                // toward amoebaCount this round.
                                g.transform(Field.ST_AMOEBA);
                                g.setMoved();
                            }
                        }
                        break;
                    case Field.ST_SLIME:
                        // g is the cell above the slime.
                        g = f.upper;
                        if (
                                (g.isType(Field.ST_BOULDER) || g.isType(Field.ST_GEM))
                                        && f.lower.isSpace()
                                        && random.nextDouble() < options.slimePerm
                        ) {
                            // Slime lets a boulder or gem resting above pass through to the free cell
                            // below with chance slimePerm.
                            r = g.getFallingType();
                            f.lower.transform(r);
                            f.lower.setMoved();
                            g.transform(Field.ST_SPACE);
                        }
                        break;
                    case Field.ST_GHOST:
                        // A ghost explodes with ST_EXPLO, which counts up to ST_EXPLO5 and then
                        // becomes space, so it leaves empty space.
                        if (f.upper.isFalling() || f.isTypeAround(Field.ST_AMOEBA)) f.explosion(Field.ST_EXPLO, this);
                        else {
                            // info holds the ghost's heading. If all three tries fail, the ghost
                            // stays in place, keeping the heading turned toward ghostNextDir.
                            r = f.info;
                            int prd = ghostPrevDir[r];
                            g = f.neighbor(prd);
                            if (g.isSpace() && g.moved == 0) { //left turn possible?
                                f.info = prd;
                                moveCreature(f, g);
                            } else {
                                g = f.neighbor(r);
                                if (g.isSpace() && g.moved == 0) moveCreature(f, g); //frontal move possible?
                                else {
                                    r = ghostNextDir[r];
                                    g = f.neighbor(r);
                                    f.info = r;
                                    if (g.isSpace() && g.moved == 0) moveCreature(f, g); //right turn possible?
                                    else g = f;
                                }
                            }
                            // g is the ghost's cell after the move, or its own cell if it stayed.
                            // Something falling onto it blows it up.
                            if (g.upper.isFalling()) g.explosion(Field.ST_EXPLO, this);
                            else f.setMoved();
                        }
                        break;
                    case Field.ST_FLY:
                        // A fly explodes with ST_GEXPLO, which counts to ST_GEXPLO5 and then becomes
                        // a gem. A fly therefore leaves gems behind.
                        if (f.upper.isFalling() || f.isTypeAround(Field.ST_AMOEBA)) f.explosion(Field.ST_GEXPLO, this);
                        else {
                            // The same wall-following as the ghost, but with the fly tables, so it
                            // turns the opposite way first.
                            r = f.info;
                            int prd = flyPrevDir[r];
                            g = f.neighbor(prd);
                            if (g.isSpace() && g.moved == 0) { //right turn possible?
                                f.info = prd;
                                moveCreature(f, g);
                            } else {
                                g = f.neighbor(r);
                                if (g.isSpace() && g.moved == 0) moveCreature(f, g); //frontal move possible?
                                else {
                                    r = flyNextDir[r];
                                    g = f.neighbor(r);
                                    f.info = r;
                                    if (g.isSpace() && g.moved == 0) moveCreature(f, g); //left turn possible?
                                    else g = f;
                                }
                            }
                            if (g.upper.isFalling()) g.explosion(Field.ST_GEXPLO, this);
                            else f.setMoved();
                        }
                        break;
                    case Field.ST_EXPLO:
                    case Field.ST_EXPLO1:
                    case Field.ST_EXPLO2:
                    case Field.ST_EXPLO3:
                    case Field.ST_EXPLO4:
                    case Field.ST_GEXPLO:
                    case Field.ST_GEXPLO1:
                    case Field.ST_GEXPLO2:
                    case Field.ST_GEXPLO3:
                    case Field.ST_GEXPLO4:
                    case Field.ST_PLOP:
                    case Field.ST_PLOP1:
                    case Field.ST_PLOP2:
                    case Field.ST_BOMB1:
                    case Field.ST_BOMB2:
                    case Field.ST_BOMB3:
                        // Countdown chains advance one step per round. ST_EXPLO5 and ST_PLOP3 end in
                        // space, ST_GEXPLO5 ends in a gem, and ST_BOMB4 explodes.
                        f.transform(type + 1);
                        break;
                    case Field.ST_EXPLO5:
                    case Field.ST_PLOP3:
                        f.transform(Field.ST_SPACE);
                        break;
                    case Field.ST_GEXPLO5:
                        f.transform(Field.ST_GEM);
                        break;
                    case Field.ST_BUBBLE:
                        // Each round a bubble pops with chance bubblePlop. Otherwise, with space
                        // above, it counts info up and rises on the third count: info goes 1, 2, 3
                        // and then it moves. Under a slidy object it shifts sideways, and in any
                        // other case the count restarts.
                        boolean isChanged = random.nextDouble() < options.bubblePlop;
                        if (isChanged) {
                            f.transform(Field.ST_PLOP);
                        } else if (f.upper.isSpace()) {
                            f.info = f.info + 1;
                            if (f.info >= 3) {
                                f.upper.transform(Field.ST_BUBBLE);
                                f.upper.info = 0;
                                f.upper.setMoved();
                                f.transform(Field.ST_SPACE);
                                // The counter is reset on the cell the bubble left behind.
                                f.info = 0;
                            }
                        } else if (f.upper.isSlidy() && f.left.isSpace() && f.left.upper.isSpace()) {
                            f.transform(Field.ST_SPACE);
                            f.left.transform(Field.ST_BUBBLE);
                            f.left.setMoved();
                        } else if (f.upper.isSlidy() && f.right.isSpace() && f.right.upper.isSpace()) {
                            f.transform(Field.ST_SPACE);
                            f.right.transform(Field.ST_BUBBLE);
                            f.right.setMoved();
                        } else f.info = 0;
                        break;
                    case Field.ST_BOMB4:
                        f.explosion(Field.ST_EXPLO, this);
                        break;
                    case Field.ST_FBOMB:
                        // A falling bomb drops one cell per round and explodes as soon as anything
                        // that is not space lies below.
                        if (f.lower.isSpace()) { //fall down
                            f.transform(Field.ST_SPACE);
                            f.lower.transform(type);
                            f.lower.setMoved();
                        } else f.explosion(Field.ST_EXPLO, this);
                        break;
                    case Field.ST_MAN:
                        // The player is crushed by any falling object directly above.
                        if (f.upper.isFalling()) f.explosion(Field.ST_EXPLO, this);
                        break;
                    case Field.ST_WORM:
                        if (f.upper.isFalling()) {
                            f.explosion(Field.ST_EXPLO, this);
                        } else if (roundCount % 4 == 0 && playerStatus == PS_ALIVE) {
                            int[] dirs = new int[4];
                            if (x != playerX && roundCount % 7 != 0) { //horizontal first
                                dirs[0] = x < playerX ? DIR_RIGHT : DIR_LEFT;
                                dirs[1] = y < playerY ? DIR_DOWN : DIR_UP;
                                dirs[2] = x < playerX ? DIR_LEFT : DIR_RIGHT;
                                dirs[3] = y < playerY ? DIR_UP : DIR_DOWN;
                            } else { //vertical first
                                dirs[0] = y < playerY ? DIR_DOWN : DIR_UP;
                                dirs[1] = x < playerX ? DIR_RIGHT : DIR_LEFT;
                                dirs[2] = y < playerY ? DIR_UP : DIR_DOWN;
                                dirs[3] = x < playerX ? DIR_LEFT : DIR_RIGHT;
                            }
                            for (int i = 0; i < 4; i++) {
                                int d = dirs[i];
                                g = f.neighbor(d);
                                r = g.type;
                                // The first candidate decides the move: the man is blown up, space
                                // or mud is entered, and anything else falls through to the next
                                // direction.
                                if (r == Field.ST_MAN) { //run over
                                    g.explosion(Field.ST_EXPLO, this);
                                    break;
                                } else if (r == Field.ST_SPACE || r == Field.ST_MUD) {
                                    // Every worm segment stores in info the direction to the next
                                    // segment plus one, and 0 marks the end. rd turns a direction
                                    // into its opposite.
                                    int[] rd = {1, 0, 3, 2}; //opposite directions
                                    Field h = f;
                                    g.setMoved();
                                    r = Field.ST_WORM;
                                    int dd = 0;
                                    //pull the linked chain behind the head
                                    for ( ; dd < 100; dd++ ) {
                                        // Each pass moves one segment into the cell ahead of it. g
                                        // receives the head or tail type with a link back toward
                                        // h. h is emptied, its old link d3 is followed, and the
                                        // walk ends at a link of 0 or a non-tail cell. For
                                        // example, with head at A and tail at B, the head goes to
                                        // the new cell, A becomes the tail and B empties.
                                        g.type = r;
                                        g.info = rd[d] + 1;
                                        h.transform(Field.ST_SPACE);
                                        int d3 = h.info - 1;
                                        if (d3 < 0) break;
                                        g = h;
                                        h = h.neighbor(d3);
                                        d = rd[d3];
                                        if (h.type != Field.ST_TAIL) break;
                                        r = Field.ST_TAIL;
                                    }
                                    // The chain is pulled at most 100 segments. If that limit is
                                    // reached, the last cell reached turns into a shield.
                                    if (dd == 100) h.transform(Field.ST_SHIELD);
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        //convert amoebae
        if (baseRate != 0) replaceType(Field.ST_AMOEBA, Field.ST_GEM);
        // When the amoeba count reaches amoebaMaximalSize, all amoebae turn into boulders. A size of 0
        // or less disables this.
        if (options.amoebaMaximalSize > 0 && amoebaCount > 0 && amoebaCount >= options.amoebaMaximalSize) replaceType(Field.ST_AMOEBA, Field.ST_BOULDER);
        //update magic wall status
        if (magicStatus == MS_MAGIC) {
            // The wall stays magic for magicDuration rounds, counted from its first activation.
            magicTime++;
            if (magicTime >= options.magicDuration) magicStatus = MS_OVER;
        }
        //decrement shield status
        if (shield > 0) shield--;
        //clean up move flags
        for (y = height - 1; y >= 0; y--) {
            for (x = width - 1; x >= 0; x--) {
                field[x][y].moved = 0;
            }
        }
        return false;
    }

    /**
     * Writes the tiles as a map block with one quoted row per y. The lookup has no end check, so
     * every cell type present must appear in fieldConvert.
     */
    void save(PrintStream target) throws IOException {
        //does not include rules
        //or temporary flags (magic wall, moved...)
        target.println();
        target.println("map = {");
        String s;
        int x, y, i, c;
        for (y = 0; y < height; y++) {
            s = "    \"";
            for (x = 0; x < width; x++) {
                c = field[x][y].type;
                for (i = 0; fieldConvert[i][0] != c; i++) ;
                // The first table entry with a matching tile code supplies the character.
                s = s + (char) fieldConvert[i][1];
            }
            target.println(s + '\"');
        }
        target.println("};");
    }

    void setPlayerStatus(int status) {
        playerStatus = status;
    }

    /**
     * Must run before rounds begin: it loads the timer and sets the entering state that the
     * entrance countdown waits on. deathCount and roundCount are not reset here.
     */
    void start() {
        timer = options.totalTime;
        playerStatus = PS_ENTERING;
    }
    
    /**
     * Builds a fresh grid and links each cell to its four neighbors with wraparound, so the map is
     * a torus. For example, with width 10, the left neighbor of x=0 is x=9, and the top row's up
     * neighbor is the bottom row. Walls around the border keep play inside.
     */
    private void initDimensions(int width0, int height0) {
        width = width0;
        height = height0;
        field = new Field[width][height];
        int x, y;
        for (x = 0; x < width; x++) {
            for (y = 0; y < height; y++) field[x][y] = new Field();
        }
        for (x = 0; x < width; x++) {
            for (y = 0; y < height; y++) {
                Field up, down, left, right;
                up = field[x][y == 0 ? height - 1 : y - 1];
                down = field[x][y == height - 1 ? 0 : y + 1];
                left = field[x == 0 ? width - 1 : x - 1][y];
                right = field[x == width - 1 ? 0 : x + 1][y];
                field[x][y].linkToNeighbors(up, down, left, right);
            }
        }
    }

    /**
     * Called by every constructor. seed0 is used only to seed the generator.
     */
    private void prepare(long seed0) {
        //set initial positions
        playerX = -1;
        playerY = 0;
        int x, y, r;
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                // If several entrances exist, the last one in row-major order sets the start
                // position.
                if (field[x][y].type == Field.ST_ENTRANCE) {
                    playerX = x;
                    playerY = y;
                }
            }
        }
        // With no entrance present, (0,0) becomes the entrance.
        if (playerX < 0) {
            //should not happen, but you never know...
            field[0][0].transform(Field.ST_ENTRANCE);
            // playerY stays at 0, so the start is (0,0).
            playerX = 0;
        }
        //link each worm field to its chain of tail fields
        Field f1;
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                // From each worm head, the walk follows unlinked tail neighbors. Each segment
                // stores the link as direction plus one and is marked as moved.
                if (field[x][y].type == Field.ST_WORM) {
                    f1 = field[x][y];
                    do {
                        for (r = 0; r < 4; r++) {
                            Field f2 = f1.neighbor(r);
                            // moved marks segments already linked, so two heads never claim the
                            // same tail cell. The walk stops when no unlinked tail neighbor remains.
                            if (f2.type == Field.ST_TAIL && f2.moved == 0) { //newly linked
                                f1.info = r + 1;
                                f1.moved = 1;
                                f1 = f1.neighbor(r);
                                break;
                            }
                        }
                    } while (r != 4);
                }
            }
        }
        initRandom(seed0);
    }

    /**
     * Transforms every cell of type from into type to, in the same bottom-up order as the round
     * scan.
     */
    private void replaceType(int from, int to) {
        int x, y;
        for (y = height - 1; y >= 0; y--) {
            for (x = width - 1; x >= 0; x--) {
                if ( field[x][y].isType( from ) ) field[x][y].transform( to );
            }
        }
    }

}
