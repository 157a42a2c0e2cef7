// Stand-in for mapsforge's Android module class org.mapsforge.map.android.layer.MyLocationOverlay
// at the 0.4.3 API, which is not served by any repository. Written for this app; it holds only the
// members the app calls.
package org.mapsforge.map.android.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.MapViewPosition;

/**
 * Layer that marks the device's location with a bitmap and, when snapping is enabled, keeps the map
 * centred on it. Locations come from the GPS and network providers once enableMyLocation is called;
 * until the first one it draws nothing.
 */
public class MyLocationOverlay extends Layer implements LocationListener {

    private final LocationManager locationManager;

    private final MapViewPosition mapViewPosition;

    private final Marker marker;

    private boolean snapToLocationEnabled;

    private boolean centerAtFirstFix;

    /**
     * @param context
     *            the context the location service is taken from.
     * @param mapViewPosition
     *            the position that snapping moves.
     * @param bitmap
     *            the bitmap marking the location.
     */
    public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapViewPosition = mapViewPosition;
        this.marker = new Marker(null, bitmap, 0, 0);
    }

    /**
     * @param snapToLocationEnabled
     *            whether the map should follow the location.
     */
    public void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        this.snapToLocationEnabled = snapToLocationEnabled;
    }

    /**
     * Starts location updates from the GPS and network providers.
     * 
     * @param centerAtFirstFix
     *            whether the map is centred on the first location even without snapping.
     */
    public synchronized void enableMyLocation(boolean centerAtFirstFix) {
        this.centerAtFirstFix = centerAtFirstFix;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        LatLong latLong = new LatLong(location.getLatitude(), location.getLongitude());
        marker.setLatLong(latLong);
        if (snapToLocationEnabled || centerAtFirstFix) {
            centerAtFirstFix = false;
            mapViewPosition.setCenter(latLong);
        }
        requestRedraw();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        // Only the marker is drawn. mapsforge's overlay also draws a circle showing the location's
        // accuracy.
        marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
    }
}
