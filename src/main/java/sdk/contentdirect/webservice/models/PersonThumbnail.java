package sdk.contentdirect.webservice.models;

import sdk.contentdirect.webservice.util.Enumerations;

/**
 * A person credited on a product, with the role the service gives as a code.
 */
public class PersonThumbnail {

    public Integer Id;
    public String Name;
    public String ImageUrl;
    private Integer RoleId;

    public Enumerations.PersonRole getRoleId() {
        return Enumerations.PersonRole.getEnum(RoleId);
    }
}
