package com.prilania.alquran.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is updated; starts the registration service
     * to register the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Registration is repeated whenever the token changes, so the server always holds the
        // current token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
