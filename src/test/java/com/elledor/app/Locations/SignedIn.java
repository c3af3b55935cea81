package com.elledor.app.Locations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.elledor.app.Login;
import com.elledor.app.R;

import core.general.Registry;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendStandIn;

/** Test set-up: the backend stand-in on a free loopback port, and "ana" signed in through the Login screen (its first sync fills the local DB). */
public final class SignedIn {
    public static BackendStandIn server;

    public static void as(String login, String password) throws Exception {
        server = new BackendStandIn(Paths.get("stubs/server/seed.json"));
        server.start(0, 0);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e7b3d2468");
        Registry.GetInstance().coreAppInfo.SetRestUrl("http://127.0.0.1:" + server.port() + "/");
        Activity screen = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) screen.findViewById(R.id.tbxLogin)).setText(login);
        ((EditText) screen.findViewById(R.id.tbxPassword)).setText(password);
        screen.findViewById(R.id.btnSignIn).performClick();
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
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
