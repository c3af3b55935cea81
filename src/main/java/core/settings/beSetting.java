package core.settings;

/**
 * One row of the Settings table. CompanyID or UserID -1 marks a value shared by every company or
 * user (see daSettings.GetSetting).
 */
public class beSetting {

    public String SettingID;
    public int CompanyID;
    public int UserID;
    public String DeviceID;
    public String Value;
    public String Value1;
    public boolean Uploaded;

    public beSetting() {
    }
}
