/*
 * A null-tolerant emptiness check; text that is only whitespace counts as non-empty.
 */
package com.ralvirix.music.player.util;

public class StringUtils {

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
