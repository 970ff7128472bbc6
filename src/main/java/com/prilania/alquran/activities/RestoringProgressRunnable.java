/*
 * Posted to the UI thread by the restore callback for each copied file; sets the dialog message to
 * the restoring text, the source path and a full stop.
 */
package com.prilania.alquran.activities;

import com.prilania.alquran.R;

import java.util.Locale;

class RestoringProgressRunnable implements Runnable {
    private final SdCardRestoreCallback callback;
    private final String source;

    RestoringProgressRunnable(SdCardRestoreCallback callback, String source) {
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void run() {
        callback.dialog.setMessage(String.format(Locale.getDefault(), "%s %s.", callback.activity.getString(R.string.restoring), source));
    }
}
