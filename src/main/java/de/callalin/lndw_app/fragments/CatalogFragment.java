/*
 * Screen that lists the event categories returned by Search.getEventCategoriesToShow(). Tapping a
 * category puts an EventListFragment for it in place of the current content and records the step
 * on the back stack. When the search preference is active, a search indicator is shown and wired
 * to the shared indicator listener.
 */
package de.callalin.lndw_app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.search.Search;
import de.callalin.lndw_app.services.PreferencesService;
import de.callalin.lndw_app.util.SearchIndicatorOnClickListener;

public class CatalogFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate the layout
		View view = inflater.inflate(R.layout.fragment_catalog, container,
				false);

		// get the ListView that shows the event categories
		ListView list = (ListView) view.findViewById(R.id.fragment_catalog);
		// get the TextView for the empty catalog information and associate it
		// with the list to be shown when it is empty
		list.setEmptyView(view.findViewById(R.id.emptyCatalog));

		// The adapter holds the list Search returned when the view was created and renders each
		// category through its toString in the item layout.
		ArrayAdapter<EventCategory> catAdapter = new ArrayAdapter<EventCategory>(
				getActivity(), R.layout.fragment_list_item,
				Search.getEventCategoriesToShow());

		// associate the list with the adapter
		list.setAdapter(catAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				// The category is fetched again by position from a fresh call to Search, so that
				// list must still match the order the adapter shows.
				final EventCategory ec = Search.getEventCategoriesToShow().get(
						position);
				final Bundle bundle = new Bundle();
				final EventListFragment elFragment = new EventListFragment();
				// The key "eventCategory" must match the one EventListFragment reads in
				// onCreateView.
				bundle.putSerializable("eventCategory", ec);
				elFragment.setArguments(bundle);

				// addToBackStack lets the back button return to this catalog instead of leaving
				// the activity.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(android.R.id.content, elFragment)
						.addToBackStack("eventList").show(elFragment).commit();
			}

		});
		// The indicator stays hidden unless a search is active.
		if (PreferencesService.getSearchActive()) {
			view.findViewById(R.id.catalogSearchIndikator).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.catalogSearchIndikator).setOnClickListener(
					SearchIndicatorOnClickListener.get());
		}
		return view;
	}

}
