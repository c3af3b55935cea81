package core.general;

/**
 * Per-application settings read by the core: service URLs, server address, tracking and feature
 * switches, and class names for commands and database.
 */
public interface ICoreAppInfo extends ICoreModule
{
	int GetApplicationID();
	void SetRestUrl(String RestUrl);
	String GetNamespace();
	String GetRestUrl();
	String GetWSUrl();
	
	String ServerIP();
	int ServerPort();
	
	boolean SyncStarted();
	void PushNotificationTokenRefresh() throws Exception;
	
	boolean TrackingSave();
	boolean TrackingOnLogout();
	boolean TrackingStarted();	
	
	boolean UseIOIO();
	String SerialPort_Class();
	
	String GetNFCDomain();
	boolean EnabledVideo();
	boolean EnabledBluetooth();
	boolean EnabledSerialPort();
	boolean EnabledPushNotifications();
	
	//Utilities
	boolean GetSaveDraft();
	void SetSaveDraft(boolean enable);
	
	//Commands
	String GetApplicationCommandClass();
	//Database
	String GetDataBaseClass();
}
