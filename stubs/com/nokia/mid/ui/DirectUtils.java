package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands DirectGraphics
 * drawing on to MIDP 2.0's Graphics.drawRegion with the matching Sprite transform.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
			}
		};
	}

	static int transform(int manipulation) {
		switch (manipulation) {
		case DirectGraphics.FLIP_HORIZONTAL:
			return Sprite.TRANS_MIRROR;
		case DirectGraphics.FLIP_VERTICAL:
			return Sprite.TRANS_MIRROR_ROT180;
		case DirectGraphics.ROTATE_90:
			return Sprite.TRANS_ROT270;
		case DirectGraphics.ROTATE_180:
			return Sprite.TRANS_ROT180;
		case DirectGraphics.ROTATE_270:
			return Sprite.TRANS_ROT90;
		default:
			return Sprite.TRANS_NONE;
		}
	}
}
