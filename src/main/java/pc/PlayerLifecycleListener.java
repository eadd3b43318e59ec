package pc;

/** Answer to the play error dialog. */
public interface PlayerLifecycleListener {
    void onErrorRetry();

    void onExitRequested();
}
