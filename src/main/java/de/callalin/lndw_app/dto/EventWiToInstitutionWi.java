/*
 * Serializable link pairing an EventWi id with an InstitutionWi id. An event with several
 * institutions needs one instance per institution, and either id may be null.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * Link row pairing an event id with an institution id.
 */
public class EventWiToInstitutionWi implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer eventId;
	
	private Integer institutionId;

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	public Integer getInstitutionId() {
		return institutionId;
	}

	public void setInstitutionId(Integer institutionId) {
		this.institutionId = institutionId;
	}
}
