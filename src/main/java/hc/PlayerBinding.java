package hc;

import android.view.LayoutInflater;
import android.view.View;

import databinding.PlayerViewBinding;

import xyz.abelardo.R;

/** The TV player binding as PlayerActivity names it; PlayerController takes it as a PlayerViewBinding. */
public class PlayerBinding extends PlayerViewBinding {

    private PlayerBinding(View root) {
        super(root);
    }

    public static PlayerBinding inflate(LayoutInflater inflater) {
        return new PlayerBinding(inflater.inflate(R.layout.player_view, null, false));
    }
}
