/*
 * Serializable container that carries the whole data set as one object, with one list per kind of
 * record plus an integer version. Entity lists (addresses, facilities, institutions, events,
 * appointments, categories, planners, timetables) sit beside link lists that pair records from two
 * of them. An example is AppointmentWiToAppointmentCategoryWi, which joins an appointment id to a
 * category name. Getters and setters store and return the list references as they are, so changing
 * a returned list changes this object's contents. No field is initialised, so every list stays
 * null until its setter runs, and version stays 0.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;
import java.util.List;

public class Database implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<AddressWi> addresses;
	
	private List<AddressTypeWi> addressTypes;
	
	private List<FacilityWi> facilities;
	
	/**
	 * Link lists such as this one hold the relations between entities as separate records rather
	 * than inside the entity lists.
	 */
	private List<FacilityWiToAddressWi> facilityToAddress;
	
	private List<InstitutionWi> institutions;
	
	private List<EventWi> events;

	private List<EventWiToInstitutionWi> eventToInstitution;
	
	private List<AppointmentWi> appointments;
	
	private List<EventCategoryWi> eventCategories;
	
	/**
	 * An event can appear in several of these records, one per category it is linked to.
	 */
	private List<EventWiToEventCategoryWi> eventToEventCategory;
	
	private List<AppointmentWiToFacilityWi> appointmentToFacility;
	
	private List<AppointmentCategoryWi> appointmentCategories;
	
	/**
	 * Each entry's equals covers both the id and the name, so duplicates of a pair compare equal
	 * if a caller checks for them.
	 */
	private List<AppointmentWiToAppointmentCategoryWi> appointmentToAppointmentCategory;
	
	/**
	 * Service and transportation categories have no link list in this class.
	 */
	private List<ServiceCategoryWi> serviceCategories;
	
	private List<TransportationCategoryWi> transportationCategories;
	
	private List<PlannerWi> planners;
	
	private List<TimetableWi> timetables;
	
	private List<TimetableAppointmentWi> timetableAppointments;
	
	private List<PlannerWiToEventWi> plannerToEvent;

	/**
	 * A primitive int, so it reads 0 when setVersion was never called. Nothing in this class
	 * changes or compares it.
	 */
	private int version;

	/**
	 * Returns null if setAddresses has not been called yet. The same holds for every list getter
	 * here.
	 */
	public List<AddressWi> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<AddressWi> addresses) {
		this.addresses = addresses;
	}

	public List<AddressTypeWi> getAddressTypes() {
		return addressTypes;
	}

	public void setAddressTypes(List<AddressTypeWi> addressTypes) {
		this.addressTypes = addressTypes;
	}

	public List<FacilityWi> getFacilities() {
		return facilities;
	}

	public void setFacilities(List<FacilityWi> facilities) {
		this.facilities = facilities;
	}

	public List<FacilityWiToAddressWi> getFacilityToAddress() {
		return facilityToAddress;
	}

	public void setFacilityToAddress(List<FacilityWiToAddressWi> facilityToAddress) {
		this.facilityToAddress = facilityToAddress;
	}

	public List<InstitutionWi> getInstitutions() {
		return institutions;
	}

	public void setInstitutions(List<InstitutionWi> institutions) {
		this.institutions = institutions;
	}

	public List<EventWi> getEvents() {
		return events;
	}

	public void setEvents(List<EventWi> events) {
		this.events = events;
	}

	

	public List<EventWiToInstitutionWi> getEventToInstitution() {
		return eventToInstitution;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it show through
	 * getEventToInstitution.
	 */
	public void setEventToInstitution(
			List<EventWiToInstitutionWi> eventToInstitution) {
		this.eventToInstitution = eventToInstitution;
	}

	public List<AppointmentWi> getAppointments() {
		return appointments;
	}

	public void setAppointments(List<AppointmentWi> appointments) {
		this.appointments = appointments;
	}

	public List<EventCategoryWi> getEventCategories() {
		return eventCategories;
	}

	public void setEventCategories(List<EventCategoryWi> eventCategories) {
		this.eventCategories = eventCategories;
	}

	public List<EventWiToEventCategoryWi> getEventToEventCategory() {
		return eventToEventCategory;
	}

	public void setEventToEventCategory(
			List<EventWiToEventCategoryWi> eventToEventCategory) {
		this.eventToEventCategory = eventToEventCategory;
	}

	public List<AppointmentWiToFacilityWi> getAppointmentToFacility() {
		return appointmentToFacility;
	}

	public void setAppointmentToFacility(
			List<AppointmentWiToFacilityWi> appointmentToFacility) {
		this.appointmentToFacility = appointmentToFacility;
	}

	public List<AppointmentCategoryWi> getAppointmentCategories() {
		return appointmentCategories;
	}

	public void setAppointmentCategories(
			List<AppointmentCategoryWi> appointmentCategories) {
		this.appointmentCategories = appointmentCategories;
	}

	/**
	 * The returned list is the stored one, so callers that filter it change the data held here.
	 */
	public List<AppointmentWiToAppointmentCategoryWi> getAppointmentToAppointmentCategory() {
		return appointmentToAppointmentCategory;
	}

	public void setAppointmentToAppointmentCategory(
			List<AppointmentWiToAppointmentCategoryWi> appointmentToAppointmentCategory) {
		this.appointmentToAppointmentCategory = appointmentToAppointmentCategory;
	}

	public List<ServiceCategoryWi> getServiceCategories() {
		return serviceCategories;
	}

	public void setServiceCategories(List<ServiceCategoryWi> serviceCategories) {
		this.serviceCategories = serviceCategories;
	}

	public List<TransportationCategoryWi> getTransportationCategories() {
		return transportationCategories;
	}

	public void setTransportationCategories(
			List<TransportationCategoryWi> transportationCategories) {
		this.transportationCategories = transportationCategories;
	}

	public List<PlannerWi> getPlanners() {
		return planners;
	}

	public void setPlanners(List<PlannerWi> planners) {
		this.planners = planners;
	}

	public List<TimetableWi> getTimetables() {
		return timetables;
	}

	public void setTimetables(List<TimetableWi> timetables) {
		this.timetables = timetables;
	}

	public List<TimetableAppointmentWi> getTimetableAppointments() {
		return timetableAppointments;
	}

	public void setTimetableAppointments(
			List<TimetableAppointmentWi> timetableAppointments) {
		this.timetableAppointments = timetableAppointments;
	}

	public List<PlannerWiToEventWi> getPlannerToEvent() {
		return plannerToEvent;
	}

	/**
	 * Setters accept null, which puts the field back in its unset state.
	 */
	public void setPlannerToEvent(
			List<PlannerWiToEventWi> plannerToEvent) {
		this.plannerToEvent = plannerToEvent;
	}

	/**
	 * Returns whatever setVersion last stored, or 0.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
