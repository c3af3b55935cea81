// Stand-in for pl.polidea.treeview.TreeViewList of the "android-tree-view" library, which no registry
// serves: only what the app and this stand-in use.
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for an AbstractTreeViewAdapter: a row click expands or collapses that node while the
 * list is collapsible.
 */
public class TreeViewList extends ListView {
    private boolean collapsible = true;
    private AbstractTreeViewAdapter<?> treeAdapter;

    public TreeViewList(final Context context) {
        super(context);
    }

    public TreeViewList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeViewList(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        treeAdapter = adapter instanceof AbstractTreeViewAdapter ? (AbstractTreeViewAdapter<?>) adapter : null;
        if (treeAdapter != null) {
            treeAdapter.setCollapsible(collapsible);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    treeAdapter.handleItemClick(position);
                }
            });
        }
    }

    public void setCollapsible(final boolean collapsible) {
        this.collapsible = collapsible;
        if (treeAdapter != null) {
            treeAdapter.setCollapsible(collapsible);
        }
    }
}
