/*
 * Holds one message as a serializable record of public fields, filled row by row by
 * daMessaging.GetMessages. It adds a lowercased search key built from the sender, subject and
 * body, and a field-by-field copy.
 */
package core.messaging;

import java.io.Serializable;
import java.util.Date;

public class beMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String GUID;

	public int CompanyID;
	public enumMessageType MessageType;
	public int FromUserID;
	public String FromUserName;
	public int ToUserID;
	public String Subject;
	public String Message;
	public enumMessageStatus Status;
	public Date UpdatedOn;
	public int Uploaded=0;
	
	/**
	 * Joins the lowercased sender name, subject and body with no separator and treats a null field
	 * as empty; e.g. "Ann" and "Hi" give "annhi", so a search term can match across the border
	 * between fields.
	 */
	public String FilterBy(){
		String filter = "";

		filter += (FromUserName == null ? "" : FromUserName.toLowerCase());
		filter += (Subject == null ? "" : Subject.toLowerCase());
		filter += (Message == null ? "" : Message.toLowerCase()); 
		
		return filter;
	}

	/**
	 * Shallow copy: UpdatedOn ends up as the same Date object as in source, so changing that Date
	 * changes both; a null source throws NullPointerException.
	 */
	public void CopyFrom(beMessage source){

		this.GUID = source.GUID;
		this.CompanyID = source.CompanyID;
		this.MessageType = source.MessageType;
		this.FromUserID = source.FromUserID;
		this.FromUserName = source.FromUserName;
		this.ToUserID = source.ToUserID;
		this.Subject = source.Subject;
		this.Message = source.Message;
		this.Status = source.Status;
		this.UpdatedOn = source.UpdatedOn;
		this.Uploaded = source.Uploaded;
	}
}
