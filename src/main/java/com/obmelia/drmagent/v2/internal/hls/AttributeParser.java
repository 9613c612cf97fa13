/*
 * Turns the text after the first colon of a tag line into an ordered map from attribute name to
 * Attribute, using a hand-written state machine. parse drives the loop. Each readValue call
 * consumes bytes from a pushback stream and returns one token, either a name or a value. It leaves
 * the next state, the token's ValueType and the raw text in fields. parse pairs each value with
 * the pending name and stores it; a name not followed by '=' is stored with a null value. The
 * static helpers look up values in a parsed map and throw DRMAgentException when a required or
 * enumerated attribute fails.
 */
package com.obmelia.drmagent.v2.internal.hls;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses the attribute list of a playlist tag into named attributes, keeping both the parsed and the raw value.
 */
public final class AttributeParser {

    private static String TAG = "PlaylistAttributeParser";

    /**
     * States of readValue. START skips separators and detects the end of input, and NAME collects
     * a name. VALUE picks the value form from its first byte. QUOTED_STRING, DECIMAL_INT, HEX_INT
     * and ENUMERATION then collect that form. END stops parse.
     */
    public static enum ParserState {
        START,
        NAME,
        VALUE,
        QUOTED_STRING,
        DECIMAL_INT,
        HEX_INT,
        FLOATING_POINT,
        ENUMERATION,
        RESOLUTION,
        END
    }

    /**
     * Kind of the token last returned by readValue. parse only tells NAME_TOKEN apart from the
     * rest, and no kind is stored in the Attribute.
     */
    public static enum ValueType {
        NAME_TOKEN,
        QUOTED,
        DECIMAL,
        ENUMERATION,
        FLOATING,
        UNQUOTED,
        HEX
    }

    /**
     * Per-call parsing state lives in these fields and is shared between parse and readValue, so
     * one instance must not run two parses at the same time.
     */
    private PushbackInputStream input;

    private ParserState state;
    private ValueType valueType;

    private Map<String,HlsPlaylist2.Attribute> attributes;

    /**
     * Raw text of the value being read. Unquoted values are kept without their terminating
     * separator, quoted values with both quotes. parse clears it after each stored attribute, and
     * names never enter it.
     */
    private StringBuilder rawValue;

    public final Map<String, HlsPlaylist2.Attribute> parse(final String input) {
        try {

            // name of the attribute whose value is pending
            String name = null;

            // strip out everything up to and including the first colon
            String value = input.substring(input.indexOf(":") + 1);

            // Two bytes of pushback are needed because the VALUE state pushes back both a digit
            // and the character after it. Bytes are cast to char one at a time, and putAttribute
            // turns the collected UTF-8 bytes back into characters.
            this.input = new PushbackInputStream(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)), 2);
            // Input without a colon reaches this point whole, since indexOf gives -1 and -1 plus
            // one is 0.
            this.state = ParserState.START;
            // The first token is read before rawValue exists. This works because that token always
            // comes from START and NAME, which never touch rawValue.
            value = readValue();

            this.rawValue = new StringBuilder();

            while (this.state != ParserState.END) {

                // valueType is never null here, because readValue only returns with a null type
                // when it sets END, which ends the loop.
                switch (this.valueType) {

                    case NAME_TOKEN:

                        // State START after a name means the name ended at ',', ' ' or end of
                        // input rather than '=', so it is a bare name and is stored at once with a
                        // null value. After '=' the state is VALUE, and the name waits for the
                        // next token.
                        if (value != null && state == ParserState.START) {
                            putAttribute(value, null, rawValue.toString());
                            this.rawValue = new StringBuilder();
                        }
                        name = value;
                        break;

                    default:

                        // Any non-name token is the value for the pending name. Example: for
                        // BANDWIDTH=1280000,TYPE=AUDIO the loop sees BANDWIDTH, 1280000, TYPE,
                        // AUDIO and stores two attributes.
                        putAttribute(name, value, rawValue.toString());
                        this.rawValue = new StringBuilder();
                        name = null;
                }

                value = readValue();
            }

            // Catches a name still pending at the end. For URI= the value reader meets end of
            // input, readValue returns null via END, and URI is stored with a null value and an
            // empty raw value.
            if (name != null) {
                putAttribute(name, value, rawValue.toString());
            }

            // Null if no attribute has been stored on this instance, e.g. for empty input.
            return this.attributes;

        } catch (InterruptedIOException foo) {
            // Caught ahead of IOException, which it extends, so it maps to INTERRUPTED rather than
            // IO_ERROR.
            Thread.currentThread().interrupt(); // restore the interrupt flag
            DRMAgentLogger.e(TAG, "Interrupted while parsing attributes: " + foo.getMessage(), foo);
            throw new DRMAgentException("Interrupted while parsing attributes for input: " + input, DRMError.INTERRUPTED);
        } catch (IOException foo) {
            DRMAgentLogger.e(TAG, "Error parsing attributes: " + foo.getMessage(), foo);
            throw new DRMAgentException("Error parsing attributes for input: " + input, DRMError.IO_ERROR);
        }
    }

    /**
     * Stores one attribute under its decoded name. A later attribute with the same name replaces
     * the earlier value, but the LinkedHashMap keeps the key's first position.
     */
    private void putAttribute(final String name, final String value, final String rawValue) {

        // Thrown as a plain RuntimeException, which the catch blocks in parse do not convert.
        if (name == null) {
            throw new RuntimeException("Error setting up attribute - have value but no name: " + value);
        }

        if (this.attributes == null) {
            this.attributes = new LinkedHashMap<>();
        }

        this.attributes.put(decodeUtf8(name), new HlsPlaylist2.Attribute(decodeUtf8(name), decodeUtf8(value), decodeUtf8(rawValue)));

    }

    /**
     * Reverses the byte-to-char cast done while reading. Each char holds one byte, so ISO-8859-1
     * turns the chars back into the same bytes, which are then decoded as UTF-8. Example: é
     * arrives as the two chars 0xC3 0xA9 and comes back as one character.
     */
    private static String decodeUtf8(final String s) {
        return s == null ? null : new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * Returns one token and leaves state at START for the next token, or at VALUE after a name
     * followed by '='. Once the input is used up it sets END and returns null. Each pass of the
     * loop reads at most one byte, except for the digit peek in VALUE.
     */
    private String readValue() throws IOException {

        char ch;
        int question;
        StringBuffer buffer = new StringBuffer();

        // Cleared so the type reflects only this token; DECIMAL_INT relies on seeing null to start
        // as DECIMAL.
        this.valueType = null;

        while (true) {

            switch (this.state) {
                case START: {

                    question = this.input.read();
                    // read returns -1 at the end, and (char) -1 is 0xFFFF, so the end falls
                    // through to default and is detected by the int check.
                    ch = (char) question;

                    switch (ch) {
                        case ' ':
                        case ',':
                            // Separators between attributes are skipped without leaving START.
                            break;

                        default:
                            if (question == -1) {
                                this.state = ParserState.END;
                                return null;
                            } else {
                                this.state = ParserState.NAME;
                                // The first byte of the name is pushed back so that NAME reads it.
                                this.input.unread(ch);
                            }
                            break;
                    }
                }
                break;

                case NAME: {

                    this.valueType = ValueType.NAME_TOKEN;

                    question = this.input.read();
                    ch = (char) question;

                    if (question == -1) {
                        this.state = ParserState.START;
                        return buffer.toString();
                    }

                    // A name ended by '=' moves to VALUE. One ended by ',', ' ' or the end returns
                    // to START, which is how parse recognises a bare name.
                    switch (ch) {
                        case '=': {
                            this.state = ParserState.VALUE;
                            this.valueType = ValueType.NAME_TOKEN;
                            return buffer.toString();
                        }

                        case ',':
                        case ' ': {
                            this.state = ParserState.START;
                            return buffer.toString();
                        }

                        default:
                            buffer.append(ch);
                            break;
                    }
                }
                break;

                case ENUMERATION: {

                    // Unquoted value such as TYPE=AUDIO, read up to the next ',' or ' '. A quote
                    // or '=' inside is kept as text. An immediate ',' gives an empty string, so
                    // A=,B=1 stores A as empty.
                    this.valueType = ValueType.UNQUOTED;

                    question = this.input.read();
                    ch = (char) question;

                    if (question == -1) {
                        this.state = ParserState.START;
                        return buffer.toString();
                    }

                    switch (ch) {
                        case ',':
                        case ' ': {
                            this.state = ParserState.START;
                            return buffer.toString();
                        }

                        default: {
                            rawValue.append(ch);
                            buffer.append(ch);
                        }
                        break;
                    }
                }
                break;

                case VALUE: {

                    question = this.input.read();

                    ch = (char) question;

                    // Nothing follows '='. No token is returned here: START then reaches END, and
                    // parse stores the pending name with a null value.
                    if (question == -1) {
                        this.state = ParserState.START;
                        break;
                    } else if (ch == '"') {
                        // The opening quote goes into rawValue but not into the returned value.
                        rawValue.append(ch);
                        this.state = ParserState.QUOTED_STRING;
                    } else if (ch >= '0' && ch <= '9') {
                        this.state = ParserState.DECIMAL_INT;
                        // peek at the next character to tell hex and dotted values apart
                        int peek = input.read();
                        if (peek != -1) {
                            if (peek == 'x' || peek == 'X') {
                                this.state = ParserState.HEX_INT;
                            } else if (peek == '.') {
                                // A digit followed by '.' also goes to HEX_INT, so 1.5 is typed
                                // ENUMERATION. 25.0 has a digit second and goes through
                                // DECIMAL_INT instead.
                                this.state = ParserState.HEX_INT;
                            }
                            input.unread(peek);
                        }
                        // Unread in reverse order so the digit is read first, and the peeked byte
                        // is pushed back only if it exists. Example: for 0x1A, 'x' is pushed, then
                        // '0', and HEX_INT reads 0x1A.
                        input.unread(ch);
                    } else {
                        this.state = ParserState.ENUMERATION;
                        input.unread(ch);
                    }

                }
                break;

                case QUOTED_STRING: {

                    // Commas and spaces inside the quotes are kept, since only a closing quote or
                    // the end of input ends the string.
                    this.valueType = ValueType.QUOTED;

                    question = this.input.read();
                    ch = (char) question;

                    if (question == -1) {
                        this.state = ParserState.START;
                        return buffer.toString();
                    }

                    rawValue.append(ch);

                    // Example: URI="k.bin" returns k.bin, while rawValue holds the text with both
                    // quotes.
                    if (ch == '"') {
                        this.state = ParserState.START;
                        return buffer.toString();
                    } else {
                        buffer.append(ch);
                    }
                }
                break;

                case DECIMAL_INT: {

                    // Keeps a type set earlier in this token, so once 'x' or '.' has switched it
                    // to HEX or FLOATING, later digits do not reset it. Example: 1920x1080 becomes
                    // HEX at the x, and 25.000 becomes FLOATING.
                    this.valueType = this.valueType == null || this.valueType == ValueType.DECIMAL ? ValueType.DECIMAL : this.valueType;

                    question = this.input.read();
                    ch = (char) question;

                    if (question == -1) {
                        this.state = ParserState.START;
                        return buffer.toString();
                    }

                    switch (ch) {

                        case ',':
                        case ' ':
                            this.state = ParserState.START;
                            return buffer.toString();

                        default:
                            rawValue.append(ch);
                            if (ch == 'x' || ch == 'X') {
                                this.valueType = ValueType.HEX;
                            } else if (ch == '.') {
                                this.valueType = ValueType.FLOATING;
                            }
                            buffer.append(ch);
                            break;
                    }
                }
                break;

                case HEX_INT: {

                    // Every value that enters through HEX_INT is typed ENUMERATION and is
                    // collected up to the next ',' or ' '.
                    this.valueType = ValueType.ENUMERATION;

                    question = this.input.read();
                    ch = (char) question;

                    if (question == -1) {
                        this.state = ParserState.START;
                        return buffer.toString();
                    }

                    switch (ch) {

                        case ',':
                        case ' ':
                            this.state = ParserState.START;
                            return buffer.toString();

                        default:
                            rawValue.append(ch);
                            buffer.append(ch);
                            break;
                    }
                }
                break;

                default:
                    throw new RuntimeException("Unhandled state:" + this.state);
            }
        }
    }

    /**
     * Returns the stored value whenever the key is present, even if that value is null. A bare
     * name without '=' therefore yields null, not the default.
     */
    public static String getStringOrDefault(final Map<String, HlsPlaylist2.Attribute> attributes, final String name, final String defaultIfNotFound) {
        if (attributes.containsKey(name)) {
            return attributes.get(name).value;
        } else {
            return defaultIfNotFound;
        }
    }

    /**
     * Like getStringOrDefault, but a missing key throws MEDIA_DESCRIPTOR_PARSE_ERROR. A present
     * key with a null value still returns null.
     */
    public static String getRequiredString(final Map<String,HlsPlaylist2.Attribute> attributes, final String name) {
        if (attributes.containsKey(name)) {
            return attributes.get(name).value;
        } else {
            throw new DRMAgentException("Required attribute with name " + name + " could not be found", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }
    }

    /**
     * Returns the default only when the key is absent. A present value must equal one of
     * allowedValues exactly, case included, or the method logs and throws. A null value never
     * matches, and with no allowed values every present key throws.
     */
    public static String getEnumValue(final String key, final String defaultValue, final Map<String,HlsPlaylist2.Attribute> attributes, final String... allowedValues) {
        HlsPlaylist2.Attribute attribute = attributes.get(key);
        if (null == attribute) {
            return defaultValue;
        } else {
            // verify it is a supported value
            for (int j = 0; j < allowedValues.length; j++) {
                if (allowedValues[j].equals(attribute.value)) {
                    return attribute.value;
                }
            }
            String errorMessage = String.format("Unsupported attribute value %s found for attribute %s in attribute list", attribute.value, key);
            DRMAgentLogger.e(TAG, errorMessage);
            throw new DRMAgentException(errorMessage, DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }
    }

    /**
     * Same lookup as getRequiredString, but it logs the error before throwing.
     */
    public static String getRequiredValue(final Map<String,HlsPlaylist2.Attribute> attributes, final String key) {
        String type;
        HlsPlaylist2.Attribute attribute = attributes.get(key);
        if (null == attribute) {
            String errorMessage = String.format("Required attribute %s was not found in attribute list", key);
            DRMAgentLogger.e(TAG, errorMessage);
            throw new DRMAgentException(errorMessage, DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        } else {
            type = attribute.value;
        }
        return type;
    }
}
