// Stand-in for the push library's message service (Google Cloud Messaging), which no registry
// serves. Only the members that the app uses: a start intent's extras are one push message.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class GcmListenerService extends Service {

    /**
     * Hands the start intent's extras to onMessageReceived on the calling (main) thread, with the
     * "from" extra as the sender, then stops. A failing message is logged and dropped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent != null ? intent.getExtras() : null;
        if (data == null)
            data = new Bundle();
        try {
            // This stub calls onMessageReceived on the main thread, unlike the library, which
            // calls it on a background thread.
            onMessageReceived(data.getString("from"), data);
        } catch (RuntimeException e) {
            Log.w("GcmListenerService", "Message not handled", e);
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Called for each message; the app overrides it. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
