package com.evtetec.andi.models;

import com.evtetec.andi.exceptions.AndiProfileNotFoundException;
import com.evtetec.andi.utils.AndiProfileIdGenerator;
import com.evtetec.andi.utils.AndiProfileSecGenerator;
import com.evtetec.andi.utils.AndiUserIdGenerator;
import com.google.gson.annotations.Expose;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Users are equal and compare equal by user id alone; otherwise they sort by last-updated
 * timestamp, most recent first.
 */
public class AndiUser
        extends AbstractAndiData
        implements Comparable {
    private static final int ENCRYPTION_SCHEME_NONE = 0;

    private static final int ENCRYPTION_SCHEME_V1 = 1;

    //this tree set lets us put the most recent record on top!
    @Expose
    private TreeSet<AndiProfile> profiles = new TreeSet<>();

    @Expose
    private String andiUserId;

    @Expose
    private String displayName;

    //copy constructor, copies each of the profiles too
    public AndiUser(AndiUser andiUser) {
        // The copy is not marked dirty, unlike the other constructors.
        this.andiUserId = andiUser.getAndiUserId();
        this.displayName = andiUser.getDisplayName();
        for(AndiProfile profile : andiUser.getAllProfiles()){
            this.profiles.add(new AndiProfile(profile));
        }
    }

    public AndiUser(String andiUserId, String displayName){
        this.andiUserId = andiUserId;
        this.displayName = displayName;
        this.setIsDirty(true);
    }

    public AndiUser(){
        this(AndiUserIdGenerator.generate());
    }

    public AndiUser(String andiUserId){
        this(andiUserId, andiUserId);
    }

    public Set<AndiProfile> getAllProfiles(){
        return this.profiles;
    }

    public static AndiUser generateNewUserFromAnotherGame(AndiUser existingUser){
        AndiUser newUser = new AndiUser(existingUser);
        for(AndiProfile profile : newUser.getAllProfiles()){
            // Only the copies get new secs; ids are kept from the source profiles.
            profile.setAndiProfileSec(AndiProfileSecGenerator.generate());
        }
        return newUser;
    }

    public boolean hasProfiles() {
        return this.profiles.isEmpty() == false;
    }

    public String getStorageKey(){
        return this.andiUserId;
    }

    public void setAndiUserId(String newAndiUserId){
        this.andiUserId = newAndiUserId;
        this.setIsDirty(true);
    }

    public String getAndiUserId() {
        return this.andiUserId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        this.setIsDirty(true);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setActiveProfile(String newAndiProfileId, boolean createIfNotFound) throws AndiProfileNotFoundException {
        this.setActiveProfile(new AndiProfile(newAndiProfileId), createIfNotFound);
    }

    public void setActiveProfile(AndiProfile newActiveAndiProfile, boolean createIfNotFound) throws AndiProfileNotFoundException {


        // On an empty set this call creates and adds a profile before the comparison.
        AndiProfile currentAndiProfile = this.getLastActiveAndiProfile();
        //we dont want to override our lastupdated if we are just setting it to the current one we already have...
        if(currentAndiProfile.equals(newActiveAndiProfile)){
            return;
        }

        try{
            // Swap the probe for the stored instance so the stored object is the one moved
            // forward; when creating, the probe itself gets added.
            newActiveAndiProfile = this.getAndiProfile(newActiveAndiProfile);
        }
        catch(AndiProfileNotFoundException exception){

            if(createIfNotFound){
                //do nothing, its going to happen below!
            }else{
                throw exception;
            }
        }
        //add it as the most recent profile
        this.addAndiProfile(newActiveAndiProfile);

        this.setIsDirty(true);
    }

    public AndiProfile addAndiProfile(){
        String newId = AndiProfileIdGenerator.generate();
        return this.addAndiProfile(newId, newId);
    }


    public AndiProfile addAndiProfile(String id, String name){
        //create the new profile and add it to the set
        AndiProfile profile = new AndiProfile(id, name);
        this.profiles.add(profile);
        this.setIsDirty(true);
        return profile;
    }

    //ok lets add the profile back in a way that moves its "seen time" so that it shows up as the most recent record
    public AndiProfile addAndiProfile(AndiProfile existingAndiProfile){
        //ok let pull it forward by simply removing it and adding it again
        this.profiles.remove(existingAndiProfile);
        existingAndiProfile.updateLastUpdatedTimestamp();
        this.profiles.add(existingAndiProfile);
        this.setIsDirty(true);
        return existingAndiProfile;
    }

    public AndiProfile getLastActiveAndiProfile(){

        try {
            // first() throws NoSuchElementException on an empty TreeSet, so this method never
            // returns null and may add a profile and mark the user dirty.
            return this.profiles.first();
        }catch(NoSuchElementException exception){
            //no profiles yet, so make one up
            String id = AndiProfileIdGenerator.generate();
            return this.addAndiProfile(id, id);
        }
    }

    public int getProfileCount() {
        return this.profiles.size();
    }


    @Override
    public boolean equals(Object object) {
        // The comparison uses the user id alone.
        if(!(object instanceof AndiUser)){
            return false;
        }
        AndiUser that = (AndiUser) object;
        return Objects.equals(this.getAndiUserId(), that.getAndiUserId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getAndiUserId());
    }

    @Override
    public int compareTo(Object o) {
        AndiUser that = (AndiUser)o;

        long thatTS = that.getLastUpdatedTimestamp();
        long thisTS = this.getLastUpdatedTimestamp();

        // Same id compares as 0 whatever the timestamps, matching equals.
        if(Objects.equals(this.getAndiUserId(), that.getAndiUserId())){
            return 0;
        }
        //greater than because we want the most recent on top
        else if(thisTS > thatTS){
            return -1;
        }
        else if(thisTS < thatTS){
            return  1;
        }
        else if(this.getAndiUserId() == null){
            return -1;
        }
        else if(that.getAndiUserId() == null){
            return 1;
        }
        else{
            return this.getAndiUserId().compareTo(that.getAndiUserId());
        }

    }

    @Override
    public void setIsDirty(boolean isDirty) {
        super.setIsDirty(isDirty);
        //then make sure each child is marked doesnt need to be saved.
        if(isDirty == false){
            for(AndiProfile profile : this.profiles){
                profile.setIsDirty(false);
            }
        }
    }

    @Override
    public boolean getIsDirty() {

        // A user counts as dirty if its own flag or any profile's flag is set.
        if(super.getIsDirty()){
            return true;
        }
        //otherwise check the kids
        for(AndiProfile profile : this.profiles){
            if(profile.getIsDirty()){
                //just one kid is dirty? yes we are!
                return true;
            }
        }
        return false;
    }


    /**
     * Linear scan by id; a missing id throws rather than returning null.
     */
    public AndiProfile getAndiProfile(String profileId) throws AndiProfileNotFoundException {
        for(AndiProfile profile : this.profiles){
            if(profile.getAndiProfileId().equals(profileId)){
                return profile;
            }
        }
        throw new AndiProfileNotFoundException();
    }

    public AndiProfile getAndiProfile(AndiProfile existingProfile) throws AndiProfileNotFoundException {
        for(AndiProfile profile : this.profiles){
            if(profile.equals(existingProfile)){
                return profile;
            }
        }
        throw new AndiProfileNotFoundException();
    }


}
