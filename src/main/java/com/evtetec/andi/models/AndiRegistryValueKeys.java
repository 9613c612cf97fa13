/*
 * Defines the keys for registry key-value data; each key's toString gives its stored string.
 */
package com.evtetec.andi.models;

public class AndiRegistryValueKeys {
    public enum KEYS{
        PANDIS("pandis");

        final String value;

        KEYS(String value){
            this.value = value;
        }

        public String toString(){
            return value;
        }

    }
}
