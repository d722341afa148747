/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no package
 * registry serves: the members the game calls, drawing for real on the MIDP Graphics. Each call
 * draws an ARGB image, so alpha is blended and the Graphics' clip holds.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
	/** Alpha in bits 12-15, red 8-11, green 4-7, blue 0-3; 444 is the same without alpha. */
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * The manipulation argument is ignored here, unlike Nokia's DirectGraphics, which flips or
	 * rotates by it; every format other than 4444 is read as 444.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format) {
		boolean alpha = transparency && format == TYPE_USHORT_4444_ARGB;
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = pixels[offset + row * scanlength + col];
				argb[row * width + col] = nibble(alpha ? p >> 12 : 15, 24)
						| nibble(p >> 8, 16) | nibble(p >> 4, 8) | nibble(p, 0);
			}
		}
		draw(argb, x, y, width, height);
	}

	/** Fills the polygon's inside (even-odd rule, sampled at pixel centres) in an ARGB colour. */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
			int argbColor) {
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			left = Math.min(left, xPoints[xOffset + i]);
			right = Math.max(right, xPoints[xOffset + i]);
			top = Math.min(top, yPoints[yOffset + i]);
			bottom = Math.max(bottom, yPoints[yOffset + i]);
		}
		int width = right - left, height = bottom - top;
		if (width <= 0 || height <= 0)
			return;
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			double py = top + row + 0.5;
			for (int col = 0; col < width; col++) {
				double px = left + col + 0.5;
				boolean inside = false;
				for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
					int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
					int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
					if ((yi > py) != (yj > py) && px < xi + (py - yi) * (xj - xi) / (yj - yi))
						inside = !inside;
				}
				if (inside)
					argb[row * width + col] = argbColor;
			}
		}
		draw(argb, left, top, width, height);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
		fillPolygon(new int[] { x1, x2, x3 }, 0, new int[] { y1, y2, y3 }, 0, 3, argbColor);
	}

	private static int nibble(int value, int shift) {
		return (value & 15) * 17 << shift;
	}

	private void draw(int[] argb, int x, int y, int width, int height) {
		g.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
