/*
 * Serializable link from an EventWi id to an EventCategoryWi name. Categories are matched by name
 * string, not by number, and each link is its own instance.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * Link row pairing an event id with a category name.
 */
public class EventWiToEventCategoryWi implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer eventId;
	
	private String eventCategoryName;

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	public String getEventCategoryName() {
		return eventCategoryName;
	}

	public void setEventCategoryName(String eventCategoryName) {
		this.eventCategoryName = eventCategoryName;
	}
}
