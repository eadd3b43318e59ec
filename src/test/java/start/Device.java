package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The app's host under Robolectric: makes the device kind, launches the manifest's launcher
 * activity, follows each activity the app starts with the main looper running, drives it with key
 * presses or clicks, and prints and saves each screen. It keeps the activity stack as Android does:
 * a covered screen is paused and stopped; a finished one is destroyed, and the one below gets its
 * result, is restarted and resumed, and is current again. Settings come as system properties
 * (start.kind tv|phone, start.actions) from AppStart or a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    public static final List<String> visited = new ArrayList<>();
    public static Activity current;
    static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    static final Map<Activity, Integer> requestCodes = new HashMap<>();

    @Test
    public void run() throws Exception {
        boot("phone".equals(System.getProperty("start.kind", "tv")) ? "phone" : "tv");
        launchApp();
        String actions = System.getProperty("start.actions", "");
        for (String action : actions.isEmpty() ? new String[0] : actions.split(",")) {
            // keys joined with + are pressed in a row (a click: may end them), with no wait between
            for (String step : action.trim().split("\\+(?=[A-Z0-9_]+(\\+|$)|click:)")) {
                act(step);
            }
            settle();
        }
    }

    static server.ContentServer content;

    /** Starts the stand-in content server once and points the app's setting at it. */
    public static void serve() throws Exception {
        if (content == null) {
            content = server.ContentServer.start(0);
            System.setProperty("app.server", "http://127.0.0.1:" + content.port() + "/");
        }
    }

    /** Makes the device: TV (television mode, leanback, no touch) or phone, with a network. */
    public static void boot(String kind) throws Exception {
        boolean tv = "tv".equals(kind);
        Context app = RuntimeEnvironment.getApplication();
        freshEventBus(); // a new process's bus
        RuntimeEnvironment.setQualifiers(tv ? "+w960dp-h540dp-land-television" : "+w411dp-h891dp-port");
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, !tv);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(internet).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(!tv);
        stack.clear();
        requestCodes.clear();
        current = null;
    }

    /** Launches the manifest's launcher activity and follows what it starts. */
    public static Activity launchApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        launch(main.setClassName(app, launcher.activityInfo.name));
        return current;
    }

    /** Starts an activity over the current one and follows the ones it starts, printing each screen. */
    public static void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ShadowActivity.IntentForResult asked = current == null ? null : shadowOf(current).getNextStartedActivityForResult();
        while (asked != null && asked.intent != intent) {
            asked = shadowOf(current).getNextStartedActivityForResult();
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause().windowFocusChanged(false);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        if (below != null) {
            below.stop();
        }
        boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        while (!stack.isEmpty() && (clear || stack.peek().get().isFinishing())) {
            stack.pop().destroy();
        }
        stack.push(controller);
        requestCodes.put(controller.get(), asked == null ? -1 : asked.requestCode);
        current = controller.get();
        settle();
    }

    /** Runs the main looper, with real time for background threads, until the screen is still. */
    public static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                show();
                launch(next);
                return;
            }
            if (current.isFinishing() && stack.size() > 1) {
                show();
                back();
                return;
            }
        }
        show();
    }

    /** The finished screen goes; the one below is restarted, gets its result and is resumed. */
    static void back() throws Exception {
        ActivityController<? extends Activity> done = stack.pop().pause();
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().destroy();
        }
        ActivityController<? extends Activity> below = stack.peek().restart();
        if (requestCodes.remove(done.get()) >= 0) {
            ShadowActivity result = shadowOf(done.get());
            shadowOf(below.get()).receiveResult(done.get().getIntent(), result.getResultCode(), result.getResultIntent());
        }
        below.resume().windowFocusChanged(true);
        done.stop().destroy();
        current = below.get();
        settle();
    }

    public static void act(String action) {
        if (action.startsWith("click:")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), action.substring(6)) : null;
            if (view == null) {
                view = find(current.getWindow().getDecorView(), action.substring(6));
            }
            if (view == null) {
                throw new IllegalStateException("nothing shows " + action.substring(6));
            }
            view.performClick();
            return;
        }
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + action.toUpperCase());
        // through the window's input stages, as a device delivers keys (focus moves with D-pad keys)
        View root = current.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        shadowOf(Looper.getMainLooper()).idle();
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    public static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible text of the current screen, then of a dialog that shows over it. */
    public static String text() {
        StringBuilder text = new StringBuilder();
        collect(current.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("   [dialog]\n");
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    static void show() throws Exception {
        String name = current.getClass().getName();
        visited.add(name);
        String text = text();
        View focus = current.getWindow().getDecorView().findFocus();
        System.out.println("== " + name + (focus == null ? "" : "  (focus: " + describe(focus) + ")") + "\n" + text);
        View root = current.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, visited.size() + "-" + current.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screen saved to " + png);
        }
    }

    static String describe(View view) {
        String id = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return id + (text.length() > 0 ? " " + text.toString().trim().replace("\n", " /").replaceAll(" +", " ") : "");
    }

    static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** A fresh default EventBus: earlier tests' activities are never stopped, so stay registered. */
    public static void freshEventBus() throws Exception {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Whether the action calls System.exit(0), which is stopped here. */
    public static boolean exits(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException(perm.getName());
                }
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return "exitVM.0".equals(e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
