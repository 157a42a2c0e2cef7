/*
 * Holds the search state in static fields and recomputes which events are shown. initialize must
 * run first with an Activity as context: it fetches the service singletons and calls update.
 * update loads the sorted categories and all events once, rebuilds the selected categories and the
 * favorites, and filters events through getEventsFromDB. It then refreshes the catalog list, the
 * event list and the map overlay, skipping either list when it is absent from the layout. Filter
 * settings live in PreferencesService, and the getters and setters here forward to it.
 */
package de.callalin.lndw_app.search;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.map.MapOverlayService;
import de.callalin.lndw_app.services.EventCategoryService;
import de.callalin.lndw_app.services.EventService;
import de.callalin.lndw_app.services.LocationService;
import de.callalin.lndw_app.services.PreferencesService;
import de.callalin.lndw_app.services.UserService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Search {
	private static Context context;
	private static List<Event> events;
	private static List<Event> allEvents;
	private static List<Event> favorites = new ArrayList<Event>();
	private static List<EventCategory> eventCategories;
	private static List<EventCategory> showEventCategories;
	private static List<EventCategory> selectedEventCategories = new ArrayList<EventCategory>();
	private static UserService userService;
	private static EventService eventService;
	private static EventCategoryService eventCategoryService;
	private static LocationService locationService;

	/**
	 * The context is later cast to Activity in update, so it must be an Activity. An SQLException
	 * from a getInstance call is only printed, which leaves the later services unset and skips
	 * update.
	 */
	public static void initialize(Context tContext) {
		context = tContext;
		try {
			locationService = LocationService.getInstance(context);
			eventCategoryService = EventCategoryService.getInstance(context);
			eventService = EventService.getInstance(context);
			userService = UserService.getInstance(tContext);
			
			update();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	
	// returns the events matching the current search settings
	private static List<Event> getEventsFromDB(){
		return getEventsFromDB(getStartDate(), getEndDate(),
				getDistance(), getSearchTerm());
	}
	
	// search groups: 0 = search term, 1 = time, 2 = distance, 3 = categories
	private static List<Event> getEventsFromDB(Date start, Date end,
			int distance, String searchTerm) {
		List<Event> events = null;
		// Filtering happens only when search is on and at least one group is checked. Otherwise
		// the cached favorites or all-events list itself is returned, not a copy.
		if (isSearchActive()
				&& (PreferencesService
						.getSearchGroupChecked(0)
						|| PreferencesService
								.getSearchGroupChecked(1)
						|| PreferencesService
						.getSearchGroupChecked(2)
						|| PreferencesService
								.getSearchGroupChecked(3))) {
			Date start_date = null;
			Date end_date = null;
			String search_term = null;
			// Each unchecked group passes null, or -1 for the distance, to the location service.
			// For example, with only group 2 checked and distance 500, the call gets 500.0, null
			// dates, a null term, and null categories because group 3 is unchecked.
			double search_distance = -1;
			if (PreferencesService
					.getSearchGroupChecked(0)) {
				// An empty search term is treated like an unchecked group 0.
				if (searchTerm.length() != 0)
					search_term = searchTerm;
			}
			if (PreferencesService
					.getSearchGroupChecked(1)) {
				end_date = end;
				start_date = start;
			}
			if (PreferencesService
					.getSearchGroupChecked(2)) {
				search_distance = distance;
			}
			try {
				events = locationService
						.getEventsByDistanceCategoryAndTimeAndSearchTerm(
								search_distance,
								getSelectedEventCategories(), start_date,
								end_date, search_term);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure of the query yields an empty list, so update can still refresh the
				// views.
				events = new ArrayList<Event>();
			}
			if (isOnlyFavorites()) {
				if (events.size() > 0)
					events.retainAll(favorites);
			}
		} else {
			if (isOnlyFavorites())
				events = Search.favorites;
			else
				events = allEvents;
		}
		return events;
	}

	public static boolean toggleFavorites() {
		PreferencesService.saveOnlyFavorites(!PreferencesService
				.getOnlyFavorites());
		return PreferencesService.getOnlyFavorites();
	}

	public static boolean toggleSearch() {
		PreferencesService.saveSearchActive(!PreferencesService.getSearchActive());
		return PreferencesService.getSearchActive();
	}

	public static void update() {
		// The categories and all events are cached on the first call; later calls to update do not
		// reload them.
		if (eventCategories == null) {
			eventCategories = eventCategoryService.findAll();
			Collections.sort(eventCategories);
		}
		
		if (allEvents == null)
			allEvents = eventService.findAll();
		
		// The selection is rebuilt from preferences on each update; getSelectedEventCategories
		// hands it out only while the category filter is in effect.
		selectedEventCategories.clear();
		for( EventCategory ec : eventCategories){
			if(PreferencesService.getSelectedCategory(ec.getTitle()))
				selectedEventCategories.add(ec);
		}
		
		// Favorites must be current before getEventsFromDB, which uses them for the favorites-only
		// filter.
		updateFavorites();

		events = Search.getEventsFromDB();
		
		Search.showEventCategories = eventCategoryService.findByEvents(events);
		Collections.sort(showEventCategories);
		
		ListView listView = (ListView) ((Activity) context).findViewById(
				android.R.id.content).findViewById(R.id.fragment_catalog);
		if (listView != null) {
			listView.setAdapter(new ArrayAdapter<EventCategory>(context,
					android.R.layout.simple_list_item_1, showEventCategories));
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		
		ListView listView1 = (ListView)((Activity) context).findViewById(android.R.id.content)
						.findViewById(R.id.fragment_eventlist);
		if(listView1 != null){
			// The event list's tag holds the category whose events it lists.
			listView1.setAdapter(new ArrayAdapter<Event>(context, android.R.layout.simple_list_item_1, getEventsToShow((EventCategory) listView1.getTag())));
			((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
		}

		MapOverlayService.showMainEvents(events);
	}
	
	public static List<Event> getEventsToShow(EventCategory ec) {
		List<Event> eventsToShow = new ArrayList<Event>();
		try {
			eventsToShow = eventService.findByEventCategory(ec);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// The category's events are narrowed to the current search result and then sorted.
		eventsToShow.retainAll(Search.events);
		Collections.sort(eventsToShow);
		return eventsToShow;
	}
	
	public static void updateFavorites(){
		// Clearing the old list before replacing it also empties any reference handed out earlier
		// by getFavorites or getEventsFromDB.
		favorites.clear();
		favorites = userService.getEventsWithAppointmentsForUser();
		// drop events that appear more than once
		SparseIntArray ids = new SparseIntArray();
		// Duplicate event ids are removed. When an id has already been seen, the element is
		// removed and i is stepped back, so the element shifted into slot i is not skipped. For
		// example, ids 3, 5, 3 become 3, 5.
		for (int i = 0; i < favorites.size(); i++) {
			Event e = favorites.get(i);
			if (ids.get(e.getId(), -1) != -1) {
				favorites.remove(i--);
			}
			ids.append(e.getId(), i);
		}
	}

	public static Date getStartDate() {
		return PreferencesService.getStartDate();
	}

	public static void setStartDate(Date sd) {
		PreferencesService.saveStartDate(sd);
	}

	public static Date getEndDate() {
		return PreferencesService.getEndDate();
	}

	public static void setEndDate(Date ed) {
		PreferencesService.saveEndDate(ed);
	}

	public static String getSearchTerm() {
		return PreferencesService.getSearchTerm();
	}

	public static void setSearchTerm(String st) {
		PreferencesService.saveSerchTerm(st);
	}

	public static int getDistance() {
		return PreferencesService.getDistance();
	}

	public static void setDistance(int d) {
		PreferencesService.saveDistance(d);
	}

	public static boolean isSearchActive() {
		return PreferencesService.getSearchActive();
	}

	public static void setSearchActive(boolean sa) {
		PreferencesService.saveSearchActive(sa);
	}

	public static boolean isOnlyFavorites() {
		return PreferencesService.getOnlyFavorites();
	}

	public static void setOnlyFavorites(boolean onlyFavorites) {
		PreferencesService.saveOnlyFavorites(onlyFavorites);
	}

	public static List<Event> getFavorites() {
		return favorites;
	}

	public static void setFavorites(List<Event> favorites) {
		Search.favorites = favorites;
	}

	public static List<EventCategory> getEventCategoriesToShow() {
		return showEventCategories;
	}
	
	public static List<Event> getEvents(){
		return events;
	}
	
	public static List<EventCategory> getAllEventCategories(){
		return eventCategories;
	}
	/**
	 * Returns null whenever the category filter is not in effect, that is, when search is off or
	 * group 3 is unchecked.
	 */
	public static List<EventCategory> getSelectedEventCategories() {
		if(PreferencesService.getSearchActive() && 
				PreferencesService.getSearchGroupChecked(3))
			return selectedEventCategories;
		else
			return null;
	}
}
