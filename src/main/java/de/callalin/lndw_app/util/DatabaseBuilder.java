/*
 * Turns a downloaded snapshot (a Database holding *Wi objects) into ORMLite domain objects and
 * writes them to the local database, then stores the snapshot's version. insertEventsIntoDatabase
 * drives the whole import. Each fill method first builds entities into instance maps keyed by DTO
 * id or name. Later fill steps resolve references by looking up those maps, so the order of calls
 * matters. Link-table rows collect in lists, addParents wires self-references once all maps are
 * full, and insertingDataIntoDatabase then creates every staged object inside one batch task.
 */
package de.callalin.lndw_app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.callalin.lndw_app.db.objects.Address;
import de.callalin.lndw_app.db.objects.AddressType;
import de.callalin.lndw_app.db.objects.Appointment;
import de.callalin.lndw_app.db.objects.AppointmentCategory;
import de.callalin.lndw_app.db.objects.AppointmentToAppointmentCategories;
import de.callalin.lndw_app.db.objects.AppointmentsToFacillities;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.db.objects.EventsToEventCategories;
import de.callalin.lndw_app.db.objects.EventsToInstitutions;
import de.callalin.lndw_app.db.objects.FacilitiesToAddresses;
import de.callalin.lndw_app.db.objects.Facility;
import de.callalin.lndw_app.db.objects.Institution;
import de.callalin.lndw_app.db.objects.Planner;
import de.callalin.lndw_app.db.objects.PlannersToEvents;
import de.callalin.lndw_app.db.objects.Timetable;
import de.callalin.lndw_app.db.objects.TimetablesToAppointments;
import de.callalin.lndw_app.db.objects.Version;
import de.callalin.lndw_app.dto.AddressTypeWi;
import de.callalin.lndw_app.dto.AddressWi;
import de.callalin.lndw_app.dto.AppointmentCategoryWi;
import de.callalin.lndw_app.dto.AppointmentWi;
import de.callalin.lndw_app.dto.AppointmentWiToAppointmentCategoryWi;
import de.callalin.lndw_app.dto.AppointmentWiToFacilityWi;
import de.callalin.lndw_app.dto.Database;
import de.callalin.lndw_app.dto.EventCategoryWi;
import de.callalin.lndw_app.dto.EventWi;
import de.callalin.lndw_app.dto.EventWiToEventCategoryWi;
import de.callalin.lndw_app.dto.EventWiToInstitutionWi;
import de.callalin.lndw_app.dto.FacilityWi;
import de.callalin.lndw_app.dto.FacilityWiToAddressWi;
import de.callalin.lndw_app.dto.InstitutionWi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * This class provides mechanisms to insert data into the database
 * 
 */
@SuppressLint("UseSparseArrays")
public class DatabaseBuilder {

    /**
     * One DAO per table, all taken from the helper in the constructor; tables with a numeric id
     * use Integer keys, and type and category tables use String keys.
     */
    private Dao<Address, Integer> addressDao;
    private Dao<AddressType, String> addressTypeDao;
    private Dao<AppointmentCategory, String> appointmentCategoryDao;
    private Dao<Appointment, Integer> appointmentDao;
    private Dao<AppointmentsToFacillities, Integer> appointmentToFacilityDao;
    private Dao<AppointmentToAppointmentCategories, Integer> appointmentToAppointmentCategoriesDao;
    private Dao<Event, Integer> eventDao;
    private Dao<EventCategory, String> eventCategoryDao;
    private Dao<EventsToEventCategories, Integer> eventsToEventCategoriesDao;
    private Dao<EventsToInstitutions, Integer> eventsToInstitutionsDao;
    private Dao<Facility, Integer> facillityDao;
    private Dao<FacilitiesToAddresses, Integer> facilitiesToAddressesDao;
    private Dao<Institution, Integer> institutionDao;
    private Dao<Planner, Integer> plannerDao;
    private Dao<PlannersToEvents, Integer> plannersToEventsDao;
    private Dao<Timetable, Integer> timetableDao;
    private Dao<TimetablesToAppointments, Integer> timetablesToAppointmentsDao;
    private Dao<Version, Integer> versionDao;

    /**
     * Staging maps are keyed by the DTO id, so a repeated id makes put replace the earlier object
     * and only the last one is created.
     */
    private Map<Integer, Address> addressMap = new HashMap<Integer, Address>();
    /**
     * Address types, like both category maps, are keyed by name, because addresses and link DTOs
     * refer to them by name rather than by id.
     */
    private Map<String, AddressType> addressTypeMap = new HashMap<String, AddressType>();
    private Map<Integer, Appointment> appointmentMap = new HashMap<Integer, Appointment>();
    private Map<String, AppointmentCategory> appointmentCategoryMap = new HashMap<String, AppointmentCategory>();
    /**
     * Link rows have no key of their own, so they are kept in lists; duplicate pairs stay and each
     * one is created.
     */
    private List<AppointmentsToFacillities> appointmentToFacilityList = new ArrayList<AppointmentsToFacillities>();
    private List<AppointmentToAppointmentCategories> appointmentToAppointmentCategoriesList = new ArrayList<AppointmentToAppointmentCategories>();
    private List<EventsToEventCategories> eventsToEventCategoriesList = new ArrayList<EventsToEventCategories>();
    private List<EventsToInstitutions> eventsToInstitutionsList = new ArrayList<EventsToInstitutions>();
    private List<FacilitiesToAddresses> facilitiesToAddressesList = new ArrayList<FacilitiesToAddresses>();
    private List<PlannersToEvents> plannersToEventsList = new ArrayList<PlannersToEvents>();
    /**
     * Filled first in the import, because appointments, event links and addParents all look events
     * up here.
     */
    private Map<Integer, Event> eventMap = new HashMap<Integer, Event>();
    /**
     * Keyed by category name; a repeated name keeps only the last category.
     */
    private Map<String, EventCategory> eventCategoryMap = new HashMap<String, EventCategory>();
    private Map<Integer, Facility> facilityMap = new HashMap<Integer, Facility>();
    private Map<Integer, Institution> institutionMap = new HashMap<Integer, Institution>();
    private Map<Integer, Planner> plannerMap = new HashMap<Integer, Planner>();
    private Map<Integer, Timetable> timetableMap = new HashMap<Integer, Timetable>();
    private List<TimetablesToAppointments> timetableToAppointmentList = new ArrayList<TimetablesToAppointments>();

    /**
     * Obtains the DatabaseHelper through OpenHelperManager and keeps one DAO per table; an
     * SQLException from any DAO getter leaves the constructor and no builder is made.
     */
    public DatabaseBuilder(Context context) throws SQLException {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        addressDao = dbHelper.getAddressDao();
        addressTypeDao = dbHelper.getAddressTypeDao();
        appointmentCategoryDao = dbHelper.getAppointmentCategoryDao();
        appointmentDao = dbHelper.getAppointmentDao();
        appointmentToFacilityDao = dbHelper.getAppointmentToFacilityDao();
        appointmentToAppointmentCategoriesDao = dbHelper.getAppointmentToAppointmentCategoriesDao();
        eventDao = dbHelper.getEventDao();
        eventCategoryDao = dbHelper.getEventCategoryDao();
        eventsToEventCategoriesDao = dbHelper.getEventsToEventCategoriesDao();
        eventsToInstitutionsDao = dbHelper.getEventsToInstitutionsDao();
        facillityDao = dbHelper.getFacillityDao();
        facilitiesToAddressesDao = dbHelper.getFacilitiesToAddressesDao();
        institutionDao = dbHelper.getInstitutionDao();
        plannerDao = dbHelper.getPlannerDao();
        plannersToEventsDao = dbHelper.getPlannersToEventsDao();
        timetableDao = dbHelper.getTimetableDao();
        timetablesToAppointmentsDao = dbHelper.getTimetablesToAppointmentsDao();
        versionDao = dbHelper.getVersionDao();
    }

    /**
     * Runs the import in stages, and everything is built in memory before any row is written. The
     * order is forced by map lookups: a lookup into a map that is not filled yet quietly yields
     * null. For example, if appointments were filled before events, every Appointment would get a
     * null event.
     */
    public void insertEventsIntoDatabase(Database database) throws Exception {
        fillEventDataIntoDomainObjects(database.getEvents());
        fillEventCategoriesIntoDomainObjects(database.getEventCategories());
        // Needs eventMap, because each appointment resolves its event by eventId.
        fillAppointmentsIntoDomainObjects(database.getAppointments());
        fillAppointmentCategoriesIntoDomainObjects(database.getAppointmentCategories());
        fillAddressTypeDataIntoDomainObjects(database.getAddressTypes());
        // Needs addressTypeMap from the previous line, because each address resolves its type by
        // name.
        fillAddressDataIntoDomainObjects(database.getAddresses());
        // Institutions resolve their address by id, so addresses must already be staged.
        fillInstitutionDataIntoDomainObjects(database.getInstitutions());
        // Facilities resolve their institution by id, so institutions must already be staged.
        fillFacilityDataIntoDomainObjects(database.getFacilities());
        // Link rows are built only after every entity map they look into is complete.
        fillAppointmentToFacilityDataIntoDomainObject(database.getAppointmentToFacility());
        fillAppointmentToAppointmentCategoryDataIntoDomainObject(database
                .getAppointmentToAppointmentCategory());
        fillEventsToEventCategoriesDataIntoDomainObject(database.getEventToEventCategory());
        fillEventsToInstitutionsDataIntoDomainObject(database.getEventToInstitution());
        fillFacilitiesToAddressesDataIntoDomainObject(database.getFacilityToAddress());
        // Parents are set last so that a child listed before its parent in the DTO list still
        // finds it.
        addParents(database);

        // Database writes start only here, so an exception thrown while staging leaves the tables
        // untouched.
        insertingDataIntoDatabase();
        Log.i("INSERT", "Finished Inserting");
        // Requires a Version row with id 1 to exist, because queryForId returns null when the row
        // is missing. The version is written only after the batch has finished without an
        // exception.
        Version version = versionDao.queryForId(1);
        version.setVersion(database.getVersion());
        versionDao.createOrUpdate(version);
    }

    private void insertingDataIntoDatabase() throws Exception {
        // Runs every create inside one ORMLite batch task on eventDao's connection; the other DAOs
        // are called within it. The first exception ends call() and propagates out of
        // insertEventsIntoDatabase.
        eventDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // create inserts a new row for each staged object, so an id that already exists in
                // the table makes it throw rather than update.
                for (Event event : eventMap.values()) {
                    eventDao.create(event);
                }
                for (EventCategory eventCategory : eventCategoryMap.values()) {
                    eventCategoryDao.create(eventCategory);
                }
                for (Appointment appointment : appointmentMap.values()) {
                    appointmentDao.create(appointment);
                }
                for (AppointmentCategory appointmentCategory : appointmentCategoryMap.values()) {
                    appointmentCategoryDao.create(appointmentCategory);
                }
                for (AddressType addressType : addressTypeMap.values()) {
                    addressTypeDao.create(addressType);
                }
                for (Address address : addressMap.values()) {
                    addressDao.create(address);
                }
                for (Institution institution : institutionMap.values()) {
                    institutionDao.create(institution);
                }
                for (Facility facility : facilityMap.values()) {
                    facillityDao.create(facility);
                }
                // Link rows are created after all the entities they point to.
                for (AppointmentsToFacillities appointmentsToFacillities : appointmentToFacilityList) {
                    appointmentToFacilityDao.create(appointmentsToFacillities);
                }
                for (AppointmentToAppointmentCategories appointmentToAppointmentCategories : appointmentToAppointmentCategoriesList) {
                    appointmentToAppointmentCategoriesDao.create(appointmentToAppointmentCategories);
                }
                for (EventsToEventCategories eventsToEventCategories : eventsToEventCategoriesList) {
                    eventsToEventCategoriesDao.create(eventsToEventCategories);
                }
                for (EventsToInstitutions eventsToInstitutions : eventsToInstitutionsList) {
                    eventsToInstitutionsDao.create(eventsToInstitutions);
                }
                for (FacilitiesToAddresses facilitiesToAddresses : facilitiesToAddressesList) {
                    facilitiesToAddressesDao.create(facilitiesToAddresses);
                }
                return null;
            }
        });

    }

    /**
     * Adds the parent from the DTO to the existing institutions, facilities or events
     */
    private void addParents(Database database) {
        // Looks up the already staged child by its own id and gives it the parent found in the
        // same map; a parentId that is absent from the map sets a null parent. Example: a facility
        // with id 7 and parentId 3 receives facilityMap.get(3).
        for (FacilityWi facilityWi : database.getFacilities()) {
            if (facilityWi.getParentId() != null) {
                Facility facility = facilityMap.get(facilityWi.getId());
                facility.setParent(facilityMap.get(facilityWi.getParentId()));
            }
        }
        // Same wiring for institutions, using institutionMap for both child and parent.
        for (InstitutionWi institutionWi : database.getInstitutions()) {
            if (institutionWi.getParentId() != null) {
                Institution institution = institutionMap.get(institutionWi.getId());
                institution.setParent(institutionMap.get(institutionWi.getParentId()));
            }
        }
        // Same wiring for events, which is why fillEventDataIntoDomainObjects leaves the parent
        // unset.
        for (EventWi eventWi : database.getEvents()) {
            if (eventWi.getParentId() != null) {
                Event event = eventMap.get(eventWi.getId());
                event.setParent(eventMap.get(eventWi.getParentId()));
            }
        }
    }

    /**
     * Each DTO pair becomes a new link object holding the address and the facility looked up by
     * id; an unknown id leaves that side null. Nothing removes duplicate pairs.
     */
    private void fillFacilitiesToAddressesDataIntoDomainObject(
            List<FacilityWiToAddressWi> facilityToAddresses) {
        for (FacilityWiToAddressWi facilityWiToAddressWi : facilityToAddresses) {
            FacilitiesToAddresses facilitiesToAddresses = new FacilitiesToAddresses();
            facilitiesToAddresses.setAddress(addressMap.get(facilityWiToAddressWi.getAddressId()));
            facilitiesToAddresses.setFacility(facilityMap.get(facilityWiToAddressWi
                    .getFacilityId()));
            facilitiesToAddressesList.add(facilitiesToAddresses);
        }
    }

    /**
     * Builds one event–institution link per DTO pair from eventMap and institutionMap; an id
     * missing from either map gives a null reference.
     */
    private void fillEventsToInstitutionsDataIntoDomainObject(
            List<EventWiToInstitutionWi> eventToInstitutions) {
        for (EventWiToInstitutionWi eventWiToInstitutionWi : eventToInstitutions) {
            EventsToInstitutions eventsToInstitutions = new EventsToInstitutions();
            eventsToInstitutions.setEvent(eventMap.get(eventWiToInstitutionWi.getEventId()));
            eventsToInstitutions.setInstitution(institutionMap.get(eventWiToInstitutionWi
                    .getInstitutionId()));
            eventsToInstitutionsList.add(eventsToInstitutions);
        }
    }

    private void fillEventsToEventCategoriesDataIntoDomainObject(
            List<EventWiToEventCategoryWi> eventToEventCategories) {
        for (EventWiToEventCategoryWi eventWiToEventCategoryWi : eventToEventCategories) {
            EventsToEventCategories eventsToEventCategories = new EventsToEventCategories();
            // The category side is found by name in eventCategoryMap, while the event side is
            // found by numeric id.
            eventsToEventCategories.setEventCategory(eventCategoryMap.get(eventWiToEventCategoryWi
                    .getEventCategoryName()));
            eventsToEventCategories.setEvent(eventMap.get(eventWiToEventCategoryWi.getEventId()));
            eventsToEventCategoriesList.add(eventsToEventCategories);
        }
    }

    /**
     * Builds appointment–category links, resolving the appointment by id and the category by name,
     * so both appointments and appointment categories must be staged first.
     */
    private void fillAppointmentToAppointmentCategoryDataIntoDomainObject(
            List<AppointmentWiToAppointmentCategoryWi> appointmentToAppointmentCategories) {
        for (AppointmentWiToAppointmentCategoryWi appointmentWiToAppointmentCategoryWi : appointmentToAppointmentCategories) {
            AppointmentToAppointmentCategories appointmentToAppointmentCategory = new AppointmentToAppointmentCategories();
            appointmentToAppointmentCategory.setAppointment(appointmentMap
                    .get(appointmentWiToAppointmentCategoryWi.getAppointmentId()));
            appointmentToAppointmentCategory.setAppointmentCategory(appointmentCategoryMap
                    .get(appointmentWiToAppointmentCategoryWi.getAppointmentCategoryName()));

            appointmentToAppointmentCategoriesList.add(appointmentToAppointmentCategory);
        }
    }

    /**
     * Builds appointment–facility links from appointmentMap and facilityMap, so it has to run
     * after fillFacilityDataIntoDomainObjects.
     */
    private void fillAppointmentToFacilityDataIntoDomainObject(
            List<AppointmentWiToFacilityWi> appointmentsToFacilities) {
        for (AppointmentWiToFacilityWi appointmentWiToFacilityWi : appointmentsToFacilities) {
            AppointmentsToFacillities appointmentsToFacillitiy = new AppointmentsToFacillities();
            appointmentsToFacillitiy.setAppointment(appointmentMap.get(appointmentWiToFacilityWi
                    .getAppointmentId()));
            appointmentsToFacillitiy.setFacility(facilityMap.get(appointmentWiToFacilityWi
                    .getFacilityId()));
            appointmentToFacilityList.add(appointmentsToFacillitiy);
        }
    }

    /**
     * Copies the institution fields and resolves its address from addressMap; the parent is added
     * later by addParents. A repeated id replaces the earlier institution in the map.
     */
    private void fillInstitutionDataIntoDomainObjects(List<InstitutionWi> institutions) {
        for (InstitutionWi institutionWi : institutions) {
            Institution institution = new Institution();
            institution.setAddress(addressMap.get(institutionWi.getAddressId()));
            institution.setHierarchy(institutionWi.getHierarchy());
            institution.setId(institutionWi.getId());
            institution.setNotes(institutionWi.getNotes());
            institution.setTitle(institutionWi.getTitle());
            institution.setTitleSupplement(institutionWi.getTitleSupplement());
            institution.setWebsite(institutionWi.getWebsite());
            institutionMap.put(institution.getId(), institution);
        }
    }

    /**
     * Copies the facility fields and resolves the owning institution by id; a null or unknown
     * institutionId leaves the institution null.
     */
    private void fillFacilityDataIntoDomainObjects(List<FacilityWi> facilities) {
        for (FacilityWi facilityWi : facilities) {
            Facility facility = new Facility();
            facility.setHierarchy(facilityWi.getHierarchy());
            facility.setId(facilityWi.getId());
            facility.setInstitution(institutionMap.get(facilityWi.getInstitutionId()));
            facility.setTitle(facilityWi.getTitle());
            facility.setTitleSupplement(facilityWi.getTitleSupplement());
            facilityMap.put(facility.getId(), facility);
        }
    }

    /**
     * Copies the event fields into new Event objects keyed by id; the parent is left for
     * addParents, since the parent event may come later in the list.
     */
    private void fillEventDataIntoDomainObjects(List<EventWi> events) {
        for (EventWi eventWi : events) {
            Event event = new Event();
            event.setContent(eventWi.getContent());
            event.setContentShort(eventWi.getContentShort());
            event.setHierarchy(eventWi.getHierarchy());
            event.setId(eventWi.getId());
            event.setTitle(eventWi.getTitle());
            event.setUserComment(eventWi.getUserComment());
            eventMap.put(event.getId(), event);
        }
    }

    /**
     * Categories are stored under their name, which is also the key that link DTOs use to refer to
     * them.
     */
    private void fillEventCategoriesIntoDomainObjects(List<EventCategoryWi> eventCategories) {
        for (EventCategoryWi eventCategoryWi : eventCategories) {
            EventCategory eventCategory = new EventCategory();
            eventCategory.setName(eventCategoryWi.getName());
            eventCategory.setTitle(eventCategoryWi.getTitle());
            eventCategoryMap.put(eventCategory.getName(), eventCategory);
        }
    }

    /**
     * The DTO's duration is stored as the appointment's averageDuration. The event is resolved
     * from eventMap, so an unknown eventId leaves it null.
     */
    private void fillAppointmentsIntoDomainObjects(List<AppointmentWi> appointments) {
        for (AppointmentWi appointmentWi : appointments) {
            Appointment appointment = new Appointment();
            appointment.setAverageDuration(appointmentWi.getDuration());
            appointment.setBegin(appointmentWi.getBeginTime());
            appointment.setCapacity(appointmentWi.getCapacity());
            appointment.setContinuous(appointmentWi.getContinuous());
            appointment.setEnd(appointmentWi.getEndTime());
            appointment.setEvent(eventMap.get(appointmentWi.getEventId()));
            appointment.setId(appointmentWi.getId());
            appointment.setTimeComment(appointmentWi.getTimeComment());
            appointment.setTitle(appointmentWi.getTitle());
            appointmentMap.put(appointment.getId(), appointment);
        }
    }

    /**
     * Appointment categories are keyed by name, matching how appointment–category link DTOs refer
     * to them.
     */
    private void fillAppointmentCategoriesIntoDomainObjects(
            List<AppointmentCategoryWi> appointmentCategories) {
        for (AppointmentCategoryWi appointmentCategoryWi : appointmentCategories) {
            AppointmentCategory appointmentCategory = new AppointmentCategory();
            appointmentCategory.setName(appointmentCategoryWi.getName());
            appointmentCategory.setTitle(appointmentCategoryWi.getTitle());
            appointmentCategoryMap.put(appointmentCategory.getName(), appointmentCategory);
        }
    }

    /**
     * Address types are keyed by name so that addresses can find them by addressTypeName.
     */
    private void fillAddressTypeDataIntoDomainObjects(List<AddressTypeWi> addressTypes) {
        for (AddressTypeWi addressTypeWi : addressTypes) {
            AddressType addressType = new AddressType();
            addressType.setName(addressTypeWi.getName());
            addressType.setTitle(addressTypeWi.getTitle());
            addressTypeMap.put(addressType.getName(), addressType);
        }
    }

    /**
     * Copies the address fields, including coordinates, and resolves the type by name; this must
     * run before institutions, which look addresses up by id.
     */
    private void fillAddressDataIntoDomainObjects(List<AddressWi> addresses) {
        for (AddressWi addressWi : addresses) {
            Address address = new Address();
            address.setAddressSupplement(addressWi.getAddressSupplement());
            address.setAddressType(addressTypeMap.get(addressWi.getAddressTypeName()));
            address.setCity(addressWi.getCity());
            address.setId(addressWi.getId());
            address.setLatitude(addressWi.getLatitude());
            address.setLocation(addressWi.getLocation());
            address.setLongitude(addressWi.getLongitude());
            address.setStreet(addressWi.getStreet());
            address.setZip(addressWi.getZip());
            addressMap.put(address.getId(), address);
        }
    }
}
