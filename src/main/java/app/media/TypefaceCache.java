/*
 * Loads typefaces from the app's assets by file name and keeps each one in a static map, so later
 * calls for the same name reuse it.
 */
package app.media;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();


    public static Typeface getTypeface(Context context, String name) {

        synchronized (cache) {

            if (!cache.containsKey(name)) {

                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), name);
                    cache.put(name, typeface);

                } catch (Exception ex) {
                    Log.e("Typefaces", "Could not get typeface '" + name + "' because " + ex.getMessage());
                    // A failed load is logged and not cached, so the next call for that name tries
                    // again.
                    return null;
                }
            }

            return cache.get(name);
        }
    }
}
