package com.prilania.alquran.activities;

import android.os.AsyncTask;

/**
 * Fetches the file list for one chapter in the background, then starts its download on the UI
 * thread. chapterId is the 1-based surah id.
 */
class DownloadRecitationTask extends AsyncTask<String, Integer, String> {
    private final RecitationItemClickListener listener;
    private final int chapterId;

    DownloadRecitationTask(RecitationItemClickListener listener, int chapterId) {
        this.listener = listener;
        this.chapterId = chapterId;
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs off the UI thread. The list for this single surah id is stored on the activity for
        // onPostExecute.
        listener.activity.audioFiles = listener.activity.app.getAudioFiles(listener.recitationFolder, chapterId); // returns a list containing recitations of a particular surah
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        listener.activity.startRecitationDownload(listener.activity.audioFiles);
    }
}
