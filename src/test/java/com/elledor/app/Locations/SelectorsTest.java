package com.elledor.app.Locations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.Items.ItemsSelector;
import com.elledor.app.R;
import com.elledor.app.Users.UsersListSelector;

import core.general.enumActivityResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pickers the forms open: each lists the synced records, narrows them by the search text, and returns the tapped one as SELECTED. */
@RunWith(RobolectricTestRunner.class)
public class SelectorsTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    @Test
    public void pickALocation() throws Exception {
        JSONObject picked = searchAndPick(LocationsSelector.class, "{}", "Main Street");
        assertEquals("loc-main", picked.getString("LocationGUID"));
        assertEquals("Main Street Store", picked.getString("LocationName"));
    }

    @Test
    public void pickAnAssetOfTheLocation() throws Exception {
        JSONObject picked = searchAndPick(AssetsSelector.class, "{\"LocationGUID\":\"loc-main\",\"SurveyGUID\":\"sv-maint\"}", "Rooftop");
        assertEquals("as-rtu1", picked.getString("AssetGUID"));
        assertEquals("sv-maint", picked.getString("SurveyGUID"));
    }

    @Test
    public void pickAnItem() throws Exception {
        JSONObject picked = searchAndPick(ItemsSelector.class, "{\"BaseListGUID\":\"it-cons\"}", "belt");
        assertEquals("itm-belt", picked.getString("ItemGUID"));
        assertEquals("Fan belt A42", picked.getString("ItemName"));
    }

    @Test
    public void pickAUser() throws Exception {
        JSONObject picked = searchAndPick(UsersListSelector.class, "{}", "Tom");
        assertEquals(2, picked.getInt("UserID"));
        assertEquals("Lee", picked.getString("LastName"));
    }

    /** Opens the picker, searches for text that matches nothing and then for the record, and taps the one row left. */
    private static JSONObject searchAndPick(Class<? extends Activity> picker, String params, String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), picker)
                .putExtra("JSONParams", params).putExtra("SelectThenReturn", true);
        Activity screen = Robolectric.buildActivity(picker, intent).setup().get();
        ListView list = screen.findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter().getCount() > 0);
        // The action bar's search box, as the screen builds it.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setQuery("no such record", false);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 0);
        search.setQuery(text, false);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(enumActivityResult.SELECTED.getValue(), shadowOf(screen).getResultCode());
        return new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("JSONParams"));
    }
}
