// Stand-in for pl.polidea.treeview.TreeNodeInfo of the "android-tree-view" library, which no registry
// serves: only what the app and this stand-in use.
package pl.polidea.treeview;

/**
 * A snapshot of one node's state as the tree manager holds it.
 */
public class TreeNodeInfo<T> {
    private final T id;
    private final int level;
    private final boolean withChildren;
    private final boolean expanded;

    public TreeNodeInfo(final T id, final int level, final boolean withChildren, final boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.expanded = expanded;
    }

    public T getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
