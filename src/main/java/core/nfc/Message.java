package core.nfc;

import java.util.ArrayList;

/**
 * The records of the NDEF messages read from a tag, in tag order.
 */
public class Message extends ArrayList<Record> {

	private static final long serialVersionUID = 1L;

	public Message() { }
}
