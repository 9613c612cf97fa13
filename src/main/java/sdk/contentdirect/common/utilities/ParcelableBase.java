/*
 * Works by reflection in both directions. parcelledFields collects every non-static,
 * non-transient, non-synthetic field from the concrete class up to ParcelableBase and sorts them.
 * writeToParcel writes their values in that order, and the Parcel constructor reads them back in
 * the same order, so writer and reader must be the same class.
 */
package sdk.contentdirect.common.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Parcels the instance fields of its subclasses, so that a simple message needs no parcelling code
 * of its own. Fields are written and read in name order; each value must be one a Parcel can write
 * (numbers, strings, booleans and the like).
 */
public abstract class ParcelableBase implements Parcelable {

    protected ParcelableBase() {
    }

    protected ParcelableBase(Parcel in) {
        try {
            for (Field field : parcelledFields()) {
                // The concrete class's class loader lets readValue rebuild values of that class's
                // own types.
                Object value = in.readValue(getClass().getClassLoader());
                // A null read for a primitive field is skipped, because setting null on a
                // primitive would throw. The field keeps its default.
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(this, value);
                }
            }
        } catch (IllegalAccessException e) {
            // Access failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field field : parcelledFields()) {
                dest.writeValue(field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private List<Field> parcelledFields() {
        List<Field> fields = new ArrayList<>();
        // The walk goes from the concrete class upward and stops before ParcelableBase, so fields
        // of ParcelableBase and its superclasses are left out.
        for (Class<?> c = getClass(); c != ParcelableBase.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // excluded.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        // getDeclaredFields promises no order, so the fields are sorted by class name plus field
        // name to give writer and reader the same sequence. For example, p.Msg.count comes before
        // p.Msg.name.
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return (a.getDeclaringClass().getName() + "." + a.getName())
                        .compareTo(b.getDeclaringClass().getName() + "." + b.getName());
            }
        });
        return fields;
    }
}
