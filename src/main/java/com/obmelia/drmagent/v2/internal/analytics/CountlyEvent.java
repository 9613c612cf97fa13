/*
 * Holds one analytics event and converts it into the JSON object sent to the server. create stamps
 * the event with the current epoch second, hour and weekday, a count of one and a zero sum, and
 * adds OS fields to the caller's segmentation map before keeping it. equals and hashCode cover
 * every field, so two events built in the same second from equal maps compare equal.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import android.os.Build;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class CountlyEvent {
    public EventType2 type;
    public String key;
    public int count;
    public double sum;
    public int timestamp;
    public int hour;
    public int dow;
    public Map<String, String> segmentation;

    public enum EventType2 {
        FIRST_LAUNCH, FIRST_PLAYBACK;
    }
    
    /**
     * Segmentation is written only when non-null; a JSONException is rethrown unchecked as
     * CountlyRuntimeException, so callers need no checked handling.
     */
    final JSONObject toJson() {
        JSONObject e = new JSONObject();
        try {
            e.put("key", key);
            e.put("count", count);
            e.put("timestamp", timestamp);
            e.put("hour", hour);
            e.put("dow", dow);
            if (segmentation != null) {
                e.put("segmentation", new JSONObject(segmentation));
            }
            e.put("sum", sum);
            return e;
        }
        catch (JSONException ex) {
            throw new CountlyRuntimeException(ex.getMessage());
        }
    }
    
    static CountlyEvent create(final EventType2 type, final String key, final Map<String, String> segmentation) {
        CountlyEvent event = new CountlyEvent();
        event.type = type;
        event.key = key;
        event.timestamp = CountlyUtils.currentTimestamp();
        event.hour = CountlyUtils.currentHour();
        event.dow = CountlyUtils.dayOfWeek();
        event.count = 1;
        event.sum = 0;
        // The caller's map is written to directly, so it must be non-null and mutable; an
        // unmodifiable map throws UnsupportedOperationException here, and the caller sees the
        // added OS_type and OS_version keys afterwards.
        final Map<String, String> values = segmentation;
        values.put("OS_type", "Android");
        if (Build.VERSION.RELEASE != null) {
            values.put("OS_version", Build.VERSION.RELEASE);
        }
        event.segmentation = values;
        return event;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CountlyEvent)) {
            return false;
        }
        final CountlyEvent other = (CountlyEvent)o;
        if (this.count != other.count) {
            return false;
        }
        if (Double.compare(other.sum, this.sum) != 0) {
            return false;
        }
        if (this.timestamp != other.timestamp) {
            return false;
        }
        if (this.hour != other.hour) {
            return false;
        }
        if (this.dow != other.dow) {
            return false;
        }
        if (this.type != other.type) {
            return false;
        }
        // Labelled block: breaking out means the keys match, either equal or both null; falling
        // through to the return means they differ.
        keysMatch: {
            if (this.key != null) {
                if (this.key.equals(other.key)) {
                    break keysMatch;
                }
            }
            else if (other.key == null) {
                break keysMatch;
            }
            return false;
        }
        if (this.segmentation != null) {
            return this.segmentation.equals(other.segmentation);
        }
        return other.segmentation == null;
    }

    @Override
    public final int hashCode() {
        // Combines the same fields that equals compares with the usual 31 multiplier, so equal
        // events hash alike; sum is folded from its 64 raw bits down to 32.
        int result = (this.type != null) ? this.type.hashCode() : 0;
        result = 31 * result + ((this.key != null) ? this.key.hashCode() : 0);
        result = 31 * result + ((this.segmentation != null) ? this.segmentation.hashCode() : 0);
        result = 31 * result + this.count;
        final long sumBits = Double.doubleToLongBits(this.sum);
        result = 31 * result + (int)(sumBits ^ (sumBits >>> 32));
        result = 31 * result + this.timestamp;
        result = 31 * result + this.hour;
        result = 31 * result + this.dow;
        return result;
    }
}
