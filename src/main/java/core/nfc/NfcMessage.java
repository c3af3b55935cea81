package core.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

/**
 * A message built by the app to be written to a tag.
 */
public class NfcMessage extends Message {

	private static final long serialVersionUID = 1L;

	public NfcMessage() { }

	/** The records, in order, as one android.nfc.NdefMessage. An empty message has no NDEF form. */
	public NdefMessage getNdefMessage() {

		NdefRecord[] records = new NdefRecord[size()];

		for (int i = 0; i < records.length; i++) {

			records[i] = get(i).getNdefRecord();
		}

		return new NdefMessage(records);
	}
}
