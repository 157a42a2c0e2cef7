/*
 * Shows each appointment's start and end time in a list row, with a star that is on when the
 * appointment is among the user's appointments. The user's appointments are loaded once in the
 * constructor through UserService. If that query throws an SQLException, the list stays empty and
 * every star shows as off. getView inflates a new row on every call.
 */
package de.callalin.lndw_app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.Appointment;
import de.callalin.lndw_app.services.UserService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventTimeAdapter extends ArrayAdapter<Appointment> {
    private List<Appointment> appointments;
    private List<Appointment> favorites      = new ArrayList<Appointment>();
    private LayoutInflater    inflater;
    private int               resource;

    public EventTimeAdapter(Context context, int resource, List<Appointment> objects) {
        super(context, resource, objects);
        this.appointments = objects;
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;

        try {
            this.favorites = UserService.getInstance(context).getAppointmentsForUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = inflater.inflate(resource, null);
        TextView text = (TextView) v.findViewById(R.id.event_time_text);
        ImageView image = (ImageView) v.findViewById(R.id.event_time_favorite);

        Appointment appointment = appointments.get(position);

        if (appointment != null) {
            text.setText(appointment.getFormattedStartAndEndTime());

            // contains relies on Appointment's equals, so this check matches by whatever that
            // class compares.
            if (favorites.contains(appointment)) {
                image.setImageResource(android.R.drawable.star_big_on);
            } else {
                image.setImageResource(android.R.drawable.star_big_off);
            }
        }
        return v;

    }
}
