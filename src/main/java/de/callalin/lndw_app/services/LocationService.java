package de.callalin.lndw_app.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.SparseIntArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.callalin.lndw_app.db.objects.Address;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.db.objects.FacilitiesToAddresses;
import de.callalin.lndw_app.util.DateUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Singleton holding DAOs for addresses, facility-to-address links and events, and answering
 * distance, category, time and text filtered event lookups through raw SQL built from those
 * filters.
 */
public class LocationService {

	private Dao<Address, Integer> addressDao;
	private Dao<FacilitiesToAddresses, Integer> facilitiesToAddressesDao;
	private Dao<Event, Integer> eventDao;
	private Context context;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	private static LocationService instance;

	protected LocationService(Context context) throws SQLException {
		this.context = context;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		addressDao = databaseHelper.getAddressDao();
		eventDao = databaseHelper.getEventDao();
		facilitiesToAddressesDao = databaseHelper.getFacilitiesToAddressesDao();
	}

	public static LocationService getInstance(Context context) throws SQLException{
		if (instance == null){
			instance = new LocationService(context);
		}
		return instance;
	}

	/** 
	 * Diese Methode liefert die zuletzt bekannte Position des Gerätes.
	 * Ist der Netzwerk-Provider (WLAN / Mobilfunk) aktiv, wird dessen Ergebnis geliefert,
	 * sonst das Ergebnis von GPS, sofern GPS aktiv ist.
	 * @return Aktuelle Position
	 */
	public Location getCurrentPosition(){
		Location loc = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is read first and the network provider second, so when both have a fix the network
		// fix overwrites the GPS fix; null is returned when neither is enabled or neither has a
		// last known location.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);			
		}
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);			
		}
		return loc;
	}
	
	/**
	 * Liefert alle Events, die höchstens eine bestimmte Distanz von der angegebenen Position entfernt sind.
	 * @throws SQLException 
	 */
	public List<Event> getEventsByDistance(double distanceInMeter, Location position) throws SQLException {
		List<Address> matchingAddresses = getMatchingAddresses(distanceInMeter, position);
		List<Event> eventList;
		// An empty address list would leave the query unrestricted, so no address means no event.
		if(matchingAddresses.isEmpty()){
			return new ArrayList<Event>();
		}
		String query = buildQueryToGetEventsFromAddresses(matchingAddresses);
		GenericRawResults<String[]> results = eventDao.queryRaw(query);
		List<Integer> eventIdList = getIdsFromRawResult(results);
		eventList = buildEventQuery(eventIdList);
		return eventList;
	}
	
	/**
	 * Liefert alle Events, die höchstens eine bestimmte Distanz von der aktuellen Position entfernt sind und in den bestimmten Timestamps existieren.
	 * @param distanceInMeter - bei negativem Wert wird die Distanz ignoriert
	 * @param eventCategories 
	 * @param start
	 * @param end
	 * @param searchTerm - wenn null werden alle titles ignoriert 
	 * @return Event list 
	 * @throws SQLException 
	 * @throws Exception 
	 */
	public List<Event> getEventsByDistanceCategoryAndTimeAndSearchTerm(double distanceInMeter, List<EventCategory> eventCategories, Date start, Date end, String searchTerm) throws SQLException, Exception {
		List<Event> eventList = new ArrayList<Event>();
		List<Address> matchingAddresses = null;
		// A negative distance skips the address filter; matchingAddresses stays null and the query
		// then has no address joins at all.
		if(distanceInMeter >= 0){
			matchingAddresses = getMatchingAddressesFromDistance(distanceInMeter);
		}
		// A distance filter that finds no address returns an empty list without querying, since an
		// empty address list would produce a query with no address restriction.
		if(matchingAddresses == null || !matchingAddresses.isEmpty()){
			String query = buildQueryToGetEventsFromAddressesAndEventcategoriesAndTime(matchingAddresses, eventCategories, start, end, searchTerm);
			GenericRawResults<String[]> results = eventDao.queryRaw(query);
			List<Integer> eventIdList = getIdsFromRawResult(results);
			for(Integer id : eventIdList){
				Event event = eventDao.queryForId(id);
				eventList.add(event);
			}
		}
		// Events may appear once per matching appointment or category row, so duplicates are
		// removed before returning.
		return deleteMultipleEvents(eventList);
	}

	/**
	 * Liefert alle Events, die höchstens eine bestimmte Distanz von der aktuellen Position entfernt sind und in den bestimmten Timestamps existieren.
	 * @param distanceInMeter - bei negativem Wert wird die Distanz ignoriert
	 * @param eventCategories 
	 * @param start
	 * @param end
	 * @return Event list 
	 * @throws SQLException 
	 * @throws Exception 
	 */
	public List<Event> getEventsByDistanceCategoryAndTime(double distanceInMeter, List<EventCategory> eventCategories, Date start, Date end) throws Exception {
		List<Event> eventList = new ArrayList<Event>();
		
		// Negative distance delegates the whole lookup to EventService instead of building SQL
		// here.
		if(distanceInMeter < 0){
			eventList = EventService.getInstance(context).findByTimeAndEventCategories(start, end, eventCategories);
		}else {
			// An empty address list would leave the address clause out, so without a matching
			// address the empty list is returned.
			List<Address> matchingAddresses = getMatchingAddressesFromDistance(distanceInMeter);
			if(matchingAddresses.isEmpty()){
				return eventList;
			}
			String query = buildQueryToGetEventsFromAddressesAndEventcategoriesAndTime(matchingAddresses, eventCategories, start, end, null);
			GenericRawResults<String[]> results = eventDao.queryRaw(query);
			List<Integer> eventIdList = getIdsFromRawResult(results);
			for(Integer id : eventIdList){
				Event event = eventDao.queryForId(id);
				eventList.add(event);
			}
		}
		return eventList;
	}

	/**
	 * Liefert alle Adressen, die höchstens eine bestimmte Distanz von der aktuellen Position entfernt sind
	 * @param distanceInMeter
	 * @throws Exception wenn die aktuelle Position nicht bestimmt werden kann
	 * @throws SQLException 
	 */
	private List<Address> getMatchingAddressesFromDistance(
			double distanceInMeter) throws Exception, SQLException {
		Location position = getCurrentPosition();
		if(position == null){
			throw new Exception("Deine aktuelle Position konnte nicht bestimmt werden");
		}
		List<Address> matchingAddresses = getMatchingAddresses(distanceInMeter,	position);
		return matchingAddresses;
	}
	
	/*
	 * Läd den Raum, in dem das angegebene Event statt finden wird
	 */
	public String getRoomByEvent(Event event) throws SQLException {
		String query = "SELECT f.title "
						+ " FROM events e, appointments a, appointments_2_facillities a2f, facilities f"
						+ " WHERE e.event_id = " + event.getId()+ " AND e.event_id = a.event_id AND a.appointment_id = a2f.appointment AND a2f.facility = f.facility_id";
		GenericRawResults<String[]> results = DatabaseHelper.getInstance(context).getFacillityDao().queryRaw(query);
		// Only the first title is returned; an event without a facility row has no room.
		Iterator<String[]> iterator = results.iterator();
		String raum = iterator.hasNext() ? iterator.next()[0] : null;
		results.close();
		return raum;
	}
	
	/*
	 * sucht ein Raum des übergebenen Events und gibt die reale Adresse, die dem Raum zugeordnet ist, zurück
	 */
	public Address findAddressByEvent(Event event) throws SQLException {
		Address result = null;
		if (event != null) {
			String query = "SELECT f2a.address "
					+ "FROM facillities_2_addresses f2a JOIN facilities f ON f.facility_id = f2a.facility  "
					+ "JOIN appointments_2_facillities a2f ON a2f.facility = f.facility_id  "
					+ "JOIN appointments a ON a2f.appointment = a.appointment_id  JOIN events e ON a.event_id = e.event_id "
					+ "WHERE e.event_id = "
					+ event.getId() + " AND f.parent_id IS NULL";

			GenericRawResults<String[]> results = facilitiesToAddressesDao
					.queryRaw(query);
			// Liefert Adresse wenn die Facility direkt mit einer Addresse
			// verknüpft ist
			List<Integer> addressIdList = getIdsFromRawResult(results);
			// The direct link applies only to top-level facilities; when none exists the address
			// of the parent facility is tried.
			if (addressIdList.isEmpty()) {
				// Liefert Addresse über die übergeordnete Facility
				query = "SELECT f2a.address FROM events e, appointments a, appointments_2_facillities a2f, facillities_2_addresses f2a, facilities f, facilities p "
						+ "WHERE e.event_id = "
						+ event.getId()
						+ " AND e.event_id = a.event_id AND a.appointment_id = a2f.appointment AND a2f.facility = f.facility_id AND f.parent_id = p.facility_id AND p.facility_id = f2a.facility ";
				results = facilitiesToAddressesDao.queryRaw(query);
				addressIdList = getIdsFromRawResult(results);

			}
			if (!addressIdList.isEmpty()) {
				// With several linked addresses only the first id is used, and getIdsFromRawResult
				// does not keep query order.
				Integer addressId = addressIdList.get(0);
				result = addressDao.queryForId(addressId);
			}
		}
		return result;
	}
	
	
	/*
	 * erstellt eine Map in der die Event IDs mit ihren zugehörigen Addresse-IDs stehen (verknüpft die Addressen mit den Events)
	 */
	public SparseIntArray getEventIDtoAddressID(List<Event> events){
		SparseIntArray addressmap = new SparseIntArray();
		//alle die einen Parent im Verzeichnis haben
		if(events != null){
			String query = "SELECT e.event_id, f2a.address "
					+"FROM events e, appointments a, appointments_2_facillities a2f, facillities_2_addresses f2a, facilities f, facilities p "
					+"WHERE a.appointment_id = a2f.appointment AND a2f.facility = f.facility_id AND f.parent_id = p.facility_id AND p.facility_id = f2a.facility "
					+" AND a.event_id = e.event_id AND e.event_id IN (";

			// Ids are appended with a trailing comma and the list is closed with NULL, so an empty
			// event list still yields valid IN ( NULL ) syntax that matches nothing.
			for(Event event : events){
				query += event.getId()+", ";
			}
			query += "NULL )";
			try {
				GenericRawResults<String[]> results = facilitiesToAddressesDao.queryRaw(query);
				Iterator<String[]> iter = results.iterator();
				while(iter.hasNext()){
					String[] ids =iter.next();
					if (ids.length==2){
						int eventID = Integer.parseInt(ids[0]);
						int addresseID = Integer.parseInt(ids[1]);
						//nur den ersten Eintrag je Event übernehmen
						if(addressmap.get(eventID)==0){
							addressmap.append(eventID, addresseID);
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			//alle, deren Facility selbst keinen Parent hat
			query = "SELECT e.event_id, f2a.address "
					+"FROM events e, appointments a, appointments_2_facillities a2f, facillities_2_addresses f2a, facilities f "
					+"WHERE a.appointment_id = a2f.appointment AND a2f.facility = f.facility_id AND f.facility_id = f2a.facility  AND f.parent_id IS NULL"
					+" AND e.event_id = a.event_id AND e.event_id IN ( ";

			for(Event event : events){
				query += event.getId()+", ";
			}
			query	+= "NULL )";
			try {
				GenericRawResults<String[]> results = facilitiesToAddressesDao.queryRaw(query);
				Iterator<String[]> iter = results.iterator();
				while(iter.hasNext()){
					String[] ids =iter.next();
					if (ids.length==2){
						int eventID = Integer.parseInt(ids[0]);
						int addresseID = Integer.parseInt(ids[1]);
						// append overwrites an existing key, so a direct address of a top-level
						// facility replaces the parent-derived one from the first query.
						addressmap.append(eventID, addresseID);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return addressmap;
	}

	
	/*
	 * erstellt eine Map mit den kompletten Adressen, mit der AdresseID als Key zu dem AdresseDatensatz
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Address> getAddressIDtoAddressArray() throws SQLException{
		HashMap<Integer, Address> addressmap = new HashMap<Integer, Address>();
		List<Address> addresses = DatabaseHelper.getInstance(context).getAddressDao().queryForAll();
		for(Address a : addresses){
			addressmap.put(a.getId(), a);
		}
		return addressmap;
	}

	/**
	 * Löscht die Persistierte Instanz dieses Services.
	 */
	public static void destroy() {
		instance = null;
	}
	
	//-----------------------private stuff---------------

	private String buildQueryToGetEventsFromAddressesAndEventcategoriesAndTime(List<Address> matchingAddresses, List<EventCategory> eventCategories, Date start, Date end, String searchTerm) {
		// Clauses are appended in a fixed order: joins, address filter, categories, start, end,
		// search term; each later clause checks for "WHERE" to decide between AND and WHERE, so
		// moving a block changes how the condition joins.
		String query = "SELECT e.event_id FROM events e ";
		
		if(eventCategories != null && !eventCategories.isEmpty()){
			query += "JOIN events_2_event_categories e2ec ON e2ec.event = e.event_id ";
		}
		
		query += "JOIN appointments a ON a.event_id = e.event_id ";
		
		if(matchingAddresses != null){
			query += "JOIN appointments_2_facillities a2f ON a2f.appointment = a.appointment_id JOIN facilities f ON f.facility_id = a2f.facility JOIN facillities_2_addresses f2a ON f2a.facility = f.facility_id ";
		}
		
		if(matchingAddresses != null && !matchingAddresses.isEmpty()){
			// remove(0) mutates the caller's address list; the first id opens the parenthesised OR
			// group and the rest follow.
			query += "WHERE (f2a.address = " + matchingAddresses.remove(0).getId();
			for (Address address : matchingAddresses) {
				query+=" OR f2a.address = " + address.getId();
			}
			query += ") ";
		}
		if(eventCategories != null && !eventCategories.isEmpty()){
			if(query.contains("WHERE")){
				query +=" AND ( ";
				// The first category opens the OR chain, which is wrapped in parentheses so it binds
				// under the preceding AND; the caller's list stays as it is.
				query += " e2ec.event_category = '" + eventCategories.get(0).getName()+"'";
				if(!eventCategories.isEmpty()){
					for(EventCategory eventCategory : eventCategories.subList(1, eventCategories.size())){
						query +=" OR e2ec.event_category = '"+eventCategory.getName()+"'";
					}
				}
				query +=" ) ";
			}else{
				// Without an earlier WHERE the category OR chain is parenthesised as well, so a
				// later AND applies to the whole chain.
				query += "WHERE ( e2ec.event_category = '" +  eventCategories.get(0).getName()+"' ";
				for(EventCategory eventCategory : eventCategories.subList(1, eventCategories.size())){
					query +=" OR e2ec.event_category = '"+eventCategory.getName()+"' ";
				}
				query +=" ) ";
			}
		}
		
		if(start != null){
			if(query.contains("WHERE")){
				// Only the time of day is compared, as text in HH:mm:ss, so the date part of start
				// and end has no effect.
				query += " AND strftime('%H:%M:%S',a.begin)>='" + formatter.format(start)+"'";
			}else{
				query += " WHERE strftime('%H:%M:%S',a.begin)>='" + formatter.format(start)+"'";
			}
		}
		if(end != null){
			if(query.contains("WHERE")){
				// An end time after midnight also admits appointments ending at or after the
				// morning cutoff from DateUtils, covering ranges that wrap past midnight; e.g. end
				// 01:00 keeps an appointment ending 23:30.
				if(DateUtils.timeIsAftermidnight(end)){
					query += " AND (strftime('%H:%M:%S',a.end)<='" + formatter.format(end)+"'";
					query += " OR strftime('%H:%M:%S',a.end)>='" + DateUtils.getMorningDate() + "')";
				}else{
					query += " AND strftime('%H:%M:%S',a.end)<='" + formatter.format(end)+"'";
				}
			}else{
				// With no earlier WHERE the end filter takes the wrapped form only when end falls
				// after midnight, as above.
				query += " WHERE (strftime('%H:%M:%S',a.end)<='" + formatter.format(end)+"'";
				if(DateUtils.timeIsAftermidnight(end)){
					query += " OR strftime('%H:%M:%S',a.end)>='" + DateUtils.getMorningDate() + "'";
				}
				query += ")";
				}
		}
		if(searchTerm != null){
			// Hochkommas im Suchbegriff für SQLite maskieren
			String escapedTerm = searchTerm.replace("'", "''");
			if(query.contains("WHERE")){
				query +=" AND (e.title LIKE '%"+escapedTerm+"%' ";
				query += "OR e.content LIKE '%"+escapedTerm+"%' ";
				query += "OR e.contentShort LIKE '%"+escapedTerm+"%')";
			}else{
				query += "WHERE e.title LIKE '%"+escapedTerm+"%' ";
				query += "OR e.content LIKE '%"+escapedTerm+"%' ";
				query += "OR e.contentShort LIKE '%"+escapedTerm+"%' ";
			}
		}
		return query;
	}


	/**
	 * Filtert die übergebene Event-Liste nach mehrfachen Vorkommen eines Events.
	 * @param events
	 * @return die übergebene Liste ohne Duplikate
	 */
	private List<Event> deleteMultipleEvents(List<Event> events) {
		if(events!=null){
			// Deduplication depends on Event's equals and hashCode, and the list order after
			// refilling follows the HashSet, not the original order.
			Set<Event> set = new HashSet<Event>(events);
			events.clear();
			events.addAll(set);
		}
		return events;
	}
	
	/**
	 * Liest alle IDs aus dem Roh-Ergebnis einer Query, ohne Duplikate.
	 * @param results
	 * @return Liste der IDs
	 */
	private List<Integer> getIdsFromRawResult(
			GenericRawResults<String[]> results) throws SQLException {
		List<String[]> resultList = results.getResults();
		Set<Integer> idSet = new HashSet<Integer>();
		for(String[] idArray : resultList){
			// Every column of every row is parsed as an integer; a non-numeric or null column
			// throws NumberFormatException.
			for(String id : idArray){
				idSet.add(Integer.parseInt(id));
			}
		}
		List<Integer> eventIdList = new ArrayList<Integer>(idSet);
		return eventIdList;
	}

	/**
	 * Lädt alle Events mit den übergebenen IDs.
	 * @param eventIdList
	 * @return Liste der Events
	 * @throws SQLException
	 */
	private List<Event> buildEventQuery(List<Integer> eventIdList) throws SQLException {
		QueryBuilder<Event, Integer> queryBuilder = eventDao.queryBuilder();
		Where<Event, Integer> where = queryBuilder.where();
		// An empty id list adds no condition, so queryBuilder.query() runs with an empty where
		// clause; remove(0) also mutates the caller's list.
		if(!eventIdList.isEmpty()){
			where.eq("event_id", eventIdList.remove(0));
			for(Integer id : eventIdList){
				where.or();
				where.eq("event_id", id);
			}
		}
		List <Event> eventList = queryBuilder.query();
		return eventList;
	}

	/**
	 * Baut eine Query, die alle Events liefert, die von Facilities genutzt werden, die mit den Addressen verknüpft sind.
	 * @param matchingAddresses - Liste von Addresses, von denen die Events gesucht werden.
	 * @return query - Query im SQLite Format.
	 */
	private String buildQueryToGetEventsFromAddresses(List<Address> matchingAddresses) {
		String query = "SELECT e.event_id FROM events e JOIN appointments a ON a.event_id = e.event_id JOIN appointments_2_facillities a2f ON a2f.appointment = a.appointment_id JOIN facilities f ON f.facility_id = a2f.facility JOIN facillities_2_addresses f2a ON f2a.facility = f.facility_id ";
		// An empty address list leaves the query unrestricted, so getEventsByDistance does not call
		// this without an address.
		if(!matchingAddresses.isEmpty()){
			query += "WHERE f2a.address = " + matchingAddresses.remove(0).getId();
			for (Address address : matchingAddresses) {
				query+=" OR f2a.address = " + address.getId();
			}
		}
		return query;
	}
	/**
	 * Liefert alle Adressen, die sich im Umkreis von distanceInMeter um die angegebene Position befinden.
	 * @param distanceInMeter
	 * @param position
	 * @return Liste der Adressen
	 * @throws SQLException
	 */
	private List<Address> getMatchingAddresses(double distanceInMeter,	Location position) throws SQLException {
		List<Address> addresses = addressDao.queryForAll();
		List<Address> matchingAddresses = new LinkedList<Address>();
		for(Address address:addresses){
			float[] results = new float[1];
			// Addresses lacking either coordinate are skipped rather than treated as near.
			if(address.getLatitude()!=null && address.getLongitude() != null){
				Location.distanceBetween(address.getLatitude(), address.getLongitude(),position.getLatitude(), position.getLongitude(),results);
				// distanceBetween writes the distance in metres to results[0]; the boundary counts
				// as a match.
				if(results[0]<=distanceInMeter){
					matchingAddresses.add(address);
				}
			}
		}
		return matchingAddresses;
	}


}
