package core.nfc.externaltype;

import android.nfc.FormatException;
import android.nfc.NdefRecord;

import core.nfc.Record;

import java.nio.charset.Charset;

/**
 * An NFC Forum external-type record (TNF_EXTERNAL_TYPE) whose type is "domain:type", for example
 * "com.elledor.app:externalType", with the payload as data.
 */
public class GenericExternalTypeRecord extends Record {

	private static final Charset US_ASCII = Charset.forName("US-ASCII");

	private String domain;
	private String type;
	private byte[] data;

	public GenericExternalTypeRecord(String domain, String type) {

		this.domain = domain;
		this.type = type;
	}

	/**
	 * Builds the record from an external-type NdefRecord. The type must hold a ':' between domain
	 * and type, otherwise FormatException is thrown.
	 */
	public static GenericExternalTypeRecord parse(NdefRecord ndefRecord) throws FormatException {

		String domainType = new String(ndefRecord.getType(), US_ASCII);
		int colon = domainType.indexOf(':');

		if (colon < 0) {

			throw new FormatException("External type without domain: " + domainType);
		}

		GenericExternalTypeRecord record = new GenericExternalTypeRecord(domainType.substring(0, colon), domainType.substring(colon + 1));
		record.setData(ndefRecord.getPayload());
		record.id = ndefRecord.getId();

		return record;
	}

	public String getDomain() {

		return domain;
	}

	public byte[] getData() {

		return data;
	}

	public void setData(byte[] data) {

		this.data = data;
	}

	@Override
	public NdefRecord getNdefRecord() {

		return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, (domain + ":" + type).getBytes(US_ASCII), id, data);
	}
}
