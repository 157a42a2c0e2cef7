/*
 * Maps one appointment category onto the appointment_categories table for ORMLite. The string name
 * is the primary key, stored in the appointment_category_id column. The lndw fields hold data from
 * the import, and a lazily loaded collection holds the join rows that link the category to
 * appointments. Equality and hashing depend only on name, so two instances that refer to the same
 * row match even when their other fields differ.
 */
package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An appointment category, belongs to one or more appointments.
 *
 */
@DatabaseTable(tableName = "appointment_categories")
public class AppointmentCategory {

    /**
     * The key is assigned in code, not generated, so it must be set before the row is created.
     * This is why DatabaseHelper uses a String key type for this entity's DAO.
     */
    @DatabaseField(columnName = "appointment_category_id", id = true)
    private String name;
    @DatabaseField
    protected Long lndwId;
    @DatabaseField
    protected String lndwClass;
    @DatabaseField
    protected Date lndwImporterTime;
    @DatabaseField
    private String title;
    /**
     * With eager set to false, ORMLite queries the join rows when the collection is iterated, not
     * when the category itself is loaded.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<AppointmentToAppointmentCategories> appointmentToAppointmentCategories;

    @Override
    public String toString() {
        return "AppointmentCategory [name=" + name + ", title=" + title + "]";
    }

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

    public ForeignCollection<AppointmentToAppointmentCategories> getAppointmentToAppointmentCategories() {
        return appointmentToAppointmentCategories;
    }

    public void setAppointmentToAppointmentCategories(
            ForeignCollection<AppointmentToAppointmentCategories> appointmentToAppointmentCategories) {
        this.appointmentToAppointmentCategories = appointmentToAppointmentCategories;
    }

    /**
     * Only name is compared, so title and the import fields do not affect equality. Two categories
     * that both have a null name are equal. Because the check is instanceof, an instance of a
     * subclass can equal an instance of this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof AppointmentCategory))
            return false;
        AppointmentCategory other = (AppointmentCategory) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * This agrees with equals because it hashes only name. For example, a null name gives 31 * 1 +
     * 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    public Long getLndwId() {
        return lndwId;
    }

    public void setLndwId(Long id) {
        this.lndwId = id;
    }

    public String getLndwClass() {
        return lndwClass;
    }

    public void setLndwClass(String clazz) {
        this.lndwClass = clazz;
    }

    public Date getLndwImporterTime() {
        return lndwImporterTime;
    }

    public void setLndwImporterTime(Date time) {
        this.lndwImporterTime = time;
    }

}
