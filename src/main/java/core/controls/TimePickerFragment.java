/*
 * Shows a time picker dialog for a view in the host activity, found by ViewID, and writes the
 * chosen time back into that view's tag and text. onCreateDialog restores ViewID from saved state
 * and parses the view's tag to preset the picker. If there is no tag or it cannot be parsed, the
 * picker starts at the current time. onSaveInstanceState keeps ViewID across re-creation, and
 * onTimeSet formats the picked hour and minute through DateTimeFunctions and stores the result on
 * the view. The tag written in onTimeSet is the value onCreateDialog parses the next time the
 * dialog opens.
 */
package core.controls;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {


	/**
	 * Resource id of the view that holds the time, looked up in the host activity and saved under
	 * the key "ViewID".
	 */
	public int ViewID;

	/**
	 * The platform re-creates fragments through a public no-argument constructor. In that case
	 * ViewID is restored from the saved instance state.
	 */
	public TimePickerFragment(){}

	public TimePickerFragment(int ViewID)
	{
		this.ViewID = ViewID;
	}


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The default argument keeps the value set by the constructor when the bundle has no
        // "ViewID" entry.
        if (savedInstanceState != null)
        	this.ViewID = savedInstanceState.getInt("ViewID", this.ViewID);
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        

    	// Any failure here, such as a tag that does not match the time pattern, is swallowed and
    	// leaves the calendar at the current time. A missing view gives a null value and also
    	// leaves it unchanged.
    	try{
    		//RECUPERO LA VISTA
    		View objectView = this.getActivity().findViewById(this.ViewID);
        	Object objectValue = null;
        	// The picker is preset from the tag rather than the visible text. Only the hour and
        	// minute of the parsed date are read afterwards.
        	if (objectView instanceof Button) 
        		objectValue = ((Button)objectView).getTag();
        	else if (objectView instanceof EditText) 
        		objectValue = ((EditText)objectView).getTag();
        	else if (objectView instanceof TextView) 
        		objectValue = ((TextView)objectView).getTag();
        	if (objectValue != null)
        		c.setTime(new SimpleDateFormat(DateTimeFunctions.DateFormat.Time).parse(objectValue.toString()));
    		
    	}catch(Exception e){
    	}

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(),
        		this,
        		c.get(Calendar.HOUR_OF_DAY),
        		c.get(Calendar.MINUTE), 
        		DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreateDialog can find the same target view after the fragment is re-created.
        outState.putInt("ViewID", this.ViewID);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    	try{
    		 //RECUPERO LA VISTA
    		View objectView = this.getActivity().findViewById(this.ViewID);
 	    	// Builds a string on a fixed date with zero-padded fields so the time can pass through
 	    	// StringDateToDate and DateToString. For example, 9:05 becomes "2000-01-01T09:05:00".
 	    	String newDate = "2000-01-01T";
	    	newDate += (hourOfDay < 10 ? "0" + String.valueOf(hourOfDay): String.valueOf(hourOfDay)) + ":"; 
	    	newDate +=(minute < 10 ? "0" + String.valueOf(minute): String.valueOf(minute)) + ":00";
 			Date date = DateTimeFunctions.StringDateToDate(newDate);
 			newDate = DateTimeFunctions.DateToString(date,DateTimeFunctions.DateFormat.Time,"00:00 AM");
 			// Tag and text get the same string, formatted with DateTimeFunctions.DateFormat.Time,
 			// which is the pattern onCreateDialog parses the tag with.
 			if (objectView instanceof Button) {
 				((Button)objectView).setTag(newDate);
 				((Button)objectView).setText(newDate);
 			}
 			else if (objectView instanceof EditText){
 				((EditText)objectView).setTag(newDate);
 				((EditText)objectView).setText(newDate);
 			}
 			else if (objectView instanceof TextView){
 				((TextView)objectView).setTag(newDate);
 				((TextView)objectView).setText(newDate);	
 			}
    	}catch(Exception e){
    		ExceptionsManager.Publish(e, this.getClass().getSimpleName(), "onDateSet");
 	    }
    	
    }

}
