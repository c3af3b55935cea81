package com.elledor.app.Locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elledor.app.Assets.Asset_Tabs;
import com.elledor.app.R;
import com.elledor.app.Surveys.Screens;
import com.elledor.app.Surveys.SurveyForm;
import com.elledor.app.Surveys.SurveyForm_ReadOnly;
import com.elledor.app.Surveys.brSurveys;

import core.general.enumActivityResult;
import core.nfc.NfcTagScreenTest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationTabsTest {

    @Before
    public void signIn() throws Exception {
        // A device with NFC (the tag test writes a tag); it is known from the first screen on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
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

    /** The details' Edit: once the location is saved (UPDATED), each field shows once, with its new value. */
    @Test
    public void detailsShowEachFieldOnceAfterAnEdit() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Location_Tabs.class)
                .putExtra("JSONParams", "{\"LocationGUID\":\"loc-main\",\"Title\":\"Main Street Store\"}");
        Location_Tabs tabs = Robolectric.buildActivity(Location_Tabs.class, intent).setup().get();
        SignedIn.idle();
        LinearLayout rows = tabs.findViewById(R.id.fieldsLayout);
        int fields = rows.getChildCount();

        Screens.option(tabs, Screens.menu(tabs), 40);
        Intent edit = shadowOf(tabs).getNextStartedActivity();
        LocationsForm form = Robolectric.buildActivity(LocationsForm.class, edit).setup().get();
        ((EditText) LocationsListTest.field(form, 2)).setText("K. Jones");
        SignedIn.nextClick();
        form.findViewById(R.id.btnRight).performClick();
        SignedIn.idle();
        shadowOf(tabs).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        SignedIn.idle();
        assertEquals(fields, rows.getChildCount());
        assertEquals("K. Jones", ((TextView) rows.getChildAt(2).findViewById(R.id.lblValue)).getText().toString());
    }

    /** The details' tag icon: the next tag gets the location's record and is assigned to it, so scanning it finds the location. */
    @Test
    public void tagIconWritesTheLocationOnATag() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Location_Tabs.class)
                .putExtra("JSONParams", "{\"LocationGUID\":\"loc-main\",\"Title\":\"Main Street Store\"}");
        ActivityController<Location_Tabs> controller = Robolectric.buildActivity(Location_Tabs.class, intent).setup();
        SignedIn.idle();
        controller.get().findViewById(R.id.imgTag).performClick();
        assertTrue(controller.get().NFCWriteMode);

        List<NdefMessage> written = new ArrayList<>();
        Intent tagIntent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        tagIntent.putExtra(NfcAdapter.EXTRA_TAG, NfcTagScreenTest.tag(new byte[] { 0x04, (byte) 0xA1, (byte) 0xB2 }, written));
        controller.newIntent(tagIntent);

        assertEquals(1, written.size());
        JSONObject record = new JSONObject(new String(written.get(0).getRecords()[0].getPayload(), StandardCharsets.UTF_8));
        assertEquals(1, record.getInt("ent"));
        assertEquals("loc-main", record.getString("gui"));
        assertEquals("b2a104", controller.get().findViewById(R.id.imgTag).getTag());
        JSONArray found = new brSurveys().MetaSearch("b2a104");
        assertEquals("loc-main", found.getJSONObject(0).getString("gui"));
    }

    /** A form's options "location info": the pop-up shows the location, its fixed fields read-only. */
    @Test
    public void locationInfoPopUpShowsTheLocation() throws Exception {
        Dialog info = infoFromForm(30, "LocationInfo");
        assertEquals("Main Street Store", ((TextView) info.findViewById(R.id.tbxTitle)).getText().toString());
        String shown = shownValues(info);
        assertTrue(shown, shown.contains("|J. Smith|main@example.com|555-0100|"));
    }

    /** A form (on loc-main and its asset as-rtu1) with its options item picked: the pop-up that item shows under the given tag. */
    public static Dialog infoFromForm(int option, String tag) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyForm.class)
                .putExtra("JSONParams", "{\"SurveyGUID\":\"sv-maint\",\"LocationGUID\":\"loc-main\",\"AssetGUID\":\"as-rtu1\"}");
        SurveyForm form = Robolectric.buildActivity(SurveyForm.class, intent).setup().get();
        SignedIn.idle();
        Screens.option(form, Screens.menu(form), option);
        SignedIn.idle();
        return ((DialogFragment) form.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The values of the pop-up's field rows, each followed by "|"; none of them is editable. */
    public static String shownValues(Dialog info) {
        LinearLayout rows = info.findViewById(R.id.fieldsLayout);
        StringBuilder shown = new StringBuilder("|");
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView value = rows.getChildAt(i).findViewById(R.id.lblValue);
            assertTrue(!(value instanceof EditText));
            if (value != null) shown.append(value.getText()).append('|');
        }
        return shown.toString();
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
