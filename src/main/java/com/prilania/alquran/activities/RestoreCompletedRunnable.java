/*
 * Posted to the UI thread by the restore callback's onFinished; swaps the progress dialog's
 * message for the completion text and relabels its negative button OK.
 */
package com.prilania.alquran.activities;

import android.app.ProgressDialog;

import com.prilania.alquran.R;

class RestoreCompletedRunnable implements Runnable {
    private final SdCardRestoreCallback callback;

    RestoreCompletedRunnable(SdCardRestoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.setMessage(callback.activity.getString(R.string.restore_completed));
        callback.dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setText(callback.activity.getString(R.string.ok));
    }
}
