/*
 * Reads the byte order mark at the start of a buffer and names the encoding it marks. A null
 * buffer, a buffer too short for a mark, or one with no known mark gives NONE.
 */
package com.obmelia.drmagent.v2.internal.manifest;

/**
 * The text encoding a document's byte order mark announces.
 */
public enum TextEncoding {
    UTF8, UTF16_BE, UTF16_LE, UTF32_BE, UTF32_LE, NONE;

    public static TextEncoding detect(byte[] data) {
        // Each byte is masked with 0xFF because Java bytes are signed, so a raw 0xEF byte reads as
        // -17 and would never equal 0xEF.
        if (data != null && data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return UTF8;
        }
        // The four-byte UTF-32 marks are tested before the UTF-16 ones because FF FE 00 00 also
        // starts with the UTF-16 little-endian mark FF FE; the other order would report UTF16_LE
        // for a UTF-32 little-endian document.
        if (data != null && data.length >= 4 && data[0] == 0 && data[1] == 0 && (data[2] & 0xFF) == 0xFE && (data[3] & 0xFF) == 0xFF) {
            return UTF32_BE;
        }
        if (data != null && data.length >= 4 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE && data[2] == 0 && data[3] == 0) {
            return UTF32_LE;
        }
        if (data != null && data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return UTF16_BE;
        }
        if (data != null && data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return UTF16_LE;
        }
        return NONE;
    }
}
