/*
 * Keeps one profile's opaque byte payload in the SharedPreferencesBackend it extends, as
 * AndiProfileOpaqueData bound to the storage context's encryption module. Reads and writes go
 * through getData(), and each write is saved at once. swapToProfile retargets the shared storage
 * context and reloads, so later calls act on the new profile.
 */
package com.evtetec.andi.models;

import com.evtetec.andi.context.IAndiProfileOpaqueDataStorageContext;
import com.evtetec.andi.exceptions.AndiEncryptionModuleUnavailableException;
import com.evtetec.andi.exceptions.AndiMaxAppDataSizeException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;

public class AndiProfileOpaqueDataStore extends
        SharedPreferencesBackend<IAndiProfileOpaqueDataStorageContext, AndiProfileOpaqueData>
        implements
        IAndiProfileOpaqueDataStore<IAndiProfileOpaqueDataStorageContext> {

    public AndiProfileOpaqueDataStore(IAndiProfileOpaqueDataStorageContext storageContext) throws AndiStorageUnavailableException {
        super(storageContext);
    }

    @Override
    public AndiProfileOpaqueData createDataInstance() {
        return new AndiProfileOpaqueData(getStorageContext().getEncryptionModule());
    }

    @Override
    public AndiProfileOpaqueData createDataInstanceFromJson(String jsonData) {
        AndiProfileOpaqueData data = getDataMarshaller().fromJson(jsonData, AndiProfileOpaqueData.class);
        data.setEncryptionModule(getStorageContext().getEncryptionModule());
        // A max size of 0, as Gson leaves it when the JSON lacks that field, falls back to
        // MAX_DATA_SIZE.
        if(data.getMaxDataSize() == 0) data.setMaxDataSize(AndiProfileOpaqueData.MAX_DATA_SIZE);
        return data;
    }

    @Override
    public void swapToProfile(String andiProfileId) throws AndiStorageUnavailableException {
        // An equal id leaves the loaded data as is; a null id in the context would throw
        // NullPointerException here.
        if(this.getStorageContext().getAndiProfileId().equals(andiProfileId)){
            //ya we already have it so we are good.
        }
        else{
            //point the context at the other profile, then re-init this store to load its data
            this.storageContext.setAndiProfileId(andiProfileId);
            reinit();
        }
    }


    @Override
    public byte[] getOpaqueData() throws AndiStorageUnavailableException {
        try {
            return this.getData().getData();
        } catch (AndiEncryptionModuleUnavailableException e) {
            e.printStackTrace();
            // Callers see encryption-module failures as storage unavailability, with the original
            // exception as cause.
            throw new AndiStorageUnavailableException(e);
        }
    }

    @Override
    public void setOpaqueData(byte[] data) throws AndiStorageUnavailableException, AndiMaxAppDataSizeException {
        try {
            this.getData().setData(data);
            // Reached only if setData returns normally, so a payload it rejects is not written by
            // this call.
            this.save();
        } catch (AndiEncryptionModuleUnavailableException e) {
            e.printStackTrace();
            throw new AndiStorageUnavailableException(e);
        }
    }
}
