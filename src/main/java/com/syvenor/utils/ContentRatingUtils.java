package com.syvenor.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ContentRatingUtils {

    /**
     * The given content ratings (certificates) as a modifiable list, in the given order.
     */
    public static List<String> getRatingList(String... ratings) {
        return new ArrayList<>(Arrays.asList(ratings));
    }
}
