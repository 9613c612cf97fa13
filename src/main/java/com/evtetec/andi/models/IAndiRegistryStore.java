package com.evtetec.andi.models;

import com.evtetec.andi.context.IAndiRegistryStorageContext;
import com.evtetec.andi.exceptions.AndiRegistryNotFoundException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;

/**
 * Interface to implement on classes of data access
 */
public interface IAndiRegistryStore<Context extends IAndiRegistryStorageContext>  extends IAndiStore<Context, AndiRegistry> {

    /**
     * Get the AndiRegistry from this store
     * @return the registry
     * @throws AndiRegistryNotFoundException if we are not able to get the registry
     * @throws AndiStorageUnavailableException for different underlying problems, see causes
     */
    AndiRegistry getMyRegistry() throws AndiRegistryNotFoundException, AndiStorageUnavailableException;

}
