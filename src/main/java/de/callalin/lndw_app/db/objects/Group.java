package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A group of users; only its table exists on the device. The table is not named
 * "group", which is an SQL keyword.
 */
@DatabaseTable(tableName = "groups")
public class Group {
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
