/*
 * Plain holder for one inventory row; its JSONValues array carries the per-item counts, and GUID
 * starts empty.
 */
package com.elledor.app.Inventories;

import org.json.JSONArray;

public class beInventory
{
    /*
    *  Constructors and Override Methods
    * */
    public beInventory() {
        GUID = "";
    }

    /*  Properties   */
    public String GUID;
    public int CompanyID;
    public String LocationGUID;
    public String AnswerGUID;
    public String FieldID;
    public JSONArray JSONValues;
}
