package com.evtetec.andi.models;

import com.evtetec.andi.exceptions.AndiDeviceNotFoundException;
import com.evtetec.andi.exceptions.AndiInvalidAndiUserException;
import com.evtetec.andi.exceptions.AndiLastActiveProfileNotFoundException;
import com.evtetec.andi.exceptions.AndiLastActiveUserNotFoundException;
import com.evtetec.andi.exceptions.AndiProfileNotFoundException;
import com.evtetec.andi.exceptions.AndiRegistryNotFoundException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;
import com.evtetec.andi.exceptions.AndiUserNotFoundException;
import com.evtetec.andi.utils.AndiProfileIdGenerator;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class AndiRegistry extends AbstractAndiData {

    @Expose
    private Map<AndiRegistryFlags.FLAGS, Boolean> flags= new HashMap<>();

    @Expose
    private Map<AndiRegistryValueKeys.KEYS, String> kvData= new HashMap<>();

    @Expose
    private AndiDevice andiDevice = null;

    @Expose
    private AndiUsers andiUsers = new AndiUsers();

    @Expose
    private long installDate;

    private AndiRegistryStore andiRegistryStore;


    public AndiRegistry(AndiRegistryStore storeable) {
        this.installDate = System.currentTimeMillis();

        //store the observable ref
        this.andiRegistryStore = storeable;
    }

    public AndiRegistry(AndiRegistryStore storeable, AndiDevice andiDevice, AndiUser latestAndiUser) {
        this(storeable);
        this.andiDevice = andiDevice;

        //if we dont find a last active andi user? then we need to add that.
        try{
            // Throws when no last active user exists, and then a copy of latestAndiUser is added
            // instead.
            getLastActiveAndiUser();
        }catch(AndiLastActiveUserNotFoundException exception){
            // latestAndiUser must not be null; the copy keeps its user and profile ids but every
            // copied profile gets a fresh sec.
            AndiUser newUser = AndiUser.generateNewUserFromAnotherGame(latestAndiUser);
            addNewAndiUser(newUser);
        }
    }


    public void setRegistryStore(AndiRegistryStore store){
        this.andiRegistryStore = store;
    }

    public AndiUser addNewAndiUser(AndiUser andiUser){
        this.andiUsers.addAndiUser(andiUser);
        this.setIsDirty(true);
        return andiUser;
    }

    public AndiUser addNewAndiUser(){
        AndiUser newAndiUser = this.andiUsers.addAndiUser();
        this.setIsDirty(true);
        return newAndiUser;
    }

    public AndiProfile addNewAndiProfile(String name) throws AndiLastActiveUserNotFoundException {
        // The new profile always gets a generated id; the name is stored as given.
        AndiProfile newAndiProfile = this.andiUsers.addAndiProfile(AndiProfileIdGenerator.generate(), name);
        this.setIsDirty(true);
        return newAndiProfile;
    }

    private void save() throws AndiStorageUnavailableException {
        //have the registry send itself back to be saved
        this.andiRegistryStore.save();
        this.setIsDirty(false);
    }


    public void deleteAndiUser(AndiUser andiUser){
        this.andiUsers.removeAndiUser(andiUser);
        this.setIsDirty(true);
    }

    //swaps the pointer to the active user, creating it if the andiUserId isnt found
    public void swapToUser(String andiUserId) throws AndiProfileNotFoundException, AndiLastActiveUserNotFoundException, AndiLastActiveProfileNotFoundException, AndiUserNotFoundException {
        // create is passed as true here.
        this.andiUsers.setActiveAndiUser(andiUserId, true);
        try{
            this.andiUsers.getAndiUser(andiUserId);
        }
        catch(AndiUserNotFoundException e){
            new AndiUser(andiUserId, andiUserId);
        }
        this.setIsDirty(true);
    }

    //this will change the AndiProfile ptr or create it if it doesnt exist for the user currently set for the active user
    public void swapToProfile(String profileId, boolean create) throws AndiUserNotFoundException, AndiLastActiveUserNotFoundException, AndiProfileNotFoundException {
        // With create false, a profile id this user doesn't have raises
        // AndiProfileNotFoundException.
        this.andiUsers.setActiveAndiProfile(profileId, create);
        this.setIsDirty(true);
    }

    public void setFlag(AndiRegistryFlags.FLAGS flag, boolean value){
        //if the value matches the default, remove it instead of setting it.
        if(flag.isDefaultValue(value)){
            this.flags.remove(flag);
        }else{
            this.flags.put(flag, value);
        }
        this.setIsDirty(true);
    }

    public Boolean getFlag(AndiRegistryFlags.FLAGS flag){
        //if we dont find it, return the default value!
        Boolean currentValue = this.flags.get(flag);
        if(currentValue != null){
            return currentValue;
        }
        // A flag that was never set, or was set back to its default, reads as the default.
        return flag.getDefaultValue();
    }

    public void setKVData(AndiRegistryValueKeys.KEYS key, String value) throws AndiRegistryNotFoundException, AndiStorageUnavailableException {
        this.kvData.put(key, value);
        this.setIsDirty(true);
    }

    public AndiUser getLastActiveAndiUser() throws AndiLastActiveUserNotFoundException {
        return this.andiUsers.getLastActiveAndiUser();
    }

    public AndiProfile getLastActiveAndiProfile() throws AndiLastActiveUserNotFoundException, AndiLastActiveProfileNotFoundException {
        return this.andiUsers.getLastActiveAndiUser().getLastActiveAndiProfile();
    }

    public AndiDevice getDevice() throws AndiDeviceNotFoundException {
        return andiDevice;
    }

    public void setDevice(AndiDevice andiDevice) throws AndiStorageUnavailableException, AndiInvalidAndiUserException {
        this.andiDevice = andiDevice;
        this.setIsDirty(true);
    }

    //the registry counts as new until a device has been set
    boolean isNew(){
        return this.andiDevice == null;
    }

    @Override
    public boolean getIsDirty() {
        // Both andiDevice and andiUsers must be non-null here; all operands are always evaluated.
        return super.getIsDirty() | andiDevice.getIsDirty() | andiUsers.getIsDirty();
    }

    @Override
    public void setIsDirty(boolean isDirty) {
        if(isDirty){
            super.setIsDirty(true);
        }
        else {
            super.setIsDirty(false);
            // Clearing cascades to the device and the users, so both must be non-null.
            andiDevice.setIsDirty(false);
            andiUsers.setIsDirty(false);
        }

    }
}
