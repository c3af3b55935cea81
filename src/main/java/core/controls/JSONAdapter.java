/*
 * Adapts a JSONArray of objects to an Android list or spinner, with one row per array entry. Rows
 * and drop-down rows are inflated from the same layout and handed to overridable hooks that
 * subclasses fill in. SetData, AddData and RemoveData change the array and notify the attached
 * view.
 */
package core.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import core.exceptions.ExceptionsManager;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONAdapter extends BaseAdapter {

    private int listViewItem, dropDownView;
    private Context context;
    private JSONArray items;

    public JSONAdapter(Context context, int listViewItem, JSONArray items) {
        super();
        this.context = context;
        this.listViewItem = listViewItem;
        // Drop-down rows reuse the row layout, and no other value is ever assigned to
        // dropDownView.
        this.dropDownView = listViewItem;

        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void SetData(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void AddData(JSONObject item) {
        // Appends to the same array that getAllItems hands out, so callers holding it see the new
        // entry.
        items.put(item);
        notifyDataSetChanged();
    }

    public void RemoveData(int position) {
        try {
            JSONObject item = getItem(position);
            if (items!=null) {
                // Rebuilds into a new array rather than removing in place, so an array obtained
                // earlier from getAllItems keeps the removed entry.
                JSONArray temporal = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    // Compares by reference, so every slot holding that same object is dropped,
                    // while equal-looking copies stay.
                    if (items.get(i)!=item)
                        temporal.put(items.get(i));
                }

                items = temporal;
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public JSONObject getItem(int i) {
        try {
            // Returns null when i is out of range or the entry is not a JSON object.
            return items.getJSONObject(i);
        } catch (Exception ex) {
        }

        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        try {
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates with no parent only when the list offers no recycled view; a recycled
                // view is rebound in place.
                view = layoutInflater.inflate(listViewItem, null);
            }

            JSONObject item = items.getJSONObject(position);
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
                view = layoutInflater.inflate(dropDownView, null);
            }

            JSONObject item = items.getJSONObject(position);
            if (item!=null) {
                LoadDropDownView(view, item, position);
            }
        } catch (Exception e) {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "getView", false);
        }

        return view;
    }

    protected boolean ContainsString(JSONObject item, CharSequence search) {
        return false;
    }

    protected void LoadItemView(View view, JSONObject item, int position) {}
    protected void LoadDropDownView(View view, JSONObject item, int position) {}

    public JSONArray getAllItems() {
        return items;
    }
}
