package com.evtetec.id.android.constants;

/**
 * The age bands of the site configuration's compliance section.
 */
public class DIDAgeBand {

    public enum AgeBand {
        CHILD, TEEN, ADULT
    }
}
