package com.prilania.alquran.activities;

import android.os.AsyncTask;

/**
 * AsyncTask class that downloads all chapters of a selected recitation.
 */
class DownloadAllTask extends AsyncTask<String, Integer, String> {
    private final RecitationItemClickListener listener;

    DownloadAllTask(RecitationItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs off the UI thread. Id 0 asks for every chapter of the reciter, and the result is
        // left on the activity field.
        listener.activity.audioFiles = listener.activity.app.getAudioFiles(listener.recitationFolder, 0); // returns a list of all audio files of the recitation
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, which is needed because startRecitationDownload creates and shows
        // a dialog.
        listener.activity.startRecitationDownload(listener.activity.audioFiles);
    }
}
