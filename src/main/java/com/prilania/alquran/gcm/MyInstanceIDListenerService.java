package com.prilania.alquran.gcm;

import android.content.Intent;

import v0.b_2;

public class MyInstanceIDListenerService extends b_2 {

    /**
     * Called when the InstanceID token is updated; starts the registration service
     * to register the new token.
     */
    @Override
    public void c() {
        // Registration is repeated whenever the token changes, so the server always holds the
        // current token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
