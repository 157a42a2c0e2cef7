/*
 * Serializable holder of one facility with no logic; getters and setters only read and replace
 * fields. Its parent and its institution are kept as integer ids, and its addresses are linked
 * from outside through FacilityWiToAddressWi.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * A facility as the server sends it; parent and institution are referenced by id.
 */
public class FacilityWi implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	
	private Integer parentId;
	
	private Integer institutionId;
	
	private String title;
	
	private String titleSupplement;
	
	/**
	 * Boxed like every other field here apart from the stream version, so it is null until set,
	 * and its values are not checked.
	 */
	private Integer hierarchy;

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

	public Integer getInstitutionId() {
		return institutionId;
	}

	public void setInstitutionId(Integer institutionId) {
		this.institutionId = institutionId;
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
}
