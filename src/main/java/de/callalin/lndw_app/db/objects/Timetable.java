package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user's timetable of saved appointments; the app keeps a single one with id 1.
 */
@DatabaseTable(tableName = "timetables")
public class Timetable {
    /**
     * Assigned by the caller, not generated, so it must be set before the row is created.
     */
    @DatabaseField(id = true)
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
