package core.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elledor.app.AppRun;
import com.elledor.app.General.TagReader;
import com.elledor.app.HomeTest;
import com.elledor.app.Login;
import com.elledor.app.R;
import com.elledor.app.Locations.Location_Tabs;

import core.dataaccess.Connection;
import core.general.Registry;
import core.utils.SignedInDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tags on an NFC-enabled screen (General.TagReader, which reads one tag and closes): a tag written
 * with the app's record opens that record, a tag with only a UID is looked up by its UID.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTagScreenTest {

    private static final String GUID = "6f1c2a90-0b7e-4d4e-9a51-3c2f8e1d0a77";

    @Before
    public void signedIn() {
        Registry.GetInstance().SetAttribute("UserID", 7);
        Registry.GetInstance().SetAttribute("CompanyID", 5);
    }

    private static void nfcHardware(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, present);
    }

    /** A writable NDEF tag; what the app writes on it lands in {@code written}. */
    public static Tag tag(byte[] uid, List<NdefMessage> written) {
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 868);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        INfcTag chip = new INfcTag.Default() {
            @Override public int connect(int handle, int tech) { return 0; }
            @Override public boolean isNdef(int handle) { return true; }
            @Override public boolean isTagUpToDate(long cookie) { return true; }
            @Override public int ndefWrite(int handle, NdefMessage msg) { written.add(msg); return 0; }
        };
        Tag tag = new Tag(uid, new int[] { TagTechnology.NDEF }, new Bundle[] { ndef }, 1, 0L, chip);
        // Robolectric's BasicTagTechnology.connect() only sets a flag; the real one also marks the
        // tag connected with the technology, which writeNdefMessage checks.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    private static Intent tagIntent(Tag tag, NdefMessage onTag) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        if (onTag != null)
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { onTag });
        return intent;
    }

    private static void assertOpensLocation(TagReader screen, String guid) throws Exception {
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Location_Tabs.class.getName(), opened.getComponent().getClassName());
        JSONObject params = new JSONObject(opened.getStringExtra("JSONParams"));
        assertEquals(guid, params.getString("LocationGUID"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tagWrittenWithTheAppsRecordOpensThatRecord() throws Exception {
        nfcHardware(true);
        ActivityController<TagReader> controller = Robolectric.buildActivity(TagReader.class).setup();
        TagReader screen = controller.get();
        assertSame(screen, shadowOf(NfcAdapter.getDefaultAdapter(screen)).getEnabledActivity());

        List<NdefMessage> written = new ArrayList<>();
        Tag tag = tag(new byte[] { 0x04, 0x11, 0x22 }, written);
        String record = "{\"ent\":1,\"gui\":\"" + GUID + "\"}";
        NfcTag toWrite = new NfcTag();
        toWrite.TagObj = tag;
        assertTrue(screen.write(screen.createNdefMessage(record), toWrite));
        assertEquals(1, written.size());

        // The tag holds the written bytes; reading it hands them back as a new NdefMessage.
        controller.newIntent(tagIntent(tag, new NdefMessage(written.get(0).toByteArray())));
        assertOpensLocation(screen, GUID);
    }

    @Test
    public void tagWithOnlyAUidIsLookedUpByItsUid() throws Exception {
        nfcHardware(true);
        new Connection().GetConnection().execSQL("INSERT INTO Locations (GUID, CompanyID, Name, TagUID, UpdatedOn) VALUES (?, ?, ?, ?, ?)",
                new Object[] { GUID, 5, "Pump room", "b2a104", "2026-01-01 00:00:00" });
        Intent launch = tagIntent(tag(new byte[] { 0x04, (byte) 0xA1, (byte) 0xB2 }, new ArrayList<>()), null);
        ActivityController<TagReader> controller = Robolectric.buildActivity(TagReader.class, launch).setup();
        assertOpensLocation(controller.get(), GUID);

        // Re-created (e.g. rotated), the screen does not read the same tag again.
        TagReader again = controller.recreate().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** With the session gone (the server's USERID_REMOVE command), a scanned tag opens only the sign-in, and the screen reports the session lost. */
    @Test
    public void tagScannedAfterUserIdRemoveGoesToSignIn() throws Exception {
        nfcHardware(true);
        SignedInDevice device = new SignedInDevice().signIn();
        try {
            device.command(21, "");
            Intent launch = tagIntent(tag(new byte[] { 0x04, 0x11 }, new ArrayList<>()), null);
            TagReader reader = Robolectric.buildActivity(TagReader.class, launch).setup().get();
            assertEquals(Login.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
            assertEquals(reader.getString(R.string.alert_signin_required), ShadowToast.getTextOfLatestToast());
            AlertDialog lost = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(reader.getString(R.string.alert_sessionlost_msg), String.valueOf(shadowOf(lost).getMessage()));
            lost.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(PreferenceManager.getDefaultSharedPreferences(reader).getBoolean("ForceOnlineLogin", false));
            assertFalse(device.app.isAuthenticated());
        } finally {
            device.stop();
        }
    }

    /** After Logout (drawer, OK) and back on the Login screen, a tag opens only the sign-in. */
    @Test
    public void tagReadAfterLogoutGoesToSignIn() throws Exception {
        nfcHardware(true);
        AppRun run = new AppRun();
        try {
            Activity home = run.signInToHome("tom", "tech123");
            HomeTest.open(home, R.string.logout);
            AppRun.message().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Robolectric.buildActivity(Login.class, shadowOf(run.app).getNextStartedActivity()).setup();
            Intent launch = tagIntent(tag(new byte[] { 0x04, 0x11 }, new ArrayList<>()), null);
            TagReader reader = Robolectric.buildActivity(TagReader.class, launch).setup().get();
            assertEquals(Login.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
            assertEquals(reader.getString(R.string.alert_signin_required), ShadowToast.getTextOfLatestToast());
        } finally {
            run.stop();
        }
    }

    @Test
    public void withoutNfcHardwareTheScreenRunsAndNothingIsDispatched() {
        nfcHardware(false);
        Intent launch = tagIntent(tag(new byte[] { 0x04 }, new ArrayList<>()), null);
        ActivityController<TagReader> controller = Robolectric.buildActivity(TagReader.class, launch).setup();
        controller.newIntent(launch);
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
    }
}
