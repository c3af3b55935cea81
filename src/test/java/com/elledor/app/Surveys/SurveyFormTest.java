package com.elledor.app.Surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.app.Locations.Location_Info;
import com.elledor.app.R;

import core.dataaccess.Connection;
import core.general.Registry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Form answers through SurveyForm and the read-only field rows of Location_Info, on the app's
 * local database.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyFormTest
{
    private static final String QUESTIONS = "[{\"fty\":\"page\",\"tit\":\"Visit\",\"fie\":["
            + "{\"id\":\"name\",\"fty\":\"text\",\"lab\":\"Contact\",\"req\":true,\"mle\":20},"
            + "{\"id\":\"qty\",\"fty\":\"numeric\",\"lab\":\"Units\",\"min\":0,\"max\":100},"
            + "{\"id\":\"kind\",\"fty\":\"radio\",\"lab\":\"Kind\",\"opt\":[{\"id\":\"a\",\"lab\":\"Repair\"},{\"id\":\"b\",\"lab\":\"Check\"}]}]}]";

    private Registry registry;

    @Before
    public void signIn() throws Exception
    {
        registry = signedIn();

        SQLiteDatabase db = new Connection().GetConnection();
        db.execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "S1", 1, "Site visit", QUESTIONS, "[{\"id\":\"name\",\"lab\":\"Contact\"}]", "", "2026-01-01 00:00:00" });
    }

    static Registry signedIn()
    {
        Registry registry = (Registry) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(registry.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e7b3d2468");
        // The first start creates the database (which clears the preferences), then the user signs in.
        registry.InitializeApp(registry);
        registry.LoggedIn(1, 1, "token", registry);
        return registry;
    }

    static SurveyForm open(JSONObject params)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyForm.class);
        intent.putExtra("JSONParams", params.toString());
        ActivityController<SurveyForm> controller = Robolectric.buildActivity(SurveyForm.class, intent);
        return controller.setup().get();
    }

    private static EditText field(SurveyForm form, int index) throws Exception
    {
        int eid = form.jsonQuestions.getJSONObject(0).getJSONArray("fie").getJSONObject(index).getInt("eid");
        return (EditText) form.findViewById(eid);
    }

    /** Done on the last page, then the save dialog's entry (0 = save, 1 = save completed). */
    static void save(SurveyForm form, int choice)
    {
        form.findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById(R.id.lstItems);
        items.performItemClick(null, choice, choice);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static Cursor answer(String guid) throws Exception
    {
        Cursor c = new Connection().GetConnection().rawQuery("SELECT StatusID, Uploaded, JSONAnswers FROM SurveysAnswers WHERE GUID = ?", new String[] { guid });
        assertTrue("answer row " + guid, c.moveToFirst());
        return c;
    }

    @Test
    public void newAnswerSavedAsDraftReopenedAndCompleted() throws Exception
    {
        SurveyForm form = open(new JSONObject().put("SurveyGUID", "S1"));
        String guid = form.jsonParams.getString("AnswerGUID");

        field(form, 1).setText("12");

        // The required contact is missing: completing is refused with the app's message.
        save(form, 1);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(warning).getMessage().toString().startsWith(form.getString(R.string.sa_incompleted_msg)));
        Cursor none = new Connection().GetConnection().rawQuery("SELECT 1 FROM SurveysAnswers WHERE GUID = ?", new String[] { guid });
        assertFalse(none.moveToFirst());
        none.close();
        warning.dismiss();

        save(form, 0);
        assertTrue(form.isFinishing());
        Cursor draft = answer(guid);
        assertEquals(FormBuilder.enumStatus.Draft.getValue(), draft.getInt(0));
        assertEquals(0, draft.getInt(1));
        JSONArray answers = new JSONArray(draft.getString(2));
        assertEquals("12", answers.getJSONObject(1).getString("val"));
        draft.close();

        // Reopened, the draft shows its values; with the contact filled it completes.
        SurveyForm again = open(new JSONObject().put("AnswerGUID", guid));
        assertEquals("12", field(again, 1).getText().toString());
        field(again, 0).setText("Ana");
        save(again, 1);
        assertTrue(again.isFinishing());
        Cursor done = answer(guid);
        assertEquals(FormBuilder.enumStatus.Completed.getValue(), done.getInt(0));
        JSONArray completed = new JSONArray(done.getString(2));
        assertEquals("Ana", completed.getJSONObject(0).getString("val"));
        done.close();
    }

    @Test
    public void tagPromptStaysUpAfterSavingAFormWithRfi() throws Exception
    {
        new Connection().GetConnection().execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "S6", 1, "Tagged", QUESTIONS, "[]", "{\"rfi\":1}", "2026-01-01 00:00:00" });
        SurveyForm form = open(new JSONObject().put("SurveyGUID", "S6"));
        save(form, 0);

        // The write prompt waits for the user; Skip closes the form.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(form.getString(R.string.scan_title_chooseaction), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
    }

    @Test
    public void runningTimerIsStoppedBeforeCompleting() throws Exception
    {
        new Connection().GetConnection().execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "S2", 1, "Timed", "[{\"fty\":\"page\",\"tit\":\"Work\",\"fie\":[{\"id\":\"note\",\"fty\":\"textarea\",\"lab\":\"Note\"}]}]",
                        "[]", "{\"tmr\":1,\"rli\":\"\"}", "2026-01-01 00:00:00" });
        SurveyForm form = open(new JSONObject().put("SurveyGUID", "S2"));
        String guid = form.jsonParams.getString("AnswerGUID");
        assertEquals(android.view.View.VISIBLE, form.findViewById(R.id.layoutTimer).getVisibility());

        form.findViewById(R.id.btnStart).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        save(form, 1);

        // Completing with the timer running asks to stop it first; yes stops it and saves.
        AlertDialog running = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(form.getString(R.string.alert_timerrunning_msg), shadowOf(running).getMessage().toString());
        running.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(form.isFinishing());
        Cursor c = new Connection().GetConnection().rawQuery("SELECT StatusID, JSONActions, TimerDateIni FROM SurveysAnswers WHERE GUID = ?", new String[] { guid });
        assertTrue(c.moveToFirst());
        assertEquals(FormBuilder.enumStatus.Completed.getValue(), c.getInt(0));
        JSONObject timer = new JSONObject(c.getString(1)).getJSONObject("tmr");
        assertEquals(0, timer.getLong("ini"));
        assertEquals(1, timer.getJSONArray("seg").length());
        assertTrue(timer.toString(), timer.getJSONArray("seg").getJSONObject(0).getLong("end") > 0);
        assertEquals("0", c.getString(2));
        c.close();
    }

    @Test
    public void historyAnswerIsReadOnlyAndEditOpensTheForm() throws Exception
    {
        SurveyForm form = open(new JSONObject().put("SurveyGUID", "S1"));
        String guid = form.jsonParams.getString("AnswerGUID");
        field(form, 0).setText("Ana");
        save(form, 0);

        JSONObject params = new JSONObject().put("Title", "Site visit").put("AnswerGUID", guid).put("JSONQuestions", QUESTIONS)
                .put("JSONAnswers", "[{\"id\":\"name\",\"fty\":\"text\",\"val\":\"Ana\"}]").put("JSONDescriptors", "[]");
        Intent intent = new Intent(registry, SurveyForm_ReadOnly.class);
        intent.putExtra("JSONParams", params.toString());
        SurveyForm_ReadOnly history = Robolectric.buildActivity(SurveyForm_ReadOnly.class, intent).setup().get();

        int eid = history.jsonQuestions.getJSONObject(0).getJSONArray("fie").getJSONObject(0).getInt("eid");
        EditText name = (EditText) history.findViewById(eid);
        assertEquals("Ana", name.getText().toString());
        assertFalse(name.isEnabled());

        history.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(10));
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(SurveyForm.class.getName(), next.getComponent().getClassName());
        assertEquals(guid, new JSONObject(next.getStringExtra("JSONParams")).getString("AnswerGUID"));
    }

    @Test
    public void draftIsSavedSilentlyWhenTheFormIsLeft() throws Exception
    {
        registry.coreAppInfo.SetSaveDraft(true);
        Intent intent = new Intent(registry, SurveyForm.class);
        intent.putExtra("JSONParams", new JSONObject().put("SurveyGUID", "S1").toString());
        ActivityController<SurveyForm> controller = Robolectric.buildActivity(SurveyForm.class, intent).setup();
        SurveyForm form = controller.get();
        String guid = form.jsonParams.getString("AnswerGUID");

        controller.pause();
        Cursor untouched = new Connection().GetConnection().rawQuery("SELECT 1 FROM SurveysAnswers WHERE GUID = ?", new String[] { guid });
        assertFalse("nothing changed, nothing saved", untouched.moveToFirst());
        untouched.close();
        controller.resume();

        field(form, 1).setText("7");
        // A rotation keeps the typed value.
        controller.recreate();
        form = controller.get();
        assertEquals("7", field(form, 1).getText().toString());
        controller.pause();
        assertFalse(form.isFinishing());
        Cursor draft = answer(guid);
        assertEquals(FormBuilder.enumStatus.Draft.getValue(), draft.getInt(0));
        assertTrue(draft.getString(2), draft.getString(2).contains("\"7\""));
        draft.close();
    }

    /** Date, time and date-time pickers left open over a rotation still fill their fields. */
    @Test
    public void pickersOpenOverARotationStillFillTheirFields() throws Exception
    {
        new Connection().GetConnection().execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "S3", 1, "Schedule", "[{\"fty\":\"page\",\"tit\":\"When\",\"fie\":[{\"id\":\"day\",\"fty\":\"date\",\"lab\":\"Day\"},"
                        + "{\"id\":\"at\",\"fty\":\"time\",\"lab\":\"At\"},{\"id\":\"due\",\"fty\":\"datetime\",\"lab\":\"Due\"}]}]", "[]", "", "2026-01-01 00:00:00" });
        Intent intent = new Intent(registry, SurveyForm.class);
        intent.putExtra("JSONParams", new JSONObject().put("SurveyGUID", "S3").toString());
        ActivityController<SurveyForm> controller = Robolectric.buildActivity(SurveyForm.class, intent).setup();
        int[] eids = new int[3];
        for (int i = 0; i < 3; i++)
        {
            eids[i] = controller.get().jsonQuestions.getJSONObject(0).getJSONArray("fie").getJSONObject(i).getInt("eid");
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            controller.get().findViewById(eids[i]).performClick();
            controller.get().getFragmentManager().executePendingTransactions();
        }

        controller.recreate();
        SurveyForm form = controller.get();
        android.app.FragmentManager fragments = form.getFragmentManager();
        ((core.controls.DatePickerFragment) fragments.findFragmentByTag("date")).onDateSet(null, 2026, 2, 7);
        ((core.controls.TimePickerFragment) fragments.findFragmentByTag("time")).onTimeSet(null, 9, 5);
        ((AlertDialog) ((android.app.DialogFragment) fragments.findFragmentByTag("datetime")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2026-03-07", ((TextView) form.findViewById(eids[0])).getText().toString());
        assertTrue(((TextView) form.findViewById(eids[1])).getText().toString().startsWith("09:05"));
        assertFalse(form.getString(R.string.date_notassigned).equals(((TextView) form.findViewById(eids[2])).getText().toString()));
    }

    @Test
    public void completedStatusNeedsTheRequiredFields() throws Exception
    {
        SQLiteDatabase db = new Connection().GetConnection();
        db.execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "S3", 1, "Dispatched", QUESTIONS, "[]", "{\"sta\":1,\"JSONStatuses\":[1,2]}", "2026-01-01 00:00:00" });
        db.execSQL("INSERT INTO DispatchStatus (ID, CompanyID, Name, BaseStatusID, Color, IsCompleted, UpdatedOn) VALUES (1, 1, 'On the way', 2, '#0000FF', 0, '2026-01-01'), (2, 1, 'Done', 3, '#00FF00', 1, '2026-01-01')");
        SurveyForm first = open(new JSONObject().put("SurveyGUID", "S3"));
        String guid = first.jsonParams.getString("AnswerGUID");
        save(first, 0);

        Intent intent = new Intent(registry, SurveyForm.class);
        intent.putExtra("JSONParams", new JSONObject().put("AnswerGUID", guid).toString());
        ActivityController<SurveyForm> controller = Robolectric.buildActivity(SurveyForm.class, intent).setup();
        SurveyForm form = controller.get();
        View status = form.findViewById(R.id.layoutStatus);
        assertEquals(View.VISIBLE, status.getVisibility());

        // "Done" (listed first) has the completed base status: refused while the contact is empty.
        status.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView statuses = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.lstItems);
        statuses.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(form.getString(R.string.statuschange_validation_fieldsrequired), ShadowToast.getTextOfLatestToast());
        assertEquals(null, status.getTag());

        field(form, 0).setText("Ana");
        statuses.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, status.getTag());
        Cursor c = db.rawQuery("SELECT CompanyStatusID FROM SurveysAnswers WHERE GUID = ?", new String[] { guid });
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c.close();

        // A rotation still shows the stored status.
        controller.recreate();
        assertEquals("Done", ((TextView) controller.get().findViewById(R.id.lblStatus)).getText().toString());
    }

    @Test
    public void dropdownValueComesFromTheListSelector() throws Exception
    {
        new Connection().GetConnection().execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "S4", 1, "Colours", "[{\"fty\":\"page\",\"tit\":\"Pick\",\"fie\":[{\"id\":\"colour\",\"fty\":\"dropdownlist\",\"lab\":\"Colour\",\"lst\":\"LS9\",\"req\":true}]}]",
                        "[]", "", "2026-01-01 00:00:00" });
        SurveyForm form = open(new JSONObject().put("SurveyGUID", "S4"));
        String guid = form.jsonParams.getString("AnswerGUID");
        int eid = form.jsonQuestions.getJSONObject(0).getJSONArray("fie").getJSONObject(0).getInt("eid");
        android.widget.Button choose = (android.widget.Button) form.findViewById(eid);

        choose.performClick();
        Intent selector = shadowOf(form).getNextStartedActivity();
        assertEquals(ListDetSelector.class.getName(), selector.getComponent().getClassName());
        JSONObject params = new JSONObject(selector.getStringExtra("JSONParams"));
        assertEquals("LS9", params.getString("BaseListGUID"));

        // The selector hands its params back with the chosen record.
        Intent result = new Intent().putExtra("JSONParams", params.put("ListDetGUID", "D1").put("ListDetName", "Blue").toString());
        shadowOf(form).receiveResult(selector, core.general.enumActivityResult.SELECTED.getValue(), result);
        assertEquals("Blue", choose.getText().toString());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save(form, 1);
        Cursor c = answer(guid);
        assertEquals(FormBuilder.enumStatus.Completed.getValue(), c.getInt(0));
        JSONObject value = new JSONArray(c.getString(2)).getJSONObject(0).getJSONObject("val");
        assertEquals("D1", value.getString("id"));
        assertEquals("Blue", value.getString("txt"));
        c.close();
    }

    @Test
    public void emailListPageGoesToTheAnswerActions() throws Exception
    {
        new Connection().GetConnection().execSQL("INSERT INTO Surveys (GUID, CompanyID, Title, JSONQuestions, JSONDescriptors, JSONProperties, UpdatedOn) VALUES (?,?,?,?,?,?,?)",
                new Object[] { "S5", 1, "Mailed", "[{\"fty\":\"page\",\"tit\":\"One\",\"fie\":[{\"id\":\"note\",\"fty\":\"text\",\"lab\":\"Note\"}]}]",
                        "[]", "{\"ema\":1}", "2026-01-01 00:00:00" });
        SurveyForm form = open(new JSONObject().put("SurveyGUID", "S5"));
        String guid = form.jsonParams.getString("AnswerGUID");
        assertEquals(2, form.jsonQuestions.length());
        int eid = form.jsonQuestions.getJSONObject(1).getJSONArray("fie").getJSONObject(0).getInt("eid");
        View page = (View) form.findViewById(eid).getParent().getParent();

        EditText email = (EditText) page.findViewById(R.id.tbxEmail);
        email.setText("not-an-address");
        page.findViewById(R.id.btnAdd).performClick();
        email.setText("boss@example.com");
        page.findViewById(R.id.btnAdd).performClick();
        assertEquals(1, ((ListView) form.findViewById(eid)).getAdapter().getCount());

        form.findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save(form, 1);
        Cursor c = new Connection().GetConnection().rawQuery("SELECT JSONActions FROM SurveysAnswers WHERE GUID = ?", new String[] { guid });
        assertTrue(c.moveToFirst());
        assertEquals("[\"boss@example.com\"]", new JSONObject(c.getString(0)).getJSONArray("ema").toString());
        c.close();
    }

    @Test
    public void locationInfoShowsTheRecordFieldsReadOnly() throws Exception
    {
        SQLiteDatabase db = new Connection().GetConnection();
        db.execSQL("INSERT INTO LocationsTypes (GUID, CompanyID, Name, JSONFields, JSONProperties, JSONDescriptors, IsDeleted, UpdatedOn) VALUES (?,?,?,?,?,?,0,?)",
                new Object[] { "LT1", 1, "Store", "[{\"fty\":\"page\",\"tit\":\"Data\",\"fie\":[{\"id\":\"area\",\"fty\":\"numeric\",\"lab\":\"Area\"}]}]", "", "[]", "2026-01-01 00:00:00" });
        db.execSQL("INSERT INTO Locations (GUID, CompanyID, LocationTypeGUID, Name, Address1, City, JSONValues, UpdatedOn) VALUES (?,?,?,?,?,?,?,?)",
                new Object[] { "L1", 1, "LT1", "North store", "Main St 1", "Springfield", "[{\"id\":\"area\",\"fty\":\"numeric\",\"val\":\"250\"}]", "2026-01-01 00:00:00" });

        SurveyForm host = open(new JSONObject().put("SurveyGUID", "S1"));
        Location_Info info = new Location_Info();
        info.locationGUID = "L1";
        info.show(host.getFragmentManager(), "LocationInfo");
        ShadowLooper.idleMainLooper();

        LinearLayout rows = (LinearLayout) info.getDialog().findViewById(R.id.fieldsLayout);
        assertNotNull(rows);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            TextView value = (TextView) rows.getChildAt(i).findViewById(R.id.lblValue);
            if (value != null)
                shown.append(value.getText()).append('|');
            assertFalse(rows.getChildAt(i).findViewById(R.id.lblValue) instanceof EditText);
        }
        assertTrue(shown.toString(), shown.toString().contains("Main St 1, Springfield|"));
        assertTrue(shown.toString(), shown.toString().contains("250|"));
    }
}
