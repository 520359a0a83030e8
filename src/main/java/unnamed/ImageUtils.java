/*
 * Integer helpers for fitting any screen: percent scales a value by a percentage, and scale
 * resizes an image by nearest-neighbour sampling into a new RGB image that keeps alpha.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sizes for screens of any resolution.
 */
public final class ImageUtils {

    /** For example percent(240, 96) is 230. */
    public static int percent(int value, int pct) {
        // The multiply comes first, and integer division truncates: 240 * 96 = 23040, and 23040 /
        // 100 = 230.
        return (value * pct) / 100;
    }

    /**
     * Returns a new image of the given size, taking the nearest source pixel for each target
     * pixel. Transparent pixels stay transparent.
     */
    public static Image scale(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Example with a source 2 px tall scaled to 18: target rows 0 to 8 read source row 0,
            // and rows 9 to 17 read source row 1.
            int sourceRow = ((y * sourceHeight) / height) * sourceWidth;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = sourcePixels[sourceRow + (x * sourceWidth) / width];
            }
        }
        // true makes the alpha channel of the copied pixels take effect.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
