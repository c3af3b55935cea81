/*
 * Applies sync records sent by the server to the local database and acknowledges them. ProcessData
 * picks a path from syncInfo.SyncType. An XML string carries one record envelope, and a JSON array
 * carries many records. Each record names an entity table and an XML fragment of rows; the rows
 * are upserted through daSync or deleted with a DELETE built from each row's attributes. For JSON,
 * Scripts records become CommandProcessor commands, progress goes to SyncAgent through the
 * TotalRecords and Remaining fields (which persist across calls on the same instance), and the IDs
 * of the walked records are posted back as one ACK through MobileSync.
 */
package core.sync;

import android.content.ContentValues;

import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.general.beCommand;
import core.utils.CommandProcessor;
import core.utils.MathUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataProcessor {

    /**
     * Used only by the SendTxACK overloads to post acknowledgements.
     */
    private MobileSync obMobileSync = null;
    /**
     * Must be set before ProcessData or SendTxACK. With the no-argument constructor it stays null,
     * so those calls throw inside their try blocks, publish the exception and return false.
     */
    public beSyncInfo syncInfo;
    /**
     * Records still left after the current one, recomputed for each JSON record as its Remaining
     * minus its Sequence.
     */
    public int Remaining = 0;
    /**
     * Set only while still zero, from the first record of a batch. Later batches on the same
     * instance keep counting progress against that first total.
     */
    public int TotalRecords = 0;
    /**
     * Per-entity count of successfully upserted records. It is recreated together with
     * TotalRecords, so it accumulates across batches while TotalRecords stays nonzero.
     */
    public JSONObject jsonSummary = null;

    public DataProcessor() throws InstantiationException, IllegalAccessException {
        obMobileSync = new MobileSync();
    }

    public DataProcessor(beSyncInfo psyncInfo) throws InstantiationException, IllegalAccessException {
        syncInfo = psyncInfo;
        obMobileSync = new MobileSync();
    }

    /**
     * Fills a fresh beSyncInfo and marks it XmlString, so ProcessData takes the XML path with Obj
     * as the envelope text.
     */
    public DataProcessor(String DeviceID, int UserID, String Obj) throws InstantiationException, IllegalAccessException {
        syncInfo = new beSyncInfo();
        syncInfo.DeviceID = DeviceID;
        syncInfo.UserID = UserID;
        syncInfo.Obj = Obj;
        syncInfo.SyncType = beSyncInfo.enumSyncType.XmlString;
        obMobileSync = new MobileSync();
    }

    //region Public

    public boolean ProcessData() {
        // Stays false when SyncType is SoapObject or null, since neither branch runs, or when the
        // chosen path throws.
        boolean Result = false;
        try {
            if (syncInfo.SyncType == beSyncInfo.enumSyncType.XmlString) {
                Result = IntegrateXMLString();
            } else if (syncInfo.SyncType == beSyncInfo.enumSyncType.JSON) {
                Result = IntegrateJSON();
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "ProcessData");
        }
        return Result;
    }

    //endregion

    //region Private

    private boolean IntegrateXMLString() {
        boolean Result = false;
        try {
            String EntityName = "";
            // An empty payload counts as success with nothing to apply. A null Obj throws here and
            // ends in the catch with false.
            if (syncInfo.Obj.toString().equals("")) {
                Result = true;
            } else {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db;
                Document doc;
                db = dbf.newDocumentBuilder();
                // The envelope's root is expected to hold EntityName, IsDeleted and XMLRow
                // elements, and only the first of each is read.
                doc = db.parse(getInputStream(syncInfo.Obj.toString()));
                Element rootNode = doc.getDocumentElement();
                // Without an EntityName element, TextFromNode receives null, publishes the failure
                // and returns an empty name, which is then treated as an ordinary entity.
                EntityName = TextFromNode(rootNode.getElementsByTagName("EntityName").item(0));
                // Null when there is no XMLRow element; the next line then throws, so the method
                // returns false.
                Node crmObjectNode = rootNode.getElementsByTagName("XMLRow").item(0);
                crmObjectNode.getTextContent();
                // ServerException and Scripts envelopes are not applied on this path, and Result
                // stays false for them.
                if (!EntityName.equals("ServerException") && !EntityName.equals("Scripts")) {
                    // Boolean.parseBoolean accepts only "true" in any letter case. A missing
                    // IsDeleted element yields an empty string, which selects the upsert.
                    if (Boolean.parseBoolean(TextFromNode(rootNode.getElementsByTagName("IsDeleted").item(0)))) {
                        return DeleteXmlRow(EntityName, TextFromNode(crmObjectNode));
                    } else {
                        return ProcessXmlRow(EntityName, TextFromNode(crmObjectNode), DateTimeFunctions.GetUTCDateTimeAsString());
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "IntegrateXMLString");
        }
        return Result;
    }

    private boolean IntegrateJSON() {
        boolean Result = false;
        try {
            // Obj must be a JSONArray. Any other type throws ClassCastException, which is
            // published, and the method returns false.
            JSONArray Data = (JSONArray) syncInfo.Obj;
            if (Data.length() == 0) {
                // An empty batch succeeds without sending any ACK.
                return true;
            } else {
                String UpdatedOn = DateTimeFunctions.GetUTCDateTimeAsString();
                if (Data.length() > 0 && TotalRecords == 0) {
                    // Example: if the first record has Remaining 50, TotalRecords becomes 50. A
                    // first record without Remaining makes getInt throw, which aborts the batch
                    // before any ACK.
                    TotalRecords = (Data.getJSONObject(0)).getInt("Remaining");
                    jsonSummary = new JSONObject();
                }
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < Data.length(); i++) {
                    JSONObject jsonData = Data.getJSONObject(i);
                    int ID = jsonData.getInt("ID");
                    String EntityName = jsonData.getString("EntityName");
                    // The local variable shadows the field, so the field is reached through this
                    // below.
                    int Remaining = jsonData.has("Remaining") ? jsonData.getInt("Remaining") : 0;
                    int Sequence = jsonData.getInt("Sequence");
                    boolean IsDeleted = jsonData.getBoolean("IsDeleted");
                    String XMLRow = jsonData.getString("XMLRow");
                    // Example: with TotalRecords 50, Remaining 50 and Sequence 3, the field
                    // becomes 47 and SyncProgress reports 3 of 50.
                    this.Remaining = Remaining - Sequence;
                    SyncAgent syncAgent = SyncAgent.GetInstance();
                    syncAgent.SyncProgress(this.TotalRecords - this.Remaining, this.TotalRecords);
                    // A ServerException record leaves Result as it was but is still acknowledged.
                    if (EntityName.equals("ServerException")) {
                        //We have nothing to do here
                    } else if (EntityName.equals("Scripts")) {
                        //Scripts in all records
                        ProcessScripts(XMLRow);
                        // ProcessScripts never returns true, so success is set here regardless of
                        // how the commands ran.
                        Result = true;
                    } else {
                        if (IsDeleted) {
                            Result = DeleteXmlRow(EntityName, XMLRow);
                            if (Result) {
                                // A successful delete only ensures the entity key exists, keeping
                                // its count or starting it at 0; deletes are not counted.
                                jsonSummary.put(EntityName, jsonSummary.has(EntityName) ? jsonSummary.getInt(EntityName) : 0);
                            }
                        } else {
                            Result = ProcessXmlRow(EntityName, XMLRow, UpdatedOn);
                            if (Result) {
                                // Example: two successfully upserted Locations records give
                                // {"Locations":2}.
                                jsonSummary.put(EntityName, jsonSummary.has(EntityName) ? jsonSummary.getInt(EntityName) + 1 : 1);
                            }
                        }
                    }
                    //Anyway add it as processed, to be sent to server
                    jsonArray.put(ID);

                }
                //Post the ACKs
                if (jsonArray.length() > 0) {
                    // Sends every walked ID in one call, and its outcome does not change this
                    // method's result. If any record throws earlier, the catch skips this call, so
                    // none of the batch's IDs are acknowledged.
                    this.SendTxACK(jsonArray, beSyncInfo.enumACK.ACK);
                }
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "IntegrateJSON");
        }
        // Reflects only the last record that set it, not the whole batch.
        return Result;
    }

    //Stores the rows of the given entity, using the attributes as where clause
    private boolean ProcessXmlRow(String EntityName, String RowContent, String UpdatedOn) {
        boolean Result = false;
        try {
            //Reparse and ignore table
            NodeList nList;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db;
            Document doc;
            // The synthetic root lets a fragment holding several sibling rows parse as one
            // well-formed document.
            String XMLRows = "<Elements>" + RowContent + "</Elements>";
            db = dbf.newDocumentBuilder();
            doc = db.parse(getInputStream(XMLRows));
            Element rootNode = doc.getDocumentElement();
            // Collects descendants at any depth whose tag equals the entity name, and each one
            // becomes one statement.
            nList = rootNode.getElementsByTagName(EntityName);
            daSync daSync = new daSync();
            for (int i = 0; i < nList.getLength(); i++) {

                Node crmObjectNode = nList.item(i);
                ContentValues values = new ContentValues();
                NamedNodeMap attributes = crmObjectNode.getAttributes();
                //Get all attributes, we are sing them as where clause and also for update
                String WhereClause = "";
                for (int nAIndex = 0; nAIndex < attributes.getLength(); nAIndex++) {
                    Node nAttribute = attributes.item(nAIndex);
                    // Attributes are also written as column values, so the key columns are part of
                    // the stored row.
                    values.put(nAttribute.getNodeName(), nAttribute.getTextContent());
                    if (WhereClause.equals("")) {
                        if (nAttribute.getNodeName().equals("Updated")) {
                            WhereClause += "[" + nAttribute.getNodeName() + "]<=\"" + nAttribute.getTextContent().replaceAll("\"", " ") + "\"";
                        } else {
                            WhereClause += "[" + nAttribute.getNodeName() + "]=\"" + nAttribute.getTextContent().replaceAll("\"", " ") + "\"";
                        }
                    } else {
                        if (nAttribute.getNodeName().equals("Updated")) {
                            WhereClause += " and [" + nAttribute.getNodeName() + "]<=\"" + nAttribute.getTextContent().replaceAll("\"", " ") + "\"";
                        } else {
                            WhereClause += " and [" + nAttribute.getNodeName() + "]=\"" + nAttribute.getTextContent().replaceAll("\"", " ") + "\"";
                        }

                    }
                }
                // Each child node is stored under its node name with its full text content. Text
                // nodes between elements appear under the name #text.
                NodeList objInnerNode = crmObjectNode.getChildNodes();
                for (int g = 0; g < objInnerNode.getLength(); g++) {
                    Node inNode = objInnerNode.item(g);
                    values.put(inNode.getNodeName(), inNode.getTextContent());
                }
                // Put after the XML values, so these override same-named columns from the row;
                // UpdatedOn is shared by the whole batch.
                values.put("Uploaded", "1");
                values.put("UpdatedOn", UpdatedOn);
                //Apply conversion to lat & lng
                if (EntityName.equals("Locations")) {
                    if (values.containsKey("Latitude")) {
                        values.put("SinLat", Math.sin(MathUtils.radians(values.getAsDouble("Latitude"))));
                        values.put("CosLat", Math.cos(MathUtils.radians(values.getAsDouble("Latitude"))));
                    }
                    if (values.containsKey("Longitude")) {
                        values.put("SinLng", Math.sin(MathUtils.radians(values.getAsDouble("Longitude"))));
                        values.put("CosLng", Math.cos(MathUtils.radians(values.getAsDouble("Longitude"))));
                    }
                }
                // Overwritten for each element, so the last row decides the result, and a fragment
                // with no matching elements returns false.
                Result = daSync.ExecuteStatements(EntityName, values, WhereClause);
            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "ProcessXmlRow");
        }
        return Result;
    }


    /**
     * Runs each Scripts element in the fragment as a command, with Source 1 and ID -1. It returns
     * false in every case, and a parse or command failure stops the remaining scripts.
     */
    private boolean ProcessScripts(String RowContent) {
        try {
            //Reparse and ignore table
            NodeList nList;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db;
            Document doc;
            String XMLRows = "<Elements>" + RowContent + "</Elements>";
            db = dbf.newDocumentBuilder();
            doc = db.parse(getInputStream(XMLRows));
            Element rootNode = doc.getDocumentElement();
            nList = rootNode.getElementsByTagName("Scripts");
            new daSync();
            Registry.GetInstance();
            for (int i = 0; i < nList.getLength(); i++) {
                Node crmObjectNode = nList.item(i);
                NamedNodeMap attributes = crmObjectNode.getAttributes();
                String CommandGUID = "";
                String commandText = "";
                // Stays -1 when the element has no CommandTypeID child.
                int CommandTypeID = -1;
                if (attributes.getLength() > 0) {
                    // A GUID is taken only when it is the first attribute in the map; otherwise
                    // the command is sent with an empty GUID.
                    if (attributes.item(0).getNodeName().equals("GUID")) {
                        CommandGUID = attributes.item(0).getTextContent();
                    } else {
                        CommandGUID = "";
                    }
                } else {
                    CommandGUID = "";
                }
                NodeList objInnerNode = crmObjectNode.getChildNodes();
                for (int g = 0; g < objInnerNode.getLength(); g++) {
                    Node inNode = objInnerNode.item(g);
                    if (inNode.getNodeName().equals("CommandTypeID")) {
                        // Non-numeric text throws NumberFormatException, which ends the whole
                        // loop, so later scripts are not run.
                        CommandTypeID = Integer.valueOf(inNode.getTextContent());
                    } else if (inNode.getNodeName().equals("Command")) {
                        commandText = inNode.getTextContent();
                    }
                }
                //Time to process this command
                CommandProcessor commandProcessor = new CommandProcessor();
                beCommand command = new beCommand();
                command.ID = -1;
                command.CommandTypeID = CommandTypeID;
                command.Command = commandText;
                command.CommandGUID = CommandGUID;
                command.Source = 1;
                commandProcessor.ProcessCommand(command);
            }

        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "ProcessXmlRow");
        }
        return false;
    }

    /**
     * Deletes each element of the entity found in the fragment, matching on its attributes the
     * same way ProcessXmlRow builds its where clause.
     */
    private boolean DeleteXmlRow(String EntityName, String RowsContent) {
        boolean Result = false;
        try {
            //Reparse and ignore table
            NodeList nList;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db;
            Document doc;
            String XMLRows = "<Elements>" + RowsContent + "</Elements>";
            db = dbf.newDocumentBuilder();
            doc = db.parse(getInputStream(XMLRows));
            Element rootNode = doc.getDocumentElement();
            nList = rootNode.getElementsByTagName(EntityName);
            daSync daSync = new daSync();
            for (int i = 0; i < nList.getLength(); i++) {
                Node crmObjectNode = nList.item(i);
                // One DELETE statement is built and executed for each matched element.
                String SQL = "DELETE FROM " + EntityName;
                NamedNodeMap attributes = crmObjectNode.getAttributes();
                //Get all attributes, we are sing them as where clause
                String WhereClause = "";
                for (int nAIndex = 0; nAIndex < attributes.getLength(); nAIndex++) {
                    Node nAttribute = attributes.item(nAIndex);
                    if (WhereClause.equals("")) {
                        if (nAttribute.getNodeName().equals("Updated")) {
                            WhereClause += "[" + nAttribute.getNodeName() + "]<=\"" + nAttribute.getTextContent().replaceAll("\"", " ") + "\"";
                        } else {
                            WhereClause += "[" + nAttribute.getNodeName() + "]=\"" + nAttribute.getTextContent().replaceAll("\"", " ") + "\"";
                        }
                    } else {
                        if (nAttribute.getNodeName().equals("Updated")) {
                            WhereClause += " and [" + nAttribute.getNodeName() + "]<=\"" + nAttribute.getTextContent().replaceAll("\"", " ") + "\"";
                        } else {
                            WhereClause += " and [" + nAttribute.getNodeName() + "]=\"" + nAttribute.getTextContent().replaceAll("\"", " ") + "\"";
                        }
                    }
                }
                //Delete the row
                if (!WhereClause.equals("")) {
                    SQL += " WHERE " + WhereClause;
                }
                // Only the last statement's outcome is returned, and false if nothing matched or
                // something threw.
                Result = daSync.ExecuteQuery(SQL);
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "DeleteXmlRow");
        }
        return Result;
    }

    //endregion

    //region Rx

    public boolean SaveACK(int ID, String ACK) {
        // Stores the acknowledgement locally through daSync and returns false if the call throws.
        boolean Result = false;
        try {
            daSync daSync = new daSync();
            Result = daSync.SaveACK(ID, ACK);
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SaveACK");
        }
        return Result;
    }

    public boolean SendTxACK(int ID, beSyncInfo.enumACK ACK) {
        boolean Result = false;
        try {
            // True only for an Ok response code. A null response or a null syncInfo throws, is
            // published, and gives false.
            beApiResponse response = obMobileSync.SendTxACK(ID, syncInfo.DeviceID, ACK);
            if (response.Code == beApiResponse.enumResponseCode.Ok) {
                Result = true;
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "SendTxACK");
        }
        return Result;
    }

    public boolean SendTxACK(JSONArray Rows, beSyncInfo.enumACK ACK) {
        boolean Result = false;
        try {
            // Acknowledges a batch of record IDs in one request and returns true only on an Ok
            // response.
            beApiResponse response = obMobileSync.SendTxACK(Rows, syncInfo.DeviceID, ACK);
            if (response.Code == beApiResponse.enumResponseCode.Ok) {
                Result = true;
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "SendTxACK");
        }
        return Result;
    }

    private InputStream getInputStream(String s) {
        ByteArrayInputStream bais = null;
        try {
            // Encodes with the platform default charset. If allocation fails, this returns null
            // and the caller's parse then throws into its own catch.
            bais = new ByteArrayInputStream(s.getBytes());
        } catch (OutOfMemoryError oom) {
        } catch (Exception ex) {
        }
        return bais;
    }

    /**
     * Joins the node values of the node's direct children. An element child has a null value,
     * which StringBuilder appends as the text "null". A null node is published and gives an empty
     * string.
     */
    private String TextFromNode(Node node) {
        StringBuilder textBuilder = new StringBuilder();
        try {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                textBuilder.append(children.item(i).getNodeValue());
            }
        } catch (Exception ex) {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "TextFromNode");
        }
        return textBuilder.toString();
    }


    //endregion


}
