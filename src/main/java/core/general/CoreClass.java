/*
 * Holder pairing a class name, a key and an arbitrary value.
 */
package core.general;

public class CoreClass {
	
	public String Class;
	public String Key;
	public Object Value;
	
}
