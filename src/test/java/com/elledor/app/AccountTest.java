package com.elledor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.elledor.app.Main.MainView;
import com.elledor.app.Users.ForgotPassword;
import com.elledor.app.Users.ForgotPasswordReset;
import com.elledor.app.Users.ForgotPasswordVerificationCode;
import com.elledor.app.Users.SignUp;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing up and resetting a forgotten password from the login screen, then signing in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception { run = new AppRun(); }

    @After
    public void tearDown() throws Exception { run.stop(); }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the button and waits until the screen closes or shows a message. */
    private static void send(Activity screen, int button) {
        AppRun.click(screen.findViewById(button));
        AppRun.waitUntil(() -> screen.isFinishing() || AppRun.message() != null);
    }

    /** The first match of the pattern in the last e-mail that the backend sent. */
    private String fromLastMail(String pattern) {
        List<Object> mails = run.server.received("emails");
        Matcher m = Pattern.compile(pattern).matcher((String) ((Map<?, ?>) mails.get(mails.size() - 1)).get("body"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void aNewUserSignsUpAndThenSignsIn() throws Exception {
        Activity login = run.launch();
        AppRun.click(login.findViewById(R.id.lblSignUp));
        SignUp signUp = AppRun.next(login, SignUp.class);
        assertNull("a fresh device opens Sign up without a session dialog", AppRun.message());
        type(signUp, R.id.tbxFirstName, "Jane");
        type(signUp, R.id.tbxLastName, "Doe");
        send(signUp, R.id.btnSignUp);
        assertEquals(signUp.getString(R.string.required) + ": " + signUp.getString(R.string.email_required), AppRun.dialogText());

        type(signUp, R.id.tbxEmail, "jane@example.com");
        type(signUp, R.id.tbxCompany, "Northwind Field Services");
        send(signUp, R.id.btnSignUp);
        AlertDialog done = AppRun.message();
        assertEquals(signUp.getString(R.string.signup_title_confirmation), shadowOf(done).getTitle().toString());
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.waitUntil(signUp::isFinishing);

        AppRun.signIn(login, "jane@example.com", fromLastMail("password is (\\S+)"));
        AppRun.next(login, MainView.class);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCodeAndTheNewOneSignsIn() throws Exception {
        Activity login = run.launch();
        AppRun.click(login.findViewById(R.id.lblForgotPassword));
        ForgotPassword forgot = AppRun.next(login, ForgotPassword.class);
        assertNull("a fresh device opens Forgot password without a session dialog", AppRun.message());
        type(forgot, R.id.tbxEmail, "ana@example.com");
        send(forgot, R.id.btnSend);

        ForgotPasswordVerificationCode verify = AppRun.next(forgot, ForgotPasswordVerificationCode.class);
        type(verify, R.id.tbxVerificationCode, "000000x");
        send(verify, R.id.btnSend);
        assertTrue(!verify.isFinishing());
        type(verify, R.id.tbxVerificationCode, fromLastMail("code is (\\d+)"));
        send(verify, R.id.btnSend);

        ForgotPasswordReset reset = AppRun.next(verify, ForgotPasswordReset.class);
        type(reset, R.id.tbxNewPassword, "newpass9");
        type(reset, R.id.tbxConfirmPassword, "newpass9");
        send(reset, R.id.btnSend);
        assertTrue(reset.isFinishing());

        AppRun.signIn(login, "ana", "demo123");
        assertTrue(AppRun.dialogText().contains(login.getString(com.alvatix.R.string.credentials_invalid)));
        AppRun.signIn(login, "ana", "newpass9");
        AppRun.next(login, MainView.class);
    }

    @Test
    public void forgotPasswordWithoutTheBackendTellsOfTheConnectionNotOfAnUnknownAddress() throws Exception {
        Activity login = run.launch();
        AppRun.click(login.findViewById(R.id.lblForgotPassword));
        ForgotPassword forgot = AppRun.next(login, ForgotPassword.class);
        run.app.coreAppInfo.SetRestUrl("http://127.0.0.1:1/");
        type(forgot, R.id.tbxEmail, "ana@example.com");
        send(forgot, R.id.btnSend);
        assertTrue(AppRun.dialogText(), AppRun.dialogText().contains(forgot.getString(com.alvatix.R.string.network_connection_check)));
    }
}
