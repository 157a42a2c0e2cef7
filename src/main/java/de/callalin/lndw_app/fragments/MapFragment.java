package de.callalin.lndw_app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.callalin.lndw.R;
import de.callalin.lndw_app.map.MapCreationService;
import de.callalin.lndw_app.services.PreferencesService;
import de.callalin.lndw_app.util.SearchIndicatorOnClickListener;

import org.mapsforge.map.android.view.MapView;

/**
 * Shows the main map built by MapCreationService, with the search indicator above it while a search
 * is active.
 */
public class MapFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With attachToRoot false, the fragment manager adds the returned view to the container
		// itself.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_map,
				container, false);

		// The same map is shown again after a tab switch, so it leaves the layout it was in first.
		MapView mapView = MapCreationService.getMainMap();
		if (mapView.getParent() != null) {
			((ViewGroup) mapView.getParent()).removeView(mapView);
		}
		// Index 0 puts the map beneath the layout's other views, so the search indicator stays on
		// top.
		view.addView(mapView, 0);

		// The indicator is only made visible here; without an active search it keeps the layout's
		// own visibility.
		if (PreferencesService.getSearchActive()) {
			view.findViewById(R.id.mapSearchIndikator).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.mapSearchIndikator).setOnClickListener(
					SearchIndicatorOnClickListener.get());
		}
		return view;
	}

}
