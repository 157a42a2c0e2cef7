/*
 * One ORMLite row per pair of event and institution, so an event can have several institutions and
 * the reverse. The id is generated on insert.
 */
package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking an event to an institution that offers it.
 */
@DatabaseTable(tableName = "events_2_institutions")
public class EventsToInstitutions {
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Not auto-refreshed: a loaded row's event and institution hold only their ids, and their
     * titles stay null until refreshed.
     */
    @DatabaseField(foreign = true, columnName = "event")
    private Event event;
    @DatabaseField(foreign = true, columnName = "institution")
    private Institution institution;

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

    public Institution getInstitution() {
        return institution;
    }

    public void setInstitution(Institution institution) {
        this.institution = institution;
    }
}
