package cd;

import listener.ActionCallback;
import pc.PlayerLifecycleListener;

/**
 * "Log in again" on the player's login-expired prompt: the player closes, and the home screen
 * opens the login screen on the logout event it receives when it starts again.
 */
public final class LoginExpiredHandler implements ActionCallback {
    private final PlayerLifecycleListener player;

    public LoginExpiredHandler(PlayerLifecycleListener player) {
        this.player = player;
    }

    @Override
    public void onConfirm() {
        player.onExitRequested();
    }
}
