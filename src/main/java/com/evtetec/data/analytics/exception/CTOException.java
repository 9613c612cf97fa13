package com.evtetec.data.analytics.exception;

/**
 * Exception to capture any exceptional circumstances for to assist debug and communicate error state to UI
 *
 */
public class CTOException extends Exception {
	/**
	 * Keep this fixed so serialized exceptions stay compatible.
	 */
	private static final long serialVersionUID = -1668131277562577016L;

	/**
	 * Empty constructor
	 */
	public CTOException() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param detailMessage
	 */
	public CTOException(String detailMessage) {
		super(detailMessage);
	}
}
