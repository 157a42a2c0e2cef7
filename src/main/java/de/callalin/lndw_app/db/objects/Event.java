package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An event of the night, takes place in one or more appointments, belongs to one or more
 * event categories and institutions and optionally has a parent event.
 */
@DatabaseTable(tableName = "events")
public class Event implements Serializable, Comparable<Event> {
    /**
     * Serialized events can be read back only while this value matches the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The primary key comes from the imported data and is not generated; raw SQL
     * reads it as events.event_id.
     */
    @DatabaseField(columnName = "event_id", id = true)
    private Integer id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    @DatabaseField
    private String contentShort;
    @DatabaseField
    private Integer hierarchy;
    @DatabaseField
    private String userComment;
    /**
     * Not refreshed automatically, so a loaded parent holds only its id.
     */
    @DatabaseField(foreign = true, columnName = "parent_id")
    private Event parent;

    @Override
    public String toString() {
        // Lists show events through ArrayAdapter, which displays this text.
        return title;
    }

    /**
     * Orders by title; a null title sorts before any other title instead of throwing.
     */
    @Override
    public int compareTo(Event another) {
        // The comparison is case sensitive, so "Zoo" sorts before "apple" because 'Z' is 90 and
        // 'a' is 97. Events with the same title compare as 0 even when their ids differ, so a
        // sorted set keeps only one of them. another must not be null.
        if (title == null) {
            return another.title == null ? 0 : -1;
        }
        if (another.title == null) {
            return 1;
        }
        return title.compareTo(another.title);
    }

    /**
     * The hash depends only on the id, matching equals, so an event's id must not change
     * while it sits in a hash based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For id 5 this gives 31 * 1 + 5 = 36. A null id gives 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Rows loaded separately compare equal when their ids match; two without id are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets a subclass compare equal to an Event with the same id.
        if (!(obj instanceof Event))
            return false;
        Event other = (Event) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public Event getParent() {
        return parent;
    }

    public void setParent(Event parent) {
        this.parent = parent;
    }
}
