/*
 * Feeds FileCopyTask events for a recitation restore into one progress dialog, which the restore
 * runnables reach through the package-visible dialog and activity fields. onStart titles and shows
 * the dialog directly; the error, per-file and finish events each post a runnable through
 * runOnUiThread.
 */
package com.prilania.alquran.activities;

import android.app.ProgressDialog;

import com.prilania.alquran.R;

import app.media.FileCopyTask;

class SdCardRestoreCallback implements FileCopyTask.CopyListener {
    /**
     * restoreRecitations creates this dialog and gives it its cancel button before the copy task
     * starts.
     */
    final ProgressDialog dialog;
    final ManageFilesActivity activity;

    SdCardRestoreCallback(ManageFilesActivity activity, ProgressDialog dialog) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onStart() {
        dialog.setTitle(activity.getString(R.string.restoring_sdcard));
        dialog.setMessage(activity.getString(R.string.preparing_restore));
        dialog.show();
    }

    @Override
    public void onError(final String errorMessage) {
        activity.runOnUiThread(new RestoreFailedRunnable(this, errorMessage));
    }

    @Override
    public void onFileCopied(final String source, final String target) {
        activity.runOnUiThread(new RestoringProgressRunnable(this, source));
    }

    @Override
    public void onFinished(String destination) {
        activity.runOnUiThread(new RestoreCompletedRunnable(this));
    }
}
