/*
 * Mutable command record; the constructor sets ID and UserID to -1 and strings to "", while
 * CommandTypeID and Source stay 0.
 */
package core.general;

public class beCommand {
    public int ID;
    public String CommandGUID;
    public String AppCommand;
    public String Command;
    public int CommandTypeID;
    public int UserID;
    public boolean Processed;
    public int Source;

    public beCommand(){
        ID = -1;
        CommandGUID = "";
        AppCommand = "";
        Command = "";
        UserID = -1;
        Processed = false;
    }
}
