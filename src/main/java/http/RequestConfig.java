package http;

import java.util.Collections;
import java.util.Map;

/** Request settings shared by direct API calls. */
public final class RequestConfig {

    /** Headers of a plain JSON request (the same content type as ApiRepository's requests). */
    public static final Map<String, String> DEFAULT_HEADERS =
            Collections.singletonMap("Content-Type", "application/json");

    private RequestConfig() {
    }
}
