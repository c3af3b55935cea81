/*
 * Lets a user enter the verification code for a password reset and checks it with a remote call
 * before going on. onCreate sets the theme and layout, then InitControls may show a notice that a
 * code was sent and wires the send button. btnSend_OnClick rejects a blank code; otherwise
 * AsyncTask_VerificationCode sends the trimmed code in the background. Its onPostExecute turns the
 * integer result into a message or, on a match, opens ForgotPasswordReset with the code and closes
 * this screen. The task shows the progressDialog field it shares with the activity, and dismisses
 * it at the end.
 */
package com.elledor.app.Users;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumDataType;
import core.sync.MobileSync;
import core.sync.beApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordVerificationCode extends ActivityGenerics
{
	private Button btnSend;
	private EditText tbxVerificationCode;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//muestra el ← como botón para ir atrás, en el actionbar
		// Returning true lets the action bar show; no menu items are inflated, so the up arrow is
		// the only action.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every item is reported as handled, but only the up arrow acts: it closes this screen and
		// returns to the one below it.
		if(item.getItemId() == android.R.id.home)
			finish();//finaliza la actividad actual
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate and setContentView so the inflated views take it.
		setTheme(R.style.MyTheme_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpasswordverificationcode);
		InitControls(savedInstanceState);
	}

	private void InitControls(Bundle savedInstanceState)
	{
		try
		{
			// A null bundle means a fresh start, so the code-sent notice appears once and not
			// again when the activity is recreated, such as after rotation.
			if(savedInstanceState == null)
			{
				Bundle extras = getIntent().getExtras();
				// The extra must exist and be true; a missing or false extra shows nothing.
				if((extras != null) && extras.containsKey("verificationCodeSent") && extras.getBoolean("verificationCodeSent") == true)
					showMsg(this,
						getString(R.string.verificationcode_sent),
						getString(R.string.verificationcode_sent_message),
						getString(R.string.btn_ok)
					);
			}

			tbxVerificationCode = (EditText) findViewById(R.id.tbxVerificationCode);
			btnSend = (Button) findViewById(R.id.btnSend);

			btnSend.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{btnSend_OnClick();}
			});


			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//oculta el teclado al abrir la pantalla
		}
		catch(Exception e) {}
	}

	//region Events
	public void btnSend_OnClick()
	{
		try
		{
			// Text of only spaces counts as blank, so "  " brings up the required message and no
			// request is made.
			if(tbxVerificationCode.getText().toString().trim().equals(""))
				showMsg(this,
					getString(R.string.required),
					getString(R.string.verificationcode_required),
					getString(R.string.btn_ok)
				);
			else
				new AsyncTask_VerificationCode().execute(this);
		}
		catch (Exception ex)
		{showMsg(this, getString(R.string.message), ex.getMessage(), "OK");}
	}
	//endregion

	//region AsyncTask_VerificationCode
	private class AsyncTask_VerificationCode  extends AsyncTask<Context, String, Integer>
	{
		/**
		 * Set only after an Ok reply with at least one row; holds that first row.
		 */
		private JSONObject jsonData;
		/**
		 * The activity passed to execute, used as the parent of the result messages.
		 */
		private Context currentContext;
		/**
		 * Filled only on the -1 paths and read by case -1 in onPostExecute.
		 */
		private String errorMessage;

		/**
		 * Runs on the UI thread before the request; the indeterminate dialog is closed in the
		 * finally block of onPostExecute.
		 */
		@Override
		protected void onPreExecute()
		{progressDialog = ProgressDialog.show(ForgotPasswordVerificationCode.this, getString(R.string.forgotpassword), getString(R.string.processing), true);}

		@Override
		protected Integer doInBackground(Context... params)
		{
			// 0 stays when the reply is Ok but has no rows, so an empty result reads as an unknown
			// code.
			int returnedValue = 0;//código de usuario no existe

			try
			{
				Registry.GetInstance();
				currentContext = params[0];

				// tkn and id are fixed, key selects the verification action, f1 carries the
				// trimmed code and lan the app's language string.
				JSONObject wsParams = new JSONObject();
				wsParams.put("tkn", "public");
				wsParams.put("key", "VERIFICATECODE");
				wsParams.put("f1", tbxVerificationCode.getText().toString().trim());
				wsParams.put("id", "-1");
				wsParams.put("lan", getString(R.string.currentLanguage));

				MobileSync mobileSync = new MobileSync();
				// The reply is requested as a JSON array; an Ok reply's Data is cast to JSONArray
				// below.
				beApiResponse wsApiResponse = mobileSync.RestCall("Devices", "GetModuleInfo", wsParams, enumDataType.JSONArrayValue);

				if(wsApiResponse.Code == beApiResponse.enumResponseCode.Ok)//recibió un ok desde el ws. Continuar
				{
					JSONArray dataObjects = (JSONArray)wsApiResponse.Data;
					if(dataObjects.length() > 0)
					{
						jsonData = dataObjects.getJSONObject(0);//el primer objeto JSON
						// Besides -1 (failed request), onPostExecute handles only 0 (no such code), 1 (valid) and 2 (expired).
						// Any other value shows no message, and the dialog is still dismissed.
						returnedValue = jsonData.getInt("result");//resultado de la verificación
					}
				}
				else
				{
					// A ServerMessage reply shows the server's own text; any other failing code
					// shows the friendly text for that code.
					errorMessage = wsApiResponse.Code == beApiResponse.enumResponseCode.ServerMessage ? wsApiResponse.Message : wsApiResponse.Code.getCodeFriendlyMessage();
					returnedValue = -1;
				}
			}
			catch (Exception ex)
			{
				ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "doInBackground");
				// The progress dialog shows "MSG" as its title and "1003" as its message. As for a
				// response that is not Ok, the return value is -1, so the error is shown instead of
				// "code does not exist".
				publishProgress("MSG", "1003");
				errorMessage = beApiResponse.enumResponseCode.FailedProcessingData.getCodeFriendlyMessage();
				returnedValue = -1;
			}

			return returnedValue;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			try
			{
				super.onProgressUpdate(values);
				// values[0] becomes the title and values[1] the message, the order publishProgress
				// uses in doInBackground.
				progressDialog.setTitle(values[0]);
				progressDialog.setMessage(values[1]);
			}
			catch (Exception ex)
			{Log.i("Login.OnProgressUpdate", ex.getMessage());}
			finally
			{Log.i("Login.OnProgressUpdate", String.valueOf(values[0]));}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				super.onPostExecute(result);

				switch (result)
				{
					case -1:
						showMsg(currentContext, getString(R.string.message), errorMessage, "OK");
						break;
					case 0:
						showMsg(currentContext, getString(R.string.forgotpassword),
							getString(R.string.verificationcode_code_doesnotexists),
							getString(R.string.btn_ok)
						);
						break;
					case 1://1.Código pertenece al usuario
						// On a match the trimmed code goes to ForgotPasswordReset as the
						// verificationCode extra, and finish removes this screen so back does not
						// return to it.
						Intent intent = new Intent(ForgotPasswordVerificationCode.this, ForgotPasswordReset.class);
						intent.putExtra("verificationCode", tbxVerificationCode.getText().toString().trim());
						startActivity(intent);
						finish();
						break;
					case 2:
						showMsg(currentContext, getString(R.string.forgotpassword),
							getString(R.string.verificationcode_expired),
							getString(R.string.btn_ok)
						);
						break;
				}
			}
			catch (Exception e)
			{Log.i("Login.onPostExecute", e.getMessage());}
			finally
			{
				try
				{
					// Dismissing in finally closes the dialog even if showing a message or
					// starting the next screen throws.
					if(progressDialog != null)
						progressDialog.dismiss();
				}
				catch (Exception ex)
				{}
			}
		}
	}
	//endregion

}
