/*
 * Opens the lndw.db SQLite file through ORMLite, creates every entity table, rebuilds the tables
 * filled by an import, and hands out one cached DAO per entity. Android calls onCreate when the
 * file is first made and calls onUpgrade when DATABASE_VERSION rises. onUpgrade drops and
 * recreates a fixed subset of tables, then reruns onCreate to add any missing tables and the
 * default rows. The shared instance lives in a static field: getInstance builds it on the first
 * call, and destroy clears it so the next call builds a fresh helper with empty DAO caches. Each
 * DAO getter creates its DAO on first call and keeps it in an instance field.
 */
package de.callalin.lndw_app.db.objects;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.callalin.lndw.R;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of your
 * database.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file for your application.
    public static final String DATABASE_NAME = "lndw.db";
    /**
     * When this number is higher than the version stored in an existing file, Android's open
     * helper calls onUpgrade. Tables outside the drop list in emptyTablesForUpdate keep their
     * existing schema across that upgrade; onCreate only adds the tables that do not exist yet.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * This is the one shared helper. It is set only inside the synchronized getInstance and reset
     * to null by destroy.
     */
    private static DatabaseHelper databaseHelper;

    // cached DAOs, created on first use
    private Dao<AppointmentsToFacillities, Integer> appointmentsToFacilitiesDao;
    private Dao<FacilitiesToAddresses, Integer> facilitiesToAddressesDao;
    private Dao<EventsToEventCategories, Integer> eventsToEventCategoriesDao;
    private Dao<EventsToInstitutions, Integer> eventsToInstitutionsDao;
    private Dao<TransportationCategory, Integer> transportationCategoryDao;
    private Dao<ServiceCategory, Integer> serviceCategoryDao;
    private Dao<AppointmentToAppointmentCategories, Integer> appointmentToAppointmentCategoriesDao;
    private Dao<UserToServiceCategories, Integer> userToServiceCategoriesDao;
    private Dao<UserToTransportationCategories, Integer> userToTransportationCategoriesDao;
    private Dao<UserToEventCategories, Integer> userToEventCategoriesDao;
    private Dao<DatabaseAction, Integer> databaseActionDao;

    /**
     * The second type argument of each Dao must match the Java type of the entity's id field.
     * AppointmentCategory, for example, is keyed by its String name, so it uses String, while most
     * entities use Integer.
     */
    private Dao<Event, Integer> eventDao;
    private Dao<EventCategory, String> eventCategoryDao;
    private Dao<Address, Integer> addressDao;
    private Dao<AddressType, String> addressTypeDao;
    private Dao<Institution, Integer> institutionDao;
    private Dao<Facility, Integer> facillityDao;
    private Dao<Group, Integer> groupDao;
    private Dao<UsersToGroups, Integer> usersToGroupsDao;
    private Dao<Appointment, Integer> appointmentDao;
    private Dao<AppointmentCategory, String> appointmentCategoryDao;
    private Dao<Timetable, Integer> timetableDao;
    private Dao<TimetablesToAppointments, Integer> timetablesToAppointmentsDao;
    private Dao<User, String> userDao;
    private Dao<Planner, Integer> plannerDao;
    private Dao<PlannersToEvents, Integer> plannersToEventsDao;
    private Dao<Feedback, Integer> feedbackDao;
    private Dao<UsersToPlanners, Integer> usersToPlannersDao;
    private Dao<UsersToTimetables, Integer> usersToTimetablesDao;
    private Dao<Version, Integer> versionDao;
    private Dao<Tutorial, Integer> tutorialDao;

    /**
     * Because the method is static and synchronized, two threads that both see null cannot each
     * build a helper. The Context only matters on the first call after start or after destroy;
     * later calls return the existing helper and ignore their argument.
     */
    public static synchronized DatabaseHelper getInstance(Context c) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(c);
        }

        return databaseHelper;
    }

    public DatabaseHelper(Context context) {
        // A null cursor factory selects SQLite's default cursors. The raw resource id points
        // ORMLite at a prebuilt table configuration file, which it reads when building DAOs
        // instead of scanning the annotations.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        // Every table and initial row is created only where it is missing, so onUpgrade can run this
        // again. A failure on any table skips all later tables and the initial rows, and the error
        // is only logged.
        try {
            TableUtils.createTableIfNotExists(connectionSource, Address.class);
            TableUtils.createTableIfNotExists(connectionSource, AddressType.class);
            TableUtils.createTableIfNotExists(connectionSource, Appointment.class);
            TableUtils.createTableIfNotExists(connectionSource, AppointmentCategory.class);
            TableUtils.createTableIfNotExists(connectionSource, AppointmentsToFacillities.class);
            TableUtils.createTableIfNotExists(connectionSource, AppointmentToAppointmentCategories.class);
            TableUtils.createTableIfNotExists(connectionSource, Event.class);
            TableUtils.createTableIfNotExists(connectionSource, EventCategory.class);
            TableUtils.createTableIfNotExists(connectionSource, EventsToEventCategories.class);
            TableUtils.createTableIfNotExists(connectionSource, EventsToInstitutions.class);
            TableUtils.createTableIfNotExists(connectionSource, Facility.class);
            TableUtils.createTableIfNotExists(connectionSource, FacilitiesToAddresses.class);
            TableUtils.createTableIfNotExists(connectionSource, Feedback.class);
            TableUtils.createTableIfNotExists(connectionSource, Group.class);
            TableUtils.createTableIfNotExists(connectionSource, Institution.class);
            TableUtils.createTableIfNotExists(connectionSource, Planner.class);
            TableUtils.createTableIfNotExists(connectionSource, PlannersToEvents.class);
            TableUtils.createTableIfNotExists(connectionSource, ServiceCategory.class);
            TableUtils.createTableIfNotExists(connectionSource, Timetable.class);
            TableUtils.createTableIfNotExists(connectionSource, TimetablesToAppointments.class);
            TableUtils.createTableIfNotExists(connectionSource, TransportationCategory.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, UsersToGroups.class);
            TableUtils.createTableIfNotExists(connectionSource, UsersToPlanners.class);
            TableUtils.createTableIfNotExists(connectionSource, UsersToTimetables.class);
            TableUtils.createTableIfNotExists(connectionSource, UserToEventCategories.class);
            TableUtils.createTableIfNotExists(connectionSource, UserToServiceCategories.class);
            TableUtils.createTableIfNotExists(connectionSource, UserToTransportationCategories.class);
            TableUtils.createTableIfNotExists(connectionSource, Version.class);
            TableUtils.createTableIfNotExists(connectionSource, Tutorial.class);
            TableUtils.createTableIfNotExists(connectionSource, DatabaseAction.class);

            // Insert the initial version and tutorial rows into the database
            Version vers1 = new Version();
            // The fixed id of 1 means createIfNotExists finds the existing row when onCreate runs
            // again from onUpgrade. In that case the stored version value is kept and is not reset
            // to 0, because the Version table is not in the drop list.
            vers1.setId(1);
            vers1.setVersion(0);
            // Calling getVersionDao here also fills the versionDao cache, so later callers get the
            // same DAO.
            getVersionDao().createIfNotExists(vers1);
            Tutorial tutorial = new Tutorial();
            // Only the id is set, so every other Tutorial field keeps its Java default in the new
            // row. As with Version, the row survives upgrades because its table is never dropped.
            tutorial.setId(1);
            getTutorialDao().createIfNotExists(tutorial);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    /**
     * The same steps run whatever the two version numbers are; an upgrade from 2 to 6 and one from
     * 5 to 6 both rebuild the same tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // If any drop or create throws, onCreate is not reached, so tables new to this version
            // are not created on this open, and the exception is only logged.
            emptyTablesForUpdate();

            // onCreate then adds the tables and default rows that are still missing, such as tables a
            // new version brings.
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            // For an upgrade from 5 to 6, the log line reads "Unable to upgrade database from
            // version 5 to new 6", followed by the stack trace.
            Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new "
                    + newVer, e);
        }
    }

    /**
     * Drops and recreates all tables that are filled by a new import.
     * 
     * @throws SQLException
     */
    public void emptyTablesForUpdate() throws SQLException {
        // The true argument makes ORMLite ignore drop errors, so a table that does not exist yet,
        // such as one added by this version, does not stop the sequence. Sixteen tables are
        // listed. User data such as users, groups, planners, timetables, feedback, the user link
        // tables, Version and Tutorial is not dropped and keeps its rows.
        TableUtils.dropTable(connectionSource, Address.class, true);
        TableUtils.dropTable(connectionSource, AddressType.class, true);
        TableUtils.dropTable(connectionSource, Appointment.class, true);
        TableUtils.dropTable(connectionSource, AppointmentCategory.class, true);
        TableUtils.dropTable(connectionSource, AppointmentsToFacillities.class, true);
        TableUtils.dropTable(connectionSource, AppointmentToAppointmentCategories.class, true);
        TableUtils.dropTable(connectionSource, Event.class, true);
        TableUtils.dropTable(connectionSource, EventCategory.class, true);
        TableUtils.dropTable(connectionSource, EventsToEventCategories.class, true);
        TableUtils.dropTable(connectionSource, EventsToInstitutions.class, true);
        TableUtils.dropTable(connectionSource, Facility.class, true);
        TableUtils.dropTable(connectionSource, FacilitiesToAddresses.class, true);
        TableUtils.dropTable(connectionSource, Institution.class, true);
        TableUtils.dropTable(connectionSource, ServiceCategory.class, true);
        TableUtils.dropTable(connectionSource, TransportationCategory.class, true);
        TableUtils.dropTable(connectionSource, DatabaseAction.class, true);

        // Plain createTable is used here, not the IfNotExists form, because each table was dropped
        // just above. If a drop failed quietly and the table still exists, this call throws, and
        // the tables after it are neither created nor recreated.
        TableUtils.createTable(connectionSource, Address.class);
        TableUtils.createTable(connectionSource, AddressType.class);
        TableUtils.createTable(connectionSource, Appointment.class);
        TableUtils.createTable(connectionSource, AppointmentCategory.class);
        TableUtils.createTable(connectionSource, AppointmentsToFacillities.class);
        TableUtils.createTable(connectionSource, AppointmentToAppointmentCategories.class);
        TableUtils.createTable(connectionSource, Event.class);
        TableUtils.createTable(connectionSource, EventCategory.class);
        TableUtils.createTable(connectionSource, EventsToEventCategories.class);
        TableUtils.createTable(connectionSource, EventsToInstitutions.class);
        TableUtils.createTable(connectionSource, Facility.class);
        TableUtils.createTable(connectionSource, FacilitiesToAddresses.class);
        TableUtils.createTable(connectionSource, Institution.class);
        TableUtils.createTable(connectionSource, ServiceCategory.class);
        TableUtils.createTable(connectionSource, TransportationCategory.class);
        // The tables are recreated empty. New data for them has to come from a later import, and
        // callers can also call this method outside an upgrade to clear them.
        TableUtils.createTable(connectionSource, DatabaseAction.class);
    }

    /**
     * Returns the Database Access Object (DAO) for the Address class. It will
     * create it or just give the cached value.
     */
    public Dao<Address, Integer> getAddressDao() throws SQLException {
        if (addressDao == null) {
            // This lazy pattern repeats in every getter below: the first call asks the ORMLite
            // helper for the DAO and stores it, and later calls return the stored one. The check
            // is not synchronized, so two threads making the first call at the same moment may
            // both call getDao.
            addressDao = getDao(Address.class);
        }
        return addressDao;
    }

    public Dao<AddressType, String> getAddressTypeDao() throws SQLException {
        if (addressTypeDao == null) {
            addressTypeDao = getDao(AddressType.class);
        }
        return addressTypeDao;
    }

    public Dao<Appointment, Integer> getAppointmentDao() throws SQLException {
        if (appointmentDao == null) {
            appointmentDao = getDao(Appointment.class);
        }
        return appointmentDao;
    }

    public Dao<AppointmentCategory, String> getAppointmentCategoryDao() throws SQLException {
        if (appointmentCategoryDao == null) {
            appointmentCategoryDao = getDao(AppointmentCategory.class);
        }
        return appointmentCategoryDao;
    }

    public Dao<AppointmentToAppointmentCategories, Integer> getAppointmentToAppointmentCategoriesDao()
            throws SQLException {
        if (appointmentToAppointmentCategoriesDao == null) {
            appointmentToAppointmentCategoriesDao = getDao(AppointmentToAppointmentCategories.class);
        }
        return appointmentToAppointmentCategoriesDao;
    }

    /**
     * Despite the getter's name, it returns the DAO for AppointmentsToFacillities, cached in
     * appointmentsToFacilitiesDao.
     */
    public Dao<AppointmentsToFacillities, Integer> getAppointmentToFacilityDao() throws SQLException {
        if (appointmentsToFacilitiesDao == null) {
            appointmentsToFacilitiesDao = getDao(AppointmentsToFacillities.class);
        }
        return appointmentsToFacilitiesDao;
    }

    public Dao<Event, Integer> getEventDao() throws SQLException {
        if (eventDao == null) {
            eventDao = getDao(Event.class);
        }
        return eventDao;
    }

    public Dao<EventCategory, String> getEventCategoryDao() throws SQLException {
        if (eventCategoryDao == null) {
            eventCategoryDao = getDao(EventCategory.class);
        }
        return eventCategoryDao;
    }

    public Dao<EventsToEventCategories, Integer> getEventsToEventCategoriesDao() throws SQLException {
        if (eventsToEventCategoriesDao == null) {
            eventsToEventCategoriesDao = getDao(EventsToEventCategories.class);
        }
        return eventsToEventCategoriesDao;
    }

    public Dao<EventsToInstitutions, Integer> getEventsToInstitutionsDao() throws SQLException {
        if (eventsToInstitutionsDao == null) {
            eventsToInstitutionsDao = getDao(EventsToInstitutions.class);
        }
        return eventsToInstitutionsDao;
    }

    /**
     * Facility rows are in the drop list, so their contents are cleared on every upgrade, while
     * the cached DAO object is kept.
     */
    public Dao<Facility, Integer> getFacillityDao() throws SQLException {
        if (facillityDao == null) {
            facillityDao = getDao(Facility.class);
        }
        return facillityDao;
    }

    public Dao<FacilitiesToAddresses, Integer> getFacilitiesToAddressesDao() throws SQLException {
        if (facilitiesToAddressesDao == null) {
            facilitiesToAddressesDao = getDao(FacilitiesToAddresses.class);
        }
        return facilitiesToAddressesDao;
    }

    public Dao<Feedback, Integer> getFeedbackDao() throws SQLException {
        if (feedbackDao == null) {
            feedbackDao = getDao(Feedback.class);
        }
        return feedbackDao;
    }

    public Dao<Group, Integer> getGroupDao() throws SQLException {
        if (groupDao == null) {
            groupDao = getDao(Group.class);
        }
        return groupDao;
    }

    public Dao<Institution, Integer> getInstitutionDao() throws SQLException {
        if (institutionDao == null) {
            institutionDao = getDao(Institution.class);
        }
        return institutionDao;
    }

    public Dao<Planner, Integer> getPlannerDao() throws SQLException {
        if (plannerDao == null) {
            plannerDao = getDao(Planner.class);
        }
        return plannerDao;
    }

    public Dao<PlannersToEvents, Integer> getPlannersToEventsDao() throws SQLException {
        if (plannersToEventsDao == null) {
            plannersToEventsDao = getDao(PlannersToEvents.class);
        }
        return plannersToEventsDao;
    }

    public Dao<ServiceCategory, Integer> getServiceCategoryDao() throws SQLException {
        if (serviceCategoryDao == null) {
            serviceCategoryDao = getDao(ServiceCategory.class);
        }
        return serviceCategoryDao;
    }

    public Dao<Timetable, Integer> getTimetableDao() throws SQLException {
        if (timetableDao == null) {
            timetableDao = getDao(Timetable.class);
        }
        return timetableDao;
    }

    public Dao<TimetablesToAppointments, Integer> getTimetablesToAppointmentsDao() throws SQLException {
        if (timetablesToAppointmentsDao == null) {
            timetablesToAppointmentsDao = getDao(TimetablesToAppointments.class);
        }
        return timetablesToAppointmentsDao;
    }

    public Dao<TransportationCategory, Integer> getTransportationCategoryDao() throws SQLException {
        if (transportationCategoryDao == null) {
            transportationCategoryDao = getDao(TransportationCategory.class);
        }
        return transportationCategoryDao;
    }

    public Dao<User, String> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    public Dao<UsersToGroups, Integer> getUsersToGroupsDao() throws SQLException {
        if (usersToGroupsDao == null) {
            usersToGroupsDao = getDao(UsersToGroups.class);
        }
        return usersToGroupsDao;
    }

    public Dao<UsersToPlanners, Integer> getUsersToPlannersDao() throws SQLException {
        if (usersToPlannersDao == null) {
            usersToPlannersDao = getDao(UsersToPlanners.class);
        }
        return usersToPlannersDao;
    }

    public Dao<UsersToTimetables, Integer> getUsersToTimetablesDao() throws SQLException {
        if (usersToTimetablesDao == null) {
            usersToTimetablesDao = getDao(UsersToTimetables.class);
        }
        return usersToTimetablesDao;
    }

    public Dao<UserToEventCategories, Integer> getUserToEventCategoriesDao() throws SQLException {
        if (userToEventCategoriesDao == null) {
            userToEventCategoriesDao = getDao(UserToEventCategories.class);
        }
        return userToEventCategoriesDao;
    }

    public Dao<UserToServiceCategories, Integer> getUserToServiceCategoriesDao() throws SQLException {
        if (userToServiceCategoriesDao == null) {
            userToServiceCategoriesDao = getDao(UserToServiceCategories.class);
        }
        return userToServiceCategoriesDao;
    }

    public Dao<UserToTransportationCategories, Integer> getUserToTransportationCategoriesDao() throws SQLException {
        if (userToTransportationCategoriesDao == null) {
            userToTransportationCategoriesDao = getDao(UserToTransportationCategories.class);
        }
        return userToTransportationCategoriesDao;
    }

    /**
     * onCreate calls this getter to insert the default row, so on a fresh install the cache is
     * filled before any other caller asks for it.
     */
    public Dao<Version, Integer> getVersionDao() throws SQLException {
        if (versionDao == null) {
            versionDao = getDao(Version.class);
        }
        return versionDao;
    }

    /**
     * Like the Version DAO, this one is first used by onCreate to insert the default row with id
     * 1.
     */
    public Dao<Tutorial, Integer> getTutorialDao() throws SQLException {
        if (tutorialDao == null) {
            tutorialDao = getDao(Tutorial.class);
        }
        return tutorialDao;
    }

    /**
     * DatabaseAction is among the tables emptied on every upgrade, so its rows do not carry over a
     * version change.
     */
    public Dao<DatabaseAction, Integer> getDatabaseActionDao() throws SQLException {
        if (databaseActionDao == null) {
            databaseActionDao = getDao(DatabaseAction.class);
        }
        return databaseActionDao;
    }

    /**
     * Drops the shared instance so that the next getInstance call creates a new one.
     */
    public static void destroy() {
        // Only the static reference is cleared. Code still holding the old helper can keep using
        // it and its cached DAOs, while the next getInstance call builds a separate helper whose
        // DAO caches start empty. This is not synchronized with getInstance.
        databaseHelper = null;
    }
}
