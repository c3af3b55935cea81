package core.nfc;

import android.nfc.NdefRecord;

/**
 * A record the app does not interpret. It keeps the NdefRecord it was parsed from, so it is
 * written back unchanged.
 */
public class UnsupportedRecord extends Record {

	private final NdefRecord record;

	public UnsupportedRecord(NdefRecord record) {

		this.record = record;
		this.id = record.getId();
	}

	public static UnsupportedRecord parse(NdefRecord record) {

		return new UnsupportedRecord(record);
	}

	@Override
	public NdefRecord getNdefRecord() {

		return record;
	}
}
