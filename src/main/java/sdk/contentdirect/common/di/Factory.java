/*
 * Maps a base type to a concrete type and builds instances of the concrete type through its public
 * no-argument constructor. Callers register pairs first and then ask for objects by base type.
 */
package sdk.contentdirect.common.di;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;

public class Factory {
    private static String TAG = CDLog.makeLogTag(Factory.class);

    private HashMap<Class, Class> typeMap = new HashMap<Class, Class>();

    public Factory() {
    }


    public void registerType(Class baseType, Class concreteType) {
        // dont register null types.
        if (baseType == null || concreteType == null)
            return;

        // A second registration for the same base type replaces the earlier concrete type.
        this.typeMap.put(baseType, concreteType);
    }

    public Object createObject(Class baseType) {
        // A null or unregistered type yields null. A failure to construct the instance is logged
        // and also yields null.
        if (baseType == null || !this.typeMap.containsKey(baseType))
            return null;

        Class type = this.typeMap.get(baseType);
        try {
            Constructor ctor = type.getConstructor();
            return ctor.newInstance();

        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error instantiating default constructor for " + baseType.getSimpleName(), e);
            return null;
        }
    }
}
