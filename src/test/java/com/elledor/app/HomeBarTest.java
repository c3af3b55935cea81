package com.elledor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.FunnyImage;
import com.elledor.app.Main.MainView;

import core.controls.PermissionsFragment;
import core.dataaccess.Connection;
import core.settings.brSettings;
import core.sync.SyncAgent;
import core.sync.beSyncInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's status bar, banners, options menu and start-up checks. */
@RunWith(RobolectricTestRunner.class)
public class HomeBarTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception { run = new AppRun(); }

    @After
    public void tearDown() throws Exception { run.stop(); }

    private static void syncIdle() {
        AppRun.waitUntil(() -> SyncAgent.GetInstance().SYNCSTATUS != beSyncInfo.enumSyncStatus.EXECUTING);
    }

    private static void syncNow(Activity home) {
        syncIdle();
        org.robolectric.shadows.ShadowDialog.reset();
        shadowOf(home).clickMenuItem(60);
        AppRun.waitUntil(() -> !((ActivityGenerics) home).progressDialogBySync);
    }

    private static boolean shown(Activity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    @Test
    public void changingTheWorkStatusIsStoredAndSent() throws Exception {
        Activity home = run.signInToHome("ana", "demo123");
        syncIdle();
        AppRun.click(home.findViewById(R.id.imgStatus));
        AlertDialog dialog = AppRun.message();
        assertEquals(home.getString(R.string.title_choose_userstatus), shadowOf(dialog).getTitle().toString());
        ListView statuses = dialog.findViewById(R.id.lstItems);
        assertEquals(3, statuses.getAdapter().getCount());
        AppRun.later();
        statuses.performItemClick(null, 1, 1);

        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(run.app).getInt("UserStatusID", -1));
        AppRun.waitUntil(() -> run.server.rows("ChangesLog").stream().anyMatch(r -> "2".equals(String.valueOf(r.get("NewValue")))));
    }

    /** Menu 60 uploads and downloads at once; a failure is reported in a dialog. */
    @Test
    public void syncNowDownloadsNewRowsAndReportsAFailure() throws Exception {
        Activity home = run.signInToHome("ana", "demo123");
        run.server.putRow("Locations", row("GUID", "loc-new", "CompanyID", 1L, "LocationTypeGUID", "lt-store", "Name", "New Depot", "IsDeleted", 0L));
        syncNow(home);
        assertEquals(null, AppRun.message());
        assertEquals(1, android.database.DatabaseUtils.longForQuery(new Connection().GetConnection(),
                "SELECT COUNT(*) FROM Locations WHERE Name = 'New Depot'", null));

        run.server.stop();
        syncNow(home);
        assertNotNull(AppRun.message());
        assertEquals(home.getString(com.alvatix.R.string.sync_now), shadowOf(AppRun.message()).getTitle().toString());
    }

    /** Menu 30 reloads the list on screen from the local database. */
    @Test
    public void refreshReloadsTheListOnScreen() throws Exception {
        Activity home = run.signInToHome("ana", "demo123");
        ListView list = home.findViewById(R.id.lst);
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int before = list.getAdapter().getCount();
        new Connection().GetConnection().execSQL("DELETE FROM FormsAssignments");
        shadowOf(home).clickMenuItem(30);
        AppRun.waitUntil(() -> list.getAdapter().getCount() < before);
    }

    @Test
    public void aPublishedNewerVersionAsksToUpdateAndOtherwiseTheVersionIsReported() throws Exception {
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity login = run.launch();
        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString("PublishedVersion", new JSONObject().put("AppVersion", 99).put("NextCheck", 0).toString()).commit();
        AppRun.signIn(login, "ana", "demo123");
        Activity home = AppRun.next(login, MainView.class);
        assertEquals(home.getString(R.string.alert_update_msg), shadowOf(AppRun.message()).getMessage().toString());

        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString("PublishedVersion", new JSONObject().put("AppVersion", 62).put("NextCheck", 0).toString()).commit();
        AppRun.next(run.launch(), MainView.class);
        AppRun.waitUntil(() -> !run.server.received("versions").isEmpty());
    }

    @Test
    public void theFunnyImageShowsWhenTheSettingIsSet() throws Exception {
        run.server.putRow("Settings", row("SettingID", "FUNNY_IMG", "CompanyID", 1L, "UserID", -1L,
                "Value", "http://127.0.0.1:" + run.server.port() + "/funny.png", "IsDeleted", 0L));
        Activity home = run.signInToHome("ana", "demo123");
        assertTrue(shown(home, R.id.layoutFunny));
        AppRun.click(home.findViewById(R.id.btnFunnyImg));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FunnyImage.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(FunnyImage.class, intent).setup();
        assertEquals("1", new brSettings().GetSetting("FUNNY_IMG", 1, 1).Value1);
    }

    @Test
    public void theBannersShowGpsOffNoPermissionNoConnectionAndPendingUploads() throws Exception {
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity home = run.signInToHome("ana", "demo123");
        assertTrue(shown(home, R.id.layoutGpsOff));
        AppRun.click(home.findViewById(R.id.btnStartGPS));
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(home));
        assertTrue(shown(home, R.id.layoutPermissionsGps));
        AppRun.click(home.findViewById(R.id.btnPermissionsGps));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(home));

        assertTrue(!shown(home, R.id.lblConnection));
        for (android.net.NetworkInfo network : ((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        SyncAgent.GetInstance().Connected();
        AppRun.waitUntil(() -> shown(home, R.id.lblConnection));

        run.app.sendBroadcast(new Intent(SyncAgent.BROADCAST_ACTION_BINARIESCOUNT).putExtra("JSONParams", "{\"Pending\":3}"));
        AppRun.waitUntil(() -> shown(home, R.id.layoutPendigBinaries));
        assertTrue(((TextView) home.findViewById(R.id.lblBinariyPending)).getText().toString().startsWith("(3)"));
    }

    @Test
    public void thePermissionsDialogAsksForLocationAndTheToastNamesTheGrant() throws Exception {
        Activity home = run.signInToHome("ana", "demo123");
        AppRun.waitUntil(() -> home.getFragmentManager().findFragmentByTag("permissions") != null);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("permissions");
        assertTrue(dialog instanceof PermissionsFragment);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> shadowOf(home).getLastRequestedPermission() != null);
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // The user allows it: the toast names the permission.
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(100, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ACCESS_FINE_LOCATION"));
    }
}
