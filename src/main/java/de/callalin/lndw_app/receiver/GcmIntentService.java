/*
 * Handles intents handed over by GcmBroadcastReceiver, on the IntentService worker thread. A
 * REGISTRATION action saves the device's registration id to the user. A RECEIVE action carries a
 * JSON "message" whose "key" is either "merge", which posts a notification asking to synchronise
 * with the given email, or "sync", which starts a SynchronizationDataSenderTask. After either
 * branch, or for any other action, onHandleIntent calls
 * GcmBroadcastReceiver.completeWakefulIntent, which releases the wake lock held for this intent.
 */
package de.callalin.lndw_app.receiver;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import de.callalin.lndw.R;
import de.callalin.lndw_app.Map;
import de.callalin.lndw_app.services.UserService;
import de.callalin.lndw_app.util.SynchronizationDataSenderTask;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Shared by every merge notification, so only one is shown at a time.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * IntentService requires a no-argument constructor; the name passed up is used for its worker
     * thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(intent);
        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
        	handleMessage(intent);
        }
        // Runs after both branches and for unrecognised actions, so the wake lock of the wakeful
        // intent is released in every case that returns normally.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Stores the registration id of this device as the user; a REGISTRATION broadcast without one
     * (an error or an unregistration) stores nothing.
     */
    private void handleRegistration(Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        if (registrationId != null) {
            UserService.getInstance(getApplicationContext()).createOrUpdateUserWithRegistrationId(registrationId);
        }
    }

    private void handleMessage(Intent intent) {
        String message = intent.getStringExtra("message");
        try {
			// Malformed message text throws JSONException, which is caught below and only printed,
			// so the message is dropped.
			JSONObject json = new JSONObject(message);
			// A missing "key" also ends in the JSONException catch; keys other than "merge" and
			// "sync" are ignored.
			String key = (String) json.get("key");
			if("merge".equals(key)){
				String email = (String) json.get("email");
				showNotification(email);
			}else if("sync".equals(key)){
				try {
					// The task's constructor can throw SQLException; it is printed and no sync is
					// started.
					new SynchronizationDataSenderTask(getApplicationContext()).execute();
				} catch(SQLException e) {
					e.printStackTrace();
				}	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        

    }
    
    /**
     * Always uses NOTIFICATION_ID and request code 0, so a new merge message replaces the shown
     * notification and, through FLAG_UPDATE_CURRENT, the email of the previous one's intent.
     */
    private void showNotification(String email){
    	NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.lndw)
			    .setContentTitle("Sychronisierung")
			    .setContentText("M\u00f6chten sie ihre Daten mit diesem Account synchronisieren? : " + email);
		
		Intent resultIntent = new Intent(this, Map.class);
		resultIntent.putExtra("key", "merge");
		resultIntent.putExtra("email", email);
		
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(
		    this,
		    0,
		    resultIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT
		);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr = 
		        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
