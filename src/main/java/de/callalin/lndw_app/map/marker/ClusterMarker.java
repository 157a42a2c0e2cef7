/*
 * Marker for a group of events that, when tapped while visible, centres the main map on the tap
 * point and zooms in by one level, consuming the tap; any other tap falls through to the base
 * Marker.
 */
package de.callalin.lndw_app.map.marker;

import de.callalin.lndw_app.map.MapCreationService;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.MapViewPosition;

/**
 * A marker representing multiple events (only shown on the main-map).
 */
public class ClusterMarker extends Marker {

    public ClusterMarker(LatLong latLong, Bitmap bitmap,
            int horizontalOffset, int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        // Hidden markers stay in the layer list, so visibility has to be checked besides the hit
        // test.
        if (this.contains(layerXY, tapXY) && isVisible()) {
            MapViewPosition mvp = MapCreationService.getMainMap().getModel().mapViewPosition;
            mvp.setCenter(tapLatLong);
            mvp.setZoomLevel((byte) (mvp.getZoomLevel() + 1));
            return true;
        }
        return super.onTap(tapLatLong, layerXY, tapXY);
    }
}
