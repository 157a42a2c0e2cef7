/*
 * Serializable holder of one event with no logic. Its parent is kept as an id, not an object, so
 * any tree of events has to be rebuilt from these flat fields by whoever reads them.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;

/**
 * An event as the server sends it; the parent is referenced by id.
 */
public class EventWi implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	
	/**
	 * Boxed, so it stays null for an instance whose parent is never set.
	 */
	private Integer parentId;
	
	private String title;
	
	private String content;
	
	/**
	 * A shorter text kept beside content; neither one is derived from the other here.
	 */
	private String contentShort;
	
	private Integer hierarchy;
	
	private String userComment;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentShort() {
		return contentShort;
	}

	public void setContentShort(String contentShort) {
		this.contentShort = contentShort;
	}

	public Integer getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(Integer hierarchy) {
		this.hierarchy = hierarchy;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}
}
