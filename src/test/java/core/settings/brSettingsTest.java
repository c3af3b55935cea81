package core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings read back through brSettings from the app's own database (opened by the Registry application). */
@RunWith(RobolectricTestRunner.class)
public class brSettingsTest {

    private static void save(brSettings br, int companyID, int userID, String value) throws Exception {
        beSetting s = new beSetting();
        s.SettingID = "FUNNY_IMG";
        s.CompanyID = companyID;
        s.UserID = userID;
        s.Value = value;
        br.SaveSetting(s);
    }

    @Test
    public void mostSpecificRowWinsOverTheMinusOneWildcards() throws Exception {
        brSettings br = new brSettings();
        save(br, -1, -1, "all");
        save(br, 5, -1, "company5");
        save(br, -1, 7, "user7");

        assertEquals("user7", br.GetSetting("FUNNY_IMG", 5, 7).Value);
        assertEquals("company5", br.GetSetting("FUNNY_IMG", 5, 8).Value);
        assertEquals("all", br.GetSetting("FUNNY_IMG", 6, 8).Value);
        assertNull(br.GetSetting("STAMP_URL", 5, 7));

        // Saving the same company and user again replaces that row only.
        save(br, 5, -1, "company5b");
        assertEquals("company5b", br.GetSetting("FUNNY_IMG", 5, 8).Value);
        assertEquals("all", br.GetSetting("FUNNY_IMG", 6, 8).Value);
    }
}
