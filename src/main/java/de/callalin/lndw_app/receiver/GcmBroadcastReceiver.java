package de.callalin.lndw_app.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the "c2dm" registration and message broadcasts and hands them to GcmIntentService under
 * a wake lock, which the service releases when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Naming the component makes the intent explicit, so only this app's GcmIntentService
        // receives it.
        ComponentName service = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
