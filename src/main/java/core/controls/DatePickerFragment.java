/*
 * Shows a date picker for one view of the hosting activity, found by ViewID. The dialog opens on
 * the date held in that view's tag, or on today when there is no tag or it cannot be parsed. A
 * chosen date is written back as the view's text and tag in year-month-day form, and into the
 * "val" entry of jsonField when one was given. Only ViewID is kept across recreation.
 */
package core.controls;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private JSONObject jsonField;
    /**
     * Id of the target view in the activity; saved in onSaveInstanceState so it survives
     * recreation.
     */
    public int ViewID;

    /**
     * The system uses this constructor when it rebuilds the fragment; such an instance has no
     * jsonField, so only the view gets updated.
     */
    public DatePickerFragment(){
    }

    public DatePickerFragment(int viewId){
        this.ViewID = viewId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ViewID", ViewID);
    }

    public DatePickerFragment(int viewId, JSONObject jsonField){
        this.ViewID = viewId;
        this.jsonField = jsonField;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            ViewID = savedInstanceState.getInt("ViewID", ViewID);
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();

        try {
            View v = getActivity().findViewById(ViewID);
            Object tag = null;
            // Button and EditText extend TextView, so any text view reaches one of these branches;
            // any other view, or a missing one, leaves tag null.
            if (v instanceof Button) {
                tag = ((Button) v).getTag();
            } else if (v instanceof EditText) {
                tag = ((EditText) v).getTag();
            } else if (v instanceof TextView) {
                tag = ((TextView) v).getTag();
            }
            // Parsing uses DateFormat.Date, and any failure is swallowed by the empty catch, so
            // the picker falls back to today.
            if (tag != null)
                c.setTime(new SimpleDateFormat(DateTimeFunctions.DateFormat.Date).parse(tag.toString()));
        }catch(Exception ex){}
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        try{
            View vista = getActivity().findViewById(ViewID);
            // The picker's month is zero-based, so month index 2 becomes 3 and is padded to "03",
            // just as day 5 becomes "05".
            monthOfYear++;
            //agreo el 0 a mes
            String sMes = (monthOfYear < 10)? "0" + String.valueOf(monthOfYear):String.valueOf(monthOfYear);
            String sDia = (dayOfMonth < 10)? "0" + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
            StringBuilder date = new StringBuilder().append(year).append("-").append(sMes).append("-").append(sDia);
            // The tag holds the StringBuilder itself; onCreateDialog reads it back later through
            // toString.
            if(vista instanceof Button){
                ((Button)vista).setTag(date);
                ((Button)vista).setText(date);
            }else if (vista instanceof EditText){
                ((EditText)vista).setTag(date);
                ((EditText)vista).setText(date);
            }else if (vista instanceof TextView){
                ((TextView)vista).setTag(date);
                ((TextView)vista).setText(date);
            }
            if (jsonField != null){
                jsonField.put("val", date.toString().trim());
            }
        }catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onDateSet");
        }
    }
}
