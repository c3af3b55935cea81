// Stand-in for pl.polidea.treeview.TreeBuilder of the "android-tree-view" library, which no registry
// serves: only what the app uses.
package pl.polidea.treeview;

/**
 * Fills a TreeStateManager from nodes given in tree (pre-)order with their levels (0 = top level).
 */
public class TreeBuilder<T> {
    private final TreeStateManager<T> manager;
    private T lastAdded = null;
    private int lastLevel = -1;

    public TreeBuilder(final TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /**
     * Adds id under the last added node of level - 1: the previous node itself when level is one
     * deeper, otherwise the matching ancestor of it.
     */
    public synchronized void sequentiallyAddNextNode(final T id, final int level) {
        T parent = lastAdded;
        int parentLevel = lastLevel;
        while (parent != null && parentLevel >= level) {
            parent = manager.getParent(parent);
            parentLevel--;
        }
        manager.addChild(parent, id);
        lastAdded = id;
        lastLevel = parentLevel + 1;
    }
}
