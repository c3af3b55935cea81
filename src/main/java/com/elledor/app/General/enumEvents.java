/*
 * Gives six event constants the codes 1 to 6 in declaration order, read back through getValue().
 */
package com.elledor.app.General;

public enum enumEvents {

    TagSanned(1),
    LocationCreated(2),
    SpotCreated(3),
    SelectedAction(4),
    ActionStartedNotFinished(5),
    ActionFinished(6);

    private int value;

    enumEvents(int newVal){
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

}
