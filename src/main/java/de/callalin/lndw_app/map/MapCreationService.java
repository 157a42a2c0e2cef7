package de.callalin.lndw_app.map;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.model.common.Observer;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

/**
 * Class which aims to initialize both maps
 */
public class MapCreationService {

	/**
	 * Static state shared by both maps; createInstance() must run before any other method is used.
	 */
	private static Context context;

	private static MapView mainMap;

	private static HashMap<String, TileCache> tileCaches = new HashMap<String, TileCache>();

	private static HashMap<String, TileCache> backupTileCaches = new HashMap<String, TileCache>();

	private static MapCreationService instance;

	private static MapView detailMap;

	private MapCreationService(Context con, MapView mapView) {
		context = con;
	}

	/**
	 * Initialize the CreationService with the Activity calling it and the MapView
	 * which should display the MainMap
	 * 
	 * @param con
	 *            Activity calling the CreationService
	 * @param mapView
	 *            Map with initialized MapViewPosition and TileSize etc.
	 */
	public static void createInstance(Context con, MapView mapView) {
		instance = new MapCreationService(con, mapView);
		mainMap = mapView;
		initializeMaps();
	}

	public static MapCreationService getInstance() {
		return instance;
	}

	/**
	 * Method which initialize both maps
	 */
	private static void initializeMaps() {
		// The detail map gets its own tile layer and the bus routes; only the main map gets the
		// zoom observer and all other overlays.
		detailMap = new MapView(context.getApplicationContext());
		addDetailMapLayer();
		mainMap.setClickable(true);
		mainMap.getMapScaleBar().setVisible(true);
		mainMap.setDrawingCacheEnabled(true);
		detailMap.setClickable(false);
		detailMap.getMapScaleBar().setVisible(false);
		detailMap.setDrawingCacheEnabled(true);
		MapOverlayService.addBusRoutesToMap(detailMap);
		initMainMapViewPosition(mainMap);
		MapOverlayService.addAllLayers(context, mainMap);
		mainMap.getLayerManager().redrawLayers();
	}

	/**
	 * Method which gets the dahlem.map file, copying it from the assets if needed
	 * 
	 * @param context
	 *            Context used to locate the external files directory and the assets
	 * @return File which contains the map of dahlem
	 */
	public static File getMapFile(Context context) {
		// getMapFile() returns the same path even if copying failed; a copy that failed partway is
		// deleted, so the file is missing then and the next call copies it again.
		Log.w("file", context.getExternalFilesDir(null).getAbsolutePath());
		File mapFile = new File(context.getExternalFilesDir(null), "dahlem.map");
		// The asset is copied only once; after that the copy in external storage is reused.
		if (!mapFile.isFile()) {
			try {
				storeMapFileInExternalStorage(context.getAssets().open("dahlem.map"),
						new FileOutputStream(mapFile));
			} catch (IOException e) {
				e.printStackTrace();
				mapFile.delete();
			}
		}
		return mapFile;
	}

	/**
	 * Initialize the Mainmap and add its map layer
	 */
	protected static void addMainMapLayer() {
		Layers layers = mainMap.getLayerManager().getLayers();
		TileCache tileCache = createTileCache(mainMap);
		initMainMapViewPosition(mainMap);
		TileRendererLayer mapLayer = createTileRendererLayer(tileCache, mainMap.getModel().mapViewPosition,
				getMapFile(context));
		layers.add(mapLayer);

	}

	/**
	 * Initialize the Detailmap and add its map layer
	 */
	private static void addDetailMapLayer() {
		Layers layers = detailMap.getLayerManager().getLayers();
		TileCache tileCache = createTileCache(detailMap);
		TileRendererLayer mapLayer = createTileRendererLayer(tileCache, detailMap.getModel().mapViewPosition,
				getMapFile(context));
		layers.add(mapLayer);

	}

	/**
	 * Write a mapFile to into the externalStorage
	 * 
	 * @param inputStream
	 *            InputStream which contains the mapFile
	 * @param outputStream
	 *            OutputStream which contains the wanted location of the mapFile
	 */
	private static void storeMapFileInExternalStorage(InputStream inputStream, OutputStream outputStream)
			throws IOException {
		InputStream in = new BufferedInputStream(inputStream);
		OutputStream out = new BufferedOutputStream(outputStream);

		try {
			// Copies byte by byte through buffered streams; the streams are closed in any case and
			// an error reaches the caller.
			int b = in.read();
			while (b != -1) {
				out.write(b);
				b = in.read();
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Creates a TileRendererLayer which contains the complete rendering structure of the Map
	 * 
	 * @param tileCache
	 *            The Cache which contains the tiles used for rendering
	 * @param mapViewPosition
	 *            The viewPosition of the map which needs to be rendered
	 * @param mapFile
	 *            The mapFile from which the MapTiles get loaded
	 * @return The new TileRendererLayer which contains the tiles, needed for rendering
	 */
	private static TileRendererLayer createTileRendererLayer(TileCache tileCache,
			MapViewPosition mapViewPosition, File mapFile) {
		// The argument false is passed to the layer constructor; the render theme and the 1.5 text
		// scale are applied to both maps.
		TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapViewPosition, false,
				AndroidGraphicFactory.INSTANCE);
		tileRendererLayer.setMapFile(mapFile);
		tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
		tileRendererLayer.setTextScale(1.5f);
		return tileRendererLayer;
	}

	/**
	 * Initialize the MainMap: reclusters on zoom changes and sets the start position
	 * 
	 * @param mapView
	 *            The map which needs initialization
	 */
	private static void initMainMapViewPosition(MapView mapView) {
		final MapViewPosition mapViewPosition = mapView.getModel().mapViewPosition;
		mapViewPosition.addObserver(new Observer() {
			// Zoom levels are boxed Bytes, and Byte.valueOf caches every byte value, so comparing
			// them with != checks whether the level changed.
			Byte newZoom;
			Byte oldZoom = mapViewPosition.getZoomLevel();

			@Override
			public void onChange() {

				// Locks on the current oldZoom object, which is replaced inside the block, so
				// calls do not all share one lock.
				synchronized (oldZoom) {

					newZoom = mapViewPosition.getZoomLevel();

					// Only a real zoom change reclusters; repeated position updates at the same
					// zoom return early.
					if (oldZoom != null && oldZoom != newZoom) {
						oldZoom = newZoom;
					} else {
						return;
					}

					Log.w("zzom", "changed");
					Log.w("zzom", Byte.toString(newZoom));

					if (MapClusterer.isInitialized()) {
						MapClusterer.recluster(newZoom);
					}
				}
			}
		});

		// Start view: the campus at zoom 15, limited to the bounding box set in
		// setMapViewPosition().
		setMapViewPosition(mapView, new LatLong(52.45608, 13.29748), (byte) 15);

	}

	/**
	 * Method which helps to determine the ViewPosition of a MapView
	 * 
	 * @param mapView
	 *            The MapView which gets his ViewPosition changed.
	 * @param location
	 *            The center of the Map on the display
	 * @param zoomLevel
	 *            The level of Zoom of the map
	 */
	public static void setMapViewPosition(MapView mapView, LatLong location, byte zoomLevel) {
		MapViewPosition mapViewPosition = mapView.getModel().mapViewPosition;
		mapViewPosition.setMapPosition(new MapPosition(location, zoomLevel));
		// Every call also sets the map limit, so panning stays inside this fixed area.
		mapViewPosition.setMapLimit(new BoundingBox(52.42429, 13.27066, 52.46882, 13.36082));
	}

	/**
	 * Helps to change the current TileCache, which is previous saved, and saves the current TileCache for a
	 * later use.
	 * 
	 * @param tag
	 *            Identifier for wanted TileCache
	 */
	public static void changeTileCache(String tag) {

		// On the first swap for a tag the backup is seeded with the active cache, so that first
		// swap changes nothing.
		if (backupTileCaches.get(tag) == null) {
			backupTileCaches.put(tag, tileCaches.get(tag));
		}

		// Swaps the active and backup caches for the tag; calling it twice restores the first
		// state.
		final TileCache tmp = backupTileCaches.get(tag);
		backupTileCaches.put(tag, tileCaches.get(tag));
		tileCaches.put(tag, tmp);
	}

	/**
	 * Creates a simple TileCache for a specific MapView
	 * 
	 * @param mapView
	 *            Which MapView should be used? (main or detail)
	 * @return The created TileCache
	 */
	public static TileCache createTileCache(MapView mapView) {
		TileCache tileCache = AndroidUtil.createTileCache(context, getPersistableId(),
				mapView.getModel().displayModel.getTileSize(), 1f, mapView.getModel().frameBufferModel
						.getOverdrawFactor());
		return tileCache;
	}

	/**
	 * Identifier of the tile cache, derived from the context's class name
	 */
	public static String getPersistableId() {
		// Two contexts of the same class share a cache id, and so share persisted tiles.
		return context.getClass().getSimpleName();
	}

	/**
	 * Getter for detailed map
	 * 
	 * @return MapView of the detailedMap
	 */
	public static MapView getDetailMap() {
		return detailMap;
	}

	/**
	 * Getter for main map
	 * 
	 * @return MapView of the mainMap
	 */
	public static MapView getMainMap() {
		return mainMap;
	}

}
