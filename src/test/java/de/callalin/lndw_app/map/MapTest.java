/*
 * Robolectric tests check the main map's layers and touch handling. Layers come from the layer
 * manager of MapCreationService.getMainMap(). markerAt finds a location marker by exact position,
 * and visible filters layers by exact class and visibility. tap projects a position to screen
 * pixels, adds a marker's vertical offset, and dispatches a down and up pair, so the tap lands
 * where the marker is drawn. Dialogs opened by taps are read through ShadowAlertDialog. Other
 * tests set the zoom, saved preferences, the device location or an extra event before checking.
 */
package de.callalin.lndw_app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import de.callalin.lndw_app.AppTestSupport;
import de.callalin.lndw_app.Map;
import de.callalin.lndw_app.ShowEvent;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.map.marker.EventMarker;
import de.callalin.lndw_app.map.marker.BusStopMarker;
import de.callalin.lndw_app.map.marker.ClusterMarker;
import de.callalin.lndw_app.map.marker.MultipleEventMarker;
import de.callalin.lndw_app.services.LocationService;
import de.callalin.lndw_app.services.PreferencesService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The map tab: a marker per event address, bus routes and stops, taps on markers and clusters.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The position of the building that both the nitrogen and the robot events share.
     */
    private static final LatLong PHYSICS = new LatLong(52.4562, 13.2970);

    @Test
    public void mapHoldsOneLocationMarkerPerAddressWithRoutesAndStops() throws Exception {
        AppTestSupport.startMap();
        // visible matches the class exactly, so subclasses of MultipleEventMarker are not counted
        // here.
        List<MultipleEventMarker> markers = visible(MultipleEventMarker.class);
        assertEquals(3, markers.size());
        assertTrue(markerAt(PHYSICS).isVisible());
        assertTrue(markerAt(new LatLong(52.4570, 13.2970)).isVisible());
        assertTrue(markerAt(new LatLong(52.4530, 13.3060)).isVisible());
        assertEquals(2, visible(Polyline.class).size());
        assertEquals(6, visible(BusStopMarker.class).size());
    }

    @Test
    public void tapOnALocationMarkerListsItsEventsAndOpensTheChosenOne() throws Exception {
        Map map = AppTestSupport.startMap();
        MultipleEventMarker marker = markerAt(PHYSICS);
        // The marker's vertical offset is passed so the tap hits its picture rather than the bare
        // position.
        tap(marker.getLatLong(), marker.getVerticalOffset());

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("In diesem Gebäude", dialog.getTitle());
        // the shared address lists both of its events
        assertEquals(List.of("Experimente mit flüssigem Stickstoff", "Wie funktioniert ein Roboter?"),
                List.of(dialog.getItems()));
        // Choosing item 1 must start ShowEvent for event id 2.
        dialog.clickOnItem(1);
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(ShowEvent.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("id", 0));
    }

    @Test
    public void zoomingOutMergesNearbyLocationsAndATapOnTheClusterZoomsIn() throws Exception {
        AppTestSupport.startMap();
        MapView mapView = MapCreationService.getMainMap();
        // Zoom level 14 is the level at which the two nearby buildings merge into one cluster.
        mapView.getModel().mapViewPosition.setZoomLevel((byte) 14);

        // the physics and the computer science building merge, the garden stays apart
        List<ClusterMarker> clusters = visible(ClusterMarker.class);
        assertEquals(1, clusters.size());
        assertEquals(1, visible(MultipleEventMarker.class).size());
        assertFalse(markerAt(PHYSICS).isVisible());
        // The cluster sits midway between the two merged buildings: (52.4562 + 52.4570) / 2 =
        // 52.4566, within 1e-6.
        assertEquals(52.4566, clusters.get(0).getLatLong().latitude, 1e-6);

        // A tap on the cluster, with no offset, must raise the zoom from 14 to 15 and split it
        // back into three markers.
        tap(clusters.get(0).getLatLong(), 0);
        assertEquals(15, mapView.getModel().mapViewPosition.getZoomLevel());
        assertTrue(markerAt(PHYSICS).isVisible());
        assertEquals(3, visible(MultipleEventMarker.class).size());
    }

    @Test
    public void aSearchLeftOnListsOnlyTheFoundEventsAtTheNextStart() throws Exception {
        // PreferencesService is initialised and an active search is saved, with group 0 checked
        // and the term "Roboter", before startMap, so the map starts with that search in place.
        PreferencesService.initialize(RuntimeEnvironment.getApplication());
        PreferencesService.saveSearchActive(true);
        PreferencesService.saveSearchGroupChecked(0, true);
        PreferencesService.saveSerchTerm("Roboter");
        AppTestSupport.startMap();
        MultipleEventMarker marker = markerAt(PHYSICS);
        tap(marker.getLatLong(), marker.getVerticalOffset());

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("Wie funktioniert ein Roboter?"), List.of(dialog.getItems()));
    }

    @Test
    public void theMapFollowsTheDevicePosition() throws Exception {
        Map map = AppTestSupport.startMap();
        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        // The location placeDevice returns is delivered through the LocationManager shadow.
        // waitFor lets the listener recentre the map.
        shadowOf(locations).simulateLocation(AppTestSupport.placeDevice(map, 52.4531, 13.3058));
        AppTestSupport.waitFor(() -> true);

        assertEquals(new LatLong(52.4531, 13.3058), MapCreationService.getMainMap().getModel().mapViewPosition.getCenter());
    }

    @Test
    public void anEventWithoutARoomHasNoRoomAndNoMarkerOnTheDetailMap() throws Exception {
        Map map = AppTestSupport.startMap();
        // Event 5 is stored through the DAO with no room set.
        Event openDoor = new Event();
        openDoor.setId(5);
        openDoor.setTitle("Tag der offenen Tür");
        DatabaseHelper.getInstance(map).getEventDao().create(openDoor);

        // Without a room, getRoomByEvent returns null, and showDetailEvent must leave no visible
        // EventMarker on the detail map.
        assertNull(LocationService.getInstance(map).getRoomByEvent(openDoor));
        MapOverlayService.showDetailEvent(map, openDoor);
        for (Layer layer : MapCreationService.getDetailMap().getLayerManager().getLayers()) {
            assertFalse(layer instanceof EventMarker && layer.isVisible());
        }
    }

    /** Taps the main map as a finger would, at the picture of a marker at this position. */
    private static void tap(LatLong latLong, int verticalOffset) throws Exception {
        MapView mapView = MapCreationService.getMainMap();
        // The projection needs a laid-out map, so the tap waits until the view has a width.
        AppTestSupport.waitFor(() -> mapView.getWidth() > 0);
        Point point = new MapViewProjection(mapView).toPixels(latLong);
        // Down and up at the same point 50 ms apart form a short press rather than a drag.
        long now = SystemClock.uptimeMillis();
        float x = (float) point.x;
        float y = (float) point.y + verticalOffset;
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.waitFor(() -> true);
    }

    /**
     * Compares positions with equals, so only an exact match is found. If there is none, an
     * AssertionError names the position.
     */
    private static MultipleEventMarker markerAt(LatLong latLong) {
        for (Layer layer : MapCreationService.getMainMap().getLayerManager().getLayers()) {
            if (layer instanceof MultipleEventMarker && ((Marker) layer).getLatLong().equals(latLong)) {
                return (MultipleEventMarker) layer;
            }
        }
        throw new AssertionError("no marker at " + latLong);
    }

    /**
     * getClass() == type excludes subclasses, unlike instanceof, so a cluster is never counted as
     * a location marker or the other way round.
     */
    private static <T extends Layer> List<T> visible(Class<T> type) {
        List<T> layers = new ArrayList<>();
        for (Layer layer : MapCreationService.getMainMap().getLayerManager().getLayers()) {
            if (layer.getClass() == type && layer.isVisible()) {
                layers.add(type.cast(layer));
            }
        }
        return layers;
    }
}
