package de.callalin.lndw_app.map.marker;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * A marker representing a Bus Station (Berlin: U-Bahn, S-Bahn).
 */
public class BusStopMarker extends Marker {

    /**
     * A plain marker; the offsets shift the bitmap relative to its position in pixels.
     */
    public BusStopMarker(LatLong latLong, Bitmap bitmap,
            int horizontalOffset, int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
    }
}
