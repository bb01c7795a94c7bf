import java.io.IOException;
import java.io.PrintStream;
import java.util.Random;
import java.util.Vector;

/**
 * Holds one recorded game: player, score fields, seed, comments and the moves. Moves live either
 * raw in moves or compressed in comp. compress and expand each build one form and drop the other,
 * so a replay read from a stream must be expanded before nextMove or addMove.
 */
class Replay {

    static final String playerKey = "player";
    static final String gemsCollectedKey = "gemsCollected";
    static final String escapedKey = "escaped";

    static final String timeLeftKey = "timeLeft";

    static final String commentKey = "comment";

    static final String seedKey = "seed";

    // The movesKey must be last !!!
    static final String movesKey = "moves";

    // Player's moves are stored using a byte as follows:
    // the low bits hold the direction,
    // bits 2 (value = 4) and 3 (value = 8) are flags set by addMove.
    // if byte = -1, no move was made on this turn
    static final byte NOMOVE = -1;

    String player;               // player's name
    int gemsCollected;
    int timeLeft;
    boolean escaped;
    long seed;
    Vector commentStr;           // Vector of comment strings
    Vector commentPos;           // Vector of comment positions, 0 to n.
    byte moves[];                // player's moves
    int movePos;                 // position within move array
    int moveCount;               // number of valid moves
    String comp;                 // compressed move list
    int commentIndex;            // index for retrieving commentary



    Replay() {
        player = "Unknown";
        escaped = false;
        commentStr = new Vector();
        commentPos = new Vector();
        // At most 10001 turns fit; addMove and addNotMoved do no bounds check, so one more throws
        // ArrayIndexOutOfBoundsException.
        moves = new byte[10001];
        movePos = 0;
        moveCount = 0;
        seed = new Random().nextLong();
        // The remainder keeps the sign of nextLong, so the seed lies in -999999..999999; for
        // example -1234567 % 1000000 = -234567.
        seed %= 1000000;
    }



    // Read a replay in from the specified input stream
   Replay(Scanner stk) {
        player = "Unknown";
        escaped = false;
        commentStr = new Vector();
        commentPos = new Vector();
        Object tok;
        String hdr;

        try {
            for (;;) {
                // If we get a string, it should be a keyword.
                // If we get anything else - we're done with the loop.
                tok = stk.next();
                // A number or symbol in keyword position, such as a closing brace, ends the
                // header.
                if ( !(tok instanceof String) ) break;
                hdr = (String)tok;

                if (hdr.equals(playerKey)) {
                    stk.expectToken('=');
                    player = stk.next().toString();
                    }
                else if (hdr.equals(gemsCollectedKey)) {
                    stk.expectToken('=');
                    tok = stk.next();
                    // Scanner returns every number as a Double; a non-number here leaves the field
                    // unchanged.
                    if (tok instanceof Double) gemsCollected = (int)((Double)tok).doubleValue();
                    }
                else if (hdr.equals(commentKey)) {
                    // Comments take no '=': the form is comment pos "text";. An entry of the wrong
                    // type is dropped, and the skip loop below still consumes up to ';'.
                    tok = stk.next();
                    if (tok instanceof Double) {
                        int pos = ((Double)tok).intValue();
                        tok = stk.next();
                        if (tok instanceof String) {
                            commentPos.addElement(new Integer(pos));
                            commentStr.addElement(tok);
                            }
                        }
                    }
                else if (hdr.equals(seedKey)) {
                    stk.expectToken('=');
                    tok = stk.next();
                    if (tok instanceof Double) {
                        seed = ((Double)tok).longValue();
                        }
                    }
                else if (hdr.equals(timeLeftKey)) {
                    stk.expectToken('=');
                    tok = stk.next();
                    if (tok instanceof Double) timeLeft = (int)((Double)tok).doubleValue();
                    }
                else if (hdr.equals(escapedKey)) {
                    // escaped is a bare keyword whose presence alone sets it.
                    escaped = true;
                    }
                else if (hdr.equals(movesKey)) {
                    stk.expectToken('=');
                    // The loop stops here without reading the trailing ';', which is why moves
                    // must be written last. A non-string token throws ClassCastException, which is
                    // caught below, so comp stays null.
                    comp = (String)stk.next();
                    break;
                    }
                // skip the rest of this line
                for (;;) {
                    tok = stk.next();
                    if (tok.toString().equals(";")) break;
                    }
                }
            }

        catch(Exception e) {
           // Looks like we're done with this replay.
            }

        }


    // Write replay out to the specified output stream
    void save(PrintStream out) throws IOException {
        // The field order matches what the reading constructor accepts, with moves last.
        out.println("    " + playerKey + " = \"" + player + "\";" );
        out.println("    " + gemsCollectedKey + " = " + gemsCollected + ";" );
        out.println("    " + timeLeftKey + " = " + timeLeft + ";" );
        out.println("    " + seedKey + " = " + seed + ";" );

        // Output commentary
        for (int cmt = 0; cmt < commentPos.size(); ++cmt) {
            int pos = ((Integer)(commentPos.elementAt(cmt))).intValue();
            String str = (String)(commentStr.elementAt(cmt));
            out.println("    " + commentKey + " " + pos + " \"" + str + "\";" );
            }

        if (escaped) out.println("    " + escapedKey + ";" );
        // compress also sets moves to null.
        if (comp == null) compress();                   // No compressed move list stored
        out.println("    " + movesKey + " = \"" + comp + "\";" );
        }



    // Create a compressed move list from the raw one.
    void compress() {
        // A run of k NOMOVEs becomes the decimal digits of k, and a move becomes 'a' plus its
        // byte. For example, NOMOVE,NOMOVE,NOMOVE,1,5 gives "3bf". The digits for k never
        // outnumber k, so moveCount chars always suffice.
        char[] c = new char[moveCount];
        int out = 0;  int count;
        int n, len;
        for (int i = 0; i < moveCount; ++i) {
            for (count = 0; (i < moveCount) && (moves[i] == NOMOVE);
                            ++i, ++count);
            if (count > 0) {
                // A run of NOMOVEs is written as its decimal length.
                String s = String.valueOf(count);
                len = s.length();
                for (n = 0; n < len; ++n) c[out++] = s.charAt(n);
                }
            if (i < moveCount) {
                c[out++] = (char)('a' + moves[i]);
                }
            }

        // Convert the compressed move list into a string.
        // The compressed list may be shorter than the buffer,
        // which is why we use (c, 0, out) instead of just c.
        comp = new String(c, 0, out);

        // After this, addMove and nextMove throw NullPointerException until expand is called.
        moves = null;
        System.gc();
        }




    // Expand the compressed move list into the raw move list.
    void expand() {
        // Does nothing while raw moves exist; otherwise comp must be non-null. "3bf" decodes back
        // to NOMOVE,NOMOVE,NOMOVE,1,5. movePos is left unchanged.
        if (moves != null) {
            return;   // Already expanded
        }
        else {
            int n, len;
            int count;
            len = comp.length();
            moveCount = 0;
            moves = new byte[10001];
            for (n = 0; n < len; ++n) {
                count = 0;
                while (n < len && (comp.charAt(n) >= '0' && comp.charAt(n) <= '9')) {
                    count = count * 10 + (comp.charAt(n) - '0');
                    n++;
                }
                for (int k = 0; k < count; k++) moves[moveCount++] = NOMOVE;
                // Trailing digits with no letter after them add only NOMOVEs.
                if (n < len) moves[moveCount++] = (byte)(comp.charAt(n) - 'a');
            }
            comp = null;
        }
    }






    /**
     * Rewinds playback and its comments only; the recorded moves are kept.
     */
    void reset() {
        movePos = 0;
        commentIndex = 0;
        }


    void addNotMoved() {
        moves[moveCount++] = NOMOVE;
        }


    /**
     * dir must stay below 4 so it does not overlap the flags. For example, dir 2 with moved and
     * pushed gives 2|4|8 = 14.
     */
    void addMove(int dir, boolean moved, boolean pushed) {
        byte b = (byte)dir;
        if (moved) b |= 4;
        if (pushed) b |= 8;
        moves[moveCount++] = b;
        }


    byte nextMove() {
        // Past the end this returns NOMOVE, the same value as a turn with no move.
        if (movePos == moveCount) return NOMOVE;
        return moves[movePos++];
        }



    void addComment(int pos, String str) {
        commentPos.addElement(new Integer(pos));
        commentStr.addElement(str);
        }

    }
