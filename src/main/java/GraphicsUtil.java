/*
 * Drawing helpers for a 240x320 screen: outlined text, filled rectangles, soft key icons and a
 * direction arrow, with images loaded into Assets fields on first use. drawArrow turns a direction
 * into a transform code and hands it to drawRotatedImage. drawRotatedImage aligns the target point
 * with alignHorizontal and alignVertical, clips to the region, draws through the Nokia
 * DirectGraphics transform and then resets the clip to the whole screen. The directGraphics field
 * holds a value only during one drawRotatedImage call.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** provide some methods used for drawing image */
public class GraphicsUtil {
		
	public static DirectGraphics directGraphics = null;

	/**
	 * Draws the text four times in shadowColor, offset one pixel left, right, up and down, then
	 * once in bodyColor on top, giving a one-pixel outline; g is left set to bodyColor.
	 */
	public static void drawBorderedString(Graphics g, String str, int x, int y, int shadowColor, int bodyColor, int anchor) {
		// draw an outline along the edges

		g.setColor(shadowColor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);

		// now, the main part of font
		g.setColor(bodyColor);
		g.drawString(str, x, y, anchor);
	}

	public static void fillColorRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/**
	 * draw the soft key icons in the bottom corners of the screen
	 */
	public static void drawSoftKeyIcons(Graphics g, int subIcon, int softKeyLeft, int softKeyRight) {

		if (subIcon == 1) {
			if (Assets.iconSub == null) {
				Assets.iconSub = Assets.loadImage("icon_sub");
			}
			// Placed flush with the bottom-left corner of a 320-pixel-high screen, the same spot
			// used for the yes icon.
			g.drawImage(Assets.iconSub, 0, 320 - Assets.iconSub.getHeight(), Graphics.LEFT | Graphics.TOP);
		}

		if (softKeyLeft == 1) {
			if (Assets.yesIcon == null) {
				Assets.yesIcon = Assets.loadImage("yes");
			}
			g.drawImage(Assets.yesIcon, 0, 320 - Assets.yesIcon.getHeight(), Graphics.LEFT | Graphics.TOP);
		}

		if (softKeyRight == 1) {
			if (Assets.noIcon == null) {
				Assets.noIcon = Assets.loadImage("no");
			}
			// Right-aligned against the 240-pixel screen width and bottom-aligned like the other
			// icons.
			g.drawImage(Assets.noIcon, 240 - Assets.noIcon.getWidth(), 320 - Assets.noIcon.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
	}

	/** draw a direction arrow */
	public static void drawArrow(Graphics g, int xx, int yy, byte dir) {
		if (Assets.arrowLeft == null)
			Assets.arrowLeft = Assets.loadImage("ArrowLeft");

		// Direction values 0 to 3 choose a transform for the left-arrow image; any other value
		// keeps 0 and draws it unchanged.
		int nFace = 0;
		switch (dir) {
		case 0:
			nFace = 5; // rotate 270
			break;
		case 1:
			nFace = 6; // rotate 90
			break;
		case 2:
			nFace = 0; // as is
			break;
		case 3:
			nFace = 2; // flip horizontal
			break;
		default:
			break;
		}
		drawRotatedImage(g, Assets.arrowLeft, 0, 0, Assets.arrowLeft.getWidth(), Assets.arrowLeft.getHeight(), nFace, xx, yy, Graphics.LEFT, Graphics.TOP);
	}

	/** obtain the horizontal anchor position */
	public static int alignHorizontal(int anchor, int x, int w) {
		// The anchor is compared exactly, so combined flags such as HCENTER|TOP fall to the
		// default and leave x unchanged; for HCENTER with x 100 and w 30 the result is 85.
		switch (anchor) {
		case Graphics.HCENTER:
			x -= w / 2;
			break;
		case Graphics.RIGHT:
			x -= w;
			break;
		default:
			break;
		}
		return x;
	}

	/** obtain the vertical ancho position */
	public static int alignVertical(int anchor, int y, int h) {
		switch (anchor) {
		case Graphics.VCENTER:
			y -= h / 2;
			break;
		case Graphics.BOTTOM:
			y -= h;
			break;
		default:
			break;
		}
		return y;
	}

	/**
	 * draw a region of an image transformed: 1 flip vertical, 2 flip horizontal,
	 * 3 rotate 180, 5 rotate 270, 6 rotate 90, otherwise as is
	 */
	public static void drawRotatedImage(Graphics g, Image image, int x, int y, int w, int h, int face, int x1, int y1, int align, int align2) {
		x1 = alignHorizontal(align, x1, w);
		y1 = alignVertical(align2, y1, h);

		int anchor = Graphics.TOP | Graphics.LEFT;
		// Codes 4 and above clip a region h wide and w tall, because a quarter-turn swaps the
		// footprint of the source region.
		if (face < 4) {
			g.setClip(x1, y1, w, h);
			g.clipRect(x1, y1, w, h);

		} else {
			g.setClip(x1, y1, h, w);
			g.clipRect(x1, y1, h, w);
		}
		directGraphics = DirectUtils.getDirectGraphics(g);
		switch (face) {
		case 1:
			// With a flip, the region's offset is measured from the opposite edge: an image 64
			// high with y 16 and h 16 gives 64-16-16 = 32, so the image is drawn at y1-32 to put
			// the region at y1.
			directGraphics.drawImage(image, x1 - x, y1 - (image.getHeight() - h - y), anchor, DirectGraphics.FLIP_VERTICAL);
			break;
		case 2:
			directGraphics.drawImage(image, x1 - (image.getWidth() - w - x), y1 - y, anchor, DirectGraphics.FLIP_HORIZONTAL);
			break;
		case 3:
			directGraphics.drawImage(image, x1 - (image.getWidth() - w - x), y1 - (image.getHeight() - h - y), anchor, DirectGraphics.ROTATE_180);
			break;
		case 5:
			directGraphics.drawImage(image, x1 - (image.getHeight() - h - y), y1 - x, anchor, DirectGraphics.ROTATE_270);
			break;
		case 6:
			directGraphics.drawImage(image, x1 - y, y1 - (image.getWidth() - w - x), anchor, DirectGraphics.ROTATE_90);
			break;
		default:
			directGraphics.drawImage(image, x1 - x, y1 - y, anchor, 0);
			break;
		}
		directGraphics = null;

		// Resetting to the full screen also discards any clip the caller had set before the call.
		g.setClip(0, 0, 240, 320);
	}
}
