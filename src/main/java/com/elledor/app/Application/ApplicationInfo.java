package com.elledor.app.Application;

import android.content.Context;

import com.elledor.app.R;

import core.general.CoreAppInfo;
import core.general.Registry;

public class ApplicationInfo extends CoreAppInfo
{

	/**
	 * Any exception is swallowed, leaving only the fields set before the failure.
	 */
	public ApplicationInfo()
	{
		try
		{
			//URL WS REST
			Registry reg = Registry.GetInstance();
			Context context = reg.getApplicationContext();
			
			// Needs the Registry to already hold the application context.
			RESTURL = context.getString(R.string.app_restURL);

			//ID de la aplicacion
			APPLICATIONID = 3;
			
			//Definicion de objetos propios del proyecto General
			DATABASE_CLASS = "com.elledor.app.Application.DBConstructor";	
			// These class names are plain strings, so renaming or moving the classes will not
			// update them.
			MAP_CLASS = "com.elledor.app.Maps.Google.MapsActivity";
			APPLICATION_COMMAND_CLASS = "com.elledor.app.Application.AppCommandProcessor";

			//Defaults
			DEFAULT_TRACKING_STARTED = true;
			DEFAULT_TRACKING_ONLOGOUT = false;
			DEFAULT_TRACKING_SAVE = true;

			DEFAULT_SERVERIP = "203.0.113.4";
			DEFAULT_SERVERPORT = 10300;

			DEFAULT_SYNC_STARTED = true;

			//Push Notifications
			ENABLED_PUSH_NOTIFICATIONS = true;
			
			//Habilita el Bluetooth
			ENABLED_BLUETOOTH = false;

			//Habilitar la opcion de video
			ENABLED_VIDEO = false;
			
			//Guardar automaticamente las respuestas
			SAVE_DRAFT = false;
			
			//Aplicar las configuraciones iniciales
			ApplySettings();
		}
		catch(Exception ex)
		{
		}
	}
	

}
