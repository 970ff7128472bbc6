/*
 * Lets tests wait on the paused Robolectric main looper and press views by content description.
 * waitFor repeatedly drains queued main-thread tasks and checks a condition, so results that
 * background threads post back are delivered between checks. clickBarButton is the way to press
 * bar buttons that only carry a description.
 */
package com.prilania.alquran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: run the main looper until background work (AsyncTask, downloads) has reported
 * back and a condition holds; click a bar button as its android:onClick handler runs.
 */
public final class Screens {

    /**
     * Drains the main looper first and checks the condition second, so work already posted is
     * counted before each check. The 30000 ms deadline is tested only after a failed check, so a
     * condition that comes true on the last pass still returns. The 20 ms sleep gives background
     * threads time to post their results.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than leaving the loop
                // running.
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the bar button with the given description, as its android:onClick handler runs. */
    public static void clickBarButton(Activity activity, int description) {
        ArrayList<View> found = new ArrayList<>();
        // Only content descriptions are matched, not visible text. If nothing matches,
        // found.get(0) throws IndexOutOfBoundsException. If several views match, the first one
        // found is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }
}
