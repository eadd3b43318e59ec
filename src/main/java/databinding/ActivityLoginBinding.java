/*
 * Hands the login screen its three input fields and six buttons as fields, each looked up once by
 * id. The root is a ScrollView, which scrolls its content when that is taller than the space on
 * screen.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Login screen: email, password and code fields with the six account buttons. */
public class ActivityLoginBinding implements BaseBinding {
    private final ScrollView rootView;
    public final EditText etEmail;
    public final EditText etPassword;
    public final EditText etCode;
    public final TextView btnLogin;
    public final TextView btnRegister;
    public final TextView btnSendCode;
    public final TextView btnLostPassword;
    public final TextView btnDeviceLogin;
    public final TextView btnGuest;

    private ActivityLoginBinding(View root) {
        // Throws ClassCastException unless activity_login's top element is a ScrollView; an id
        // missing from the layout leaves its field null.
        rootView = (ScrollView) root;
        etEmail = rootView.findViewById(R.id.et_email);
        etPassword = rootView.findViewById(R.id.et_password);
        etCode = rootView.findViewById(R.id.et_code);
        btnLogin = rootView.findViewById(R.id.btn_login);
        btnRegister = rootView.findViewById(R.id.btn_register);
        btnSendCode = rootView.findViewById(R.id.btn_send_code);
        btnLostPassword = rootView.findViewById(R.id.btn_lost_password);
        btnDeviceLogin = rootView.findViewById(R.id.btn_device_login);
        btnGuest = rootView.findViewById(R.id.btn_guest);
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root is left unattached for the caller to install.
        return new ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false));
    }
}
