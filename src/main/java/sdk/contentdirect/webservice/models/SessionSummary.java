package sdk.contentdirect.webservice.models;

/**
 * Summary of a session.
 */
public class SessionSummary {

    public Integer SubscriberId;
}
