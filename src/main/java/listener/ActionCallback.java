package listener;

/** Answer to a confirm dialog: confirm runs the action, cancel leaves everything as it was. */
public interface ActionCallback {
    void onConfirm();

    default void onCancel() {
        ActionHelper.onCancel(this);
    }
}
