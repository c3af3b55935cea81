/*
 * Holds one dispatch status; getColor parses the Color hex string into an Android color int and
 * returns 0 when it cannot be parsed.
 */
package com.elledor.app.Surveys;

import com.alvatix.R;

public class beDispatchStatus {
	public int ID, CompanyID, BaseStatusID, IconID;
	public String IconName, Name, Color;

	public int ResID;
	
	public beDispatchStatus() {
		ResID = R.drawable.square_gray;
		Color = "#0ef41f";
		IsCompleted = false;
	}
	
	public int getColor() {
		try {
			return android.graphics.Color.parseColor(Color);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public Boolean IsCompleted;
}
