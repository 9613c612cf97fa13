/*
 * Caches one data object read from a single JSON string in a SharedPreferences file, with file
 * name and key supplied by the context. getData loads lazily. save serializes the cached object,
 * clears the whole file and writes that one key. The change listener drops the cache when that key
 * changes, so the next read reloads it. Building instances is left to createDataInstance and
 * createDataInstanceFromJson, whose base versions return null and throw.
 */
package com.evtetec.andi.models;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.evtetec.andi.context.IAndiSharedPreferencesStorageContext;
import com.evtetec.andi.exceptions.AndiSharedPreferencesEditorUnavailableException;
import com.evtetec.andi.exceptions.AndiSharedPreferencesUnavailableException;
import com.evtetec.andi.exceptions.AndiStorageObjectNotFoundException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;
import com.evtetec.andi.exceptions.AndiSystemUnavailableException;
import com.google.gson.Gson;

/**
 * A generic Android SharedPreferences based store implementation for the Andi stores.
 * The constructor passes the context to {@link #initialize(IAndiSharedPreferencesStorageContext)}
 * to get the SharedPreferences object from the Android runtime.
 *
 * If the underlying SharedPreferences is null, an {@link AndiStorageUnavailableException} is thrown.
 */
public class SharedPreferencesBackend<C extends IAndiSharedPreferencesStorageContext, D extends IAndiData> implements IAndiStore<C,D>,  SharedPreferences.OnSharedPreferenceChangeListener {

    protected C storageContext;


    protected D data;

    protected EncryptionModule encryptionModule = null;

    protected boolean isDirty = false;

    protected SharedPreferences sharedPreferences = null;

    public SharedPreferencesBackend(C context) throws AndiStorageUnavailableException {

        // Without encryption the module stays null.
        if (context.hasEncryption()) {
            this.encryptionModule = context.getEncryptionModule();
        }

        this.storageContext = context;
        // Runs in the constructor, so a constructed store always has a non-null SharedPreferences
        // or construction fails.
        initialize(this.storageContext);
    }


    @SuppressLint("WorldReadableFiles")
    public void initialize(C storageContext) throws AndiStorageUnavailableException {
        this.sharedPreferences = storageContext.getSharedPreferences(storageContext.getFileName(), storageContext.getContextAccessPermissions());
        if (this.sharedPreferences == null) {
            throw new AndiStorageUnavailableException(new AndiSharedPreferencesUnavailableException());
        }
    }


    protected void reinit() throws AndiStorageUnavailableException {
        // null out all values -- things will be marked dirty after this
        this.data = null;
        this.sharedPreferences = null;
        setIsDirty(true);
        initialize(this.storageContext);
    }

    @Override
    public void swapToContext(C context) throws AndiStorageUnavailableException {
        this.storageContext = context;
        reinit();
    }

    @Override
    public void hardReset() throws AndiStorageUnavailableException {
        try {
            // The fresh instance replaces the cached data and is saved at once, overwriting
            // whatever the file held.
            data = createDataInstance();
        } catch (AndiSystemUnavailableException e) {
            e.printStackTrace();
            throw new AndiStorageUnavailableException(e.getCause());
        }
        setIsDirty(true);
        save();
    }

    @Override
    public C getStorageContext() {
        return storageContext;
    }

    /**
     * Base version returns null; load and hardReset rely on this method for a fresh instance.
     */
    @Override
    public D createDataInstance() throws AndiSystemUnavailableException {
        return null;
    }

    @Override
    public D createDataInstanceFromJson(String json) throws AndiStorageUnavailableException {
        throw new AndiStorageUnavailableException();
    }

    public D getData() throws AndiStorageUnavailableException {
        return getData(true);
    }

    @Override
    public D getData(boolean create) throws AndiStorageUnavailableException {
        // Loads only when nothing is cached, so a cached object is returned even if the file
        // changed, unless the listener has cleared it.
        if (data == null) {
            load(create);
        }
        return data;
    }

    @Override
    public Gson getDataMarshaller() {
        return getStorageContext().getGson();
    }

    @Override
    public void load(boolean create) throws AndiStorageUnavailableException {
        try {
            if (sharedPreferences == null) {
                throw new AndiSharedPreferencesUnavailableException();
            }
            // A missing key returns the default. That default and "{}" are both treated as no
            // stored data. For example, stored "{}" with create false throws
            // AndiStorageUnavailableException wrapping AndiStorageObjectNotFoundException.
            String raw_payload = sharedPreferences.getString(storageContext.getDataKey(), "");
            if (raw_payload.equals("{}") || raw_payload.equals("")) {
                if (create) {
                    data = createDataInstance();
                } else {
                    throw new AndiStorageObjectNotFoundException();
                }
            } else {
                data = createDataInstanceFromJson(raw_payload);
                data.updateLastUpdatedTimestamp();
            }
            // Marked dirty after every successful load, even if nothing changed.
            setIsDirty(true);
        } catch (AndiSharedPreferencesUnavailableException t) {
            throw new AndiStorageUnavailableException(t);
        } catch (AndiStorageObjectNotFoundException t) {
            throw new AndiStorageUnavailableException(t);
        } catch (AndiSystemUnavailableException sue) {
            // Wraps the system exception's cause, not the exception itself.
            throw new AndiStorageUnavailableException(sue.getCause());
        }
    }

    @Override
    public void save() throws AndiStorageUnavailableException {
        if (data == null) {
            // Saving with nothing cached first loads, or creates if the file is empty.
            load(true);
        }
        try {
            if (sharedPreferences == null) {
                throw new AndiSharedPreferencesUnavailableException();
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor == null) {
                throw new AndiSharedPreferencesEditorUnavailableException();
            }
            try {
                String json = data.toJsonString(getDataMarshaller());
                // clear removes every key in the file, so after commit the file holds only this
                // store's data key.
                editor.clear();
                editor.putString(storageContext.getDataKey(), json);
            } catch (Throwable t) {
                // On any failure while building the edit, whatever edits were queued are committed
                // before the original throwable is rethrown.
                editor.commit();
                throw t;
            }
            // commit returns false when the write fails; that becomes an exception naming the key
            // and file.
            if (!editor.commit()) {
                throw new AndiSharedPreferencesUnavailableException(String.format("Commit for %s to %s failed!", storageContext.getDataKey(), storageContext.getFileName()));
            }
            // Clears only the backend's flag; the data's own flag is left as it is.
            setIsDirty(false);
        } catch (AndiSharedPreferencesUnavailableException t) {
            throw new AndiStorageUnavailableException(t);
        } catch (AndiSharedPreferencesEditorUnavailableException t) {
            throw new AndiStorageUnavailableException(t);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to this store's key on the same SharedPreferences object. A failed reinit is
        // printed, not propagated.
        if (key.equals(storageContext.getDataKey()) && sharedPreferences.equals(this.sharedPreferences)) {
            try {
                reinit();
            } catch (AndiStorageUnavailableException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getIsDirty() {
        // Dirty if the backend flag is set or the cached data reports itself dirty.
        return isDirty || (data != null && data.getIsDirty());
    }

    public void setIsDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }
}
