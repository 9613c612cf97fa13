/*
 * Exception that carries an optional LockerItem blamed for the failure. It keeps its message in
 * its own field, which getMessage reads; each of the four constructors sets both the field and the
 * item.
 */
package sdk.contentdirect.webservice.util;

import com.cd.sdk.lib.models.exceptions.ContentDirectException;
import sdk.contentdirect.webservice.models.LockerItem;

public class InvalidLockerItemException extends ContentDirectException {
	private LockerItem offendingLockerItem;
	/**
	 * Read by getMessage; the two constructors that take no message set "General exception".
	 */
	private String message;
	public LockerItem getOffendingLockerItem() {
		return offendingLockerItem;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	private static final long serialVersionUID = 1722882294895471367L;
	
	public InvalidLockerItemException(){
		super();
		setMessage("General exception");
		offendingLockerItem = null;
	}
	
	public InvalidLockerItemException(LockerItem li){
		super();
		setMessage("General exception");
		this.offendingLockerItem = li;
	}
	
	public InvalidLockerItemException(String message){
		super();
		setMessage(message);
		offendingLockerItem = null;
	}
	
	public InvalidLockerItemException(LockerItem li, String message){
		super();
		setMessage(message);
		this.offendingLockerItem = li;
	}

	@Override
	public String toString(){
		// Appends the locker item, which prints as "null" when none was given.
		return super.toString() + ", LockerItem details: " + offendingLockerItem;
	}
	
}
