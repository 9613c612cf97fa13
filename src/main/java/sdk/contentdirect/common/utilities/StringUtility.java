package sdk.contentdirect.common.utilities;

/**
 * String conversions.
 */
public class StringUtility {

    /**
     * The bytes a hexadecimal string stands for, two digits a byte (a trailing odd digit is
     * dropped). Nothing is checked here: a character that is no hex digit counts as -1, as
     * Character.digit gives it, and the reader of the bytes judges them.
     */
    public static byte[] toByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}
