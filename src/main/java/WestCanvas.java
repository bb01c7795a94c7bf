/*
 * Black canvas whose paint draws an eight-pixel grey gradient along its right edge.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

class WestCanvas extends Canvas {

    WestCanvas() {
        super();
        this.setBackground(Color.black);
        }



    // Use 8 vertical lines to achieve the border effect.

    public void paint(Graphics g) {
        int width = size().width;

        for (int i = 0; i < 8; ++i) {
            g.setColor(new Color(31 * i, 31 * i, 31 * i));
            // With width 20, columns 19 down to 12 get shades 0 to 217, darkening toward the edge.
            int x = width - 1 - i;
            g.drawLine(x, 0, x, size().height - 1);
            }
        }

    }
