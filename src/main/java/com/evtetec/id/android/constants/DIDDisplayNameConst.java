package com.evtetec.id.android.constants;

/**
 * Field names of the guest's display name object.
 */
public interface DIDDisplayNameConst {
    String DISPLAY_NAME_KEY = "displayName";
    String PROPOSED_DISPLAY_NAME_KEY = "proposedDisplayName";
}
