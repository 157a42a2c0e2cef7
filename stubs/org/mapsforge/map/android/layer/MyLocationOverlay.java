// Stand-in for mapsforge's Android module class org.mapsforge.map.android.layer.MyLocationOverlay
// at the 0.4.3 API, which is not served by any repository. Written for this app; it holds only the
// members the app calls.
package org.mapsforge.map.android.layer;

import android.content.Context;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.model.MapViewPosition;

/**
 * Layer that would mark the device's location with a bitmap and, when snapping is enabled, keep
 * the map centred on it. No location source is connected, so it has no position and draws
 * nothing.
 */
public class MyLocationOverlay extends Layer {

    private final Bitmap bitmap;

    private boolean snapToLocationEnabled;

    /**
     * @param context
     *            the context a location source would be taken from.
     * @param mapViewPosition
     *            the position that snapping would move.
     * @param bitmap
     *            the bitmap marking the location.
     */
    public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * @param snapToLocationEnabled
     *            whether the map should follow the location.
     */
    public void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        this.snapToLocationEnabled = snapToLocationEnabled;
    }

    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        // no location is known, so there is nothing to draw
    }
}
