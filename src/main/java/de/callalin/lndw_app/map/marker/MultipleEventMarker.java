/*
 * Marker for several events at one location: tapping it while visible shows a dialog of the event
 * titles, and choosing one opens ShowEvent for that event's id. The dialog is built at tap time
 * from the current list, so it reflects whatever setEvents stored last.
 */
package de.callalin.lndw_app.map.marker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import de.callalin.lndw.R;
import de.callalin.lndw_app.ShowEvent;
import de.callalin.lndw_app.db.objects.Event;

import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * A marker representing multiple events in a given area (only shown on the
 * main-map).
 */
public class MultipleEventMarker extends Marker {

    /**
     * MapOverlayService passes its per-location list here and later replaces it with a filtered
     * copy.
     */
    private List<Event> events;
    private Context context;

    public MultipleEventMarker(Context context, List<Event> events,
            LatLong latLong, Bitmap bitmap, int horizontalOffset,
            int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);

        this.events = events;
        this.context = context;
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        if (this.contains(layerXY, tapXY) && isVisible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            // Titles keep list order, so the index which handed to the click handler points at the
            // same event.
            String[] event_names = new String[events.size()];
            for (int i = 0; i < events.size(); i++) {
                event_names[i] = events.get(i).getTitle();
            }
            builder.setTitle(R.string.inThisBuilding);
            builder.setItems(event_names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unlike the single-event marker, NO_HISTORY is not set, so the opened screen
                    // stays on the back stack.
                    Intent upIntent = new Intent(context, ShowEvent.class);
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    upIntent.putExtra("id", events.get(which).getId());
                    context.startActivity(upIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }
        return super.onTap(tapLatLong, layerXY, tapXY);
    }

    /**
     * Always returns true; the given list replaces the old one as is.
     */
    public boolean setEvents(List<Event> newEvents) {
        events = newEvents;
        return true;
    }

}
