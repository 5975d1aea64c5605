/*
 * Holds a row-major boolean stencil and applies it to packed int pixel buffers: draw paints the
 * set cells, while containsColor and containsOnlyColor test the pixels beneath them. All three
 * place the mask's top-left corner at (x, y) and skip cells that fall outside the target, so
 * partly off-screen masks work. An optional second mask, extent, can be attached and is returned
 * as is. createCircleMask builds a mask from a filled oval.
 */
package nl.ixvodex.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class BitmapMask {
    private final int width;
    private final int height;
    /**
     * The cell in column j and row i sits at index i*width+j, matching the getRGB scan used to
     * build masks.
     */
    private final boolean[] mask;
    /**
     * Null when built with the three-argument constructor.
     */
    private final BitmapMask extent;

    public BitmapMask(boolean[] mask, int width, int height) {
        this(mask, width, height, null);
    }

    public BitmapMask(boolean[] mask, int width, int height, BitmapMask extent) {
        if (mask == null)
            throw new IllegalArgumentException("mask == null");
        if (width * height != mask.length)
            throw new IllegalArgumentException("width * height != mask.length");
        this.mask = mask;
        this.width = width;
        this.height = height;
        this.extent = extent;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * The width and height parameters describe the target buffer and shadow the fields. Returns
     * true only if at least one set cell landed inside the buffer.
     */
    public final boolean draw(int[] pixels, int width, int height, int x, int y, int rgbColor) {
        if (pixels == null)
            throw new IllegalArgumentException("pixels == null");
        if (width * height != pixels.length)
            throw new IllegalArgumentException("width * height != pixels.length");
        boolean res = false;
        for (int i = 0; i < this.height; i++) {
            int row = y + i;
            if (row < 0 || row >= height)
                continue;

            for (int j = 0; j < this.width; j++) {
                int col = x + j;
                if (col < 0 || col >= width)
                    continue;

                if (mask[i * this.width + j]) {
                    pixels[row * width + col] = rgbColor;
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Returns at the first set cell whose target pixel equals rgbColor; cells off the buffer never
     * match.
     */
    public final boolean containsColor(int[] pixels, int width, int height, int x, int y, int rgbColor) {
        if (pixels == null)
            throw new IllegalArgumentException("pixels == null");
        if (width * height != pixels.length)
            throw new IllegalArgumentException("width * height != pixels.length");
        for (int i = 0; i < this.height; i++) {
            int row = y + i;
            if (row < 0 || row >= height)
                continue;
            for (int j = 0; j < this.width; j++) {
                int col = x + j;
                if (col < 0 || col >= width)
                    continue;
                if (mask[i * this.width + j] && pixels[row * width + col] == rgbColor)
                    return true;
            }
        }
        return false;
    }

    public BitmapMask getExtent() {
        return extent;
    }

    /**
     * Also returns true when no set cell overlaps the buffer, since only covered pixels are
     * checked.
     */
    public final boolean containsOnlyColor(int[] pixels, int width, int height, int x, int y, int rgbColor) {
        if (pixels == null)
            throw new IllegalArgumentException("pixels == null");
        if (width * height != pixels.length)
            throw new IllegalArgumentException("width * height != pixels.length");
        for (int i = 0; i < this.height; i++) {
            int row = y + i;
            if (row < 0 || row >= height)
                continue;

            for (int j = 0; j < this.width; j++) {
                int col = x + j;
                if (col < 0 || col >= width)
                    continue;

                if (mask[i * this.width + j] && pixels[row * width + col] != rgbColor)
                    return false;
            }
        }
        return true;
    }

    public static BitmapMask createCircleMask(int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // Color(int) drops alpha, so the oval is opaque near-black, and every pixel that is not
        // exactly white, blended edges included, is set.
        graphics.setBackground(new Color(0xffffffff));
        graphics.clearRect(0, 0, size, size);
        graphics.setColor(new Color(0x00000001));
        graphics.fillOval(0, 0, size, size);
        graphics.dispose();
        int[] rgbs = new int[size * size];
        image.getRGB(0, 0, size, size, rgbs, 0, size);
        boolean[] mask = new boolean[size * size];
        for (int i = 0; i < rgbs.length; i++) {
            mask[i] = rgbs[i] != 0xffffffff;
        }
        return new BitmapMask(mask, size, size);
    }
}
