/*
 * Robolectric tests drive the Map activity: its action-bar tabs, the category catalogue and its
 * event lists, the search dialog's term, time, distance and category groups, the indicator that
 * clears a search, the favourites menu filter, dialogs after the screen is recreated, and a
 * restart with the server stopped. Search results are read from Search's static lists after the
 * dialog is dismissed. Helpers open the dialog through the menu, switch to the catalogue tab, and
 * use AppTestSupport.waitFor until fragments or views exist before reading them. Marker counts go
 * through visibleLocationMarkers, which also asserts that no cluster is visible.
 */
package de.callalin.lndw_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.map.MapCreationService;
import de.callalin.lndw_app.map.marker.ClusterMarker;
import de.callalin.lndw_app.map.marker.MultipleEventMarker;
import de.callalin.lndw_app.search.Search;
import de.callalin.lndw_app.services.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: the tabs, the catalogue, the search dialog, the search indicator, the favourites filter
 * and a later start with the server down.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsBothTabsAndTheCatalogueOpensACategoryAndAnEvent() throws Exception {
        Map map = AppTestSupport.startMap();
        ActionBar actionBar = map.getSupportActionBar();
        assertEquals("Karte", actionBar.getTabAt(0).getText());
        assertEquals("Kategorien", actionBar.getTabAt(1).getText());

        // items reads the adapter, so all three categories are compared even if not all rows are
        // laid out.
        ListView catalog = showCatalog(map);
        assertEquals(List.of("Für Kinder", "Naturwissenschaften", "Technik und Informatik"), items(catalog));

        // Clicking position 0 with a null view opens the first category. The test waits for the
        // event-list fragment, and the subtitle must name that category.
        catalog.performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> map.findViewById(R.id.fragment_eventlist) != null);
        ListView events = map.findViewById(R.id.fragment_eventlist);
        assertEquals("Für Kinder", actionBar.getSubtitle());
        assertEquals(List.of("Experimente mit flüssigem Stickstoff", "Wie funktioniert ein Roboter?"), items(events));

        // Position 1 in the category's list must start ShowEvent for event id 2.
        events.performItemClick(null, 1, 1);
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(ShowEvent.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("id", 0));
    }

    @Test
    public void searchTermNarrowsMarkersAndCatalogueAndReportsTheCount() throws Exception {
        Map map = AppTestSupport.startMap();
        // Dismissing the dialog, rather than pressing a button, is what the test relies on to
        // apply the search. waitFor(() -> true) lets queued work run first.
        AlertDialog search = openSearch(map);
        EditText term = search.findViewById(R.id.search_text_field);
        term.setText("Roboter");
        search.dismiss();
        AppTestSupport.waitFor(() -> true);

        // ids sorts the event ids, so the comparison does not depend on result order.
        assertEquals(List.of(2), ids(Search.getEvents()));
        // Only the categories that hold a found event remain to be shown.
        assertEquals(List.of("Für Kinder", "Technik und Informatik"), titles(Search.getEventCategoriesToShow()));
        // only the marker of the physics building shows, listing the robot event alone
        List<MultipleEventMarker> markers = visibleLocationMarkers();
        assertEquals(1, markers.size());
        // infoText finds the text containing "gefunden" in the latest dialog, which after the
        // search is the result message.
        assertEquals("Es wurden 1 Veranstaltungen gefunden.", infoText());
    }

    @Test
    public void searchByTimeRangeAcrossMidnight() throws Exception {
        Map map = AppTestSupport.startMap();
        AlertDialog search = openSearch(map);
        // Expanding group 1 inflates the time pickers. Waiting until the start picker exists keeps
        // findViewById from returning null.
        ExpandableListView groups = search.findViewById(R.id.search_list);
        groups.expandGroup(1);
        AppTestSupport.waitFor(() -> search.findViewById(R.id.search_start_time) != null);
        TimePicker start = search.findViewById(R.id.search_start_time);
        TimePicker end = search.findViewById(R.id.search_end_time);
        // The end time is earlier than the start time, so the range wraps past midnight.
        start.setHour(20);
        start.setMinute(0);
        end.setHour(1);
        end.setMinute(0);
        search.dismiss();
        AppTestSupport.waitFor(() -> true);

        // 20:00 to 01:00 keeps the events from 20:00 on, the night tour to 00:30 included
        assertEquals(List.of(1, 3, 4), ids(Search.getEvents()));
        assertEquals(3, visibleLocationMarkers().size());
        assertEquals("Es wurden 3 Veranstaltungen gefunden.", infoText());
    }

    @Test
    public void searchByDistanceFromThePosition() throws Exception {
        Map map = AppTestSupport.startMap();
        // placeDevice sets the position that the distance search measures from.
        AppTestSupport.placeDevice(map, 52.4531, 13.3058);

        AlertDialog search = openSearch(map);
        ExpandableListView groups = search.findViewById(R.id.search_list);
        // Group 2 holds the distance bar. setProgress alone reports only a progress change, not
        // the end of a touch, so the test calls onStopTrackingTouch itself to apply the value 200.
        groups.expandGroup(2);
        AppTestSupport.waitFor(() -> search.findViewById(R.id.search_distance_bar) != null);
        SeekBar distance = search.findViewById(R.id.search_distance_bar);
        distance.setProgress(200);
        shadowOf(distance).getOnSeekBarChangeListener().onStopTrackingTouch(distance);
        search.dismiss();
        AppTestSupport.waitFor(() -> true);

        // With 200 on the bar, only event 4 and its category remain.
        assertEquals(List.of(4), ids(Search.getEvents()));
        assertEquals(List.of("Naturwissenschaften"), titles(Search.getEventCategoriesToShow()));
    }

    @Test
    public void searchByCategoriesAndTheIndicatorClearsIt() throws Exception {
        Map map = AppTestSupport.startMap();
        AlertDialog search = openSearch(map);
        ExpandableListView groups = search.findViewById(R.id.search_list);
        // the categories group opens its own dialog
        View categoriesGroup = groups.findViewWithTag("group_3");
        ((View) categoriesGroup.getParent()).performClick();
        // The latest dialog is now the category picker, opened while the search dialog is still
        // showing.
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = categories.findViewById(R.id.categoryList);
        // The test waits for all three rows to exist before clicking one by index.
        AppTestSupport.waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick(); // Technik und Informatik
        categories.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        search.dismiss();
        AppTestSupport.waitFor(() -> true);

        assertEquals(List.of(2, 3), ids(Search.getEvents()));
        // The catalogue then lists only the categories of the found events.
        ListView catalog = showCatalog(map);
        assertEquals(List.of("Für Kinder", "Technik und Informatik"), items(catalog));

        // The indicator shows while a search is active. Tapping it hides the indicator and
        // restores all four events and all three categories.
        View indicator = map.findViewById(R.id.catalogSearchIndikator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        indicator.performClick();
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals(List.of(1, 2, 3, 4), ids(Search.getEvents()));
        assertEquals(3, Search.getEventCategoriesToShow().size());
    }

    @Test
    public void afterTheScreenIsRecreatedTheSearchAndCategoryDialogsOpenOnTheNewOne() throws Exception {
        // The activity is built here with its own controller, which recreate needs later.
        AppTestSupport.startServer();
        AppTestSupport.resetApp();
        ActivityController<Map> controller = Robolectric.buildActivity(Map.class).setup();
        AppTestSupport.waitFor(() -> controller.get().getSupportActionBar().getTabCount() == 2);
        // Both dialogs are opened once on the first screen before it is recreated.
        openSearch(controller.get()).dismiss();
        ((View) openSearch(controller.get()).findViewById(R.id.search_list).findViewWithTag("group_3").getParent())
                .performClick();
        AppTestSupport.waitFor(() -> true);

        // recreate replaces the activity instance, and controller.get() then returns the new Map.
        controller.recreate();
        Map map = controller.get();
        AppTestSupport.waitFor(() -> map.getSupportActionBar().getTabCount() == 2);
        AlertDialog search = openSearch(map);
        // The search dialog must be built on the new Map, not on the replaced one.
        assertSame(map, activityOf(search));
        ((View) search.findViewById(R.id.search_list).findViewWithTag("group_3").getParent()).performClick();
        assertSame(map, activityOf(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void favouritesFilterKeepsOnlyEventsWithSavedTimes() throws Exception {
        Map map = AppTestSupport.startMap();
        // the programming course at 20:00 is saved
        UserService.getInstance(map).toggleAppointment(
                DatabaseHelper.getInstance(map).getAppointmentDao().queryForId(301));
        // This menu item toggles the favourites filter. The second click below turns it off and
        // brings back all four events.
        shadowOf(map).clickMenuItem(R.id.action_favorites);

        assertEquals(List.of(3), ids(Search.getEvents()));
        assertEquals(1, visibleLocationMarkers().size());
        ListView catalog = showCatalog(map);
        assertEquals(List.of("Technik und Informatik"), items(catalog));

        shadowOf(map).clickMenuItem(R.id.action_favorites);
        assertEquals(List.of(1, 2, 3, 4), ids(Search.getEvents()));
    }

    @Test
    public void laterStartWithTheServerDownGoesOnWithTheStoredData() throws Exception {
        // startMap runs first with the server up, so the later start after resetApp has data from
        // that run in the database.
        AppTestSupport.startMap();
        AppTestSupport.stopServer();
        try {
            AppTestSupport.resetApp();
            Map map = Robolectric.buildActivity(Map.class).setup().get();
            AppTestSupport.waitFor(() -> map.getSupportActionBar().getTabCount() == 2);
            assertEquals(List.of("Für Kinder", "Naturwissenschaften", "Technik und Informatik"),
                    items(showCatalog(map)));
        } finally {
            // The server is restarted in finally, so a failed assertion does not leave it stopped
            // for later tests.
            AppTestSupport.startServer();
        }
    }

    /**
     * Opens the dialog through the menu, takes the latest alert dialog, and waits until its text
     * field exists, which shows the content has been inflated.
     */
    private static AlertDialog openSearch(Map map) throws Exception {
        shadowOf(map).clickMenuItem(R.id.action_search);
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        AppTestSupport.waitFor(() -> search.findViewById(R.id.search_text_field) != null);
        return search;
    }

    /** The screen a dialog was built on. */
    private static Context activityOf(AlertDialog dialog) {
        // Walks the chain of base contexts until it reaches a Map. It fails with
        // ClassCastException if it reaches a context that is not a ContextWrapper.
        Context context = dialog.getContext();
        while (!(context instanceof Map)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static String infoText() {
        // Assumes the latest dialog is the result message shown after a search.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        return findText(info.getWindow().getDecorView(), "gefunden");
    }

    /**
     * Searches depth-first, returning the first TextView in child order whose text contains the
     * part, or null if there is none.
     */
    private static String findText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i), part);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Selects the second tab and waits until the catalogue fragment's list exists.
     */
    private static ListView showCatalog(Map map) throws Exception {
        ActionBar actionBar = map.getSupportActionBar();
        actionBar.selectTab(actionBar.getTabAt(1));
        AppTestSupport.waitFor(() -> map.findViewById(R.id.fragment_catalog) != null);
        return map.findViewById(R.id.fragment_catalog);
    }

    /**
     * Reads through the adapter, not the child views, so rows that are not laid out are included.
     * Each item is rendered with toString.
     */
    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Returns the event ids sorted ascending.
     */
    private static List<Integer> ids(List<Event> events) {
        List<Integer> ids = new ArrayList<>();
        for (Event event : events) {
            ids.add(event.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Keeps the categories in the order Search returns them.
     */
    private static List<String> titles(List<EventCategory> categories) {
        List<String> titles = new ArrayList<>();
        for (EventCategory category : categories) {
            titles.add(category.getTitle());
        }
        return titles;
    }

    /** The location markers on the main map that are shown, clusters counted as well. */
    static List<MultipleEventMarker> visibleLocationMarkers() {
        // Every layer on the main map is checked. The first assertion fails if any cluster is
        // visible, and the last one caps the result at three markers.
        List<MultipleEventMarker> markers = new ArrayList<>();
        for (Layer layer : MapCreationService.getMainMap().getLayerManager().getLayers()) {
            assertFalse(layer instanceof ClusterMarker && layer.isVisible());
            if (layer instanceof MultipleEventMarker && layer.isVisible()) {
                markers.add((MultipleEventMarker) layer);
            }
        }
        assertTrue(markers.size() <= 3);
        return markers;
    }
}
