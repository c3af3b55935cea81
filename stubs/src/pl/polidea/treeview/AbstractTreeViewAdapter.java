// Stand-in for pl.polidea.treeview.AbstractTreeViewAdapter of the "android-tree-view" library, which
// no registry serves: only what the app and this stand-in use.
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Lists the shown nodes of a TreeStateManager. Each row is the subclass's view, indented by its
 * level; a click on a row with children expands or collapses it while the list is collapsible.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;
    private final int indentWidth;
    private boolean collapsible = true;
    private List<T> visible;

    public AbstractTreeViewAdapter(final Activity activity, final TreeStateManager<T> treeStateManager,
                                   final int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = numberOfLevels;
        this.indentWidth = (int) (20 * activity.getResources().getDisplayMetrics().density);
        this.visible = treeStateManager.getVisibleList();
        treeStateManager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                visible = treeStateManager.getVisibleList();
                notifyDataSetChanged();
            }
        });
    }

    /** A new row view for the node. */
    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    /** Refills a row view (made by getNewChildView) for the node and returns it. */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    public Activity getActivity() {
        return activity;
    }

    public T getTreeId(final int position) {
        return visible.get(position);
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(final int position) {
        return getTreeId(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final TreeNodeInfo<T> info = treeStateManager.getNodeInfo(getTreeId(position));
        final LinearLayout row;
        final View child;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 1) {
            row = (LinearLayout) convertView;
            child = updateView(row.getChildAt(0), info);
            if (child != row.getChildAt(0)) {
                row.removeAllViews();
                row.addView(child);
            }
        } else {
            row = new LinearLayout(activity);
            // Buttons in the row view stay clickable, while the row itself still gets item clicks.
            row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            child = getNewChildView(info);
            row.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        row.setPadding(Math.min(info.getLevel(), Math.max(numberOfLevels - 1, 0)) * indentWidth, 0, 0, 0);
        return row;
    }

    void setCollapsible(final boolean collapsible) {
        this.collapsible = collapsible;
    }

    /** Row click: toggles a node that has children. */
    void handleItemClick(final int position) {
        if (!collapsible) {
            return;
        }
        final TreeNodeInfo<T> info = treeStateManager.getNodeInfo(getTreeId(position));
        if (info.isWithChildren()) {
            if (info.isExpanded()) {
                treeStateManager.collapseChildren(info.getId());
            } else {
                treeStateManager.expandDirectChildren(info.getId());
            }
        }
    }
}
