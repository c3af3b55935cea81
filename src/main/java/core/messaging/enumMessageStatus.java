/*
 * Maps stored StatusID integers to statuses; fromInteger turns any value other than 0 or 1 into
 * UNDEFINED, e.g. 7 gives UNDEFINED.
 */
package core.messaging;

public enum enumMessageStatus {
	UNDEFINED(-1), UNREAD(0), READ(1);

	private int value;
	private enumMessageStatus(int value){

		try{

			this.value = value;
		}
		catch(Exception ex){

			this.value = 0;
		}
	}

	public static enumMessageStatus fromInteger(int n) {

		switch(n){

			case 0 : return UNREAD;
			case 1 : return READ;
			default : return UNDEFINED;
		}
	}

	public int getValue(){

		return this.value;
	}
}
