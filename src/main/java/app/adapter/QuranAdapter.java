/*
 * Lists the verses of one chapter, reading parallel lists from the data map by row position.
 * "quran" gives the verse number and Arabic text, "indexes" the bookmark and note flags,
 * "translation" the translated text when translations are shown, and "juz" the juz markers. Only
 * the first row shows the extra space view and, except for chapters 1 and 9, a bismillah line.
 * Rows are recycled, so each optional view is set visible or gone on every call.
 */
package app.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.prilania.alquran.R;

import app.media.CustomTypefaceSpan;
import app.media.DisplayUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class QuranAdapter extends ArrayAdapter<Integer> {
    private final Activity activity;
    private final Map<String, ArrayList<ContentValues>> data;
    int surahNumber;
    float arabicTextSize;
    float translationTextSize;
    boolean bismillahEnabled;
    String bismillahText;
    boolean showTranslation;
    Typeface arabicTypeface;
    Typeface translationTypeface;
    Typeface tafsirTypeface;

    public QuranAdapter(Activity activity,
                        Map<String, ArrayList<ContentValues>> data,
                        Typeface arabicTypeface, Typeface translationTypeface,
                        Typeface tafsirTypeface, float arabicTextSize, float translationTextSize,
                        boolean bismillahEnabled, boolean showTranslation, String bismillahText) {
        // The item count comes from the "quran" list; "indexes", and "translation" when shown, are
        // read at the same positions, so they must be at least as long.
        super(activity, R.layout.quran_listview_row, new Integer[data.get("quran").size()]);
        this.activity = activity;
        this.data = data;
        this.arabicTypeface = arabicTypeface;
        this.translationTypeface = translationTypeface;
        this.tafsirTypeface = tafsirTypeface;
        this.arabicTextSize = arabicTextSize;
        this.translationTextSize = translationTextSize;
        this.bismillahEnabled = bismillahEnabled;
        this.bismillahText = bismillahText;
        this.showTranslation = showTranslation;
        // surahNumber comes from the first verse's sura and stays 0 for an empty list; it is the
        // only chapter number getView uses.
        if (data.get("quran").size() > 0) {
            this.surahNumber = Integer.parseInt(data.get("quran").get(0)
                    .get("sura").toString());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater layoutInflater = this.activity.getLayoutInflater();
            rowView = layoutInflater.inflate(R.layout.quran_listview_row, parent, false);
        }

        Space actionbarSpace = (Space) rowView.findViewById(R.id.actionbar_space);

        TextView juzText = (TextView) rowView.findViewById(R.id.juz_text);
        TextView bismillahText = (TextView) rowView
                .findViewById(R.id.bismillah_text);
        TextView verseNumberText = (TextView) rowView
                .findViewById(R.id.verse_number_text);
        ImageView bookmarkIndicator = (ImageView) rowView
                .findViewById(R.id.indicator_bookmark);
        ImageView noteIndicator = (ImageView) rowView
                .findViewById(R.id.indicator_note);
        TextView quranText = (TextView) rowView.findViewById(R.id.quran_text);
        TextView translationText = (TextView) rowView
                .findViewById(R.id.translation_text);
        // Only the first row shows the space view.
        if (position < 1) {
            actionbarSpace.setVisibility(View.VISIBLE);
        } else {
            actionbarSpace.setVisibility(View.GONE);
        }
        // The juz marker is cleared first so a recycled row never keeps an old label. The loop
        // then shows it for the first juz entry whose aya equals position + 1; for example, aya
        // 142 marks the row at position 141. Only aya is compared, not sura.
        juzText.setVisibility(View.GONE);
        juzText.setText("");
        for (ContentValues juzData : this.data.get("juz")){
            if (Integer.parseInt(juzData.get("aya").toString()) == position +1){
                // The full string, the label word, 1.0f and a CustomTypefaceSpan over
                // arabicTypeface are passed to DisplayUtils.createSpannedText.
                String juzTextString = String.format(Locale.getDefault(), "%s  %d", "الجزء", juzData.getAsInteger("id"));
                juzText.setVisibility(View.VISIBLE);
                juzText.setText(DisplayUtils.createSpannedText(juzTextString, "الجزء", 1.0f, new CustomTypefaceSpan("sans-serif", arabicTypeface)));
                break;
            }
        }

        // The local TextView named bismillahText hides the field of the same name, so
        // this.bismillahText is the string and the bare name is the view.
        if (position == 0 && surahNumber != 1 && surahNumber != 9) {
            bismillahText.setVisibility(View.VISIBLE);
            bismillahText.setText(this.bismillahText);
            bismillahText.setTypeface(arabicTypeface);
            bismillahText.setTextSize(arabicTextSize);
        } else {
            bismillahText.setVisibility(View.GONE);
            bismillahText.setText("");
        }

        verseNumberText.setText(String.format(Locale.getDefault(), " %d", this.data.get("quran")
                .get(position).getAsInteger("aya")));
        // Both flags are unboxed, so every indexes entry must carry them; only the value 1 shows
        // an indicator.
        int hasBookmark = this.data.get("indexes").get(position)
                .getAsInteger("hasBookmark");
        int hasNote = this.data.get("indexes").get(position)
                .getAsInteger("hasNote");

        if (hasBookmark == 1) {
            bookmarkIndicator.setVisibility(View.VISIBLE);
        } else {
            bookmarkIndicator.setVisibility(View.GONE);
        }

        if (hasNote == 1) {
            noteIndicator.setVisibility(View.VISIBLE);
        } else {
            noteIndicator.setVisibility(View.GONE);
        }

        quranText.setText(this.data.get("quran").get(position).get("text")
                .toString());
        quranText.setTypeface(arabicTypeface);
        quranText.setTextSize(arabicTextSize);

        if (showTranslation) {
            translationText.setVisibility(View.VISIBLE);
            // The translation list is read only when showTranslation is true.
            String translation = data.get("translation").get(position).getAsString("text");
            int hasTafsir = data.get("translation").get(position).getAsInteger("hasTafsir");
            if (hasTafsir == 1) {
                translation += " \ue90f";
                translationText.setText(DisplayUtils.createSpannedText(translation, "\ue90f", 0.7f, new CustomTypefaceSpan("sans-serif", tafsirTypeface)));
            } else {
                translationText.setText(translation);
            }
            translationText.setTextSize(translationTextSize);
            // A null translationTypeface leaves the typeface the view already has.
            if (translationTypeface != null) {
                translationText.setTypeface(translationTypeface);
            }
        } else {
            translationText.setVisibility(View.GONE);
        }

        return rowView;
    }
}
