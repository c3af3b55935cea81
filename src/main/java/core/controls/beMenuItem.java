/*
 * Holds a menu entry's resource id and key plus either a name or a menu resource id; each
 * constructor sets one and leaves the other null or 0.
 */
package core.controls;

public class beMenuItem {
	public int ResourceID;
	public int MenuResourceID;
	public String Key;
	public String Name;

	public beMenuItem(int resourceID, String key, String name){
		this.ResourceID = resourceID;
		this.Key = key;
		this.Name = name;
	}
	
	public beMenuItem(int resourceID, String key, int menuResource){
		this.ResourceID = resourceID;
		this.Key = key;
		this.MenuResourceID = menuResource;
	}
}
