/*
 * Serializable holder for a read tag: its hex ID, Tag handle and parsed Message; GetPayLoad
 * returns the ID text's bytes in the platform default charset.
 */
package core.nfc;

import android.nfc.Tag;

import java.io.Serializable;

public class NfcTag implements Serializable {

    private static final long serialVersionUID = 1L;

    public String UniqueID;
    public Tag    TagObj;
    public Message Msg;

	public byte[] GetPayLoad(){

		return UniqueID.getBytes();
	}
}
