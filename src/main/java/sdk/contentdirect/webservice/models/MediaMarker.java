package sdk.contentdirect.webservice.models;

import java.util.List;

/**
 * A marker of a media item, carrying an external configuration (type 4 holds caption files).
 */
public class MediaMarker {

    public Integer Id;
    public ExternalTypeInstance ExternalConfiguration;

    public static class ExternalTypeInstance {
        public int ExternalTypeCode;
        public List<ExternalTypeInstanceField> Fields;
    }
}
