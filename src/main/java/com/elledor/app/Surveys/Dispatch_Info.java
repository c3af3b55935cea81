/*
 * Shows a dialog with a dispatched task's title, location, due date or time, duration and binary
 * upload counts. The caller sets title and answerGUID before showing it; both are saved in the
 * instance state and restored when the fragment is recreated. InitControls loads the survey answer
 * through brSurveys, collects the GUIDs of master-detail rows from its answers JSON, and asks
 * brSurveys for binary counts across the main answer and those rows. A failure is published, and
 * any labels not yet filled keep their layout text.
 */
package com.elledor.app.Surveys;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class implements a controller class for a Dialog Fragment.
 *
 */
public class Dispatch_Info extends DialogFragment
{
	/**
	 * Text corresponding to the title of the task.
	 */ 
	 public String title = "";
	
	 /**
	  * Global Unique Identifier corresponding to the answerId associated to the dispatch.
	  */
	 public String answerGUID = "";
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
		// State is restored only when an answerGUID was saved, so a fresh instance keeps whatever
		// values the caller assigned.
		if (savedInstanceState != null && savedInstanceState.getString("answerGUID") != null) {
			title = savedInstanceState.getString("title");
			answerGUID = savedInstanceState.getString("answerGUID");
		}
		View rootView = inflater.inflate(R.layout.dispatch_info, container, false);
		InitControls(inflater,rootView,savedInstanceState);
		return rootView;
	 }

	 @Override
	 public void onSaveInstanceState(Bundle outState)
	 {
		super.onSaveInstanceState(outState);
		// Saving both fields lets onCreateView rebuild the same content after the fragment is
		// recreated.
		outState.putString("title", title);
		outState.putString("answerGUID", answerGUID);
	 }
	 
	 /**
	 * Initializes all the components included in the dialog.
	 */
	private void InitControls(LayoutInflater inflater,final View dialog,Bundle savedInstanceState)
	{
		try
		{		
		    // INITIALIZES THE CONTROLS
			final Button btnClose = (Button)dialog.findViewById(R.id.btnLeft);
		    final TextView lblTitle = (TextView)dialog.findViewById(R.id.lblTitle);
		    final TextView lblLocation = (TextView)dialog.findViewById(R.id.lblLocation);
		    final TextView lblDueDate = (TextView)dialog.findViewById(R.id.lblDispatchDate);
		    final TextView lblDuration = (TextView)dialog.findViewById(R.id.lblDuration);
		    final TextView lblBinaries = (TextView)dialog.findViewById(R.id.lblBinaries);
		    
		    // CONFIGURES THE ACTION FOR THE CLOSE BUTTON OF THE DIALOG
		    btnClose.setOnClickListener(new Button.OnClickListener() {
		    	@Override
				public void onClick(View view)
				{
		    		try
		    		{
		    			dismiss();
		    		}
		    		catch(Exception ex)
		    		{
		    			// Any error thrown by dismiss is ignored.
		    			;
		    		}
				}
			});
		    
		 // Sets the title of the dispatch
			lblTitle.setText(title);
			
			// With no answerGUID, only the title is filled in.
			if(!answerGUID.equals(""))
			{
				brSurveys brSurv = new brSurveys();
				beSurveyAnswer objAnswer = brSurv.GetSurveyAnswer(answerGUID);
				if(objAnswer!=null)
				{
					lblLocation.setText(objAnswer.LocationName);
					// An empty due date leaves the label blank; a due date of today shows "today",
					// or only the time when a time is set; any other date is formatted as "MMM dd,
					// hh:mm aa".
					if(objAnswer.DueDate.equals(""))
					{
						lblDueDate.setText("");						
					}
					else
					{
						// The local date is compared as a yyyy-MM-dd string, so DueDate must be
						// stored in exactly that format for the "today" case to match.
						if(DateTimeFunctions.GetLocalDateAsString("yyyy-MM-dd").equals(objAnswer.DueDate))
						{
							if(objAnswer.DueTime.equals(""))
							{
								lblDueDate.setText(getString(com.alvatix.R.string.today));
							}
							else
							{
								lblDueDate.setText(DateTimeFunctions.DateToString(DateTimeFunctions.StringDateToDate(objAnswer.DueDate + " " + objAnswer.DueTime,"yyyy-MM-dd HH:mm:ss"),DateTimeFunctions.DateFormat.Time,objAnswer.DueTime));
							}							
						}
						else
						{
							lblDueDate.setText(DateTimeFunctions.DateToString(DateTimeFunctions.StringDateToDate(objAnswer.DueDate + " " + objAnswer.DueTime,"yyyy-MM-dd HH:mm:ss"),"MMM dd, hh:mm aa", objAnswer.DueDate + " " + objAnswer.DueTime));
						}						
					}
					// Minutes are converted to seconds for the formatter, so 90 minutes is passed
					// as 5400.
					lblDuration.setText(DateTimeFunctions.SecondsFormatter(objAnswer.DurationMins*60,2));
					
					// Goes through each of the local answers and joins the binaries from the main survey and the details
					JSONArray jsonAnswers = new JSONArray(objAnswer.JSONAnswers);
					// JSONAnswers is an array of answer objects, each with "fty"; a masterdetail
					// answer holds its detail rows under "val", and each row has a "GUID".
					String strBinaries = "";
					for (int i=0;i<jsonAnswers.length();i++) 
					{
						JSONObject jsonItem = jsonAnswers.getJSONObject(i);
						if(jsonItem.getString("fty").equals("masterdetail"))
						{
							JSONArray jsonDetails = jsonItem.getJSONArray("val");
							for(int j=0;j<jsonDetails.length();j++)
							{
								String strGUID = jsonDetails.getJSONObject(j).getString("GUID");
								// Each GUID is appended quoted and prefixed with a comma, so
								// details g1 and g2 give ",'g1','g2'".
								strBinaries += ",'" + strGUID + "'";
							}
						}
					}
					
					// The main answer's GUID is quoted and put in front, giving a list like
					// "'a','g1','g2'" for GetBinariesStatus.
					JSONObject objBinStats = brSurv.GetBinariesStatus("'" + answerGUID + "'" + strBinaries);
					// The [TOTAL], [UPLOADED] and [PENDING] placeholders are filled from Binaries,
					// Exported and their difference, so 5 binaries with 3 exported show 2 pending;
					// if no stats come back, the label is blank.
					lblBinaries.setText(objBinStats!=null ? getString(R.string.binaries_status).replace("[TOTAL]", objBinStats.getString("Binaries")).replace("[UPLOADED]", objBinStats.getString("Exported")).replace("[PENDING]", String.valueOf(objBinStats.getInt("Binaries")-objBinStats.getInt("Exported"))) : "");					
				}
			}			
			
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitControls");
		}
	}
	 
}
