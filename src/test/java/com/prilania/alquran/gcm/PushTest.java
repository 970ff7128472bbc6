/*
 * Robolectric tests for push messaging. RegistrationIntentService registers the instance token and
 * stores it with the returned endpoint in the default preferences. A token refresh starts that
 * service. MyGcmListenerService turns messages into dialogs while the reading screen runs, or into
 * a notification that opens it otherwise, and drops malformed or foreign messages. Tokens are
 * placed in the preferences file the instance ID library reads from. Messages are delivered as
 * extras on a start command, followed by running the main looper so any resulting dialog or
 * activity start appears.
 */
package com.prilania.alquran.gcm;

import static com.prilania.alquran.activities.MainActivityTest.waitForChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;
import com.prilania.alquran.Screens;
import com.prilania.alquran.activities.MainActivity;
import com.prilania.alquran.activities.MainActivityTest;
import com.prilania.alquran.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final AlQuranApp app = (AlQuranApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private void register() {
        // Calls onHandleIntent directly on the test thread, so registration finishes before this
        // returns.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(new Intent());
    }

    private void setToken(String token) {
        // commit writes the preference synchronously, so the next registration sees the new token.
        app.getSharedPreferences("com.google.android.gms.iid.InstanceID", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    /** Hands the push service one message as key/value pairs. */
    private void push(String... pairs) {
        Intent intent = new Intent(app, MyGcmListenerService.class);
        // Pairs alternate between key and value; an odd count makes pairs[i + 1] throw.
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity startReadingScreen(Intent intent) {
        return MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class, intent));
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void registrationStoresTheEndpointOnceAndAgainForAChangedToken() {
        register();
        String token = prefs.getString("GcmToken", null);
        String endpoint = prefs.getString("gcm_registered_endpoint_id", "");
        assertTrue(prefs.getBoolean("gcm_token_is_registered", false));
        assertNotEquals("", endpoint);
        assertEquals(app.getSharedPreferences("com.google.android.gms.iid.InstanceID", Context.MODE_PRIVATE).getString("token", null), token);

        prefs.edit().putString("gcm_registered_endpoint_id", "kept").commit();
        register();
        // Registering again with an unchanged token leaves the stored endpoint alone.
        assertEquals("kept", prefs.getString("gcm_registered_endpoint_id", ""));

        setToken("changed-" + token);
        // A changed token registers again, storing the token and an endpoint that differs both
        // from "kept" and from the first one.
        register();
        assertEquals("changed-" + token, prefs.getString("GcmToken", null));
        assertNotEquals("kept", prefs.getString("gcm_registered_endpoint_id", ""));
        assertNotEquals(endpoint, prefs.getString("gcm_registered_endpoint_id", ""));
    }

    @Test
    public void aFailedRegistrationStoresNothing() {
        // The token goes into the request unescaped, so a quote makes the server refuse it.
        setToken("bad\"token");
        register();
        assertFalse(prefs.getBoolean("gcm_token_is_registered", false));
        assertNull(prefs.getString("GcmToken", null));
        assertNull(prefs.getString("gcm_registered_endpoint_id", null));
    }

    @Test
    public void tokenRefreshStartsTheRegistrationAndTheStartShowsThePlayServicesDialogInstead() {
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        // A token refresh only starts RegistrationIntentService; it does not register by itself.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        startReadingScreen(new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent started;
        // Drains every started service to show that opening the reading screen shows a dialog and
        // never starts registration.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertNotEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void messagesReachTheRunningReadingScreenAsDialogs() {
        MainActivity activity = startReadingScreen(new Intent());
        // While the reading screen runs, the "app_running" flag is set, and messages come as
        // dialogs rather than notifications.
        assertTrue(prefs.getBoolean("app_running", false));
        push("action", "open_verse", "chapter", "2", "verse", "5", "notify", "yes", "title", "Verse", "message", "Read it");
        AlertDialog dialog = latestDialog();
        assertEquals("Read it", shadowOf(dialog).getMessage().toString());
        ok(dialog);
        // Confirming the open_verse dialog opens chapter 2, which has 286 verses.
        waitForChapter(activity, 286);

        push("action", "news", "news_url", "https://app.example/api/news/1", "notify", "yes", "title", "News", "message", "Fresh");
        ok(latestDialog());
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("https://app.example/api/news/1", news.getStringExtra("news_url"));

        push("action", "notification", "notify", "yes", "title", "Note", "message", "Hello");
        assertEquals("Hello", shadowOf(latestDialog()).getMessage().toString());
        // The plain notification action only shows its message, and no system notification is
        // posted.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    private Intent notificationIntent() {
        // Only one notification is ever present; after a second message this still expects exactly
        // one.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void withoutTheReadingScreenANotificationOpensItAndItActsOnceOnResume() {
        push("action", "open_verse", "chapter", "3", "verse", "7", "notify", "yes", "title", "Verse", "message", "Read it");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, notificationIntent());
        MainActivity activity = controller.setup().get();
        waitForChapter(activity, 200);

        controller.pause();
        push("action", "news", "news_url", "https://app.example/api/news/2", "notify", "yes", "title", "News", "message", "Fresh");
        // The news message arrives while paused, and its notification's intent is acted on at the
        // next resume.
        controller.newIntent(notificationIntent()).resume();
        assertEquals("https://app.example/api/news/2", shadowOf(activity).getNextStartedActivity().getStringExtra("news_url"));
        // A further pause and resume must not open the news page again, so the intent is handled
        // once.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dropsForeignUrlsUnknownActionsAndBadVerseNumbers() {
        push("action", "news", "news_url", "https://elsewhere.example/api/x", "notify", "yes", "message", "a");
        push("action", "open_verse", "chapter", "two", "verse", "1", "notify", "yes", "message", "b");
        push("action", "other", "notify", "yes", "message", "c");
        push("notify", "yes", "message", "d");
        push("action", "notification", "notify", "no", "message", "e");
        // None of these five messages posts a notification: the wrong host, a non-numeric chapter,
        // an unknown action, a missing action, and notify set to "no".
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Downloads run one after another: the foreign one, if started, is done before the valid one.
        File quran = app.getFile("quran.db", "", AlQuranApp.StorageLocation.PRIVATE_INTERNAL);
        // A zero modification time makes any rewrite of quran.db visible to the last check.
        quran.setLastModified(0);
        push("action", "update", "download_url", "https://www.files.example/alquran3/static/files/appDataFiles/quran.db.zip");
        push("action", "update", "download_url", "https://app.example/api/u/update.zip");
        File unpacked = app.getFile("updateMessage.txt", "", AlQuranApp.StorageLocation.PRIVATE_INTERNAL);
        File zip = app.getFile("update.zip", "", AlQuranApp.StorageLocation.PRIVATE_INTERNAL);
        // The valid update is done once its text file is unpacked and its zip removed; quran.db
        // still has its zero time, so the foreign download changed nothing.
        Screens.waitFor(() -> unpacked.exists() && !zip.exists());
        assertEquals(0, quran.lastModified());
    }
}
