/*
 * Supplies the rows of the chapter list, one per entry of the "surahNames" list in the chapterData
 * map; no other key of the map is read here. Each row shows the chapter's number, its Arabic and
 * chosen-column names, place of revelation, verse count, juz and revelation order. It also holds a
 * recite button whose icon follows the entry's "speaker" value. A tap on that button calls the
 * public listener field with the row position, so the owner has to assign the listener before any
 * tap.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilania.alquran.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ChapterAdapter extends ArrayAdapter<Integer> {
    private final String surahNameColumn;
    private final Context context;
    private final Map<String, ArrayList<ContentValues>> chapterData;
    /**
     * Receives the tapped row's position; the constructor does not take it, so the owner assigns
     * it after construction.
     */
    public ReciteListener listener;
    private Typeface arabicTypeface;

    public ChapterAdapter(Context context, Map<String, ArrayList<ContentValues>> chapterData, Typeface arabicTypeface, String surahNameColumn) {
        // The item count comes from the surahNames list; the Integer items are null placeholders
        // and getView reads chapterData by position.
        super(context, R.layout.chapters_listview_row, new Integer[chapterData.get("surahNames").size()]);
        this.context = context;
        this.chapterData = chapterData;
        this.arabicTypeface = arabicTypeface;
        this.surahNameColumn = surahNameColumn;
    }

    /**
     * Maps a speaker state to the button's look: 1 gives the mute icon at full opacity, 2 the same
     * icon at half opacity, 3 the volume-up icon. Any other value leaves the button as it was,
     * which on a recycled row is the previous row's look.
     */
    void updateReciteIcon(ImageButton button, int state){
        switch(state){
            case 1:
                button.setBackgroundResource(R.drawable.ic_volume_mute_black_36dp);
                button.setAlpha(1.0f);
                break;
            case 2:
                button.setBackgroundResource(R.drawable.ic_volume_mute_black_36dp);
                button.setAlpha(0.5f);
                break;
            case 3:
                button.setBackgroundResource(R.drawable.ic_volume_up_black_36dp);
                button.setAlpha(1.0f);
                break;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.chapters_listview_row, parent, false);
        }

        final ImageButton reciteButton = (ImageButton) rowView
                .findViewById(R.id.recite_button);

        TextView chapterNumberView = (TextView) rowView
                .findViewById(R.id.chapter_number);
        TextView chapterNameEnglishView = (TextView) rowView
                .findViewById(R.id.name_english);
        TextView chapterNameArabicView = (TextView) rowView
                .findViewById(R.id.name_arabic);

        TextView chapterPlaceView = (TextView) rowView
                .findViewById(R.id.place);
        TextView chapterVersesView = (TextView) rowView
                .findViewById(R.id.verses);
        TextView chapterJuzView = (TextView) rowView
                .findViewById(R.id.juz);
        TextView chapterOrderView = (TextView) rowView
                .findViewById(R.id.order);

        // The speaker value is unboxed to int, so every entry needs it.
        updateReciteIcon(reciteButton, chapterData.get("surahNames").get(position).getAsInteger("speaker"));

        // A new click listener is set on every bind, so a recycled button reports this row's
        // position rather than the one it was first created for.
        reciteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onRecite(position);
            }
        });

        chapterNameArabicView.setTypeface(arabicTypeface);
        chapterNameArabicView.setText(chapterData.get("surahNames").get(position).getAsString("surahNameArabic"));
        chapterNumberView.setText(String.format(Locale.getDefault(), "%d.", position + 1));
        // The displayed name column is the one passed as surahNameColumn, so the caller chooses
        // which name appears here.
        chapterNameEnglishView.setText(String.format(Locale.getDefault(), "%s", chapterData
                .get("surahNames").get(position).getAsString(surahNameColumn)));
        // A surahOrigin of 1 shows Mecca and any other value shows Medina; the value is unboxed,
        // so it must be present.
        if (chapterData.get("surahNames").get(position).getAsInteger("surahOrigin") == 1) {
            chapterPlaceView.setText(context.getString(R.string.mecca));
        } else {
            chapterPlaceView.setText(context.getString(R.string.medina));
        }
        // Gives, for example, "<verses> 7" for a chapter with seven verses; the juz and order
        // lines below follow the same pattern.
        chapterVersesView.setText(String.format(Locale.getDefault(), "%s %d", context.getString(R.string.verses), chapterData
                .get("surahNames").get(position).getAsInteger("numberOfVerses")));
        chapterJuzView.setText(String.format(Locale.getDefault(), "%s %d", context.getString(R.string.juz), chapterData
                .get("surahNames").get(position).getAsInteger("juzNumber")));
        chapterOrderView.setText(String.format(Locale.getDefault(), "%s %d", context.getString(R.string.order), chapterData
                .get("surahNames").get(position).getAsInteger("revelationOrder")));

        return rowView;
    }

    public interface ReciteListener {
        void onRecite(int position);
    }
}
