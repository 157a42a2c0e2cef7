/*
 * Builds map overlays from XML files in the app assets. Each file under bus/routes becomes one
 * colored Polyline, and each coordinates element in the files under bus/stops becomes a
 * BusStopMarker. One shared instance keeps the Context and a single DocumentBuilder, which both
 * public methods reuse. A read or parse error is printed and ends the loop, so the caller gets
 * whatever was built before it.
 */
package de.callalin.lndw_app.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import de.callalin.lndw.R;
import de.callalin.lndw_app.map.marker.BusStopMarker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BusRoutesService {

	private final String ROUTEPREFIX = "bus/routes";
	
	private final String STOPPREFIX = "bus/stops";
	
	private Context context;
	
	private DocumentBuilder db;
	
	/**
	 * Created by the first getInstance call and then kept, so the Context passed at that first
	 * call is the one used for assets and resources from then on.
	 */
	private static BusRoutesService brs;
	
	private BusRoutesService(Context con) {
		context = con;
		brs = this;
		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// If no parser can be built, db stays null and the exception is only printed.
			e.printStackTrace();
		}
	}
	
	public static BusRoutesService getInstance(Context con) {
		if (brs == null) {
			brs = new BusRoutesService(con);
		}
		return brs;
	}
	
	public List<Polyline> getBusRoutes() {
		List<Polyline> routes = new ArrayList<Polyline>();
		try {
			String[] routeFiles = context.getAssets().list(ROUTEPREFIX);
			for (String file : routeFiles) {
				routes.add(getRoute(db.parse(context.getAssets().open(ROUTEPREFIX + "/" + file))));
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return routes;
	}
	
	private Polyline getRoute(Document document) {
		List<LatLong> latLongs = getRouteCoordinates(document);
		// The stroke gets a fixed width of 8 and its color from the document's color element.
		Polyline polyline = new Polyline(createPaint(Color.parseColor(getColor(document)),8, Style.STROKE), AndroidGraphicFactory.INSTANCE);

		for (LatLong latLong: latLongs) {
			polyline.getLatLongs().add(latLong);
		}
		
		return polyline;
	}
	
	private String getColor(Document document) {
		// Only the first color element is read, and its text must be hex digits that
		// Color.parseColor accepts once prefixed, so 0000ff becomes #0000ff.
		String color = "#" + document.getElementsByTagName("color").item(0).getTextContent();
		return color;
	}
	
	private List<LatLong> getRouteCoordinates(Document doc) {
		Node node = doc.getElementsByTagName("coordinates").item(0);
		List<LatLong> latlongs = new ArrayList<LatLong>();
		// Each line of the first coordinates element holds longitude, then latitude, so the
		// indexes are swapped: 13.29748,52.45608 becomes LatLong(52.45608, 13.29748). Blank or
		// short lines are not skipped.
		String[] lines = node.getTextContent().split("\\r?\\n");
		
		for (String s : lines) {
			String[] tmp = s.split(",");
			latlongs.add(new LatLong(Double.parseDouble(tmp[1]), Double.parseDouble(tmp[0])));
		}
		
		return latlongs;
	}
	
	private Paint createPaint(int color, int strokeWidth, Style style) {
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}

	public List<Marker> getBusStops() {

		List<Marker> stops = new ArrayList<Marker>();
		try {
			String[] stopFiles = context.getAssets().list(STOPPREFIX);
			for (String file : stopFiles) {
				// One stop file can yield many markers, so they are appended with addAll.
				stops.addAll(getStops(db.parse(context.getAssets().open(STOPPREFIX + "/" + file))));
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stops;
	}

	private List<Marker> getStops(Document doc) {

		List<Marker> stops = new ArrayList<Marker>();
		
		// The icon name is the last path segment of the first href under the element with id
		// flag_n, cut at its first dot: icons/h_green32.png gives h_green32.
		String[] iconHref = doc.getElementById("flag_n").
				getElementsByTagName("href").
				item(0).
				getTextContent().
				split("/");
		
		final Resources res = context.getResources();

		String icon = iconHref[iconHref.length - 1].split("\\.")[0];
		Drawable drawable = null;
		// Only these four names map to a drawable, and any other name leaves drawable null.
		if (icon.equals("h_blue32") ) {
			drawable = res.getDrawable(R.drawable.h_blue32);
		} else if (icon.equals("h_green32")) {
			drawable = res.getDrawable(R.drawable.h_green32);
		} else if (icon.equals("h_orange32")) {
			drawable = res.getDrawable(R.drawable.h_orange32);
		} else if (icon.equals("h_pink32")) {
			drawable = res.getDrawable(R.drawable.h_pink32);
		}

		Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
		
		NodeList coordinates = doc.getElementsByTagName("coordinates");
		
		for (int i=0; i<coordinates.getLength(); i++) {
			Node coordinate = coordinates.item(i);
			// Each coordinates element is read from its first child text node, in the same
			// longitude,latitude order as the routes.
			String[] coords = coordinate.getChildNodes().item(0).getNodeValue().split(",");
			LatLong latLong = new LatLong(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]));
			BusStopMarker stopMarker = new BusStopMarker(latLong, bitmap, 0, 0);
			stops.add(stopMarker);
		}

		return stops;

	}

}
