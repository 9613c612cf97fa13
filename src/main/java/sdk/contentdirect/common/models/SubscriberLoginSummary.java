package sdk.contentdirect.common.models;

/**
 * The login summary a Login response carries.
 */
public class SubscriberLoginSummary {

    public String Login;

    @Override
    public String toString() {
        return "SubscriberLoginSummary: Login: " + Login + "\n";
    }
}
