package core.dataaccess;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import core.exceptions.ExceptionsManager;
import core.general.ICoreDB;
import core.general.Registry;

import java.util.Hashtable;

public class Connection  {
	
	/**
	 * Handle shared by every method; it is replaced whenever it is null or closed.
	 */
	private SQLiteDatabase sqliteDBInstance = null;
	
	public Connection(){
		
	}

	//Returns the writable database of the module configured in the registry, opening it if needed
	public SQLiteDatabase GetConnection() throws Exception, SQLException {
		if (sqliteDBInstance == null || sqliteDBInstance.isOpen() == false){
			Registry reg = Registry.GetInstance();
			String dbClass = reg.GetAttributeAsString("DBClass");
			// An empty DBClass attribute fails before any module lookup.
			if (dbClass.equals(""))
				throw new Exception("DBClass was not configured in the registry");
			ICoreDB db = (ICoreDB) reg.GetModule(dbClass);
			sqliteDBInstance = db.GetWritableDatabase();			
		}
		return sqliteDBInstance;
	}
	
	/**
	 * Returns column name to declared type for non-key columns only. SQLite reports pk as 0 for
	 * those and as the column's position in the primary key otherwise, so every column of a
	 * composite key is left out.
	 */
	public Hashtable<String,String> GetFieldsSchema(String entity) throws Exception{
		Hashtable<String,String> ret = new Hashtable<String,String>();
		try {
		    String query = "PRAGMA table_info(" + entity + ")";
		    Cursor cur = sqliteDBInstance.rawQuery(query,null);
		    // An unknown table returns no rows, which gives an empty map.
		    if (cur != null && cur.getCount() > 0){
			    while(cur.moveToNext()){
			    	//pk = 1 is Key Fields
				    int pack = cur.getInt(cur.getColumnIndex("pk"));
				    if (pack < 1)
				    	ret.put(cur.getString(cur.getColumnIndex("name")),cur.getString(cur.getColumnIndex("type")));
			    }
			}
			cur.close();
		}catch (Exception e) {
			ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetFieldsSchema");
		}
		return ret;
	}
	
	/**
	 * Same lookup as GetFieldsSchema, but includes every column whether or not it is part of the
	 * key.
	 */
	public Hashtable<String,String> GetAllFieldsSchema(String entity) throws Exception{
		Hashtable<String,String> ret = new Hashtable<String,String>();
		try {
			String query = "PRAGMA table_info(" + entity + ")";
			Cursor cur = sqliteDBInstance.rawQuery(query,null);
			if (cur != null && cur.getCount() > 0){
				while(cur.moveToNext()){
					ret.put(cur.getString(cur.getColumnIndex("name")),cur.getString(cur.getColumnIndex("type")));
				}
			}
			cur.close();
		}catch (Exception e) {
			ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetFieldsSchema");
		}
		return ret;
	}	
	
	/**
	 * Keeps columns with pk above 0, so a composite key returns all of its columns.
	 */
	public Hashtable<String,String> GetKeyFieldsSchema(String entity) throws Exception{
		Hashtable<String,String> ret = new Hashtable<String,String>();
		try {
		    String query = "PRAGMA table_info(" + entity + ")";
		    Cursor cur = sqliteDBInstance.rawQuery(query,null);
			if (cur != null && cur.getCount() > 0){
			    while(cur.moveToNext()){
			    	//pk = 1 is Key Fields
				    int pack = cur.getInt(cur.getColumnIndex("pk"));
				    if (pack > 0)
				    	ret.put(cur.getString(cur.getColumnIndex("name")),cur.getString(cur.getColumnIndex("type")));
			    }
			}
			cur.close();
		}catch (Exception e) {
			ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetKeyFieldsSchema");
		}
		return ret;
	}
	
	/**
	 * Does nothing, so the cached handle stays open and is reused.
	 */
	public void CloseConnection(){
	}
	
	/**
	 * Passes the open handle to the module's Maintenance; any exception, including a missing
	 * DBClass, is swallowed.
	 */
	public boolean Maintenance() throws Exception, SQLException{
		boolean ret = false;
		try {
			Registry reg = Registry.GetInstance();
			String dbClass = reg.GetAttributeAsString("DBClass");
			if (dbClass.equals(""))
				throw new Exception("DBClass was not configured in the registry");
			ICoreDB db = (ICoreDB) reg.GetModule(dbClass);
			if (sqliteDBInstance== null || sqliteDBInstance.isOpen() == false)
				sqliteDBInstance = db.GetWritableDatabase();
			db.Maintenance(sqliteDBInstance);
		}catch (Exception e) {
			CloseConnection();
		}
		return ret;
	}

	public boolean DeleteDatabase() throws Exception, SQLException{
		boolean ret = false;
		try {
			Registry reg = Registry.GetInstance();
			String dbClass = reg.GetAttributeAsString("DBClass");
			if (dbClass.equals(""))
				throw new Exception("DBClass was not configured in the registry");
			ICoreDB db = (ICoreDB) reg.GetModule(dbClass);
			if (sqliteDBInstance== null || sqliteDBInstance.isOpen() == false)
				sqliteDBInstance = db.GetWritableDatabase();
			// ret becomes true only if rebuildDatabase returns without an exception.
			db.rebuildDatabase(sqliteDBInstance);
			ret = true;
		}catch (Exception e) {
			CloseConnection();
		}
		return ret;
	}
	
	public String ExportDatabase() throws Exception, SQLException{
		String ret = "";
				
		try {
			Registry reg = Registry.GetInstance();
			String dbClass = reg.GetAttributeAsString("DBClass");
			if (dbClass.equals(""))
				throw new Exception("DBClass was not configured in the registry");
			ICoreDB db = (ICoreDB) reg.GetModule(dbClass);
			if (sqliteDBInstance== null || sqliteDBInstance.isOpen() == false)
				sqliteDBInstance = db.GetWritableDatabase();
			// Returns the module's result, or "" when any step fails.
			ret = db.ExportDatabase(sqliteDBInstance);
		}catch (Exception e) {
			CloseConnection();
		}
		return ret;
	}

	public boolean ImportDatabase(String fileLocation) throws Exception, SQLException{
		boolean ret = false;
		try {
			Registry reg = Registry.GetInstance();
			String dbClass = reg.GetAttributeAsString("DBClass");
			if (dbClass.equals(""))
				throw new Exception("DBClass was not configured in the registry");
			ICoreDB db = (ICoreDB) reg.GetModule(dbClass);
			if (sqliteDBInstance== null || sqliteDBInstance.isOpen() == false)
				sqliteDBInstance = db.GetWritableDatabase();
			// Returns the module's result, or false when any step fails.
			ret = db.ImportDatabase(sqliteDBInstance,fileLocation);
		}catch (Exception e) {
			CloseConnection();
		}
		return ret;
	}

}
