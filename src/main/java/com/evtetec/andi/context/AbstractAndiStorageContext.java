/*
 * Extends the system context with an EncryptionModule that storage contexts expose to their
 * stores. Only the constructor taking a base context builds the module. The other two constructors
 * just pass their arguments on to AndiSystemContext. hasEncryption reads the module's enabled
 * flag, so a module must be present when it is called.
 */
package com.evtetec.andi.context;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtetec.andi.exceptions.AndiSystemUnavailableException;
import com.evtetec.andi.models.EncryptionModule;
import com.google.gson.Gson;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.crypto.NoSuchPaddingException;

public abstract class AbstractAndiStorageContext extends AndiSystemContext {

    /**
     * Package-private, so code in this package can read or replace it without going through the
     * getter.
     */
    EncryptionModule encryptionModule;

    public AbstractAndiStorageContext(Context context, Gson gson) {
        super(context, gson);
    }

    public AbstractAndiStorageContext(AndiSystemContext baseContext) throws AndiSystemUnavailableException {
        super(baseContext);
        // Each of the six key, keystore and cipher setup exceptions is printed and then rethrown
        // wrapped in AndiSystemUnavailableException, so callers handle one checked type.
        try {
            encryptionModule = new EncryptionModule();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            throw new AndiSystemUnavailableException(e);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw new AndiSystemUnavailableException(e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new AndiSystemUnavailableException(e);
        } catch (KeyStoreException e) {
            e.printStackTrace();
            throw new AndiSystemUnavailableException(e);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            throw new AndiSystemUnavailableException(e);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            throw new AndiSystemUnavailableException(e);
        }
    }

    public AbstractAndiStorageContext(Context context, Gson gson, String packageName) throws PackageManager.NameNotFoundException {
        super(context, gson, packageName);
    }

    public EncryptionModule getEncryptionModule() {
        return encryptionModule;
    }

    public boolean hasEncryption() {
        return encryptionModule.getIsEnabled();
    }
}
