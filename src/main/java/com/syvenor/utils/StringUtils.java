package com.syvenor.utils;

public abstract class StringUtils {

    /**
     * The text repeated count times; "" for a count of 0 or less.
     */
    public static String repeat(String text, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(text);
        }
        return builder.toString();
    }
}
