/*
 * ArrayAdapter for a dropdown that narrows its rows to items whose text contains the typed term,
 * ignoring case. performFiltering searches a private copy of the items taken at construction, and
 * publishResults swaps the matches into the adapter, so clearing the shown rows never loses the
 * full set.
 */
package app.media;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class FilterableAdapter<T> extends ArrayAdapter<T> implements Filterable {

    private Filter filter;
    private List<T> items;
    List<T> filtered = new ArrayList<>();
    private Context context;


    public FilterableAdapter(Context context, List<T> items) {

        super(context, android.R.layout.simple_dropdown_item_1line, items);
        this.filter = new Filter() {

            @Override
            protected void publishResults(CharSequence terms, FilterResults results) {

                // When there are no matches, or the terms were null, the shown rows are left as
                // they were rather than emptied.
                if (results == null)
                    return;

                List<T> filteredValues = (List<T>) results.values;
                if (results.count > 0) {

                    FilterableAdapter.this.clear();
                    for (T item : filteredValues) {
                        FilterableAdapter.this.add(item);
                    }

                    FilterableAdapter.this.notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence terms) {

                FilterResults filterResults = new FilterResults();
                if (terms != null) {

                    // Each run fills a new list, so a later run leaves the one that publishResults
                    // may still be reading alone.
                    FilterableAdapter.this.filtered = new ArrayList<>();
                    for (T item : FilterableAdapter.this.items) {

                        // Both sides are lowercased, so typing "AB" matches an item whose toString
                        // is "xaby".
                        String term = terms.toString().toLowerCase();
                        String itemText = item.toString().toLowerCase();
                        if (itemText.contains(term))
                            filtered.add(item);
                    }

                    filterResults.values = FilterableAdapter.this.filtered;
                    filterResults.count = FilterableAdapter.this.filtered.size();
                }

                return filterResults;
            }
        };

        // Copied so that filtering keeps matching against the original list even after
        // publishResults clears and refills the adapter.
        this.items = new ArrayList<T>(items);
        this.context = context;
    }


    @Override
    public Filter getFilter() {

        return this.filter;
    }
}
