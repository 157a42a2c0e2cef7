/*
 * Serializable holder of one appointment's timetable state with no logic; getters and setters only
 * read and replace fields. It refers to the appointment by id and carries its own begin, end and
 * change dates beside an active flag.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * An appointment in the user's timetable as the server returns it after a sync.
 */
public class TimetableAppointmentWi implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer appointmentId;
	
	/**
	 * A primitive, so it reads false when never set, unlike the boxed Boolean continuous in
	 * AppointmentWi, which can be null.
	 */
	private boolean active;
	
	private Date beginDate;
	
	private Date endDate;
	
	private Date lastModified;

	public Integer getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(Integer appointmentId) {
		this.appointmentId = appointmentId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
