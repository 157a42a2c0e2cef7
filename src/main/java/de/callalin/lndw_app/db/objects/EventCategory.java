package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An event category, belongs to one or more events.
 */
@DatabaseTable(tableName = "event_categories")
public class EventCategory implements Serializable, Comparable<EventCategory> {
    /**
     * Serialized categories can be read back only while this value matches the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The category's name is its primary key; join rows store this name.
     */
    @DatabaseField(columnName = "event_category_id", id = true)
    private String name;
    @DatabaseField
    private String title;

    @Override
    public String toString() {
        // Lists show categories through ArrayAdapter, which displays this text.
        return title;
    }

    /**
     * Orders by title; a null title sorts before any other title instead of throwing.
     */
    @Override
    public int compareTo(EventCategory another) {
        // Case sensitive, as String.compareTo is. Categories with equal titles compare as 0 even
        // when their names differ, so a sorted set keeps only one.
        if (title == null) {
            return another.title == null ? 0 : -1;
        }
        if (another.title == null) {
            return 1;
        }
        return title.compareTo(another.title);
    }

    /**
     * The hash depends only on the name, matching equals, so a category's name must not change
     * while it sits in a hash based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For the name "a" this gives 31 * 1 + 97 = 128. A null name gives 31.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Rows loaded separately compare equal when their names match; two without name are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets a subclass compare equal to a category with the same name.
        if (!(obj instanceof EventCategory))
            return false;
        EventCategory other = (EventCategory) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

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
