/*
 * Shows one text per row so that several versions of the same passage can be compared, each headed
 * by its language and label. The row at position 0 is always right-aligned at rtlTextSize in
 * firstTypeface. Every later row uses otherTypeface and takes its size and alignment from its
 * textDirection value.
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
import android.widget.TextView;

import com.prilania.alquran.R;

import java.util.ArrayList;

public class CompareAdapter extends ArrayAdapter<Integer> {
    private final Context context;
    private final ArrayList<ContentValues> rows;
    private int rtlTextSize;
    private int ltrTextSize;
    private Typeface firstTypeface;
    private Typeface otherTypeface;

    public CompareAdapter(Context context, ArrayList<ContentValues> rows,
                          Typeface firstTypeface, Typeface otherTypeface, int rtlTextSize,
                          int ltrTextSize) {
        // The item array only sets the count to the size of rows; the data is read from rows by
        // position.
        super(context, R.layout.compare_row, new Integer[rows.size()]);
        this.context = context;
        this.rows = rows;
        this.rtlTextSize = rtlTextSize;
        this.ltrTextSize = ltrTextSize;
        this.firstTypeface = firstTypeface;
        this.otherTypeface = otherTypeface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.compare_row, parent, false);
        }

        TextView headerView = (TextView) rowView.findViewById(R.id.header);
        TextView textView = (TextView) rowView.findViewById(R.id.text);

        ContentValues row = rows.get(position);
        // A row with language "<language>" and label "<label>" gets the header "<language> -
        // <label>".
        String headerText = row.getAsString("language") + " - "
                + row.getAsString("label");

        headerView.setText(headerText);

        // Position 0 ignores textDirection, so that row does not need the value.
        if (position == 0) {
            textView.setTextSize(rtlTextSize);
            textView.setTypeface(firstTypeface);
            textView.setGravity(Gravity.RIGHT);
        } else {
            // A value of 1 means right-to-left; any other value gets ltrTextSize and left
            // alignment. Rows after the first need the value, because it is unboxed.
            if (row.getAsInteger("textDirection") == 1) {
                textView.setTextSize(rtlTextSize);
                textView.setGravity(Gravity.RIGHT);
            } else {
                textView.setTextSize(ltrTextSize);
                textView.setGravity(Gravity.LEFT);
            }
            textView.setTypeface(otherTypeface);
        }

        String text = row.getAsString("text");

        textView.setText(text);

        return rowView;
    }
}
