/*
 * Scales colour like ColorFilter but darkens a band frame pixels wide along every edge and adds a
 * gradient from top-left to bottom-right.
 */
import java.awt.image.RGBImageFilter;

public class FrameColorFilter extends RGBImageFilter {
	private double fr, fg, fb;
	int width, height, frame;
	double[] ff;

	public FrameColorFilter(int width, int height, double fr, double fg,
			double fb, int frame) {
		this.width = width;
		this.height = height;
		this.fr = fr;
		this.fg = fg;
		this.fb = fb;
		this.frame = frame;
		canFilterIndexColorModel = true;
		ff = new double[frame];
		try {
			// ff ramps from 0 at the edge toward 1 as sqrt(2i)/sqrt(2*frame); e.g. frame 4 gives
			// 0, 0.5, 0.71, 0.87.
			double max = Math.sqrt(frame * 2);
			for (int i = 0; i < frame; i++)
				ff[i] = Math.sqrt(i * 2) / max;
		} catch (Exception e) {
		}
	}

	public int filterRGB(int x, int y, int rgb) {
		double f = 1.0;

		// tx and ty become distances to the nearer vertical and horizontal edges; inside the band
		// the smaller one picks the factor.
		int tx = x, ty = y;
		if (x >= width - frame)
			tx = width - x - 1;
		if (y >= height - frame)
			ty = height - y - 1;
		if (tx < frame) {
			if (ty < tx)
				f = ff[ty];
			else
				f = ff[tx];
		} else if (ty < frame)
			f = ff[ty];
		// Gradient factor (x+y)/(width+height)+0.7, from 0.7 at the top-left up to nearly 1.7 at
		// the bottom-right.
		f *= (((double) (x + y) * 2 / (width + height) / 2) + 0.7);
		return (((rgb >> 24) & 0xff) << 24)
				| (convert((rgb & 0xff0000) >> 16, fr * f) << 16)
				| (convert((rgb & 0xff00) >> 8, fg * f) << 8)
				| (convert((rgb & 0xff), fb * f));
	}

	private int convert(int c, double f) {
		c = (int) (c * f);
		if (c > 255)
			c = 255;
		return c;
	}
}
