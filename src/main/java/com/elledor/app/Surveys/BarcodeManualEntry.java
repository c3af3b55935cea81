/*
 * Shows a dialog where the user types a barcode instead of scanning it. The caller must set
 * jsonParams before OK is pressed, and its "fty" value picks one of three destinations: a search
 * field on the host activity, the TagUID key in jsonParams itself, or an answer button on the host
 * activity identified by "eid". onCreateDialog builds the dialog with an empty positive handler,
 * and onStart replaces that handler so an invalid entry keeps the dialog open. Errors are
 * published through ExceptionsManager.
 */
package com.elledor.app.Surveys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.gps.GpsAgent;
import core.gps.beAddress;

import org.json.JSONObject;

/**
 * This class implements a dialog to allow the user to enter the barcode instead of scanning it.
 *
 */
public class BarcodeManualEntry extends DialogFragment
{
	/**
	 * Object storing the configuration of the selected barcode reader.
	 */
	public JSONObject jsonParams;

	/**
	 * Builds the dialog from the barcode_manualentry layout; AlertDialog would close on any OK
	 * tap, so the real OK logic is attached later in onStart.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(getActivity().getLayoutInflater().inflate(R.layout.barcode_manualentry, null));
		// Set the title
		builder.setTitle(getString(R.string.manualEntry));
		// The positive button has to be declared here so that getButton(BUTTON_POSITIVE) in
		// onStart returns a button.
		builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				BarcodeManualEntry.this.dismiss();
			}
		});
		return builder.create();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Replaces the positive button handler so the dialog only closes on a valid entry
		final AlertDialog dialog = (AlertDialog) getDialog();
		// When there is no dialog, no OK handler is installed.
		if (dialog != null)
		{
			dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try
					{
						EditText tbxBarCode = (EditText)dialog.findViewById(R.id.tbxBarCode);
						String strBarCode = tbxBarCode.getText().toString().trim();
						// An empty or whitespace-only entry does nothing, and the dialog stays
						// open.
						if (!strBarCode.equals(""))
						{
							String strFTY = jsonParams.getString("fty");
							if(strFTY.equals("searchkey"))
							{
								// "eid" is the view id of a search field in the host activity; the
								// tag string "manualentry" records on the field how the text was
								// entered.
								EditText tbxSearch = (EditText)getActivity().findViewById(jsonParams.getInt("eid"));
								tbxSearch.setText(strBarCode);
								tbxSearch.setTag("manualentry");
								dismiss();
							}
							else if(strFTY.equals("assigntoentity"))
							{
								// An entry of 50 or more characters is rejected with a centred
								// toast, and the dialog stays open.
								if(strBarCode.equals("") || strBarCode.length()>=50)
								{
									Toast toast =Toast.makeText(getActivity().getApplicationContext(), getString(R.string.qrbarcode_invalid), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
									toast.show();
								}
								else
								{
									// Spaces inside the code are removed, so "AB 12 CD" is stored
									// as "AB12CD"; the value goes back into jsonParams under
									// TagUID, where any holder of that object can read it.
									String strUID = strBarCode.replace(" ", "");
									jsonParams.put("TagUID", strUID);
									dismiss();
								}
							}
							else
							{
								// For any other type, eid names an answer button and eid+1 its
								// text label, so the two ids must be consecutive; if the button is
								// not found, the dialog stays open.
								Button btnBarcodeAnswer = (Button)getActivity().findViewById(jsonParams.getInt("eid"));
								if(btnBarcodeAnswer!=null)
								{
									TextView lblBarcodeText = (TextView)getActivity().findViewById(jsonParams.getInt("eid")+1);
									// Populats the tag object
									JSONObject jsonAnswer = new JSONObject();
									jsonAnswer.put("val",strBarCode);
									jsonAnswer.put("txt",strBarCode);
									jsonAnswer.put("for","manualentry");
									
									// Location fields are added only when a GpsAgent instance
									// exists and returns an address; otherwise the answer holds
									// only val, txt and for.
									beAddress objGPSCords = GpsAgent.GetInstance() == null ? null : GpsAgent.GetInstance().GetAddress(false);
									if(objGPSCords!=null)
									{
										jsonAnswer.put("lat",String.valueOf(objGPSCords.Latitude));
										jsonAnswer.put("lng",String.valueOf(objGPSCords.Longitude));
										jsonAnswer.put("acc",objGPSCords.Accuracy);
										jsonAnswer.put("pro",objGPSCords.Provider);
										jsonAnswer.put("tim",objGPSCords.GpsTime);
									}
									// The JSON answer becomes the button's tag and the barcode
									// becomes its text, and the label is cleared and hidden.
									btnBarcodeAnswer.setTag(jsonAnswer);
									btnBarcodeAnswer.setText(strBarCode);
									lblBarcodeText.setText("");
									lblBarcodeText.setVisibility(View.GONE);
									dismiss();
								}
							}
						}
					}
					catch (Exception ex)
					{
						// Any failure, such as a missing key in jsonParams, is published and
						// leaves the dialog open.
						ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateDialog.btn_Ok");
					}
				}
			});
		}
	}
	
}
