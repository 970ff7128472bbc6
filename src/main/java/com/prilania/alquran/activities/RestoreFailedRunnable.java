/*
 * Posted to the UI thread by the restore callback's onError; shows the restore-failed text
 * followed by the copy task's error message.
 */
package com.prilania.alquran.activities;

import android.app.ProgressDialog;

import com.prilania.alquran.R;

import java.util.Locale;

class RestoreFailedRunnable implements Runnable {
    private final SdCardRestoreCallback callback;
    private final String errorMessage;

    RestoreFailedRunnable(SdCardRestoreCallback callback, String errorMessage) {
        this.callback = callback;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        callback.dialog.setMessage(String.format(Locale.getDefault(), "%s %s", callback.activity.getString(R.string.restore_failed), errorMessage));
        // Only the label changes: pressing it still runs the listener set in restoreRecitations,
        // which cancels the copy and dismisses the dialog.
        callback.dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setText(callback.activity.getString(R.string.dismiss));
    }
}
