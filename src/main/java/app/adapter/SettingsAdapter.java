/*
 * Builds settings list rows from ContentValues whose "type" marks either a section header (1) or
 * an item (2). Item rows show an image and a name, plus a description shown as either text or an
 * icon, chosen by "icon_description". The row count again comes from an array of nulls the same
 * size as items.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.alquran.R;

import java.util.ArrayList;

public class SettingsAdapter extends ArrayAdapter<Integer> {

    private final Context context;
    private final ArrayList<ContentValues> items;

    public SettingsAdapter(Context context, ArrayList<ContentValues> items) {
        super(context, R.layout.settings_listview_row, new Integer[items.size()]);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Reuse views
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.settings_listview_row, parent, false);
        }
        // Configure header section layout
        LinearLayout sectionLayout = (LinearLayout) rowView.findViewById(R.id.section_layout);
        // Configure item layout
        LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.item_layout);
        // The type is read fresh for each position, so a recycled view switches between header and
        // item layouts.
        int type = items.get(position).getAsInteger("type");
        if (type == 1) {
            sectionLayout.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.GONE);
            TextView sectionTitle = (TextView) rowView.findViewById(R.id.section_title);
            sectionTitle.setText(items.get(position).getAsString("name"));
        } else if (type == 2) {
            sectionLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);
            ImageView itemImage = (ImageView) rowView.findViewById(R.id.item_image);
            // "image" holds a drawable resource id, applied as the background.
            itemImage.setBackgroundResource(items.get(position).getAsInteger("image"));
            ImageView descriptionIcon = (ImageView) rowView.findViewById(R.id.item_description_icon);
            TextView text = (TextView) rowView.findViewById(R.id.item_name);
            text.setText(items.get(position).getAsString("name"));
            TextView description = (TextView) rowView.findViewById(R.id.item_description);
            // The "description" key holds a drawable resource id when the flag is true and a
            // string otherwise. The text view is made INVISIBLE rather than GONE, so it keeps its
            // space in the layout.
            if (items.get(position).getAsBoolean("icon_description")) {
                description.setVisibility(View.INVISIBLE);
                descriptionIcon.setVisibility(View.VISIBLE);
                descriptionIcon.setBackgroundResource(items.get(position).getAsInteger("description"));
            } else {
                // Typeface and the 14sp size are set on every bind so that styling from a recycled
                // view does not carry over.
                description.setTypeface(Typeface.DEFAULT);
                description.setTextSize(14f);
                description.setVisibility(View.VISIBLE);
                description.setText(items.get(position).getAsString("description"));
                descriptionIcon.setVisibility(View.GONE);
            }
        }
        return rowView;
    }
}
