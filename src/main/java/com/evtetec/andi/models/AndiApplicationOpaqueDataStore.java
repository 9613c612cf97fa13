/*
 * Stores one application's opaque bytes as a JSON record through the shared-preferences backend.
 * New and parsed records both receive the storage context's encryption module. The byte accessors
 * rewrap the record's encryption failures as AndiStorageUnavailableException. setOpaqueData
 * updates the current record first and only then saves it.
 */
package com.evtetec.andi.models;

import android.content.pm.PackageManager;

import com.evtetec.andi.context.IAndiApplicationOpaqueDataStorageContext;
import com.evtetec.andi.context.IAndiApplicationOpaqueDataStore;
import com.evtetec.andi.exceptions.AndiEncryptionModuleUnavailableException;
import com.evtetec.andi.exceptions.AndiMaxAppDataSizeException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;

/**
 * An implementation of IAndiApplicationOpaqueDataStore that  provides functionality against
 * the android {@link android.content.SharedPreferences} class using JSON marshalling.
 */
public class AndiApplicationOpaqueDataStore extends SharedPreferencesBackend<IAndiApplicationOpaqueDataStorageContext, AndiApplicationOpaqueData> implements IAndiApplicationOpaqueDataStore<IAndiApplicationOpaqueDataStorageContext> {

    public AndiApplicationOpaqueDataStore(IAndiApplicationOpaqueDataStorageContext context) throws AndiStorageUnavailableException, PackageManager.NameNotFoundException {
        super(context);
    }

    @Override
    public AndiApplicationOpaqueData createDataInstance() {
        return new AndiApplicationOpaqueData(getStorageContext().getEncryptionModule());
    }

    @Override
    public AndiApplicationOpaqueData createDataInstanceFromJson(String json) {
        AndiApplicationOpaqueData data = getDataMarshaller().fromJson(json, AndiApplicationOpaqueData.class);
        // Reattaches the context's module so a parsed record encrypts and decrypts with the same
        // module as a newly created one.
        data.setEncryptionModule(getStorageContext().getEncryptionModule());
        return data;
    }

    @Override
    public void setOpaqueData(byte[] data) throws AndiStorageUnavailableException, AndiMaxAppDataSizeException {
        try {
            // If the payload exceeds the record's limit, AndiMaxAppDataSizeException escapes here
            // and save is never reached.
            getData().setData(data);
            save();
        } catch (AndiEncryptionModuleUnavailableException e) {
            e.printStackTrace();
            throw new AndiStorageUnavailableException(e);
        }
    }

    @Override
    public byte[] getOpaqueData() throws AndiStorageUnavailableException {
        try {
            // Decrypts the current record's payload; encryption errors surface as
            // AndiStorageUnavailableException.
            return getData().getData();
        } catch (AndiEncryptionModuleUnavailableException e) {
            e.printStackTrace();
            throw new AndiStorageUnavailableException(e);
        }
    }
}
