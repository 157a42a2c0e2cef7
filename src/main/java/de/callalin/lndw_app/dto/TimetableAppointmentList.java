/*
 * Serializable wrapper that carries a single list of timetable appointments as one object. The
 * field has package access and starts null.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;
import java.util.List;

public class TimetableAppointmentList implements Serializable {
	private static final long serialVersionUID = 1L;

	List<TimetableAppointmentWi> timetableAppointments;

	public List<TimetableAppointmentWi> getTimetableAppointments() {
		return timetableAppointments;
	}

	public void setTimetableAppointments(
			List<TimetableAppointmentWi> timetableAppointments) {
		this.timetableAppointments = timetableAppointments;
	}
}
