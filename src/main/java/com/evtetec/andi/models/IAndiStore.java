/*
 * Contract for a store that binds to a storage context, lazily loads one IAndiData instance, and
 * serializes it with the Gson from getDataMarshaller. In SharedPreferencesBackend, load fills the
 * cached instance, getData triggers load only when nothing is cached, and save writes it back.
 * swapToContext drops the cached data.
 */
package com.evtetec.andi.models;

import com.evtetec.andi.context.IAndiStorageContext;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;
import com.evtetec.andi.exceptions.AndiSystemUnavailableException;
import com.google.gson.Gson;

public interface IAndiStore<C extends IAndiStorageContext, D extends IAndiData> {

    void initialize(C storageContext) throws AndiStorageUnavailableException;

    /**
     * Replaces the storage context and re-initializes the store.
     *
     * @param context for the storage
     * @throws AndiStorageUnavailableException
     */
    void swapToContext(C context) throws AndiStorageUnavailableException;

    public C getStorageContext();

    D createDataInstanceFromJson(String json) throws AndiStorageUnavailableException;

    /**
     * forceCreate decides whether missing stored data yields a fresh instance or an exception.
     */
    public D getData(boolean forceCreate) throws AndiStorageUnavailableException;

    public Gson getDataMarshaller();

    public void hardReset() throws AndiStorageUnavailableException;

    public void load(boolean forceCreate) throws AndiStorageUnavailableException;

    public void save() throws AndiStorageUnavailableException;

    public D createDataInstance() throws AndiStorageUnavailableException, AndiSystemUnavailableException;
}
