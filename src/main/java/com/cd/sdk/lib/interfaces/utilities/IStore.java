package com.cd.sdk.lib.interfaces.utilities;

import java.util.List;

/**
 * Provides an interface for our client application's Stores to inherit from
 */
public interface IStore {

    /**
     * Saves the specified integer to the internal store
     * @param key - A key to store the data under
     * @param value - A value representing the integer value to store
     */
    void save(String key, Integer value);


    /**
     * Saves the specified List of Integers to the internal store
     * @param key - A key to store the data under
     * @param values - A List of Integers to store
     */
    void save(String key, List<Integer> values);


    /**
     * Saves the specified String to the internal store
     * @param key - A key to store the data under
     * @param value - A value representing the String value to store
     */
    void save(String key, String value);

    /**
     * Loads an integer from the internal store
     * @param key - A key to retrieve the value for
     * @param defaultValue - An optional default value to store if one does not exist at the specified key
     * @return - The int stored at the specified key
     */
    Integer loadInteger(String key, Integer defaultValue);

    /**
     * Loads an List of integers from the internal store
     * @param key - A key to retrieve the value for
     * @return - The List of integers stored at the specified key
     */
    List<Integer> loadIntegerList(String key);


    /**
     * Loads a String from the internal store
     * @param key - A key to retrieve the value for
     * @param defaultValue - An optional default value to store if one does not exist at the specified key
     * @return - The String stored at the specified key
     */
    String loadString(String key, String defaultValue);

}
