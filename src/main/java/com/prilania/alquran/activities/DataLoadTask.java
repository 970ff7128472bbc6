/*
 * Loads the audio file list for one chapter off the UI thread, then starts the recitation
 * download. The listener supplies MainActivity and the recitation folder. doInBackground stores
 * the list in mainActivity.audioFiles, and onPostExecute, on the UI thread, passes it to
 * downloadRecitation.
 */
package com.prilania.alquran.activities;

import android.os.AsyncTask;

class DataLoadTask extends AsyncTask<String, Integer, String> {

    final DialogChoiceListener dialogListener;
    /**
     * May be 0, which DialogChoiceListener passes for its second choice.
     */
    final int chapter;

    DataLoadTask(DialogChoiceListener listener, int chapter) {
        dialogListener = listener;
        this.chapter = chapter;
    }

    @Override
    protected String doInBackground(String... args) {
        MainActivity mainActivity = dialogListener.mainActivity;
        // audioFiles is written here and read in onPostExecute, which runs after this method
        // returns.
        mainActivity.audioFiles = mainActivity.app.getAudioFiles(dialogListener.recitationFolder, chapter);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        MainActivity mainActivity = dialogListener.mainActivity;
        mainActivity.downloadRecitation(mainActivity.audioFiles);
    }

}
