package de.callalin.lndw_app.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.Address;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.map.marker.ClusterMarker;
import de.callalin.lndw_app.map.marker.EventMarker;
import de.callalin.lndw_app.map.marker.MultipleEventMarker;
import de.callalin.lndw_app.services.EventService;
import de.callalin.lndw_app.services.LocationService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;

/**
 * Provides functions to manipulate the overlay of mapsforge.<br>
 * <br>
 * This class holds pointers for all events in all maps, so that the correct
 * event can be found without searching for it. Furthermore, it provides
 * functions to add or remove them.<br>
 * It does all the work to add or remove Markers from or to the maps.
 */

@SuppressLint("UseSparseArrays")
public class MapOverlayService {

    private static Context context;

    // Pointer to all Bitmaps to used markers
    private static Bitmap eventBitmap;
    private static Bitmap multiBitmap;

    // Information and Pointer to certain Event-Markers
    private static HashMap<LatLong, List<Event>> multiMarker = new HashMap<LatLong, List<Event>>();
    private static HashMap<LatLong, Integer> multiMarkerIds = new HashMap<LatLong, Integer>();
    private static HashMap<Integer, Integer> detailEventIdtoMarkerId;

    private static List<Marker> allMarkers = null;
    private static MyLocationOverlay myLocationOverlay;

    private static List<Layer> tmpLayers;

    /**
     * This is the ONLY way you should add or remove event-Markers to or
     * from the mainMap.
     * 
     * This collects the markers for the given events and hands them to the
     * clusterer together with the markers of all events.
     * 
     * @param events
     *            the events to add to the map.
     */
    public static void showMainEvents(List<Event> events) {
        // The full marker list is built once and reused; resetMarkers sets it back to null so the
        // next call rebuilds it from all events in the database.
        if (allMarkers == null || allMarkers.size() == 0) {
            try {
                // On an SQLException allMarkers keeps its previous value, which may still be null
                // when it is handed to the clusterer.
                allMarkers = getAllMarkers(EventService.getInstance(context)
                        .findAll());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Only markers of events already registered in multiMarker are found, so this list is
        // empty until addAllEventsToMainMap has run. It is collected after the full list, which
        // sets the shared markers to all their events, so these keep just the given events.
        List<Marker> markers = getAllMarkers(events);

        // The shown events and the full set of markers are both handed to the clusterer, which
        // decides how they appear on the main map.
        MapClusterer.cluster(context, markers, allMarkers);
    }

    private static void hideOrRemoveAllMarker(Layers layers, boolean hide) {
        for (Layer l : layers) {
            // Exact class comparison: subclasses of these marker types are neither hidden nor
            // removed.
            if (l.getClass() == EventMarker.class
                    || l.getClass() == MultipleEventMarker.class
                    || l.getClass() == ClusterMarker.class) {
                if (hide) {
                    l.setVisible(false);
                } else {
                    // Removing from the collection being iterated; whether this is allowed depends
                    // on how Layers iterates.
                    layers.remove(l);
                }
            }
        }
    }

    protected static void hideAllMarker(Layers layers) {
        hideOrRemoveAllMarker(layers, true);
    }

    public static void showDetailEvent(Context newContext, Event e) {
        LayerManager layerManager = MapCreationService.getDetailMap()
                .getLayerManager();
        Layers layers = layerManager.getLayers();
        // addDetailMarker hides all markers itself as well, so this first hide is repeated.
        hideAllMarker(layers);
        addDetailMarker(e);
    }

    /**
     * This is the ONLY way you can (and should) show one event-Marker on the
     * detail-map.
     * 
     * @param e
     *            the event whose marker is shown.
     */
    private static void addDetailMarker(Event e) {
        LayerManager layerManager = MapCreationService.getDetailMap()
                .getLayerManager();
        Layers layers = layerManager.getLayers();
        hideAllMarker(layers);
        // The stored value is the layer index the marker had when it was added, so it stays
        // correct only while no layer before it is removed or inserted. An event without an
        // address has no entry and so no marker to show.
        Integer index = detailEventIdtoMarkerId.get(e.getId());
        if (index != null) {
            layers.get(index).setVisible(true);
        }
    }

    private static void removeAllMarker(Layers layers) {
        hideOrRemoveAllMarker(layers, false);
    }

    /**
     * This is the ONLY way you should remove all event-Markers from a map.
     * 
     * @param mv
     *            the mapview to remove the markers from.
     */
    public static void removeAllMarker(MapView mv) {
        removeAllMarker(mv.getLayerManager().getLayers());
    }

    /**
     * This is the ONLY way you should ever add event-Markers to a map.<br>
     * <br>
     * 
     * This also make sure the pointers to the markers in all maps are correct
     * and the map can be used efficient (so that you can for example use
     * {@link #addDetailMarker(Event)} because you know where it is and you also
     * know it's an EventMarker and not an other layer.
     */
    public static void addAllEventsToMainMap() {
        // Both maps are rebuilt from scratch; multiMarker is refilled by createEventMarker in the
        // loop below.
        multiMarkerIds.clear();
        multiMarker.clear();
        MapView mapView = MapCreationService.getMainMap();
        MapView detailMap = MapCreationService.getDetailMap();
        try {
            EventService eventService = EventService.getInstance(context);
            List<Event> events = eventService.findAll();

            LocationService locationService = LocationService
                    .getInstance(context);
            HashMap<Integer, Address> addressHM = locationService
                    .getAddressIDtoAddressArray();
            SparseIntArray eventIdToAddressId = locationService
                    .getEventIDtoAddressID(events);
            /**
             * Add the markers to the mapview, save pointers to the markers.
             */
            Layers layers = detailMap.getLayerManager().getLayers();
            if (events != null) {
                // The event-to-index map is replaced only when events is non-null; otherwise the
                // old mapping stays in place.
                detailEventIdtoMarkerId = new HashMap<Integer, Integer>(events
                        .size());
                for (Event e : events) {
                    // SparseIntArray.get returns 0 for an unknown event id, so such an event is
                    // looked up under address id 0.
                    Address address = addressHM.get(eventIdToAddressId.get(e
                            .getId()));
                    if (address != null) {
                        EventMarker marker = MapOverlayService
                                .createEventMarker(address, e);

                        // The index is taken before the add, so it equals the position the marker
                        // is given in the detail map's layers.
                        detailEventIdtoMarkerId.put(e.getId(), layers.size());
                        layers.add(marker);
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        LayerManager layerManager = mapView.getLayerManager();
        Layers layers = layerManager.getLayers();

        // Events at each location are sorted by their natural order, which sets the item order of
        // the tap dialog.
        for (List<Event> list : multiMarker.values()) {
            Collections.sort(list);
        }

        for (LatLong latLong : multiMarker.keySet()) {

            // Every location gets a multi-event marker, even one with a single event. The vertical
            // offset of minus half the bitmap height lifts the image so its bottom edge sits on
            // the point.
            MultipleEventMarker marker = new MultipleEventMarker(context,
                    multiMarker.get(latLong), latLong, multiBitmap, 0,
                    -multiBitmap.getHeight() / 2);

            // Main-map layer index for this location, later read back by getAllMarkers.
            multiMarkerIds.put(latLong, layers.size());
            layers.add(marker);
        }

        layerManager.redrawLayers();
    }

    public static void addLocationOverlay() {
        // Setting MyLocationOverlay
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.marker_red);
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        myLocationOverlay = new MyLocationOverlay(context,
                MapCreationService.getMainMap().getModel().mapViewPosition,
                bitmap);
        // Snap-to-location makes the map follow the device position as it changes, once location
        // updates are on.
        myLocationOverlay.setSnapToLocationEnabled(true);
        myLocationOverlay.enableMyLocation(true);
        MapCreationService.getMainMap().getLayerManager().getLayers()
                .add(myLocationOverlay);
    }

    /**
     * Creates one marker from the event and adds it to the MultiMarker block.
     * 
     * @param address
     *            The address of the Event.
     * @param e
     *            The Event.
     * @return the marker for the event.
     */
    private static EventMarker createEventMarker(Address address, Event e) {

        // Bitmaps are loaded only on the first call and reused for every marker after that.
        initMarkerBitmap();

        double latitude = address.getLatitude();
        double longitude = address.getLongitude();

        LatLong latLong = new LatLong(latitude, longitude);
        // LatLong is used as the key, so events whose addresses share exact coordinates end up in
        // one group.
        if (multiMarker.get(latLong) == null)
            multiMarker.put(latLong, new ArrayList<Event>());

        multiMarker.get(latLong).add(e);

        return new EventMarker(context, e.getId(), latLong, eventBitmap, 0,
                -eventBitmap.getHeight() / 2);
    }

    /**
     * Initializes the bitmaps for the marker.
     */
    private static void initMarkerBitmap() {
        if (eventBitmap == null) {
            // Load the marker-pictures
            Drawable drawable_marker = context.getResources().getDrawable(
                    R.drawable.marker_blue);
            eventBitmap = AndroidGraphicFactory
                    .convertToBitmap(drawable_marker);
        }
        if (multiBitmap == null) {
            multiBitmap = AndroidGraphicFactory.convertToBitmap(context
                    .getResources().getDrawable(R.drawable.marker_green));
        }

    }

    public static void removeAllLayers(MapView mapView) {
        // Keeps the removed layers so reAddAllLayers can restore them later in the same order.
        if (tmpLayers == null) {
            tmpLayers = new ArrayList<Layer>();
        } else {
            tmpLayers.clear();
        }

        Layers llayers = mapView.getLayerManager().getLayers();
        for (Layer layer : llayers) {
            tmpLayers.add(layer);
            // Removes from the collection while iterating over it.
            llayers.remove(layer);
        }
    }

    public static void reAddAllLayers(MapView mapView) {
        LayerManager lm = mapView.getLayerManager();
        Layers llayers = lm.getLayers();
        if (tmpLayers == null) {
            tmpLayers = new ArrayList<Layer>();
        }
        while (tmpLayers.size() > 0) {
            // remove(0) already takes the layer out of the list, so the second remove is normally
            // a no-op.
            Layer l = tmpLayers.remove(0);
            llayers.add(l);
            tmpLayers.remove(l);
        }

        lm.redrawLayers();
    }

    public static void addAllLayers(Context newContext, MapView mainMap) {
        // The context has to be set first, because every later step loads resources or services
        // through it.
        MapOverlayService.context = newContext;
        // The base map layer is added before the overlays so they are drawn above it.
        MapCreationService.addMainMapLayer();

        MapOverlayService.addBusRoutesToMap(mainMap);
        MapOverlayService.addAllEventsToMainMap();
        MapOverlayService.addLocationOverlay();
        mainMap.getLayerManager().redrawLayers();
    }

    /**
     * Adds the bus routes and bus stops to the map.
     */
    protected static void addBusRoutesToMap(MapView mapView) {
        for (Polyline route : BusRoutesService.getInstance(context)
                .getBusRoutes()) {
            mapView.getLayerManager().getLayers().add(route);
        }
        for (Marker marker : BusRoutesService.getInstance(context)
                .getBusStops()) {
            mapView.getLayerManager().getLayers().add(marker);
        }
    }

    /**
     * Returns the multiple-event markers of the main map that contain events
     * from the given list, each set to just those events.
     * 
     * @param events
     *            The list of events.
     * @return the matching markers.
     */
    private static List<Marker> getAllMarkers(List<Event> events) {
        List<Marker> markers = new ArrayList<Marker>();
        LayerManager layerManager = MapCreationService.getMainMap()
                .getLayerManager();
        Layers layers = layerManager.getLayers();
        for (LatLong latLong : multiMarker.keySet()) {
            List<Event> tmpEvents = new ArrayList<Event>(
                    multiMarker.get(latLong));
            // Keeps only the events at this location that are also in the given list; this relies
            // on Event equality.
            tmpEvents.retainAll(events);
            if (tmpEvents.size() > 0) {
                try {
                    // Any failure here, such as a missing index or a layer of another type, is
                    // silently ignored and the location is skipped.
                    MultipleEventMarker mem = (MultipleEventMarker) layers
                            .get(multiMarkerIds.get(latLong));
                    // This changes the shared marker itself, so its tap dialog afterwards lists
                    // only the filtered events.
                    mem.setEvents(tmpEvents);
                    markers.add(mem);
                } catch (Exception e) {
                }
            }
        }

        return markers;
    }

    public static void resetMarkers() {
        allMarkers = null;

    }
}
