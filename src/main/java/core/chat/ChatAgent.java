/*
 * Runs as an Android service that stores itself in a static field when created, so other code can
 * reach the live instance through GetInstance. It clears that field when destroyed. It accepts no
 * binding, and the start mode it returns asks the system to restart it and redeliver the last
 * intent if the process is killed.
 */
package core.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import core.exceptions.ExceptionsManager;

public class ChatAgent extends Service{
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
     */
    private static ChatAgent chatAgent;
    public static final String BROADCAST_ACTION_TRACKING = "core.chat.chatagent_tracking";
    public static final String BROADCAST_ACTION_MSG = "core.chat.chatagent_msg";

    //region Activity Events
    @Override
    public void onCreate()
    {
        try{
            super.onCreate();
            chatAgent = this;
        }catch(Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onCreate");
        }
    }

    public void StopService(){
        try{
            stopSelf();
        }catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "StopService");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy(){
        try{
            // The check stops an older instance that is destroyed late from wiping the reference
            // to a newer one.
            if (chatAgent == this) {
                chatAgent = null;
            }
            super.onDestroy();
        }catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onDestroy");
        }
    }
    //endregion

    public void StartSockets(int groupId){
    }

    public static ChatAgent GetInstance()
    {
        return chatAgent;
    }

    private void Connect( int groupId){
    }

    private void Subscribe(){
    }

    private void SubscribeTracking(){
    }
}
