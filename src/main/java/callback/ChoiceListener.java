package callback;

/** Answer to a list dialog: the chosen index, or back when it was closed without a choice. */
public interface ChoiceListener {
    void onSelect(int which);

    default void onBack() {
        CallbackUtils.handleBack(this);
    }
}
