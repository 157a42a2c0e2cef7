/*
 * Shows the events of one category. It reads the EventCategory passed under "eventCategory" and
 * sets its title as the action bar subtitle. It then loads that category's events through
 * EventService, keeps only those also found in Search.getEvents(), sorts them and lists them.
 * Tapping an item starts the ShowEvent activity with the event's id. onDestroy sets the subtitle
 * back to the categories string. The host must be an ActionBarActivity, because both subtitle
 * steps cast to it.
 */
package de.callalin.lndw_app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.callalin.lndw.R;
import de.callalin.lndw_app.ShowEvent;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.search.Search;
import de.callalin.lndw_app.services.EventService;
import de.callalin.lndw_app.services.PreferencesService;
import de.callalin.lndw_app.util.SearchIndicatorOnClickListener;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class EventListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate the layout
		View view = inflater.inflate(R.layout.fragment_eventlist, container,
				false);

		// get the ListView that shows the events of the category
		ListView list = (ListView) view.findViewById(R.id.fragment_eventlist);
		// getArguments() is null unless arguments were set, so this fragment must be created with
		// a bundle, as CatalogFragment does.
		final EventCategory ec = (EventCategory) getArguments().get(
				"eventCategory");
		list.setTag(ec);
		((ActionBarActivity) this.getActivity()).getSupportActionBar()
				.setSubtitle(ec.getTitle());

		// get the TextView for the empty event list information and associate it
		// with the list to be shown when it is empty
		list.setEmptyView(view.findViewById(R.id.emptyEventList));
		// with all events in the category, but only the selected ones are shown:
		ArrayAdapter<Event> eAdapter = null;
		List<Event> events;
		try {
			events = EventService.getInstance(this.getActivity())
					.findByEventCategory(ec);
			// retainAll compares with Event.equals. For example, category events A, B, C and
			// search events B, C, D leave B and C.
			events.retainAll(Search.getEvents());
			// Collections.sort uses Event's natural ordering, which sets the display order.
			Collections.sort(events);
			eAdapter = new ArrayAdapter<Event>(getActivity(),
					R.layout.fragment_list_item, events);
		} catch (SQLException exception) {
			exception.printStackTrace();
		}

		// associate the list with the adapter
		list.setAdapter(eAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				// The event is looked up by position in Search.getEventsToShow(ec), not in the
				// adapter's list, so both must hold the same events in the same order.
				final Event event = Search.getEventsToShow(ec).get(position);
				final Intent upIntent = new Intent(getActivity(),
						ShowEvent.class);
				// NO_HISTORY keeps ShowEvent off the history once the user leaves it, and
				// NO_ANIMATION skips the transition.
				upIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The event id is the only data ShowEvent receives.
				upIntent.putExtra("id", event.getId());
				startActivity(upIntent);
			}

		});

		if (PreferencesService.getSearchActive()) {
			view.findViewById(R.id.eventListSearchIndikator).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.eventListSearchIndikator)
					.setOnClickListener(
							SearchIndicatorOnClickListener.get());
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// This undoes the subtitle set in onCreateView, so the catalog screen shows the categories
		// title again.
		super.onDestroy();
		((ActionBarActivity) this.getActivity()).getSupportActionBar()
				.setSubtitle(getString(R.string.categories));
	}

}
