/*
 * Maps one row of the addresses table through ORMLite. The id is the imported key stored as
 * address_id, not generated, and the other values use their field names as columns. The address
 * type is a foreign key, and because it is not auto-refreshed, a loaded address holds a type
 * object with only its key filled in.
 */
package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A postal address with optional coordinates, has an address type and belongs to facilities
 * and institutions.
 */
@DatabaseTable(tableName = "addresses")
public class Address {
    /**
     * Because this is a plain id, not a generated one, it must be set before the row is created.
     */
    @DatabaseField(columnName = "address_id", id = true)
    private Integer id;
    @DatabaseField
    private String street;
    @DatabaseField
    private String zip;
    @DatabaseField
    private String city;
    @DatabaseField
    private String location;
    @DatabaseField
    private String addressSupplement;
    /**
     * Coordinates may be null when the address was never located.
     */
    @DatabaseField
    private Double latitude;
    /**
     * Boxed like the latitude, so it is null for an address that was never located, and callers
     * that unbox it must check that first.
     */
    @DatabaseField
    private Double longitude;
    /**
     * By ORMLite's default, the column is named addressType_id and holds the type's name. The
     * title stays null until the type is refreshed.
     */
    @DatabaseField(foreign = true)
    private AddressType addressType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddressSupplement() {
        return addressSupplement;
    }

    public void setAddressSupplement(String addressSupplement) {
        this.addressSupplement = addressSupplement;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public void setAddressType(AddressType addressType) {
        this.addressType = addressType;
    }
}
