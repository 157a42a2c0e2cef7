/*
 * Maps one row of facilities through ORMLite, with the imported key in facility_id. The
 * institution is a foreign key, and the parent facility refers back to this same table, which
 * forms a tree. Neither is auto-refreshed, so loaded references carry only their ids.
 */
package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A building or room of an institution, optionally inside a parent facility; appointments take
 * place in facilities.
 */
@DatabaseTable(tableName = "facilities")
public class Facility {
    @DatabaseField(columnName = "facility_id", id = true)
    private Integer id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String titleSupplement;
    @DatabaseField
    private Integer hierarchy;
    /**
     * With no column name given, ORMLite names this column institution_id.
     */
    @DatabaseField(foreign = true)
    private Institution institution;
    /**
     * Raw SQL joins facilities.parent_id, so the column name is fixed.
     */
    @DatabaseField(foreign = true, columnName = "parent_id")
    private Facility parent;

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

    public Institution getInstitution() {
        return institution;
    }

    public void setInstitution(Institution institution) {
        this.institution = institution;
    }

    public Facility getParent() {
        return parent;
    }

    public void setParent(Facility parent) {
        this.parent = parent;
    }
}
