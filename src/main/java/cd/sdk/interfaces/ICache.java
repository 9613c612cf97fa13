package cd.sdk.interfaces;

/**
 * A keyed store of objects, such as the metadata client's cache of responses.
 */
public interface ICache {
    /**
     * @return the object stored under key, or defaultValue when there is none
     */
    Object getObject(String key, Object defaultValue);

    void storeObject(String key, Object value);
}
