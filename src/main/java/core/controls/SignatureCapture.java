/*
 * Collects a handwritten signature plus a typed name and returns them to the caller. A
 * SignatureView fills the content layout and is given a callback that enables OK, which starts
 * disabled and is disabled again by Clear. OK validates the name, gets the signature bytes from
 * SignatureView and returns them with the name, a GUID and an optional PT under
 * enumActivityResult.UPDATED, while Cancel returns RESULT_CANCELED. Incoming extras can prefill
 * the GUID, PT, name and an earlier signature.
 */
package core.controls;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvatix.R;

import core.exceptions.ExceptionsManager;
import core.general.enumActivityResult;

import java.util.UUID;

public class SignatureCapture extends Activity
{
    private Button btnClear, btnOk, btnCancel;
    private RelativeLayout mContent;
    private SignatureView mSignature;
    private EditText tbxPrintName;
    /**
     * Passed through: read from the "PT" extra and added to the result only when non-empty.
     */
    private String PT = "";
    /**
     * Identifies the signature in the result; taken from the "GUID" extra when given and
     * non-empty, otherwise a new random UUID.
     */
    private String resourceGUID = "";

    private View mView;
    private Handler.Callback signedCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.signaturecapture);

        InitControls();
    }


    private void InitControls()
    {
        try
        {
            mContent = (RelativeLayout)findViewById( R.id.relativeLayout );
            btnClear = (Button)findViewById( R.id.btnClear );
            btnOk = (Button)findViewById( R.id.btnOk );
            btnCancel = (Button)findViewById( R.id.btnCancel );
            tbxPrintName = (EditText)findViewById( R.id.tbxPrintName );

            // Handed to SignatureView; whenever it is invoked it enables OK, and returning true
            // marks the message as handled.
            signedCallback = new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    try
                    {
                        btnOk.setEnabled(true);
                    }
                    catch (Exception ex)
                    {
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "handleMessage");
                    }

                    return true;
                }
            };

            mSignature = new SignatureView(SignatureCapture.this, null, mContent, signedCallback);
            mContent.addView(mSignature, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // OK starts disabled, so an empty pad can't be confirmed before the callback fires.
            btnOk.setEnabled(false);
            mView = mContent;

            btnClear.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    mSignature.clear();
                    btnOk.setEnabled(false);
                }
            });


            btnOk.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // captureSignature returns true on error, so the result is built only when the
                    // name check passes.
                    boolean error = captureSignature();
                    if(!error)
                    {
                        mView.setDrawingCacheEnabled(true);

                        final byte[] bytes = mSignature.GetSignature(mView);

                        // Save the bitmap bytes
                        Bundle b = new Bundle();

                        b.putByteArray("Signature", bytes);
                        b.putString("PrintName", tbxPrintName.getText().toString());
                        b.putString("GUID", resourceGUID);
                        // PT is left out of the result rather than sent as an empty string.
                        if(!PT.equals(""))
                            b.putString("PT", PT);

                        Intent intent = new Intent ();
                        intent.putExtras(b);
                        setResult(enumActivityResult.UPDATED.getValue(), intent);
                        finish();
                    }
                }
            });


            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent ();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });


            // In case we need to load a previous signature
            final Bundle b = getIntent().getExtras();
            if(b != null)
            {
                try
                {
                    // If "GUID" is present with a null value, equals throws; the catch publishes
                    // it, the rest of the prefill is skipped and resourceGUID stays empty.
                    if(b.containsKey("GUID") && !b.getString("GUID").equals(""))
                        this.resourceGUID = b.getString("GUID");
                    else
                        this.resourceGUID = UUID.randomUUID().toString();

                    if(b.containsKey("PT"))
                        PT = b.getString("PT");

                    if(b.containsKey("PrintName"))
                    {
                        String printNameStr = b.getString("PrintName");
                        this.tbxPrintName.setText(printNameStr);
                    }

                    // A "Signature" key takes precedence over "LocalPath" even when its value is
                    // empty, in which case nothing is loaded.
                    if(b.containsKey("Signature"))
                    {
                        String signatureStr = b.getString("Signature");
                        if (!signatureStr.equals(""))
                        {
                            mSignature.SetSignature(mView, signatureStr);
                            mView.invalidate();
                        }
                    }
                    else if(b.containsKey("LocalPath"))
                    {
                        String localPath = b.getString("LocalPath");
                        if (!localPath.equals(""))
                            mSignature.SetSignaturePath(mView, localPath);
                    }
                }
                catch (Exception ex)
                {
                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreate");
                }
            }
            else
            {
                this.resourceGUID = UUID.randomUUID().toString();
            }
        }
        catch (Exception ex)
        {

        }
        finally
        {
            // Keep the soft keyboard hidden
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * Validates the form and returns true when there is a problem, showing all messages in one
     * short toast; the only check is that the printed name is not empty.
     */
    private boolean captureSignature()
    {
        boolean error = false;
        String errorMessage = "";

        String nameStr = this.tbxPrintName.getText().toString();

        // Only an exactly empty name fails; a name made of spaces passes.
        if(nameStr.equalsIgnoreCase("")) {
            errorMessage = errorMessage + "Please enter your Name\n";
            error = true;
        }

        if(error){
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 105, 50);
            toast.show();
        }

        return error;
    }



}
