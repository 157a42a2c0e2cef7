/*
 * Checks DataInitilizerTask and DatabaseHelper against the local event server started by
 * AppTestSupport. Before each test the app is reset and a first-start task runs doInBackground
 * directly on the test thread, so every test begins with the bundled data stored. The tests cover
 * what that import stored, a reload from the server after the tables are emptied, a database
 * upgrade, and a later start with the server down.
 */
package de.callalin.lndw_app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.callalin.lndw_app.AppTestSupport;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.Group;
import de.callalin.lndw_app.services.LocationService;
import de.callalin.lndw_app.services.UserService;

import com.j256.ormlite.table.TableUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.web.client.ResourceAccessException;

/**
 * Loading the event data: the bundled data on first start, the server's on a later one.
 */
@RunWith(RobolectricTestRunner.class)
public class DataImportTest {

    private Context context;
    private DatabaseHelper helper;

    @Before
    public void firstStart() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
        DataInitilizerTask task = new DataInitilizerTask(context);
        // The first-start check must pass here, or the tests below would not begin from the
        // bundled data.
        assertTrue(task.isFirstStart);
        task.doInBackground();
        helper = DatabaseHelper.getInstance(context);
    }

    @Test
    public void firstStartStoresTheBundledDataWithARoomAndAnAddressForEveryEvent() throws Exception {
        assertEquals(4, helper.getEventDao().countOf());
        assertEquals(3, helper.getEventCategoryDao().countOf());
        assertEquals(5, helper.getAppointmentDao().countOf());
        assertEquals(6, helper.getFacillityDao().countOf());
        assertEquals(1, helper.getVersionDao().queryForId(1).getVersion());
        assertEquals(0, helper.getGroupDao().countOf());

        LocationService locations = LocationService.getInstance(context);
        // Expected room and street per event, indexed by event id minus one: event 1 uses row 0,
        // event 4 row 3.
        String[][] expected = {{"Hörsaal A", "Arnimallee 14"}, {"Raum 1.3.14", "Arnimallee 14"},
                {"Seminarraum 005", "Takustraße 9"}, {"Großes Tropenhaus", "Königin-Luise-Straße 6-8"}};
        for (int id = 1; id <= 4; id++) {
            Event event = helper.getEventDao().queryForId(id);
            assertEquals(expected[id - 1][0], locations.getRoomByEvent(event));
            assertEquals(expected[id - 1][1], locations.findAddressByEvent(event).getStreet());
        }
    }

    @Test
    public void laterStartWithFavouritesAndEmptiedTablesLoadsTheEventsFromTheServer() throws Exception {
        // Appointment 101 is saved as a favourite before the tables are emptied; the reload must
        // still bring back all 4 events and 5 appointments.
        UserService.getInstance(context).toggleAppointment(helper.getAppointmentDao().queryForId(101));
        helper.emptyTablesForUpdate();
        assertEquals(0, helper.getEventDao().countOf());

        DataInitilizerTask later = new DataInitilizerTask(context);
        assertFalse(later.isFirstStart);
        // A null result means the server load succeeded; a failure comes back as the exception, as
        // the last test shows.
        assertNull(later.doInBackground());
        List<Event> events = helper.getEventDao().queryForAll();
        assertEquals(4, events.size());
        assertEquals(5, helper.getAppointmentDao().countOf());
    }

    @Test
    public void anUpgradeAddsTheTablesItFindsMissingAndKeepsTheSavedTimes() throws Exception {
        UserService.getInstance(context).toggleAppointment(helper.getAppointmentDao().queryForId(101));
        // With the group table dropped, the upgrade has to create it again, since countOf on a
        // missing table would fail.
        TableUtils.dropTable(helper.getConnectionSource(), Group.class, false);

        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 6, 7);
        assertEquals(0, helper.getGroupDao().countOf());
        // The upgrade leaves the events table empty, while the saved favourite survives in the
        // timetable link table and the version stays 1.
        assertEquals(0, helper.getEventDao().countOf());
        assertEquals(1, helper.getTimetablesToAppointmentsDao().countOf());
        assertEquals(1, helper.getVersionDao().queryForId(1).getVersion());
    }

    @Test
    public void laterStartWithTheServerDownReportsItInsteadOfFailing() throws Exception {
        AppTestSupport.stopServer();
        try {
            DataInitilizerTask later = new DataInitilizerTask(context);
            assertFalse(later.isFirstStart);
            // doInBackground returns the network error instead of throwing, and the 4 events from
            // the first start stay in place.
            assertTrue(later.doInBackground() instanceof ResourceAccessException);
            assertEquals(4, helper.getEventDao().countOf());
        } finally {
            // Restarting in finally keeps the server up for the tests that follow, even when an
            // assertion above fails.
            AppTestSupport.startServer();
        }
    }
}
