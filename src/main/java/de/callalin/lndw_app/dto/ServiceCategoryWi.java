package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * Element type of the serviceCategories list in Database; the app reads none of its data.
 */
public class ServiceCategoryWi implements Serializable {
	/**
	 * Fixed, so streams written by this class read back after fields are added.
	 */
	private static final long serialVersionUID = 1L;
}
