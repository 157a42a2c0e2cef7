package de.callalin.lndw_app.db.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Join row putting an appointment into a timetable; dropped appointments stay as inactive rows.
 */
@DatabaseTable(tableName = "timetables_2_appointments")
public class TimetablesToAppointments {
    /**
     * Generated by the database on insert, so a new join row has no id until created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Refreshed on load so the saved appointment's event and begin can be read; the
     * column name is used by queryForEq.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "appointment")
    private Appointment appointment;
    /**
     * Not refreshed, so a loaded timetable holds only its id.
     */
    @DatabaseField(foreign = true, columnName = "timetable")
    private Timetable timetable;
    /**
     * A dropped appointment keeps its row with this set to false, so the row still carries its
     * times and last change.
     */
    @DatabaseField
    private boolean active;
    /**
     * Column names follow the field names, beginTime and end, so renaming a field renames its
     * column.
     */
    @DatabaseField
    private Date beginTime;
    @DatabaseField
    private Date end;
    @DatabaseField
    private Date lastModified;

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

    public Timetable getTimetable() {
        return timetable;
    }

    public void setTimetable(Timetable timetable) {
        this.timetable = timetable;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
