package com.evtetec.andi.models;

import com.google.gson.Gson;

/**
 * Interface to implement on classes of data storage
 */
public interface IAndiData {

    public long getVersion();

    public String toJsonString(Gson gson);

    public long getLastUpdatedTimestamp();

    public void updateLastUpdatedTimestamp();

    public void clear();

    public void setIsDirty(boolean isDirty);

    public boolean getIsDirty();

}
