package sdk.contentdirect.webservice.models;

/**
 * A person found by a catalogue search, keyed by id.
 */
public class PersonSearchResult {

    public int Key;
    public PersonThumbnail Value;
}
