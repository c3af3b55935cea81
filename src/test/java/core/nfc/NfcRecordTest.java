package core.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import core.nfc.externaltype.GenericExternalTypeRecord;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's tag record: written as an NdefMessage, read back from the tag bytes unchanged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NfcRecordTest {

    @Test
    public void externalRecordSurvivesWriteAndRead() throws Exception {
        String json = "{\"ent\":3,\"gui\":\"6f1c2a90-0b7e-4d4e-9a51-3c2f8e1d0a77\"}";
        NfcMessage message = new NfcMessage();
        GenericExternalTypeRecord written = new GenericExternalTypeRecord("com.elledor.app", "externalType");
        written.setData(json.getBytes(StandardCharsets.UTF_8));
        message.add(written);

        NdefMessage onTag = new NdefMessage(message.getNdefMessage().toByteArray());
        NdefRecord raw = onTag.getRecords()[0];
        assertEquals(NdefRecord.TNF_EXTERNAL_TYPE, raw.getTnf());
        assertEquals("com.elledor.app:externalType", new String(raw.getType(), StandardCharsets.US_ASCII));

        Record read = Record.parse(raw);
        assertTrue(read instanceof GenericExternalTypeRecord);
        assertEquals("com.elledor.app", ((GenericExternalTypeRecord) read).getDomain());
        assertEquals(json, new String(((GenericExternalTypeRecord) read).getData(), StandardCharsets.UTF_8));
        assertEquals(raw, read.getNdefRecord());
    }

    @Test
    public void otherRecordsAreKeptAsUnsupported() {
        NdefRecord text = NdefRecord.createTextRecord("en", "hello");
        try {
            Record.parse(text);
            throw new AssertionError("a text record is not one of the app's records");
        } catch (FormatException expected) {
            assertArrayEquals(text.toByteArray(), UnsupportedRecord.parse(text).getNdefRecord().toByteArray());
        }
    }
}
