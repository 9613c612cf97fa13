package sdk.contentdirect.webservice.models;

/**
 * A device registered to the subscriber.
 */
public class PhysicalDevice {

    public String DeviceId;
    public String AuthenticationKey;
    public String SerialNumber;
    public String Nickname;
}
