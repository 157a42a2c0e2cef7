/*
 * Robolectric tests cover push registration, favourite syncing with a server on the local machine,
 * and the "sync" and "merge" push messages. deliver sends a broadcast, checks that the receiver
 * started GcmIntentService, and runs onHandleIntent directly on a service built for that intent.
 * Favourites are toggled through UserService, which logs DatabaseActions. waitForSync polls until
 * that log is empty and the first timetable row has a modification time. sync and post talk to the
 * server over HTTP to read back what it holds for a registration id.
 */
package de.callalin.lndw_app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.callalin.lndw_app.AppTestSupport;
import de.callalin.lndw_app.Map;
import de.callalin.lndw_app.db.objects.DatabaseAction;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.TimetablesToAppointments;
import de.callalin.lndw_app.services.UserService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push registration, syncing favourites with the server replacement, and the "sync" and "merge"
 * push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registrationStoresTheUserAndStampsTheActionsRecordedBefore() throws Exception {
        Map map = AppTestSupport.startMap();
        // the start asks the push service for a registration id
        Intent register = shadowOf(map.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("lndw-push", register.getStringExtra("sender"));
        // The favourite is saved before the registration arrives. The registration then stores the
        // id as the user's name and writes it into the action logged earlier.
        save(map, 101);
        deliver(map, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "phone-1"));

        assertEquals("phone-1", DatabaseHelper.getInstance(map).getUserDao().queryForAll().get(0).getUsername());
        assertEquals("phone-1", DatabaseHelper.getInstance(map).getDatabaseActionDao().queryForAll().get(0).getUserId());
    }

    @Test
    public void aFavouriteSavedAfterRegistrationReachesTheServerAndItsAnswerLandsLocally() throws Exception {
        Map map = AppTestSupport.startMap();
        deliver(map, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "phone-2"));
        // After registration, the saved favourite is sent to the server, and waitForSync waits for
        // the server's answer to be stored.
        save(map, 301);
        waitForSync(map);

        // The expected prefix is exactly 60 characters long, up to and including "true".
        // substring(0, 60) throws if the answer is shorter.
        assertEquals("{\"timetableAppointments\":[{\"appointmentId\":301,\"active\":true",
                sync("phone-2").substring(0, 60));
        // only the server's answer carries a modification time
        TimetablesToAppointments row = timetable(map).get(0);
        assertEquals(301, (int) row.getAppointment().getId());
        assertNotNull(row.getLastModified());
    }

    @Test
    public void syncPushSendsTheRecordedActionsAndStoresTheAnswer() throws Exception {
        Map map = AppTestSupport.startMap();
        save(map, 201);
        deliver(map, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "phone-3"));
        // Registration alone has not sent the action logged before it, so the server still holds
        // an empty list for this id.
        assertTrue(sync("phone-3").contains("[]"));

        // A "sync" message makes the app send the logged actions and store the answer.
        deliver(map, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{\"key\":\"sync\"}"));
        waitForSync(map);
        assertTrue(sync("phone-3").contains("\"appointmentId\":201,\"active\":true"));
        assertNotNull(timetable(map).get(0).getLastModified());
    }

    @Test
    public void mergePushAsksTheUserAndJoinsTheDevicesOfOneAccount() throws Exception {
        Map map = AppTestSupport.startMap();
        deliver(map, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "phone-4"));
        save(map, 102);
        waitForSync(map);

        // a second merge message replaces the first one's address
        deliver(map, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "{\"key\":\"merge\",\"email\":\"ben@example.org\"}"));
        deliver(map, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "{\"key\":\"merge\",\"email\":\"anna@example.org\"}"));
        // The merge notification is posted under GcmIntentService.NOTIFICATION_ID, and its content
        // intent opens a Map that asks the user to confirm.
        Notification notification = shadowOf((NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GcmIntentService.NOTIFICATION_ID);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Map confirming = Robolectric.buildActivity(Map.class, open).setup().get();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The question names the address from the later of the two messages.
        assertTrue(shadowOf(question).getMessage().toString().contains("anna@example.org"));
        // After confirmation, the test polls until the merge endpoint answers and the server's
        // sync for phone-5 holds appointment 102 as active. Each poll sends both requests again.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> post("/lndw/mobile/mergeaccount", "application/x-www-form-urlencoded",
                "email=anna%40example.org&registrationid=phone-5") != null
                && sync("phone-5").contains("\"appointmentId\":102,\"active\":true"));
        confirming.finish();
    }

    /**
     * Toggles the appointment, so calling it on an already saved time would remove that time.
     */
    private static void save(Context context, int appointmentId) throws Exception {
        UserService.getInstance(context).toggleAppointment(
                DatabaseHelper.getInstance(context).getAppointmentDao().queryForId(appointmentId));
    }

    /** Delivers a broadcast of the push service: the receiver starts the service, which handles it. */
    private static void deliver(Context context, Intent push) throws Exception {
        android.app.Application app = (android.app.Application) context.getApplicationContext();
        // Clearing the started services first makes getNextStartedService return the service that
        // this broadcast started.
        shadowOf(app).clearStartedServices();
        context.sendBroadcast(push.addCategory("de.callalin.lndw"));
        AppTestSupport.waitFor(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Building the service with create() runs only onCreate, so onHandleIntent is called
        // directly to handle the push.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        AppTestSupport.waitFor(() -> true);
    }

    /** Waits until the sync task has sent the recorded actions and removed them. */
    private static void waitForSync(Context context) throws Exception {
        // The predicate cannot throw checked exceptions, so a DAO failure is rethrown as
        // IllegalStateException.
        AppTestSupport.waitFor(() -> {
            try {
                List<DatabaseAction> actions = DatabaseHelper.getInstance(context).getDatabaseActionDao().queryForAll();
                return actions.isEmpty() && !timetable(context).isEmpty()
                        && timetable(context).get(0).getLastModified() != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static List<TimetablesToAppointments> timetable(Context context) throws Exception {
        return DatabaseHelper.getInstance(context).getTimetablesToAppointmentsDao().queryForAll();
    }

    /** What the server holds for a device: the answer to a sync with no actions. */
    private static String sync(String registrationId) {
        // Posts an empty action list with the registration id and returns the server's JSON answer
        // as text.
        return post("/lndw/mobile/sync", "application/json",
                "{\"databaseActions\":[],\"mobileRegistrationId\":\"" + registrationId + "\"}");
    }

    private static String post(String path, String type, String body) {
        try {
            // Any IOException, including one that getInputStream throws for an error status,
            // becomes an IllegalStateException.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            // The body is written in UTF-8 and the stream is closed before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
