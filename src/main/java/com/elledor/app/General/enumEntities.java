/*
 * Maps entity kinds to fixed int codes and back: getValue and getValueAsString give a constant's
 * code, and fromInteger turns a code into its constant.
 */
package com.elledor.app.General;

public enum enumEntities {

    /**
     * Undefined is what fromInteger returns for any code without a case.
     */
    Undefined(-1),
    None(0),
    Locations(1),
    HolderTypes(2),
    WOTypes(3),
    Surveys(4),
    TagHolders(5),
    /**
     * Codes are not contiguous: 6, 11, 15, 16, 18 and 19 have no constant.
     */
    Lists(7),
    ListsDet(8),
    SurveysAnswers(9),
    User(10),
    Assets(12),
    TrackingHistory(13),
    Items(14),
    UserStatus(17),
    UsersList(20);

    private int value;

    enumEntities(int newVal){
        try{
            value = newVal;
        }
        catch(Exception ex){
            value = -1;
        }
    }

    public int getValue(){
        return value;
    }

    /**
     * Decimal text of the code; for example, Assets gives "12" and Undefined gives "-1".
     */
    public String getValueAsString(){
        return String.valueOf(value);
    }

    /**
     * fromInteger(12) gives Assets. Unlisted codes such as 6, and -1 itself, fall through the
     * switch to Undefined.
     */
    public static enumEntities fromInteger(int value) {
        switch(value) {
            case 0:
                return None;
            case 1:
                return Locations;
            case 2:
                return HolderTypes;
            case 3:
                return WOTypes;
            case 4:
                return Surveys;
            case 5:
                return TagHolders;
            case 7:
                return Lists;
            case 8:
                return ListsDet;
            case 9:
                return SurveysAnswers;
            case 10:
                return User;
            case 12:
                return Assets;
            case 13:
                return TrackingHistory;
            case 14:
                return Items;
            case 17:
                return UserStatus;
            case 20:
                return UsersList;
        }

        return Undefined;
    }

}
