package com.prilania.alquran.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.prilania.alquran.R;

import util.JsonUtils;
import app.media.DisplayUtils;

import java.util.Locale;

import org.json.JSONObject;

import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    private boolean isTokenRegistered() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("gcm_token_is_registered", false);
    }

    private String postTokenToServer(String token, String endpointId) {
        Log.i(TAG, "Posting token");
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String payload = String.format(Locale.getDefault(), "{\"Token\": \"%s\", \"RegisteredEndpointId\": \"%s\", \"DeviceId\": \"%s\"}", token, endpointId, deviceId);
        return DisplayUtils.sendRequest("POST", "https://app.example/api/register/gcm", payload);
    }

    // check if stored token is same as current token
    private boolean isStoredToken(String token) {
        // With no stored token the default is "", which is then compared to the current token.
        return token.equals(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("GcmToken", ""));
    }

    private void registerWithServer(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Holds "" before the first successful registration; the server's reply decides the
        // endpoint to keep.
        String endpointId = prefs.getString("gcm_registered_endpoint_id", "");
        String result = postTokenToServer(token, endpointId);
        try {
            // A null or malformed reply, or one without EndpointId, throws and is treated below as
            // a failed registration.
            endpointId = JsonUtils.toMap(new JSONObject(result)).get("EndpointId").toString();
        } catch (Exception e) {
            e.printStackTrace();
            endpointId = null;
        }

        // Preferences are written only on success, so a failed attempt leaves the registered flag
        // unset and the next run tries again.
        if(endpointId != null && DisplayUtils.isValid(endpointId)) {
            // Save the token and endpoint in app preferences.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("GcmToken", token);
            editor.putString("gcm_registered_endpoint_id", endpointId);
            editor.putBoolean("gcm_token_is_registered", true);
            editor.apply();

            Log.d(TAG, "Registered endpoint " + endpointId);
        } else {
            Log.d(TAG, "Failed to register with server. EndpointId: " + endpointId);
        }
    }

    /**
     * This method is invoked on a worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link IntentService#stopSelfResult stopSelfResult()}.
     * <p>
     * Get a registration token and register it with the server.
     *
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Getting token.");
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            Log.i(TAG, "GCM Registration Token received.");

            // Check if already registered on server side
            if(!isTokenRegistered()) {
                Log.d(TAG,"First time registration.");
            } else { // Already registered.
                Log.d(TAG,"Already registered.");
                // The server call is skipped only when the service is registered and the token is
                // unchanged.
                if(isStoredToken(token)) {// token did not change
                    return;
                }
                Log.d(TAG,"Token changed.");
            }
            registerWithServer(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
}
