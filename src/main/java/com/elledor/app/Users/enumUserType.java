/*
 * Maps the stored integer user type to REGULAR (0) or CLIENT (1), and fromInteger treats any other
 * number as REGULAR.
 */
package com.elledor.app.Users;

public enum enumUserType {

    REGULAR(0),
    CLIENT(1);

    private int value;
    enumUserType(int value){
        try {

            this.value = value;

        } catch (Exception ex) {
            this.value = 0;
        }
    }

    public static enumUserType fromInteger(int value){
        switch (value) {
            case 0:
                return REGULAR;
            case 1:
                return CLIENT;
            default:
                return REGULAR;
        }
    }
    public int getValue(){
        return value;
    }

}
