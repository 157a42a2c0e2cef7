/*
 * Serializable link record that pairs an appointment id with an appointment category name.
 * Equality and hashing use both fields together, so two links with the same pair, nulls included,
 * count as the same link in sets and maps.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;

public class AppointmentWiToAppointmentCategoryWi implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String appointmentCategoryName;
	
	private Integer appointmentId;

	public Integer getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(Integer appointmentId) {
		this.appointmentId = appointmentId;
	}

	public String getAppointmentCategoryName() {
		return appointmentCategoryName;
	}

	public void setAppointmentCategoryName(String appointmentCategoryName) {
		this.appointmentCategoryName = appointmentCategoryName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each null field adds 0; for example, a null name and id 5 give 31*1+0 = 31, then 31*31+5
		// = 966.
		result = prime
				* result
				+ ((appointmentCategoryName == null) ? 0
						: appointmentCategoryName.hashCode());
		result = prime * result
				+ ((appointmentId == null) ? 0 : appointmentId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof also accepts subclasses. If obj is null it is already rejected above.
		if (!(obj instanceof AppointmentWiToAppointmentCategoryWi))
			return false;
		AppointmentWiToAppointmentCategoryWi other = (AppointmentWiToAppointmentCategoryWi) obj;
		if (appointmentCategoryName == null) {
			if (other.appointmentCategoryName != null)
				return false;
		} else if (!appointmentCategoryName.equals(other.appointmentCategoryName))
			return false;
		if (appointmentId == null) {
			if (other.appointmentId != null)
				return false;
		} else if (!appointmentId.equals(other.appointmentId))
			return false;
		return true;
	}

}
