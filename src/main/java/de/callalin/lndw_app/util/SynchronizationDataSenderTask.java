/*
 * Uploads the locally recorded DatabaseAction rows as JSON, together with the device registration
 * id (the first User's username), to the configured sync URL. The local timetable–appointment
 * links are then replaced with the list the server returns. The uploaded actions are deleted only
 * after that reply has been stored. If the request or the update throws, the actions stay queued
 * for the next run. Every exception is logged and swallowed.
 */
package de.callalin.lndw_app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.Appointment;
import de.callalin.lndw_app.db.objects.DatabaseAction;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Timetable;
import de.callalin.lndw_app.db.objects.TimetablesToAppointments;
import de.callalin.lndw_app.db.objects.User;
import de.callalin.lndw_app.dto.DatabaseActionList;
import de.callalin.lndw_app.dto.TimetableAppointmentList;
import de.callalin.lndw_app.dto.TimetableAppointmentWi;

import java.sql.SQLException;
import java.util.List;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SynchronizationDataSenderTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Dao<DatabaseAction, Integer> databaseActionDao;
    private Dao<TimetablesToAppointments, Integer> timetableAppointmentDao;
    private Dao<Timetable, Integer> timetableDao;
    private Dao<Appointment, Integer> appointmentDao;
    private Dao<User, String> userDao;

    private String mobileRegistrationId;

    public SynchronizationDataSenderTask(Context context) throws SQLException {
        this.context = context;
        this.databaseActionDao = DatabaseHelper.getInstance(context).getDatabaseActionDao();
        this.timetableAppointmentDao = DatabaseHelper.getInstance(context).getTimetablesToAppointmentsDao();
        this.timetableDao = DatabaseHelper.getInstance(context).getTimetableDao();
        this.appointmentDao = DatabaseHelper.getInstance(context).getAppointmentDao();
        this.userDao = DatabaseHelper.getInstance(context).getUserDao();

        // Requires at least one stored User; with none, get(0) throws IndexOutOfBoundsException
        // from the constructor.
        User user = userDao.queryForAll().get(0);
        mobileRegistrationId = user.getUsername();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            // Snapshot taken before sending; only these rows are deleted later, so actions
            // recorded during the request stay queued.
            List<DatabaseAction> databaseActions= databaseActionDao.queryForAll();

            // This is a process-wide system property, so it also affects other HTTP code in the
            // app.
            System.setProperty("http.keepAlive", "false");

            RestTemplate restTemplate = new RestTemplate();
            List<HttpMessageConverter<?>> mc =  restTemplate.getMessageConverters();
            // The Jackson converter is appended so the DTO is written as JSON and the reply is
            // parsed into TimetableAppointmentList.
            mc.add(new MappingJacksonHttpMessageConverter());
            restTemplate.setMessageConverters(mc);
            restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
            String serverIp = context.getString(R.string.SERVER_IP);
            String syncUrl = context.getString(R.string.syncurl);

            String requestUrl = serverIp + syncUrl;

            DatabaseActionList databaseActionList = new DatabaseActionList();
            databaseActionList.setDatabaseActions(databaseActions);
            databaseActionList.setMobileRegistrationId(mobileRegistrationId);

            TimetableAppointmentList result = restTemplate.postForObject(requestUrl, databaseActionList, TimetableAppointmentList.class);

            updateSyncResults(result);

            System.out.println("SYNC IS DONE " + result);

            // Runs only after updateSyncResults succeeded; any earlier exception jumps to the
            // catch and keeps the actions.
            databaseActionDao.delete(databaseActions);

        } catch (Exception e) {
            Log.e(SynchronizationDataSenderTask.class.getSimpleName(), e.toString());
        }

        return null;
    }

    private void updateSyncResults(TimetableAppointmentList result) throws SQLException {
        // Every new link is attached to the timetable with id 1. All existing links are removed
        // first, so the server list replaces the local one wholesale. For example, 3 local links
        // and a reply of 2 leave exactly 2.
        Timetable timetable = timetableDao.queryForId(1);
        timetableAppointmentDao.delete(timetableAppointmentDao.queryForAll());

        for (TimetableAppointmentWi timetableAppointment : result.getTimetableAppointments()) {

            TimetablesToAppointments timetablesToAppointments = new TimetablesToAppointments();

            timetablesToAppointments.setActive(timetableAppointment.isActive());
            // The appointment is looked up by the server's id; if it is not stored locally,
            // queryForId returns null and the link is saved without an appointment.
            timetablesToAppointments.setAppointment(appointmentDao.queryForId(timetableAppointment.getAppointmentId()));
            timetablesToAppointments.setBeginTime(timetableAppointment.getBeginDate());
            timetablesToAppointments.setEnd(timetableAppointment.getEndDate());
            timetablesToAppointments.setLastModified(timetableAppointment.getLastModified());
            timetablesToAppointments.setTimetable(timetable);

            timetableAppointmentDao.createOrUpdate(timetablesToAppointments);
        }
    }
}
