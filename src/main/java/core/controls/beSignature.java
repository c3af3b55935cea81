/*
 * Holds signature bytes and a printed name, with DID set to a random UUID string.
 */
package core.controls;

import java.util.UUID;

public class beSignature {
	public String  DID;
	public String  PrintName;
	public byte[] Signature;
	
	public beSignature(){
		this.DID = "";
		this.PrintName = "";
		
		UUID uuid = UUID.randomUUID();
		this.DID = uuid.toString();
	}	
	 
}
