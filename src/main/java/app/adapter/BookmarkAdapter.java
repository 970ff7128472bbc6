/*
 * Supplies the rows of a list of saved verses in one of three layouts, chosen by the mode given at
 * construction. All three layouts share the bookmark_row layout and read their data by position
 * from the rows list. Each finds the chapter name in surahNames at index sura minus one, under the
 * nameColumn key. getView inflates a row only when no recycled view is passed in, then hands it to
 * the bind method for the current mode, which sets the text and visibility of the views that mode
 * uses.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilania.alquran.R;

import app.media.DisplayUtils;

import java.util.ArrayList;
import java.util.Locale;

public class BookmarkAdapter extends ArrayAdapter<Integer> {
    private final Context context;
    private final ArrayList<ContentValues> rows;
    /**
     * Selects the bind method in getView: 1 binds a bookmark, 2 a reference and 3 a note; any
     * other value binds nothing.
     */
    private int mode;
    private boolean referenceOpen;
    /**
     * Key read from each surahNames entry to get the chapter name shown in the header, so the
     * caller decides which name column appears.
     */
    private String nameColumn;
    private Typeface arabicTypeface;
    private Typeface translationTypeface;
    private int arabicTextSize;
    private int translationTextSize;
    private int noteTextSize;
    /**
     * Indexed by chapter number minus one, so it needs an entry for every sura that occurs in
     * rows.
     */
    private ArrayList<ContentValues> surahNames;

    public BookmarkAdapter(Context context, ArrayList<ContentValues> rows,
                           Typeface arabicTypeface, Typeface translationTypeface, int arabicTextSize,
                           int translationTextSize, int noteTextSize, int mode,
                           String nameColumn, ArrayList<ContentValues> surahNames, boolean referenceOpen) {
        // The superclass gets an array of null Integers only so that its item count equals the
        // size of rows; getView never reads those items and takes its data from rows by position.
        super(context, R.layout.bookmark_row, new Integer[rows.size()]);
        this.context = context;
        this.rows = rows;
        this.arabicTypeface = arabicTypeface;
        this.arabicTextSize = arabicTextSize;
        this.translationTypeface = translationTypeface;
        this.translationTextSize = translationTextSize;
        this.noteTextSize = noteTextSize;
        this.mode = mode;
        this.nameColumn = nameColumn;
        this.surahNames = surahNames;
        this.referenceOpen = referenceOpen;
    }

    /**
     * Binds a bookmarked verse row: header, optional date, Arabic text, translation and a one-line title. The
     * verse must carry sura and aya, because unboxing a missing value throws.
     */
    public void bindBookmarkRow(int position, View rowView) {
        TextView header = (TextView) rowView.findViewById(R.id.header);
        TextView date = (TextView) rowView.findViewById(R.id.date);
        TextView text = (TextView) rowView.findViewById(R.id.text);
        TextView translation = (TextView) rowView
                .findViewById(R.id.translation);
        TextView title = (TextView) rowView.findViewById(R.id.title);

        ContentValues row = rows.get(position);

        int surahNumber = row.getAsInteger("sura");
        int verseNumber = row.getAsInteger("aya");
        String bookmarkTitle = row.getAsString("title");
        String arabicText = row.getAsString("text");
        String translationText = row.getAsString("translation");
        // Chapter numbers start at 1 and the list at 0, so sura 2 reads surahNames.get(1).
        String surahName = surahNames.get(surahNumber - 1).getAsString(nameColumn);
        // For position 0, aya 5 of sura 2 this gives "1. <search_verse> 5 <of_chapter> 2. <name>";
        // the leading number is the row's place in the list, not the verse.
        String headerText = String.format(Locale.getDefault(), "%d. %s %d %s %d. %s", position + 1,
                context.getString(R.string.search_verse), verseNumber, context.getString(R.string.of_chapter),
                surahNumber, surahName);
        // A missing date becomes 0, which the check below treats as no date, so the view is
        // cleared instead of showing dateText.
        int dateValue = row.getAsInteger("date") == null ? 0 : row.getAsInteger("date");
        String dateText = DisplayUtils.formatDate(getContext(), dateValue, "dd-MM-yyyy");

        header.setText(headerText);

        // Both branches set the text because a recycled row may still hold the previous row's
        // date.
        if (dateValue > 0) {
            date.setText(dateText);
        } else {
            date.setText("");
        }
        text.setTextSize(arabicTextSize);
        text.setTypeface(arabicTypeface);
        text.setGravity(Gravity.RIGHT);
        text.setText(arabicText);
        // A null or empty translation hides the view; setText below still runs with that value.
        if (translationText != null && translationText.length() > 0) {
            translation.setVisibility(View.VISIBLE);
        } else {
            translation.setVisibility(View.GONE);
        }

        translation.setTextSize(translationTextSize);
        translation.setTypeface(translationTypeface);

        translation.setText(translationText);

        // The title is cut to one line with an ellipsis at the end, so long bookmark titles do not
        // grow the row.
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);

        title.setText(bookmarkTitle);
    }

    /**
     * Binds a note with the same numbered header and date as a bookmark. The note text goes into
     * the text view and the title and translation are hidden. Like a bookmark row, it needs sura
     * and aya to be present, because both are unboxed to int.
     */
    public void bindNoteRow(int position, View rowView) {
        TextView header = (TextView) rowView.findViewById(R.id.header);
        TextView date = (TextView) rowView.findViewById(R.id.date);
        TextView text = (TextView) rowView.findViewById(R.id.text);
        TextView translation = (TextView) rowView
                .findViewById(R.id.translation);
        TextView title = (TextView) rowView.findViewById(R.id.title);

        ContentValues row = rows.get(position);

        int surahNumber = row.getAsInteger("sura");
        int verseNumber = row.getAsInteger("aya");
        String surahName = surahNames.get(surahNumber - 1).getAsString(nameColumn);
        String headerText = String.format(Locale.getDefault(), "%d. %s %d %s %d. %s", position + 1,
                context.getString(R.string.search_verse), verseNumber, context.getString(R.string.of_chapter),
                surahNumber, surahName);
        int dateValue = row.getAsInteger("date") == null ? 0 : row.getAsInteger("date");
        String dateText = DisplayUtils.formatDate(getContext(), dateValue, "dd-MM-yyyy");

        header.setText(headerText);

        if (dateValue > 0) {
            date.setText(dateText);
        } else {
            date.setText("");
        }
        title.setVisibility(View.GONE);
        translation.setVisibility(View.GONE);

        // The text view shows the note here instead of Arabic, so it uses noteTextSize, is
        // left-aligned and is capped at five lines with an ellipsis.
        text.setTextSize(noteTextSize);
        text.setGravity(Gravity.LEFT);
        text.setMaxLines(5);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setText(row.getAsString("note"));
    }

    /**
     * When a reference is open, this binds its full verse with translation. Otherwise it shows only
     * the numbered title, e.g. "3. <title>".
     */
    public void bindReferenceRow(int position, View rowView) {
        TextView header = (TextView) rowView.findViewById(R.id.header);
        TextView date = (TextView) rowView.findViewById(R.id.date);
        TextView text = (TextView) rowView.findViewById(R.id.text);
        TextView translation = (TextView) rowView
                .findViewById(R.id.translation);
        TextView title = (TextView) rowView.findViewById(R.id.title);

        ContentValues row = rows.get(position);

        // The open branch needs sura and aya, because they are unboxed; the closed branch reads
        // only the title.
        if (referenceOpen) {

            int surahNumber = row.getAsInteger("sura");
            int verseNumber = row.getAsInteger("aya");
            String arabicText = row.getAsString("text");
            String translationText = row.getAsString("translation");
            String surahName = surahNames.get(surahNumber - 1).getAsString(nameColumn);
            String headerText = String.format(Locale.getDefault(), "%d. %s %d %s %d. %s", position + 1,
                    context.getString(R.string.search_verse), verseNumber, context.getString(R.string.of_chapter),
                    surahNumber, surahName);
            int dateValue = row.getAsInteger("date") == null ? 0 : row.getAsInteger("date");
            String dateText = DisplayUtils.formatDate(getContext(), dateValue, "dd-MM-yyyy");

            header.setText(headerText);

            if (dateValue > 0) {
                date.setText(dateText);
            } else {
                date.setText("");
            }
            text.setTextSize(arabicTextSize);
            text.setTypeface(arabicTypeface);
            text.setGravity(Gravity.RIGHT);
            text.setText(arabicText);
            if (translationText != null && translationText.length() > 0) {
                translation.setVisibility(View.VISIBLE);
            } else {
                translation.setVisibility(View.GONE);
            }

            translation.setTextSize(translationTextSize);
            translation.setTypeface(translationTypeface);
            translation.setText(translationText);
            // In the open form the verse and translation take the place of the title, so the title
            // is hidden.
            title.setVisibility(View.GONE);
        } else {
            // In the closed form every view except text is hidden, and text shows the title at
            // note size, left-aligned and cut to five lines.
            header.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            translation.setVisibility(View.GONE);

            text.setTextSize(noteTextSize);
            text.setGravity(Gravity.LEFT);
            text.setMaxLines(5);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, row.getAsString("title")));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.bookmark_row, parent, false);
        }

        switch (mode) {
            case 1:
                bindBookmarkRow(position, rowView);
                break;
            case 2:
                bindReferenceRow(position, rowView);
                break;
            case 3:
                bindNoteRow(position, rowView);
                break;
        }

        return rowView;
    }
}
