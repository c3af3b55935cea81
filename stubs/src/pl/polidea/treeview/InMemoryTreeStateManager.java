// Stand-in for pl.polidea.treeview.InMemoryTreeStateManager of the "android-tree-view" library, which
// no registry serves: only what the app and this stand-in use.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the tree in memory. A node is expanded when its children are shown; a new node is shown
 * when its parent is the root, or is shown and has no other children yet or is expanded, so a tree
 * built from scratch starts fully expanded.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private static class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<Node<T>>();
        boolean visible;

        Node(final T id, final Node<T> parent, final int level) {
            this.id = id;
            this.parent = parent;
            this.level = level;
        }

        boolean isExpanded() {
            return !children.isEmpty() && children.get(0).visible;
        }
    }

    private final Node<T> root = new Node<T>(null, null, -1);
    private final Map<T, Node<T>> nodes = new HashMap<T, Node<T>>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    private Node<T> getNode(final T id) {
        if (id == null) {
            return root;
        }
        final Node<T> node = nodes.get(id);
        if (node == null) {
            throw new IllegalArgumentException("Node " + id + " is not in the tree");
        }
        return node;
    }

    @Override
    public synchronized void addChild(final T parent, final T child) {
        final Node<T> p = getNode(parent);
        final Node<T> node = new Node<T>(child, p, p.level + 1);
        node.visible = p == root || (p.visible && (p.children.isEmpty() || p.isExpanded()));
        p.children.add(node);
        nodes.put(child, node);
        changed();
    }

    @Override
    public synchronized T getParent(final T id) {
        return getNode(id).parent.id;
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(final T id) {
        final Node<T> node = getNode(id);
        return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), node.isExpanded());
    }

    private void setBelow(final Node<T> node, final boolean visible) {
        for (Node<T> child : node.children) {
            child.visible = visible;
            setBelow(child, visible);
        }
    }

    @Override
    public synchronized void collapseChildren(final T id) {
        final Node<T> node = getNode(id);
        setBelow(node, false);
        if (node == root) {
            for (Node<T> child : root.children) {
                child.visible = true;
            }
        }
        changed();
    }

    @Override
    public synchronized void expandDirectChildren(final T id) {
        for (Node<T> child : getNode(id).children) {
            child.visible = true;
        }
        changed();
    }

    @Override
    public synchronized void expandEverythingBelow(final T id) {
        setBelow(getNode(id), true);
        changed();
    }

    private void addVisible(final Node<T> node, final List<T> list) {
        for (Node<T> child : node.children) {
            if (child.visible) {
                list.add(child.id);
                addVisible(child, list);
            }
        }
    }

    @Override
    public synchronized List<T> getVisibleList() {
        final List<T> list = new ArrayList<T>();
        addVisible(root, list);
        return list;
    }

    @Override
    public synchronized void registerDataSetObserver(final DataSetObserver observer) {
        observers.add(observer);
    }

    private void changed() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
