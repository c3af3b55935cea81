/*
 * Holds one survey's definition in public fields, its JSON parts as raw strings.
 */
package com.elledor.app.Surveys;

public class beSurvey
{

	public String GUID ;
	public int CompanyID;
	public String LocationTypeGUID	;
	public String CategoryGUID ;
	public String AssetTypeGUID	  ;
	public String Title		;
	public String Description;
	public String JSONQuestions;
	public String JSONProperties	 ;
	public String JSONDescriptors	 ;
	public String JSONBranding		   ;
	public String ZPLTemplate ;
	public boolean HasAsset;
	public int AnswersQtty ;
	public String TagUID ;

	public  beSurvey()
	{
		HasAsset = false;
		AnswersQtty = 0;
	}

	/**
	 * Yields the lowercased title, or an empty string when Title is null.
	 */
	public String FilterBy()
	{
		return (Title!=null?Title.toLowerCase():"");
	}

}
