/*
 * Lists binary resource types, each with a fixed integer code. fromInteger maps a code back to its
 * constant, and any code other than 1 to 7, including 0, gives NONE.
 */
package core.controls;

public enum enumBinaryType {
	NONE(0),
	PICTURE(1),
	SIGNATURE(2),
	VIDEO(3),
	PICTURE_GALLERY(4),
	AUDIO(5),
	FILE(6),
    DRAW(7);
		
	private int value;
	private enumBinaryType(int value) {
		try{
			this.value = value;
		}catch(Exception e){
			this.value = 0;
		}
	}
	public int getValue(){
		return this.value;
	}
	public static enumBinaryType fromInteger(int value) {
        switch(value) {
	        case 1:
	            return PICTURE;
	        case 2:
	        	return SIGNATURE;
            case 3:
                return VIDEO;
	        case 4:
	            return PICTURE_GALLERY;
	        case 5:
	            return AUDIO;
	        case 6:
	            return FILE;
	        case 7:
	            return DRAW;
	        default:
                return NONE;
        }
	}
}
