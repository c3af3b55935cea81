package com.elledor.app.Locations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elledor.app.AppRun;

import core.general.Registry;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.BackendStandIn;

/** Test set-up: the backend stand-in (AppRun), and a user signed in through the Login screen (its first sync fills the local DB). */
public final class SignedIn {
    public static BackendStandIn server;
    private static AppRun run;

    public static void as(String login, String password) throws Exception {
        run = new AppRun();
        server = run.server;
        Activity screen = run.launch();
        AppRun.signIn(screen, login, password);
        waitFor(() -> Registry.GetInstance().GetAttributeAsInt("UserID") != -1 && screen.isFinishing());
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /** Lets the screen settle: background loads started on open post their results to the main looper. */
    public static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The app takes one tap a second (MultiClickPreventer). */
    public static void nextClick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        AppRun.waitUntil(condition);
    }
}
