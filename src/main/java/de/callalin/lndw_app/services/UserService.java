/*
 * Keeps the user's saved appointments as join rows between a single timetable and appointments,
 * and queues every save or drop as a DatabaseAction for later synchronization. saveAppointment and
 * dropAppointmentFromTimetable set a row's active flag. They then set or cancel an alarm twenty
 * minutes before the appointment begins and call generateDatabaseAction, which starts
 * SynchronizationDataSenderTask only once a user id is stored. The user id is the registration id,
 * kept as the username of the first User row; createOrUpdateUserWithRegistrationId writes it and
 * stamps it onto every queued action. Reads of saved appointments go through
 * getAppointmentsForUser, which keeps only active rows.
 */
package de.callalin.lndw_app.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.callalin.lndw_app.db.objects.Appointment;
import de.callalin.lndw_app.db.objects.DatabaseAction;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.Timetable;
import de.callalin.lndw_app.db.objects.TimetablesToAppointments;
import de.callalin.lndw_app.db.objects.User;
import de.callalin.lndw_app.receiver.AppointmentStartingReceiver;
import de.callalin.lndw_app.util.SynchronizationDataSenderTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class UserService {

    /**
     * Created once by getInstance; stays null if the constructor threw, and then the next
     * getInstance call tries again.
     */
    private static UserService instance = null;

    /**
     * Action names written into DatabaseAction rows; saving records SAVE and dropping records
     * DELETE.
     */
    private final String SAVE = "SAVE";
    private final String DELETE = "DELETE";


    private Dao<TimetablesToAppointments, Integer> timetableToAppointmentsDao;
    private Dao<Timetable, Integer> timetableDao;
    private Dao<User, String> userDao;
    private Dao<DatabaseAction, Integer> databaseActionDao;
    /**
     * The context passed on first creation, used for alarms and for starting the synchronization
     * task for the whole life of the singleton.
     */
    private Context context;

    private UserService(Context context) throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        timetableToAppointmentsDao = helper.getTimetablesToAppointmentsDao();
        timetableDao = helper.getTimetableDao();
        userDao = helper.getUserDao();
        databaseActionDao = helper.getDatabaseActionDao();
        this.context = context;
    }

    /**
     * Only the first successful call uses its context argument; later arguments are ignored.
     * Returns null when the DAOs could not be obtained.
     */
    public static UserService getInstance(Context context) {
        if (null == instance) {
            try {
                instance = new UserService(context);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Saves Appointment in the TimetableToAppointments Dao for a fixed timetable
     * The timetable is denoted by the id 1
     *
     * @param appointment the appointment to be saved
     * @throws SQLException
     */
    public void saveAppointment(Appointment appointment) throws SQLException {
        //first of all find or create the fixed timetable
        Timetable timetable;
        // Every saved appointment is attached to the timetable with id 1, which is created here on
        // the first save.
        timetable = timetableDao.queryForId(1);
        if (timetable == null) {
            timetable = new Timetable();
            timetable.setId(1L);
            timetableDao.create(timetable);
        }

        TimetablesToAppointments timetableToAppointment = new TimetablesToAppointments();
        timetableToAppointment.setAppointment(appointment);
        timetableToAppointment.setTimetable(timetable);
        timetableToAppointment.setActive(true);
        // The new row is active, so getAppointmentsForUser and toggleAppointment will treat the
        // appointment as saved.
        timetableToAppointmentsDao.createOrUpdate(timetableToAppointment);
        addNotificationForAppointment(appointment);
        // The action is queued only after the row and alarm are in place; if it throws, the join
        // row stays saved.
        generateDatabaseAction(appointment.getId().intValue(), timetable.getId(), SAVE);
    }

    /**
     * returns all saved appointments for a user
     *
     * @return list of the saved appointments
     * @throws java.sql.SQLException
     */
    public List<Appointment> getAppointmentsForUser() throws SQLException {
        // Reads every join row and keeps only active ones; dropped appointments stay in the table
        // as inactive rows. With no rows an empty list is returned, never null.
        List<TimetablesToAppointments> timetablesToAppointmentsList = timetableToAppointmentsDao.queryForAll();
        List<Appointment> list = new ArrayList<>();
        if (timetablesToAppointmentsList != null && !timetablesToAppointmentsList.isEmpty()) {
            list = new LinkedList<>();
            for (TimetablesToAppointments timetablesToAppointments : timetablesToAppointmentsList) {
                if (timetablesToAppointments.isActive()) {
                    list.add(timetablesToAppointments.getAppointment());
                }
            }
        }

        return list;
    }

    /**
     * Marks every active join row for this appointment inactive instead of deleting it. Rows
     * without a timetable are deactivated but produce no alarm cancel and no DELETE action; rows
     * dropped before are left as they are.
     */
    public void dropAppointmentFromTimetable(Appointment appointment) throws SQLException {
        // Matches join rows by the appointment column against this appointment's id, so rows on
        // any timetable are found.
        List<TimetablesToAppointments> timetablesToAppointmentsList = timetableToAppointmentsDao.queryForEq("appointment",
                appointment.getId());
        if (timetablesToAppointmentsList != null && !timetablesToAppointmentsList.isEmpty()) {

            for (TimetablesToAppointments timetablesToAppointments : timetablesToAppointmentsList) {
                if (!timetablesToAppointments.isActive()) {
                    continue;
                }
                timetablesToAppointments.setActive(false);
                timetableToAppointmentsDao.createOrUpdate(timetablesToAppointments);
                if (timetablesToAppointments.getTimetable() != null) {
                    //delete Notification
                    deleteNotificationForAppointment(appointment);
                    generateDatabaseAction(appointment.getId().intValue(), timetablesToAppointments.getTimetable().getId(), DELETE);
                }
            }
        }
    }

    /**
     * toggles the timetablesToAppointments relationship
     *
     * @param appointment the appointment to save or drop
     * @return true if the appointment was saved, false if it was dropped
     * @throws java.sql.SQLException
     */
    public boolean toggleAppointment(Appointment appointment) throws SQLException {
        boolean ret;
        List<Appointment> appointmentList = getAppointmentsForUser();
        // Membership is tested with Appointment's equals against active appointments only, so an
        // appointment whose rows are all inactive goes to saveAppointment.
        if (appointmentList.contains(appointment)) {
            dropAppointmentFromTimetable(appointment);
            ret = false;
        } else {
            saveAppointment(appointment);
            ret = true;
        }
        return ret;
    }

    /**
     * Creates a list of all events that have saved appointments
     *
     * @return list of the events without duplicates
     */
    public List<Event> getEventsWithAppointmentsForUser() {
        List<Appointment> list;
        ArrayList<Event> events = new ArrayList<>();

        try {
            // On SQLException the stack trace is printed and the events gathered so far, possibly
            // none, are returned.
            list = getAppointmentsForUser();
            for (Appointment appointment : list) {
                if (appointment != null) {
                    // Null appointments are skipped; several appointments of one event add that
                    // event several times until deleteMultipleEvents removes the repeats.
                    events.add(appointment.getEvent());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleteMultipleEvents(events);
    }

    public void createOrUpdateUserWithRegistrationId(String regId) {

        try {
            List<User> userList = userDao.queryForAll();
            User user;
            // Only one User row is used: the first one returned, or a new one when the table is
            // empty.
            if (userList == null || userList.isEmpty()) {
                user = new User();
            } else {
                user = userList.get(0);
            }

            // The registration id is stored as the username, which getUserId later reads back as
            // the user id.
            user.setUsername(regId);
            userDao.createOrUpdate(user);
            // Actions queued before registration carry a null user id; this stamps the new id on
            // all of them.
            updateDatabaseActions(regId);
        } catch (SQLException e) {
            // Any SQLException in these steps is logged under the tag "SQL" and not rethrown.
            Log.e("SQL", e.getMessage());
        }

    }

    private void updateDatabaseActions(String regId) throws SQLException {
        // Rewrites every stored action, not only those missing a user id.
        List<DatabaseAction> databaseActionList = databaseActionDao.queryForAll();
        if (databaseActionList != null) {
            for (DatabaseAction databaseAction : databaseActionList) {
                databaseAction.setUserId(regId);
                databaseActionDao.createOrUpdate(databaseAction);
            }
        }
    }

    private void generateDatabaseAction(long appointmentId, long time_table_id, String action) throws SQLException {
        DatabaseAction databaseAction = new DatabaseAction();
        databaseAction.setAction(action);
        databaseAction.setAppointmentId(appointmentId);
        // The timestamp is the moment the action is queued.
        databaseAction.setTimestamp(new Date());
        databaseAction.setTimetableId(time_table_id);
        // Null until a registration id has been stored; the action is still saved and waits for
        // createOrUpdateUserWithRegistrationId to fill it in.
        databaseAction.setUserId(getUserId());
        databaseActionDao.createOrUpdate(databaseAction);
        try {
            // Synchronization starts only when a user id exists; otherwise actions just accumulate
            // in the table.
            if (getUserId() != null) {
                SynchronizationDataSenderTask task = new SynchronizationDataSenderTask(context);
                task.execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private String getUserId() {
        String nonEmptyUserId = null;
        try {
            List<User> userList = userDao.queryForAll();
            // Username of the first User row, or null when the table is empty, the first entry is
            // null, or the query fails.
            if (userList != null && !userList.isEmpty() && userList.get(0) != null) {
                User user = userList.get(0);
                nonEmptyUserId = user.getUsername();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nonEmptyUserId;
    }

    private List<Event> deleteMultipleEvents(List<Event> events) {
        if (events != null) {
            // Removes repeats in place using Event's equals and hashCode; the resulting order
            // follows the set's iteration, not the input. Example: [A, B, A] becomes A and B in
            // set order.
            Set<Event> set = new HashSet<>(events);
            events.clear();
            events.addAll(set);
        }
        return events;
    }

    private void addNotificationForAppointment(Appointment appointment) {

        Intent alarmIntent = new Intent(context, AppointmentStartingReceiver.class);
        // The receiver gets the appointment id and title as extras. With FLAG_UPDATE_CURRENT,
        // saving the same appointment again updates these extras on the existing PendingIntent.
        alarmIntent.putExtra("appointmentId", appointment.getId());
        alarmIntent.putExtra("appointmentTitle", appointment.getTitle());

        // The appointment id is the request code, so each appointment keeps its own alarm; extras
        // alone do not tell PendingIntents apart.
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, appointment.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires at the appointment's begin minus 1000 * 60 * 20 = 1,200,000 ms, twenty minutes
        // earlier: a begin at 18:00 triggers at 17:40. RTC_WAKEUP uses wall-clock time and wakes
        // the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, appointment.getBegin().getTime() - 1000 * 60 * 20,
                0, alarmSender);

    }

    private void deleteNotificationForAppointment(Appointment appointment) {
        // Rebuilds the same component and request code used in addNotificationForAppointment so
        // the PendingIntent matches the registered alarm; extras play no part in that match.
        Intent alarmIntent = new Intent(context, AppointmentStartingReceiver.class);
        alarmIntent.putExtra("appointmentId", appointment.getId());
        alarmIntent.putExtra("appointmentTitle", appointment.getTitle());

        PendingIntent alarmSender = PendingIntent.getBroadcast(context, appointment.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels only this appointment's alarm.
        am.cancel(alarmSender);
    }

}
