package de.callalin.lndw_app.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.callalin.lndw_app.db.objects.Appointment;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.db.objects.EventsToEventCategories;
import de.callalin.lndw_app.util.DateUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides all general function for the access to the {@link Event}s from DB.
 * 
 */
public class EventService {

    /**
     * A singleton built from the application context, so it never holds on to an Activity. Call
     * destroy() to drop it.
     */
    private Dao<Event, Integer> eventDao;
    private Dao<EventsToEventCategories, Integer> eventsToEventCategoriesDao;
    private Dao<Appointment, Integer> appointmentDao;
    private static EventService instance;

    /**
     * Constructor gets {@link Context} because of access to DB singleton.
     * 
     * @param context
     * @throws SQLException
     */
    private EventService(Context context) throws SQLException {
        // Get an instance of helper to have access to the daos.
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        eventDao = dbHelper.getEventDao();
        eventsToEventCategoriesDao = dbHelper.getEventsToEventCategoriesDao();
        appointmentDao = dbHelper.getAppointmentDao();
    }

    /**
     * Constructs instance of {@link EventService} if not already done.
     * Instance is used in work with {@link Event}s
     * 
     * @param context
     * @throws SQLException
     * @return
     */
    public static EventService getInstance(Context context) throws SQLException {
        if (instance == null) {
            instance = new EventService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the {@link Event} specified by event id.
     * 
     * @param id
     * @return
     * @throws SQLException
     */
    public Event findById(Integer id) throws SQLException {
        return eventDao.queryForId(id);
    }

    /**
     * Returns all {@link Event}s specified by {@link EventCategory}.
     * Searches in {@link EventsToEventCategories} 
     * join table. If no {@link EventCategory} is specified all {@link Event}s
     * will be returned.
     * 
     * @param eventCategory
     * @return
     * @throws SQLException
     */
    public List<Event> findByEventCategory(EventCategory eventCategory) throws SQLException {
        List<Event> events;

        if (eventCategory != null) {
            // Build the join to the intermediate join table
            QueryBuilder<EventsToEventCategories, Integer> qb = eventsToEventCategoriesDao.queryBuilder();
            // Only the event column is loaded, so each row gives an Event that holds just its id.
            Where<EventsToEventCategories, Integer> where = qb.selectColumns("event").where();
            where.eq("event_category", eventCategory);
            
            List<EventsToEventCategories> result = where.query();
            
            events = new ArrayList<Event>();
            for (EventsToEventCategories eventToEventCategories : result) {
                events.add(eventToEventCategories.getEvent());
            }
            
        } else {
            events = findAll();
        }

        return events;
    }
    
    /**
     * Returns all {@link Event}s specified by list of {@link EventCategory}.
     * Searches in {@link EventsToEventCategories} 
     * join table. If no {@link EventCategory} is specified all {@link Event}s
     * will be returned.
     * 
     * @param eventCategories
     * @return
     * @throws SQLException
     */
    public List<Event> findByEventCategoryList(List<EventCategory> eventCategories) throws SQLException {
        List<Event> events;
        
        // A null or empty list returns all events, not none.
        if (eventCategories != null && !eventCategories.isEmpty()) {
            // Build the join to the intermediate join table
            QueryBuilder<EventsToEventCategories, Integer> qb = eventsToEventCategoriesDao.queryBuilder();
            Where<EventsToEventCategories, Integer> where = qb.selectColumns("event").where();
            where.eq("event_category", eventCategories.get(0));
            
            for (EventCategory eventCategory : eventCategories) {
                where.or();
                where.eq("event_category", eventCategory);
            }
            
            List<EventsToEventCategories> result = where.query();

            events = new ArrayList<Event>();
            for (EventsToEventCategories eventToEventCategories : result) {
                events.add(eventToEventCategories.getEvent());
            }
            
        } else {
            events = findAll();
        }
        
        return events;
    }
    
    /**
     * Return all {@link Event}s specified with given {@link EventCategory}
     * list and in time space specified by start and end parameter. If no
     * {@link EventCategory} is specified no event will be filtered by
     * the type.
     * 
     * @param start
     * @param end
     * @param eventCategories
     * @return
     * @throws SQLException
     */
    public List<Event> findByTimeAndEventCategories(Date start, Date end, List<EventCategory> eventCategories)
            throws SQLException {
        List<Event> events = null; 
        
        // The other cases handle either both dates or none. If exactly one date is null, no branch
        // matches, events stays null, and null is returned.
        if (start == null && end == null && (eventCategories == null || eventCategories.isEmpty())) {
            events = findAll();
            
        } else if (start == null && end == null){
            events = findByEventCategoryList(eventCategories);
            
        } else if (start != null && end != null && eventCategories != null && !eventCategories.isEmpty()) {
            // Create the appointment time query
            QueryBuilder<Event, Integer> eventQuery = eventDao.queryBuilder();
            QueryBuilder<Appointment, Integer> aQuery = appointmentDao.queryBuilder();
            Where<Appointment, Integer> where = aQuery.where();

            where.raw("strftime('%H:%M:%S',begin)>=" + "'" + formateDate(start) + "'");
            where.and();
            where.raw("(strftime('%H:%M:%S',appointments.end)<=" + "'" + formateDate(end) + "'OR strftime('%H:%M:%S',appointments.end)>=" + "'" +  DateUtils.getMorningDate() + "')");

            // Build the join to the intermediate join table
            QueryBuilder<EventsToEventCategories, Integer> qb2 = eventsToEventCategoriesDao.queryBuilder();
            Where<EventsToEventCategories, Integer> where3 = qb2.where();
            // The first category opens the OR chain; the caller's list stays as it is.
            where3.eq("event_category", eventCategories.get(0));
            
            // If rest of event categories isn't empty proof the others too.
            if (!eventCategories.isEmpty()) {
                for (EventCategory eventCategory : eventCategories.subList(1, eventCategories.size())) {
                    where3.or();
                    where3.eq("event_category", eventCategory);
                }
            }

            // One event row comes back for each matching appointment and category pair, so
            // duplicates are removed below.
            events = eventQuery.join(aQuery).join(qb2).query();
            
        } else if (start != null && end != null) {
            // Create the appointment time query
            QueryBuilder<Event, Integer> eventQuery = eventDao.queryBuilder();
            QueryBuilder<Appointment, Integer> aQuery = appointmentDao.queryBuilder();
            Where<Appointment, Integer> where = aQuery.where();

            where.raw("strftime('%H:%M:%S',begin)>=" + "'" + formateDate(start) + "'");
            where.and();
            where.raw("(strftime('%H:%M:%S',appointments.end)<=" + "'" + formateDate(end) + "'OR strftime('%H:%M:%S',appointments.end)>=" + "'" +  DateUtils.getMorningDate() + "')");

            // Print for Proof
             System.out.println(eventQuery.prepareStatementString());
             System.out.println(aQuery.prepareStatementString());

            // Time filter only; categories play no part here.
            events = eventQuery.join(aQuery).query();
        }

        return deleteMultipleEvents(events);
    }
    
    
    /**
     * Returns all {@link Event}s from DB which are in {@link Event}
     * table. 
     * 
     */ 
    public List<Event> findAll() {
        List<Event> events = null;
        try {
            events = eventDao.queryForAll();
        } catch (SQLException e) {
            Log.e("SQL", e.getMessage(), e);
        }
        // Returns null if the query failed, since deleteMultipleEvents passes null through
        // unchanged.
        return deleteMultipleEvents(events);

    }
    
    public static void destroy() {
        instance = null;        
    }
    
    /**
     * This method prevents the duplication of {@link Event}s caused by joins.
     * An event can occur several times depending on its count of appointments and event categories.
     * 
     * @param events
     * @return
     */
    private List<Event> deleteMultipleEvents(List<Event> events) {
        // Remove duplicate elements
        if (events != null) {
            // Duplicate removal depends on how Event defines equals and hashCode. The HashSet also
            // drops the original order of the list.
            Set<Event> eventSet = new HashSet<Event>(events);
            events.clear();
            events.addAll(eventSet);
        }
        
        return events;
    }
    
    @SuppressLint("SimpleDateFormat")
    private String formateDate(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone, for example 18:30:00.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
        
        return dateFormatter.format(date);
    }
}
