package core.settings;

/**
 * Each call creates its own daSettings and passes the arguments through unchanged.
 */
public class brSettings {

    public brSettings() {
    }

    /**
     * The most specific row for the company and user, falling back to -1 rows; null when none.
     */
    public beSetting GetSetting(String settingID, int companyID, int userID) throws Exception {

        daSettings da = new daSettings();

        return da.GetSetting(settingID, companyID, userID);
    }

    /**
     * Inserts or updates the row with the setting's SettingID, CompanyID and UserID.
     */
    public boolean SaveSetting(beSetting setting) throws Exception {

        daSettings da = new daSettings();

        return da.SaveSetting(setting);
    }
}
