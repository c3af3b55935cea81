/*
 * Adapts a JSONArray to an expandable list in which each array entry is a group and the entries of
 * its "opt" array are its children. Group and child rows are inflated from separate layouts and
 * bound through overridable hooks. Lookups that fail return null or zero instead of throwing, and
 * SetData swaps the array and notifies the view.
 */
package core.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import core.exceptions.ExceptionsManager;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JSONExpandableAdapter extends BaseExpandableListAdapter {

    private int listViewItem, listViewGroup;
    private Context context;
    private JSONArray items;

    public JSONExpandableAdapter(Context context, int listViewGroup, int listViewItem, JSONArray items) {
        super();
        this.context = context;
        this.listViewItem = listViewItem;
        this.listViewGroup = listViewGroup;
        this.items = items;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            // Returns null if the group is not a JSON object, has no "opt" array, or either index
            // is out of range.
            return items.getJSONObject(groupPosition).getJSONArray("opt").get(childPosition);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which fits hasStableIds returning false, since positions shift when
        // the data changes.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // A group without an "opt" array counts as having no children, and the failure is also
            // published.
            return items.getJSONObject(groupPosition).getJSONArray("opt").length();
        } catch (JSONException e) {
            ExceptionsManager.Publish(e, getClass().getSimpleName(), "getChildrenCount");
            return 0;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        try {
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(listViewItem, null);
            }

            Object item = getChild(groupPosition, childPosition);
            if (item!=null) {
                // Binding is skipped when getChild yields null, so a recycled view keeps showing
                // its previous contents.
                LoadItemView(view, item, groupPosition, childPosition);
            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "getChildView", false);
        }

        return view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            // Returns the raw entry, which may be any JSON value, or null when the index is out of
            // range.
            return items.get(groupPosition);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return items.length();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        try {
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(listViewGroup, null);
            }

            Object item = getGroup(groupPosition);
            if (item!=null) {
                // Like children, the group is passed as an Object, so the subclass must cast it.
                LoadGroupView(view, item, groupPosition);
            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "getGroupView", false);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void SetData(JSONArray items) {
        // Replaces the whole array; group and child ids are positions in it, so afterward they
        // refer to the new data.
        this.items = items;
        notifyDataSetChanged();
    }

    protected void LoadItemView(View view, Object item, int groupPosition, int childPosition) {}
    protected void LoadGroupView(View view, Object item, int groupPosition) {}

    public JSONArray getAllItems() {
        return items;
    }
}
