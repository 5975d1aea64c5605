/*
 * Builds arrow-shaped BitmapMasks by drawing onto one shared ARGB image and reading back which
 * pixels the drawing changed. It caches one mask per symbol size and 3-degree angle band. getMask
 * normalizes the angle and checks the cache; on a miss, createArrowMask fills a rotated, scaled
 * polygon and attaches a thick line mask from createExtentArrowMask as the extent. Both drawing
 * paths reuse bufferedImage and rgbsBuffer, so calls must not overlap across threads.
 */
package nl.ixvodex.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ArrowBitmapMaskFactory {
    private final int[] rgbsBuffer;
    /**
     * Indexed [size class][angle band]. There are 121 bands because a tiny negative angle plus
     * 360f can round to exactly 360f, which gives band 120.
     */
    private final BitmapMask[][] cachedArrowMasks;
    private final BufferedImage bufferedImage;
    private final int[] symbolSizes;

    public ArrowBitmapMaskFactory(int[] symbolSizes) {
        if (symbolSizes == null)
            throw new IllegalArgumentException("symbolSizes == null");
        this.symbolSizes = symbolSizes;
        //Create arrow cache
        cachedArrowMasks = new BitmapMask[symbolSizes.length][121];

        // Every mask reads a square from the top-left corner of this canvas, so each requested
        // size has to fit inside it.
        int imageSize = symbolSizes[symbolSizes.length - 1] * 5;
        bufferedImage = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);
        rgbsBuffer = new int[imageSize * imageSize];
    }

    /**
     * A band's mask is drawn at the exact angle of the first request in that band and reused for
     * later angles in it. Example: -45 becomes 315, which is band 105.
     */
    public final BitmapMask getMask(int classIndex, float angle) {
        angle %= 360f;
        if (angle < 0)
            angle += 360f;
        // one cached mask per 3 degrees
        int angleClass = (int) (angle / 3f);
        BitmapMask res = cachedArrowMasks[classIndex][angleClass];
        if (res == null) {
            int length = symbolSizes[classIndex];
            res = createArrowMask(length, angle);
            cachedArrowMasks[classIndex][angleClass] = res;
        }
        return res;
    }

    private BitmapMask createArrowMask(int length, double angle) {
        Graphics2D graphics = bufferedImage.createGraphics();
        graphics.setBackground(new Color(0xFFFFFFFF));
        graphics.clearRect(0, 0, length, length);
        // Color(int) ignores the alpha byte, so the fill is an opaque near-black that differs from
        // the white background. Any pixel that is not exactly opaque white, blended edge pixels
        // included, becomes true.
        graphics.setColor(new Color(0x00000001));
        graphics.setStroke(new BasicStroke(1f));
        drawArrow(graphics, length, angle);
        graphics.dispose();
        bufferedImage.getRGB(0, 0, length, length, rgbsBuffer, 0, length);
        boolean[] mask = new boolean[length * length];
        for (int i = 0, n = length * length; i < n; i++)
            mask[i] = rgbsBuffer[i] != 0xFFFFFFFF;
        BitmapMask extentArrowMask = createExtentArrowMask(length, angle);
        return new BitmapMask(mask, length, length, extentArrowMask);
    }

    private void drawArrow(Graphics g, int size, double angle) {
        // Arrowhead in a 100-unit frame around the origin: tip at (50,0), back corners at
        // (-50,±30) and a notch at (0,0), pointing along +x before rotation.
        int[] xs = new int[]{-50, 50, -50, 0};
        int[] ys = new int[]{30, 0, -30, 0};
        rotate(xs, ys, angle);
        double scale = size / 100.0;
        magnify(xs, scale);
        magnify(ys, scale);
        IntArrayUtils.increment(xs, size / 2);
        IntArrayUtils.increment(ys, size / 2);
        g.fillPolygon(xs, ys, xs.length);
    }

    public static void magnify(int[] xs, double factor) {
        if (factor == 1)
            return;
        for (int i = 0; i < xs.length; i++)
            xs[i] = (int) (xs[i] * factor);
    }

    private void rotate(int[] xs, int[] ys, double angle) {
        double angleRad = Math.toRadians(angle);
        for (int i = 0; i < xs.length; i++) {
            int x = xs[i];
            int y = ys[i];
            double len = Math.sqrt(x * x + y * y);
            // Negating y turns screen coordinates, where y points down, into math orientation, so
            // a positive angle turns points counterclockwise on screen. At 90 degrees the tip
            // (50,0) becomes (0,-50).
            double newAngle = Math.atan2(-y, x) + angleRad;
            xs[i] = (int) (Math.cos(newAngle) * len);
            ys[i] = (int) (-Math.sin(newAngle) * len);
        }
    }

    private BitmapMask createExtentArrowMask(int length, double angle) {
        // The extent square is at least 20 pixels and its stroke at least 20 thick. Example: a
        // 40-pixel arrow gets a 40-pixel square and a 20-pixel stroke.
        int largerLength = Math.max(length, 20);
        Graphics2D graphics = bufferedImage.createGraphics();
        graphics.setBackground(new Color(0xFFFFFFFF));
        graphics.clearRect(0, 0, largerLength, largerLength);
        graphics.setColor(new Color(0x00000001));
        int width = Math.max(length / 4, 20);
        graphics.setStroke(new BasicStroke(width));
        drawLine(graphics, largerLength, angle);
        graphics.dispose();
        bufferedImage.getRGB(0, 0, largerLength, largerLength, rgbsBuffer, 0, largerLength);
        boolean[] mask = new boolean[largerLength * largerLength];
        for (int i = 0, n = largerLength * largerLength; i < n; i++)
            mask[i] = rgbsBuffer[i] != 0xFFFFFFFF;
        return new BitmapMask(mask, largerLength, largerLength);
    }

    private void drawLine(Graphics g, int size, double angle) {
        int radius = size / 2;
        double angleRad = Math.toRadians(angle);
        // The line runs through the centre along the angle, with dy negated for screen y. Example:
        // size 40 at angle 0 gives (0,20) to (40,20).
        int dx = (int) (radius * Math.cos(angleRad));
        int dy = -(int) (radius * Math.sin(angleRad));
        int x = radius;
        int y = radius;
        g.drawLine(x - dx, y - dy, x + dx, y + dy);
    }
}
