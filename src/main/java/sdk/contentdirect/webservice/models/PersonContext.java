package sdk.contentdirect.webservice.models;

import java.util.List;

/**
 * The subscriber's context for a person.
 */
public class PersonContext {

    public List<Integer> NonQualifiedProductIds;
}
