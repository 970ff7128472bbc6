/*
 * Renders a flat list of search results in which section header rows, marked by an "index" of -1,
 * are mixed with verse rows. Each row's data comes from the results list, and the suras list
 * supplies chapter names. For a verse row, getView walks back to the nearest header above it to
 * read "databaseType". That value picks the typeface, text size and alignment, and it also decides
 * where the highlight words come from. The first result must be a header, so every verse row has
 * one above it.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.DisplayUtils;

import com.prilania.alquran.R;

import java.util.ArrayList;
import java.util.Locale;

public class SearchResultAdapter extends ArrayAdapter<Integer> {

    private final Context context;
    private final ArrayList<ContentValues> results;
    private Typeface arabicTypeface;
    private Typeface translationTypeface;
    private int arabicTextSize;
    private int translationTextSize;
    private boolean rightToLeft;
    private String surahNameColumn;
    private ArrayList<ContentValues> suras;
    private String words;

    public SearchResultAdapter(Context context, ArrayList<ContentValues> results, Typeface arabicTypeface,
                               Typeface translationTypeface, int arabicTextSize, int translationTextSize,
                               boolean rightToLeft, String surahNameColumn, ArrayList<ContentValues> suras,
                               String words) {
        // The Integer array holds only nulls and serves to set the row count; for example, 5
        // results give 5 rows, and getView reads every row from results instead.
        super(context, R.layout.search_row, new Integer[results.size()]);
        this.context = context;
        this.results = results;
        this.arabicTypeface = arabicTypeface;
        this.translationTypeface = translationTypeface;
        this.arabicTextSize = arabicTextSize;
        this.translationTextSize = translationTextSize;
        this.rightToLeft = rightToLeft;
        this.surahNameColumn = surahNameColumn;
        this.suras = suras;
        this.words = words;
    }

    /**
     * Returns the raw ContentValues for a position, header rows included, so a caller can check
     * "index" against -1.
     */
    public ContentValues getResult(int position) {
        return results.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because views are recycled, both branches set the enabled state and the visibility of
        // both layouts each time; otherwise a reused header view could show a stale verse layout.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.search_row, parent, false);
        }
        LinearLayout sectionLayout = (LinearLayout) rowView.findViewById(R.id.section_layout);
        TextView sectionTitle = (TextView) rowView.findViewById(R.id.section_title);
        LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.item_layout);
        TextView text = (TextView) rowView.findViewById(R.id.text);
        TextView verseTitle = (TextView) rowView.findViewById(R.id.verse_title);
        ContentValues result = results.get(position);
        // Header rows are disabled so they cannot be selected; a count of 12 yields " 12
        // <search_results_in> <title> ".
        if (result.getAsInteger("index") == -1) {
            rowView.setEnabled(false);
            sectionLayout.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.GONE);
            sectionTitle.setText(String.format(Locale.getDefault(), " %d %s %s ",
                    result.getAsInteger("count"), context.getString(R.string.search_results_in),
                    result.getAsString("title")));
        } else {
            rowView.setEnabled(true);
            // Item rows take databaseType from their own section's header, the nearest one above.
            int header = position;
            // With a header at 0 and verses at 1 and 2, position 2 steps 2, 1, 0 and stops at the
            // header.
            while (results.get(header).getAsInteger("index") != -1) {
                header--;
            }
            int databaseType = results.get(header).getAsInteger("databaseType");
            sectionLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);
            int aya = result.getAsInteger("aya");
            int sura = result.getAsInteger("sura");
            // Sura numbers start at 1 and the list starts at 0, so sura 2 reads suras.get(1).
            String suraTitle = suras.get(sura - 1).getAsString(surahNameColumn);
            verseTitle.setText(String.format(Locale.getDefault(), " %s %d %s %d. %s ",
                    context.getString(R.string.search_verse), aya, context.getString(R.string.search_of_chapter),
                    sura, suraTitle));
            // Types 1 and 3 get Arabic styling aligned right; other types use the translation
            // typeface, and right-to-left translations reuse the Arabic text size.
            if (databaseType == 1 || databaseType == 3) {
                text.setTypeface(arabicTypeface);
                text.setTextSize(arabicTextSize);
                text.setGravity(Gravity.RIGHT);
            } else {
                text.setTypeface(translationTypeface);
                if (!rightToLeft) {
                    text.setTextSize(translationTextSize);
                    text.setGravity(Gravity.LEFT);
                } else {
                    text.setTextSize(arabicTextSize);
                    text.setGravity(Gravity.RIGHT);
                }
            }
            String numberedText = String.format(Locale.getDefault(), "%d. %s",
                    result.getAsInteger("number"), result.getAsString("text"));
            // Type 3 rows build their highlight words from the row's own "text" and "words"; other
            // types highlight the adapter-wide query words, in red, within the numbered text.
            String textToHighlight = (databaseType == 3 ?
                    DisplayUtils.getHighlightWords(result.getAsString("text"), result.getAsString("words")) :
                    words);
            text.setText(DisplayUtils.highlight(numberedText, textToHighlight, "red"));
        }
        return rowView;
    }
}
