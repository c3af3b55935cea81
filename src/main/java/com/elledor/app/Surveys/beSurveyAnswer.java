/*
 * Holds one filled-in survey answer with its stored JSON, derived location and asset data, timing
 * and status, and builds a lowercased text key for filtering.
 */
package com.elledor.app.Surveys;

import java.io.Serializable;
import java.util.Date;

public class beSurveyAnswer implements Serializable
{
	public String GUID ;
	public String SurveyGUID ;
	public String LocationGUID ;
	public String AssetGUID;
	public String TagHolderGUID;
	public String JSONActions;
	public String JSONDescriptors;
	public int Uploaded;
	public String RefID1;
	public String RefID2;

	//Derivados
	public String  LocationName ;
	public String  FullAddress ;
	public double Latitude;
	public double Longitude;
	public String  Title ;
	public String AssetName ;
	public int StatusID;

	public int DurationMins;

	public String JSONAnswers ;

	public Date CreatedOn ;
	public Date UpdatedOn ;
	public String DueDate ;
	public String DueTime ;
	public int CompanyStatusID;
	public long TimerDateIni;
	public long TimeUsedSecs;
	public boolean Scheduled;
	public boolean IsDraft;

	public String Entity;

	public  beSurveyAnswer()
	{
		AssetName = "";
		Uploaded = 1;
		DurationMins = 0;
		DueDate = "";
		DueTime = "";
		CompanyStatusID = 0;
		TimerDateIni = 0;
		TimeUsedSecs = 0;
		Scheduled = false;
		IsDraft = false;
	}

	/**
	 * Joins lowercased Title, AssetName and LocationName; a null Title or AssetName adds a pipe
	 * instead, a null LocationName adds nothing. Example: Title null, AssetName "Pump",
	 * LocationName null gives "|pump".
	 */
	public String FilterBy()
	{
		return (Title!=null?Title.toLowerCase():"|") + (AssetName!=null?AssetName.toLowerCase():"|")+ (LocationName!=null?LocationName.toLowerCase():"");

	}
}
