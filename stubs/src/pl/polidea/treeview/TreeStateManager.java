// Stand-in for pl.polidea.treeview.TreeStateManager of the "android-tree-view" library, which no
// registry serves: only what the app and this stand-in use.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Holds a tree of ids and which of them are shown. A null id stands for the invisible root above
 * the top-level nodes.
 */
public interface TreeStateManager<T> {
    /** Adds child as the last child of parent (null: a top-level node). */
    void addChild(T parent, T child);

    T getParent(T id);

    TreeNodeInfo<T> getNodeInfo(T id);

    /** Hides everything below id, leaving id's direct children collapsed. */
    void collapseChildren(T id);

    /** Shows id's direct children (each still collapsed). */
    void expandDirectChildren(T id);

    /** Shows and expands every node below id. */
    void expandEverythingBelow(T id);

    /** The ids shown, in tree (pre-)order. */
    List<T> getVisibleList();

    void registerDataSetObserver(DataSetObserver observer);
}
