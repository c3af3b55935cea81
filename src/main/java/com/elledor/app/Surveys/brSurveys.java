/*
 * Business layer for surveys, answers, list items, actions and dispatches. Most methods create a
 * fresh daSurveys per call, pass their arguments through unchanged and return its result, so the
 * class holds no state of its own. SaveListItems adds logic: it saves the changed items of an
 * answer's list field and then prunes stored items missing from the input. The online methods
 * instead build a parameter object with the session token from Registry and call RestCall with
 * Devices and GetModuleInfo through MobileSync. They return the data array on an Ok response, and
 * null on any other code or, when PublishThrow returns, on an exception.
 */
package com.elledor.app.Surveys;

import com.elledor.app.General.enumEntities;

import core.controls.beBinaryResource;
import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.general.enumDataType;
import core.gps.beAddress;
import core.sync.MobileSync;
import core.sync.beApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class brSurveys
{

	/**
	 * Filters pass straight to daSurveys; how a null or empty location type or category GUID is
	 * treated is decided there.
	 */
	public ArrayList<beSurvey> GetSurveys(int companyID,String locationTypeGUID,String categoryGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveys(companyID,locationTypeGUID,categoryGUID);
	}

	public JSONArray GetSurveysCategories() throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveysCategories();
	}

	public ArrayList<beSurvey> GetSurveysByAsset(int companyID, String assetGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveysByAsset(companyID,assetGUID);
	}

	public beSurvey GetSurvey(String guid) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurvey(guid);
	}


	public String GetZPLTemplate(String guid) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetZPLTemplate(guid);
	}


	/**
	 * Passes all 22 arguments to daSurveys in the same order. Several adjacent parameters share
	 * the String type, so reordering them here or in the callee would still compile but hand
	 * values to the wrong parameters.
	 */
	public boolean SaveAnswers(String surveyAnswerGUID,
							   int entity,
							   String refID1,
							   String refID2,
							   String surveyGUID,
							   String locationGUID,
							   String assetGUID,
							   String tagUID,
							   JSONArray jsonAnswers,
							   JSONObject jsonActions,
							   JSONArray jsonMetaSearch,
							   int statusID,
							   beAddress address,
							   ArrayList<beBinaryResource> binaries,
							   JSONArray jsonTitle,
							   long timerDateIni,
							   long timerUsedSecs,
							   int companyStatusID,
							   String parentGUID,
							   enumEntities parentEntity,
							   boolean useDispatch,
							   boolean isDraft) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.SaveAnswers(surveyAnswerGUID,entity,refID1,refID2,surveyGUID,locationGUID,assetGUID,tagUID,jsonAnswers,jsonActions,jsonMetaSearch,statusID,address,binaries,jsonTitle,timerDateIni,timerUsedSecs,companyStatusID,parentGUID,parentEntity,useDispatch,isDraft);

	}

	public boolean RemoveDraftDependencies(String surveyAnswerGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.RemoveDraftDependencies(surveyAnswerGUID);

	}

	/**
	 * Unlike its neighbours it declares no checked exception, so daSurveys.DeleteAnswer cannot
	 * throw one either and callers need no try block.
	 */
	public boolean DeleteAnswer(String answerID,int statusID,int statusIDFinal,beAddress address) {

		daSurveys das = new daSurveys();
		return das.DeleteAnswer(answerID, statusID, statusIDFinal, address);
	}

	public boolean UpdateAnswerStatus(String answerID, int oldStatusID, int newStatusID,beAddress address) throws Exception
	{
		daSurveys das = new daSurveys();
		return  das.UpdateAnswerStatus(answerID,oldStatusID, newStatusID,address);
	}

	public beSurveyAnswer GetSurveyAnswer(String answerID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveyAnswer(answerID);
	}



	/**
	 * Lists answers for one survey and location with all three selection flags false; the
	 * Dispatchings, Outbox and Sent variants below instead pass empty GUIDs and set exactly one
	 * flag.
	 */
	public ArrayList<beSurveyAnswer> GetSurveyAnswers(String surveyGUID, String locationGUID,String orderDirection, String orderField) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveyAnswers(surveyGUID,locationGUID,false,false,false,orderDirection,orderField);
	}

	public ArrayList<beSurveyAnswer> GetSurveyAnswers_Dispatchings(String orderDirection, String orderField) throws Exception
	{
		daSurveys das = new daSurveys();
		// Empty survey and location GUIDs with only the first flag set select dispatchings, in the
		// given order.
		return das.GetSurveyAnswers("","",true,false,false,orderDirection,orderField);
	}

	/**
	 * Same shape as the dispatchings call, with only the second flag set.
	 */
	public ArrayList<beSurveyAnswer> GetSurveyAnswers_Outbox(String orderDirection, String orderField) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveyAnswers("","",false,true,false,orderDirection,orderField);
	}

	/**
	 * Same shape again, with only the third flag set.
	 */
	public ArrayList<beSurveyAnswer> GetSurveyAnswers_Sent(String orderDirection, String orderField) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveyAnswers("","",false,false,true,orderDirection,orderField);
	}

	public beBinaryResource GetBinaryResource(String resourceID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetBinaryResource(resourceID);
	}


	public boolean HasAnswers(String surveyGUID, String locationGUID) throws Exception {
		daSurveys das = new daSurveys();
		return das.HasAnswers(surveyGUID,locationGUID);
	}

	// Listas
	public beList GetList(String guid) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetList(guid);
	}

	/**
	 * limit and offset are boxed Integers and reach daSurveys unchanged, nulls included.
	 */
	public beList GetListItemsAndGroups(String baseGUID,String locationGUID,String parentGUID,String fieldValue,Integer limit,Integer offset,String filter) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItemsAndGroups(baseGUID,locationGUID,parentGUID,fieldValue,limit,offset,filter);
	}

	public ArrayList<beListDet> GetListItems(String listGUID,String locationGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItems(listGUID,locationGUID);
	}

	public JSONArray GetListItemsJSON(String listGUID, String locationGUID,String surveyAnswerGUID,String fieldID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItemsJSON(listGUID,locationGUID,surveyAnswerGUID,fieldID);
	}

	public ArrayList<beListDet> GetListItems_SurveyAnswer(String surveyAnswerGUID,String surveyQuestionGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItems_SurveyAnswer(surveyAnswerGUID,surveyQuestionGUID);
	}

	public beListDet GetListItem(String listDetGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItem(listDetGUID);
	}

	/**
	 * daSurveys takes jsonTitle before assetGUID, the reverse of this signature; since one is a
	 * JSONArray and the other a String, passing them in this method's order would not compile.
	 */
	public boolean SaveListItem(String listDetGUID,String listGUID,String locationGUID,String name, JSONArray jsonMetaSearch, JSONObject jsonValues,
								ArrayList<beBinaryResource> binaries,String baseListDetGUID,String baseListDetName,String assetGUID,JSONArray jsonTitle, String parentGUID, boolean isDraft) throws Exception
	{
		daSurveys das = new daSurveys();
		// The two empty strings sit in the slots where SaveListItems passes the answer GUID and the
		// field ID. The tag-holder GUID (fourteenth argument) is also left empty.
		return  das.SaveListItem(listDetGUID,listGUID,locationGUID,name,jsonMetaSearch,jsonValues,binaries,"","",baseListDetGUID,baseListDetName,jsonTitle,assetGUID,"",parentGUID,isDraft);
	}

	/**
	 * Saves the items of an answer's list field, for one location, answer and field, and marks as
	 * deleted the field's stored items that are no longer in jitems. A null jitems does nothing and returns
	 * true. Any exception, including a JSON item missing GUID, ListDetName or JSONValues, skips
	 * the delete step and reports false if PublishThrow returns. Items saved before the failure
	 * stay saved.
	 */
	public boolean SaveListItems(String locationGUID,String answerGUID, String fieldID, JSONArray jitems, boolean isDraft) throws Exception
	{
		boolean result = true;
		if (jitems!=null) {
			try {
				daSurveys das = new daSurveys();
				JSONObject jb,jitem;
				// Collects every item's GUID as a quoted, comma-separated list with each single
				// quote doubled, in SQL literal style. Example: GUIDs a1 and b'2 give 'a1','b''2',
				// and then the trailing comma is cut.
				String ignoreIDs = "";

				for (int i = 0; i < jitems.length(); i++) {
					jb = jitems.getJSONObject(i);
					// jitem is the values object stored for the item: its GUID under id, its name
					// under name and its JSONValues array under fie.
					jitem = new JSONObject();
					// Every item's GUID joins the keep list, saved or not, so unchanged items
					// survive the delete step.
					ignoreIDs += "'"+jb.getString("GUID").replace("'", "''")+"',";
					jitem.put("id",jb.getString("GUID"));
					jitem.put("name",jb.getString("ListDetName"));
					jitem.put("fie",jb.getJSONArray("JSONValues"));

					// Only items with Updated true are written; a missing flag counts as
					// unchanged. MasterListGUID, MetaSearch, ListDetGUID and JSONTitle are read
					// only here, so they are required just for updated items, while AssetGUID,
					// TagUID and ParentGUID default to empty strings.
					if (jb.has("Updated") && jb.getBoolean("Updated")) {
						// Binaries are null here, and the answer GUID and field ID fill the two
						// slots SaveListItem leaves empty; ListDetName is passed both as the item
						// name and as the base list detail name.
						das.SaveListItem(jb.getString("GUID"), jb.getString("MasterListGUID"), locationGUID, jb.getString("ListDetName"), jb.getJSONArray("MetaSearch"),
								jitem, null, answerGUID, fieldID, jb.getString("ListDetGUID"), jb.getString("ListDetName"),
								jb.getJSONArray("JSONTitle"), (jb.has("AssetGUID")?jb.getString("AssetGUID"):""), (jb.has("TagUID") ? jb.getString("TagUID"):""),(jb.has("ParentGUID")?jb.getString("ParentGUID"):""),isDraft);
					}
				}
				// ignoreIDs stays empty only for an empty array; then the comma strip is skipped
				// and the delete step gets an empty string.
				if (!ignoreIDs.equals("")) {
					ignoreIDs = ignoreIDs.substring(0, ignoreIDs.length() - 1);
				}

				// Runs once, after all saves, and also for an empty array.
				das.DeleteNotExistingItems(answerGUID, fieldID, ignoreIDs);

			}catch(Exception ex)
			{
				ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(),"SaveListItems");
				result = false;
			}
		}

		return result;
	}

	public boolean SaveBinaries(String answerGUID,ArrayList<beBinaryResource> binaries, boolean isDraft) throws Exception
	{
		daSurveys das = new daSurveys();
		return  das.SaveBinaries(answerGUID,binaries,isDraft);
	}

	public boolean DeleteListItem(String listDetGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return  das.DeleteListItem(listDetGUID);
	}

	public boolean AssignTag(int entity, String dataGUID, String tagUID) throws Exception {

		daSurveys das = new daSurveys();
		return  das.AssignTag(entity,dataGUID,tagUID);

	}

	// Acciones
	public JSONArray GetListDetActions(String listDetGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListDetActions(listDetGUID);
	}

	public JSONArray GetLocationActions(String locationGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetLocationActions(locationGUID);
	}

	public JSONArray GetAssetActions(String assetGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetAssetActions(assetGUID);
	}

	public JSONArray MetaSearch(String opc) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.MetaSearch(opc);
	}

	//Despachos
	public ArrayList<beDispatchStatus> GetDispatchStatus(JSONArray statusIDs) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetDispatchStatus(statusIDs);
	}

	public boolean ChangeCompanyStatus(String answerGUID, int oldCompanyStatusID, int newCompanyStatusID, int dispatchStatusID, beAddress address) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.ChangeCompanyStatus(answerGUID,oldCompanyStatusID,newCompanyStatusID,dispatchStatusID,address);
	}

	/**
	 * Asks the server for a location's history: key LOCATION_SA_HISTORY, f1 the location GUID, f2
	 * onDate and id the string "-1". In org.json, put with a null value leaves the key out, so a
	 * null GUID or date is simply not sent.
	 */
	public JSONArray GetLocationHistory(String locationGUID, String language, String onDate) throws Exception {

		JSONArray result = null;
		try
		{
			Registry reg =  Registry.GetInstance();
			JSONObject params = new JSONObject();
			params.put("tkn",reg.GetAttributeAsString("Token"));
			params.put("key", "LOCATION_SA_HISTORY");
			params.put("f1", locationGUID);
			params.put("f2", onDate);
			params.put("id", "-1");
			params.put("lan", language);
			MobileSync ms = new MobileSync();
			// The response Data is cast to JSONArray; a different type throws ClassCastException,
			// which the catch treats like any other failure.
			beApiResponse response = ms.RestCall("Devices", "GetModuleInfo", params, enumDataType.JSONArrayValue);
			// On any code other than Ok the result stays null.
			if (response.Code == beApiResponse.enumResponseCode.Ok) {
				result = (JSONArray) response.Data;
			}
		}catch(Exception ex)
		{
			// Result stays null if PublishThrow returns instead of rethrowing.
			ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(),"GetLocationHistory");
		}

		return result;

	}

	/**
	 * Same request as GetLocationHistory, with key ASSET_SA_HISTORY and the asset GUID in f1.
	 */
	public JSONArray GetAssetHistory(String assetGUID, String language, String onDate) throws Exception {

		JSONArray result = null;
		try {
			Registry reg = Registry.GetInstance();
			JSONObject params = new JSONObject();
			params.put("tkn", reg.GetAttributeAsString("Token"));
			params.put("key", "ASSET_SA_HISTORY");
			params.put("f1", assetGUID);
			params.put("f2", onDate);
			params.put("id", "-1");
			params.put("lan", language);
			MobileSync ms = new MobileSync();
			beApiResponse response = ms.RestCall("Devices", "GetModuleInfo", params, enumDataType.JSONArrayValue);
			if (response.Code == beApiResponse.enumResponseCode.Ok) {
				result = (JSONArray) response.Data;
			}
		}catch(Exception ex)
		{
			ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(),"GetLocationHistory");

		}
		return result;

	}

	/**
	 * Fetches one answer from the server rather than through daSurveys: key SurveyAnswer, f1 the
	 * answer GUID, f2 onDate.
	 */
	public JSONArray GetSurveyAnswerOnline(String surveyAnswerGUID, String language, String onDate) throws Exception {

		JSONArray result=null;
		try {
			Registry reg = Registry.GetInstance();
			JSONObject params = new JSONObject();
			params.put("tkn", reg.GetAttributeAsString("Token"));
			params.put("key", "SurveyAnswer");
			params.put("f1", surveyAnswerGUID);
			params.put("f2", onDate);
			params.put("id", "-1");
			params.put("lan", language);
			MobileSync ms = new MobileSync();
			beApiResponse response = ms.RestCall("Devices", "GetModuleInfo", params, enumDataType.JSONArrayValue);
			if (response.Code == beApiResponse.enumResponseCode.Ok) {
				result = (JSONArray) response.Data;
			}
		}catch(Exception ex)
		{
			ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(),"GetSurveyAnswerOnline");
		}

		return result;
	}

	/**
	 * Local counterpart of ForwardToOnline; the forward itself is done by daSurveys.
	 */
	public boolean ForwardTo(String guid, int userID) throws Exception {

		daSurveys das = new daSurveys();
		return das.ForwardTo(guid,userID);
	}

	/**
	 * Sends no f2. The user id goes in "id" as a number, not as "-1".
	 */
	public JSONArray ForwardToOnline(String guid, int userID, String language) throws Exception {

		JSONArray result=null;
		try {
			Registry reg = Registry.GetInstance();
			JSONObject params = new JSONObject();
			params.put("tkn", reg.GetAttributeAsString("Token"));
			params.put("key", "FORWARDTO");
			params.put("f1", guid);
			params.put("id", userID);
			params.put("lan", language);
			MobileSync ms = new MobileSync();
			beApiResponse response = ms.RestCall("Devices", "GetModuleInfo", params, enumDataType.JSONArrayValue);
			if (response.Code == beApiResponse.enumResponseCode.Ok) {
				result = (JSONArray) response.Data;
			}
		}catch(Exception ex)
		{
			ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(),"ForwardToOnline");
		}

		return result;
	}

	/**
	 * answerGUIDs is a single String passed unchanged.
	 */
	public JSONObject GetBinariesStatus(String answerGUIDs) throws Exception {

	  daSurveys das = new daSurveys();
	  return das.GetBinariesStatus(answerGUIDs);
	}


	/**
	 * Packs the eight filters into one JSON object whose text goes in f1, with key Dispatcher and
	 * id "-1"; lan is sent separately.
	 */
	public JSONArray GetDispatchsOnline(String opensearch, String dateFrom, String dateTo, String workZones, String surveys,String users,String locations,String companyStatuses,String lan) throws Exception
	{

		JSONArray result=null;
		try {
			Registry reg = Registry.GetInstance();
			// A null filter is left out of openQueries, since org.json put drops the key for a
			// null value.
			JSONObject openQueries = new JSONObject();
			openQueries.put("OpenSearch",opensearch);
			openQueries.put("DateFrom",dateFrom);
			openQueries.put("DateTo",dateTo);
			openQueries.put("WorkZones",workZones);
			openQueries.put("Surveys",surveys);
			openQueries.put("Users",users);
			openQueries.put("Locations",locations);
			openQueries.put("CompanyStatuses",companyStatuses);

			JSONObject params = new JSONObject();
			params.put("tkn", reg.GetAttributeAsString("Token"));
			params.put("key", "Dispatcher");
			// Example: opensearch "pump" with all other filters null gives f1 =
			// {"OpenSearch":"pump"}.
			params.put("f1", openQueries.toString());
			params.put("id", "-1");
			params.put("lan", lan);
			MobileSync ms = new MobileSync();
			beApiResponse response = ms.RestCall("Devices", "GetModuleInfo", params, enumDataType.JSONArrayValue);
			if (response.Code == beApiResponse.enumResponseCode.Ok) {
				result = (JSONArray) response.Data;
			}
		}catch(Exception ex)
		{
			ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(),"GetDispatchsOnline");
		}

		return result;
	}


	/**
	 * General form of the online calls: the caller picks the key and up to three filter fields,
	 * and the company ID takes the place of the fixed "-1".
	 */
	public JSONArray GetModuleInfo(String key,int companyID,String f1, String f2, String f3, String lan) throws  Exception {

		JSONArray result = null;
		try {
			Registry reg = Registry.GetInstance();
			JSONObject params = new JSONObject();
			params.put("tkn", reg.GetAttributeAsString("Token"));
			params.put("key", key);
			params.put("f1", f1);
			params.put("f2", f2);
			params.put("f3", f3);
			// Sent as text, so 42 becomes "42", matching the "-1" string of the other calls rather
			// than the number ForwardToOnline sends.
			params.put("id", String.valueOf(companyID));
			params.put("lan", lan);
			MobileSync ms = new MobileSync();
			beApiResponse response = ms.RestCall("Devices", "GetModuleInfo", params, enumDataType.JSONArrayValue);
			if (response.Code == beApiResponse.enumResponseCode.Ok) {
				result = (JSONArray) response.Data;
			}
		}catch(Exception ex)
		{
			ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(),"GetModuleInfo");
		}

		return result;
	}
}
