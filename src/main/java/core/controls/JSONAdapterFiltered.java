/*
 * Adapts a JSONArray of objects to a list or spinner whose visible rows can be narrowed by a text
 * filter. The full data lives in items, and the rows shown come from filtered when it is set. A
 * TextWatcher feeds typed text to a Filter, which builds the matching subset on a worker thread
 * from the subclass's ContainsString checks. The Filter then swaps that subset into filtered and
 * refreshes the view. The filter's copy of items and AddData's append share a lock on the adapter.
 */
package core.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import core.exceptions.ExceptionsManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONAdapterFiltered extends BaseAdapter {

    private int listViewItem, dropDownView;
    private Context context;
    private JSONArray items, filtered;
    private Filter filter;
    public TextWatcher filterTextWatcher;

    public JSONAdapterFiltered(Context context, int listViewItem, JSONArray items) {
        super();
        this.context = context;
        this.listViewItem = listViewItem;

        // this.items is still null here, so filtered starts as null and the adapter shows items
        // until SetData or a filter result assigns it.
        filtered = this.items;
        this.items = items;

        filter = new CustomFilter();
        filterTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; Filter does the matching off the UI thread, and a
                // newer request replaces one that has not started yet.
                getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    public int getCount() { return filtered !=null?filtered.length():items.length(); }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void SetData(JSONArray items) {
        // Both fields point at the same array, so the full list shows until the next filter run.
        filtered = items;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The item also joins filtered when a filter result is shown.
     */
    public void AddData(JSONObject item) {
        if (filtered != null && filtered != items)
            filtered.put(item);
        synchronized (this) {
            items.put(item);
        }
        notifyDataSetChanged();
    }

    public void RemoveData(int position) {
        try {
            // position is resolved against the shown list, which is filtered when that is set.
            JSONObject item = getItem(position);
            if (items!=null) {
                JSONArray temporal = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    // Compares by reference, so every slot holding that object is dropped.
                    if (items.opt(i)!=item)
                        temporal.put(items.get(i));
                }

                items = temporal;
                // Instead of notifying directly, this re-runs the filter with an empty search, so
                // the rows shown afterward are those for which ContainsString accepts an empty
                // string.
                getFilter().filter("");
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public JSONObject getItem(int i) {
        try {
            // Returns null when i is out of range for the shown list or the entry is not an
            // object.
            return filtered ==null?items.getJSONObject(i):filtered.getJSONObject(i);
        } catch (Exception ex) {
        }

        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        try {
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(listViewItem, null);
            }

            JSONObject item = filtered ==null? items.getJSONObject(position) :filtered.getJSONObject(position);
            if (item!=null) {
                LoadItemView(view, item, position);
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "getView", false);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {

        try {
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // dropDownView is never assigned, so it stays 0 and the row layout is inflated.
                view = layoutInflater.inflate(dropDownView != 0 ? dropDownView : listViewItem, null);
            }

            JSONObject item = filtered.getJSONObject(position);
            if (item!=null) {
                LoadDropDownView(view, item);
            }
        } catch (Exception e) {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "getView", false);
        }

        return view;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new CustomFilter();
        }

        return filter;
    }

    protected boolean ContainsString(JSONObject item, CharSequence search) {
        return false;
    }

    protected void LoadItemView(View view, JSONObject item, int position) {}
    protected void LoadDropDownView(View view, JSONObject item) {}

    public JSONArray getAllItems() {
        return items;
    }

    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cases with the default locale before matching, so ContainsString receives
            // lower-case search text; case handling of the item text is up to the subclass.
            String search = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults result = new FilterResults();

            if (search!=null) {
                JSONArray filteredItems = new JSONArray();
                JSONArray sourceItems = new JSONArray();

                // Copies the current items under the adapter lock. The copy is then read on the
                // filter's worker thread.
                synchronized (JSONAdapterFiltered.this) {
                    JSONArray current = items;
                    for (int i = 0; i < current.length(); i++)
                        sourceItems.put(current.opt(i));
                }

                int elements = sourceItems.length();
                for (int i = 0; i < elements; i++) {
                    try {
                        // Entries that are not JSON objects throw here and are skipped.
                        JSONObject item = sourceItems.getJSONObject(i);
                        if (ContainsString(item, search))
                            filteredItems.put(item);
                    } catch (JSONException e) {}
                }

                result.count = filteredItems.length();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = items;
                    result.count = items.length();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Runs on the UI thread, so replacing filtered here does not race with getView or
            // getCount.
            filtered = (JSONArray) filterResults.values;
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }
    }
}
