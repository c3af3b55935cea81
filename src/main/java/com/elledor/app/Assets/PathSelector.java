/*
 * Lets the user pick one path from a location's tree of paths and returns it to the calling
 * activity. InitControls reads LocationGUID from the JSONParams extra, loads that location and
 * flattens its JSONPaths array depth-first into listItems through LoadArrayFromJSON. Each list
 * index then becomes the tree node id, so the tree manager, the adapter and the list must stay in
 * step. The options and context menus only expand or collapse nodes through the shared manager.
 * Pressing a row's select button puts the chosen path into JSONParams, sets the SELECTED result
 * and finishes.
 */
package com.elledor.app.Assets;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.Locations.beLocation;
import com.elledor.app.Locations.brLocations;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.general.enumActivityResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class PathSelector extends ActivityGenerics {
	private TreeViewList treeView;
    /**
     * Whether tree nodes can be collapsed; it is kept in step with treeView through
     * setCollapsible, and onPrepareOptionsMenu reads it to pick the toggle's title.
     */
    private boolean collapsible;
    /**
     * Expand and collapse state for the tree, keyed by index into listItems; created in
     * InitControls and shared by the menu handlers and the adapter.
     */
    private TreeStateManager<Long> manager;
    /**
     * GUID of the location whose paths are shown; it stays empty when the intent has no extras.
     */
    public String locationGUID = "";
    /**
     * Deepest nesting found by LoadArrayFromJSON, counting top-level items as 1; it is passed to
     * the adapter as its number of levels.
     */
    private int levels = 0;

    /**
     * One flattened tree entry: path holds the ancestors' labels joined by '>' (empty at top
     * level), lab its own label, id the JSON id and level its zero-based depth.
     */
    private class ExpandibleItem {
        public String path;
        public String lab;
        public String id;
        public int level;
        public boolean hasChilds;
    }

    @Override
    public void onCreate(Bundle _b) {
        // The theme is set before setContentView inflates the layout, so that the views pick it
        // up.
        setTheme(THEME);
        super.onCreate(_b);
        setContentView(R.layout.path_selector);
        this.InitControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(pl.polidea.treeview.R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The toggle names the action it will take: while collapsing is enabled it offers to
        // disable it, and the other way round.
        final MenuItem collapsibleItem = menu.findItem(pl.polidea.treeview.R.id.collapsible_menu_item);
        if (collapsible) {
            collapsibleItem.setTitle(pl.polidea.treeview.R.string.collapsible_menu_disable);
            collapsibleItem.setTitleCondensed(getResources().getString(pl.polidea.treeview.R.string.collapsible_condensed_disable));
        } else {
            collapsibleItem.setTitle(pl.polidea.treeview.R.string.collapsible_menu_enable);
            collapsibleItem.setTitleCondensed(getResources().getString(pl.polidea.treeview.R.string.collapsible_condensed_enable));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up arrow only closes the screen; no result is set here.
            PathSelector.this.finish();
        } else if (item.getItemId() == pl.polidea.treeview.R.id.collapsible_menu_item) {
            setCollapsible(!collapsible);
        } else if (item.getItemId() == pl.polidea.treeview.R.id.expand_all_menu_item) {
            // A null id applies the action from the top of the tree, to every node.
            manager.expandEverythingBelow(null);
        } else if (item.getItemId() == pl.polidea.treeview.R.id.collapse_all_menu_item) {
            manager.collapseChildren(null);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Any exception, such as menuInfo not being an AdapterContextMenuInfo, is ignored, and the
        // menu keeps whatever was inflated up to that point.
        try {
            // The adapter's row id is the tree node id, which is also the listItems index.
            final long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
            final TreeNodeInfo<Long> info = manager.getNodeInfo(id);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(pl.polidea.treeview.R.menu.context_menu, menu);
            // Only actions that change the node stay visible: an expanded parent keeps collapse, a
            // collapsed parent keeps both expand items, and a leaf keeps none of the three.
            if (info.isWithChildren()) {
                if (info.isExpanded()) {
                    menu.findItem(pl.polidea.treeview.R.id.context_menu_expand_item).setVisible(false);
                    menu.findItem(pl.polidea.treeview.R.id.context_menu_expand_all).setVisible(false);
                } else {
                    menu.findItem(pl.polidea.treeview.R.id.context_menu_collapse).setVisible(false);
                }
            } else {
                menu.findItem(pl.polidea.treeview.R.id.context_menu_expand_item).setVisible(false);
                menu.findItem(pl.polidea.treeview.R.id.context_menu_expand_all).setVisible(false);
                menu.findItem(pl.polidea.treeview.R.id.context_menu_collapse).setVisible(false);
            }
            super.onCreateContextMenu(menu, v, menuInfo);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            final long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
            if (item.getItemId() == pl.polidea.treeview.R.id.context_menu_collapse) {
                manager.collapseChildren(id);
                return true;
            } else if (item.getItemId() == pl.polidea.treeview.R.id.context_menu_expand_all) {
                manager.expandEverythingBelow(id);
                return true;
            } else if (item.getItemId() == pl.polidea.treeview.R.id.context_menu_expand_item) {
                manager.expandDirectChildren(id);
                return true;
            }
        } catch (Exception e) {}
        // Reached for any other item id, and also when reading the menu info or changing the tree
        // throws.
        return super.onContextItemSelected(item);
    }

    /**
     * Updates the field and the list view together; setting only the field would not change how
     * the view behaves.
     */
    protected final void setCollapsible(final boolean collapsible) {
        this.collapsible = collapsible;
        treeView.setCollapsible(this.collapsible);
    }

    /**
     * Appends jsOpts and all their descendants to listItems depth-first, each parent just before
     * its children, which is the order TreeBuilder.sequentiallyAddNextNode needs. level is the
     * caller's depth, so this array's items get that value and levels records the depth count. For
     * example, roots A with child B with child C give A (level 0, path ""), B (1, "A"), C (2,
     * "A>B") and levels 3.
     */
    private void LoadArrayFromJSON(int level, String parentPath, final ArrayList<Object> listItems, JSONArray jsOpts) {
        try {
            // An empty array adds nothing and leaves levels unchanged.
            if (jsOpts.length() > 0) {
                level++;
                if (level > levels) {
                    levels = level;
                }
                for (int i = 0; i < jsOpts.length(); i++) {
                    JSONObject jsOpt = jsOpts.getJSONObject(i);
                    ExpandibleItem _item = new ExpandibleItem();
                    _item.level = level - 1;
                    _item.path = parentPath;
                    _item.id = jsOpt.getString("id");
                    _item.lab = jsOpt.getString("lab");
                    // A missing or empty opt array makes the item a leaf.
                    _item.hasChilds = jsOpt.has("opt") && jsOpt.getJSONArray("opt").length() > 0;
                    listItems.add(_item);
                    if (_item.hasChilds) {
                        // Top-level labels start the path without a leading '>'.
                        if (_item.path.equals("")) {
                            LoadArrayFromJSON(level, _item.lab, listItems, jsOpt.getJSONArray("opt"));
                        } else {
                            LoadArrayFromJSON(level, _item.path + ">" + _item.lab, listItems, jsOpt.getJSONArray("opt"));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An exception stops only the rest of this array: items already added stay, and the
            // caller one level up goes on with its next sibling.
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    /* Métodos Generales.
     ********************************************************************************************/
    private void InitControls() {
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // JSONParams must be a JSON object holding a LocationGUID string; otherwise the
                // whole setup stops in the outer catch.
                JSONObject jso = new JSONObject(b.getString("JSONParams"));
                locationGUID = jso.getString("LocationGUID");
            }
            // Kept final so that the button listeners can copy the caller's params into the
            // result.
            final Bundle fb = b;
            manager = new InMemoryTreeStateManager<Long>();
            brLocations br = new brLocations();
            beLocation l = br.GetLocation(locationGUID);
            // An empty JSONPaths string gives an empty tree.
            JSONArray opts = !l.JSONPaths.equals("") ? new JSONArray(l.JSONPaths) : new JSONArray();
            final ArrayList<Object> listItems = new ArrayList<Object>();
            LoadArrayFromJSON(0, "", listItems, opts);
            final TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
            for (int i = 0; i < listItems.size(); i++) {
                ExpandibleItem item = (ExpandibleItem) listItems.get(i);
                // The list index is the node id, and the depth-first order lets each node attach
                // under the last node one level up.
                treeBuilder.sequentiallyAddNextNode((long) i, item.level);
            }
            treeView = (TreeViewList) findViewById(R.id.mainTreeView);
            final AbstractTreeViewAdapter<Long> treeAdapter = new AbstractTreeViewAdapter<Long>(
                    this, manager, levels) {
                @Override
                public View getNewChildView(final TreeNodeInfo<Long> treeNodeInfo) {
                    // Each new row is inflated and then filled by updateView.
                    return updateView((LinearLayout) getActivity().getLayoutInflater()
                            .inflate(pl.polidea.treeview.R.layout.demo_list_item, null), treeNodeInfo);
                }

                @Override
                public View updateView(final View view, final TreeNodeInfo<Long> treeNodeInfo) {
                    try {
                        final LinearLayout viewLayout = (LinearLayout) view;
                        final TextView descriptionView = (TextView) viewLayout
                                .findViewById(pl.polidea.treeview.R.id.demo_list_item_description);
                        // Turns the node id back into a list index; this works only because the
                        // loop above assigned ids as indexes.
                        final int i = Integer.valueOf(treeNodeInfo.getId().toString());
                        final ExpandibleItem item = (ExpandibleItem) listItems.get(i);
                        descriptionView.setText(item.lab);
                        Button btnSelect = (Button) viewLayout.findViewById(pl.polidea.treeview.R.id.btnSelect);
                        // The listener is set again on every update, so a reused row view selects
                        // the item it currently shows.
                        btnSelect.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Ignores the tap when the activity's viewClick reports that
                                    // it is not clickable.
                                    if (!((ActivityGenerics) getActivity()).viewClick.Clickable()) {
                                        return;
                                    }
                                    Intent data = new Intent();
                                    JSONObject jso = new JSONObject();
                                    // Starts from the caller's params so that their keys come back
                                    // with the path added; with no extras the result holds only
                                    // the three path keys.
                                    if (fb != null) {
                                        if (fb.containsKey("JSONParams")) {
                                            jso = new JSONObject(fb.getString("JSONParams"));
                                        }
                                    }
                                    // For example, path "A>B" and label "C" give Path "A>B>C" and
                                    // PathName "C"; a top-level "A" gives Path "A".
                                    if (item.path.equals("")) {
                                        jso.put("Path", item.lab);
                                    } else {
                                        jso.put("Path", item.path + ">" + item.lab);
                                    }
                                    jso.put("PathName", item.lab);
                                    jso.put("PathID", item.id);
                                    data.putExtra("JSONParams", jso.toString());
                                    setResult(enumActivityResult.SELECTED.getValue(), data);
                                    PathSelector.this.finish();
                                } catch (Exception ex) {
                                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onListItemClick");
                                }
                            }
                        });
                        return viewLayout;
                    } catch (Exception ex) {
                        // On failure the row view is returned unchanged, so the list can still
                        // draw it.
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls.updateView");
                        return view;
                    }
                }

                @Override
                public long getItemId(final int position) {
                    // Row ids are the tree ids, so context menus get back the listItems index.
                    return Long.valueOf(getTreeId(position).toString());
                }
            };
            treeView.setAdapter(treeAdapter);
            // Collapsing is switched on before any node is collapsed below.
            setCollapsible(true);
            registerForContextMenu(treeView);
            // Everything is collapsed first, then the first item's children are shown; the size
            // check avoids expanding node 0 when the tree is empty.
            manager.collapseChildren(null);
            if (listItems.size() > 0) {
                manager.expandDirectChildren(Long.valueOf("0"));
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setNfcDetecting(true);
        } catch (Exception ex) {
            // A failure anywhere in setup is published, and the screen keeps whatever was set up
            // before it.
            ExceptionsManager.Publish(ex,getClass().getSimpleName(),"InitControls",false);
        }
    }

}
