/*
 * Holds one request parameter as a name and value string pair.
 */
package core.sync;

public class beRestParam {
    public String Name;
    public String Value;

    public beRestParam(String Name, String Value) {
        this.Name = Name;
        this.Value = Value;
    }
}
