/*
 * Robolectric tests drive the event page activity, starting from the map screen that
 * AppTestSupport.startMap returns, and read back its views, the detail map's layers, the alarm and
 * notification shadows and the logged database actions. openPage builds the page for an event id
 * and waits until the time list has one child view per adapter row, because rowTexts and star read
 * rows by child index. Each tap on a time row toggles a favourite. After each tap the tests check
 * the star drawable, the user's appointments, the scheduled alarms and the SAVE/DELETE action log.
 * reminderAt derives the expected alarm time from the stored appointment's begin, so the
 * assertions follow the data rather than fixed clock values.
 */
package de.callalin.lndw_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.DatabaseAction;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.map.MapCreationService;
import de.callalin.lndw_app.map.marker.EventMarker;
import de.callalin.lndw_app.services.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The event page: its content, its times as favourites and the reminder before a saved time.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowEventTest {

    @Test
    public void pageShowsTitleTextRoomAddressDetailMapAndTimes() throws Exception {
        // Event id 1 is opened. Its texts, room, building address, detail map and times are then
        // read back.
        ShowEvent page = openPage(AppTestSupport.startMap(), 1);
        assertEquals("Experimente mit flüssigem Stickstoff", text(page, R.id.eventTitle));
        assertEquals("Wir frieren Blumen, Bananen und Luftballons ein und zeigen, was mit ihnen bei minus 196 Grad geschieht.",
                text(page, R.id.eventContent));
        assertEquals("Hörsaal A", text(page, R.id.eventRoom));
        // the room has no address of its own: the building's is shown
        assertEquals("Arnimallee 14, 14195 Berlin", text(page, R.id.eventAddress));

        // The detail map view must be the first child of the eventMap container, and its centre
        // must be the building's position.
        ViewGroup detail = page.findViewById(R.id.eventMap);
        assertEquals(MapCreationService.getDetailMap(), detail.getChildAt(0));
        assertEquals(new LatLong(52.4562, 13.2970), MapCreationService.getDetailMap().getModel().mapViewPosition.getCenter());
        // Only visible EventMarker layers are counted, so hidden layers or other layer types on
        // the detail map do not change the expected count of exactly one.
        List<EventMarker> shown = new ArrayList<>();
        for (Layer layer : MapCreationService.getDetailMap().getLayerManager().getLayers()) {
            if (layer instanceof EventMarker && layer.isVisible()) {
                shown.add((EventMarker) layer);
            }
        }
        assertEquals(1, shown.size());
        assertEquals(new LatLong(52.4562, 13.2970), shown.get(0).getLatLong());

        // Rows are compared in the order the list lays them out. The first row starts unstarred
        // because no time is saved yet.
        ListView times = page.findViewById(R.id.eventTimes);
        assertEquals(List.of("19:00 - 19:45", "21:00 - 21:45"), rowTexts(times));
        assertEquals(android.R.drawable.star_big_off, star(times, 0));
    }

    @Test
    public void tapOnATimeStarsItWithAReminderAndASecondTapDropsIt() throws Exception {
        ShowEvent page = openPage(AppTestSupport.startMap(), 1);
        ListView times = page.findViewById(R.id.eventTimes);

        // Position 1 is the 21:00 row. waitFor lets the list lay out both rows again before the
        // stars are read.
        times.performItemClick(times.getChildAt(1), 1, 1);
        AppTestSupport.waitFor(() -> times.getChildCount() == 2);
        assertEquals(android.R.drawable.star_big_on, star(times, 1));
        assertEquals(android.R.drawable.star_big_off, star(times, 0));
        // The saved appointment for the second row has id 102.
        assertEquals(102, (int) UserService.getInstance(page).getAppointmentsForUser().get(0).getId());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        // 20 minutes before 21:00
        assertEquals(reminderAt(page, 102), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // Each toggle adds one log entry of action and appointment id.
        assertEquals(List.of("SAVE 102"), actions(page));

        // a second saved time gets its own alarm, and dropping it leaves the first one's
        times.performItemClick(times.getChildAt(0), 0, 0);
        AppTestSupport.waitFor(() -> times.getChildCount() == 2);
        // triggers sorts the times, so 101 at 19:00 comes before 102 at 21:00 whatever order the
        // shadow keeps them in.
        assertEquals(List.of(reminderAt(page, 101), reminderAt(page, 102)), triggers(alarms));
        // A second tap on row 0 removes appointment 101 and only its alarm.
        times.performItemClick(times.getChildAt(0), 0, 0);
        AppTestSupport.waitFor(() -> times.getChildCount() == 2);
        assertEquals(List.of(reminderAt(page, 102)), triggers(alarms));
        // Sending the remaining alarm's PendingIntent directly delivers it as the alarm would.
        // waitFor(() -> true) lets the queued work run before the notification is looked up under
        // appointment id 102.
        alarms.peekNextScheduledAlarm().operation.send();
        AppTestSupport.waitFor(() -> true);
        assertEquals("Experimente mit flüssigem Stickstoff", shadowOf(shadowOf((NotificationManager)
                page.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102)).getContentTitle());

        // Unsaving the last favourite leaves no appointments and no alarm. The log keeps all four
        // actions in the order they happened.
        times.performItemClick(times.getChildAt(1), 1, 1);
        AppTestSupport.waitFor(() -> times.getChildCount() == 2);
        assertEquals(android.R.drawable.star_big_off, star(times, 1));
        assertEquals(0, UserService.getInstance(page).getAppointmentsForUser().size());
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(List.of("SAVE 102", "SAVE 101", "DELETE 101", "DELETE 102"), actions(page));
    }

    /**
     * Loads the appointment by id and subtracts 20 * 60 * 1000 = 1,200,000 ms from its begin in
     * epoch milliseconds. For example, a begin at 21:00 gives a trigger at 20:40.
     */
    private static long reminderAt(Context context, int appointmentId) throws Exception {
        return DatabaseHelper.getInstance(context).getAppointmentDao().queryForId(appointmentId).getBegin().getTime()
                - 20 * 60 * 1000;
    }

    /**
     * Collects every scheduled alarm's trigger time and sorts them ascending, so comparisons do
     * not depend on the order in which the shadow returns the alarms.
     */
    private static List<Long> triggers(ShadowAlarmManager alarms) {
        List<Long> triggers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            triggers.add(alarm.getTriggerAtMs());
        }
        Collections.sort(triggers);
        return triggers;
    }

    @Test
    public void theReminderPostsANotificationWhoseTapOpensThePage() throws Exception {
        // The reminder for appointment 401 is scheduled through UserService without opening the
        // page. The next scheduled alarm is then fired by hand.
        Map map = AppTestSupport.startMap();
        UserService.getInstance(map).toggleAppointment(DatabaseHelper.getInstance(map).getAppointmentDao().queryForId(401));
        AlarmManager alarmManager = (AlarmManager) map.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        AppTestSupport.waitFor(() -> true);

        Notification notification = shadowOf((NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(401);
        assertEquals("Nachtführung durch die Gewächshäuser", shadowOf(notification).getContentTitle());
        assertEquals("Fängt in 20 Minuten an", shadowOf(notification).getContentText());
        // The notification's content PendingIntent opens ShowEvent with extra "id" 4, which is the
        // event's id, not the appointment id 401 the notification is posted under.
        Intent page = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShowEvent.class.getName(), page.getComponent().getClassName());
        assertEquals(4, page.getIntExtra("id", 0));
    }

    /**
     * setup runs the activity through creation to a visible state. The wait then holds until every
     * adapter row has a child view, since without it getChildAt could return null for a row not
     * yet laid out.
     */
    static ShowEvent openPage(Map map, int id) throws Exception {
        ShowEvent page = Robolectric.buildActivity(ShowEvent.class,
                new Intent(map, ShowEvent.class).putExtra("id", id)).setup().get();
        ListView times = page.findViewById(R.id.eventTimes);
        AppTestSupport.waitFor(() -> times.getChildCount() == times.getAdapter().getCount());
        return page;
    }

    /**
     * The view must be a TextView; any other view type fails with ClassCastException.
     */
    private static String text(ShowEvent page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Reads only rows that have child views, so it depends on the wait in openPage to see every
     * row.
     */
    private static List<String> rowTexts(ListView times) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < times.getChildCount(); i++) {
            texts.add(((TextView) times.getChildAt(i).findViewById(R.id.event_time_text)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the resource id the star drawable was created from, so it can be compared with the
     * android.R.drawable star constants.
     */
    private static int star(ListView times, int row) {
        ImageView star = times.getChildAt(row).findViewById(R.id.event_time_favorite);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /**
     * Formats each logged action as its action name, a space and the appointment id, in the order
     * queryForAll returns them.
     */
    private static List<String> actions(Context context) throws Exception {
        List<String> actions = new ArrayList<>();
        for (DatabaseAction action : DatabaseHelper.getInstance(context).getDatabaseActionDao().queryForAll()) {
            actions.add(action.getAction() + " " + action.getAppointmentId());
        }
        return actions;
    }
}
