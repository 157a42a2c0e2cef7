/*
 * Serializable holder of one institution with no logic; getters and setters only read and replace
 * fields. FacilityWi links its addresses through FacilityWiToAddressWi, whereas this class keeps a
 * single address as an AddressWi id.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * An institution as the server sends it; parent and address are referenced by id.
 */
public class InstitutionWi implements Serializable {
	/**
	 * Fixed stream version, so compatible field changes leave older serialized instances readable.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	
	private Integer parentId;
	
	/**
	 * Holds at most one address and is null when none is set.
	 */
	private Integer addressId;
	
	private String title;
	
	private String titleSupplement;
	
	private Integer hierarchy;
	
	private String notes;
	
	/**
	 * Kept as a plain string; nothing here checks its form.
	 */
	private String website;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getAddressId() {
		return addressId;
	}

	public void setAddressId(Integer addressId) {
		this.addressId = addressId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleSupplement() {
		return titleSupplement;
	}

	public void setTitleSupplement(String titleSupplement) {
		this.titleSupplement = titleSupplement;
	}

	public Integer getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(Integer hierarchy) {
		this.hierarchy = hierarchy;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}
}
