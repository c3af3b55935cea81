/*
 * Carries the outcome of a server call: a response code, a message, and optionally a payload with
 * its data type. The nested enum maps numeric codes back to constants, falling back to Undefined
 * for unknown numbers. It also turns a code into display text from the app's string resources,
 * appending the number for most failures.
 */
package core.sync;

import com.alvatix.R;

import core.general.Registry;
import core.general.enumDataType;

public class beApiResponse {
    public beApiResponse() {
        // Code is left null here, so comparisons with Ok are false until a caller sets it.
        Message = "";
    }

    public beApiResponse(enumResponseCode Code, String Message) {
        this.Code = Code;
        this.Message = Message;
    }

    public beApiResponse(Object Data, enumDataType DataType) {
        Message = "";
        // A payload built this way always counts as a success with no message.
        Code = enumResponseCode.Ok;
        this.Data = Data;
        this.DataType = DataType;
    }

    public beApiResponse(enumResponseCode Code, String Message, Object Data, enumDataType DataType) {
        this.Code = Code;
        this.Message = Message;
        this.Data = Data;
        // ServerMessage forces the string data type whatever type is passed in.
        if (Code == enumResponseCode.ServerMessage)
            this.DataType = enumDataType.StringValue;
        else
            this.DataType = DataType;
    }

    public enumResponseCode Code;
    public String Message;
    public Object Data;
    public enumDataType DataType;

    public enum enumResponseCode {
        Ok(0),

        CredentialsInvalid(1000),
        CreateDataError(1001),
        ReadDataError(1002),
        UpdateDataError(1003),
        DeleteDataError(1004),

        JsonFormatError(1005),
        RequestNullError(1006),
        ParseObjectDataError(1007),
        DataNotFound(1008),
        InvalidParams(1009),
        InvalidToken(1010),

        ServerMessage(1011),
        HttpConnectionCode(1012),
        FileNotFound(1013),

        ConnectionError(2000),
        ConnectionDisabled(2001),
        ProcessRunning(2002),
        FailedProcessingData(2003),

        GenericError(3000),
        Undefined(4000),
        Retry(4001);

        private int value;

        private enumResponseCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Linear scan over all constants, so an unlisted number such as 5 returns Undefined.
         */
        public static enumResponseCode fromInteger(int value) {
            for (enumResponseCode r : enumResponseCode.values()) {
                if (r.getValue() == value)
                    return r;
            }
            return Undefined;
        }

        public String getCodeFriendlyMessage() {
            String DisplayMessage = "";
            try {
                int messageResource;
                switch (this) {
                    case Ok:
                        // A resource of 0 means no message, so Ok and ServerMessage yield an empty
                        // string.
                        messageResource = 0;
                        break;
                    case ServerMessage:
                        messageResource = 0;
                        break;
                    case CredentialsInvalid:
                        messageResource = R.string.credentials_invalid;
                        break;
                    case DataNotFound:
                        messageResource = R.string.sync_data_notfound;
                        break;
                    case HttpConnectionCode:
                        messageResource = R.string.sync_failed;
                        break;
                    case ConnectionError:
                        messageResource = R.string.network_connection_check;
                        break;
                    case ConnectionDisabled:
                        messageResource = R.string.network_connection_disabled;
                        break;
                    case ProcessRunning:
                        messageResource = R.string.sync_running;
                        break;
                    case FailedProcessingData:
                        messageResource = R.string.failed_processing_data;
                        break;
                    case Retry:
                        messageResource = R.string.sync_retry;
                        break;
                    default:
                        // Every unlisted code, such as GenericError or InvalidToken, falls back to
                        // the generic sync-failed text.
                        messageResource = R.string.sync_failed;
                        break;
                }
                if (messageResource != 0) {
                    // ProcessRunning shows its text alone, while other codes get the number
                    // appended, for example ConnectionError gives its text plus " (Code: 2000)".
                    if (this != ProcessRunning && this != Ok) {
                        DisplayMessage = Registry.GetInstance().getApplicationContext().getString(messageResource) + " (Code: " + String.valueOf(this.value) + ")";
                    } else {
                        DisplayMessage = Registry.GetInstance().getApplicationContext().getString(messageResource);
                    }
                } else {
                    DisplayMessage = "";
                }
            } catch (Exception ex) {
                // Any failure reaching the registry, context or resource gives an empty string
                // instead of throwing.
                DisplayMessage = "";
            }
            return DisplayMessage;
        }
    }
}
