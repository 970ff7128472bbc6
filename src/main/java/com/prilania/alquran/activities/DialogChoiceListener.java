package com.prilania.alquran.activities;

import android.content.DialogInterface;

/**
 * Handles a three-way choice: which 0 keeps the fallback mode, which 1 uses mode 0, and which 2
 * does nothing.
 */
class DialogChoiceListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;
    final int fallback;
    final String key;

    DialogChoiceListener(MainActivity activity, int fallback, String key) {
        mainActivity = activity;
        this.fallback = fallback;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int mode = fallback;
        if (which == 1) {
            mode = 0;
        }
        if (which != 2)           {
            new DataLoadTask(
                    DialogChoiceListener.this,
                    mode)
                    .execute();
        }
    }

}
