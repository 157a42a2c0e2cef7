/*
 * Checks how LocationService filters the events set up by AppTestSupport.startMap by category,
 * time range and distance. Each test starts the map afresh and compares event ids, which the ids
 * helper sorts so the order the service returns does not matter. A distance of -1 is passed where
 * no distance filter is wanted, while a positive one needs a position placed with
 * AppTestSupport.placeDevice.
 */
package de.callalin.lndw_app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import de.callalin.lndw_app.AppTestSupport;
import de.callalin.lndw_app.Map;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.EventCategory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search conditions that LocationService puts together.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void severalCategoriesAndATimeRangeKeepOnlyEventsMatchingBoth() throws Exception {
        Map map = AppTestSupport.startMap();
        List<EventCategory> categories = new ArrayList<>();
        categories.add(DatabaseHelper.getInstance(map).getEventCategoryDao().queryForId("kinder"));
        categories.add(DatabaseHelper.getInstance(map).getEventCategoryDao().queryForId("technik"));
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");

        // The range runs from 20:00 to 01:00, so its end lies before its begin on the clock;
        // events 1 and 3 must match both a category and the range.
        List<Event> events = LocationService.getInstance(map).getEventsByDistanceCategoryAndTimeAndSearchTerm(
                -1, categories, time.parse("20:00"), time.parse("01:00"), null);
        // the robot workshop at 18:00 is for children too, but outside the time range
        assertEquals(List.of(1, 3), ids(events));
    }

    @Test
    public void categoriesAndBothTimesWithoutADistanceLeaveTheCallersListAsItIs() throws Exception {
        Map map = AppTestSupport.startMap();
        // List.of gives an immutable list, so a service that added to or removed from the caller's
        // list would throw UnsupportedOperationException here.
        List<EventCategory> categories = List.of(
                DatabaseHelper.getInstance(map).getEventCategoryDao().queryForId("kinder"));
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");

        List<Event> events = LocationService.getInstance(map).getEventsByDistanceCategoryAndTime(
                -1, categories, time.parse("20:00"), time.parse("01:00"));
        assertEquals(List.of(1), ids(events));
        assertEquals(1, categories.size());
    }

    @Test
    public void onlyAnEndTimeBeforeMidnightLeavesOutWhatEndsLater() throws Exception {
        Map map = AppTestSupport.startMap();
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");

        // Begin time and categories are null, so only the 20:00 end time filters; events 1 and 2
        // stay in.
        List<Integer> ids = ids(LocationService.getInstance(map).getEventsByDistanceCategoryAndTimeAndSearchTerm(
                -1, null, null, time.parse("20:00"), null));
        // the course ends at 21:00
        assertFalse(ids.contains(3));
        assertTrue(ids.containsAll(List.of(1, 2)));
    }

    @Test
    public void aDistanceThatReachesNoAddressFindsNoEvent() throws Exception {
        Map map = AppTestSupport.startMap();
        // placeDevice sets the position the service measures from; from here no event lies within
        // a distance of 200.
        Location farAway = AppTestSupport.placeDevice(map, 52.43, 13.28);
        LocationService service = LocationService.getInstance(map);

        assertEquals(List.of(), ids(service.getEventsByDistance(200, farAway)));
        // This overload takes no Location, yet it does not fail as in the next test, so it reads
        // the position placeDevice set.
        assertEquals(List.of(), ids(service.getEventsByDistanceCategoryAndTime(200, null, null, null)));
        Location garden = AppTestSupport.placeDevice(map, 52.4531, 13.3058);
        // Moved close to the garden, only event 4 falls within the same distance.
        assertEquals(List.of(4), ids(service.getEventsByDistance(200, garden)));
    }

    @Test
    public void aDistanceWithoutAKnownPositionIsAnError() throws Exception {
        Map map = AppTestSupport.startMap();
        // No placeDevice call precedes this, so a positive distance finds no position and the call
        // throws rather than returning an empty list.
        Exception error = assertThrows(Exception.class, () -> LocationService.getInstance(map)
                .getEventsByDistanceCategoryAndTimeAndSearchTerm(500, null, null, null, null));
        assertEquals("Deine aktuelle Position konnte nicht bestimmt werden", error.getMessage());
    }

    private static List<Integer> ids(List<Event> events) {
        List<Integer> ids = new ArrayList<>();
        for (Event event : events) {
            ids.add(event.getId());
        }
        Collections.sort(ids);
        return ids;
    }
}
