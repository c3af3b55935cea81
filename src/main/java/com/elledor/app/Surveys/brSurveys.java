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

/**
 * Business layer for surveys, answers, lists and dispatches. Local operations pass straight
 * through to a new daSurveys per call. Online operations post to Devices/GetModuleInfo with the
 * stored Token.
 */
public class brSurveys
{

	public ArrayList<beSurvey> GetSurveys(int companyID,String search,String assets) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveys(companyID,search,assets);
	}

	public JSONArray GetSurveysCategories() throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveysCategories();
	}

	public ArrayList<beSurvey> GetSurveysByAsset(int companyID, String assetTypeGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveysByAsset(companyID,assetTypeGUID);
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


	public boolean SaveAnswers(String guid,
							   int companyID,
							   String surveyGUID,
							   String locationGUID,
							   String assetGUID,
							   String tagHolderGUID,
							   String refId1,
							   String refId2,
							   JSONArray answers,
							   JSONObject props,
							   JSONArray descriptors,
							   int statusID,
							   beAddress address,
							   ArrayList<beBinaryResource> binaries,
							   JSONArray jactions,
							   long createdOn,
							   long updatedOn,
							   int companyStatusID,
							   String userID,
							   enumEntities entity,
							   boolean isDraft,
							   boolean send) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.SaveAnswers(guid,companyID,surveyGUID,locationGUID,assetGUID,tagHolderGUID,refId1,refId2,answers,props,descriptors,statusID,address,binaries,jactions,createdOn,updatedOn,companyStatusID,userID,entity,isDraft,send);

	}

	public boolean RemoveDraftDependencies(String surveyAnswerGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.RemoveDraftDependencies(surveyAnswerGUID);

	}

	public boolean DeleteAnswer(String answerID,int statusID,int companyID,beAddress address) {

		daSurveys das = new daSurveys();
		return das.DeleteAnswer(answerID, statusID, companyID, address);
	}

	public boolean UpdateAnswerStatus(String answerID, int companyID, int statusID,beAddress address) throws Exception
	{
		daSurveys das = new daSurveys();
		return  das.UpdateAnswerStatus(answerID,companyID, statusID,address);
	}

	public beSurveyAnswer GetSurveyAnswer(String answerID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveyAnswer(answerID);
	}



	public ArrayList<beSurveyAnswer> GetSurveyAnswers(String surveyGUID, String locationGUID,String datefrom, String dateto) throws Exception
	{
		daSurveys das = new daSurveys();
		// The three flags select dispatchings, outbox or sent answers. All false means a plain
		// query filtered by survey and location.
		return das.GetSurveyAnswers(surveyGUID,locationGUID,false,false,false,datefrom,dateto);
	}

	public ArrayList<beSurveyAnswer> GetSurveyAnswers_Dispatchings(String datefrom, String dateto) throws Exception
	{
		daSurveys das = new daSurveys();
		// Empty survey and location GUIDs with only the first flag set select dispatchings within
		// the date range.
		return das.GetSurveyAnswers("","",true,false,false,datefrom,dateto);
	}

	public ArrayList<beSurveyAnswer> GetSurveyAnswers_Outbox(String datefrom, String dateto) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveyAnswers("","",false,true,false,datefrom,dateto);
	}

	public ArrayList<beSurveyAnswer> GetSurveyAnswers_Sent(String datefrom, String dateto) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetSurveyAnswers("","",false,false,true,datefrom,dateto);
	}

	public beBinaryResource GetBinaryResource(String resourceID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetBinaryResource(resourceID);
	}


	public boolean HasAnswers(String assetTypeGUID, String surveyGuid) throws Exception {
		daSurveys das = new daSurveys();
		return das.HasAnswers(assetTypeGUID,surveyGuid);
	}

	// Listas
	public beList GetList(String guid) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetList(guid);
	}

	public beList GetListItemsAndGroups(String masterListGUID,String parentGUID,String listGUID,String textToSearch,Integer page,Integer size,String metaSearch) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItemsAndGroups(masterListGUID,parentGUID,listGUID,textToSearch,page,size,metaSearch);
	}

	public ArrayList<beListDet> GetListItems(String masterListGUID,String parentGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItems(masterListGUID,parentGUID);
	}

	public JSONArray GetListItemsJSON(String guid, String columns,String top,String metaSearch) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItemsJSON(guid,columns,top,metaSearch);
	}

	public ArrayList<beListDet> GetListItems_SurveyAnswer(String masterListGUID,String parentGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItems_SurveyAnswer(masterListGUID,parentGUID);
	}

	public beListDet GetListItem(String listDetGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetListItem(listDetGUID);
	}

	public boolean SaveListItem(String listDetGUID,String masterListGUID,String companyID,String authorID, JSONArray jmetasearch, JSONObject item,
								ArrayList<beBinaryResource> binaries,String parentID,String parentGUID,String gpsGUID,JSONArray tittleValues, String tagUID, boolean send) throws Exception
	{
		daSurveys das = new daSurveys();
		// The two empty strings sit in the slots where SaveListItems passes the location and asset
		// type GUIDs. The fourteenth argument is also left empty.
		return  das.SaveListItem(listDetGUID,masterListGUID,companyID,authorID,jmetasearch,item,binaries,"","",parentID,parentGUID,tittleValues,gpsGUID,"",tagUID,send);
	}

	/**
	 * Syncs a server list for one location and asset type. A null jitems does nothing and returns
	 * true. Any exception, including a JSON item missing GUID, ListDetName or JSONValues, skips
	 * the delete step and reports false if PublishThrow returns. Items saved before the failure
	 * stay saved.
	 */
	public boolean SaveListItems(String serverGUID,String locGUID, String assetTypeGUID, JSONArray jitems, boolean send) throws Exception
	{
		boolean result = true;
		if (jitems!=null) {
			try {
				daSurveys das = new daSurveys();
				JSONObject jb,jitem;
				String ignoreIDs = "";

				for (int i = 0; i < jitems.length(); i++) {
					jb = jitems.getJSONObject(i);
					jitem = new JSONObject();
					// Every GUID goes into the keep list, even items that are not saved below.
					// Unchanged items therefore survive the delete step. Single quotes are
					// doubled, so a and b'c become 'a','b''c',.
					ignoreIDs += "'"+jb.getString("GUID").replace("'", "''")+"',";
					jitem.put("id",jb.getString("GUID"));
					jitem.put("name",jb.getString("ListDetName"));
					jitem.put("fie",jb.getJSONArray("JSONValues"));

					// Only items flagged Updated are written; a missing Updated key counts as not
					// updated.
					if (jb.has("Updated") && jb.getBoolean("Updated")) {
						das.SaveListItem(jb.getString("GUID"), jb.getString("MasterListGUID"), serverGUID, jb.getString("ListDetName"), jb.getJSONArray("MetaSearch"),
								jitem, null, locGUID, assetTypeGUID, jb.getString("ListDetGUID"), jb.getString("ListDetName"),
								jb.getJSONArray("JSONTitle"), (jb.has("AssetGUID")?jb.getString("AssetGUID"):""), (jb.has("TagUID") ? jb.getString("TagUID"):""),(jb.has("ParentGUID")?jb.getString("ParentGUID"):""),send);
					}
				}
				// Drops the trailing comma. An empty array leaves ignoreIDs empty, and the delete
				// still runs with it.
				if (!ignoreIDs.equals("")) {
					ignoreIDs = ignoreIDs.substring(0, ignoreIDs.length() - 1);
				}

				// Runs after all saves, so items just written are already in the keep list.
				das.DeleteNotExistingItems(locGUID, assetTypeGUID, ignoreIDs);

			}catch(Exception ex)
			{
				ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(),"SaveListItems");
				result = false;
			}
		}

		return result;
	}

	public boolean SaveBinaries(String listDetGUID,ArrayList<beBinaryResource> binaries, boolean send) throws Exception
	{
		daSurveys das = new daSurveys();
		return  das.SaveBinaries(listDetGUID,binaries,send);
	}

	public boolean DeleteListItem(String listDetGUID) throws Exception
	{
		daSurveys das = new daSurveys();
		return  das.DeleteListItem(listDetGUID);
	}

	public boolean AssignTag(int companyID, String assignedToGUID, String tagUID) throws Exception {

		daSurveys das = new daSurveys();
		return  das.AssignTag(companyID,assignedToGUID,tagUID);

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
	public ArrayList<beDispatchStatus> GetDispatchStatus(JSONArray jstatus) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.GetDispatchStatus(jstatus);
	}

	public boolean ChangeCompanyStatus(String entityName, int entityID, int statusID, int companystatusID, beAddress addr) throws Exception
	{
		daSurveys das = new daSurveys();
		return das.ChangeCompanyStatus(entityName,entityID,statusID,companystatusID,addr);
	}

	public JSONArray GetLocationHistory(String locationGUID, String host, String onDate) throws Exception {

		// Stays null when the server answers with any code other than Ok, or when an exception is
		// published and PublishThrow returns.
		JSONArray result = null;
		try
		{
			Registry reg =  Registry.GetInstance();
			JSONObject params = new JSONObject();
			params.put("tkn",reg.GetAttributeAsString("Token"));
			params.put("key", "LOCATION_SA_HISTORY");
			params.put("f1", locationGUID);
			params.put("f2", onDate);
			// The id is sent as the string "-1" here, while ForwardToOnline sends an int.
			params.put("id", "-1");
			params.put("lan", host);
			MobileSync ms = new MobileSync();
			beApiResponse response = ms.RestCall("Devices", "GetModuleInfo", params, enumDataType.JSONArrayValue);
			if (response.Code == beApiResponse.enumResponseCode.Ok) {
				// The cast relies on the call asking for JSONArrayValue. Any other Data type
				// throws ClassCastException, which the catch publishes.
				result = (JSONArray) response.Data;
			}
		}catch(Exception ex)
		{
			ExceptionsManager.PublishThrow(ex,this.getClass().getSimpleName(),"GetLocationHistory");
		}

		return result;

	}

	/**
	 * Same request as GetLocationHistory, using the ASSET_SA_HISTORY key with the asset GUID in
	 * f1.
	 */
	public JSONArray GetAssetHistory(String assetGUID, String host, String onDate) throws Exception {

		JSONArray result = null;
		try {
			Registry reg = Registry.GetInstance();
			JSONObject params = new JSONObject();
			params.put("tkn", reg.GetAttributeAsString("Token"));
			params.put("key", "ASSET_SA_HISTORY");
			params.put("f1", assetGUID);
			params.put("f2", onDate);
			params.put("id", "-1");
			params.put("lan", host);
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
	 * Fetches one answer from the server by GUID and date; returns null on any non-Ok response.
	 */
	public JSONArray GetSurveyAnswerOnline(String surveyAnswerGUID, String host, String onDate) throws Exception {

		JSONArray result=null;
		try {
			Registry reg = Registry.GetInstance();
			JSONObject params = new JSONObject();
			params.put("tkn", reg.GetAttributeAsString("Token"));
			params.put("key", "SurveyAnswer");
			params.put("f1", surveyAnswerGUID);
			params.put("f2", onDate);
			params.put("id", "-1");
			params.put("lan", host);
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

	public boolean ForwardTo(String guid, int registryID) throws Exception {

		daSurveys das = new daSurveys();
		return das.ForwardTo(guid,registryID);
	}

	/**
	 * Sends no f2. The registry id goes in "id" as a number, not as "-1".
	 */
	public JSONArray ForwardToOnline(String guid, int registryID, String host) throws Exception {

		JSONArray result=null;
		try {
			Registry reg = Registry.GetInstance();
			JSONObject params = new JSONObject();
			params.put("tkn", reg.GetAttributeAsString("Token"));
			params.put("key", "FORWARDTO");
			params.put("f1", guid);
			params.put("id", registryID);
			params.put("lan", host);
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

	public JSONObject GetBinariesStatus(String purposeGUID) throws Exception {

	  daSurveys das = new daSurveys();
	  return das.GetBinariesStatus(purposeGUID);
	}


	/**
	 * All filters go in f1 as a single JSON string, so the server gets a nested serialized object
	 * rather than separate fields.
	 */
	public JSONArray GetDispatchsOnline(String opensearch, String dateFrom, String dateTo, String workZones, String surveys,String users,String locations,String companyStatuses,String lan) throws Exception
	{

		JSONArray result=null;
		try {
			Registry reg = Registry.GetInstance();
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
	 * Generic module query. The caller supplies the key and filters, and the company id is sent as
	 * a string, e.g. 12 becomes "12". Returns null unless the response code is Ok.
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
