package com.prilania.alquran.activities;

import android.content.DialogInterface;

/**
 * Handles a three-way choice: which 0 loads the given chapter, which 1 loads chapter 0 (every
 * chapter), and which 2 does nothing.
 */
class DialogChoiceListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;
    final int chapter;
    final String recitationFolder;

    DialogChoiceListener(MainActivity activity, int chapter, String recitationFolder) {
        mainActivity = activity;
        this.chapter = chapter;
        this.recitationFolder = recitationFolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int mode = chapter;
        if (which == 1) {
            mode = 0;
        }
        if (which != 2)           {
            new DataLoadTask(
                    this,
                    mode)
                    .execute();
        }
    }

}
