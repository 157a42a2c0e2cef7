package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking an event to one of its event categories.
 */
@DatabaseTable(tableName = "events_2_event_categories")
public class EventsToEventCategories {
    /**
     * Generated on insert. Each auto-refreshed side costs one extra query per loaded row, two in
     * all.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Both sides are refreshed on load, because the services select only one column and
     * read the full event or category back from it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "event")
    private Event event;
    /**
     * The column holds the category's name.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "event_category")
    private EventCategory eventCategory;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public EventCategory getEventCategory() {
        return eventCategory;
    }

    public void setEventCategory(EventCategory eventCategory) {
        this.eventCategory = eventCategory;
    }
}
