import java.awt.image.RGBImageFilter;

/**
 * Darkens every pixel to half its colour and keeps its alpha; pmotion draws a pending selection
 * with it.
 */
public class DarkFilter extends RGBImageFilter {

	/**
	 * DarkFilter
	 */
	public DarkFilter() {
		// The card sheet is a GIF, so filtering its colour table is enough.
		canFilterIndexColorModel = true;
	}

	/**
	 * filterRGB
	 */
	public int filterRGB(int x, int y, int rgb) {
		return (rgb & 0xff000000) | ((rgb >> 1) & 0x7f7f7f);
	}
}
