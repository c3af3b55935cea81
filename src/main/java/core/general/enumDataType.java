/*
 * Names the type of a JSON field and reads that field back as a string in the matching form.
 * fromInteger turns a stored code into a constant, and fromJSON uses the constant to pick the
 * typed org.json getter.
 */
package core.general;

import org.json.JSONObject;

public enum enumDataType {
    StringValue(0),
    JSONArrayValue(1),
    JSONObjectValue(2),
    BooleanValue(3),
    IntValue(4);

    private int value;
    enumDataType(int value){
        this.value = value;
    }

    /**
     * Linear scan over values(); a code with no match, e.g. 7, returns StringValue.
     */
    public static enumDataType fromInteger(int value) {
        for (enumDataType a : enumDataType.values()) {
            if (a.getValue() == value) {
                return a;
            }
        }
        return StringValue;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns arrays and objects as their JSON text and booleans and ints through String.valueOf.
     * When the key is missing, both lookups fail and "" is returned.
     */
    public String fromJSON(JSONObject source, String key) {
        String result;
        try {
            switch (this) {
                case JSONArrayValue:
                    result = source.getJSONArray(key).toString();
                    break;
                case JSONObjectValue:
                    result = source.getJSONObject(key).toString();
                    break;
                case BooleanValue:
                    result = String.valueOf(source.getBoolean(key));
                    break;
                case IntValue:
                    result = String.valueOf(source.getInt(key));
                    break;
                default:
                    result = source.getString(key);
                    break;
            }
        } catch (Exception e) {
            // typed lookup failed: fall back to the raw string value
            if (this != StringValue) {
                // E.g. IntValue on a key holding "abc" fails getInt, so getString returns "abc";
                // StringValue skips this retry because getString has already failed.
                try {
                    return source.getString(key);
                } catch (Exception e1) {
                }
            }
            result = "";
        }
        return result;

    }
}
