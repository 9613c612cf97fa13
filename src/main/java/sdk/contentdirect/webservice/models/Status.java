/*
 * Status choices with integer codes; declaration order differs from code order, so use getValue
 * rather than the ordinal.
 */
package sdk.contentdirect.webservice.models;

public enum Status {
    Active(1),
    PendingApproval(4),
    Removed(2),
    Suspended(3);

    private final Integer value;

    Status(Integer value) {
        this.value = value;
    }

    public final Integer getValue() {
        return value;
    }
}
