/*
 * Maps one row of address_types through ORMLite. The string name is the primary key, stored as
 * address_type_id, so addresses refer to a type by this string.
 */
package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The kind of an address, keyed by its name.
 */
@DatabaseTable(tableName = "address_types")
public class AddressType {
    @DatabaseField(columnName = "address_type_id", id = true)
    private String name;
    /**
     * The text shown for the type, unlike the name, which is only the key.
     */
    @DatabaseField
    private String title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
