package com.elledor.app.Locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elledor.app.Assets.Asset_Tabs;
import com.elledor.app.R;
import com.elledor.app.Surveys.SurveyForm_ReadOnly;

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
public class LocationTabsTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    /** A location from the list: its details, its assets (a tap opens the asset's tabs), its history from the server (a row opens the answer), and UPDATED back to the list. */
    @Test
    public void locationTabsShowDetailsAssetsAndHistory() throws Exception {
        String params = "{\"LocationGUID\":\"loc-main\",\"LocationName\":\"Main Street Store\",\"LocationTypeGUID\":\"lt-store\",\"Title\":\"Main Street Store\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Location_Tabs.class).putExtra("JSONParams", params);
        Location_Tabs tabs = Robolectric.buildActivity(Location_Tabs.class, intent).setup().get();
        SignedIn.idle();

        assertEquals("Main Street Store", tabs.getTitle().toString());
        assertEquals("Main Street Store", ((TextView) tabs.findViewById(R.id.tbxTitle)).getText().toString());

        // Assets tab: only this location's asset; a tap opens Asset_Tabs for it.
        // (Robolectric's TabHost keeps the tabs without indicator views, so the tab is chosen as its click does.)
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        ViewPager pager = tabs.findViewById(R.id.pager);
        tabHost.setCurrentTab(1);
        assertEquals(1, pager.getCurrentItem());
        ListView assets = tabs.findViewById(R.id.lst);
        SignedIn.waitFor(() -> assets.getAdapter().getCount() == 1);
        assertEquals("Rooftop unit 1", ((TextView) assets.getChildAt(0).findViewById(R.id.tbxTitle)).getText().toString());
        assets.performItemClick(assets.getChildAt(0), 0, 0);
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Asset_Tabs.class.getName(), next.getComponent().getClassName());
        assertEquals("as-rtu1", new JSONObject(next.getStringExtra("JSONParams")).getString("AssetGUID"));

        // History tab: Apply asks the server for the location's answers; a row opens it read-only.
        SignedIn.nextClick();
        tabHost.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        tabs.findViewById(R.id.btnApply).performClick();
        ListView history = tabs.findViewById(R.id.lstHistory);
        SignedIn.waitFor(() -> history.getAdapter().getCount() == 2);
        SignedIn.nextClick();
        history.performItemClick(history.getChildAt(0), 0, 0);
        SignedIn.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SurveyForm_ReadOnly.class.getName(), next.getComponent().getClassName());
        assertTrue(new JSONObject(next.getStringExtra("JSONParams")).getString("AnswerGUID").startsWith("sa-"));

        tabs.finish();
        assertEquals(enumActivityResult.UPDATED.getValue(), shadowOf(tabs).getResultCode());
        assertEquals("loc-main", new JSONObject(shadowOf(tabs).getResultIntent().getStringExtra("JSONParams")).getString("LocationGUID"));
    }

    /** From a form's menu: the location's history screen loads the history at once (LoadHistory). */
    @Test
    public void historyScreenLoadsTheLocationsHistory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Location_History_Activity.class)
                .putExtra("JSONParams", "{\"LocationGUID\":\"loc-main\",\"SurveyGUID\":\"sv-inspection\"}")
                .putExtra("LoadHistory", true);
        Location_History_Activity screen = Robolectric.buildActivity(Location_History_Activity.class, intent).setup().get();
        ListView history = screen.findViewById(R.id.lstHistory);
        SignedIn.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
        assertEquals(screen.getString(R.string.location_history), screen.getTitle().toString());
    }
}
