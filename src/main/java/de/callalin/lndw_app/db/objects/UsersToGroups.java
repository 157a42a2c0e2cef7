package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row of users and groups; only its table exists on the device.
 */
@DatabaseTable(tableName = "users_2_groups")
public class UsersToGroups {
    /**
     * Generated by the database on insert, so it stays null until the row is created.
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
