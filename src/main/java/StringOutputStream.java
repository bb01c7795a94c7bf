import java.io.IOException;
import java.io.OutputStream;

/**
 * Each written byte becomes one char unchanged, so multi-byte encodings are not decoded.
 */
class StringOutputStream extends OutputStream {

    private char[] buf;
    int pos;



    StringOutputStream() {
        super();
        buf = new char[50000];
        }



    // Write an extra character to this stream
    public void write(int c) throws IOException {
        // Capacity doubles when full: 50000, then 100000, and so on.
        if (pos == buf.length) {   // buffer too small - grow it
            char[] newBuff = new char[buf.length * 2];
            System.arraycopy(buf, 0, newBuff, 0, buf.length);
            buf = newBuff;
            }

        // Only the low byte counts, so a negative byte from write(byte[]) becomes 0x80..0xFF.
        buf[pos++] = (char)(c & 0xFF);
        }



    // Convert the stream to a string.
    String getString() {
        return new String(buf, 0, pos);
        }

    }
