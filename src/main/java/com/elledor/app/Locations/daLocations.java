/*
 * Reads and writes the device's SQLite copy of locations, location types, their search keys and
 * their file attachments for the current company and user. Each public method opens its own
 * Connection, runs raw SQL or ContentValues writes, maps cursor rows into beLocation or
 * beLocationType objects, and closes the connection in its finally block, so no database handle
 * outlives a call. Company and user identifiers come from the Registry singleton, which must
 * already hold CompanyID and UserID before any method runs. Writes set Uploaded to 0 so that a
 * separate sync step can find the changed rows. GetTitle and JSONExistsObj turn stored JSON form
 * values into the multi-line display title that the readers attach to each location.
 */
package com.elledor.app.Locations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;

import com.elledor.app.General.enumEntities;

import core.controls.beBinaryResource;
import core.dataaccess.Connection;
import core.exceptions.ExceptionsManager;
import core.general.DateTimeFunctions;
import core.general.Registry;
import core.gps.GpsAgent;
import core.gps.beAddress;
import core.utils.MathUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so instances carry no state and each call is independent of the others.
 */
public class daLocations {

    /**
     * Returns one page of the company's non-deleted locations that the current user may see,
     * sorted by name, each with its answer count and display title. Returns an empty list when
     * nothing matches, and null when the query yields no cursor.
     */
    public ArrayList<beLocation> GetLocations(Integer CompanyID, String LocationTypeGUID, Integer RowsPerPage, Integer PageNumber, String SearchKey) throws Exception {
        ArrayList<beLocation>  retLocations = null;
        Connection     _conn    = null;

        try {
            Registry    _reg    = Registry.GetInstance();
            Cursor      _cursor = null;
            String      _query  = "";
            // UserID is read as a string because it is concatenated into the SQL text of the
            // answer-count and work-zone subqueries.
            String      _userID = _reg.GetAttributeAsString("UserID");
            ArrayList<String> _args = new ArrayList<>();

            // The query that follows takes descriptors from the matching LocationsTypes row. It
            // left-joins a per-location count of survey answers that the user created or was
            // assigned, limited to non-deleted surveys for which the user has a non-deleted form
            // assignment. A location with no such answers still appears, with a NULL Qtty.
            _conn   = new Connection();

            //region "QUERY"

            _query = "SELECT l.[GUID], l.CompanyID, l.LocationTypeGUID, l.Name, COALESCE(l.Address1, '') as Address1, COALESCE(l.Address2, '') as Address2, " +
                     "COALESCE(l.City, '') as City, COALESCE(l.State, '') as State, COALESCE(l.PostalCode, '') as PostalCode, COALESCE(l.CountryCode, '') as CountryCode, " +
                     "COALESCE(l.Latitude, 0) as Latitude, COALESCE(l.Longitude, 0) as Longitude, COALESCE(l.Accuracy, 0) as Accuracy, COALESCE(l.Provider, '') as Provider, " +
                     "l.Uploaded, a.Qtty, COALESCE(t.JSONDescriptors, '') as JSONDescriptors, COALESCE(l.JSONValues, '') as JSONValues, COALESCE(l.TagUID, '') as TagUID " +
                     "FROM Locations l " +
                     "INNER JOIN LocationsTypes t ON t.GUID = l.LocationTypeGUID AND t.CompanyID = " + CompanyID.toString() + " " +
                     "LEFT JOIN (SELECT sa.LocationGUID, Count(1) Qtty FROM SurveysAnswers sa INNER JOIN Surveys s ON s.GUID = sa.SurveyGUID AND s.CompanyID = " + CompanyID.toString() + " " +
                                "WHERE sa.CompanyID = " + CompanyID.toString() + " AND (sa.AssignedTo = " + _userID + " OR sa.CreatedBy = " + _userID + ") AND sa.IsDeleted <> 1 AND s.IsDeleted <> 1 AND s.GUID IN(" +
                                "SELECT fa.SurveyGUID FROM FormsAssignments fa WHERE fa.UserID = " + _userID + " AND fa.IsDeleted <> 1) GROUP BY sa.LocationGUID) a ON a.LocationGUID = l.GUID " +
                     "WHERE l.CompanyID = " + CompanyID.toString() + " " +
                     "AND l.IsDeleted <> 1";

            // An empty type GUID means every location type. The ? placeholders are bound in the
            // order their values are added to _args, so this filter must stay ahead of the search
            // filter below.
            if (!LocationTypeGUID.equals("")) {
                _query += " AND l.LocationTypeGUID = ?";
                _args.add(LocationTypeGUID);
            }

            //region "ADD FILTER BY WORKZONE"
            _query += " AND EXISTS(SELECT u.WorkZoneID FROM Users u WHERE u.ID = " + _userID + " AND u.WorkZoneID = l.WorkZoneID UNION " +
                               " SELECT uw.WorkZoneID FROM UsersWorkZones uw WHERE uw.UserID = " + _userID + " AND uw.WorkZoneID = l.WorkZoneID)";

            //region "APPLY SEARCH FILTER"
            if (SearchKey != null && !SearchKey.equals("")) {
                // By this point the work-zone clause keeps only locations whose WorkZoneID equals
                // the user's zone in Users or one of the user's rows in UsersWorkZones. The search
                // ignores case because both sides are upper-cased: SearchKey "oak" becomes the
                // argument "%OAK%", which matches a name such as "Big Oak Park".
                _query += " AND UPPER(l.Name) LIKE ?";
                _args.add("%" + SearchKey.toUpperCase() + "%");
            }
            //endregion

            _query += " ORDER BY l.Name";

            // Paging is applied only when both values are non-null and RowsPerPage is positive;
            // otherwise every matching row is returned. PageNumber goes into OFFSET as given, so
            // RowsPerPage 20 with PageNumber 40 returns rows 41 to 60.
            if (PageNumber != null && RowsPerPage != null && RowsPerPage > 0)
                _query += " LIMIT " + RowsPerPage + " OFFSET " + PageNumber;
            //endregion

            //region "CREATE DATA CONNECTION"
            _cursor = _conn.GetConnection().rawQuery(_query, _args.isEmpty() ? null : _args.toArray(new String[0]));
            //endregion

            if (_cursor != null) {

                retLocations = new ArrayList<>();
                beLocation _location;
                String     _jsonDescriptors;
                String     _jsonValues;
                // Each row becomes a new beLocation. The COALESCE calls in the query mean the
                // address, descriptor and value columns arrive as empty strings or 0 rather than
                // NULL.
                while (_cursor.moveToNext()) {

                    _location = new beLocation();

                    _location.GUID                  = _cursor.getString  (_cursor.getColumnIndex("GUID"));
                    _location.CompanyID             = _cursor.getInt     (_cursor.getColumnIndex("CompanyID"));
                    _location.LocationTypeGUID      = _cursor.getString  (_cursor.getColumnIndex("LocationTypeGUID"));
                    _location.Name                  = _cursor.getString  (_cursor.getColumnIndex("Name"));
                    // Uploaded is 0 for rows changed on the device, as UpdateLocation and
                    // DeleteLocation write it.
                    _location.Uploaded              = _cursor.getInt     (_cursor.getColumnIndex("Uploaded"));
                    _location.TagUID                = _cursor.getString  (_cursor.getColumnIndex("TagUID"));
                    // Qtty comes from the left join, so it is NULL for a location without matching
                    // answers.
                    _location.AnswersQtty           = _cursor.getInt     (_cursor.getColumnIndex("Qtty"));
                    _location.Address               = new beAddress(_cursor.getString (_cursor.getColumnIndex("Address1")),
                                                                    _cursor.getString (_cursor.getColumnIndex("Address2")),
                                                                    _cursor.getString (_cursor.getColumnIndex("City")),
                                                                    _cursor.getString (_cursor.getColumnIndex("State")),
                                                                    _cursor.getString (_cursor.getColumnIndex("PostalCode")),
                                                                    _cursor.getString (_cursor.getColumnIndex("CountryCode")),
                                                                    _cursor.getDouble (_cursor.getColumnIndex("Latitude")),
                                                                    _cursor.getDouble (_cursor.getColumnIndex("Longitude")),
                                                                    _cursor.getFloat  (_cursor.getColumnIndex("Accuracy")),
                                                                    _cursor.getString (_cursor.getColumnIndex("Provider")));

                    _jsonDescriptors        = _cursor.getString (_cursor.getColumnIndex("JSONDescriptors"));
                    _jsonValues             = _cursor.getString (_cursor.getColumnIndex("JSONValues"));

                    //region "GET DESCRIPTORS TEXT FROM JSON (IT'S LIKE THE FORM'S TITLE)"
                    if (!_jsonDescriptors.equals("") && !_jsonValues.equals("")) {

                        // The title needs both the type's descriptors and the location's values.
                        // If either string is empty, or either fails to parse as a JSON array, the
                        // plain Name is used instead.
                        try {
                            _location.Title = GetTitle(_location.Name, new JSONArray(_jsonValues), new JSONArray(_jsonDescriptors));
                        }
                        catch (Exception ex) {
                            try {
                                _location.Title = _location.Name;
                            }
                            catch (Exception ex1) { }
                        }
                    }
                    else
                        _location.Title = _location.Name;
                    //endregion

                    retLocations.add(_location);
                }

                // The cursor is closed only after the loop has read every row.
                _cursor.close();
            }
            else
                retLocations = null;
        }
        catch (Exception ex) {
            // Any failure, whether from the SQL or from building a row, is handed to
            // ExceptionsManager.PublishThrow together with the class and method name.
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetLocations");
        }
        finally {
            // Runs on success and failure alike, so the connection opened for this call is
            // released before returning.
            _conn.CloseConnection();  //Close connection to database
            _conn = null;
        }

        return retLocations;
    }

    /**
     * Fetches one location by GUID with its contact fields, raw JSONValues and JSONPaths, address
     * and display title. Unlike GetLocations it does not filter on IsDeleted, work zone or user,
     * so a soft-deleted location is still found. It returns null when no row matches.
     */
    public beLocation GetLocation(String LocationGUID) throws Exception {
        beLocation  retLocation = null;
        Connection  _conn = null;

        try {
            Cursor _cursor  = null;
            String _query   = "";

            _conn   = new Connection();

            // The company comes from the Registry rather than from a parameter. The inner join
            // means a location whose type row is missing for that company is not returned.
            _query = "SELECT l.[GUID], l.CompanyID, l.LocationTypeGUID, l.Name, COALESCE(l.Address1, '') as Address1, COALESCE(l.Address2, '') as Address2, " +
                            "COALESCE(l.City, '') as City, COALESCE(l.State, '') as State, COALESCE(l.PostalCode, '') as PostalCode, COALESCE(l.CountryCode, '') as CountryCode, " +
                            "COALESCE(l.Latitude, 0) as Latitude, COALESCE(l.Longitude, 0) as Longitude, COALESCE(l.Accuracy, 0) as Accuracy, COALESCE(l.Provider, '') as Provider, " +
                            "COALESCE(l.JSONValues, '') as JSONValues, COALESCE(l.JSONPaths, '') as JSONPaths, COALESCE(l.TagUID, '') as TagUID, l.Uploaded, COALESCE(t.JSONDescriptors, '') as JSONDescriptors, " +
                            "COALESCE(l.ContactName, '') as ContactName, COALESCE(l.Email, '') as Email, COALESCE(l.Phone, '') as Phone, COALESCE(l.Fax, '') as Fax " +
                            "FROM Locations l " +
                            "INNER JOIN LocationsTypes t ON t.GUID = l.LocationTypeGUID AND t.CompanyID = " + Registry.GetInstance().GetAttributeAsString("CompanyID") + " " +
                            "WHERE l.GUID = ?";

            _cursor = _conn.GetConnection().rawQuery(_query, new String[]{LocationGUID});

            if (_cursor != null) {
                // Only the first row is read; GUID is expected to identify one location.
                if (_cursor.moveToFirst()) {

                    retLocation = new beLocation();

                    retLocation.GUID                  = _cursor.getString  (_cursor.getColumnIndex("GUID"));
                    retLocation.CompanyID             = _cursor.getInt     (_cursor.getColumnIndex("CompanyID"));
                    retLocation.LocationTypeGUID      = _cursor.getString  (_cursor.getColumnIndex("LocationTypeGUID"));
                    retLocation.Name                  = _cursor.getString  (_cursor.getColumnIndex("Name"));
                    // JSONValues is kept on the object here, and it is also the source from which
                    // the title below is built.
                    retLocation.JSONValues            = _cursor.getString  (_cursor.getColumnIndex("JSONValues"));
                    retLocation.JSONPaths             = _cursor.getString  (_cursor.getColumnIndex("JSONPaths"));
                    retLocation.TagUID                = _cursor.getString  (_cursor.getColumnIndex("TagUID"));
                    retLocation.Uploaded              = _cursor.getInt     (_cursor.getColumnIndex("Uploaded"));

                    retLocation.ContactName           = _cursor.getString(_cursor.getColumnIndex("ContactName"));
                    retLocation.Email                 = _cursor.getString(_cursor.getColumnIndex("Email"));
                    retLocation.Phone                 = _cursor.getString(_cursor.getColumnIndex("Phone"));
                    retLocation.Fax                   = _cursor.getString(_cursor.getColumnIndex("Fax"));

                    retLocation.Address               = new beAddress(_cursor.getString (_cursor.getColumnIndex("Address1")),
                                                                     _cursor.getString (_cursor.getColumnIndex("Address2")),
                                                                     _cursor.getString (_cursor.getColumnIndex("City")),
                                                                     _cursor.getString (_cursor.getColumnIndex("State")),
                                                                     _cursor.getString (_cursor.getColumnIndex("PostalCode")),
                                                                     _cursor.getString (_cursor.getColumnIndex("CountryCode")),
                                                                     _cursor.getDouble (_cursor.getColumnIndex("Latitude")),
                                                                     _cursor.getDouble (_cursor.getColumnIndex("Longitude")),
                                                                     _cursor.getFloat  (_cursor.getColumnIndex("Accuracy")),
                                                                     _cursor.getString (_cursor.getColumnIndex("Provider")));

                    String _jsonDescriptors = _cursor.getString(_cursor.getColumnIndex("JSONDescriptors"));

                    //region "GET DESCRIPTORS TEXT FROM JSON (IT'S LIKE THE FORM'S TITLE)"
                    if (!_jsonDescriptors.equals("") && !retLocation.JSONValues.equals("")) {

                        // The fallback matches GetLocations: an empty string on either side, or a
                        // parse failure, leaves the title equal to Name.
                        try {
                            retLocation.Title = GetTitle(retLocation.Name, new JSONArray(retLocation.JSONValues), new JSONArray(_jsonDescriptors));
                        }
                        catch (Exception ex) {
                            try {
                                retLocation.Title = retLocation.Name;
                            } catch (Exception ex1) {  }
                        }

                    }
                    else
                        retLocation.Title = retLocation.Name;
                    //endregion
                }
                // Reached whether or not a row was found, so the cursor is closed in both cases.
                _cursor.close();
            }
        }
        catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetLocation");
        }
        finally {
            _conn.CloseConnection();
            _conn = null;
        }

        return retLocation;
    }

    /**
     * Loads one non-deleted location type of the Registry's current company, including its
     * JSONFields, JSONDescriptors and JSONProperties strings, each empty rather than NULL when
     * unset. Returns null when the GUID matches no live row of that company.
     */
    public beLocationType GetLocationType(String LocationTypeGUID) throws Exception {
        beLocationType  retLocationType = null;
        Connection _conn = null;

        try {
            Cursor _cursor  = null;
            String _query   = "";

            _conn   = new Connection();

            _query = "SELECT [GUID], CompanyID, Name, COALESCE(JSONFields, '') as JSONFields, COALESCE(JSONDescriptors, '') as JSONDescriptors, COALESCE(JSONProperties, '') as JSONProperties " +
                            "FROM LocationsTypes WHERE GUID = ? AND CompanyID = " + Registry.GetInstance().GetAttributeAsString("CompanyID") + " AND IsDeleted <> 1";

            _cursor = _conn.GetConnection().rawQuery(_query, new String[]{LocationTypeGUID});

            if (_cursor != null) {
                if (_cursor.moveToFirst()) {

                    retLocationType = new beLocationType();

                    retLocationType.GUID                = _cursor.getString  (_cursor.getColumnIndex("GUID"));
                    retLocationType.CompanyID           = _cursor.getInt     (_cursor.getColumnIndex("CompanyID"));
                    retLocationType.Name                = _cursor.getString  (_cursor.getColumnIndex("Name"));
                    retLocationType.JSONFields          = _cursor.getString  (_cursor.getColumnIndex("JSONFields"));
                    retLocationType.JSONDescriptors     = _cursor.getString  (_cursor.getColumnIndex("JSONDescriptors"));
                    retLocationType.JSONProperties      = _cursor.getString  (_cursor.getColumnIndex("JSONProperties"));
                }
                _cursor.close();
            }
        }
        catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetLocationType");
        }
        finally {
            _conn.CloseConnection();
            _conn = null;
        }

        return retLocationType;
    }

    /**
     * Lists the non-deleted types of the given company, sorted by name. Only GUID, CompanyID and
     * Name are filled, so callers that need the JSON columns must use GetLocationType.
     */
    public ArrayList<beLocationType> GetLocationTypes(Integer CompanyID) throws Exception {
        ArrayList<beLocationType>  retLocationsTypes = null;
        Connection _conn = null;

        try {
            Cursor _cursor  = null;
            String _query   = "";

            _conn   = new Connection();

            _query = "SELECT GUID, CompanyID, Name FROM LocationsTypes WHERE CompanyID = " + CompanyID.toString() + " AND IsDeleted <> 1 ORDER BY Name";

            _cursor = _conn.GetConnection().rawQuery(_query,null);

            if (_cursor != null) {

                retLocationsTypes = new ArrayList<>();
                beLocationType _beLocationType;
                while(_cursor.moveToNext()) {

                    _beLocationType = new beLocationType();
                    _beLocationType.GUID        = _cursor.getString     (_cursor.getColumnIndex("GUID"));
                    _beLocationType.CompanyID   = _cursor.getInt        (_cursor.getColumnIndex("CompanyID"));
                    _beLocationType.Name        = _cursor.getString     (_cursor.getColumnIndex("Name"));
                    retLocationsTypes.add(_beLocationType);
                }

                _cursor.close();
            }
        }
        catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetLocationsTypes");
        }
        finally {
            _conn.CloseConnection();
            _conn = null;
        }

        return retLocationsTypes;
    }

    /**
     * Saves a location as a new row or over an existing one, then refreshes its MetaSearch keys
     * and stores any local attachments, marking every written row as not uploaded. Returns true
     * only when the location write succeeded and every attachment write reported a row. The later
     * steps run only while the result is still true.
     */
    public boolean UpdateLocation(beLocation newLocation, JSONArray MetaSearch, boolean newLocationMode, beAddress DeviceAddress, ArrayList<beBinaryResource> Attachments) throws Exception {
        boolean   retValue = false;
        Connection _conn = null;

        try {
            Registry        _reg            = Registry.GetInstance();
            // CompanyID comes from the Registry and replaces whatever CompanyID the passed
            // location carries.
            int             _companyID      = _reg.GetAttributeAsInt("CompanyID");
            String          _userID         = _reg.GetAttributeAsString("UserID");

            long _affectedRows = 0;
            _conn = new Connection();
            SQLiteDatabase  _database   = _conn.GetConnection();
            ContentValues   _values     = new ContentValues();
            String          _updOn      = DateTimeFunctions.GetUTCDateTimeAsString();

            // A WorkZoneID of 0 means none was chosen, so the user's own zone from Users is taken,
            // which keeps the row visible through the work-zone filter in GetLocations. The value
            // is written back into newLocation, so the caller's object changes too.
            if (newLocation.WorkZoneID == 0) {
                Cursor _cursor = _database.rawQuery("SELECT WorkZoneID FROM Users WHERE ID = ?", new String[]{_userID});
                if (_cursor != null && _cursor.moveToNext())
                    newLocation.WorkZoneID = _cursor.getInt(_cursor.getColumnIndex("WorkZoneID"));
                _cursor.close();
            }

            _values.put("GUID", newLocation.GUID);
            _values.put("CompanyID", _companyID);
            _values.put("LocationTypeGUID", newLocation.LocationTypeGUID);
            _values.put("WorkZoneID", newLocation.WorkZoneID);
            _values.put("Name", newLocation.Name);
            _values.put("ContactName", newLocation.ContactName);
            _values.put("Email", newLocation.Email);
            _values.put("Phone", newLocation.Phone);
            _values.put("Fax", newLocation.Fax);
            _values.put("Address1", newLocation.Address.Address1);
            _values.put("Address2", newLocation.Address.Address2);
            _values.put("City", newLocation.Address.City);
            _values.put("State", newLocation.Address.State);
            _values.put("PostalCode", newLocation.Address.PostalCode);
            _values.put("CountryCode", newLocation.Address.CountryCode);
            _values.put("Latitude", newLocation.Address.Latitude);
            _values.put("Longitude", newLocation.Address.Longitude);
            _values.put("Provider", newLocation.Address.Provider);
            _values.put("Accuracy", newLocation.Address.Accuracy);
            _values.put("JSONValues", newLocation.JSONValues);

            // Device coordinates are stored apart from the location's own address. With no
            // DeviceAddress those columns are left out of the write, so an update keeps their
            // previous values.
            if (DeviceAddress != null) {
                _values.put("DeviceLat", DeviceAddress.Latitude);
                _values.put("DeviceLng", DeviceAddress.Longitude);
                _values.put("DeviceAcc", DeviceAddress.Accuracy);
                _values.put("DeviceProv", DeviceAddress.Provider);

            }

            // Sines and cosines are stored in radians so that GetPOIs can compute distances with
            // plain arithmetic in SQL. For a latitude of 30 degrees, SinLat is 0.5 and CosLat is
            // about 0.866. A latitude of 0 is treated as no position, and the columns are then
            // left out of the write.
            if (newLocation.Address.Latitude != 0) {
                _values.put("SinLat", Math.sin(MathUtils.radians(newLocation.Address.Latitude)));
                _values.put("CosLat", Math.cos(MathUtils.radians(newLocation.Address.Latitude)));

            }
            if (newLocation.Address.Latitude != 0) {
                _values.put("SinLng", Math.sin(MathUtils.radians(newLocation.Address.Longitude)));
                _values.put("CosLng", Math.cos(MathUtils.radians(newLocation.Address.Longitude)));
            }

            //INDICATE THE NEW INFO IS NOT UPLOADED TO THE SERVER
            _values.put("Uploaded", 0);
            // The UTC timestamp is taken once at the start, so the location, its search keys and
            // its attachments all share the same UpdatedOn value.
            _values.put("UpdatedOn", _updOn);
            _values.put("UpdatedBy", _userID);

            if (newLocationMode) {    //INSERT
                // insert returns the new row ID, or -1 on failure, which is why only -1 counts as
                // an error here.
                _affectedRows = _database.insert("Locations", null, _values);
                retValue = _affectedRows != -1;
            }
            else {              //UPDATE
                _affectedRows = _database.update("Locations", _values,"GUID = ?", new String[]{newLocation.GUID});
                // update returns the number of changed rows, so a GUID that matches nothing
                // yields false.
                retValue = _affectedRows > 0;
            }

            //region "CLEAN OLD SEARCH KEYS AND UPDATE META-SEARCHS TABLE"
            if (retValue && !newLocationMode) {
                // Before the new keys are written, the location's existing keys are soft-deleted,
                // except those of Type 1, which are left untouched. A new location has no keys
                // yet, so this step runs only for updates.
                _values = new ContentValues();
                _values.put("IsDeleted", 1);
                _values.put("Uploaded", 0);
                _values.put("UpdatedOn", _updOn);
                _values.put("UpdatedBy", _userID);

                String _where = "CompanyID = " + String.valueOf(_companyID) + " AND Entity = " + String.valueOf(enumEntities.Locations.getValue()) + " AND EntityGUID = ? AND Type <> 1";
                _database.update("MetaSearch", _values, _where, new String[]{newLocation.GUID});
            }

            if (retValue)
                if (MetaSearch != null)
                    for (int i = 0; i < MetaSearch.length(); i++) {

                        // Each entry must be an object with "ske", the search text, and "typ", its
                        // type. A missing key throws and ends the whole method through the outer
                        // catch, after the location row has already been saved.
                        JSONObject _meta = MetaSearch.getJSONObject(i);

                        _values = new ContentValues();
                        _values.put("CompanyID", _companyID);
                        _values.put("Entity", enumEntities.Locations.getValue());
                        _values.put("EntityGUID", newLocation.GUID);
                        _values.put("SearchKey", _meta.getString("ske"));
                        _values.put("Type", _meta.getString("typ"));
                        _values.put("IsDeleted", 0);
                        _values.put("Uploaded", 0);
                        _values.put("UpdatedOn", _updOn);
                        _values.put("UpdatedBy", _userID);

                        //region "UPDATE OR INSERT META SEARCH KEY"
                        String _where = "CompanyID = " + String.valueOf(_companyID) + " AND Entity = " + String.valueOf(enumEntities.Locations.getValue()) + " AND EntityGUID = ? AND SearchKey = ?";
                        // Keys are matched by company, entity, location GUID and search text.
                        // Example: if the old keys were "NORTH" and "SOUTH", both not of Type 1,
                        // and MetaSearch now holds only "SOUTH", then "NORTH" stays soft-deleted
                        // while "SOUTH" is updated back to IsDeleted 0.
                        String[] _whereArgs = new String[]{newLocation.GUID, _meta.getString("ske")};
                        String _query = "SELECT Count(1) rows FROM MetaSearch WHERE " + _where;
                        boolean _exists = false;
                        Cursor _cursor  = _database.rawQuery(_query, _whereArgs);
                        if (_cursor != null && _cursor.moveToNext())
                            _exists = _cursor.getInt(_cursor.getColumnIndex("rows")) > 0;
                        _cursor.close();

                        if (_exists) {  //EXISTS. NEEDS UPDATE
                            _database.update("MetaSearch", _values, _where, _whereArgs);
                        }
                        else {          //NOT FOUND. NEEDS INSERTION
                            // Only inserted rows get a fresh random GUID. An existing row keeps
                            // its own GUID because the update values leave it out.
                            _values.put("GUID", UUID.randomUUID().toString());
                            _database.insert("MetaSearch", null, _values);
                        }
                        //endregion
                    }
            //endregion

            //region "BINARY RESOURCES"
            if (retValue)
                if (Attachments != null)
                    for (beBinaryResource _attachment : Attachments)
                        if (!_attachment.LocalPath.equals("") && _attachment.Uploaded == 0) {

                            // Only attachments that have a local file and have not been uploaded
                            // are written; others are skipped without affecting the result. Each
                            // one is linked to the location through RefID1 and the Locations
                            // entity number.
                            _values = new ContentValues();
                            _values.put("GUID", _attachment.GUID);
                            _values.put("CompanyID", _companyID);
                            _values.put("Entity", enumEntities.Locations.getValue());
                            _values.put("RefID1", newLocation.GUID);
                            _values.put("RefID2", _attachment.RefID2);
                            _values.put("LocalPath", _attachment.LocalPath);
                            _values.put("Exported", _attachment.Exported);
                            _values.put("TypeID", _attachment.Type.getValue());
                            _values.put("AddInfo1", _attachment.AddInfo1);
                            _values.put("Uploaded", 0);
                            _values.put("UpdatedOn", _updOn);

                            String _where = "GUID = ?";
                            String[] _whereArgs = new String[]{_attachment.GUID};
                            String _query = "SELECT Count(1) rows FROM BinaryResources WHERE " + _where;
                            boolean _exists = false;
                            Cursor _cursor = _database.rawQuery(_query, _whereArgs);
                            if (_cursor != null && _cursor.moveToNext())
                                _exists = _cursor.getInt(_cursor.getColumnIndex("rows")) > 0;
                            _cursor.close();

                            long _affectedRow = 0;
                            // An existing BinaryResources row with the same GUID is overwritten
                            // but keeps its original CreatedOn and CreatedBy, which are set only
                            // on insertion.
                            if (_exists) {
                               _affectedRow = _database.update("BinaryResources", _values, _where, _whereArgs);
                            }
                            else {
                                _values.put("CreatedOn", _updOn);
                                _values.put("CreatedBy", _userID);
                                _affectedRow = _database.insert("BinaryResources", null, _values);
                            }

                            // The loop stops at the first attachment whose write reports 0 or -1 and
                            // returns false. Rows written before it, the location included, stay
                            // in the database because no transaction wraps these writes.
                            if (_affectedRow <= 0) {
                                retValue = false;
                                break;
                            }
                        }
            //endregion
        }
        catch (Exception ex) {
            // Errors from any step, including JSON reads on MetaSearch entries, reach this
            // handler. Writes made before the failure stay in the database.
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "UpdateLocation");
        }
        finally {
            _conn.CloseConnection();
            _conn = null;
        }

        return retValue;
    }

    /**
     * Soft-deletes a location by setting IsDeleted, DeletedOn and DeletedBy and clearing Uploaded,
     * so the deletion is synced like any other change. Only the Locations row changes; its
     * MetaSearch keys and attachments are not touched. Returns true when a row with that GUID
     * existed.
     */
    public boolean DeleteLocation(String LocationGUID) throws Exception {
        boolean     retValue = false;
        Connection   _conn = null;

        try {
            Registry        _reg        = Registry.GetInstance();
            int             _userID     = _reg.GetAttributeAsInt("UserID");
            String          _updOn      = DateTimeFunctions.GetUTCDateTimeAsString();
            ContentValues   _values     = new ContentValues();

            _values.put("IsDeleted", "1");
            _values.put("DeletedOn", _updOn);
            _values.put("DeletedBy", _userID);
            _values.put("Uploaded", "0");
            _values.put("UpdatedOn", _updOn);

            _conn = new Connection();
            int _affectedRows = _conn.GetConnection().update("Locations", _values,"GUID = ?", new String[]{LocationGUID});
            retValue = (_affectedRows > 0);
        }
        catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "DeleteLocation");
        }
        finally {
            _conn.CloseConnection();
            _conn = null;
        }

        return retValue;
    }

    /**
     * Builds a display title from the location name plus up to three "label: value" lines, one for
     * each matching descriptor, in descriptor order. Returns Name unchanged when jsValues is null,
     * when there are no descriptors, or when anything fails while building.
     */
    public String GetTitle(String Name, JSONArray jsValues, JSONArray jsDescriptors) {
        String retValue = Name;

        if (jsValues == null)
            return retValue;

        try {
            if (jsDescriptors.length() > 0) {
                // Building in a separate variable means an exception part-way through leaves
                // retValue at Name rather than a half-built string.
                String _value = retValue;
                JSONObject  _item;

                for (int i = 0; i < jsDescriptors.length(); i++) {

                    // Only the first three descriptors are considered. A descriptor whose value is
                    // missing or empty still uses up one of the three slots.
                    if (i >= 3)
                        break;

                    _item = jsDescriptors.getJSONObject(i);
                    // Each descriptor is linked to a form value by matching their "id" fields.
                    int _index = JSONExistsObj(jsValues, "id", _item.getString("id"));

                    if (_index != -1) {
                        JSONObject _obj = jsValues.getJSONObject(_index);
                        if (_obj.has("val")) {
                            // A value object that has "val" but no "fty" throws here, and the
                            // whole title then falls back to Name.
                            String iField = _obj.getString("fty");
                            String iVal = _obj.getString("val");

                            if (!iVal.equals("")) {
                                // For radio and dropdownlist fields the stored value is itself a
                                // JSON object, and the shown text is its "txt" entry.
                                if (iField.equals("radio") || iField.equals("dropdownlist")) {
                                    JSONObject _json = new JSONObject(iVal);
                                    iVal = _json.getString("txt");
                                }

                                // Longer values are cut to 19 characters plus "...". Example:
                                // "Northern Distribution Center" has 28 characters, so it becomes
                                // "Northern Distributi...". With label "Area" and name "Store 12",
                                // the title reads "Store 12", a line break, then "Area: Northern
                                // Distributi...".
                                if (iVal.length() > 20)
                                    iVal = iVal.substring(0, 19) + "...";

                                // The line break is left out only when nothing precedes it, which
                                // happens when Name is empty and no earlier descriptor has added a
                                // line.
                                _value = _value +
                                        (_value.equals("") ? "" : "\n") +
                                        _item.getString("lab") + ": " + iVal;
                            }
                        }
                    }
                }

                retValue = _value;
            }
        }
        catch (Exception ex) {
            // The exception is passed to ExceptionsManager.Publish instead of being rethrown, so
            // the caller gets Name back.
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "GetTitle", false);
        }

        return retValue;
    }
    /**
     * Returns the index of the first object in pJSON whose pKey entry, read as a string, equals
     * pValue, or -1 when the array is null or nothing matches. Elements that are not objects or
     * lack the key are skipped by the inner catch rather than ending the scan.
     */
    protected int JSONExistsObj(JSONArray pJSON, String pKey, String pValue) {
        int retVal = -1;

        if (pJSON != null) {
            try {
                JSONObject jsObj;

                for (int i = 0; i < pJSON.length(); i++) {
                    try {
                        jsObj = pJSON.getJSONObject(i);
                        String fValue = jsObj.getString(pKey);

                        if (fValue.equals(pValue)) {
                            retVal = i;
                            break;
                        }
                    } catch (Exception ex) { }
                }
            }
            catch (Exception ex) {
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "JSONExistsObj");
            }
        }

        return retVal;
    }

    /**
     * Lists the company's non-deleted locations that have both coordinates set, nearest first when
     * a GPS fix is available, with each address's Distance filled in kilometers or miles. Returns
     * beLocation objects in an Object list, with titles set to the plain names.
     */
    public ArrayList<Object> GetPOIs(Integer CompanyID, String LocationTypeGUID) throws Exception {
        ArrayList<Object> retValue = null;
        Connection _conn = null;

        try {
            Registry    _reg    = Registry.GetInstance();
            Cursor      _cursor = null;
            String      _query  = "";

            _conn   = new Connection();
            SQLiteDatabase _database = _conn.GetConnection();

            String _cosLat = "";
            String _sinLat = "";
            // Without a GPS fix every row gets 0, so the sort gives no distance ordering. Each
            // Distance later becomes acos(0) times the radius, a quarter of the Earth's
            // circumference, about 10007.5 km.
            String _distanceQuery = "0 as Distance";
            
            // Cosine of the central angle between the device and each location, from the stored SinLat/CosLat/SinLng/CosLng columns
            if (GpsAgent.currentBestLocation != null) {
                _cosLat = String.valueOf(Math.cos(MathUtils.radians(GpsAgent.currentBestLocation.getLatitude())));
                _sinLat = String.valueOf(Math.sin(MathUtils.radians(GpsAgent.currentBestLocation.getLatitude())));

                // Expanded, the expression is cos(lat1)cos(lat2)cos(lng2 - lng1) +
                // sin(lat1)sin(lat2), using cos(a)cos(b)+sin(a)sin(b) = cos(a - b) on the
                // longitude terms. A larger cosine means a smaller angle, which is why the query
                // sorts Distance in descending order.
                _distanceQuery = "((" + _cosLat + ")*CosLat*(CosLng*(" + String.valueOf(Math.cos(MathUtils.radians(GpsAgent.currentBestLocation.getLongitude()))) + ")+" +
                                 "SinLng*(" + String.valueOf(Math.sin(MathUtils.radians(GpsAgent.currentBestLocation.getLongitude()))) + "))+(" + _sinLat + ")*SinLat) as Distance";
            }

            _query = "SELECT GUID, Name, Address1, Address2, City, State, PostalCode, CountryCode, Latitude, Longitude, Accuracy, Provider, Distance FROM " +
                            "(SELECT l.[GUID], l.Name, COALESCE(l.Address1, '') as Address1, COALESCE(l.Address2, '') as Address2, " +
                            "COALESCE(l.City, '') as City, COALESCE(l.State, '') as State, COALESCE(l.PostalCode, '') as PostalCode, COALESCE(l.CountryCode, '') as CountryCode, " +
                            "COALESCE(l.Latitude, 0) as Latitude, COALESCE(l.Longitude, 0) as Longitude, COALESCE(l.Accuracy, 0) as Accuracy, COALESCE(l.Provider, '') as Provider, " +
                            _distanceQuery + " " +
                            "FROM Locations l WHERE l.CompanyID = " + CompanyID.toString() + " " +
                            "AND l.IsDeleted <> 1 " +
                            "AND l.Latitude <> 0 AND l.Longitude <> 0";

            // The type filter is added inside the subquery, so it must be appended before the
            // closing parenthesis added below. An empty GUID means all types.
            String[] _args = null;
            if (!LocationTypeGUID.equals("")) {
                _query += " AND l.LocationTypeGUID = ?";
                _args = new String[]{LocationTypeGUID};
            }

            _query += ") l ORDER BY Distance DESC";

            // When a debugger is attached, only the first ten rows of that order are returned.
            if (Debug.isDebuggerConnected())
                _query += " LIMIT 10;";

            _cursor = _database.rawQuery(_query, _args);

            if (_cursor != null) {

                beLocation _location;
                retValue = new ArrayList<>();
                // Earth radius in kilometers or miles
                double measure = _reg.GetAttributeAsString("DistanceUnit").equals("K") ? 6371.0F : 3958.7546F;

                // Any DistanceUnit other than "K" selects the mile radius.
                while(_cursor.moveToNext()) {

                    _location = new beLocation();
                    _location.GUID                  = _cursor.getString  (_cursor.getColumnIndex("GUID"));
                    _location.Name                  = _cursor.getString  (_cursor.getColumnIndex("Name"));
                    _location.Address               = new beAddress(_cursor.getString (_cursor.getColumnIndex("Address1")),
                                                                    _cursor.getString (_cursor.getColumnIndex("Address2")),
                                                                    _cursor.getString (_cursor.getColumnIndex("City")),
                                                                    _cursor.getString (_cursor.getColumnIndex("State")),
                                                                    _cursor.getString (_cursor.getColumnIndex("PostalCode")),
                                                                    _cursor.getString (_cursor.getColumnIndex("CountryCode")),
                                                                    _cursor.getDouble (_cursor.getColumnIndex("Latitude")),
                                                                    _cursor.getDouble (_cursor.getColumnIndex("Longitude")),
                                                                    _cursor.getFloat  (_cursor.getColumnIndex("Accuracy")),
                                                                    _cursor.getString (_cursor.getColumnIndex("Provider")));

                    // acos turns the cosine back into the central angle in radians, and
                    // multiplying by the radius gives the great-circle distance. Example: a cosine
                    // of 0.9999 gives an angle of about 0.014142 radians, which is about 90.1 km
                    // with the 6371 radius or about 56.0 miles with 3958.7546.
                    _location.Address.Distance      = Math.acos(_cursor.getDouble(_cursor.getColumnIndex("Distance"))) * measure;
                    _location.Title                 = _location.Name;
                    retValue.add(_location);
                }

                _cursor.close();
            }
        }
        catch (Exception ex) {
            ExceptionsManager.PublishThrow(ex, this.getClass().getSimpleName(), "GetPOIs");
        }
        finally {
            // Runs on success and failure alike, so the connection is always released before
            // returning.
            _conn.CloseConnection();
            _conn = null;
        }

        return retValue;
    }

}
