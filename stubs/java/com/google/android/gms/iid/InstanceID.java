// Stand-in for the push library's Instance ID (Google Instance ID), which no registry serves.
// Only the members that the app uses: the token is a random UUID made once per install and kept
// in the app's private SharedPreferences file "com.google.android.gms.iid.InstanceID".
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private InstanceID(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The install's token, the same for every sender and scope and on every later call. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                // This stub ignores sender, scope and extras and makes a local random token
                // offline, unlike the library, whose server issues per-sender, per-scope tokens.
                token = UUID.randomUUID().toString();
                if (!prefs.edit().putString(KEY_TOKEN, token).commit())
                    throw new IOException("Cannot store the instance token");
            }
            return token;
        }
    }
}
