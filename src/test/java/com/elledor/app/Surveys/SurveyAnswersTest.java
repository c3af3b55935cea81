package com.elledor.app.Surveys;

import static com.elledor.app.Surveys.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.widget.ListView;

import com.elledor.app.Assets.AssetsSelector;
import com.elledor.app.Locations.SignedIn;
import com.elledor.app.R;
import com.elledor.app.Users.UsersListSelector;

import core.dataaccess.Connection;
import core.general.Registry;
import core.settings.beSetting;
import core.settings.brSettings;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A form's answers (SurveyAnswers): list, search, sort, reopen, forward, delete, map; and its "New". */
@RunWith(RobolectricTestRunner.class)
public class SurveyAnswersTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
        // A draft of the maintenance form that has no asset yet, as SurveyForm stores it.
        new Connection().GetConnection().execSQL("INSERT INTO SurveysAnswers (GUID, CompanyID, SurveyGUID, LocationGUID, AssetGUID, AssignedTo, CreatedBy, JSONAnswers, StatusID, IsDraft, Uploaded, IsDeleted, CreatedOn, UpdatedOn) VALUES (?,1,'sv-maint','loc-north','',1,1,'[]',1,1,1,0,?,?)",
                new Object[] { "sa-draft", "2026-12-10 10:00:00", "2026-12-10 10:00:00" });
        home(); // the app's home screen loads the dispatch statuses the lists colour their rows with
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    private static SurveyAnswers open(String params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyAnswers.class).putExtra("JSONParams", params);
        return Robolectric.buildActivity(SurveyAnswers.class, intent).setup().get();
    }

    private static int row(ListView list, String guid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((beSurveyAnswer) list.getAdapter().getItem(i)).GUID.equals(guid)) return i;
        throw new AssertionError("no row " + guid);
    }

    @Test
    public void answersSearchSortReopenForwardAndDelete() throws Exception {
        SurveyAnswers answers = open("{\"Entity\":5,\"SurveyGUID\":\"sv-maint\",\"SurveyTitle\":\"Asset maintenance\"}");
        assertEquals("Asset maintenance", answers.getTitle().toString());
        ListView list = answers.findViewById(R.id.lvw);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 2);
        // No order chosen yet: latest due date first (the draft has none).
        assertEquals("sa-2", ((beSurveyAnswer) list.getAdapter().getItem(0)).GUID);

        Menu options = menu(answers);
        search(options, "north");
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        search(options, "");
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 2);

        // Sort by location, descending: kept in the preference and applied at once.
        option(answers, options, 40);
        AlertDialog sort = SurveyAnswers.alertDialog;
        ((android.widget.RadioButton) ((android.widget.RadioGroup) sort.findViewById(R.id.radioGroup)).getChildAt(1)).setChecked(true);
        ListView fields = sort.findViewById(R.id.lstItems);
        SignedIn.nextClick();
        fields.performItemClick(null, 3, 3);
        JSONObject kept = new JSONObject(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("SurveyAnswers_Sort", "{}"));
        assertEquals("LocationName", kept.getString("SortAttribute"));
        assertEquals("DESC", kept.getString("SortCriteria"));
        SignedIn.waitFor(() -> ((beSurveyAnswer) list.getAdapter().getItem(0)).GUID.equals("sa-draft"));

        // Reopen: the draft still lacks its asset, so the asset selector comes first.
        SignedIn.nextClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(answers).getNextStartedActivity();
        assertEquals(AssetsSelector.class.getName(), next.getComponent().getClassName());
        assertEquals("sa-draft", new JSONObject(next.getStringExtra("JSONParams")).getString("AnswerGUID"));
        SignedIn.nextClick();
        list.performItemClick(list.getChildAt(1), 1, 1);
        next = shadowOf(answers).getNextStartedActivity();
        assertEquals(SurveyForm.class.getName(), next.getComponent().getClassName());
        assertEquals("sa-2", new JSONObject(next.getStringExtra("JSONParams")).getString("AnswerGUID"));

        // Show on the map: the map plug-in (OsmAnd here) gets the answer's place.
        PackageInfo osmand = new PackageInfo();
        osmand.packageName = "net.osmand.plus";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(osmand);
        ContextMenu actions = longPress(answers, null, list, 1);
        assertFalse(actions.findItem(50).isEnabled()); // ana may not delete answers (her permission list)
        pick(answers, null, list, 1, actions, 30);
        Uri marker = nextSentTo(answers, "net.osmand.plus").getData();
        assertEquals("add_map_marker", marker.getHost());
        assertEquals("39.7817", marker.getQueryParameter("lat"));

        // Forward sa-2 to Tom: picked in the users list, then synced; the server hands it to him.
        pick(answers, null, list, 1, actions, 45);
        Intent toUsers = shadowOf(answers).getNextStartedActivity();
        assertEquals(UsersListSelector.class.getName(), toUsers.getComponent().getClassName());
        UsersListSelector users = Robolectric.buildActivity(UsersListSelector.class, toUsers).setup().get();
        ListView people = users.findViewById(R.id.lst);
        SignedIn.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        int tom = -1;
        for (int i = 0; i < people.getAdapter().getCount(); i++) if (title(people, i).contains("Tom")) tom = i;
        SignedIn.nextClick();
        people.performItemClick(people.getChildAt(tom), tom, tom);
        shadowOf(answers).receiveResult(toUsers, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        SignedIn.waitFor(() -> {
            for (Map<String, Object> r : SignedIn.server.rows("SurveysAnswers"))
                if ("sa-2".equals(r.get("GUID"))) return "2".equals(String.valueOf(r.get("AssignedTo")));
            return false;
        });

        // On a device allowed to delete: the draft goes (marked deleted, to be uploaded).
        beSetting debug = new beSetting();
        debug.SettingID = "DEBUG_DEVICES"; debug.CompanyID = -1; debug.UserID = -1; debug.Value = "1";
        new brSettings().SaveSetting(debug);
        actions = longPress(answers, null, list, 0);
        pick(answers, null, list, 0, actions, 50);
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 0);
        android.database.Cursor c = new Connection().GetConnection().rawQuery("SELECT IsDeleted, Uploaded FROM SurveysAnswers WHERE GUID = 'sa-draft'", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.close();
    }

    @Test
    public void newWithoutAFormAsksForTheFormFirst() throws Exception {
        SurveyAnswers answers = open("{\"LocationGUID\":\"loc-main\",\"LocationTypeGUID\":\"lt-store\",\"LocationName\":\"Main Street Store\"}");
        Menu options = menu(answers);
        option(answers, options, 10);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(answers.getString(R.string.title_choose_survey), shadowOf(choose).getTitle().toString());
        ListView forms = choose.findViewById(R.id.lstItems);
        assertEquals(2, forms.getAdapter().getCount());
        int maint = ((beSurvey) forms.getAdapter().getItem(0)).GUID.equals("sv-maint") ? 0 : 1;
        SignedIn.nextClick();
        forms.performItemClick(null, maint, maint);
        Intent next = shadowOf(answers).getNextStartedActivity();
        assertEquals(AssetsSelector.class.getName(), next.getComponent().getClassName());
        JSONObject params = new JSONObject(next.getStringExtra("JSONParams"));
        assertEquals("sv-maint", params.getString("SurveyGUID"));
        assertEquals("loc-main", params.getString("LocationGUID"));
        int inspection = 1 - maint;
        option(answers, options, 10);
        forms = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstItems);
        SignedIn.nextClick();
        forms.performItemClick(null, inspection, inspection);
        next = shadowOf(answers).getNextStartedActivity();
        assertEquals(SurveyForm.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsNew", false));
        assertEquals("sv-inspection", new JSONObject(next.getStringExtra("JSONParams")).getString("SurveyGUID"));
    }
}
