/*
 * Multiplies each pixel's red, green and blue by its own factor, clipping at 255 and keeping
 * alpha; e.g. 200 with factor 1.5 gives 255.
 */
import java.awt.image.RGBImageFilter;

class ColorFilter extends RGBImageFilter {
	double fr, fg, fb;

	public ColorFilter(double fr, double fg, double fb) {
		this.fr = fr;
		this.fg = fg;
		this.fb = fb;
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		return (((rgb >> 24) & 0xff) << 24)
				| (convert((rgb & 0xff0000) >> 16, fr) << 16)
				| (convert((rgb & 0xff00) >> 8, fg) << 8)
				| (convert((rgb & 0xff), fb));
	}

	private int convert(int c, double f) {
		c = (int) (c * f);
		if (c > 255)
			c = 255;
		return c;
	}
}
