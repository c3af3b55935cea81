/*
 * Menu option codes with a gap between SUBMENU (0) and SEARCH (10). fromInteger scans all
 * constants for an equal value, so 12 gives NEW, while 5 finds no match and gives UNDEFINED.
 */
package core.messaging;

public enum enumMessagingOptions {
	UNDEFINED(-1), SUBMENU(0), SEARCH(10), REFRESH(11), NEW(12), DELETE(13), REPLY(14), DISCARD(15);

	private int value;
	private enumMessagingOptions(int value){

		try{

			this.value = value;
		}
		catch(Exception ex){

			this.value = 0;
		}
	}

	public static enumMessagingOptions fromInteger(int n) {

        for(enumMessagingOptions e : values()){

            if (e.getValue() == n) {

                return e;
            }
        }

        return UNDEFINED;
	}

	public int getValue(){

		return this.value;
	}
}
