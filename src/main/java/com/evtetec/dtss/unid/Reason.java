package com.evtetec.dtss.unid;

/**
 * Reason enum for default call back value and/or a call back response
 * from the UNID web service.
 */
enum Reason{
	/**
	 * canBeExposed is true only for NEW and RETURN.
	 */
	DISABLED(false),
	AUDIENCE(false),
	OPTOUT(false),
	NEW(true),
	RETURN(true);

	boolean canBeExposed;

	Reason(boolean canBeExposed) {
		this.canBeExposed = canBeExposed;
	}

	/**
	 * The lowercase enum name, e.g. RETURN gives "return".
	 */
	String code() {
		return this.toString()
				.toLowerCase();
	}
}
