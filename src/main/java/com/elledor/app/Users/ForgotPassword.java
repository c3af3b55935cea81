/*
 * Screen where the user asks for a password reset code by email. The send button rejects a blank
 * email, then runs AsyncTask_ForgotPassword. That task posts a FORGOTPASSWORD request through
 * MobileSync on a background thread and reads a numeric result from the first response row. On
 * result 1 it opens ForgotPasswordVerificationCode with verificationCodeSent set and closes
 * itself; a failed call shows its error, and any other result shows the not-exists message. The
 * "have code" label skips the request and goes straight to the verification screen.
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
import android.widget.TextView;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumDataType;
import core.sync.MobileSync;
import core.sync.beApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPassword extends ActivityGenerics {
    private EditText tbxEmail;
    private Button btnSend;
    private TextView lblHaveCode;

	/**
	 * This only turns on the Up arrow in the action bar; no menu is inflated, and returning true
	 * lets the bar show.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    /**
     * The Up arrow just finishes this screen. Every item is reported as handled, including ones
     * that match nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is built.
        setTheme(R.style.MyTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgotpassword);

        InitControls();
    }

    private void InitControls()
    {
        // A failure while binding views is swallowed, which leaves the screen without its
        // listeners instead of crashing.
        try
        {
            tbxEmail = (EditText) findViewById(R.id.tbxEmail);
            btnSend = (Button) findViewById(R.id.btnSend);
            lblHaveCode = (TextView) findViewById(R.id.lblHaveCode);

            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSend_OnClick();
                }
            });

            lblHaveCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When viewClick.Clickable() returns false, the tap is ignored.
                    if (!viewClick.Clickable()) return;

                    Intent intNext = new Intent(ForgotPassword.this, ForgotPasswordVerificationCode.class);
                    startActivity(intNext);

                    // Finishing removes this screen from the back stack, so Back from the
                    // verification screen does not come back here.
                    finish();
                }
            });

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        catch (Exception ignored)
        {

        }
    }

    public void btnSend_OnClick()
    {
        try
        {
            // After trimming, a blank email is rejected; no other format check happens before the
            // request.
            if (tbxEmail.getText().toString().trim().equals(""))
            {
                showMsg(this, getString(R.string.required), getString(R.string.email_required), getString(R.string.btn_ok));

                return;
            }

            // The activity is passed as the task's Context and is kept for the messages in
            // onPostExecute.
            new AsyncTask_ForgotPassword().execute(this);
        }
        catch (Exception ePrc)
        {
            showMsg(this, getString(R.string.message), ePrc.getMessage(), "OK");
        }
    }

    private class AsyncTask_ForgotPassword extends AsyncTask<Context, String, Integer> {
        private Context currentContext;
        private String errorMessage;

        @Override
        protected void onPreExecute() {
            // progressDialog is the inherited field; onPostExecute dismisses it in its finally
            // block.
            progressDialog = ProgressDialog.show(ForgotPassword.this, getString(R.string.forgotpassword), getString(R.string.processing), true);
        }

        @Override
        protected Integer doInBackground(Context... contextoActual) {
            int iResult = 0;

            try {
                // Contexto general de la app.
                Registry.GetInstance();

                currentContext = contextoActual[0];

                JSONObject jsonData = new JSONObject();
                jsonData.put("tkn", "public");
                jsonData.put("key", "FORGOTPASSWORD");
                // f1 carries the trimmed email; the EditText is only read here, from the
                // background thread.
                jsonData.put("f1", tbxEmail.getText().toString().trim());
                jsonData.put("id", "-1");
                jsonData.put("lan", getString(R.string.currentLanguage));

                // A response that is not Ok, or that cannot be read, sets errorMessage. An Ok response
                // with no rows leaves iResult at 0.
                beApiResponse respCall = new MobileSync().RestCall("Devices", "GetModuleInfo", jsonData, enumDataType.JSONArrayValue);

                if (respCall.Code == beApiResponse.enumResponseCode.Ok)
                {
                    JSONArray jsonItem = (JSONArray)respCall.Data;

                    if (jsonItem.length() > 0)
                    {
                        JSONObject jsonItem01 = jsonItem.getJSONObject(0);

                        // A missing "result" key throws into the catch below, so errorMessage is set.
                        iResult = jsonItem01.getInt("result");
                    }
                }
                else
                {
                    // A ServerMessage response shows the server's own text; any other non-Ok code
                    // shows that code's friendly message.
                    errorMessage = respCall.Code == beApiResponse.enumResponseCode.ServerMessage ? respCall.Message : respCall.Code.getCodeFriendlyMessage();
                }
            } catch (Exception e) {
                ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground");
                // This replaces any earlier error, so onPostExecute shows a message after every
                // exception.
                errorMessage = beApiResponse.enumResponseCode.FailedProcessingData.getCodeFriendlyMessage();

                // This retitles the progress dialog through onProgressUpdate, with "MSG" as the
                // title and "1003" as the message.
                publishProgress(new String[]{"MSG", Integer.toString(1003)});
            }

            // iResult stays 0 on any failure or empty response, which onPostExecute treats as a
            // value other than 1.
            return iResult;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                super.onProgressUpdate(values);

                // values[0] becomes the title and values[1] the message; a shorter array throws
                // and is only logged.
                progressDialog.setTitle(values[0]);
                progressDialog.setMessage(values[1]);
            } catch (Exception e) {
                Log.i("Login.OnProgressUpdate", e.getMessage());
            } finally {
                Log.i("Login.OnProgressUpdate", String.valueOf(values[0]));
            }
        }

        @Override
        protected void onPostExecute(Integer iResult) {
            try {
                super.onPostExecute(iResult);

                // A failed call shows its error. Any other value than 1 shows the not-exists message.
                if (errorMessage != null)
                {
                    showMsg(ForgotPassword.this, getString(R.string.message), errorMessage, getString(R.string.btn_ok));
                }
                else if (iResult != 1)
                {
                    // currentContext is the activity passed to execute, so this dialog attaches to
                    // the same screen.
                    showMsg(currentContext, getString(R.string.forgotpassword), getString(R.string.verificationcode_doesnotexists), getString(R.string.btn_ok));
                }
                else
                {
                    // Enviamos al siguiente paso.
                    Intent intNext = new Intent(ForgotPassword.this, ForgotPasswordVerificationCode.class);
                    // This extra is set only on this path; opening the next screen from the label
                    // sends no such extra.
                    intNext.putExtra("verificationCodeSent", true);
                    startActivity(intNext);

                    finish();
                }
            } catch (Exception e) {
                Log.i("Login.onPostExecute", e.getMessage());
            } finally {
                // The dialog is closed in finally so it goes away whichever branch ran, and a
                // failing dismiss is ignored.
                try { if (progressDialog != null) progressDialog.dismiss(); } catch (Exception ignored1) {  }
            }
        }
    }
}
