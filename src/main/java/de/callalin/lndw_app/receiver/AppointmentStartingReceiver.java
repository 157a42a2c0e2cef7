/*
 * Shows a notification when an appointment's alarm broadcast arrives. It reads the "appointmentId"
 * extra, loads that appointment and then its event through the database DAOs, and builds an
 * auto-cancelling notification titled with the event. Tapping the notification opens ShowEvent for
 * that event. The appointment id serves as both the notification id and the PendingIntent request
 * code, so each appointment has its own notification slot and its own pending intent.
 */
package de.callalin.lndw_app.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.callalin.lndw.R;
import de.callalin.lndw_app.ShowEvent;
import de.callalin.lndw_app.db.objects.Appointment;
import de.callalin.lndw_app.db.objects.DatabaseHelper;
import de.callalin.lndw_app.db.objects.Event;

import java.sql.SQLException;

public class AppointmentStartingReceiver extends BroadcastReceiver {
	
	public void onReceive(Context context, Intent intent) {
		int appointmentId = intent.getExtras().getInt("appointmentId");
		
		Event event=null;
		Appointment app;
		try {
			app = DatabaseHelper.getInstance(context).getAppointmentDao().queryForId(appointmentId);
			event = app.getEvent();
			// The event attached to the appointment is only used for its id; the event DAO query
			// by that id supplies the event whose title and id are used below.
			event = DatabaseHelper.getInstance(context).getEventDao().queryForId(event.getId());
		} catch (SQLException e) {
			// Without the event there is nothing to show.
			Log.e("AlarmReceiver", e.toString());
			return;
		}
		
		
		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(context)
			    .setSmallIcon(R.drawable.lndw)
			    .setContentTitle(event.getTitle())
			    .setContentText("F\u00e4ngt in 20 Minuten an")
				.setAutoCancel(true);
		
		Intent resultIntent = new Intent(context, ShowEvent.class);
		resultIntent.putExtra("id", event.getId());
		// NEW_TASK is needed because the activity is started from a receiver context rather than
		// an activity, and NO_HISTORY keeps ShowEvent off the back stack once the user leaves it.
		resultIntent.addFlags(
	              Intent.FLAG_ACTIVITY_NO_HISTORY |
	              Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// request code, so a repeated alarm for one appointment reuses its intent with the current
		// event id.
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(
		    context,
		    appointmentId,
		    resultIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT
		);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(appointmentId, mBuilder.build());
	}
	
}
