package de.callalin.lndw_app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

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

        List<Event> events = LocationService.getInstance(map).getEventsByDistanceCategoryAndTimeAndSearchTerm(
                -1, categories, time.parse("20:00"), time.parse("01:00"), null);
        // the robot workshop at 18:00 is for children too, but outside the time range
        assertEquals(List.of(1, 3), ids(events));
    }

    @Test
    public void aDistanceWithoutAKnownPositionIsAnError() throws Exception {
        Map map = AppTestSupport.startMap();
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
