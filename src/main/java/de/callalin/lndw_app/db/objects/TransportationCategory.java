package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A transportation category; only its table exists on the device.
 */
@DatabaseTable(tableName = "transportation_categories")
public class TransportationCategory {
    /**
     * The database assigns this on insert; before that it is null.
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
