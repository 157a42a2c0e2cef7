package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Feedback of a user; only its table exists on the device.
 */
@DatabaseTable(tableName = "feedbacks")
public class Feedback {
    /**
     * Assigned by the database on insert. The row has no other columns.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
