package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking an appointment to a facility it takes place in.
 */
@DatabaseTable(tableName = "appointments_2_facillities")
public class AppointmentsToFacillities {
    /**
     * Generated on insert. Raw SQL must spell the table name exactly as it is declared here.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Raw SQL joins the columns appointment and facility by these names.
     */
    @DatabaseField(foreign = true, columnName = "appointment")
    private Appointment appointment;
    /**
     * Not auto-refreshed, so a loaded row holds a facility with only its id set.
     */
    @DatabaseField(foreign = true, columnName = "facility")
    private Facility facility;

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

    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }
}
