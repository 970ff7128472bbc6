/*
 * Turns push message bundles into app actions: onMessageReceived() hands each bundle to
 * handleNotification(), which reads its "action" key and either starts an update download or packs
 * the message into a "notification-event" intent. When "notify" is "yes", showNotification()
 * either sends that intent as a local broadcast, if the "app_running" preference is true, or posts
 * a system notification that opens MainActivity with the verse or news extras. Update and news
 * URLs are accepted only when absent or when they start with one fixed API prefix.
 */
package com.prilania.alquran.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;
import com.prilania.alquran.activities.MainActivity;

import app.media.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives push messages from the base class through onMessageReceived() and turns each into a broadcast, a
 * notification, an update download, or nothing.
 */
public class MyGcmListenerService extends GcmListenerService {

    private boolean isAppRunning() {
        // Reads a shared preference that defaults to false, so a device where it was never written
        // counts as not running and gets a system notification.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("app_running", false);
    }

    private void downloadUpdate(final String download_url) {
        // Only download updates from the trusted host.
        if(download_url != null && download_url.startsWith("https://app.example/api/")) {
            AlQuranApp app = (AlQuranApp) getApplication();
            Map<String, String> map = new HashMap<>();
            String filename = download_url.substring(download_url.lastIndexOf('/') + 1);
            File file = app.getFile(filename, "", AlQuranApp.StorageLocation.PRIVATE_INTERNAL);
            map.put("url", download_url);
            // The target directory is the parent of the private internal file resolved for that
            // name, and the name itself is passed separately under "fileName".
            map.put("path", file.getParent());
            map.put("fileName", filename);
            map.put("extension", "zip");
            map.put("message", getString(R.string.download_updates));
            new DownloadTask(map, false, true, new DownloadTask.DownloadProgressListener() {

                @Override
                public void onFileSaved(String path) {

                    // Only the saved path is logged; the other callbacks below do nothing, so the
                    // service takes no further step after the download.
                    Log.d("MyGcmListenerService", "Downloaded file saved to " + path);
                }

                @Override
                public void onHeaders(Map<String, List<String>> headers) {

                }

                @Override
                public void onConnected() {

                }

                @Override
                public void onCancelled() {

                }
            });
        } else {
            // A null URL also ends here, because the "update" case forwards null to this method.
            Log.d("MyGcmListenerService", "Invalid download_url");
        }
    }

    private void handleNotification(Bundle data) {
        String notify = data.getString("notify");
        String action = data.getString("action");
        String message = data.getString("message");
        String title = data.getString("title");
        Intent dataIntent = new Intent("notification-event");
        dataIntent.putExtra("action", action);
        dataIntent.putExtra("title", title);
        dataIntent.putExtra("message", message);

        if(action != null) {
            switch (action) {
                case "update":
                    String download_url = data.getString("download_url");
                    // This repeats the prefix check made in downloadUpdate(); a null URL passes
                    // here and is rejected and logged there.
                    if (download_url == null || download_url.startsWith("https://app.example/api/")) {
                        downloadUpdate(download_url);
                    }
                    // An update message never produces a broadcast or notification, whatever
                    // "notify" says.
                    return;

                case "open_verse":
                    // Both values must be decimal strings; a missing or non-numeric one throws
                    // here, and the exception leaves onMessageReceived() with nothing shown.
                    int chapter = Integer.parseInt(data.getString("chapter"));
                    int verse = Integer.parseInt(data.getString("verse"));
                    dataIntent.putExtra("chapter", chapter);
                    dataIntent.putExtra("verse", verse);
                    break;

                case "news":
                    String news_url = data.getString("news_url");
                    // A news message whose URL is present but outside the prefix is dropped
                    // entirely; a missing URL is still forwarded, as a null extra.
                    if (news_url == null || news_url.startsWith("https://app.example/api/")) {
                        dataIntent.putExtra("news_url", news_url);
                    } else {
                        return;
                    }
                    break;

                case "notification":
                    dataIntent.putExtra("action", action);
                    dataIntent.putExtra("title", title);
                    dataIntent.putExtra("message", message);
                    break;

                default:
                    Log.d("MyGcmListenerService", "No action specified.");
                    return;
            }
            // The comparison ignores case, so "YES" or "Yes" also trigger delivery; any other
            // value or a missing key drops the message after the intent is built.
            if(notify != null && notify.equalsIgnoreCase("yes")) {
                showNotification(title, message, dataIntent);
            }
        } else {
            Log.d("MyGcmListenerService", "Action is null.");
        }
    }

    // Creates notification based on title and body received
    private void showNotification(String title, String message, Intent dataIntent) {

        // When the preference is true, the intent goes only to local receivers, and no system
        // notification is posted in that case.
        if(isAppRunning()) {
            // boadcast to current activity
            LocalBroadcastManager.getInstance(this).sendBroadcast(dataIntent);
        } else {
            // start new activity
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The action extra is never null here, because handleNotification() calls this method
            // only for a known, non-null action.
            if(dataIntent.getStringExtra("action").equalsIgnoreCase("open_verse")) {
                intent.putExtra("action", dataIntent.getStringExtra("action"));
                // The fallback of 1 is used only if the extra is missing, which cannot happen for
                // "open_verse" since both values were put as ints.
                intent.putExtra("chapter", dataIntent.getIntExtra("chapter", 1));
                intent.putExtra("verse", dataIntent.getIntExtra("verse", 1));
            } else if(dataIntent.getStringExtra("action").equalsIgnoreCase("news")) {
                intent.putExtra("action", dataIntent.getStringExtra("action"));
                intent.putExtra("news_url", dataIntent.getStringExtra("news_url"));
                intent.putExtra("message", dataIntent.getStringExtra("message"));
            }

            // Request code 0 is shared by every notification; FLAG_CANCEL_CURRENT discards the
            // previous pending intent so the newest extras are the ones delivered.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap largeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification_book)
                    .setLargeIcon(largeBmp)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each new notification replace the one before it instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The sender argument is ignored; every message is handled the same way whatever its
        // source.
        handleNotification(data);
    }

}
