package com.elledor.app.Assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elledor.app.Locations.LocationTabsTest;
import com.elledor.app.Locations.SignedIn;
import com.elledor.app.R;

import core.dataaccess.Connection;
import core.general.enumActivityResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetTabsTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    /** An asset from its location's list: its details, and its history from the server (only its own answers). */
    @Test
    public void assetTabsShowDetailsAndHistory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Asset_Tabs.class)
                .putExtra("JSONParams", "{\"AssetGUID\":\"as-rtu1\",\"LocationName\":\"Main Street Store\"}");
        Asset_Tabs tabs = Robolectric.buildActivity(Asset_Tabs.class, intent).setup().get();
        SignedIn.idle();

        assertEquals("Rooftop unit 1", tabs.getTitle().toString());
        // The details' own title (the pending actions above it use the same id).
        View details = ((ViewPager) tabs.findViewById(R.id.pager)).getChildAt(0);
        assertEquals("Rooftop unit 1", ((TextView) ((ViewGroup) details).getChildAt(((ViewGroup) details).getChildCount() - 1)).getText().toString());

        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
        tabs.findViewById(R.id.btnApply).performClick();
        ListView history = tabs.findViewById(R.id.lstHistory);
        SignedIn.waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals("sa-2", ((JSONObject) history.getAdapter().getItem(0)).getString("GUID"));
    }

    /** A form's options "asset info": the pop-up shows the asset and its type's fields with the asset's values, read-only. */
    @Test
    public void assetInfoPopUpShowsTheAssetsFieldsReadOnly() throws Exception {
        Connection connection = new Connection();
        SQLiteDatabase db = connection.GetConnection();
        db.execSQL("UPDATE AssetsTypes SET JSONFields = ? WHERE GUID = ?", new Object[]{
                "[{\"fty\":\"page\",\"tit\":\"Unit\",\"fie\":[{\"id\":\"tons\",\"fty\":\"numeric\",\"lab\":\"Tons\"},{\"id\":\"gas\",\"fty\":\"text\",\"lab\":\"Refrigerant\"}]}]", "at-hvac"});
        db.execSQL("UPDATE Assets SET JSONValues = ? WHERE GUID = ?", new Object[]{
                "[{\"id\":\"tons\",\"fty\":\"numeric\",\"val\":\"5\"},{\"id\":\"gas\",\"fty\":\"text\",\"val\":\"R-410A\"}]", "as-rtu1"});
        connection.CloseConnection();

        Dialog info = LocationTabsTest.infoFromForm(40, "AssetInfo");
        assertEquals("Rooftop unit 1", ((TextView) info.findViewById(R.id.tbxTitle)).getText().toString());
        String shown = LocationTabsTest.shownValues(info);
        assertTrue(shown, shown.contains("|5|R-410A|"));
    }

    /** Picking a path of the location's tree: expand a node, then select its child; the result carries the full path. */
    @Test
    public void pathSelectorReturnsThePickedPath() throws Exception {
        Connection connection = new Connection();
        SQLiteDatabase db = connection.GetConnection();
        db.execSQL("UPDATE Locations SET JSONPaths = ? WHERE GUID = ?", new Object[]{
                "[{\"id\":\"f1\",\"lab\":\"Floor 1\",\"opt\":[{\"id\":\"r1\",\"lab\":\"Room 101\",\"opt\":[{\"id\":\"c1\",\"lab\":\"Closet\"}]}]},"
                        + "{\"id\":\"f2\",\"lab\":\"Floor 2\",\"opt\":[{\"id\":\"r2\",\"lab\":\"Room 201\"}]}]", "loc-main"});
        connection.CloseConnection();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PathSelector.class)
                .putExtra("JSONParams", "{\"LocationGUID\":\"loc-main\",\"AssetTypeGUID\":\"at-hvac\"}");
        PathSelector screen = Robolectric.buildActivity(PathSelector.class, intent).setup().get();
        SignedIn.idle();
        ListView tree = screen.findViewById(R.id.mainTreeView);
        // Top level, with the first node opened: Floor 1, Room 101, Floor 2.
        assertEquals("[Floor 1, Room 101, Floor 2]", labels(tree));

        tree.performItemClick(row(tree, 1), 1, tree.getAdapter().getItemId(1));
        SignedIn.idle();
        assertEquals("[Floor 1, Room 101, Closet, Floor 2]", labels(tree));
        row(tree, 2).findViewById(pl.polidea.treeview.R.id.btnSelect).performClick();

        assertEquals(enumActivityResult.SELECTED.getValue(), shadowOf(screen).getResultCode());
        JSONObject result = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("JSONParams"));
        assertEquals("Floor 1>Room 101>Closet", result.getString("Path"));
        assertEquals("Closet", result.getString("PathName"));
        assertEquals("c1", result.getString("PathID"));
        assertEquals("at-hvac", result.getString("AssetTypeGUID"));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String labels(ListView list) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(i > 0 ? ", " : "").append(((TextView) row(list, i).findViewById(pl.polidea.treeview.R.id.demo_list_item_description)).getText());
        return s.append("]").toString();
    }
}
