import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the tile map through a wrapping off-screen cache. Each map tile has a fixed cache slot,
 * its pixel position modulo the cache size, so scrolling repaints only newly exposed rows and
 * columns.
 */
public class MapRenderer
{
	/** tile range currently held in the cache buffer */
	public static int cacheStartX, cacheEndX, cacheStartY, cacheEndY;
	public static String tilesetName = "";
	public static String levelTitle = "";
	public static String mapResourceName = "";
	/** when set, the whole cache buffer is rebuilt on the next update */
	public static boolean cacheDirty = false;
	// tileset image
	public static Image tileImage = null;
	public static int tilesPerRow;
	// width & height of a tile
	public static byte tileHeight = 16, tileWidth = 16;
	// scratch buffer
	public static byte[] scratchBytes = new byte[4];
	public static byte[] tileIds = null, tileFlags = null;
	// the map width & height
	public static int mapHeight = 0, mapWidth = 0;

	/** single tile buffer, used for drawing transformed tiles */
	public static Image tileBuffer = null;
	public static Graphics tileBufferGraphics = null;

	/** cache screen buffer image size */
	public static int cacheWidth = 0, cacheHeight = 0;

	/** map view port width & height */
	public static int viewWidth = 0, viewHeight = 0;

	/** we use a off screen buffer to buffer the tiles */
	public static Image cacheImage = null;
	public static Graphics cacheGraphics = null;
	public static DirectGraphics cacheDirectGraphics;

	/** object lists */
	public static Vector[] objectLists = null;

	/** init the view buffers */
	public static void initView(int screenW, int screenH)
	{
		// make sure w & h are divisible by tile's w & h
		if (screenW % tileWidth != 0)
		{
			// Rounds up to whole tiles, so 250 becomes 256; the single-subtraction wrap in
			// renderTiles needs a whole number of tiles.
			screenW = (screenW / tileWidth + 1) * tileWidth;
		}
		if (screenH % tileHeight != 0)
		{
			screenH = (screenH / tileHeight + 1) * tileHeight;
		}
		try {
			// user for copy the tile when rendering map, it is used
			// for tile rotation
			tileBuffer = Image.createImage(tileWidth, tileHeight);
			tileBufferGraphics = tileBuffer.getGraphics();
	
			viewWidth = screenW;
			viewHeight = screenH;
			// allow map scroll relative to view size
			cacheWidth = viewWidth + tileWidth * 2;
			cacheHeight = viewHeight + tileHeight * 2;
			// The view plus two tiles: a 240-pixel view with 16-pixel tiles gives 272, which is 17
			// columns, exactly the lx..rx span drawMap renders.
			cacheImage = Image.createImage(cacheWidth, cacheHeight);
			cacheGraphics = cacheImage.getGraphics();
			cacheDirectGraphics = DirectUtils.getDirectGraphics(cacheGraphics);
		} 
		catch (Exception exc) {
			exc.printStackTrace();
			System.out.println("Map.getMapInstance err!");
		}
	}

	/** load the map data and assign the tileset */
	public static boolean loadMap(String imageName) {
		boolean ret = false;
		try {
			int i;
			// Layout: one skipped byte, then four signed bytes (map width, map height, tile
			// height, tile width). Then one 16-bit id per tile, of which only the low byte is
			// kept, then one flag byte per tile.
			DataInputStream inputStream = new DataInputStream(imageName.getClass().getResourceAsStream(imageName));
			if (inputStream == null) {
				System.out.println("inputstream is null");
			}
			// skip the leading header byte
			inputStream.readByte();
			// read the map dimension and tile size
			mapWidth = inputStream.readByte();
			mapHeight = inputStream.readByte();
			tileHeight = inputStream.readByte();
			tileWidth = inputStream.readByte();

			// read tileids and properties
			int arrsize = mapWidth * mapHeight;
			byte[] tmpids = new byte[arrsize];
			byte[] tmpproperties = new byte[arrsize];
			tileIds = new byte[arrsize];
			tileFlags = new byte[arrsize];
			for (i = 0; i < arrsize; i++) {
				tmpids[i] = (byte) inputStream.readShort();
			}

			inputStream.readFully(tmpproperties);

			// commit the data
			tileIds = tmpids;
			tileFlags = tmpproperties;
			tmpids = tmpproperties = null;

			// load and assign tile image
			tileImage = null;
			System.gc();

			tileImage = Assets.mapBackground;
			mapResourceName = imageName;
			// The tileset comes from Assets, not from the map resource; 256 pixels wide with
			// 16-pixel tiles gives 16 per row.
			tilesPerRow = tileImage.getWidth() / tileWidth;
			inputStream.close();
			inputStream = null;
			ret = true;
			System.gc();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
			System.out.println("Map.loadingMapFromNewData err!");
		}
		return ret;
	}

	/** updating the map view, which is graphics buffer */
	public static void drawMap(int viewOffsetX, int viewOffsetY) {
		int td, lx, rx, ty, by;

		// calculate boundary rectangle
		lx = viewOffsetX / tileWidth; // left
		// One column more than fits, since a view that is not tile-aligned spans an extra tile.
		// For example, offset 40, view 240 and tile 16 give columns 2 to 18.
		rx = lx + (viewWidth / tileWidth) + 1; // right
		ty = viewOffsetY / tileHeight; // top
		by = ty + (viewHeight / tileHeight) + 1; // bottom

		// A rebuild also sets the cached range, so the passes below find nothing to do.
		if (cacheDirty) {
			// need to do a full rebuild of the screen cache
			cacheDirty = false;
			renderTiles(cacheGraphics, lx, ty, rx, by, true);
			cacheStartX = lx;
			cacheEndX = rx;
			cacheStartY = ty;
			cacheEndY = by;
		}

		if (cacheStartX != lx) {
			// render only the newly exposed columns
			int from, to;
			// Scrolling right paints from one past the old right edge to the new one; scrolling
			// left paints from the new left edge to one before the old one. This pass spans the
			// new rows and the row pass spans the new columns, so a diagonal move also gets its
			// corner.
			if (cacheStartX < lx) {
				from = cacheEndX + 1;
				to = rx;
			} else {
				from = lx;
				to = cacheStartX - 1;
			}

			renderTiles(cacheGraphics, from, ty, to, by, true);
			cacheStartX = lx;
			cacheEndX = rx;
		}

		if (cacheStartY != ty) {
			// render only the newly exposed rows
			int from, to;
			if (cacheStartY < ty) {
				from = cacheEndY + 1;
				to = by;
			} else {
				from = ty;
				to = cacheStartY - 1;
			}

			renderTiles(cacheGraphics, lx, from, rx, to, true);
			cacheStartY = ty;
			cacheEndY = by;
		}

		// blit cache out to screen

		// view rectangle inside the wrapping cache buffer
		lx = viewOffsetX % cacheWidth;
		ty = viewOffsetY % cacheHeight;

		// When rx is not greater than lx, the view crosses the cache's right edge. In that case
		// cacheWidth - lx equals viewWidth - rx. For example, offset 100 with a 272 cache and a
		// 240 view gives lx 100 and rx 68: a 172-pixel blit from cache x 100, then a 68-pixel blit
		// from cache x 0 placed at screen x 172.
		rx = (viewOffsetX + viewWidth) % cacheWidth;
		by = (viewOffsetY + viewHeight) % cacheHeight;

		// Always zero here.
		td = 0; // vertical bias

		// when the view does not wrap horizontally in the cache, fewer blits are needed
		if (rx > lx) {
			if (by > ty) {
				blitCache(true, lx, ty + td, viewWidth, viewHeight, 0, 0);
			} else {
				blitCache(true, lx, ty + td, viewWidth, viewHeight - by, 0, 0);
				blitCache(true, lx, 0 + td, viewWidth, by, 0, viewHeight - by);
			}
		} else {
			// otherwise, split it up into two or four blits.
			if (by > ty) {
				blitCache(true, lx, ty + td, viewWidth - rx, viewHeight, 0, 0);
				blitCache(true, 0, ty + td, rx, viewHeight, viewWidth - rx, 0);
			} else {
				blitCache(true, lx, ty + td, viewWidth - rx, viewHeight - by, 0, 0);
				blitCache(true, lx, 0 + td, viewWidth - rx, by, 0, viewHeight - by);
				blitCache(true, 0, ty + td, rx, viewHeight - by, viewWidth - rx, 0);
				blitCache(true, 0, 0 + td, rx, by, viewWidth - rx, viewHeight - by);
			}
		}
	}

	/** render the tiles of map */
	public static void renderTiles(Graphics g, int lx, int ty, int rx, int by, boolean clearRegion) {
		// Rows and columns must lie inside the map; they are not checked against mapWidth or
		// mapHeight.
		int currentTileY = ty * tileHeight % cacheHeight;
		int currentTileX;
		int imgPosX, imgPosY;
		byte tileId;
		byte flag;

		for (int row = ty; row <= by; row++) {
			currentTileX = lx * tileWidth % cacheWidth;
			for (int col = lx; col <= rx; col++) {
				tileId = tileIds[row * mapWidth + col];
				// clip to the tile cell
				g.setClip(currentTileX, currentTileY, tileWidth, tileHeight);
				g.clipRect(currentTileX, currentTileY, tileWidth, tileHeight);
				flag = tileFlags[row * mapWidth + col];
				
				// Source cell: id 37 with 16 per row and 16-pixel tiles sits at (80, 32).
				imgPosY = (tileId / tilesPerRow) * tileHeight;
				imgPosX = (tileId % tilesPerRow) * tileWidth;
				
				// The flag's high nibble selects a transform: 0x10 rotates 180, 0x20 flips
				// vertically, 0x40 flips horizontally. Any other non-zero value goes through the
				// buffer untransformed.
				if ((flag & 0xf0) == 0) {
					// The whole tileset is drawn shifted so the wanted cell lands in the clip.
					g.drawImage(tileImage, currentTileX - imgPosX, currentTileY - imgPosY, 
							Graphics.TOP | Graphics.LEFT);
				} else {
					// copy the tile into the buffer, then draw it transformed
					int rotate = 0;
					tileBufferGraphics.drawImage(tileImage, -imgPosX, -imgPosY, Graphics.TOP | Graphics.LEFT);
					switch (flag & 0xf0)
					{
					case (1 << 4):
						rotate = 3; // rotate 180
						break;

					case (2 << 4):
						rotate = 1; // flip vertical
						break;

					case (4 << 4):
						rotate = 2; // flip horizontal
						break;

					default:
						break;
					}
					GraphicsUtil.drawRotatedImage(g, tileBuffer, 0, 0, 
							tileBuffer.getWidth(), tileBuffer.getHeight(), rotate, currentTileX, currentTileY, 
							Graphics.LEFT, Graphics.TOP);
				}
				// Ids stored above 127 read back negative; such tiles are drawn, then covered in
				// black.
				if (tileId < 0) {
					// negative tile ids are painted black
					g.setColor(0x000000);
					g.fillRect(currentTileX, currentTileY, tileWidth, tileHeight);
				}
				currentTileX += tileWidth;
				if (currentTileX >= cacheWidth)
					currentTileX -= cacheWidth;
			}
			currentTileY += tileHeight;
			if (currentTileY >= cacheHeight)
				currentTileY -= cacheHeight;
		}
	}

	/** blit the cache image to out screen */
	public static void blitCache(boolean blitFront, int left, int top, int width, int height, int screenX, int screenY) {
		// Draws the whole cache shifted so its point (left, top) lands at (screenX, screenY),
		// clipped to the target rectangle.
		GameCanvas.graphics.setClip(screenX, screenY, width, height);
		GameCanvas.graphics.clipRect(screenX, screenY, width, height);
		GameCanvas.graphics.drawImage(cacheImage, screenX - left, screenY - top, Graphics.TOP | Graphics.LEFT);
	}
}
