package com.elledor.app.Surveys;

import static com.elledor.app.Surveys.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elledor.app.Locations.SignedIn;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An answer read from history (SurveyForm_ReadOnly) and its Edit. */
@RunWith(RobolectricTestRunner.class)
public class AnswerFromHistoryTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("ana", "demo123");
    }

    @After
    public void stop() {
        SignedIn.stop();
    }

    private static String column(String sql) throws Exception {
        android.database.Cursor c = new core.dataaccess.Connection().GetConnection().rawQuery(sql, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /** Tom's answer is not on ana's device: Edit has the server hand it to her, syncs, then opens it in SurveyForm. */
    @Test
    public void editOfAnAnswerNotStoredLocallyFetchesItFirst() throws Exception {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("GUID", "sa-9"); row.put("CompanyID", 1); row.put("SurveyGUID", "sv-inspection"); row.put("SurveyVersionID", 1);
        row.put("LocationGUID", "loc-main"); row.put("AssignedTo", 2); row.put("CreatedBy", 2);
        row.put("JSONAnswers", "[{\"id\":\"contact\",\"val\":\"K. Brown\"}]"); row.put("JSONTitle", "[]"); row.put("StatusID", 2);
        row.put("IsDraft", 0); row.put("CreatedOn", "2026-12-05 08:00:00"); row.put("UpdatedOn", "2026-12-05 08:00:00"); row.put("IsDeleted", 0);
        SignedIn.server.putRow("SurveysAnswers", row);
        assertNull(new brSurveys().GetSurveyAnswer("sa-9"));

        // As the history tabs open it: the answer and its form as the server described them.
        JSONObject params = new JSONObject().put("Title", "Site inspection").put("AnswerGUID", "sa-9")
                .put("JSONQuestions", column("SELECT JSONQuestions FROM Surveys WHERE GUID = 'sv-inspection'"))
                .put("JSONAnswers", "[{\"id\":\"contact\",\"val\":\"K. Brown\"}]").put("JSONDescriptors", "[]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyForm_ReadOnly.class).putExtra("JSONParams", params.toString());
        SurveyForm_ReadOnly answer = Robolectric.buildActivity(SurveyForm_ReadOnly.class, intent).setup().get();
        assertEquals("Site inspection", answer.getTitle().toString());

        while (shadowOf(answer).getNextStartedActivity() != null) ; // screens started before this one
        option(answer, menu(answer), 10);
        SignedIn.waitFor(() -> shadowOf(answer).peekNextStartedActivity() != null);
        Intent next = shadowOf(answer).getNextStartedActivity();
        assertEquals(SurveyForm.class.getName(), next.getComponent().getClassName());
        assertEquals("sa-9", new JSONObject(next.getStringExtra("JSONParams")).getString("AnswerGUID"));
        assertEquals("1", column("SELECT AssignedTo FROM SurveysAnswers WHERE GUID = 'sa-9'"));
    }
}
