package sdk.contentdirect.common.utilities;

/**
 * String conversions.
 */
public class StringUtility {

    /**
     * The bytes a hexadecimal string stands for, two digits a byte. Throws for text that is not
     * hexadecimal.
     */
    public static byte[] toByte(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string has an odd length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
