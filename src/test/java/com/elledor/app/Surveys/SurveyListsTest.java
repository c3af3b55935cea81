package com.elledor.app.Surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.Locations.LocationsSelector;
import com.elledor.app.Locations.SignedIn;
import com.elledor.app.Main.MainView;
import com.elledor.app.R;

import core.dataaccess.Connection;
import core.general.Registry;
import core.general.enumActivityResult;
import core.settings.brSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.elledor.app.Surveys.Screens.*;

/** The published forms (drawer "surveys"), a folder of them, and a new answer started from a form. */
@RunWith(RobolectricTestRunner.class)
public class SurveyListsTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    @Test
    public void publishedFormsSearchSwitchToFoldersAndOpenAFolder() throws Exception {
        MainView main = home();
        assertTrue(content(main) instanceof SurveyList_Fragment.FragmentGenerics);
        ListView list = main.findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Asset maintenance", title(list, 0));

        Menu options = menu(main);
        search(options, "inspection");
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Site inspection", title(list, 0));
        search(options, "");

        // Folders: the choice is kept in the SURVEYS_VIEW_CATEGORIES setting.
        option(main, options, 71);
        SignedIn.waitFor(() -> list.getAdapter() instanceof core.controls.JSONAdapterFiltered && list.getAdapter().getCount() == 2);
        assertEquals("Field work", title(list, 0));
        Registry reg = Registry.GetInstance();
        assertEquals("1", new brSettings().GetSetting("SURVEYS_VIEW_CATEGORIES", reg.GetAttributeAsInt("CompanyID"), reg.GetAttributeAsInt("UserID")).Value);
        option(main, options, 30);
        SignedIn.idle();
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyList_ByCategory.class.getName(), open.getComponent().getClassName());
        assertEquals("cat-1", new JSONObject(open.getStringExtra("JSONParams")).getString("CategoryGUID"));

        // The folder: its forms, a search, a refresh.
        SurveyList_ByCategory folder = Robolectric.buildActivity(SurveyList_ByCategory.class, open).setup().get();
        ListView inFolder = folder.findViewById(R.id.lst);
        SignedIn.waitFor(() -> inFolder.getAdapter().getCount() == 2);
        assertEquals("Field work", folder.getTitle().toString());
        Menu folderOptions = menu(folder);
        search(folderOptions, "maint");
        SignedIn.waitFor(() -> inFolder.getAdapter().getCount() == 1);
        option(folder, folderOptions, 20);
        SignedIn.idle();
        assertEquals("Asset maintenance", title(inFolder, 0));

        // The list view comes back on the next start.
        option(main, options, 71);
        assertEquals("0", new brSettings().GetSetting("SURVEYS_VIEW_CATEGORIES", reg.GetAttributeAsInt("CompanyID"), reg.GetAttributeAsInt("UserID")).Value);
    }

    /** A folder's "sync now" downloads what the server has new for it: a form published to the folder. */
    @Test
    public void folderSyncNowBringsANewFormOfTheFolder() throws Exception {
        java.util.Map<String, Object> form = new java.util.LinkedHashMap<>(SignedIn.server.rows("Surveys").get(0));
        form.put("GUID", "sv-audit");
        form.put("Title", "Unit audit");
        SignedIn.server.putRow("Surveys", form);
        java.util.Map<String, Object> assigned = new java.util.LinkedHashMap<>(SignedIn.server.rows("FormsAssignments").get(0));
        assigned.put("GUID", "fa-9");
        assigned.put("SurveyGUID", "sv-audit");
        SignedIn.server.putRow("FormsAssignments", assigned);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), SurveyList_ByCategory.class)
                .putExtra("JSONParams", "{\"CategoryGUID\":\"cat-1\",\"CategoryName\":\"Field work\"}");
        SurveyList_ByCategory folder = Robolectric.buildActivity(SurveyList_ByCategory.class, open).setup().get();
        ListView inFolder = folder.findViewById(R.id.lst);
        SignedIn.waitFor(() -> inFolder.getAdapter().getCount() == 2);
        Menu options = menu(folder);
        option(folder, options, 30);
        SignedIn.waitFor(() -> !folder.progressDialogBySync);
        option(folder, options, 20);
        SignedIn.waitFor(() -> inFolder.getAdapter().getCount() == 3);
        assertEquals("Unit audit", title(inFolder, 2));
    }

    @Test
    public void newAnswerFromAFormWithoutAnswersGoesThroughLocationAndAsset() throws Exception {
        // A form that asks for a location and an asset and has no answers yet, as the sync stores it.
        new Connection().GetConnection().execSQL("INSERT INTO Surveys (GUID, CompanyID, LocationTypeGUID, HasAsset, AssetTypeGUID, CategoryGUID, Title, Description, JSONQuestions, JSONDescriptors, JSONProperties, IsDeleted, UpdatedOn) VALUES (?,?,?,?,?,?,?,?,?,?,?,0,'2026-12-01 00:00:00')",
                new Object[] { "sv-audit", 1, "lt-store", 1, "at-hvac", "cat-1", "Unit audit", "", "[{\"fty\":\"page\",\"tit\":\"A\",\"fie\":[{\"id\":\"n\",\"fty\":\"text\",\"lab\":\"Note\"}]}]", "[]", "{}" });
        new Connection().GetConnection().execSQL("INSERT INTO FormsAssignments (GUID, SurveyGUID, UserID, IsDeleted, UpdatedOn) VALUES ('fa-9', 'sv-audit', 1, 0, '2026-12-01 00:00:00')");

        MainView main = home();
        ListView list = main.findViewById(R.id.lst);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Unit audit", title(list, 2));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent toLocation = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationsSelector.class.getName(), toLocation.getComponent().getClassName());
        assertEquals("lt-store", toLocation.getStringExtra("LocationTypeGUID"));

        LocationsSelector locations = Robolectric.buildActivity(LocationsSelector.class, toLocation).setup().get();
        ListView locs = locations.findViewById(R.id.lst);
        SignedIn.waitFor(() -> locs.getAdapter() != null && locs.getAdapter().getCount() > 0);
        SignedIn.nextClick();
        assertEquals("Main Street Store", title(locs, 0));
        locs.performItemClick(locs.getAdapter().getView(0, null, locs), 0, 0);
        Intent toAsset = shadowOf(locations).getNextStartedActivity();
        assertEquals(AssetsSelector.class.getName(), toAsset.getComponent().getClassName());

        AssetsSelector assets = Robolectric.buildActivity(AssetsSelector.class, toAsset).setup().get();
        ListView units = assets.findViewById(R.id.lst);
        SignedIn.waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 1);
        SignedIn.nextClick();
        units.performItemClick(units.getAdapter().getView(0, null, units), 0, 0);
        assertTrue(assets.isFinishing());
        ShadowActivity picked = shadowOf(assets);
        assertEquals(enumActivityResult.SELECTED.getValue(), picked.getResultCode());
        shadowOf(locations).receiveResult(toAsset, picked.getResultCode(), picked.getResultIntent());

        Intent toForm = shadowOf(locations).getNextStartedActivity();
        assertEquals(SurveyForm.class.getName(), toForm.getComponent().getClassName());
        JSONObject params = new JSONObject(toForm.getStringExtra("JSONParams"));
        assertEquals("sv-audit", params.getString("SurveyGUID"));
        assertEquals("loc-main", params.getString("LocationGUID"));
        assertEquals("as-rtu1", params.getString("AssetGUID"));
        SurveyForm form = Robolectric.buildActivity(SurveyForm.class, toForm).setup().get();
        assertEquals("sv-audit", form.jsonParams.getString("SurveyGUID"));
    }
}
