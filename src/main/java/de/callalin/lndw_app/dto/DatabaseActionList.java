/*
 * Serializable envelope pairing a list of DatabaseAction rows with the sending device's
 * registration id. It keeps the list reference it is given rather than a copy.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;
import java.util.List;

import de.callalin.lndw_app.db.objects.DatabaseAction;

/**
 * The pending timetable changes of one device, posted to the server to sync.
 */
public class DatabaseActionList implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * May be null or empty; this class neither checks nor sorts it.
	 */
	private List<DatabaseAction> databaseActions;
	
	private String mobileRegistrationId;

	public List<DatabaseAction> getDatabaseActions() {
		return databaseActions;
	}

	public void setDatabaseActions(List<DatabaseAction> databaseActions) {
		this.databaseActions = databaseActions;
	}

	public String getMobileRegistrationId() {
		return mobileRegistrationId;
	}

	public void setMobileRegistrationId(String mobileRegistrationId) {
		this.mobileRegistrationId = mobileRegistrationId;
	}
}
