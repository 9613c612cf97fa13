/*
 * Storage context that exposes its encryption module and whether encryption is on.
 */
package com.evtetec.andi.context;

import com.evtetec.andi.models.EncryptionModule;

public interface IAndiStorageContext extends IAndiSystemContext {
    EncryptionModule getEncryptionModule();
    boolean hasEncryption();
}
