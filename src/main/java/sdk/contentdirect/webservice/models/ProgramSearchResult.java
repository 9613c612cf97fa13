package sdk.contentdirect.webservice.models;

/**
 * A program found by a catalogue search, keyed by id.
 */
public class ProgramSearchResult {

    public String Key;
    public ProgramThumbnail Value;
}
