/*
 * Groups markers that lie close together at the current zoom level, then redraws the main map's
 * overlay with one ClusterMarker per group and the other markers shown singly. cluster must run
 * first: it stores the marker lists and the Context in static fields and resets the per-zoom
 * caches that recluster reads. recluster runs a DBSCAN-style scan over allMarkers only for a zoom
 * level that has no cached result. The scan helpers share visited, clusters and singles as working
 * state, and only markers in shownMarkers are displayed.
 */
package de.callalin.lndw_app.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import de.callalin.lndw.R;
import de.callalin.lndw_app.map.marker.ClusterMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

public class MapClusterer {
	/**
	 * Markers already assigned in the current scan; regionQuery skips them.
	 */
	private static List<Marker> visited = new ArrayList<Marker>();
	private static List<Marker> allMarkers = new ArrayList<Marker>();
	private static double epsilon;
	private static List<List<Marker>> clusters;

	private static Context context;
	private static List<Marker> singles = new ArrayList<Marker>();
	private static List<Marker> shownMarkers;
	
	/**
	 * Results cached by zoom level, so returning to a level needs no new scan.
	 */
	private static SparseArray<List<List<Marker>>> zoomToClusters;
	private static SparseArray<List<Marker>> zoomToSingles;
	
	private static void dbScan() {
		for(Marker m: allMarkers) {
			if (!visited.contains(m)) {
				visited.add(m);
				List<Marker> region = regionQuery(m, allMarkers);
				//only want clusters of 2 or more
				if (region.size() >= 1) {
					expandCluster(m, region);
				} else {
					singles.add(m);
				}
			}
		}
	}

	/**
	 * Grows the cluster depth-first, so markers linked by a chain of hops no longer than epsilon
	 * end up together even when the ends lie far apart. A marker pushed twice is skipped by the
	 * visited check.
	 */
	private static void expandCluster(Marker m, List<Marker> region) {

		Stack<Marker> tmpRegion = new Stack<Marker>();
		List<Marker> cluster = new ArrayList<Marker>();
		
		cluster.add(m);
		tmpRegion.addAll(region);
		
		while(!tmpRegion.isEmpty()) {
			Marker next = tmpRegion.pop();
			if(!visited.contains(next)) {
				visited.add(next);
				cluster.add(next);
				List<Marker> list = regionQuery(next, allMarkers);
				if (list.size() >= 1) {
					tmpRegion.addAll(list);
				}
			}
		}
	
		clusters.add(cluster);
	}

	private static List<Marker> regionQuery(Marker m, List<Marker> markers) {
		List<Marker> region = new ArrayList<Marker>();

		for (Marker candidate : markers) {
			if (!visited.contains(candidate) &&
					getDistance(candidate.getLatLong(), m.getLatLong()) <= epsilon) {
				region.add(candidate);
			}
		}
		return region;
	}
	
	/**
	 * Returns the haversine term for the two points, with the coordinate values passed to Math.cos
	 * as they are, scaled by 10^7 so it can be compared with the epsilon values set in recluster.
	 */
	private static double getDistance(final LatLong from, final LatLong to) {

		double fulat = from.latitude;
		double tolat = to.latitude;
		double fulon = from.longitude;
		double tolon = to.longitude;

			double haverlat = (1 - Math.cos(tolat - fulat)) / 2;
			double haverlon = (1 - Math.cos(tolon - fulon)) / 2;
			double distance = (haverlat + Math.cos(fulat) * Math.cos(tolat)
					* haverlon);
			return distance * Math.pow(10, 7);

	}

	public static void cluster(Context newContext, List<Marker> markers, List<Marker> allMarkerList) {
		if (newContext == null) {
			return;
		}
		clusters = new ArrayList<List<Marker>>();
		shownMarkers = markers;
		allMarkers = allMarkerList;
		visited = new ArrayList<Marker>();
		// The zoom level only selects the cache key for recluster, which sets its own radius
		// before any scan.
		epsilon = MapCreationService.getMainMap().getModel().mapViewPosition.getZoomLevel();
		context = newContext;
		zoomToClusters = new SparseArray<List<List<Marker>>>();
		zoomToSingles = new SparseArray<List<Marker>>();

		recluster((int)epsilon);
	}

	public static void recluster(int newZoom) {
		LayerManager layerManager = MapCreationService.getMainMap().getLayerManager();
        final Layers layers = layerManager.getLayers();
		
		// Every zoom above 15 uses key 16 and runs no scan, so all markers are singles.
		if (newZoom > 15) {
			newZoom = 16;
			if (zoomToSingles.get(newZoom) == null || zoomToSingles.get(newZoom).isEmpty()) {
				zoomToSingles.put(newZoom, allMarkers);
				zoomToClusters.put(newZoom, new ArrayList<List<Marker>>());
			}
		} else {
			if (zoomToSingles.get(newZoom) == null || 
					zoomToClusters.get(newZoom) == null ||
					(zoomToClusters.get(newZoom).isEmpty() && zoomToSingles.get(newZoom).isEmpty())) {
				
				// The radius grows as the map zooms out, and every zoom of 10 or below uses 1250.
				switch (newZoom) {
				case 15: epsilon = 0.6; break;
				case 14: epsilon = 2.4; break;
				case 13: epsilon = 11; break;
				case 12: epsilon = 33; break;
				case 11: epsilon = 250; break;
				default: epsilon = 1250; break;
				}
				clusters = new ArrayList<List<Marker>>();
				visited.clear();
				singles = new ArrayList<Marker>();
				dbScan();
				zoomToSingles.put(newZoom, singles);
				zoomToClusters.put(newZoom, clusters);
			}
		}

		// fresh list, so the cached singles of this zoom level are never modified
		singles = new ArrayList<Marker>();
		
		Collection<Layer> cMarkers = new ArrayList<Layer>();
		
		Drawable markerDrawable = context.getResources().getDrawable(R.drawable.lndwround);
		Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(markerDrawable);
		// Five sixths of the drawable's size, so 48 becomes 40.
		bitmap.scaleTo((markerDrawable.getIntrinsicHeight()*5)/6, (markerDrawable.getIntrinsicWidth()*5)/6);

		//hide all active markers on the map
        MapOverlayService.hideAllMarker(layers);

        for (List<Marker> cluster: zoomToClusters.get(newZoom)) {
			//only showing visible markers
			List<Marker> tmpCluster = new ArrayList<Marker>(cluster);
			// Filtering a copy keeps the cached cluster intact; a cluster with at most one shown
			// member is shown as plain markers.
			tmpCluster.retainAll(shownMarkers);
			if (tmpCluster.size() <= 1) {
				singles.addAll(tmpCluster);
				continue;
			}

			// The mean position: latitudes 52.0 and 52.2 give 52.1.
			double latitude = 0, longitude = 0;

			for (Marker m : tmpCluster) {
				latitude += m.getLatLong().latitude;
				longitude += m.getLatLong().longitude;
			}

			latitude /= tmpCluster.size(); 
			longitude /= tmpCluster.size();	

			ClusterMarker cm = new ClusterMarker(new LatLong(latitude, longitude), bitmap, 0, 0);
			cMarkers.add(cm);
		}

		//adding markers to map
		layers.addAll(cMarkers);

		//showing the single markers on the map
		singles.addAll(zoomToSingles.get(newZoom));
		singles.retainAll(shownMarkers);
		// Markers are only made visible, never added, so a single that is not already in layers
		// stays off the map.
		for (Marker m: singles) {
			if(layers.indexOf(m) >= 0) {
				layers.get(layers.indexOf(m)).setVisible(true);
			}
		}
	}
	
	public static boolean isInitialized() {
		// The zoom observer in MapCreationService checks this before calling recluster.
		return !allMarkers.isEmpty() && context != null;
	}

}
