package sdk.contentdirect.webservice.models;

import java.util.List;

/******************************************************************************
 **
 **		Purpose: Class contains received closed caption information for a
 **		stream session.
 **
 ******************************************************************************/
public class ClosedCaptions {
    /**
     * The closed caption settings of this object.
     */
    public List<ClosedCaptionSetting> ClosedCaptionSettings;

    /**
     * Specifies whether in stream captions are requested for the stream session.
     */
    public boolean HasInstream;
}
