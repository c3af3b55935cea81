/*
 * Maps stored MessageTypeID integers to message kinds; fromInteger returns UNDEFINED for anything
 * other than 0, 1 or 2, so both -1 and 5 map there.
 */
package core.messaging;

public enum enumMessageType {
	UNDEFINED(-1), OPENMESSAGE(0), OK(1), YES_NO(2);

	private int value;
	private enumMessageType(int value){

		try{

			this.value = value;
		}
		catch(Exception ex){

			this.value = 0;
		}
	}

	public static enumMessageType fromInteger(int n) {

		switch(n){

		case 0 : return OPENMESSAGE;
		case 1 : return OK;
		case 2 : return YES_NO;
		default : return UNDEFINED;
		}
	}

	public int getValue(){

		return this.value;
	}
}
