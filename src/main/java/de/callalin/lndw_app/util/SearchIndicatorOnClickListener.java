/*
 * Hands out one lazily created click listener that every caller shares. A click clears the saved
 * search flag and refreshes the search. It then hides the clicked view and the event list, catalog
 * and map search indicators found in the same view hierarchy.
 */
package de.callalin.lndw_app.util;

import android.view.View;

import de.callalin.lndw.R;
import de.callalin.lndw_app.search.Search;
import de.callalin.lndw_app.services.PreferencesService;

public class SearchIndicatorOnClickListener {

	/**
	 * Created on the first call to get() and reused afterwards, so the same instance is attached
	 * to every indicator.
	 */
	private static View.OnClickListener ocl = null;

	public static View.OnClickListener get() {
		if (ocl == null) {
			ocl = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// reset the search and hide all search indicators
					PreferencesService.saveSearchActive(false);
					Search.update();
					v.setVisibility(View.GONE);
					// Lookups go through the root view; indicators absent from the current screen
					// come back null and are skipped.
					View view = v.getRootView().findViewById(R.id.eventListSearchIndikator);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					view = v.getRootView().findViewById(R.id.catalogSearchIndikator);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					view = v.getRootView().findViewById(R.id.mapSearchIndikator);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			};
		}
		return ocl;
	}

}
