package com.elledor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elledor.app.Locations.Locations_Fragment;
import com.elledor.app.Main.MainView;
import com.elledor.app.Maps.RawData;
import com.elledor.app.Messaging.conversation;
import com.elledor.app.Messaging.inbox;
import com.elledor.app.Surveys.SurveyAnswers_Filtered;
import com.elledor.app.Surveys.SurveyList_Fragment;
import com.google.android.material.navigation.NavigationView;

import core.dataaccess.Connection;
import core.gps.GpsAgent;
import core.gps.GpsSettings;
import core.messaging.beMessage;
import core.sync.SyncAgent;
import core.sync.beSyncInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen (MainView) after signing in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception { run = new AppRun(); }

    @After
    public void tearDown() throws Exception { run.stop(); }

    private static List<String> drawer(Activity home) {
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationMenu)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    public static void open(Activity home, int title) {
        ShadowDialog.reset();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationMenu)).getMenu();
        int position = drawer(home).indexOf(home.getString(title));
        assertTrue(home.getString(title) + " is not in the drawer", position >= 0);
        menu.performIdentifierAction(menu.getItem(position).getItemId(), 0);
        AppRun.waitUntil(() -> true);
    }

    private static Fragment content(Activity home) {
        return ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Map<String, Object> setting(String id, String value) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("SettingID", id);
        row.put("CompanyID", 1L);
        row.put("UserID", -1L);
        row.put("Value", value);
        row.put("IsDeleted", 0L);
        return row;
    }

    private static void syncIdle() {
        AppRun.waitUntil(() -> SyncAgent.GetInstance().SYNCSTATUS != beSyncInfo.enumSyncStatus.EXECUTING);
    }

    private static long count(String sql) throws Exception {
        return android.database.DatabaseUtils.longForQuery(new Connection().GetConnection(), sql, null);
    }

    @Test
    public void theDrawerFollowsPermissionsAndSettingsAndEachEntryOpensItsScreen() throws Exception {
        Activity home = run.signInToHome("ana", "demo123");
        assertEquals(Arrays.asList(home.getString(R.string.surveys), home.getString(R.string.locations),
                home.getString(R.string.my_dispatchings), home.getString(R.string.outbox), home.getString(R.string.navigation),
                home.getString(R.string.menu_settings), home.getString(R.string.logout)), drawer(home));
        assertTrue(content(home) instanceof SurveyList_Fragment.FragmentGenerics);

        open(home, R.string.locations);
        assertTrue(content(home) instanceof Locations_Fragment.FragmentGenerics);
        open(home, R.string.my_dispatchings);
        assertTrue(content(home) instanceof SurveyAnswers_Filtered.FragmentGenerics);
        open(home, R.string.outbox);
        assertTrue(content(home) instanceof SurveyAnswers_Filtered.FragmentGenerics);
        assertEquals(home.getString(R.string.outbox), ((AppCompatActivity) home).getSupportActionBar().getTitle().toString());
        open(home, R.string.menu_settings);
        assertEquals(GpsSettings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** tom's USERPERMISSIONS is a white list without the read permissions of the three lists. */
    @Test
    public void aWhiteListedUserSeesOnlyWhatHeMayUse() throws Exception {
        Activity home = run.signInToHome("tom", "tech123");
        assertEquals(Arrays.asList(home.getString(R.string.outbox), home.getString(R.string.navigation),
                home.getString(R.string.menu_settings), home.getString(R.string.logout)), drawer(home));
    }

    @Test
    public void logOutAsksAndGoesBackToTheLoginScreen() throws Exception {
        Activity home = run.signInToHome("ana", "demo123");
        open(home, R.string.logout);
        AlertDialog confirm = AppRun.message();
        assertEquals(home.getString(R.string.alert_logout_msg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(home::isFinishing);

        assertFalse(PreferenceManager.getDefaultSharedPreferences(run.app).contains("LoggedIn"));
        assertEquals(Login.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, count("SELECT COUNT(*) FROM MobileActions WHERE ActionID = 5"));
    }

    /** A synced DEV_MIN_VERSION above the installed version forces the update; Cancel logs out. */
    @Test
    public void aMinimumVersionAboveTheInstalledOneForcesTheUpdate() throws Exception {
        run.server.putRow("Settings", setting("DEV_MIN_VERSION", "999999"));
        Activity home = run.signInToHome("ana", "demo123");
        AlertDialog update = AppRun.message();
        assertEquals(home.getString(R.string.alert_update_msg), shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.waitUntil(home::isFinishing);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(run.app).contains("LoggedIn"));
    }

    /** A screen that finds no user in the session logs out and asks for an online sign-in. */
    @Test
    public void aLostSessionLogsOutAndForcesAnOnlineSignIn() throws Exception {
        Activity login = run.launch();
        AppRun.signIn(login, "ana", "demo123");
        run.app.SetAttribute("UserID", -1);
        ShadowDialog.reset();
        Activity home = AppRun.next(login, MainView.class);

        AlertDialog lost = AppRun.message();
        assertEquals(home.getString(R.string.alert_sessionlost_msg), shadowOf(lost).getMessage().toString());
        lost.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.waitUntil(home::isFinishing);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(run.app);
        assertTrue(prefs.getBoolean("ForceOnlineLogin", false));
        assertFalse(prefs.contains("LoggedIn"));
    }

    /** The backend's messages arrive by sync and show in the inbox; a reply typed in the conversation reaches the backend. */
    @Test
    public void messagingShowsTheBackendsMessagesAndAReplyReachesTheBackend() throws Exception {
        run.server.putRow("Settings", setting("DEVMOD_MSGS", "1"));
        Activity home = run.signInToHome("ana", "demo123");
        syncIdle();

        open(home, com.alvatix.R.string.messaging);
        inbox box = AppRun.next(home, inbox.class);
        ListView list = box.findViewById(R.id.lst);
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
        beMessage message = (beMessage) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        conversation talk = AppRun.next(box, conversation.class);
        ListView messages = talk.findViewById(R.id.lst);
        AppRun.waitUntil(() -> messages.getAdapter().getCount() == 2);

        AppRun.click(talk.findViewById(com.alvatix.R.id.imgSend));   // an empty reply is not sent
        ((EditText) talk.findViewById(R.id.tbxMessage)).setText("On my way");
        AppRun.click(talk.findViewById(com.alvatix.R.id.imgSend));
        assertEquals(1, count("SELECT COUNT(*) FROM Responses"));

        shadowOf(home).clickMenuItem(60);
        AppRun.waitUntil(() -> run.server.rows("Responses").stream()
                .anyMatch(r -> message.GUID.equals(r.get("MessageGUID")) && "On my way".equals(r.get("Message"))));
    }

    /** The raw GPS list shows the Tracker rows that the GPS agent wrote (the LOGIN event, then a GPS fix labelled GPS). */
    @Test
    public void rawDataListsTheTrackedEvents() throws Exception {
        run.server.putRow("Settings", setting("DEVMOD_RAWDATA", "1"));
        shadowOf(run.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity home = run.signInToHome("ana", "demo123");
        run.startServices();
        assertNotNull(GpsAgent.GetInstance());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        open(home, R.string.rawdata);
        assertTrue(content(home) instanceof RawData.FragmentGenerics);
        ListView list = content(home).getView().findViewById(R.id.lvw);
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        TextView provider = list.getAdapter().getView(0, null, list).findViewById(R.id.tbxProvider);
        assertEquals("GPS", provider.getText().toString());
    }

    /**
     * After ana's logout the Login screen's start-up starts a background sync; tom signs in while it is held
     * mid-download (as on a slow backend), and the sync that his sign-in starts next is held until his drawer
     * is read. His first download waits for the running sync and then fetches all its pages, so the drawer
     * follows his permissions.
     */
    @Test
    public void theNextUsersFirstDownloadWaitsForARunningBackgroundSync() throws Exception {
        AtomicBoolean loggedOut = new AtomicBoolean();
        CountDownLatch tomsDownload = new CountDownLatch(1), drawerShown = new CountDownLatch(1);
        Thread[] background = new Thread[1];
        new SyncAgent() {
            @Override
            public void SyncProgress(int done, int total) {
                boolean first = Arrays.stream(Thread.currentThread().getStackTrace()).anyMatch(f -> f.getMethodName().equals("FirstSynchronization"));
                try {
                    if (loggedOut.get() && !first && tomsDownload.getCount() > 0) {
                        background[0] = Thread.currentThread();
                        tomsDownload.await(3, TimeUnit.SECONDS);
                    } else if (loggedOut.get() && !first) {
                        drawerShown.await(10, TimeUnit.SECONDS);
                    } else if (loggedOut.get() && tomsDownload.getCount() > 0) {
                        tomsDownload.countDown();
                        background[0].join(10000);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                super.SyncProgress(done, total);
            }
        };
        Activity home = run.signInToHome("ana", "demo123");
        syncIdle();
        open(home, R.string.logout);
        AppRun.message().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(home::isFinishing);
        run.server.putRow("Settings", setting("DEVMOD_MSGS", "0"));
        loggedOut.set(true);

        Activity login = run.launch();
        AppRun.waitUntil(() -> background[0] != null);
        AppRun.signIn(login, "tom", "tech123");
        List<String> tomsDrawer = drawer(AppRun.next(login, MainView.class));
        drawerShown.countDown();
        assertEquals(Arrays.asList(login.getString(R.string.outbox), login.getString(R.string.navigation),
                login.getString(R.string.menu_settings), login.getString(R.string.logout)), tomsDrawer);
    }
}
