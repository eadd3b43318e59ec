package listener;

/** Default behaviour of {@link ActionCallback}: cancelling a dialog changes nothing. */
public final class ActionHelper {

    private ActionHelper() {
    }

    public static void onCancel(ActionCallback callback) {
    }
}
