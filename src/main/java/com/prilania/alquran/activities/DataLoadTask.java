package com.prilania.alquran.activities;

import android.os.AsyncTask;

/**
 * Builds the file list off the UI thread, then starts the download on the UI thread.
 */
class DataLoadTask extends AsyncTask<String, Integer, String> {

    final DialogChoiceListener dialogListener;
    final int mode;

    DataLoadTask(DialogChoiceListener listener, int mode) {
        dialogListener = listener;
        this.mode = mode;
    }

    @Override
    protected String doInBackground(String... args) {
        MainActivity mainActivity = dialogListener.mainActivity;
        // chapterList is written here and read in onPostExecute, which runs after this method
        // returns.
        mainActivity.chapterList = mainActivity.app.getAudioFiles(dialogListener.key, mode);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        MainActivity mainActivity = dialogListener.mainActivity;
        mainActivity.downloadRecitation(mainActivity.chapterList);
    }

}
