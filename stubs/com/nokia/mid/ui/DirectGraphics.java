package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for Nokia's UI API DirectGraphics (not served by any registry): only the image draw with
 * a horizontal or vertical flip, done through Graphics.drawRegion.
 */
public class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int transform = Sprite.TRANS_NONE;
		// Nokia's API accepts combined flips and rotations; here any other value draws unflipped.
		if (manipulation == FLIP_HORIZONTAL) {
			transform = Sprite.TRANS_MIRROR;
		} else if (manipulation == FLIP_VERTICAL) {
			transform = Sprite.TRANS_MIRROR_ROT180;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
