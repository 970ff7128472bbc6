/*
 * Lists file entries grouped under section headings in a single list. Each manage_files_row holds
 * both a section layout and an item layout, and the row's "type" selects which one is shown. Item
 * rows show an optional check, a number, a label and either a description text or an icon, both
 * read under descriptionKey.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.alquran.R;

import java.util.ArrayList;
import java.util.Locale;

public class ManageFilesAdapter extends ArrayAdapter<Integer> {
    private final Context context;
    private final ArrayList<ContentValues> rows;
    private final String descriptionKey;
    /**
     * When true, rows are numbered by their "id" value instead of their list position.
     */
    private final boolean useIdNumbering;

    public ManageFilesAdapter(Context context, ArrayList<ContentValues> rows,
                              String descriptionKey, boolean useIdNumbering) {
        super(context, R.layout.manage_files_row, new Integer[rows.size()]);
        this.context = context;
        this.rows = rows;
        this.descriptionKey = descriptionKey;
        this.useIdNumbering = useIdNumbering;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.manage_files_row, parent, false);
        }

        LinearLayout sectionLayout = (LinearLayout) rowView.findViewById(R.id.section_layout);
        TextView sectionTitle = (TextView) rowView.findViewById(R.id.section_title);
        LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.item_layout);
        ImageView checkView = (ImageView) rowView.findViewById(R.id.check);
        ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);
        TextView numberView = (TextView) rowView.findViewById(R.id.number);
        TextView labelView = (TextView) rowView.findViewById(R.id.label);
        TextView descriptionView = (TextView) rowView.findViewById(R.id.description);

        // getAsBoolean results are unboxed here, so every row needs "checked" and
        // "icon_description".
        if (rows.get(position).getAsBoolean("checked")) {
            checkView.setVisibility(View.VISIBLE);
            checkView.setBackgroundResource(R.drawable.ic_check_black_36dp);
        } else {
            checkView.setVisibility(View.GONE);
        }

        if (rows.get(position).getAsBoolean("icon_description")) {
            descriptionView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            // In icon mode the value under descriptionKey is used as a drawable resource id, so it
            // must be an integer.
            iconView.setBackgroundResource(rows.get(position).getAsInteger(descriptionKey));
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(rows.get(position).getAsString(descriptionKey));
            iconView.setVisibility(View.GONE);
        }

        // A type of 1 is a section header, which shows only the label as the section title and
        // disables the row so it cannot be picked; any other type is a normal item.
        if (rows.get(position).getAsInteger("type") == 1) {
            sectionLayout.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.GONE);
            rowView.setEnabled(false);
        } else {
            sectionLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);
            rowView.setEnabled(true);
        }

        int labelNumber;

        if (useIdNumbering) {
            labelNumber = rows.get(position).getAsInteger("id");
        } else {
            labelNumber = position + 1;
        }

        // A number of 0 or less gives an empty string; for example, an id of 0 with useIdNumbering
        // shows no number. Position numbering starts at 1, so it always shows one.
        String number = (labelNumber > 0) ? String.format(Locale.getDefault(), "%d.", labelNumber) : "";

        numberView.setText(number);
        labelView.setText(rows.get(position).getAsString("label"));
        // The label is written to both views because only one of the two layouts is visible,
        // depending on type.
        sectionTitle.setText(rows.get(position).getAsString("label"));

        return rowView;
    }
}
