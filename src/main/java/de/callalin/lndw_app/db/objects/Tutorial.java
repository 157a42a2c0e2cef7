package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Marks the tutorial; a single row with id 1.
 */
@DatabaseTable(tableName = "tutorials")
public class Tutorial {
    /**
     * Assigned by the caller rather than generated, so the row is found again by that fixed id.
     */
    @DatabaseField(id = true)
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
