/*
 * Handles the delete-all confirmation by deleting every file in the listener's recitation folder
 * through the activity, then rebuilding the recitation list.
 */
package com.prilania.alquran.activities;

import android.content.DialogInterface;

/**
 * Deletes all recitations
 */
class DeleteAllClickListener implements DialogInterface.OnClickListener {
    private final RecitationItemClickListener listener;

    DeleteAllClickListener(RecitationItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores which; the reload takes the folder from the activity's intent, not from the
     * listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Delete selected recitation files
        listener.activity.deleteRecitationFiles(listener.recitationFolder);
        // refresh activity with deleted files.
        listener.activity.loadRecitationList(listener.activity.getIntent().getStringExtra("recitation_folder"));
    }
}
