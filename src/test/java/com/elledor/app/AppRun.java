package com.elledor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import core.general.Registry;
import core.gps.GpsAgent;
import core.sync.SyncAgent;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendStandIn;

/**
 * What the start tests share: the backend stand-in on this machine with the app pointed at it, the
 * host's part of the start (ANDROID_ID), and driving the app's own screens (launch, sign in, wait).
 */
public class AppRun {
    public final BackendStandIn server;
    public final Registry app;

    private final java.util.Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

    public AppRun() throws Exception {
        server = new BackendStandIn(Paths.get("stubs/server/seed.json")).start(0, 0);
        app = (Registry) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e7b3d2468");
        app.coreAppInfo.SetRestUrl("http://127.0.0.1:" + server.port() + "/");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_serverIP", "127.0.0.1")
                .putString("pref_serverPort", String.valueOf(server.udpPort())).commit();
        GpsAgent.Settings.ServerIP = "127.0.0.1";
        GpsAgent.Settings.ServerPort = server.udpPort();
        // The sync agent is a process-wide singleton; an earlier test's process is gone.
        endSyncAgent();
    }

    /** SyncAgent.finalize() stops the agent and clears the singleton, as the end of its process would. */
    private static void endSyncAgent() {
        SyncAgent agent = SyncAgent.GetInstance();
        if (agent != null) agent.finalize();
    }

    public void stop() throws InterruptedException {
        for (ServiceController<?> service : services) service.destroy();
        // The app's background work (sync threads, tasks) ends with this test's process; left
        // running, it would reach the next test's application through the static singletons.
        long end = System.currentTimeMillis() + 30000;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!threadsBefore.contains(t) && java.util.Arrays.toString(t.getStackTrace()).matches(".*\\b(core|com\\.elledor)\\..*"))
                t.join(Math.max(1, end - System.currentTimeMillis()));
        endSyncAgent();
        server.stop();
    }

    private final List<ServiceController<?>> services = new ArrayList<>();

    /** The host's part: creates and starts the services that the app asked for. */
    public void startServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            services.add(Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1));
    }

    /** The manifest's launcher activity, started as the host starts it. */
    public Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    /** Types the credentials on the login screen, taps Sign in and waits for the outcome. */
    public static void signIn(Activity login, String user, String password) {
        ((TextView) login.findViewById(R.id.tbxLogin)).setText(user);
        ((TextView) login.findViewById(R.id.tbxPassword)).setText(password);
        click(login.findViewById(R.id.btnSignIn));
        waitUntil(() -> login.isFinishing() || message() != null);
    }

    /** A user's tap: some time after the last one (the screens ignore quick repeats), with no dialog left. */
    public static void click(View view) {
        later();
        ShadowDialog.reset();
        view.performClick();
    }

    /** Signs in and opens the screen the login screen starts (MainView). */
    public Activity signInToHome(String user, String password) throws Exception {
        Activity login = launch();
        signIn(login, user, password);
        return next(login, com.elledor.app.Main.MainView.class);
    }

    /** The activity that {@code from} started, created as the host would create it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started" + (message() != null ? "; on screen: " + dialogText() : ""), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (background work runs on its own threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; " + crashReport(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app's uncaught-exception handler wrote (core.general.DefaultExceptionHandler). */
    private static String crashReport() {
        try {
            return new String(java.nio.file.Files.readAllBytes(Paths.get(Registry.TEMP_DIR, "exception.txt")));
        } catch (Exception e) {
            return "no exception.txt";
        }
    }

    /** Lets time pass on the main looper (the screens ignore a second tap that comes too soon). */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The latest message dialog (not a progress dialog), or null. */
    public static AlertDialog message() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) return (AlertDialog) shown.get(i);
        return null;
    }

    /** Title and message of the latest message dialog. */
    public static String dialogText() {
        AlertDialog d = message();
        assertNotNull("no dialog", d);
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }
}
