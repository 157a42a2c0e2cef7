package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row of users and timetables; only its table exists on the device.
 */
@DatabaseTable(tableName = "users_2_timetables")
public class UsersToTimetables {
    /**
     * The database assigns this on insert; until then the field is null.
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
