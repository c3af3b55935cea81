package core.general;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.alvatix.R;

import core.exceptions.ExceptionsManager;
import core.utils.CommandProcessor;

import org.json.JSONObject;

/**
 * Handles push messages: "typ" 1 shows a notification, "typ" 2 runs "msg" as a JSON command.
 * "title" is used as notification title or command GUID.
 */
public class GCMNotification extends IntentService {
	
    public static final int iNotificationId = 1504;
    NotificationCompat.Builder builder;

    public GCMNotification() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	try{
	        Bundle extras = intent.getExtras();
		
			if (!extras.isEmpty() && extras.containsKey("typ")){ 	
				String messageType = extras.get("typ").toString();
				String message = extras.get("msg").toString();
				String Guid = extras.get("title").toString();
				// "exp" is compared with the clock in seconds, so it is epoch seconds; missing or
				// empty leaves 0, which never expires. Example: exp "100" is dropped once the
				// clock passes second 100.
				long expires = 0; //0-> unlimited
				
				if (extras.containsKey("exp")){
					String exp = extras.getString("exp");
					if (!exp.equals(""))
						expires = Long.parseLong(exp);
				}
				
				if (expires == 0 || expires > System.currentTimeMillis() / 1000){				
					if (messageType.equals("1")){//Notification
						sendNotification(Guid,message);
					}else if (messageType.equals("2")){//Command					
						beCommand cmd = new beCommand();						
						CommandProcessor cmdProc = new CommandProcessor();
						// msg must be JSON with an integer "cmd" and a string "val"; otherwise the
						// exception is published by the catch below.
						JSONObject jcmd = new JSONObject(message);
						cmd.ID = -1;
						cmd.CommandTypeID = jcmd.getInt("cmd");
						cmd.Command = jcmd.getString("val");
						cmd.CommandGUID = Guid;
						cmd.Source = 2;
						cmdProc.ProcessCommand(cmd);			
					}
				}	
			}       	
	        
	        // Release the wake lock provided by the WakefulBroadcastReceiver.
	        GCMReceiver.completeWakefulIntent(intent);
        }catch(Exception ex){
        	ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onHandleIntent");
        }		

    }

    private void sendNotification(String Guid,String msg) {
    	try{
	        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(getApplicationContext(), Registry.NOTIFICATION_CHANNEL_ID_INFO);

	    	// A content intent is only set when Registry holds a "CurrentContext"; tapping then
	    	// opens that activity's class.
	    	Context currentContext = (Context) Registry.GetInstance().GetAttribute("CurrentContext");
	    	if (currentContext!=null){
				PendingIntent contentIntent = PendingIntent.getActivity(
						this, 
						0,
						new Intent(getApplicationContext(), currentContext.getClass()),
						PendingIntent.FLAG_IMMUTABLE);
	
				mBuilder.setContentIntent(contentIntent);
	    	}
	    	
	        mBuilder.setSmallIcon(R.drawable.vt_icon);
	        mBuilder.setContentTitle(Guid);
	        mBuilder.setContentText(msg);
	
	        mBuilder.setLights(Color.BLUE, 3000, 8000);
	        
	        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = mBuilder.build();		
			// These assignments replace the flags and defaults set by the builder. With defaults 0
			// the system adds no sound or vibration, so both are played by hand below, and only
			// when a context exists.
			n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			n.defaults = 0;
			n.ledOnMS = 3000;n.ledOffMS = 10000;

			if (currentContext != null){
			    Vibrator v = (Vibrator) currentContext.getSystemService(Context.VIBRATOR_SERVICE);
			    v.vibrate(1000);    
			
			    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			    Ringtone r = RingtoneManager.getRingtone(currentContext, notificationSound);
			    r.play();
			}
	
			// The id is fixed, so each new notification replaces the previous one.
			mNotifyMgr.notify(iNotificationId, n);
			
    	}catch(Exception ex){
    		ExceptionsManager.Publish(ex, getClass().getSimpleName(), "sendNotification");
    	}
    	
    }           
}
