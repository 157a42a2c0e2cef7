package org.mapsforge.map.awt;

import java.io.IOException;
import java.io.InputStream;

import org.mapsforge.core.graphics.TileBitmap;

/**
 * An AWT-specific {@link TileBitmap} implementation.
 */
public class AwtTileBitmap extends AwtBitmap implements TileBitmap {

	/**
	 * @param inputStream
	 *            the contents of the new tile bitmap.
	 * @throws IOException
	 *             if the bitmap cannot be created.
	 */
	AwtTileBitmap(InputStream inputStream) throws IOException {
		super(inputStream);
	}

	/**
	 * @param tileSize
	 *            the width and height of the tile bitmap in pixels.
	 */
	AwtTileBitmap(int tileSize) {
		// Tiles are square, so one size sets both width and height, e.g. 256 gives a 256 by 256
		// bitmap.
		super(tileSize, tileSize);
	}
}
