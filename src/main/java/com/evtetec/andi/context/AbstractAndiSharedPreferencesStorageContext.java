package com.evtetec.andi.context;

import com.evtetec.andi.exceptions.AndiSystemUnavailableException;

/**
 * A storage context whose data lives in one SharedPreferences file: subclasses name the file, the
 * key of the data and the file's access mode.
 */
public abstract class AbstractAndiSharedPreferencesStorageContext extends AbstractAndiStorageContext implements IAndiSharedPreferencesStorageContext {

    public AbstractAndiSharedPreferencesStorageContext(AndiSystemContext baseContext) throws AndiSystemUnavailableException {
        super(baseContext);
    }
}
