/*
 * Static date and time helpers built on SimpleDateFormat. They convert between strings, Date
 * objects and epoch milliseconds, switch between UTC and the device time zone, format durations
 * and build a time-based UID. Each call creates its own formatter, so no formatter state is shared
 * between callers. Most methods return null or "" on failure and report the exception through
 * ExceptionsManager, while a few swallow it silently. DATEFORMAT is the common wire format for the
 * parse helpers.
 */
package core.general;

import android.annotation.SuppressLint;
import android.text.format.Time;

import core.exceptions.ExceptionsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateTimeFunctions {
	
	/**
	 * Has no zone designator, so how a string is read depends on the time zone set on the
	 * formatter that parses it.
	 */
	static final String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public static class DateFormat{
		public static String Date = "yyyy-MM-dd";

		public static String DateTime = "yyyy-MM-dd HH:mm";

		/**
		 * "LLL" is the stand-alone abbreviated month name.
		 */
		public static String DateOnly = "dd LLL yy";
		public static String Time = "hh:mm aa";
		public static String TimeSecs = "hh:mm:ss aa";;
		public static String ShortDate = "dd LLL hh:mm aa";
		public static String FullDateFormatted = "dd LLL yy, hh:mm aa";
		public static String Default = "yyyy-MM-dd HH:mm:ss";
	}
	
	/**
	 * The now-in-UTC string is parsed in the device zone, so its wall-clock fields carry UTC time.
	 * In UTC+2 at 12:00 local, the result is 10:00 local.
	 */
	public static Date GetUTCDateTimeAsDate()
	{
		String date = GetUTCDateTimeAsString();
		return StringDateToDate(date);
	}

	/**
	 * Local midnight is formatted in UTC and parsed back as local time. In UTC+2, local midnight
	 * becomes 22:00 of the previous day. Returns null on any failure.
	 */
	public static Date GetStartOfDayUTC(){
		Date day = null;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(DateFormat.Date,Locale.getDefault());
			String date = sdf.format(new Date());

			SimpleDateFormat utcSdf = new SimpleDateFormat(DATEFORMAT,Locale.ROOT);
			utcSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			day = StringDateToDate(utcSdf.format(sdf.parse(date)));

		}catch (Exception e){}
		return day;
	}

	public static Date GetStartOfDay(){
		Date day = null;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(DateFormat.Date,Locale.getDefault());
			String date = sdf.format(new Date());

			// Re-parsing the local date string with a fresh formatter yields local midnight of
			// today.
			sdf = new SimpleDateFormat(DateFormat.Date,Locale.ROOT);

			day = sdf.parse(date);


		}catch (Exception e){}
		return day;
	}

	@SuppressLint("SimpleDateFormat")
	public static String GetUTCDateTimeAsString() {
	    // Locale.ROOT keeps ASCII digits whatever the device locale.
	    final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.ROOT);
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return sdf.format(new Date());
	}

	public static String GetLocalDateAsString(String format) {
		String dt = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
			dt = sdf.format(new Date());
		}catch (Exception e){

		}
		return dt;
	}

	//** String to Date functions
	@SuppressLint("SimpleDateFormat")
	public static Date StringDateToDate(String sDate)
	{
		Date date = null;
		try {
			// Strings containing "1900-01-01" yield null without parsing. A null sDate throws a
			// NullPointerException, which this catch does not handle.
			if (!sDate.contains("1900-01-01"))
			{
				final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.ROOT);
				date = sdf.parse(sDate);
			}
		} catch (ParseException e) {
		}
		
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date StringDateToDate(String sDate, String format)
	{
		Date date = null;
		try {
			if (!sDate.contains("1900-01-01"))
			{
				final SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.ROOT);
				date = sdf.parse(sDate);
			}
		} catch (ParseException e) {
		}

		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date StringUTCDateToLocalDate(String sDate)
	{
		Date date = null;
		try {
			// Reading the string as UTC gives the true instant, which Date then shows in local
			// time.
			SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT,Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			date = sdf.parse(sDate);
			
		} catch (ParseException e) {
			ExceptionsManager.Publish(e,"DateTimeFunctions", "StringDateToLocalDate");
		}
		
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String UTCDateToLocalDate2(Date sDate, String dtFormat)
	{
		String date = "";
		try {

			// Suits a Date whose wall-clock fields hold UTC time, such as one from
			// GetUTCDateTimeAsDate. In UTC+2, adding the 2-hour offset turns 10:00 into 12:00
			// before it is formatted in the device zone.
			long sLocalDate = sDate.getTime();
			long addOffset  = sDate.getTime() + (TimeZone.getDefault()).getOffset(sLocalDate);;

			Time time = new Time();
			time.set(addOffset);
			long date2 = time.toMillis(true);

			SimpleDateFormat sdf = new SimpleDateFormat(dtFormat,Locale.ROOT);
			sdf.setTimeZone(TimeZone.getDefault());

			date = sdf.format(date2);
		} catch (Exception e) {
			ExceptionsManager.Publish(e,"DateTimeFunctions", "StringUTCDateToLocalDate2");
		}

		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String UTCDateToLocalDate(long sDate, String dtFormat)
	{
		String date = "";
		try {

			// No zone is set, so the epoch milliseconds are shown in the device's default zone.
			SimpleDateFormat sdf = new SimpleDateFormat(dtFormat,Locale.ROOT);
			date = sdf.format(new Date(sDate));
		} catch (Exception e) {
			ExceptionsManager.Publish(e,"DateTimeFunctions", "StringUTCDateToLocalDate");
		}

		return date;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String LocalDateToUTCString(Date sDate)
	{
		String date = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT,Locale.ROOT);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			date = sdf.format(sDate);
		} catch (Exception e) {
			ExceptionsManager.Publish(e,"DateTimeFunctions", "LocalDateToUTCString");
		}
		
		return date;
	}
	
	//** Date to String functions	
	@SuppressLint("SimpleDateFormat")
	public static String DateToString(Date sDate, String dtFormat)
	{
		String date = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dtFormat,Locale.getDefault());
			date = sdf.format(sDate);
		} catch (Exception e) {
			ExceptionsManager.Publish(e,"DateTimeFunctions", "DateToString");
		}
		
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String DateToString(Date sDate, String dtFormat,String ifEmpty)
	{
		String date = "";
		try {
			// A null date returns ifEmpty. The two-argument overload has no such check, and when
			// formatting fails there the exception is reported and "" is returned.
			if (sDate!=null)
			{

				SimpleDateFormat sdf = new SimpleDateFormat(dtFormat,Locale.getDefault());
				date = sdf.format(sDate);
			}
			else
				return ifEmpty;
		} catch (Exception e) {
			ExceptionsManager.Publish(e,"DateTimeFunctions", "DateToString");
		}

		return date;
	}

	public static String MinutesToString(int mins)
	{
		String date = "";
		try {
			// Only values above 60 are split into hours, so 125 gives "2 hrs 5 mins" while 60
			// stays "60 mins".
			if (mins > 60){
				int hrs = mins / 60;
				date = String.valueOf(hrs) + " hrs " + String.valueOf(mins - (hrs * 60)) + " mins";
			}else
				date = String.valueOf(mins) + " mins";

		} catch (Exception e) {
			ExceptionsManager.Publish(e,"DateTimeFunctions", "DateToString");
		}

		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String GetDateAsString(long longDate){
		String date = "";
		try{
			// Formatted in the device's default zone, because no zone is set.
			final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT,Locale.ROOT);
			date = sdf.format(new Date(longDate));
		}catch (Exception e){
			ExceptionsManager.Publish(e,"DateTimeFunctions", "GetDateAsString");
		}
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String GetDateAsString(long longDate, String format){
		String date = "";
		try{
			final SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.ROOT);
			date = sdf.format(new Date(longDate));
		}catch (Exception e){
			ExceptionsManager.Publish(e,"DateTimeFunctions", "GetDateAsString");
		}
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String UIDFromDate()
	{
		String UID = "";
		try{
			String uid = "";
			
				
				// The result is UserID followed by 12 digits of UTC time, e.g. "42" plus
				// "yyMMddHHmmss".
				SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss",Locale.getDefault());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				uid = sdf.format(new Date());
				

				// The UserID attribute comes first. Time resolution is one second, so two calls
				// within the same second return the same value.
				UID = Registry.GetInstance().GetAttributeAsString("UserID") + uid;
	

		} catch (Exception e) {
			ExceptionsManager.Publish(e,"DateTimeFunctions", "UIDFromDate");
		}

		return UID;
	}

	public static long DateDiff(Date d1, Date d2)
	{
		// Stays -1 when the subtraction throws, for example on a null date.
		long seconds = -1;

		try {
			// Positive when d2 is later. toSeconds truncates, so 1999 ms gives 1.
			long diff = d2.getTime() - d1.getTime();
			seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
		}
		catch (Exception ex){
			ExceptionsManager.Publish(ex,"DateTimeFunctions", "DateDiff");
		}
		return seconds;
	}

	public static String SecondsFormatter(long seconds, int format){

		String res = "";

		try{
			// With 90061 seconds, this gives 1 day, 1 hour and 1 minute with 1 second left over.
			// Days are folded back into hours, so the default and format 2 give "25h:1m", and
			// format 1 gives "25h:1m:1s".
			long days = seconds / 86400;
			seconds = seconds - (86400 * days);
			long hours = seconds / 3600;
			seconds = seconds - (3600 * hours);
			long minutes = seconds / 60;

			switch (format){
				default:{
					res = String.valueOf((days*24) + hours) + "h:" + String.valueOf(minutes) + "m";
				}break;

				case 1:{
					res = String.valueOf((days*24) + hours) + "h:" + String.valueOf(minutes) + "m:" + String.valueOf(seconds - (minutes * 60)) + "s";
				}break;

				case 2:{
					res = String.valueOf((days*24) + hours) + "h:" + String.valueOf(minutes) + "m";
				}break;
			}

		}
		catch (Exception ignored){
		}
		return res;

	}
}
