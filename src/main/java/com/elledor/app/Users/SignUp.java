/*
 * Collects a new user's details, checks the required ones and sends them for registration in the
 * background. onCreate applies the theme and layout, then InitControls finds the fields, hides the
 * postal code for most locales and wires the sign-up button and the privacy-policy link.
 * btnSignUp_OnClick validates and starts AsyncTask_SignUp, whose doInBackground calls
 * brUsers.SignUp with the device ID and the trimmed field texts and returns the response code as
 * an integer. onPostExecute maps that code to a confirmation dialog or an error message, then
 * dismisses the shared progressDialog.
 */
package com.elledor.app.Users;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.general.Registry;
import core.sync.beApiResponse;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class SignUp extends ActivityGenerics
{
	private Button btnSignUp;
	private EditText tbxFirstName;
	private EditText tbxLastName;
	private EditText tbxEmail;
	private EditText tbxPhone;
	private EditText tbxCompany;
	private EditText tbxJobTitle;
	private EditText tbxPostalCode;
	private TextView lblPrivacyPolicy;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//muestra el ← como botón para ir atrás, en el actionbar
		// Returning true shows the action bar; no items are inflated, so the up arrow is the only
		// action.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any item counts as handled, but only the up arrow closes the screen.
		if(item.getItemId() == android.R.id.home)
			finish();//finaliza la actividad actual
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate and setContentView so the inflated layout uses this theme.
		setTheme(R.style.MyTheme_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		InitControls();
	}

	private void InitControls()
	{
		try
		{
			tbxFirstName = (EditText) findViewById(R.id.tbxFirstName);
			tbxLastName = (EditText) findViewById(R.id.tbxLastName);
			tbxEmail = (EditText) findViewById(R.id.tbxEmail);
			tbxPhone = (EditText) findViewById(R.id.tbxPhone);
			tbxCompany = (EditText) findViewById(R.id.tbxCompany);
			tbxJobTitle = (EditText) findViewById(R.id.tbxJobTitle);
			tbxPostalCode = (EditText) findViewById(R.id.tbxPostalCode);
			lblPrivacyPolicy = (TextView) findViewById(R.id.lblPrivacyPolicy);
			btnSignUp = (Button) findViewById(R.id.btnSignUp);

			//Si el usuario está en USA o Canadá mostrar el campo ZIP.: inicio
			final Locale locale = Locale.getDefault();
			// Locale.US and Locale.CANADA are en_US and en_CA, so the match is exact: fr_CA or
			// es_US hide the field just as de_DE does. A hidden field is still read and sent by
			// doInBackground with whatever text it holds.
			if(!(locale.equals(Locale.US) || locale.equals(Locale.CANADA)))
				tbxPostalCode.setVisibility(View.GONE);
			//Si el usuario está en USA o Canadá mostrar el campo ZIP.: fin

			btnSignUp.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{btnSignUp_OnClick();}
			});

			// Opens the policy page in an app that handles ACTION_VIEW; if none can be started,
			// the exception is dropped and nothing is shown.
			lblPrivacyPolicy.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appvendor.example/privacyPolicy.html"));
						startActivity(browserIntent);
					}
					catch(Exception e) {}
				}
			});

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//oculta el teclado al abrir la pantalla
		}
		catch(Exception e) {}
	}

	//region Events
	public void btnSignUp_OnClick()
	{
		try
		{
			// Checks run in the order first name, last name, email, company, so only the first
			// blank one is reported; phone, job title and postal code may be empty.
			if(tbxFirstName.getText().toString().trim().equals("")) {showMsg(this, getString(R.string.required), getString(R.string.firstname_required), getString(R.string.btn_ok));}
			else if(tbxLastName.getText().toString().trim().equals("")) {showMsg(this, getString(R.string.required), getString(R.string.lastname_required), getString(R.string.btn_ok));}
			else if(tbxEmail.getText().toString().trim().equals("")) {showMsg(this, getString(R.string.required), getString(R.string.email_required), getString(R.string.btn_ok));}
			else if(tbxCompany.getText().toString().trim().equals("")) {showMsg(this, getString(R.string.required), getString(R.string.company_required), getString(R.string.btn_ok));}
			else {new AsyncTask_SignUp().execute(this);}
		}
		catch (Exception ex) {showMsg(this, getString(R.string.message), ex.getMessage(), "OK");}
	}
	//endregion

	//region AsyncTask_SignUp
	private class AsyncTask_SignUp extends AsyncTask<Context, String, Integer>
	{
		/**
		 * The activity passed to execute, used as the parent of error messages.
		 */
		private Context currentContext;
		/**
		 * Read only by case 1004 in onPostExecute.
		 */
		private String serverMessage;

		@Override
		protected void onPreExecute()
		{progressDialog = ProgressDialog.show(SignUp.this, getString(R.string.signup), getString(R.string.signup_processing), true);}

		@Override
		protected Integer doInBackground(Context... params)
		{
			// -1 stays when one of the first four catches runs; no case matches it, so the default
			// sign-up message is shown.
			int returnedValue = -1;//setup de código de error

			try
			{
				currentContext = params[0];

				// Each field is trimmed before sending, and the DeviceID attribute comes from the
				// Registry instance.
				beApiResponse brApiResponse = new brUsers().SignUp(Registry.GetInstance().GetAttributeAsString("DeviceID"),tbxFirstName.getText().toString().trim(),tbxLastName.getText().toString().trim(),tbxEmail.getText().toString().trim(),tbxPhone.getText().toString().trim(),tbxCompany.getText().toString().trim(),tbxJobTitle.getText().toString().trim(),tbxPostalCode.getText().toString().trim());

				// onPostExecute treats 0 (Ok) as success, 1001 as a connectivity failure and 1004 as a
				// server-supplied message. All other codes get the generic message.
				returnedValue = brApiResponse.Code.getValue();//código de error: correcto ó con problemas.
				// Stored whatever the code is, though only the 1004 branch displays it.
				serverMessage = brApiResponse.Message;
			}catch (NullPointerException npe) {Log.e("AsyncTask - ActivityGenerics", npe.getMessage());}
			catch (IllegalAccessException iae) {Log.e("AsyncTask - ActivityGenerics", iae.getMessage());}
			catch (IllegalArgumentException iae) {Log.e("AsyncTask - ActivityGenerics", iae.getMessage());}
			catch (InvocationTargetException ite) {Log.e("AsyncTask - ActivityGenerics", ite.getMessage());}
			catch (Exception ex) {Log.e("AsyncTask - ActivityGenerics", ex.getMessage());publishProgress("MSG", "1003");returnedValue = 1003;}

			// The catch-all path returns 1003 after setting the dialog to MSG and 1003; like -1,
			// it falls to the default case.
			return returnedValue;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			try
			{
				super.onProgressUpdate(values);
				// values[0] is the title and values[1] the message, matching the publishProgress
				// call above.
				progressDialog.setTitle(values[0]);
				progressDialog.setMessage(values[1]);
			}
			catch (Exception ex) {Log.i("Login.OnProgressUpdate", ex.getMessage());}
			finally {Log.i("Login.OnProgressUpdate", String.valueOf(values[0]));}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{
				super.onPostExecute(result);
				switch (result)
				{
					case 0:
						// Success shows a dialog instead of closing at once; only its OK button
						// finishes the activity, so the form stays until the user taps it.
						AlertDialog.Builder alert = new AlertDialog.Builder(SignUp.this);
						alert.setTitle(getString(R.string.signup_title_confirmation));
						alert.setMessage(getString(R.string.signup_msg_confirmation));

						alert.setNeutralButton(
								getString(R.string.btn_ok),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										try {finish();}
										catch(Exception e) {}
									}
								}
						);
						alert.show();
						break;
					case 1001://Error de conectividad.
						// The connectivity text comes from another package's R class, not this
						// app's.
						showMsg(currentContext, getString(R.string.message), getString(com.alvatix.R.string.network_connection_check), getString(R.string.btn_ok));
						break;
					case 1004://mensaje de error enviado por el servidor
						showMsg(currentContext, getString(R.string.message), serverMessage, "OK");
						break;
					default://cualquier otro código de error
						showMsg(currentContext, getString(R.string.signup), getString(R.string.signup_temp_problems), getString(R.string.btn_ok));
						break;
				}
			}
			catch (Exception ex) {}
			finally
			{
				try
				{
					// Runs in finally so the progress dialog closes even if building or showing a
					// message throws.
					if(progressDialog != null)
						progressDialog.dismiss();
				}
				catch (Exception ex) {}
			}
		}
	}
	//endregion
}
