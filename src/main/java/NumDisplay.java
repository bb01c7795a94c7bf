/*
 * Shows an integer as a fixed number of 12-pixel digit images, with the lowest digit rightmost.
 * val remembers each drawn digit so update redraws only changed slots; paint resets val to force a
 * full redraw.
 */
import java.awt.Canvas;
import java.awt.Graphics;

class NumDisplay extends Canvas
{

  private int width, val[];
  int value;

  NumDisplay(int w) 
    {
      width = w;
      val = new int[w];
      resize(w * 12, 16);
    }

  public int getWidth()
    {
      return width;
    }

  void setValue(int i) 
    {
      value = i;
    }

  public void paint(Graphics g) 
    {
      for (int x = 0; x < width; x++) {
	val[x] = -1;
      }
      update(g);
    }

  public void update(Graphics g) 
    {
      if (g == null) {
	return;
      }

      int i, x = value;
      for (i = width - 1; i >= 0; i--) {
	// Digits beyond the width are dropped. With width 3, value 1234 draws 2, 3, 4.
	int y = x % 10;
	if (val[i] != y) {
	  val[i] = y;
	  g.drawImage(Boulderland.digitImage[val[i]], i * 12, 0, null);
	}
	x = x / 10;
      }
    }

}
