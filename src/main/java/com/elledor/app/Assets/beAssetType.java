/*
 * Plain record for an asset type; toString returns its Name, so it can be shown directly wherever
 * objects are listed as text.
 */
package com.elledor.app.Assets;

public class beAssetType {
	/*Properties.************************************************/
	/* Entity Properties.*/
	public String GUID;
	public int CompanyID;
	public String Name;
	public String JSONDescriptors;	
	public String JSONFields;	
	public String JSONProperties;	

	/*Métodos.****************************************** *******/	
	public String toString(){
		return this.Name;
	}
}
