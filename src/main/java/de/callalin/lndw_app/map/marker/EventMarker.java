/*
 * Map marker for a single event that opens the ShowEvent screen for its event id when tapped while
 * visible, and otherwise leaves the tap to the base Marker.
 */
package de.callalin.lndw_app.map.marker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.callalin.lndw_app.ShowEvent;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * A marker representing one event (only shown on the main-map).
 */
public class EventMarker extends Marker {

    private int eventId;
    private Context context;

    public EventMarker(Context context, int eventId, LatLong latLong,
            Bitmap bitmap, int horizontalOffset, int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.eventId = eventId;
        this.context = context;
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        if (this.contains(layerXY, tapXY) && isVisible()) {
            Log.w("lndw_app", "starting event onTap " + eventId);
            // NEW_TASK is required when the stored context is not an activity; NO_HISTORY keeps
            // the opened screen off the back stack once the user leaves it.
            Intent upIntent = new Intent(context, ShowEvent.class);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            upIntent.putExtra("id", eventId);
            context.startActivity(upIntent);
            // Returning true consumes the tap so layers underneath do not also handle it.
            return true;
        }
        return super.onTap(tapLatLong, layerXY, tapXY);
    }
}
