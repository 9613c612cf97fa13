/*
 * Holds the opaque byte payload for an Andi user in the SharedPreferencesBackend it extends,
 * handing out AndiUserOpaqueData bound to the storage context's encryption module. New instances
 * and those read from JSON both receive that module, and a stored max size of 0 is replaced by
 * MAX_DATA_SIZE.
 */
package com.evtetec.andi.models;

import android.content.pm.PackageManager;

import com.evtetec.andi.context.IAndiUserOpaqueDataStorageContext;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;
import com.evtetec.andi.exceptions.AndiSystemUnavailableException;

public class AndiUserOpaqueDataStore extends
        SharedPreferencesBackend<IAndiUserOpaqueDataStorageContext, AndiUserOpaqueData>
        implements
        IAndiUserOpaqueDataStore<IAndiUserOpaqueDataStorageContext> {

    public AndiUserOpaqueDataStore(IAndiUserOpaqueDataStorageContext storageContext) throws AndiStorageUnavailableException {
        super(storageContext);
    }

    @Override
    public AndiUserOpaqueData createDataInstance() {
        return new AndiUserOpaqueData(getStorageContext().getEncryptionModule());
    }

    @Override
    public AndiUserOpaqueData createDataInstanceFromJson(String jsonData) {
        AndiUserOpaqueData data = getDataMarshaller().fromJson(jsonData, AndiUserOpaqueData.class);
        data.setEncryptionModule(getStorageContext().getEncryptionModule());
        if(data.getMaxDataSize() == 0) data.setMaxDataSize(AndiUserOpaqueData.MAX_DATA_SIZE);
        return data;
    }

    private void swapToUser(String desiredAndiUserId) throws PackageManager.NameNotFoundException, AndiStorageUnavailableException, AndiSystemUnavailableException {
        // A matching id keeps the loaded data; otherwise reinit() runs without this method
        // changing the context's user id.
        if (this.getStorageContext().getAndiUserId().equals(desiredAndiUserId)) {
            //ya we already have it so we are good.
        } else {
            reinit();
        }
    }
}
