/*
 * Plain holder for one sync object's table, column, filter and ordering settings, with no
 * behavior.
 */
package core.sync;

public class beSyncObject {
    public int ID;
    public String TableName;
    public int RepositoryID;
    public String MappedColumns;
    public String FilterToApply;
    public String SetAsUploaded;
    public int ExecOrder;

}
