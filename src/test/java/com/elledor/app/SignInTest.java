package com.elledor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elledor.app.Main.MainView;

import core.dataaccess.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in from the launcher screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception { run = new AppRun(); }

    @After
    public void tearDown() throws Exception { run.stop(); }

    private static long count(String sql) throws Exception {
        return android.database.DatabaseUtils.longForQuery(new Connection().GetConnection(), sql, null);
    }

    @Test
    public void firstSignInOnANewDeviceDownloadsEverythingAndOpensHome() throws Exception {
        Activity login = run.launch();
        assertTrue(login instanceof Login);
        AppRun.signIn(login, "ana", "demo123");
        Activity home = AppRun.next(login, MainView.class);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(run.app);
        assertFalse(prefs.getString("DeviceID", "").isEmpty());
        assertTrue(prefs.getBoolean("LoggedIn", false));
        assertEquals(1, prefs.getInt("UserID", -1));
        assertEquals(1, count("SELECT COUNT(*) FROM Settings WHERE SettingID = 'FIRSTSYNC' AND Value = '1'"));
        assertTrue(count("SELECT COUNT(*) FROM Surveys") > 0);
        assertEquals(home.getString(R.string.surveys), ((androidx.appcompat.app.AppCompatActivity) home).getSupportActionBar().getTitle().toString());
    }

    /** A first download cut off after its first page (the backend gone) is finished by the next sign-in, a local one. */
    @Test
    public void anInterruptedFirstDownloadIsResumedOnTheNextSignIn() throws Exception {
        Activity login = run.launch();
        int port = run.server.port();
        new core.sync.SyncAgent() {
            boolean cut;
            @Override
            public void SyncProgress(int done, int total) {
                if (!cut) { cut = true; run.server.stop(); }
                super.SyncProgress(done, total);
            }
        };
        AppRun.signIn(login, "ana", "demo123");
        assertFalse(login.isFinishing());
        assertEquals(1, count("SELECT COUNT(*) FROM Settings WHERE SettingID = 'FIRSTSYNC' AND Value = '0'"));
        long partial = count("SELECT COUNT(*) FROM MOB_SyncObjects") + count("SELECT COUNT(*) FROM Surveys");

        stubs.server.BackendStandIn again = new stubs.server.BackendStandIn(java.nio.file.Paths.get("stubs/server/seed.json")).start(port, 0);
        try {
            AppRun.signIn(login, "ana", "demo123");
            AppRun.next(login, MainView.class);
        } finally {
            again.stop();
        }
        assertEquals(1, count("SELECT COUNT(*) FROM Settings WHERE SettingID = 'FIRSTSYNC' AND Value = '1'"));
        assertTrue(count("SELECT COUNT(*) FROM MOB_SyncObjects") + count("SELECT COUNT(*) FROM Surveys") > partial);
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordGetsTheAppsMessage() throws Exception {
        Activity login = run.launch();
        AppRun.signIn(login, "ana", "");
        assertEquals("Required: " + login.getString(R.string.login_credentials_req), AppRun.dialogText());

        AppRun.signIn(login, "ana", "wrong");
        assertTrue(AppRun.dialogText(), AppRun.dialogText().contains(login.getString(com.alvatix.R.string.credentials_invalid)));
        assertFalse(login.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("LoggedIn", false));

        // A server that answers with an HTTP error (here 404 for every call) is a failed sync.
        com.sun.net.httpserver.HttpServer failing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        failing.start();
        run.app.coreAppInfo.SetRestUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        AppRun.signIn(login, "ana", "demo123");
        failing.stop(0);
        assertTrue(AppRun.dialogText(), AppRun.dialogText().contains(login.getString(com.alvatix.R.string.sync_failed)));
    }

    /** After a logout the user is known on the device: the next sign-in needs no backend. */
    @Test
    public void signingInAgainAfterLogoutIsLocal() throws Exception {
        run.signInToHome("ana", "demo123");
        run.app.Logout(null);
        run.server.stop();

        Activity login = run.launch();
        AppRun.signIn(login, "ana", "wrong");
        assertFalse(login.isFinishing());
        AppRun.signIn(login, "ANA", "demo123");
        AppRun.next(login, MainView.class);
    }

    /** "x:login" and the ForceOnlineLogin preference skip the local check and need the backend. */
    @Test
    public void forcedOnlineSignInNeedsTheBackend() throws Exception {
        run.signInToHome("ana", "demo123");
        run.app.Logout(null);
        run.server.stop();

        Activity login = run.launch();
        AppRun.signIn(login, "ana:ana", "demo123");
        assertFalse(login.isFinishing());
        PreferenceManager.getDefaultSharedPreferences(run.app).edit().putBoolean("ForceOnlineLogin", true).commit();
        AppRun.signIn(login, "ana", "demo123");
        assertFalse(login.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("LoggedIn", false));
    }

    @Test
    public void anAdminSignsInOnlineAsAnotherUser() throws Exception {
        Activity login = run.launch();
        AppRun.signIn(login, "ana:tom", "demo123");
        AppRun.next(login, MainView.class);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(run.app).getInt("UserID", -1));
    }

    @Test
    public void rememberedCredentialsFillTheLoginScreen() throws Exception {
        Activity login = run.launch();
        ((android.widget.CheckBox) login.findViewById(R.id.chkSave)).setChecked(true);
        AppRun.signIn(login, "ana", "demo123");
        AppRun.next(login, MainView.class);
        run.app.Logout(null);

        Activity again = run.launch();
        assertEquals("ana", ((android.widget.TextView) again.findViewById(R.id.tbxLogin)).getText().toString());
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.chkSave)).isChecked());
    }

    @Test
    public void anAuthenticatedUserIsSignedInAutomatically() throws Exception {
        run.signInToHome("ana", "demo123");
        Activity login = run.launch();
        assertTrue(login.isFinishing());
        AppRun.next(login, MainView.class);
    }
}
