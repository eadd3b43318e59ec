package com.syvenor.utils;

import java.util.List;

public abstract class CollectionUtils {

    /**
     * The items' text joined with the separator, e.g. [1, 2, 3] and "," give "1,2,3"; "" for null.
     */
    public static String join(List<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }
}
