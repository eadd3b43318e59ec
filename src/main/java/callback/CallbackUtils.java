package callback;

/** Default behaviour of {@link ChoiceListener}: closing a list dialog without a choice changes nothing. */
public final class CallbackUtils {

    private CallbackUtils() {
    }

    public static void handleBack(ChoiceListener listener) {
    }
}
