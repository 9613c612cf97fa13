/*
 * Locker search status choices, each carrying the fixed integer code that getValue returns.
 */
package sdk.contentdirect.webservice.models;

public enum SearchLockerStatusFilter {
    Active(1),
    Expired(2),
    ActiveAndExpired(3);

    private final Integer value;

    SearchLockerStatusFilter(Integer value) {
        this.value = value;
    }

    public final Integer getValue() {
        return value;
    }
}
