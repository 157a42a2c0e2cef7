/*
 * Serializable pair of ids linking an AppointmentWi to a FacilityWi. Each instance holds one link,
 * so an appointment in two facilities takes two instances, and either id may be null.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * Link row pairing an appointment id with a facility id.
 */
public class AppointmentWiToFacilityWi implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer appointmentId;
	
	private Integer facilityId;

	public Integer getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(Integer appointmentId) {
		this.appointmentId = appointmentId;
	}

	public Integer getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(Integer facilityId) {
		this.facilityId = facilityId;
	}
}
