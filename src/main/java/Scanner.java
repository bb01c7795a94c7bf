import java.io.InputStream;
import java.io.StreamTokenizer;

// Simple tokenizer used to read replays
class Scanner extends StreamTokenizer {

   /**
    * StreamTokenizer already treats '"' as the quote character and parses numbers; // comments are
    * added here.
    */
   Scanner(InputStream in) {
        super(in);
        slashSlashComments(true);
        }


    // We expect the symbol c in the input stream.
    // If we get anything else, throw an exception
    void expectToken(char c) throws Exception {
        Object tok = next();
        if ((tok instanceof Character) && (((Character)tok).charValue() == c))
            return;
        throw new Exception("Expecting \"" +c + "\"");
        }


    // Read the next token from the stream
    Object next() throws Exception {
        int type = nextToken();
        // End of input is thrown rather than returned, which is how Replay's reading loop stops.
        if (type == TT_EOF) throw new Exception();
        // Quoted strings and bare words both come back as String.
        if (type == '"') return new String(sval);

        switch(type) {
        case TT_WORD:
            return new String(sval);
        case TT_NUMBER:
            return new Double(nval);
        default:
            return new Character((char)ttype);
            }
        }


    }
