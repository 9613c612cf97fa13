/*
 * Persists the AndiRegistry through the SharedPreferencesBackend it extends, working alongside an
 * AndiRegistryCache. createDataInstance assembles a fresh registry from the cache's device and
 * most recent user, while a registry loaded from JSON is handed this store as its back-reference
 * instead. Dirtiness combines the store's own flag with the registry's, and hardReset clears the
 * cache and saves the reset state.
 */
package com.evtetec.andi.models;

import android.content.pm.PackageManager;
import android.util.Log;

import com.evtetec.andi.context.AndiRegistryStorageContext;
import com.evtetec.andi.context.IAndiRegistryStorageContext;
import com.evtetec.andi.exceptions.AndiDeviceNotFoundException;
import com.evtetec.andi.exceptions.AndiInvalidAndiUserException;
import com.evtetec.andi.exceptions.AndiInvalidProfileIdException;
import com.evtetec.andi.exceptions.AndiLastActiveUserNotFoundException;
import com.evtetec.andi.exceptions.AndiRegistryNotFoundException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;
import com.evtetec.andi.exceptions.AndiSystemUnavailableException;

import java.util.List;

public class AndiRegistryStore extends
        SharedPreferencesBackend<IAndiRegistryStorageContext, AndiRegistry>
        implements
        IAndiRegistryStore<IAndiRegistryStorageContext> {

    /**
     * Source of the device, most recent user and app statuses; cleared on hardReset.
     */
    private AndiRegistryCache andiRegistryCache;

    public AndiRegistryStore(AndiRegistryStorageContext storageContext, AndiRegistryCache andiRegistryCache) throws AndiStorageUnavailableException, PackageManager.NameNotFoundException, AndiInvalidAndiUserException, AndiRegistryNotFoundException, AndiInvalidProfileIdException {
        super(storageContext);
        this.andiRegistryCache = andiRegistryCache;
    }

    @Override
    public AndiRegistry createDataInstance() throws AndiSystemUnavailableException {
        Log.d("andi","AndiRegistryStore:createDataInstance() called");
        AndiRegistry registry = null;

        AndiDevice device;
        AndiUser andiUser;

        try {
            // A missing cached device or user falls back to a newly built AndiDevice or AndiUser,
            // so the registry constructor always receives both.
            device = this.andiRegistryCache.findDevice();
        }
        catch(AndiDeviceNotFoundException exception){
            device = new AndiDevice();
        }

        try {
            andiUser = this.andiRegistryCache.getMostRecentAndiUser();
        }
        catch(AndiLastActiveUserNotFoundException exception){
            andiUser = new AndiUser();
        }

        //build the new registry from the cached device and most recent user
        registry = new AndiRegistry(this, device, andiUser);
        //make sure the new registry has a last active user
        try{
            Log.d("andi","AndiRegistryStore:createDataInstance() sanity check");
            // The AndiRegistry constructor already adds a copy of andiUser when it finds no last
            // active user; this check adds a generated user only if one is still missing.
            registry.getLastActiveAndiUser();
        }catch(AndiLastActiveUserNotFoundException e){
            registry.addNewAndiUser();
        }

        return registry;
    }

    @Override
    public boolean getIsDirty() {
        //check the parent's dirty flag
        if(super.getIsDirty()){
            return true;
        }
        try {
            // The registry's own getIsDirty also checks its device and users.
            if (this.getData().getIsDirty()) {
                return true;
            }
            return false;
        }
        catch (AndiStorageUnavailableException exception){
            // If the registry can't be loaded, the failure is printed and the store reports clean.
            exception.printStackTrace();
        }
        return false;
    }

    @Override
    public AndiRegistry createDataInstanceFromJson(String jsonData) throws AndiStorageUnavailableException {
        AndiRegistry registry = getDataMarshaller().fromJson(jsonData, AndiRegistry.class);
        // Restores the store reference that createDataInstance passes through the constructor, so
        // the registry can save through this store.
        registry.setRegistryStore(this);
        return registry;
    }

    @Override
    public AndiRegistry getMyRegistry() throws AndiStorageUnavailableException, AndiRegistryNotFoundException {
        return this.getData();
    }

    //override the parent so we can save the store!
    @Override
    public void hardReset() throws AndiStorageUnavailableException {
        super.hardReset();
        //make sure andi can fill up its cache again
        this.andiRegistryCache.clear();
        //force a save of the reset state
        this.setIsDirty(true);
        this.save();
    }

    public String getPackageName(){
        return this.getStorageContext().getOSContext().getPackageName();
    }

    public AndiDevice getAndiDevice() throws AndiStorageUnavailableException, AndiDeviceNotFoundException {
        // Can return null, since AndiRegistry.getDevice returns its device field without a check.
        return this.getData().getDevice();
    }

    public List<AppStatus> getAppStatuses() {
        return this.andiRegistryCache.getAppStatuses();
    }
}
