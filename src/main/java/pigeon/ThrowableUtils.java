package pigeon;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Turns a throwable into a three-element, fixed-size list for returning as an error.
 */
public abstract class ThrowableUtils {
    // Creates a List with the following structure: the throwable's simple class name,
    // its string form, and its cause together with the stack trace.

    public static final List<String> errorList(Throwable t) {
        return buildErrorList(t);
    }

    /**
     * t must not be null. A missing cause appears as "Cause: null".
     */
    public static final List<String> buildErrorList(Throwable t) {
        String stacktrace = Log.getStackTraceString(t);
        Throwable cause = t.getCause();

        return Arrays.asList(
                t.getClass().getSimpleName(),
                t.toString(),
                "Cause: " + cause + ", Stacktrace: " + stacktrace);
    }
}
