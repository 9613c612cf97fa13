/*
 * Turns a licence server's SOAP fault into plain string fields. parse first checks the text
 * cheaply, then streams through it with an XmlPullParser, remembering the local name of the
 * element it is inside. Trimmed text is kept only for seven known element names. After that, the
 * object is read-only through its getters.
 */
package com.obmelia.drmagent.v2;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A SOAP fault that a licence server answered instead of a licence.
 */
public class PlayReadySoapError {

    /**
     * Each field stays null unless an element with the matching name is found.
     */
    private String faultCode;
    private String faultString;
    private String faultActor;
    private String statusCode;
    private String serviceId;
    private String customData;
    private String redirectUrl;

    /** Reads the fault's fields from a SOAP answer; null when the answer holds no fault. */
    public static PlayReadySoapError parse(String soap) {
        // This is only a substring test. Any text that contains "Fault" anywhere goes on to
        // parsing and returns an object, even if every field ends up null.
        if (soap == null || !soap.contains("Fault")) {
            return null;
        }
        PlayReadySoapError error = new PlayReadySoapError();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(soap));
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    int colon = name.indexOf(':');
                    // Strips any namespace prefix, so "soap:faultcode" becomes "faultcode". A name
                    // without a colon is left as it is.
                    name = colon >= 0 ? name.substring(colon + 1) : name;
                } else if (event == XmlPullParser.TEXT && name != null) {
                    String text = parser.getText().trim();
                    // Matching is case-sensitive. The SOAP fields are lower-case, while the
                    // PlayReady detail fields are capitalised.
                    switch (name) {
                        case "faultcode": error.faultCode = text; break;
                        case "faultstring": error.faultString = text; break;
                        case "faultactor": error.faultActor = text; break;
                        case "StatusCode": error.statusCode = text; break;
                        case "ServiceId": error.serviceId = text; break;
                        case "CustomData": error.customData = text; break;
                        case "RedirectUrl": error.redirectUrl = text; break;
                        default: break;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing the name here means whitespace between closing and opening tags is
                    // not stored against the previous element.
                    name = null;
                }
            }
        } catch (Exception e) {
            // On any parse failure the whole SOAP text becomes faultString. Fields that were
            // filled before the failure keep their values.
            error.faultString = soap;
        }
        return error;
    }

    public String getFaultCode() { return faultCode; }

    public String getFaultString() { return faultString; }

    public String getFaultActor() { return faultActor; }

    public String getStatusCode() { return statusCode; }

    public String getServiceId() { return serviceId; }

    public String getCustomData() { return customData; }

    public String getRedirectUrl() { return redirectUrl; }
}
