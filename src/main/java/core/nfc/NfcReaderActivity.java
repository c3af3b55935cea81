/*
 * Base activity that turns a detected NFC intent into an NfcTag with parsed NDEF records, hands
 * them to subclass callbacks, and writes NDEF messages back to a tag. nfcIntentDetected builds the
 * tag ID as hex and parses every record of every NDEF message into one Message. It then calls
 * readNdefMessage or readEmptyNdefMessage, and finally readTag. When the intent carries no NDEF
 * messages, it wraps the tag ID in a single record instead. write formats the tag through
 * NdefFormatable when possible, otherwise writes through Ndef, and reports each outcome through
 * overridable toast methods.
 */
package core.nfc;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.widget.Toast;

import com.alvatix.R;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.nfc.externaltype.GenericExternalTypeRecord;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract class NfcReaderActivity extends NfcDetectorActivity {

	public NfcReaderActivity() { }

	@Override
	public void nfcIntentDetected(Intent intent, String action) {

		try {

			Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefRecord[] records = null;
			byte[] emptyId = new byte[0];
			byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			Parcelable tagParcelable = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			NfcTag nfcTag = new NfcTag();

			try{

				// dumpTagData casts EXTRA_TAG to Tag. A failure here is rethrown unchecked and
				// caught by the outer handler, so no callback runs.
				nfcTag = dumpTagData(tagParcelable);
			}
			catch(Exception ex){

				throw new RuntimeException(ex);
			}

			// The same tag parcel is fetched again and kept, so that write can later reach the
			// tag's technologies.
			nfcTag.TagObj = (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			// Does intent contain ndef messages?
			NdefMessage[] messages = null;

			if (rawMessages != null) {

				messages = new NdefMessage[rawMessages.length];

				//Loop through all records
				for (int i = 0; i < rawMessages.length; i++) {

					messages[i] = (NdefMessage) rawMessages[i];
				}

				// Process the messages array.
				int size = messages.length;
				if (size > 0) {

					nfcTag.Msg = new Message();

					for (int i = 0; i < size; i++) {
						records = messages[i].getRecords();

						for (NdefRecord rec : records) {

							try {
								// Record.parse throws FormatException for records it cannot
								// decode; those records are wrapped as UnsupportedRecord, so every
								// record still appears in Msg.
								nfcTag.Msg.add(Record.parse(rec));
							} catch (FormatException e) {

								nfcTag.Msg.add(UnsupportedRecord.parse(rec));
							}
						}
					}

					readNdefMessage(nfcTag.Msg);
				}
				else{

					readEmptyNdefMessage();
				}
			}
			else{ //No ndef in Intent

				// Builds a TNF_UNKNOWN record with an empty type, the raw EXTRA_ID bytes as its ID
				// and the hex ID text as its payload. Neither readNdefMessage nor
				// readEmptyNdefMessage is called on this path.
				NdefRecord appRecord = new NdefRecord(NdefRecord.TNF_UNKNOWN, emptyId, id, nfcTag.GetPayLoad());
				NdefMessage msg = new NdefMessage(new NdefRecord[] { appRecord });
				messages = new NdefMessage[]{ msg };
			}

			//After creating the NfcTag object and parsing the ndef to NdefMessage, send to reader activity
			readTag(nfcTag, messages); //Abstract method implemented by child activity
		}
		catch(Exception ex){

			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "nfcIntentDetected", false);
		}
	}

	protected abstract void readTag(NfcTag nfcTag, NdefMessage[] messages);
	protected abstract void readNdefMessage(Message msg);
	protected abstract void readEmptyNdefMessage();
	protected abstract void readNonNdefMessage();

	public boolean write(NdefMessage msg, NfcTag nfcTag){

		boolean canWrite = false;

		// NdefFormatable is tried first, and format writes msg as part of formatting. The Ndef
		// path runs only when the tag lacks that technology.
		NdefFormatable format = NdefFormatable.get(nfcTag.TagObj);
		if (format != null){

		    try {

		    	format.connect();
		        format.format(msg);

		        writeNdefSuccess(nfcTag.UniqueID);
		        canWrite = true;
		    }
			catch (IOException e) {

				writeNdefFailed(e);
			}
			catch (FormatException e) {

				writeNdefFailed(e);
			}
		    catch (Exception e) {

				writeNdefFailed(e);
		    }
		    finally {

		    	try { format.close(); } catch (IOException ignored) { }
		    }
		}
		else{

			//From documentation: the Ndef.get() may be null if Android does not have
			//the 'tech.Ndef' in the techList
			Ndef ndef = Ndef.get(nfcTag.TagObj);

			if (ndef != null){

				try{

					ndef.connect();

					// The checks run in order: writability first, then capacity. For example, a
					// 200-byte message on a 137-byte tag goes to writeNdefTooSmall(200, 137).
					if (ndef.isWritable() == false){

						writeNdefNotWritable();
					}
					else if (ndef.getMaxSize() < msg.toByteArray().length) {
					    writeNdefTooSmall(msg.toByteArray().length, ndef.getMaxSize());
					}
					else{

						ndef.writeNdefMessage(msg);

						writeNdefSuccess(nfcTag.UniqueID);
						canWrite = true;
					}
				}
				catch(Exception ex){

					writeNdefFailed(ex);
				}
				finally{

					try { ndef.close(); } catch (IOException ignored) { }
				}
			}
			else{

				writeNdefCannotWriteTech();
			}
		}

		return canWrite;
	}

	/**
	 * Only UniqueID is set here; the caller fills TagObj and Msg.
	 */
	private NfcTag dumpTagData(Parcelable p) {

	    NfcTag tag = new NfcTag();
	    Tag t = (Tag) p;
	    tag.UniqueID = getHex(t.getId());

	    return tag;
	}

	/**
	 * Reads the bytes from last to first and writes two lowercase hex digits for each, separated
	 * by spaces; e.g. {0x04, 0xA1} gives "a1 04".
	 */
	private String getHex(byte[] src){

		StringBuilder hex = new StringBuilder();

	    for (int i = src.length - 1; i >= 0; --i) {

	      int b = src[i] & 0xff;
	      if (b < 0x10) hex.append('0');

	      hex.append(Integer.toHexString(b));

	      if (i > 0) hex.append(" ");
	    }

	    return hex.toString();
	}

	/**
	 * Wraps the UTF-8 bytes of txt in one external-type record. It returns null if building fails,
	 * after publishing the error.
	 */
	protected NdefMessage createNdefMessage(String txt){

		NdefMessage msg = null;
		NfcMessage message = null;
		GenericExternalTypeRecord urec = null;

		try {

			message = new NfcMessage();
			urec = new GenericExternalTypeRecord("com.elledor.app", "externalType");
			urec.setData(txt.getBytes(Charset.forName("UTF-8")));

			message.add(urec);

			msg = message.getNdefMessage();
		}
		catch(Exception ex){

			ExceptionsManager.Publish(ex, "NfcReaderActivity", "createNdefMessage");
		}

		return msg;
	}

	/** Show an error message upon failed NDEF write*/
	protected void writeNdefFailed(Exception e){

		// The failure text is formatted into ndefWriteFailed; the exception passed in is not shown
		// to the user.
		Registry.ShowToast(getString(R.string.ndefWriteFailed, getString(R.string.ndefWriteFailed_msg)), Toast.LENGTH_LONG);
	}

    /** Show an error message of the tag not being writable*/
	public void writeNdefNotWritable() {

		Registry.ShowToast(getString(R.string.tagNotWritable), Toast.LENGTH_LONG);
	}

	/** Show an error message for the tag being too small*/
	public void writeNdefTooSmall(int byteArr, int tagSize) {

		Registry.ShowToast(
				getString(R.string.tagTooSmallMessage, byteArr, tagSize),
				Toast.LENGTH_LONG);
	}

    /** Show an error message for the tag's technology not supporting writing*/
	public void writeNdefCannotWriteTech() {

		Registry.ShowToast(getString(R.string.cannotWriteTechMessage), Toast.LENGTH_LONG);
	}

    /** Show a toast message for successful NDEF write*/
	protected void writeNdefSuccess(String uniqueTagID){

		Registry.ShowToast(getString(R.string.ndefWriteSuccess), Toast.LENGTH_LONG);
	}
}
