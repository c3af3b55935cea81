/*
 * Declares the database contract a module fulfils: supplying a writable SQLite handle, create,
 * upgrade and rebuild hooks, maintenance, and export to or import from a named file, both of which
 * may throw.
 */
package core.general;

import android.database.sqlite.SQLiteDatabase;

public interface ICoreDB  extends ICoreModule {
    public SQLiteDatabase GetWritableDatabase();
    public void rebuildDatabase(SQLiteDatabase db);
    public boolean Maintenance(SQLiteDatabase CoreDatabase);
    public String ExportDatabase(SQLiteDatabase androidDatabase)throws Exception;
    public boolean ImportDatabase(SQLiteDatabase androidDatabase, String sFileName)throws Exception;
    public void onCreate(SQLiteDatabase db)  ;
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
