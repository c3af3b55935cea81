/*
 * Serializable record for one row of the Tracker table, filled by daMaps and shown by RawData;
 * FilterBy supplies the list filter text.
 */
package com.elledor.app.Maps;

import java.io.Serializable;

public class beRawData implements Serializable
{
    private static final long serialVersionUID = 1;
    public int ID;
    public int EventID;
    public double Latitude;
    public double Longitude;
    public float Accuracy;
    public float Speed;
    public float Heading;
    public int Provider;
    public String Message;
    public boolean Uploaded;
    public String CreatedOn;

    //Use this function for filter evaluation
    public String FilterBy()
    {
        // A null Message gives an empty string, so filtering never dereferences null here.
        return Message != null ? Message.toLowerCase() : "";
    }
}
