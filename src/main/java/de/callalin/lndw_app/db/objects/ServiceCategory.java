package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A service category; only its table exists on the device.
 */
@DatabaseTable(tableName = "service_categories")
public class ServiceCategory {
    /**
     * Filled in by the database when the row is inserted; null on a new object.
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
