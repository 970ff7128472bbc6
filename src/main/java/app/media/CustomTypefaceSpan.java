/*
 * Text span that draws and measures text with a given Typeface, and fakes bold or italic when the
 * text already asked for a style the new typeface lacks.
 */
package app.media;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;


    public CustomTypefaceSpan(String family, Typeface typeface) {

        super(family);
        this.typeface = typeface;
    }


    private static void applyTypeface(Paint paint, Typeface tf) {

        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? Typeface.NORMAL : old.getStyle();
        // These are the style bits the current paint has but tf lacks. For example, an old
        // BOLD_ITALIC (3) paint with a NORMAL (0) tf gives 3, so both fake bold and a -0.25 skew
        // are applied.
        int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);

        if ((fake & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);

        paint.setTypeface(tf);
    }


    @Override
    public void updateDrawState(TextPaint ds) {

        applyTypeface(ds, this.typeface);
    }


    @Override
    public void updateMeasureState(TextPaint paint) {

        applyTypeface(paint, this.typeface);
    }
}
