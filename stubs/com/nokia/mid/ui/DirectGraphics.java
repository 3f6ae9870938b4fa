package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws an image turned
 * or mirrored. ROTATE_90 turns anticlockwise and ROTATE_270 clockwise.
 */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 1;
	int FLIP_VERTICAL = 2;
	int ROTATE_90 = 3;
	int ROTATE_180 = 4;
	int ROTATE_270 = 5;

	/** Draws the whole image with one manipulation, 0 for none. */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
