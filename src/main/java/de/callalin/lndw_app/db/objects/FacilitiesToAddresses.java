package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking a facility to one of its addresses.
 */
@DatabaseTable(tableName = "facillities_2_addresses")
public class FacilitiesToAddresses {
    /**
     * Generated on insert. No unique constraint covers the pair.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Raw SQL reads the columns facility and address by these names.
     */
    @DatabaseField(foreign = true, columnName = "facility")
    private Facility facility;
    /**
     * Not auto-refreshed. A loaded row holds an address with only its id set, so its coordinates
     * need a separate query.
     */
    @DatabaseField(foreign = true, columnName = "address")
    private Address address;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
