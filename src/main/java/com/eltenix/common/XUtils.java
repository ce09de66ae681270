/*
 * Formats bytes as unsigned two-digit uppercase hex separated by single spaces: {15, -1} gives "0F
 * FF", and an empty array gives an empty string.
 */
package com.eltenix.common;

public class XUtils {

    /**
     * 字节数组转十六进制字符串，如 "0F 02 06"
     */
    public static String ByteArrToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
