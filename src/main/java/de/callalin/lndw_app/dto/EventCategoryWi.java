package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * An event category as the server sends it, keyed by its name.
 */
public class EventCategoryWi implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Referenced by EventWiToEventCategoryWi through eventCategoryName, not by an id.
	 */
	private String name;
	
	private String title;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
