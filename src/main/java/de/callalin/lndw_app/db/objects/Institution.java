/*
 * Maps one row of institutions through ORMLite, with the imported key in institution_id. The
 * address is a foreign key, and the parent points back into this same table, so institutions form
 * a tree. Neither reference is auto-refreshed, so a loaded institution holds an address and a
 * parent with only their ids set.
 */
package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An institution taking part in the night, has an address and optionally a parent institution.
 */
@DatabaseTable(tableName = "institutions")
public class Institution {
    @DatabaseField(columnName = "institution_id", id = true)
    private Integer id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String titleSupplement;
    @DatabaseField
    private Integer hierarchy;
    @DatabaseField
    private String notes;
    @DatabaseField
    private String website;
    /**
     * ORMLite names this column address_id by default, the same name as the key column of the
     * addresses table.
     */
    @DatabaseField(foreign = true)
    private Address address;
    /**
     * A null parent_id column loads as a null parent, and a set one loads as an institution
     * holding only its id.
     */
    @DatabaseField(foreign = true, columnName = "parent_id")
    private Institution parent;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleSupplement() {
        return titleSupplement;
    }

    public void setTitleSupplement(String titleSupplement) {
        this.titleSupplement = titleSupplement;
    }

    public Integer getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(Integer hierarchy) {
        this.hierarchy = hierarchy;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Institution getParent() {
        return parent;
    }

    public void setParent(Institution parent) {
        this.parent = parent;
    }
}
