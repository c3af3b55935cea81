/*
 * Final step of the password reset. The user enters and confirms a new password, which is sent
 * with the verification code taken from the launching Intent. If the Intent carries extras without
 * a non-empty verificationCode, or if the activity is recreated from saved state, the screen
 * closes. After the local checks, AsyncTask_ResetPassword encrypts the password, posts a
 * CHANGEPASSWORD request through MobileSync and reads a result code from the first row. Result 1
 * shows a toast, sets ForceOnlineLogin and closes; 2 reports an expired code; any other value
 * shows the server's message or a generic failure.
 */
package com.elledor.app.Users;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumDataType;
import core.security.Encryption;
import core.sync.MobileSync;
import core.sync.beApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordReset extends ActivityGenerics {
    private EditText tbxNewPassword;
    private EditText tbxConfirmPassword;
    private Button btnSend;

    /**
     * verificationCode stays null when the Intent has no extras, because only a present bundle is
     * read.
     */
    private String verificationCode;

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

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
        setTheme(R.style.MyTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgotpasswordresetpassword);

        InitControls(savedInstanceState);
    }

    private void InitControls(Bundle savedInstanceState)
    {
        try
        {
            // A restored instance is finished at once instead of being rebuilt, so the code and
            // the fields are never recovered after recreation.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // A missing key yields "", which the next check treats like an empty code, so
                    // the screen finishes.
                    verificationCode = extras.containsKey("verificationCode") ? extras.getString("verificationCode") : "";

                    if (verificationCode.equals(""))
                    {
                        // finish() does not stop this method: the views below are still bound
                        // before the activity closes.
                        finish();
                    }
                }

                tbxNewPassword = (EditText) findViewById(R.id.tbxNewPassword);
                tbxConfirmPassword = (EditText) findViewById(R.id.tbxConfirmPassword);
                btnSend = (Button) findViewById(R.id.btnSend);

                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnSend_OnClick();
                    }
                });

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                finish();
            }
        }
        catch (Exception ignored)
        {

        }
    }

    public void btnSend_OnClick()
    {
        try
        {
            // The checks run in order: new password blank, confirmation blank, mismatch after
            // trimming, then inner spaces. The first failure shows its message and stops. Trimming
            // drops leading and trailing spaces instead of rejecting them, so " abc " and "abc"
            // match and "abc" is sent.
            if (tbxNewPassword.getText().toString().trim().equals(""))
            {
                showMsg(this, getString(R.string.required), getString(R.string.resetpassword_newpassword_required), getString(R.string.btn_ok));

                return;
            }

            if (tbxConfirmPassword.getText().toString().trim().equals(""))
            {
                showMsg(this, getString(R.string.required), getString(R.string.resetpassword_confirmpassword_required), getString(R.string.btn_ok));

                return;
            }

            if (!tbxNewPassword.getText().toString().trim().equals(tbxConfirmPassword.getText().toString().trim()))
            {
                showMsg(this, getString(R.string.required), getString(R.string.resetpassword_match_required), getString(R.string.btn_ok));

                return;
            }

            // Only spaces inside the trimmed text reach this check; for example "ab cd" is
            // rejected.
            if (tbxNewPassword.getText().toString().trim().contains(" "))
            {
                showMsg(this, getString(R.string.msg_invalid_value), getString(R.string.resetpassword_newpassword_nospaces), getString(R.string.btn_ok));

                return;
            }

            new AsyncTask_ResetPassword().execute(this);
        }
        catch (Exception ePrc)
        {
            showMsg(this, getString(R.string.message), ePrc.getMessage(), "OK");
        }
    }

    private class AsyncTask_ResetPassword extends AsyncTask<Context, String, Integer> {
        private Context currentContext;
        /**
         * Holds the first response row so onPostExecute can read serverMessage. It stays null when
         * the call fails or returns no rows.
         */
        private JSONObject jsonData;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ForgotPasswordReset.this, getString(R.string.forgotpassword), getString(R.string.processing), true);
        }

        @Override
        protected Integer doInBackground(Context... contextoActual) {
            int iResult = 0;

            try {
                // Contexto general de la app.
                Registry.GetInstance();

                currentContext = contextoActual[0];

                // The trimmed password is encrypted before it goes into the request; the plain
                // text is never put in jsonData.
                String strPasswordEncrypt = new Encryption().Encrypt(tbxNewPassword.getText().toString().trim());

                // This local shadows the field of the same name; the field is set only from the
                // response row below.
                JSONObject jsonData = new JSONObject();
                jsonData.put("tkn", "public");
                jsonData.put("key", "CHANGEPASSWORD");
                // f1 carries the verification code from the Intent, and f2 carries the encrypted
                // password.
                jsonData.put("f1", verificationCode);
                jsonData.put("f2", strPasswordEncrypt);
                jsonData.put("id", "-1");
                jsonData.put("lan", getString(R.string.currentLanguage));

                beApiResponse respCall = new MobileSync().RestCall("Devices", "GetModuleInfo", jsonData, enumDataType.JSONArrayValue);

                // Unlike ForgotPassword, a non-Ok response records no error here. iResult stays 0
                // and falls to the generic branch of onPostExecute.
                if (respCall.Code == beApiResponse.enumResponseCode.Ok)
                {
                    JSONArray jsonItem = (JSONArray)respCall.Data;

                    if (jsonItem.length() > 0)
                    {
                        JSONObject jsonItem01 = jsonItem.getJSONObject(0);
                        this.jsonData = jsonItem01;

                        iResult = jsonItem01.getInt("result");
                    }
                }
            } catch (Exception e) {
                ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "doInBackground");

                // This retitles the progress dialog to "MSG" with "1003" as its message before
                // onPostExecute closes it.
                publishProgress(new String[]{"MSG", Integer.toString(1003)});
            }

            return iResult;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                super.onProgressUpdate(values);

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

                if (iResult != 1)
                {
                    // Result 2 means the code expired. Every other value other than 1, including 0
                    // from a failed call, uses the row's serverMessage when it is present and
                    // non-empty, and otherwise the not-processed message.
                    switch (iResult)
                    {
                        case 2:
                        {
                            showMsg(currentContext, getString(R.string.forgotpassword), getString(R.string.verificationcode_expired), getString(R.string.btn_ok));
                            break;
                        }
                        default:
                        {
                            if (this.jsonData != null && this.jsonData.has("serverMessage") && !this.jsonData.getString("serverMessage").equals(""))
                            {
                                showMsg(currentContext, getString(R.string.forgotpassword), this.jsonData.getString("serverMessage"), getString(R.string.btn_ok));
                            }
                            else
                            {
                                showMsg(currentContext, getString(R.string.forgotpassword), getString(R.string.verificationcode_notprocessed), getString(R.string.btn_ok));
                            }

                            break;
                        }
                    }
                }
                else
                {
                    // On success a long toast is shown through Registry, and ForceOnlineLogin is
                    // written to the default shared preferences; apply() stores it asynchronously.
                    Registry.GetInstance().ShowToast(getString(R.string.passwordchanged_successfully), Toast.LENGTH_LONG);

                    // Forzar login Online.
                    PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance()).edit().putBoolean("ForceOnlineLogin", true).apply();

                    finish();
                }
            } catch (Exception e) {
                Log.i("Login.onPostExecute", e.getMessage());
            } finally {
                // The dialog is closed in finally so it goes away on every path, and a failing
                // dismiss is ignored.
                try { if (progressDialog != null) progressDialog.dismiss(); } catch (Exception ignored1) {  }
            }
        }
    }
}
