/*
 * Lists the choices of a selection dialog, numbers each row by position and marks chosen rows with
 * a check icon. One constructor takes a single selected id, the other an array of ids. The
 * multiSelect flag records which constructor was used, so getView compares each row's "id" against
 * the matching source. The description is read under a key the caller chooses.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilania.alquran.R;

import java.util.ArrayList;
import java.util.Locale;

public class DialogSelectionAdapter extends ArrayAdapter<Integer> {
    private final Context context;
    private final ArrayList<ContentValues> rows;
    /**
     * Set to 0 in multi-select mode and not read there.
     */
    private final int selectedId;
    private final String descriptionKey;
    /**
     * Set and read only when multiSelect is true.
     */
    private int[] selectedIds;
    private boolean multiSelect;

    public DialogSelectionAdapter(Context context,
                                  ArrayList<ContentValues> rows, int selectedId, String descriptionKey) {
        super(context, R.layout.dialog_listview_row, new Integer[rows.size()]);
        this.context = context;
        this.rows = rows;
        this.selectedId = selectedId;
        this.descriptionKey = descriptionKey;
        this.multiSelect = false;
    }

    public DialogSelectionAdapter(Context context,
                                  ArrayList<ContentValues> rows, int[] selectedIds, String descriptionKey) {
        super(context, R.layout.dialog_listview_row, new Integer[rows.size()]);
        this.context = context;
        this.rows = rows;
        this.selectedIds = selectedIds;
        this.selectedId = 0;
        this.descriptionKey = descriptionKey;
        this.multiSelect = true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.dialog_listview_row, parent,
                    false);
        }

        ImageView checkView = (ImageView) rowView.findViewById(R.id.check);
        TextView numberView = (TextView) rowView.findViewById(R.id.number);
        TextView labelView = (TextView) rowView.findViewById(R.id.label);
        TextView descriptionView = (TextView) rowView
                .findViewById(R.id.description);

        if (multiSelect) {
            // Each id that does not match hides the check and the first match shows it and stops
            // the loop. For example, selectedIds {3, 7} and row id 7 give invisible after 3, then
            // visible at 7.
            for (int id : selectedIds) {
                if (id != rows.get(position).getAsInteger("id")) {
                    checkView.setVisibility(View.INVISIBLE);
                } else {
                    checkView.setVisibility(View.VISIBLE);
                    checkView
                            .setBackgroundResource(R.drawable.ic_check_black_36dp);
                    break;
                }
            }
        } else {
            // The check's visibility is set in both branches, so a recycled row never keeps
            // another row's mark; the row's "id" is unboxed and must be present.
            if (selectedId != rows.get(position).getAsInteger("id")) {
                checkView.setVisibility(View.INVISIBLE);
            } else {
                checkView.setVisibility(View.VISIBLE);
                checkView.setBackgroundResource(R.drawable.ic_check_black_36dp);
            }
        }

        // Rows are numbered by list position, not by id, so the first row shows "1.".
        numberView.setText(String.format(Locale.getDefault(), "%d.", position + 1));
        labelView.setText(rows.get(position).getAsString("label"));
        descriptionView.setText(rows.get(position).getAsString(descriptionKey));

        return rowView;
    }
}
