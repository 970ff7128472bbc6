/*
 * Lists juz entries: each row shows the entry's id as its number and its starting point as
 * sura:aya, read by position from rows.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilania.alquran.R;

import java.util.ArrayList;
import java.util.Locale;

public class JuzAdapter extends ArrayAdapter<Integer> {
    private final Context context;
    private final ArrayList<ContentValues> rows;

    public JuzAdapter(Context context, ArrayList<ContentValues> rows) {
        // The array of null Integers only sets the item count to the size of rows.
        super(context, R.layout.juz_listview_row, new Integer[rows.size()]);
        this.context = context;
        this.rows = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.juz_listview_row, parent, false);
        }

        TextView juzNumberView = (TextView) rowView.findViewById(R.id.juz_number);
        TextView juzAddressView = (TextView) rowView.findViewById(R.id.juz_address);

        juzNumberView.setText(String.format(Locale.getDefault(), "%d", rows.get(position).getAsInteger("id")));
        // An entry with sura 2 and aya 142 shows "2:142"; both values must be present, or the
        // label shows "null".
        juzAddressView.setText(String.format(Locale.getDefault(), "%d:%d", rows.get(position).getAsInteger("sura"), rows.get(position).getAsInteger("aya")));

        return rowView;
    }
}
