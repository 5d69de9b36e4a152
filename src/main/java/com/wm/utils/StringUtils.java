/*
 * Helpers for fixed-width text: splitting into equal chunks, padding right or left to a width, and
 * testing for null or empty.
 */
package com.wm.utils;

import java.util.Arrays;

public final class StringUtils {

    /**
     * Splits the supplied string into chunks so that the last Chunk is the data
     * padded with spaces to the right
     */
    public static String[] splitNfill(String data, int spacesToFill) {
        // The chunk count is length/width + 1. For example, "abcdefg" with width 3 gives 7/3+1 = 3
        // chunks: "abc", "def" and "g" padded to "g  ". An exact multiple adds a final all-space
        // chunk, and a width of zero throws ArithmeticException.
        String[] splits = new String[(data.length() / spacesToFill) + 1];
        int offset;
        for (int i = 0; i < splits.length; i++) {
            offset = i * spacesToFill;

            if ((i + 1) < splits.length) {
                splits[i] = data.substring(offset, offset + spacesToFill);

            } else {
                splits[i] = fill(data.substring(offset, data.length()), ' ', spacesToFill);
            }

        }

        return splits;
    }

    public static String fill(Object data, char ch, int spacesToFill) {
        // Null prints as "-". A value longer than spacesToFill makes the array size negative, so
        // it throws NegativeArraySizeException instead of truncating.
        String val = String.valueOf(data == null ? "-" : data);
        StringBuilder builder = new StringBuilder(val);

        char[] spaces = new char[spacesToFill - val.length()];
        Arrays.fill(spaces, ch);
        builder.append(spaces);

        return builder.toString();
    }

    public static String fillLeft(Object data, char ch, int spacesToFill) {
        String val = String.valueOf(data == null ? "-" : data);
        StringBuilder builder = new StringBuilder();

        // Pads on the left, so "7" with '0' and width 3 becomes "007"; null and overlong values
        // behave as in fill.
        char[] spaces = new char[spacesToFill - val.length()];
        Arrays.fill(spaces, ch);
        builder.append(spaces)
            .append(val);

        return builder.toString();
    }

    public static boolean isEmpty(String data) {
        return data == null || data.isEmpty();
    }

}
