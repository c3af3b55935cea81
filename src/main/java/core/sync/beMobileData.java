/*
 * Holds a typed piece of device data: a kind from enumType, whose only kind is GeneralDiagnostic,
 * and two strings.
 */
package core.sync;

public class beMobileData {
    public enum enumType {
        GeneralDiagnostic(1);

        private int value;

        private enumType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enumType Type;
    public String Value;

    public String Value1;

}
