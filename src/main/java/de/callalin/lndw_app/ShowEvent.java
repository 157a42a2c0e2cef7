/*
 * Reads the event named by the int extra "id" through EventService, then uses LocationService for
 * its address and room, fills the text views and places the shared detail map. It then loads the
 * event's appointments, sorted by begin time, into the times list. A tap on a row toggles that
 * appointment through UserService and rebuilds the adapter. If any lookup throws SQLException, the
 * page logs it and stops there, so no times list or click listener is set up.
 */
package de.callalin.lndw_app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.Address;
import de.callalin.lndw_app.db.objects.Appointment;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;
import de.callalin.lndw_app.map.MapCreationService;
import de.callalin.lndw_app.map.MapOverlayService;
import de.callalin.lndw_app.services.EventService;
import de.callalin.lndw_app.services.LocationService;
import de.callalin.lndw_app.services.UserService;
import de.callalin.lndw_app.util.EventTimeAdapter;

import java.sql.SQLException;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;

/**
 * Shows the event whose id is the int extra "id": its title, text, room, address, the detail map
 * and its times, where a tap saves or drops a time as favourite.
 */
public class ShowEvent extends ActionBarActivity {

    /**
     * Assigned only after the data has loaded, and showTimes is called only after that assignment.
     */
    private ListView times;
    /**
     * Row positions in the list index straight into this list, so the adapter and the click
     * handler must both use this same list in this order.
     */
    private List<Appointment> appointments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_event);
        // An intent without the extra yields 0, and that id is looked up like any other.
        int id = getIntent().getIntExtra("id", 0);
        try {
            Event event = EventService.getInstance(this).findById(id);
            LocationService locationService = LocationService.getInstance(this);
            Address address = locationService.findAddressByEvent(event);
            ((TextView) findViewById(R.id.eventTitle)).setText(event.getTitle());
            ((TextView) findViewById(R.id.eventContent)).setText(event.getContent());
            ((TextView) findViewById(R.id.eventRoom)).setText(locationService.getRoomByEvent(event));
            ((TextView) findViewById(R.id.eventAddress)).setText(address.getStreet() + ", "
                    + address.getZip() + " " + address.getCity());
            // The map is placed before the appointments query, so a failure in that query still
            // leaves the map shown.
            showDetailMap(event, address);

            // An ORMLite query for rows whose event_id column equals the id, ordered by the begin
            // column ascending, so the earliest time comes first.
            appointments = DatabaseHelper.getInstance(this).getAppointmentDao().queryBuilder()
                    .orderBy("begin", true).where().eq("event_id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // Returning here skips the times list, so the page shows only what was filled in
            // before the failure.
            return;
        }

        times = (ListView) findViewById(R.id.eventTimes);
        showTimes();
        times.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                try {
                    // The position works as an index here because the adapter was built from this
                    // list in the same order.
                    UserService.getInstance(ShowEvent.this).toggleAppointment(appointments.get(position));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The adapter is rebuilt even when the toggle failed, so the list shows whatever
                // state the favourites now have.
                showTimes();
            }
        });
    }

    /**
     * The adapter reads the favourites once, so a new one shows the changed stars.
     */
    private void showTimes() {
        times.setAdapter(new EventTimeAdapter(this, R.layout.event_time_item, appointments));
    }

    private void showDetailMap(Event event, Address address) {
        // One detail map view is shared, so each page borrows it from the page that showed it
        // before.
        MapView detailMap = MapCreationService.getDetailMap();
        // Opened from a reminder before the app's start built the maps, the page shows no map.
        if (detailMap == null) {
            return;
        }
        // An Android view can have only one parent, and addView throws IllegalStateException for a
        // child that is still attached elsewhere, so the map is detached first.
        if (detailMap.getParent() != null) {
            ((ViewGroup) detailMap.getParent()).removeView(detailMap);
        }
        ((ViewGroup) findViewById(R.id.eventMap)).addView(detailMap);
        // Centres the map on the address at zoom level 17 before the overlay draws the event.
        MapCreationService.setMapViewPosition(detailMap,
                new LatLong(address.getLatitude(), address.getLongitude()), (byte) 17);
        MapOverlayService.showDetailEvent(this, event);
    }
}
