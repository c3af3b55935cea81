/*
 * Shows a dialog with a date picker and a time picker for one view of the hosting activity, found
 * by ViewID. onCreateDialog inflates the layout, then InitControls loads both pickers from the
 * view's tag, or from the current time, and works out the opening title. Picking a date hides the
 * date picker and shows the time picker, and each change updates the dialog title. OK merges both
 * pickers through getFullTime and writes the result to the view's tag and text and to jsonField's
 * "val" entry.
 */
package core.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvatix.R;

import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DateTimePickerFragment extends DialogFragment {
    /**
     * Optional; when set, OK also stores the chosen value under "val". It is not saved across
     * recreation, so it is null after the system rebuilds the fragment.
     */
    private JSONObject jsonField;
    private String Title;
    public int ViewID;
    private DatePicker tbxDate;
    private TimePicker tbxTime;

    public DateTimePickerFragment(){
    }

    public DateTimePickerFragment(int viewId){
        this.ViewID = viewId;
    }

    public DateTimePickerFragment(int viewId, JSONObject jsonField){
        this.ViewID = viewId;
        this.jsonField = jsonField;
    }

    private void InitControls(View view){
        try{
            // These ids come from com.alvatix.R, not the app's R.
            tbxDate = (DatePicker) view.findViewById(R.id.date);
            tbxTime = (TimePicker) view.findViewById(R.id.time);

            // Button and EditText extend TextView, so any text view supplies its tag; for any
            // other view, or a missing one, tag stays null and the pickers start at the current
            // time.
            View v = getActivity().findViewById(ViewID);
            Object tag = null;
            if (v instanceof Button) {
                tag = ((Button) v).getTag();
            } else if (v instanceof EditText) {
                tag = ((EditText) v).getTag();
            } else if (v instanceof TextView) {
                tag = ((TextView) v).getTag();
            }
            Calendar calendar = Calendar.getInstance();
            if (tag != null){
                // The tag is parsed with DateFormat.Default, the same format OK uses when it
                // writes the tag, so a value picked earlier reopens on the same date and time. A
                // parse failure jumps to the catch and skips the rest of the setup.
                calendar.setTime(new SimpleDateFormat(DateTimeFunctions.DateFormat.Default).parse(tag.toString()));
            }

            final int year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, which is what DatePicker.init expects.
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DATE);
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);

            tbxDate.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try{
                        String sFullTime = DateTimeFunctions.DateToString(getFullTime(),DateTimeFunctions.DateFormat.ShortDate, "");
                        getDialog().setTitle(sFullTime);
                        // Choosing a date moves the dialog on to the time step; INVISIBLE keeps
                        // the date picker's space in the layout.
                        tbxTime.setVisibility(View.VISIBLE);
                        tbxDate.setVisibility(View.INVISIBLE);
                    }catch(Exception ex){
                        ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onDateChanged");
                    }
                }
            });

            tbxTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    try {
                        String sFullTime = DateTimeFunctions.DateToString(getFullTime(), DateTimeFunctions.DateFormat.FullDateFormatted, "");
                        getDialog().setTitle(sFullTime);
                    }catch(Exception ex){
                        ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onTimeChanged");
                    }
                }
            });

            // Puts the time picker on the hour and minute taken from the tag or the clock.
            tbxTime.setCurrentHour(hour);
            tbxTime.setCurrentMinute(minute);

            Title = DateTimeFunctions.DateToString(calendar.getTime(), DateTimeFunctions.DateFormat.FullDateFormatted, "");
        }catch(Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "InitControls");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ViewID", ViewID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            ViewID = savedInstanceState.getInt("ViewID", ViewID);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.datetime_picker, null);

        builder.setView(view);
        // Must run before setTitle on the next line, because Title is only filled in InitControls.
        InitControls(view);
        builder.setTitle(Title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    Date datePicked = getFullTime();
                    String sFullTime = DateTimeFunctions.DateToString(datePicked, DateTimeFunctions.DateFormat.FullDateFormatted, "");
                    // Two forms of the same moment. The Default form goes into the tag and
                    // jsonField so it can be parsed back later, and the formatted one is the text
                    // the user sees.
                    String sDate = DateTimeFunctions.DateToString(datePicked, DateTimeFunctions.DateFormat.Default, "");

                    //Cambio la vista correspondiente de texto - si existe text
                    View v = getActivity().findViewById(ViewID);
                    if(v instanceof Button){
                        ((Button)v).setTag(sDate);
                        ((Button)v).setText(sFullTime);
                    }else if (v instanceof EditText){
                        ((EditText)v).setTag(sDate);
                        ((EditText)v).setText(sFullTime);
                    }else if (v instanceof TextView){
                        ((TextView)v).setTag(sDate);
                        ((TextView)v).setText(sFullTime);
                    }

                    if (jsonField != null){
                        jsonField.put("val", sDate.trim());
                    }
                }catch(Exception ex){
                    ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "onClick");
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only closes the dialog; the view and jsonField keep their old values.
                DateTimePickerFragment.this.dismiss();
            }
        });

        return builder.create();
    }

    private Date getFullTime(){
        Date r_fecha = null;

        try {
            int year = tbxDate.getYear();
            // DatePicker months are zero-based, so 0 becomes 1 and is padded to "01".
            int month = tbxDate.getMonth() +1;
            int day = tbxDate.getDayOfMonth();
            int hour = tbxTime.getCurrentHour();
            int minute = tbxTime.getCurrentMinute();

            String sYear = String.valueOf(year);
            String sMonth = (month < 10)? "0" + String.valueOf(month):String.valueOf(month);
            String sDay = (day < 10)? "0" + String.valueOf(day):String.valueOf(day);
            String sHour = (hour < 10)? "0" + String.valueOf(hour):String.valueOf(hour);
            String sMinute = (minute < 10)? "0" + String.valueOf(minute):String.valueOf(minute);

            // Builds a fixed-width year-month-day hour:minute string with seconds always 00, so
            // hour 9 and minute 5 give "09:05:00". The string is parsed with DateFormat.Default,
            // so that pattern must accept this layout.
            String sFullTime = sYear + "-" + sMonth + "-" + sDay + " " + sHour + ":" + sMinute + ":00";

            r_fecha = DateTimeFunctions.StringDateToDate(sFullTime, DateTimeFunctions.DateFormat.Default);

        }catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "getFullTime");
        }
        // Stays null if reading the pickers or parsing the string fails.
        return r_fecha;
    }
}
