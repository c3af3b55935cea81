/*
 * Android sign-in screen that either sends an already authenticated user straight to MainView or
 * shows a login form and authenticates on a background task. The task first tries the user already
 * stored on the device, when a DeviceID exists and online login isn't forced. Otherwise it calls
 * the remote service, reads a new DeviceID from the returned XML, processes the downloaded data
 * and authenticates locally again. On success it copies the user's fields into the Registry and
 * default shared preferences and runs a full first synchronization if one is pending, tracked by a
 * FIRSTSYNC row in the local Settings table. onPostExecute then saves or clears credentials,
 * records the login and opens MainView; the task reads the form fields, so InitControls must have
 * run first.
 */
package com.elledor.app;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.General.enumActivities;
import com.elledor.app.Main.MainView;
import com.elledor.app.Users.ForgotPassword;
import com.elledor.app.Users.SignUp;
import com.elledor.app.Users.beUser;
import com.elledor.app.Users.brUsers;

import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.general.daGeneral;
import core.gps.GpsAgent;
import core.security.Encryption;
import core.settings.beSetting;
import core.settings.brSettings;
import core.sync.DataProcessor;
import core.sync.SyncAgent;
import core.sync.beApiResponse;
import core.utils.Utilities;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Login extends ActivityGenerics 
{
	private EditText tbxLogin;
	private EditText tbxPassword;
	private Button btnSignIn;
	private CheckBox chkSave;
	private TextView lblVersion;
	private TextView lblSignUp;
	private TextView lblForgotPassword;
	/**
	 * True only for a fresh start without saved state; it gates the one-time
	 * Registry.InitializeApp call and is reset after it, so a later call to onCreate() from
	 * onActivityResult doesn't initialize the app again.
	 */
	private Boolean firstLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try 
		{
			// Android passes a null bundle only on a fresh launch, not when it recreates the
			// activity, so recreation skips app initialization.
			if(savedInstanceState==null)
				firstLoad = true;
			
			onCreate();
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreate_1");
		}
	}
	
	/**
	 * Shared body of the lifecycle onCreate and of onActivityResult's OK branch, so it may run
	 * more than once; firstLoad keeps the initialization to the first run.
	 */
	public void onCreate() 
	{
		try
		{
			// The theme is set before setContentView so it applies to the inflated login_1 layout.
			setTheme(R.style.MyTheme_NoActionBar);
			
			if(firstLoad)
			{
				Registry.GetInstance().InitializeApp(this);	
				firstLoad = false;
			}
			
			// An authenticated user never sees the form: an automatic-login GPS event is raised
			// and MainView opens.
			if(Registry.GetInstance().isAuthenticated(this))
			{
				// Only when no event is already queued, so a stored event is not overwritten;
				// without a GpsAgent instance the event is kept in the static Temp_GpsEvent
				// instead of being generated now.
				if(GpsAgent.Temp_GpsEvent==null)
				{
					GpsAgent agent = GpsAgent.GetInstance();
					if(agent==null)
						GpsAgent.Temp_GpsEvent = GpsAgent.enumGPSEvent.LOGIN_AUTOMATIC;
					else
						agent.GenerateEvent(GpsAgent.enumGPSEvent.LOGIN_AUTOMATIC);
				}
				
				Intent intent = new Intent(this, MainView.class);
				startActivity(intent);
				// Finishing removes Login from the back stack, so Back from MainView does not
				// return to the form.
				finish();
			}
			else
			{
				setContentView(R.layout.login_1);	
				InitControls();
			}
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreate_2");
		}
	}
	
	/**
	 * Binds the views, wires the three click handlers, fills saved credentials and shows the
	 * version and an optional toast. Any exception is swallowed, but the finally block still hides
	 * the keyboard and turns on NFC detection.
	 */
	private void InitControls() 
	{
		try
		{
			btnSignIn = (Button) findViewById(R.id.btnSignIn);
			tbxLogin = (EditText) findViewById(R.id.tbxLogin);
			tbxPassword = (EditText) findViewById(R.id.tbxPassword);	
			lblVersion = (TextView)findViewById(R.id.lblVersion);
			chkSave = (CheckBox)findViewById(R.id.chkSave);
			lblSignUp = (TextView)findViewById(R.id.lblSignUp);
			lblForgotPassword = (TextView)findViewById(R.id.lblForgotPassword);
			
			btnSignIn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
			 	public void onClick(View v) 
			 	{	
					// Returns early when viewClick.Clickable() is false, so the sign-in is not
					// started for that click; the other two labels use the same gate.
					if(!viewClick.Clickable()) return;	
			 		btnSignIn_OnClick();		 			
			 	}
			});
			
			lblSignUp.setOnClickListener(new View.OnClickListener() 
			{
				@Override
			 	public void onClick(View v) 
			 	{
					try
					{
						if(!viewClick.Clickable()) return;
						
				 		Intent intent = new Intent(Login.this, SignUp.class);
				 		startActivity(intent);		 			
					}
					catch (Exception ex)
					{
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls.lblSignUp.click");	
					}
			 	}
			});
			
			lblForgotPassword.setOnClickListener(new View.OnClickListener() 
			{
				@Override
			 	public void onClick(View v) 
			 	{	
					try
					{
						if(!viewClick.Clickable()) return;
						
				 		Intent intent = new Intent(Login.this, ForgotPassword.class);
				 		startActivity(intent);		 			
					}
					catch (Exception ex)
					{
						ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls.lblForgotPassword.click");	
					}
			 	}
			});
			
			// Must follow the findViewById calls, because LoadCredentials writes into tbxLogin,
			// tbxPassword and chkSave.
			LoadCredentials();//Load saved credentials
			
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			// For a versionName of "3.1" the label reads "V.3.1".
			lblVersion.setText("V." + version); //app version
			
			//Displays a message when its required to indicate it.
			Bundle extras = getIntent().getExtras();
			// Only the presence of the LoggedToOtherDevice key inside the JSONParams extra is
			// checked, never its value; without that extra Params stays null and no toast appears.
			if (extras != null) 
			{
				JSONObject Params = null;
				if (extras.containsKey("JSONParams"))
					Params = new JSONObject(extras.getString("JSONParams"));
				
			    if(Params!=null && Params.has("LoggedToOtherDevice"))
					Registry.ShowToast(getString(R.string.loggedToOtherDevice), Toast.LENGTH_LONG);				
			}
			
		}
		catch (Exception ex) {}
		finally
		{
			// In finally so the keyboard is hidden and NFC detection enabled even when binding or
			// the extras parsing failed.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			this.setNfcDetecting(true);
		}
	}
	
	/**
	 * Both fields are trimmed before the empty check, so a login of only spaces counts as missing
	 * and no task starts. The task re-reads the fields itself; this only validates them and passes
	 * the activity as its context.
	 */
	public void btnSignIn_OnClick()
	{
		try
		{
			String login = tbxLogin.getText().toString().trim();
			String password = tbxPassword.getText().toString().trim();
			
			if(login.equals("") || password.equals("")) 
			{    				
				showMsg(this, getString(R.string.required), getString(R.string.login_credentials_req), getString(R.string.btn_ok));   
			}
			else
			{    
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				new Login.AsyncTask_Login().execute(this);
			}	    				
		}
		catch (Exception e)
		{
			showMsg(this, "Message", e.getMessage(), "OK");	
		}		
	}	
	
	/**
	 * Called only after a successful login. With the box checked it stores the field text as
	 * typed, not trimmed; unchecked, it removes both keys so an earlier saved pair is cleared.
	 * apply writes the change asynchronously.
	 */
	private void ManageCredentials()
	{
		try
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
			SharedPreferences.Editor editor = settings.edit();
			
			if(chkSave.isChecked())
			{
				editor.putString("Login", tbxLogin.getText().toString());
				editor.putString("Pwd", tbxPassword.getText().toString());
			}else{
				editor.remove("Login");
				editor.remove("Pwd");
			}	
			editor.apply();
		}
		catch(Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "ManageCredentials");
		}
	}
	
	/**
	 * The Login key alone decides the checkbox state, so a saved pair keeps the box checked and
	 * ManageCredentials saves it again on the next success.
	 */
	private void LoadCredentials()
	{
		try
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
			
			if(settings.contains("Login"))
			{
				tbxLogin.setText(settings.getString("Login", ""));
				tbxPassword.setText(settings.getString("Pwd", ""));
				chkSave.setChecked(true);
			}
			else
				chkSave.setChecked(false);
		}
		catch(Exception ex)
		{
			ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "loadCredentials");
		}
	}
	
	/**
	 * Only the Permissions_RunOnBackground request is handled: OK reruns onCreate(), which checks
	 * authentication again and rebuilds the form, and any other result closes the activity. Other
	 * request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{			
			if(requestCode==enumActivities.Permissions_RunOnBackground.getValue())
			{
				if (resultCode == RESULT_OK)
					onCreate();
				else
					this.finish();
			}	
		}
		catch(Exception ex){}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// No menu is inflated, so the menu has no items.
		return true;
	}
	
	/**
	 * Async Task to login the user at background.
	 */
    private class AsyncTask_Login extends AsyncTask<Context, String, Integer>
    {    
         /**
          * Set at the end of doInBackground, with a null Message turned into an empty string;
          * onPostExecute shows it for a ServerMessage code.
          */
         private String serverMessage;
         /**
          * The context passed to execute, the activity itself, used as the owner of the result
          * dialogs.
          */
         private Context currentContext;
         /**
          * Authenticated user or null; onPostExecute reads UserID, CompanyID and Token from it
          * when the code is Ok.
          */
         private beUser user = null;
         
         @Override
         protected void onPreExecute() 
         {
        	// Reset so a result from an earlier run of this task can't be reused. The dialog is
        	// indeterminate and is kept in progressDialog so onProgressUpdate can retitle it and
        	// onPostExecute dismiss it.
        	user = null;
			progressDialog = ProgressDialog.show(Login.this, getString(R.string.authentication), getString(R.string.validating_credentials), true);
         }
         
         /**
          * Runs off the UI thread and returns the integer of a beApiResponse code; every caught
          * exception becomes GenericError rather than escaping, so onPostExecute always receives a
          * code.
          */
         protected Integer doInBackground(Context... params)
         {
        	 boolean userExistsLocal;
        	 beApiResponse response = new beApiResponse();
                 
             try
             {
            	 Registry regs = Registry.GetInstance();
            	 
                 currentContext = params[0];//The first parameter is the context				 
                 Login login = Login.this;
                 
                 String login1 = login.tbxLogin.getText().toString().trim();
                 String password1 = login.tbxPassword.getText().toString().trim();
     		 
                 brUsers daU = new brUsers();
     			 // Encrypted once, and the same value is used for the local check and the remote
     			 // call.
     			 String passwordEnc = new Encryption().Encrypt(password1);

                 //Determine if must force to make an online login
     		 	 boolean forceOnlineLogin = PreferenceManager.getDefaultSharedPreferences(regs).getBoolean("ForceOnlineLogin", false);
	     		
     		 	//Evaluates if the login string has a force command in it (:)
     			int posSpecialChar = login1.indexOf(":");//finds the position of the ":" in the login
	     		// Worked case: "admin:jdoe" becomes login1 "jdoe" with online login forced. Only
	     		// the first colon counts, so "a:b:c" becomes "b:c".
	     		if(posSpecialChar != -1)
	     		{
	     			login1 = login1.substring(posSpecialChar+1);//keep only the part after the ":" to search the user locally
	     			forceOnlineLogin = true;
	     		}

			 	// Without a DeviceID the user is treated as not downloaded, which sends the login
			 	// remotely and asks the server for the user's data.
			 	String deviceID = regs.GetAttributeAsString("DeviceID");
			 	if(deviceID.equals("")) 
			 		userExistsLocal = false;
			 	else
			 		userExistsLocal = daU.ExistsUser(login1);//Verifies that the user has been already downloaded.
			 	
	     		 //Try to authenticate the user Locally.
	 			if(userExistsLocal && !forceOnlineLogin)
	 			{
	     			// The login is lowercased for the local lookup. A failed local match leaves
	     			// user null, so the remote attempt below still runs and replaces this
	     			// CredentialsInvalid code.
	     			user = daU.Authenticate_Locally(login1.toLowerCase(), passwordEnc);
	     			response.Code = user==null? beApiResponse.enumResponseCode.CredentialsInvalid : beApiResponse.enumResponseCode.Ok;		     			
 	    		}

                 // Reached when local authentication was skipped or did not match.
                 if(user==null) // if no user has been authenticated locally try remotely.
                 {
     				 String language = getString(R.string.currentLanguage);
     				 
     				 int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
     				 
     				 JSONObject infoDevice = new Utilities().GetDeviceInfo();

     				 //Connection has been approved
     				 SyncAgent sync = SyncAgent.GetInstance();
     				 if(sync!=null) sync.Connected();
     				 
     				 //Authenticate user remotely. Download Object Data.
     				 response = daU.Authenticate_Remotely(deviceID, regs.GetUniqueDID(), Login.this.tbxLogin.getText().toString().trim(), passwordEnc, !userExistsLocal, language, version, infoDevice.toString()); 		     				 
     		     		
         			 // Ok here means only that the server accepted the login; the downloaded data
         			 // still has to be processed locally.
         			 if(response.Code==beApiResponse.enumResponseCode.Ok)//Server-side authentication and download has been successfully validated but Locally Data has not been processed
         			 {
         				 //Read Response and Set DeviceID
         				 String temp_Data = "";
         				 try
         				 {
             				 // If Data is null the exception is published and temp_Data stays
             				 // empty, so XML parsing is skipped and DataProcessor receives an
             				 // empty string.
             				 temp_Data = response.Data.toString();
 						 }
         				 catch(Exception ex1)
         				 {
         					 ExceptionsManager.Publish(ex1, this.getClass().getName(), "Processing DeviceID");
         				 }
         				 
         				 try
         				 {         					
             				 // The text of the first DeviceID element under the root becomes the
             				 // device identification and is also handed to DataProcessor. With no
             				 // such element TextFromNode gets null, catches the failure and
             				 // returns an empty string, which is then stored.
             				 if(!temp_Data.equals(""))
             				 {
                				 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                				 DocumentBuilder builder = dbf.newDocumentBuilder();
                				 // getBytes uses the platform default charset.
                				 Document doc = builder.parse(new ByteArrayInputStream(temp_Data.getBytes())); 
                				 
                				 NodeList list = doc.getDocumentElement().getElementsByTagName("DeviceID");
                				 deviceID = TextFromNode(list.item(0));
                				 regs.SetDeviceIdentification(deviceID);                				 
             				 }
         				 } 					 
         				 catch (Exception e){
         					 ExceptionsManager.Publish(e, this.getClass().getName(), "Processing DeviceID");
         				 }
         				 
         				 try
         				 {
                 		 //Processing First Data Synchronization.
                 		 DataProcessor processor = new DataProcessor(deviceID, -1, temp_Data);
                 		 
                 		 if(processor.ProcessData())//If data locally processed then authenticate user locally.
                 		 {    
                 			 String passwordToSearch;
                 			 // With a ':' prefix the local lookup uses the password already stored
                 			 // for login1 instead of the one typed; otherwise the typed, encrypted
                 			 // password is used.
                 			 if(posSpecialChar!=-1)
                 			 {
                 				 //Retrieve the stored user password to find the user.
                 				 passwordToSearch = daU.GetUserPassword(login1);
                 			 }
                 			 else
                 				 passwordToSearch = passwordEnc; //Maintains the password written in the form.

                 				 user = daU.Authenticate_Locally(login1.toLowerCase(), passwordToSearch);
	                 				 
	 	     		     		response.Code = user==null? beApiResponse.enumResponseCode.CredentialsInvalid : beApiResponse.enumResponseCode.Ok;
                 		 }
                 		 else //Processing data failed
                 			response.Code = beApiResponse.enumResponseCode.FailedProcessingData;    					 
         				 }
         				 catch (Exception e)
         				 {
         					 // Any failure while processing leaves user null, so the success block
         					 // below is skipped.
         					 response.Code = beApiResponse.enumResponseCode.GenericError;
         				 }
         			 }
                 }

                // User is non-null only after a local match, either direct or after downloading,
                // so the Registry is filled only for an authenticated user.
                if(user!=null)
            	{
    				regs.SetAttribute("UserID", user.UserID);										
    				regs.SetAttribute("CompanyID", user.CompanyID);
    				regs.SetAttribute("DistanceUnit", user.DistanceUnit);
    				regs.SetAttribute("UserStatusID", user.StatusID);
    				regs.SetAttribute("Token", user.Token);
    				regs.SetAttribute("UserType", user.UserType);
    				regs.SetAttribute("CompanyName", null);
    				regs.SetAttribute("FullName", user.FirstName +" "+ user.LastName);
    				regs.SetAttribute("Login", user.Login);
    				
    				SyncAgent sync = SyncAgent.GetInstance();
    				// SyncAgent gets the user id before the first synchronization, which runs
    				// through that agent.
    				if(sync!=null) sync.UserID = user.UserID;
    					
					//First synchronization pending!
					if(!userExistsLocal || HasPendingFirstSync(user.UserID))
						response = FirstSynchronization(user.UserID);
							
					// Preferences are written only when the login and any first sync succeeded;
					// removing ForceOnlineLogin lets the next login use the local check again.
					if(response.Code==beApiResponse.enumResponseCode.Ok)
    				{
	    				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(regs);
	    				SharedPreferences.Editor editor = settings.edit();
	    				editor.putInt("UserID", user.UserID);
	    				editor.putInt("CompanyID", user.CompanyID);
	    				editor.putString("DistanceUnit", user.DistanceUnit);
	    				editor.putInt("UserStatusID", user.StatusID);
	    				editor.putString("Token", user.Token);
	    				editor.putBoolean("LoggedIn", true);
	    				editor.remove("ForceOnlineLogin");
	    				editor.putString("UserName", user.FirstName +" "+ user.LastName);								
	    								
	    				editor.apply();//end of maintaining the login information.
	    								
	    				//Get Tags CustomNames.
	    				brSettings daS = new brSettings();
						// Value and Value1 of the TAG_CUSTOMNAME setting fill the singular and
						// plural tag names; without the setting the resource defaults are used.
						beSetting tagsCustomName = daS.GetSetting("TAG_CUSTOMNAME", user.CompanyID, user.UserID);	
						
						if(tagsCustomName!=null)
						{
							regs.SetAttribute("Tag_CustomName", tagsCustomName.Value);
							regs.SetAttribute("Tags_CustomName", tagsCustomName.Value1);
						}
						else
						{
							regs.SetAttribute("Tag_CustomName", getString(R.string.tag_defaultname));
							regs.SetAttribute("Tags_CustomName", getString(R.string.tags_defaultname));
						}
    				}
              }
            }
            catch (NullPointerException  ex) 
            {
            	ExceptionsManager.Publish(ex, this.getClass().getName(), "AsyncTask - ActivityGenerics 1", false);
            	response.Code = beApiResponse.enumResponseCode.GenericError;
            }
         	catch (IllegalAccessException  ex) 
         	{
         		ExceptionsManager.Publish(ex, this.getClass().getName(), "AsyncTask - ActivityGenerics 2", false);	
         		response.Code = beApiResponse.enumResponseCode.GenericError;
         	}
         	catch (IllegalArgumentException  ex) 
         	{
         		ExceptionsManager.Publish(ex, this.getClass().getName(), "AsyncTask - ActivityGenerics 3", false);	
         		response.Code = beApiResponse.enumResponseCode.GenericError;
         	}  
         	catch (InvocationTargetException  ex) 
         	{
         		ExceptionsManager.Publish(ex, this.getClass().getName(), "AsyncTask - ActivityGenerics 4", false);	
         		response.Code = beApiResponse.enumResponseCode.GenericError;
         	}
         	catch (Exception ex)
         	{
         		ExceptionsManager.Publish(ex, this.getClass().getName(), "AsyncTask - ActivityGenerics 4", false);	
         		response.Code = beApiResponse.enumResponseCode.GenericError;
         	}
                
             // The empty-string default lets onPostExecute call equals on serverMessage without a
             // null check.
             serverMessage = response.Message!=null? response.Message : "";
             return response.Code.getValue();
         }
         
         /**
          * Joins the node values of the root's direct children, so an element whose only child is
          * the text "abc" yields "abc". A null root throws inside the try and yields an empty
          * string.
          */
         private String TextFromNode (Node root)
         {
             StringBuilder sb = new StringBuilder();
             try 
             {
                 NodeList list = root.getChildNodes();
                 for (int i=0; i < list.getLength(); i++) 
                 {
                         Node n = list.item(i);
                         sb.append(n.getNodeValue());
                 }
             } 
             catch (Exception e){
            	 ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "TextFromNode");	
             }
             return sb.toString(); 
         }   
         
         /**
          * Synchronia la informacion de la base de datos local con la base de datos remota. Ademas, carga todos los datos locales de un usuario nuevo en la plataforma. 
          * @param userID id del usuario.
          * @return el resultado de la sincronizacion. Si el resultado es diferente a 'Ok' entonces ha habido un problema.
          */
         public beApiResponse FirstSynchronization(int userID)
         {
        	 // Pending is recorded before syncing, so if the sync fails or the process dies,
        	 // HasPendingFirstSync finds the 0 and the next login retries. Only an Ok result from
        	 // SyncNow(true) writes 1. If SyncAgent has no instance the exception is published and
        	 // the default response object is returned.
        	 beApiResponse response = new beApiResponse();
        	 
        	 try 
        	 {
        		//Mark FIRSTSYNC as pending, so a failed first synchronization is resumed at the next login.
        		UpdateFirstSync(userID, false);
				
				//Updates the progress dialog        		
				publishProgress(getString(R.string.synchronization), getString(R.string.downloading));		
				
				SyncAgent sync = SyncAgent.GetInstance();
				response = sync.SyncNow(true);//true forces to download all the data.
				
				if(response.Code == beApiResponse.enumResponseCode.Ok)
				{
					//Commit first sync complete
					UpdateFirstSync(userID, true);
				}
			} 
        	 catch (Exception e) {
				ExceptionsManager.Publish(e, this.getClass().getName(), "FirstSynchronization");	
			}
        	 
        	 return response;
         }
         
         /**
          * Verifica si el usuario tiene una primera sincronizacion pendiente.
          * @param userID id del usuario.
          * @return True si hay una sincronizacion pendiente.
          */
         private boolean HasPendingFirstSync(int userID)
         {
        	 // Reads only the first row matching the user's id or a UserID of 0; a Value of 0
        	 // means pending. With no matching row, or any exception, it returns false.
        	 boolean exists = false;
        	 
        	try
       		{
       			SQLiteDatabase connection = new Connection().GetConnection();
       			
       			Cursor reader = connection.rawQuery("SELECT Value FROM Settings WHERE SettingID = 'FIRSTSYNC' AND (UserID = 0 OR UserID = "+userID+")", null);

				if(reader!=null && reader.moveToFirst())
				{
					int index = reader.getColumnIndex("Value");
					// The value is written as the text "0" or "1"; SQLite's getInt converts it to
					// a number.
					exists = reader.getInt(index) == 0; //A value of 0 means the first sync was not completed.
				}	
				if(reader!=null) reader.close();
       		}
        	catch (Exception e) 
			{
        		ExceptionsManager.Publish(e, this.getClass().getName(), "HasPendingFirstSync");	
			}
			
			return exists;
         }
         
         /**
          * Actualiza/Inserta el estado de la primera sincronizacion.
          * @param userID id del usuario.
          * @param confirmed indica si se sincronizaron todos los parametros iniciales correctamente o no. True indica que SI.
          * @return True si la operacion fue exitosa.
          */
         private boolean UpdateFirstSync(int userID, boolean confirmed)
         {
        	 // Upserts the FIRSTSYNC row: when any row matches the same condition as
        	 // HasPendingFirstSync, every match is updated and its UserID set to userID; otherwise
        	 // a new row is inserted. Returns true unless insert returns -1 or an exception is
        	 // published.
        	 boolean exists = false;
        	 
        	try
       		{
        		SQLiteDatabase connection = new Connection().GetConnection();
        		
				String currentDateTime = DateTimeFunctions.GetUTCDateTimeAsString();
 				boolean result;
				long longResult;
										 
				//Define values to be set
			    ContentValues values = new ContentValues();
			    values.put("SettingID", "FIRSTSYNC");
			    values.put("CompanyID", 0);
			    values.put("UserID", userID);
			    values.put("Value", confirmed? "1" : "0");//Note: Once the setting value is set to 1 means the application can operate the 1st synchronization successfully.
			    values.put("Uploaded", 1);
			    values.put("UpdatedOn", currentDateTime);
			        
			    //Check its Existence to know what type of action should be perform
			    String where = "SettingID = 'FIRSTSYNC' AND (UserID = 0 OR UserID = "+userID+")";
			    String sql = "SELECT Count(1) rows FROM Settings WHERE "+ where;
			    Cursor cursor_Exists = connection.rawQuery(sql, null);
				// A COUNT query always yields one row, so moveToNext lands on it and the count
				// decides between update and insert.
				boolean recordExists = cursor_Exists!=null && cursor_Exists.moveToNext() && cursor_Exists.getInt(cursor_Exists.getColumnIndex("rows")) > 0;
				cursor_Exists.close();
			    
			    if(recordExists)//Update
			    {
			    	longResult = connection.update("Settings", values, where, null);
			        result = longResult!=-1;
			    }
			    else//Create
			    {
			    	longResult = connection.insert("Settings", null, values);
			        result = longResult!=-1;
			    }
				    
				exists = result;
       		}
        	catch (Exception e) 
			{
        		ExceptionsManager.Publish(e, this.getClass().getName(), "RegisterRequestFirstSync");	
			}
			
			return exists;
         }         
         
         /**
          * Runs on the UI thread with the title and message that FirstSynchronization publishes,
          * in that order.
          */
         @Override
         protected void onProgressUpdate(String... values) 
         {
        	 try
        	 {
                 super.onProgressUpdate(values);
                 progressDialog.setTitle(values[0]);
                 progressDialog.setMessage(values[1]);	  
        	 }
        	 catch(Exception ex)
        	 {
        		 Log.i("Login.OnProgressUpdate", ex.getMessage());
        	 }
        	 finally
        	 {
        		 Log.i("Login.OnProgressUpdate", "" + values[0]);
        	 }
         } 
         
         /**
          * Runs on the UI thread. On Ok it saves or clears credentials, marks the Registry as
          * logged in, records the login action, raises a LOGIN GPS event or stores it when
          * GpsAgent has no instance, starts a sync in a thread and replaces this screen with
          * MainView. Any other code shows the server's text for ServerMessage, otherwise the
          * code's friendly message.
          */
         @Override
         protected void onPostExecute(Integer result)
         {
        	 try
        	 {
	             super.onPostExecute(result);
	             beApiResponse.enumResponseCode responseCode = beApiResponse.enumResponseCode.fromInteger(result);
	             
	     		 //Verify the connection response            	
	             if(responseCode == beApiResponse.enumResponseCode.Ok)
	             {
	            	  //Maintain the login Information.
	                  ManageCredentials();
	                  
	                  // Safe to dereference user here because an Ok code is returned only after
	                  // user was set.
	                  Registry.GetInstance().LoggedIn(user.UserID, user.CompanyID, user.Token, Login.this);
	                                 	                  
	                  //---------------------------------------------------------------------
					  //Register the login mobile action.
					  daGeneral mobileActionsGeneral = new daGeneral();
					  mobileActionsGeneral.MobileActionInsert(4, null);
					  //---------------------------------------------------------------------

					  GpsAgent agent = GpsAgent.GetInstance();
					  if(agent!=null)
						  agent.GenerateEvent(GpsAgent.enumGPSEvent.LOGIN);
					  else
						  GpsAgent.Temp_GpsEvent = GpsAgent.enumGPSEvent.LOGIN;
	
					  SyncAgent sync = SyncAgent.GetInstance();
					  if(sync!=null) sync.SyncNowInThread();//Non Blocking.
					  
					  final Intent intent = new Intent(Login.this, MainView.class);
					  startActivity(intent);
					  finish();
		           }
		           else
		           {
		        	   if(responseCode == beApiResponse.enumResponseCode.ServerMessage && !serverMessage.equals(""))
		        		   showMsg(currentContext, getString(R.string.message), serverMessage, getString(R.string.btn_ok));
		        	   else
		        		   showMsg(currentContext, getString(R.string.message), responseCode.getCodeFriendlyMessage(), getString(R.string.btn_ok));	
		           }                          
	        } 
	        catch (Exception e) 
	        {
				Log.i("Login.onPostExecute", e.getMessage());
			}
        	finally 
         	{
 				// In finally so the dialog closes on both outcomes and after an exception.
 				try{ if(progressDialog!=null) progressDialog.dismiss(); }catch(Exception ex){}	
 			}          
        }        
    }		
}
