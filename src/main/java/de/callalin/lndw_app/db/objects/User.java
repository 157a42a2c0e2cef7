package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The device's user, keyed by the push registration id stored as username.
 */
@DatabaseTable(tableName = "users")
public class User {
    /**
     * The username string is the primary key, so each distinct registration id is a separate row.
     */
    @DatabaseField(id = true)
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
