package com.evtetec.data.analytics.builders;

import android.content.Context;

import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.common.Priority;
import com.evtetec.data.analytics.exception.CTOException;
import com.evtetec.data.analytics.objects.EventProperties;
import com.evtetec.data.analytics.util.CTOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Root class for all analytics events.
 * <p/>
 * Every event creation method must return this object type.
 */
public abstract class CTOBuilder extends HashMap<String, Object> {
    /**
     * Stays null until a subclass constructor sets it. createEvent calls toString on it, so every
     * concrete builder must assign an event type.
     */
    protected EventType eventType;
    protected Priority priority;
    protected HashSet<String> requiredVariables;

    /**
     * Initializer sets defaults and ensures everything is ready to be created as JSON.
     */
    public CTOBuilder() {
        eventType = null;
        // This is the default priority. The app lifecycle builders raise it to HIGH in their
        // constructors.
        priority = Priority.MEDIUM;
        requiredVariables = new HashSet<>();
    }

    /**
     * Intercepts any attempted use of the HashMap native 'put' method to instead log an error
     * pointing developers to use the CTOBuilder-specific methods for populating properties.
     *
     * @param key   String key for the HashMap entry
     * @param value Object value for the HashMap Entry
     * @return Returns null always
     */
    @Override
    public String put(String key, Object value) {
        // Nothing is stored here. Only putVal and putOptionalVal reach super.put, so every
        // property goes through their checks.
        CTOUtils.logError("Unable to log custom properties. Please use native methods to log optional values.");
        return null;
    }

    /**
     * Intercepts any attempted use of the HashMap native 'putAll' method to instead log an error
     * pointing developers to use the CTOBuilder-specific methods for populating properties.
     *
     * @param map Object that is to be appended to this object.
     */
    @Override
    public void putAll(Map<? extends String, ?> map) {
        CTOUtils.logError("Unable to log custom properties. Please use native methods to log optional values.");
    }

    /**
     * Intercepts the HashMap native 'get' method so that values cannot be read from outside
     * the builder.
     *
     * @param key String key for the HashMap entry
     * @return Returns null always
     */
    @Override
    public Object get(Object key) {
        // Callers always get null. Internal reads go through getVal, which uses super.get, and
        // containsKey and entrySet still see the real contents.
        return null;
    }

    /**
     * Intercepts the attempted use of the HashMap native 'clear' method to log an error
     * instead of clearing the builder.
     */
    @Override
    public void clear() {
        CTOUtils.logError("Unable to clear builder. If you need to reset values, please create a new builder.");
    }

    /**
     * Intercepts the attempted use of the HashMap native 'remove' method to log an error
     * instead of removing the property.
     * @param key String key for the HashMap entry
     * @return null always
     */
    @Override
    public Object remove(Object key) {
        CTOUtils.logError("Unable to remove properties from builder.");
        return null;
    }

    // TODO: Can we formalize this by creating some kind of getter/setter? Have our constant keys stored somewhere not based on strings?
    /**
     * Searches and returns the value associated with the passed in key.
     *
     * @param key value associated with the key
     * @return string Returns the string val found inside the builder
     */
    protected String getVal(Object key) {
        // Checks containsKey first so that a missing key logs an error and returns an empty string
        // instead of throwing.
        if (containsKey(key) && super.get(key) != null) {
            return super.get(key).toString();
        } else {
            CTOUtils.logError("Attempted to get val that does not exist: " + key);
            return "";
        }
    }

    /**
     * Stores a required value, rejecting null, empty strings and infinite/NaN numbers.
     */
    protected Object putVal(String key, Object value) throws CTOException {
        // The checks run in order, and the first failure throws before anything is stored, so a
        // rejected value leaves the map unchanged.
        if (value == null) {
            throw new CTOException("Attempted to store null value.");
        } else if (value instanceof String && value.toString().length() <= 0) {
            throw new CTOException("Attempted to store empty String value.");
        } else if (value instanceof Float
            && (Float.isInfinite((Float) value) || Float.isNaN((Float) value))) {
            throw new CTOException("Attempted to store infinite/NaN float value.");
        } else if (value instanceof Double
            && (Double.isInfinite((Double) value) || Double.isNaN((Double) value))) {
            throw new CTOException("Attempted to store infinite/NaN double value.");
        }
        return super.put(key, value);
    }

    // TODO: Do we even want this?
    /**
     * Checks the value passed in, if it is a null number or has NaN/infinite value, it is not put inside the builder
     * otherwise it calls HashMap's put method.
     *
     * @param key the key value used to store the object
     * @param value object to store
     * @return object returned from HashMap put, if it is a null number returns null always
     */
    protected Object putOptionalVal(String key, Object value) {
        // Only numbers are checked here. A null or empty String is stored as is, and build later
        // skips null values.
        if (value instanceof Number) {
            if (value == null) {
                CTOUtils.logError("Attempted to store null Number value");
                return null;
            } else if (value instanceof Float
                && (Float.isInfinite((Float) value) || Float.isNaN((Float) value))) {
                CTOUtils.logError("Attempted to store infinite/NaN float value.");
                return null;
            } else if (value instanceof Double
                && (Double.isInfinite((Double) value) || Double.isNaN((Double) value))) {
                CTOUtils.logError("Attempted to store infinite/NaN double value.");
                return null;
            }
        }
        return super.put(key, value);
    }

    /**
     * Logs an error message listing the required parameters and their values,
     * also logs if parameter names do not pair with parameter values.
     *
     * @param paramNames a list of parameter names passed in through the method
     * @param paramValues a list of parameter values passed in throught the method
     */
    protected void logInvalidParameters(List<String> paramNames, List<? extends Object> paramValues) {
        String log = this.getClass().getSimpleName() + " is missing required parameters:";
        // Names and values are paired by index, so both lists must have the same order and length.
        // A mismatch only logs at debug level.
        if (paramNames.size() != paramValues.size()) {
            CTOUtils.logDebug("Error logging invalid parameters: Parameter names and values are not 1:1.");
        }
        for (int i=0; i < Math.min(paramNames.size(), paramValues.size()); i++) {
            log += "\n " + paramNames.get(i) + ": " + paramValues.get(i);
        }
        CTOUtils.logError(log);
    }

    /**
     * Builds a JSON object from the builder information.
     *
     * @param builderHelper Pointer to information that does not change building to building.
     * @return Returns a String of the Builder's information in JSON format.
     */
    public String build(BuilderHelper builderHelper) {
        try {
            // createEvent runs before the properties loop and takes the shared fields from the
            // helper on every build.
            EventProperties event = createEvent(builderHelper.getContext(),
                                                builderHelper.getEventSequenceNum(),
                                                builderHelper.getAppLevel(),
                                                builderHelper.getEventTimeStamp());
            // An empty builder leaves eventProps unset rather than adding an empty object.
            if (size() > 0) {
                JsonObject json = new JsonObject();
                for (Entry<String, Object> entry : entrySet()) {
                    Object value = entry.getValue();
                    // Numbers and booleans are added as JSON primitives of their own type. Any
                    // other non-null value becomes its toString text, and null entries are
                    // dropped, so Integer 3 becomes 3 while the String "3" stays "3".
                    if (value instanceof Double) {
                        json.addProperty(entry.getKey(), Double.parseDouble(value.toString()));
                    } else if (value instanceof Integer) {
                        json.addProperty(entry.getKey(), Integer.parseInt(value.toString()));
                    } else if (value instanceof Long) {
                        json.addProperty(entry.getKey(), Long.parseLong(value.toString()));
                    } else if (value instanceof Boolean) {
                        json.addProperty(entry.getKey(), Boolean.parseBoolean(value.toString()));
                    } else if (value instanceof Float) {
                        json.addProperty(entry.getKey(), Float.parseFloat(value.toString()));
                    } else if (value != null) {
                        json.addProperty(entry.getKey(), value.toString());
                    }
                }
                event.setEventProps(json);
            }
            CTOUtils.logDebug("Log Event Type:" + eventType + "  with Session Seq No: "
                           + builderHelper.getEventSequenceNum());

            // Create the JSON and return
            return new Gson().toJson(event);
        } catch (JsonParseException e) {
            // A parse failure returns null rather than a partial JSON string.
            CTOUtils.logError("Problem building builder.");
            return null;
        }
    }

    /**
     * Fill in eventProperty values that are shared across all events.
     *
     * @param context Context of Application.
     * @param sessionSequenceNum Sequence number of the event in the session.
     * @param appLevel Internal game level of application.
     * @param timestamp Timestamp of the event
     * @return Created event properties obj
     */
    protected EventProperties createEvent(Context context, Long sessionSequenceNum,
            Integer appLevel, Long timestamp) {
        EventProperties event = new EventProperties();
        event.setName(eventType.toString().toLowerCase(Locale.US));
        event.setPriority(priority.getValue());
        event.setTimestamp(timestamp);
        // A new UUID is generated per call, so building the same builder twice gives two distinct
        // event ids.
        event.setId(CTOUtils.generateUUID());
        event.setOnlineFlag(CTOUtils.getInternetStatus(context));
        event.setSource("mc");
        event.setSessionSequenceNum(sessionSequenceNum);
        event.setAppLevel(appLevel);
        return event;
    }

    /**
     * Returns true if the builder has required variables set inside it. Generally
     * builders that have parameters as arguments to their create methods will
     * return true.
     *
     * @return Returns a boolean representing the validity of the builder.
     */
    public boolean validateVariables() {
        // With no required variables registered, the empty set is always contained, so this
        // returns true.
        return keySet().containsAll(requiredVariables);
    }

    /**
     * Adds String variables to a HashSet that contains the variables that are required
     * for specific events.
     *
     * @param vars the vars to add to the HashSet
     */
    protected void addRequiredVariables(String... vars) {
        for (String var : vars) {
            // HashSet ignores repeats, so adding the same name twice has no effect.
            requiredVariables.add(var);
        }
    }
}
