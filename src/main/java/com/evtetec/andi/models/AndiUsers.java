/*
 * Keeps an ordered set of AndiUser objects whose first element counts as the last active user.
 * Changes of active user or profile go through setActiveAndiUserAndProfile, which finds the stored
 * user, sets its profile and re-inserts it through addAndiUser. Dirty state has two parts: this
 * object's own flag and each user's flag. Reads combine them and a clear resets both.
 */
package com.evtetec.andi.models;

import com.evtetec.andi.exceptions.AndiLastActiveProfileNotFoundException;
import com.evtetec.andi.exceptions.AndiLastActiveUserNotFoundException;
import com.evtetec.andi.exceptions.AndiProfileNotFoundException;
import com.evtetec.andi.exceptions.AndiUserNotFoundException;
import com.evtetec.andi.utils.AndiUserIdGenerator;
import com.google.gson.annotations.Expose;

import java.util.TreeSet;

public class AndiUsers extends AbstractAndiData {

    @Expose
    private TreeSet<AndiUser> users;

    public AndiUsers() {
        super();
        users = new TreeSet<AndiUser>();
    }


    public AndiUser addAndiUser() {
        // The generated id also serves as the user's name.
        String andiUserId = AndiUserIdGenerator.generate();
        return addAndiUser(andiUserId, andiUserId);
    }

    public AndiUser addAndiUser(String andiUserId, String andiUserName) {
        AndiUser andiUser = new AndiUser(andiUserId, andiUserName);
        return addAndiUser(andiUser);
    }

    public AndiUser addAndiUser(AndiUser user) {
        // A TreeSet places an element only when it is inserted. Updating a stored user's timestamp
        // in place would leave it at its old position, so it is removed first and re-added after
        // the update. This also replaces any stored user that compares equal.
        users.remove(user);
        user.updateLastUpdatedTimestamp();
        user.setIsDirty(true);
        users.add(user);
        setIsDirty(true);
        return user;
    }

    public void removeAndiUser(AndiUser user) {
        users.remove(user);
        setIsDirty(true);
    }

    public AndiProfile addAndiProfile(String andiProfileId, String andiProfileName) throws AndiLastActiveUserNotFoundException {
        // Adds the profile to the current first user, so an empty set throws before anything
        // changes.
        AndiProfile andiProfile = getLastActiveAndiUser().addAndiProfile(andiProfileId, andiProfileName);
        setIsDirty(true);
        return andiProfile;
    }

    public AndiUser getLastActiveAndiUser() throws AndiLastActiveUserNotFoundException {
        if (users.isEmpty()) {
            throw new AndiLastActiveUserNotFoundException();
        }
        // The first element in AndiUser's ordering is taken as the last active user.
        return users.first();
    }

    public void setActiveAndiUser(String andiUserId, boolean create) throws AndiLastActiveUserNotFoundException, AndiUserNotFoundException, AndiProfileNotFoundException, AndiLastActiveProfileNotFoundException {
        AndiUser andiUser;
        try {
            andiUser = getAndiUser(andiUserId);
        } catch (AndiUserNotFoundException e) {
            // An unknown id yields a new user with the id as its name. Whether it is kept depends
            // on create further down.
            andiUser = new AndiUser(andiUserId, andiUserId);
        }
        setActiveAndiUser(andiUser, create);
    }

    public void setActiveAndiUser(AndiUser andiUser, boolean create) throws AndiUserNotFoundException, AndiProfileNotFoundException, AndiLastActiveProfileNotFoundException, AndiLastActiveUserNotFoundException {
        // Reactivates the user with the profile the user itself last had active.
        setActiveAndiUserAndProfile(andiUser, andiUser.getLastActiveAndiProfile(), create);
    }

    public void setActiveAndiProfile(String andiProfileId, boolean create) throws AndiUserNotFoundException, AndiLastActiveUserNotFoundException, AndiProfileNotFoundException {
        setActiveAndiProfile(new AndiProfile(andiProfileId), create);
    }

    public void setActiveAndiProfile(AndiProfile andiProfile, boolean create) throws AndiLastActiveUserNotFoundException, AndiUserNotFoundException, AndiProfileNotFoundException {
        // Keeps the current first user and changes only its active profile.
        setActiveAndiUserAndProfile(getLastActiveAndiUser(), andiProfile, create);
    }

    public void setActiveAndiUserAndProfile(AndiUser andiUser, AndiProfile andiProfile, boolean create) throws AndiUserNotFoundException, AndiProfileNotFoundException, AndiLastActiveUserNotFoundException {

        // short circuit if we are already active
        if (hasUsers() && getLastActiveAndiUser().equals(andiUser) && getLastActiveAndiUser().getLastActiveAndiProfile().equals(andiProfile)) {
            return;
        }

        // Work on the stored instance when one is equal to the argument. If none is found and
        // create is false, AndiUserNotFoundException propagates before any change. With create
        // true, the argument itself is activated and inserted.
        AndiUser activeUser = andiUser;
        try {
            activeUser = getAndiUser(andiUser);
        } catch (AndiUserNotFoundException e) {
            if (!create) {
                throw e;
            }
        }
        activeUser.setActiveProfile(andiProfile, create);
        // Re-inserting refreshes the user's timestamp and its place in the ordering.
        addAndiUser(activeUser);
        setIsDirty(true);
    }

    public void clear() {
        users.clear();
        setIsDirty(true);
    }

    public boolean hasUsers() {
        return !users.isEmpty();
    }

    public int size() {
        return users.size();
    }

    public void setIsDirty(boolean isDirty) {
        // True sets only this object's flag. False also clears every user's flag, so getIsDirty
        // then reports false until something changes again.
        super.setIsDirty(isDirty);
        // bulk clear
        if (isDirty) return;
        for (AndiUser u : users) {
            u.setIsDirty(false);
        }
    }

    public boolean getIsDirty() {
        // short circuit
        if (super.getIsDirty()) {
            return true;
        }
        // if any are dirty, we are dirty
        for (AndiUser u : users) {
            if (u.getIsDirty()) {
                return true;
            }
        }
        return false;
    }

    public AndiUser getAndiUser(String userId) throws AndiUserNotFoundException {
        // Linear scan matching on user id; the first match wins.
        for (AndiUser u : users) {
            if (u.getAndiUserId().equals(userId)) {
                return u;
            }
        }
        throw new AndiUserNotFoundException();
    }

    public AndiUser getAndiUser(AndiUser currentUser) throws AndiUserNotFoundException {
        // Returns the stored instance that equals the argument, not the argument itself.
        for (AndiUser u : users) {
            if (u.equals(currentUser)) {
                return u;
            }
        }
        throw new AndiUserNotFoundException();
    }
}
