// Stand-in for mapsforge's Android module class org.mapsforge.map.android.util.AndroidUtil at the
// 0.4.3 API, which is not served by any repository. Written for this app; it holds only the
// members the app calls.
package org.mapsforge.map.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.cache.TileCache;

/**
 * Helpers that tie mapsforge to Android.
 */
public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Creates a tile cache in memory large enough for the tiles of one frame on this device's
     * screen. Nothing is written to storage, so the id names the cache but does not locate it.
     *
     * @param c
     *            the context whose display metrics give the screen size.
     * @param id
     *            the name of the cache.
     * @param tileSize
     *            the side of a tile in pixels.
     * @param screenRatio
     *            the share of the screen area the map view covers, e.g. 1 for the whole screen.
     * @param overdraw
     *            the factor by which the frame exceeds the view on each side.
     * @return a new in-memory tile cache.
     */
    public static TileCache createTileCache(Context c, String id, int tileSize, float screenRatio,
            double overdraw) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // The longer side is used for both directions, so a rotated screen still fits. The frame
        // side is scaled by overdraw and by the square root of the area ratio; one extra tile on
        // each edge covers tiles that are cut by the border.
        int screenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        double frameSide = screenSide * overdraw * Math.sqrt(screenRatio);
        int tilesPerSide = (int) Math.ceil(frameSide / tileSize) + 2;
        // The cache is memory only, unlike mapsforge's version, which also keeps tiles in a file
        // cache on external storage.
        return new InMemoryTileCache(tilesPerSide * tilesPerSide);
    }
}
