package com.elledor.app.Locations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.app.Main.MainView;
import com.elledor.app.R;

import com.google.android.material.navigation.NavigationView;

import core.dataaccess.Connection;
import core.general.enumActivityResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationsListTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    /** Drawer "Locations": a tap opens the location's tabs, and their UPDATED result reloads that row. */
    @Test
    public void aLocationOpensItsTabsAndComesBackUpdated() throws Exception {
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        SignedIn.idle();
        NavigationView drawer = main.findViewById(R.id.navigationMenu);
        MenuItem locations = null;
        for (int i = 0; i < drawer.getMenu().size(); i++)
            if (drawer.getMenu().getItem(i).getTitle().toString().equals(main.getString(R.string.locations)))
                locations = drawer.getMenu().getItem(i);
        drawer.getMenu().performIdentifierAction(locations.getItemId(), 0);
        SignedIn.idle();
        ListView list = main.findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Main Street Store", title(list));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Location_Tabs.class.getName(), opened.getComponent().getClassName());
        JSONObject params = new JSONObject(opened.getStringExtra("JSONParams"));
        assertEquals("loc-main", params.getString("LocationGUID"));

        // The tabs (their details edit) changed the location; their result reloads the row.
        Connection connection = new Connection();
        SQLiteDatabase db = connection.GetConnection();
        db.execSQL("UPDATE Locations SET Name = ? WHERE GUID = ?", new Object[]{"Main Street Store (renovated)", "loc-main"});
        connection.CloseConnection();
        Location_Tabs tabs = Robolectric.buildActivity(Location_Tabs.class, opened).setup().get();
        tabs.finish();
        shadowOf(main).receiveResult(opened, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        SignedIn.idle();
        assertEquals("Main Street Store (renovated)", title(list));
    }

    private static String title(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txvTitle)).getText().toString();
    }
}
