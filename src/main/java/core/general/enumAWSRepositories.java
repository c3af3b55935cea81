/*
 * Enumerates three file repositories, each with a numeric code, a base endpoint URL, a bucket path
 * and a lock-step flag. endPoint resolves ANDAPI from an app string resource through Registry,
 * while the others use built-in URLs.
 */
package core.general;

import com.alvatix.R;

public enum enumAWSRepositories {
    BIN(0),
    BINEAST(1),
    ANDAPI(2);

    private int value;
    enumAWSRepositories(int value) {
        try {
            this.value = value;
        } catch (Exception ex) {
            this.value = 0;
        }
    }

    public String endPoint() {
        switch (value) {
            case 0: return "https://s3-us-west-2.amazonaws.com";// Oregon
            case 2: return Registry.GetInstance().getString(R.string.app_restURL);
            default: return "https://s3.amazonaws.com";
        }
    }

    /**
     * Maps 0 to 2 onto the constants; any other code, e.g. 9, falls back to BINEAST.
     */
    public static enumAWSRepositories  fromInteger(int value) {
        switch (value) {
            case 0: return BIN;
            case 1: return BINEAST;
            case 2: return ANDAPI;
            default: return BINEAST;
        }
    }

    public String bucketName() {
        switch (value) {
            case 0: return "bin.files.example";
            case 2: return "andapi.files.example/Binaries";
            default: return "bineast.files.example";
        }
    }

    public int getValue() {
        return this.value;
    }

    /**
     * True for BIN and BINEAST, false only for ANDAPI.
     */
    public boolean useLockStep() {
        return (this == ANDAPI) ? false : true;
    }
}
