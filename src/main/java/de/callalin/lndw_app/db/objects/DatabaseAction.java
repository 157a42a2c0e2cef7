/*
 * Maps one queued timetable change to a row of database_actions through ORMLite. The id is
 * generated on insert. The appointment and timetable are stored as plain numbers, not foreign
 * keys, so reading an action never loads either of them.
 */
package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A change of the timetable (SAVE or DELETE of an appointment) waiting to be sent to the
 * server; serialized to JSON inside a DatabaseActionList.
 */
@DatabaseTable(tableName = "database_actions")
public class DatabaseAction implements Serializable {
    /**
     * Java serialization compares this value when reading, so keeping it fixed lets stored
     * instances be read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String action;
    /**
     * A primitive long, so an unset value is 0 rather than null; the same holds for timetableId.
     */
    @DatabaseField
    private long appointmentId;
    @DatabaseField
    private long timetableId;
    /**
     * The moment the change was recorded, stored with ORMLite's default date handling.
     */
    @DatabaseField
    private Date timestamp;
    /**
     * Null until the device has a registration id.
     */
    @DatabaseField
    private String userId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(long appointmentId) {
        this.appointmentId = appointmentId;
    }

    public long getTimetableId() {
        return timetableId;
    }

    public void setTimetableId(long timetableId) {
        this.timetableId = timetableId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
