package com.evtetec.andi;

import com.evtetec.andi.exceptions.AndiInvalidIdFormat;
import com.evtetec.andi.exceptions.AndiMaxAppDataSizeException;
import com.evtetec.andi.exceptions.AndiSystemUnavailableException;
import com.evtetec.andi.models.AppStatus;

/**
 * Interface for the ANDI library.
 *
 */
public interface ANDIApi
{
	/**
	 * Sets data that is opaque to ANDI for storage.
	 *
	 * @param appData
	 *            the data the application wants to store, opaque to ANDI.
	 * @throws AndiMaxAppDataSizeException
	 *             if the data size is too large.
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	void setAppData(String appData) throws AndiMaxAppDataSizeException, AndiSystemUnavailableException;

	/**
	 * Removes app data if its in storage.
	 *
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	void removeAppData() throws AndiSystemUnavailableException;

	/**
	 * Returns the ANDIu of the active ANDI registry owner.
	 *
	 * @return the ANDIu of the active ANDI registry owner.
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	String andiu() throws AndiSystemUnavailableException;

	/**
	 * Returns the ANDId of the active ANDI device.
	 *
	 * @return the ANDId of the active ANDI device.
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	String andid() throws AndiSystemUnavailableException;

	/**
	 * Returns the DANDI of the active ANDI device.
	 *
	 * @return the DANDI of the active ANDI device.
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	String dandi() throws AndiSystemUnavailableException;

	/**
	 * Returns the players playerID.
	 *
	 * @return the playerID
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	String playerID() throws AndiSystemUnavailableException;

	/**
	 * Set the players playerID.
	 *
	 * @param playerID
	 *            the new playerID
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	void setPlayerID(String playerID) throws AndiSystemUnavailableException, AndiInvalidIdFormat;

	/**
	 * Returns the players playerSec.
	 *
	 * @return the playerSec
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	String playerSec() throws AndiSystemUnavailableException;

	/**
	 * Returns an array of AppStatus objects for the ANDI registry.
	 * 
	 * @return an array of AppStatus objects.
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	AppStatus[] apps() throws AndiSystemUnavailableException;

	/**
	 * The current version number of ANDI.
	 * @return a string representation of the version number.
	 */
	String version();
}
