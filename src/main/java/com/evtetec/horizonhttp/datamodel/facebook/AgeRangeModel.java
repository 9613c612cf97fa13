/*
 * Reads the minimum age from an optional nested age-range object, returning 0 when that object is
 * absent.
 */
package com.evtetec.horizonhttp.datamodel.facebook;

public class AgeRangeModel {
    private AgeRange ageRange;

    public int getMinAge() {
        return ageRange != null ? ageRange.min : 0;
    }

    private static class AgeRange {
        private int min;
    }
}
