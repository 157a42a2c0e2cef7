/*
 * Serializable holder of one appointment with no logic; getters and setters only read and replace
 * fields. The event is carried as an integer matching an EventWi id, so turning it into an event
 * is left to whoever reads it.
 */
package de.callalin.lndw_app.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * An appointment as the server sends it; the event is referenced by id.
 */
public class AppointmentWi implements Serializable {
	/**
	 * Fixed stream version, so compatible field changes keep older serialized instances readable.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	
	private Integer eventId;
	
	private String title;
	
	private Date beginTime;
	
	private Date endTime;
	
	/**
	 * Duration is free text kept next to beginTime and endTime; nothing here derives it from them
	 * or checks it against them.
	 */
	private String duration;
	
	/**
	 * Boxed, so continuous and capacity may be null, which is distinct from false or zero.
	 */
	private Boolean continuous;
	
	private Long capacity;
	
	private String timeComment;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Boolean getContinuous() {
		return continuous;
	}

	public void setContinuous(Boolean continuous) {
		this.continuous = continuous;
	}

	public Long getCapacity() {
		return capacity;
	}

	public void setCapacity(Long capacity) {
		this.capacity = capacity;
	}

	public String getTimeComment() {
		return timeComment;
	}

	public void setTimeComment(String timeComment) {
		this.timeComment = timeComment;
	}
}
