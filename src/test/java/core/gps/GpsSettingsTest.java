package core.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import core.general.CoreAppInfo;
import core.general.Registry;
import core.log.LogManager;
import core.sync.SyncAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen (drawer "settings") stores each preference in the type CoreAppInfo.ApplySettings reads back. */
@RunWith(RobolectricTestRunner.class)
public class GpsSettingsTest {

    @Test
    public void screenStoresWhatApplySettingsReadsBack() {
        GpsSettings screen = Robolectric.buildActivity(GpsSettings.class).setup().get();
        assertTrue(screen.getListView().getAdapter().getCount() > 0);
        assertTrue(screen.findPreference("pref_tracking") instanceof CheckBoxPreference);
        assertTrue(screen.findPreference("pref_freqMoving") instanceof ListPreference);

        ((EditTextPreference) screen.findPreference("pref_serverIP")).setText("127.0.0.1");
        ((EditTextPreference) screen.findPreference("pref_serverPort")).setText("5055");
        ((CheckBoxPreference) screen.findPreference("pref_tracking_logout")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("pref_trackingSave")).setChecked(false);
        ((CheckBoxPreference) screen.findPreference("pref_showLog")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("pref_saveDraft")).setChecked(true);
        ((ListPreference) screen.findPreference("pref_freqSync")).setValue("600000");
        // A change on the screen is applied at once and shown in its summary.
        assertEquals(5055, GpsAgent.Settings.ServerPort);
        assertTrue(screen.findPreference("pref_serverIP").getSummary().toString().contains("127.0.0.1"));

        GpsAgent.Settings.ServerIP = "";
        GpsAgent.Settings.ServerPort = 0;
        GpsAgent.Settings.TrackingSave = true;
        LogManager.showToast = false;
        CoreAppInfo info = (CoreAppInfo) Registry.GetInstance().coreAppInfo;
        info.ApplySettings();

        assertEquals("127.0.0.1", GpsAgent.Settings.ServerIP);
        assertEquals(5055, GpsAgent.Settings.ServerPort);
        assertTrue(GpsAgent.Settings.TrackingOnLogout);
        assertTrue(GpsAgent.Settings.TrackingOn); // not logged in: tracking follows "on logout"
        assertFalse(GpsAgent.Settings.TrackingSave);
        assertTrue(LogManager.showToast);
        assertEquals(600000, SyncAgent.Frequency_Sync);
        assertTrue(info.GetSaveDraft());
        LogManager.showToast = false;
    }
}
