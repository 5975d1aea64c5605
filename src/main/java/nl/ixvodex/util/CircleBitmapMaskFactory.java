/*
 * Builds boolean circle masks for a fixed list of sizes and caches each one by class index on
 * first request. Every mask is drawn into one reusable ARGB image and read back through one shared
 * pixel buffer, so each create overwrites that shared state.
 */
package nl.ixvodex.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class CircleBitmapMaskFactory {
	private final int[] rgbsBuffer;
	private final BitmapMask[] cachedMasks;
	private final BufferedImage bufferedImage;
	private final int[] symbolSizes;

	public CircleBitmapMaskFactory(final int[] symbolSizes) {
		if (symbolSizes == null)
			throw new IllegalArgumentException("symbolSizes == null");
		this.symbolSizes = symbolSizes;
		cachedMasks = new BitmapMask[symbolSizes.length];

		// The image side is five times the last entry of symbolSizes, and create draws only a
		// length by length corner of it. An empty symbolSizes throws
		// ArrayIndexOutOfBoundsException here.
		final int imageSize = 5 * symbolSizes[symbolSizes.length - 1];
		bufferedImage = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);
		rgbsBuffer = new int[imageSize * imageSize];
	}

	public final BitmapMask getMask(final int classIndex) {
		BitmapMask res = cachedMasks[classIndex];
		if (res == null) {
			final int length = symbolSizes[classIndex];
			res = create(length);
			cachedMasks[classIndex] = res;
		}
		return res;
	}

	private BitmapMask create(final int length) {
		final Graphics2D g = bufferedImage.createGraphics();
		g.setBackground(new Color(0xffffffff));
		g.clearRect(0, 0, length, length);
		g.setColor(new Color(0x00000001));
		g.setStroke(new BasicStroke(1));
		g.fillOval(0, 0, length, length);
		g.dispose();

		// The scanline stride equals length, so pixel (x, y) lands at y*length+x, the same layout
		// the mask loop reads.
		bufferedImage.getRGB(0, 0, length, length, rgbsBuffer, 0, length);

		// every pixel that is not the opaque white background belongs to the circle
		final boolean[] mask = new boolean[length * length];
		for (int i = 0, n = length * length; i < n; i++)
			mask[i] = rgbsBuffer[i] != 0xffffffff;

		return new BitmapMask(mask, length, length, null);
	}
}
