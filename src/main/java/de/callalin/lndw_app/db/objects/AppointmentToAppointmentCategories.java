/*
 * One ORMLite row per appointment and category pair, so an appointment can have many categories
 * and a category many appointments. Neither foreign field is auto-refreshed, so each loaded side
 * holds only its key until it is refreshed through its own dao.
 */
package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking an appointment to one of its appointment categories.
 */
@DatabaseTable(tableName = "appointments_2_appointment_categories")
public class AppointmentToAppointmentCategories {
    /**
     * Null before the row is created; ORMLite fills it from the database after the insert.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Appointment and AppointmentCategory find their foreign collections through these
     * fields.
     */
    @DatabaseField(foreign = true, columnName = "appointment")
    private Appointment appointment;
    @DatabaseField(foreign = true, columnName = "appointment_category")
    private AppointmentCategory appointmentCategory;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    public AppointmentCategory getAppointmentCategory() {
        return appointmentCategory;
    }

    public void setAppointmentCategory(AppointmentCategory appointmentCategory) {
        this.appointmentCategory = appointmentCategory;
    }
}
