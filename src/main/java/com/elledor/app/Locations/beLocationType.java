/*
 * A location type record; toString returns Name, so list widgets that call toString show the name.
 */
package com.elledor.app.Locations;

public class beLocationType {

    public String GUID;
    public int CompanyID;
    public String Name;
    public String JSONDescriptors;
    public String JSONFields;
    public String JSONProperties;

    
    @Override
    public String toString(){
    	return this.Name;
    }
    
}
