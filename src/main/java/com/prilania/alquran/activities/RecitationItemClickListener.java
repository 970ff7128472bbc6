package com.prilania.alquran.activities;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

import com.prilania.alquran.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * List item click listener class that is set on all items on the recitation list.
 */
class RecitationItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * rows and recitations are the same list, so both are indexed by the absolute list position,
     * fixed rows included.
     */
    final ManageFilesActivity activity;
    final ArrayList rows;
    final String recitationFolder;
    final int numberOfHeaders;
    final ArrayList recitations;

    RecitationItemClickListener(ManageFilesActivity activity, ArrayList rows, String recitationFolder, int numberOfHeaders, ArrayList recitations) {
        this.activity = activity;
        this.rows = rows;
        this.recitationFolder = recitationFolder;
        this.numberOfHeaders = numberOfHeaders;
        this.recitations = recitations;
    }

    /**
     * Function 9 confirms deleting every chapter and function 10 downloads every chapter. Both are
     * fixed rows below numberOfHeaders, so the chapter branch never runs for them.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        ContentValues row = (ContentValues) rows.get(position);
        int function = row.getAsInteger("function");

        // Select the function to perform based on the retrieved function value

        // Performs the items subsequent function.
        switch (function) {
            // Nothing is deleted until the user confirms; DeleteAllClickListener does the deletion
            // and the refresh.
            case 9:
                // confirm deleting all recitations
                activity.app.showConfirmDialog(activity,
                        activity.getString(R.string.delete_all_title),
                        activity.getString(R.string.delete_all_question),
                        activity.getString(R.string.yes_delete_all),
                        activity.getString(R.string.no), new DeleteAllClickListener(this));
                break;
            case 10:
                // download recitations.
                new DownloadAllTask(this).execute();
                break;
        }

        // Download the selected chapter
        if (position >= numberOfHeaders) {
            // Check if the item exists already proceed to download only recitations that don't exist
            String fileName = String.format(Locale.US, "%03d.mp3", ((ContentValues) recitations.get(position)).getAsInteger("id"));
            File recitationFile = activity.app.getFile(fileName, "recitations/" + recitationFolder, activity.app.defaultStorage);
            if (!recitationFile.exists() || recitationFile.length() < 1024) { // file doesn't exist or is corrupt, size < 1 kb
                // Start the recitation download process
                new DownloadRecitationTask(this, ((ContentValues) recitations.get(position)).getAsInteger("id")).execute();
            }
        }
    }
}
