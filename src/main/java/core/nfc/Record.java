package core.nfc;

import android.nfc.FormatException;
import android.nfc.NdefRecord;

import core.nfc.externaltype.GenericExternalTypeRecord;

/**
 * One record of an NDEF message, parsed from and written back to an android.nfc.NdefRecord.
 */
public abstract class Record {

	/** The record id; an empty array when the record has none. */
	protected byte[] id = new byte[0];

	/**
	 * Parses an NdefRecord. External-type records (TNF_EXTERNAL_TYPE, type "domain:type") give a
	 * GenericExternalTypeRecord; any other record throws FormatException, and the caller keeps it
	 * as an UnsupportedRecord.
	 */
	public static Record parse(NdefRecord ndefRecord) throws FormatException {

		if (ndefRecord.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE) {

			return GenericExternalTypeRecord.parse(ndefRecord);
		}

		throw new FormatException("Unsupported record TNF " + ndefRecord.getTnf());
	}

	/** The record as an android.nfc.NdefRecord, ready to be written to a tag. */
	public abstract NdefRecord getNdefRecord();
}
