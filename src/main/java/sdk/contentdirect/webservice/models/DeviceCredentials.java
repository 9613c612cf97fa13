package sdk.contentdirect.webservice.models;

/**
 * Credentials of a registered device, used to create a session.
 */
public class DeviceCredentials {

    public String DeviceId;
    public String AuthenticationKey;
}
