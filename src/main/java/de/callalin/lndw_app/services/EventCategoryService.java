/*
 * Gives singleton access to event categories through two ORMLite DAOs, which are taken once from
 * the DatabaseHelper of the first Context passed to getInstance. findAll reads the whole category
 * table. findByEvents reads the join table between events and categories and returns the distinct
 * categories linked to the given events. SQL errors in either method are reported rather than
 * thrown, so callers get null from findAll or a possibly empty list from findByEvents.
 */
package de.callalin.lndw_app.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.db.objects.EventsToEventCategories;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides general functions for the access to the {@link EventCategory}s of the local
 * database
 * 
 */
public class EventCategoryService {
    private Dao<EventCategory, String> eventCategoryDao;
    private Dao<EventsToEventCategories, Integer> eventsToEventCategoriesDao;
    /**
     * Set once and never reset here; later getInstance calls return it whatever Context they pass.
     */
    private static EventCategoryService instance;

    private EventCategoryService(Context con) throws SQLException {

        DatabaseHelper dbHelper =
                OpenHelperManager.getHelper(con, DatabaseHelper.class);
        eventCategoryDao = dbHelper.getEventCategoryDao();
        eventsToEventCategoriesDao = dbHelper.getEventsToEventCategoriesDao();
    }

    public static EventCategoryService getInstance(Context con)
            throws SQLException {
        if (instance == null) {
            instance = new EventCategoryService(con);
        }

        return instance;
    }

    /**
     * Returns all {@link EventCategory} from DB.
     * 
     * @return
     */
    public List<EventCategory> findAll() {
        // Stays null if the query throws, so callers must check for null as well as for an empty
        // list.
        List<EventCategory> eventCategories = null;
        try {
            eventCategories = eventCategoryDao.queryForAll();
        } catch (SQLException e) {
            Log.e("SQL", e.getMessage(), e);
        }
        return eventCategories;

    }

    /**
     * Returns all {@link EventCategory} from DB which are in {@link EventsToEventCategories} table 
     * specified by a list of {@link Event}.
     * 
     */ 
    public List<EventCategory> findByEvents(List<Event> events) {
        // Only the event_category column is selected, with DISTINCT, so a category shared by
        // several of the given events appears once; e.g. two events both in category X give X
        // once.
        QueryBuilder<EventsToEventCategories, Integer> qb =
                eventsToEventCategoriesDao.queryBuilder();
        qb = qb.selectColumns("event_category");
        qb.distinct();

        List<EventCategory> ecs = new ArrayList<EventCategory>();

        try {
            Where<EventsToEventCategories, Integer> where = qb.where();
            where.in("event", events);
            List<EventsToEventCategories> result = qb.query();
            
            for (EventsToEventCategories eventToEventCategories : result) {
                // The rows hold only the category column, so this reads only the category
                // reference from each row.
                ecs.add(eventToEventCategories.getEventCategory());
            }
        } catch (SQLException e) {
            // On error the list built so far is returned, which may be empty.
            e.printStackTrace();
        }
        
        return ecs;
    }
}
