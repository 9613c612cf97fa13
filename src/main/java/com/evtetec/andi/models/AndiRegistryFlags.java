package com.evtetec.andi.models;

/**
 * Flags kept in the registry; a flag at its default value is not stored.
 */
public class AndiRegistryFlags {

    public enum FLAGS {
        OPT_OUT(false);

        private final boolean defaultValue;

        FLAGS(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        public boolean getDefaultValue() {
            return defaultValue;
        }

        public boolean isDefaultValue(boolean value) {
            return value == defaultValue;
        }
    }
}
