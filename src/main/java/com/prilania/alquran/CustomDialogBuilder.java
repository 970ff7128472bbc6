/*
 * An AlertDialog builder whose content is an inflated custom layout holding its own title view and
 * a list. The caller attaches an adapter and a selection listener through configureList, then
 * passes the built dialog back through setDialog so that an item click can close it. Each click
 * goes to the listener first, and the dialog is then cancelled unless keepOpen was set.
 * updateItems swaps in a new adapter while keeping the list at the same scroll spot.
 */
package com.prilania.alquran;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DialogSelectionAdapter;

public class CustomDialogBuilder extends AlertDialog.Builder implements AdapterView.OnItemClickListener {

    /**
     * When true, item clicks leave the dialog open so several picks can be made in one showing.
     */
    private boolean keepOpen;
    public interface ItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    private View view;
    private TextView titleView;
    private ListView listView;

    private ItemSelectedListener listener;
    private AlertDialog dialog;

    public CustomDialogBuilder(Context context, boolean keepOpen) {
        super(context);

        this.keepOpen = keepOpen;

        view = View.inflate(context, R.layout.custom_dialog, null);
        setView(view);

        titleView = (TextView)view.findViewById(R.id.title);
        listView = (ListView)view.findViewById(R.id.list_view);
    }

    public CustomDialogBuilder configureList(DialogSelectionAdapter adapter, ItemSelectedListener listener) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        this.listener = listener;

        return this;
    }

    public void setDialog(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public CustomDialogBuilder setTitle(CharSequence text) {
        titleView.setText(text);

        return this;
    }

    public void updateItems(DialogSelectionAdapter adapter) {
        // store scroll position
        int position = listView.getFirstVisiblePosition();
        View currentView = listView.getChildAt(0);
        // Pixel offset of the first visible row's top edge, so a partly scrolled row comes back at
        // the same spot; 0 when the list has no child views yet.
        int offset = (currentView != null ? currentView.getTop() : 0);

        listView.setAdapter(adapter);

        // restore scroll position
        listView.setSelectionFromTop(position, offset);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Needs configureList to have set the listener and, when keepOpen is false, setDialog to
        // have stored the dialog before the first click.
        listener.onItemSelected(parent, view, position, id);

        if(!keepOpen)
            dialog.cancel();
    }
}
