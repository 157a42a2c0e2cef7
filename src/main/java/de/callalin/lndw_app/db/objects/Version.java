package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The version of the imported event data; a single row with id 1.
 */
@DatabaseTable(tableName = "versions")
public class Version {
    /**
     * Assigned by the caller, not generated, so the single row is looked up by id 1.
     */
    @DatabaseField(id = true)
    private Integer id;
    /**
     * Primitive, so a new Version holds 0 until a version is set.
     */
    @DatabaseField
    private int version;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
