package com.evtetec.andi;

import com.evtetec.andi.exceptions.AndiStorageUnavailableException;
import com.evtetec.andi.exceptions.AndiSystemUnavailableException;

/**
 * Adds registry inspection, registry reset and package lookup. These are not visible through the
 * ANDIApi type returned by getInstance and createInstance.
 */
public interface IAndi extends ANDIApi
{
	/**
	 * Returns the ANDI registry as a JSON string.
	 *
	 * @throws AndiStorageUnavailableException
	 *             if storage is not available
	 * @throws AndiSystemUnavailableException
	 *             if system is not available for a general reason.
	 */
	String getRegistryAsJson() throws AndiStorageUnavailableException, AndiSystemUnavailableException;

	/**
	 * Resets the registry store.
	 * 
	 * @throws AndiSystemUnavailableException
	 *             if storage is not available
	 */
	void wipeRegistry() throws AndiSystemUnavailableException;

	/**
	 * @return Context package name
	 */
	String getPackageName();
}
