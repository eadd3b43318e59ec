/*
 * Drives the app under Robolectric against the server named by the app.server property: login,
 * registration, device and guest login, logout, subscription codes, the cloud page and the player
 * gates. reset gives each test a fresh ActivityTracker, no sticky events, initialised app context
 * and settings, and a preset language. channel then restores the server address and clears
 * app.channel, which offline and start change. UI helpers (start, step, click, type, on, shows,
 * back) drive screens, while http, mailedCode, newAccount and session set up accounts directly on
 * the server. check and expiry read the stored sp_check_result.
 */
package jobs.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvenor.MyApplication;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.ui.LoginActivity;
import com.syvenor.utils.ActivityTracker;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.SettingsManager;
import com.syvenor.viewmodel.AccountViewModel;

import event.CheckResultEvent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import start.Device;
import xyz.abelardo.R;

/** The account jobs on a TV from the launcher, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The address read right after Device.serve, kept so that channel can put it back after
     * offline replaced it.
     */
    String server;

    @Before
    public void reset() throws Exception {
        Device.serve();
        server = System.getProperty("app.server");
        Device.visited.clear();
        // The tracker is cleared and set up again, so that activities.get(0) in start refers to
        // this test's screens and not to an earlier test's.
        ActivityTracker.instance = null;
        ActivityTracker.init(RuntimeEnvironment.getApplication());
        // Sticky events left by an earlier test would otherwise reach screens registered in this
        // one.
        EventBus.getDefault().removeAllStickyEvents();
        AppContextHolder.getInstance().init(MyApplication.getAppContext(), "9998", "2.1.8", "xyz.netfly");
        SettingsManager.getInstance().init(MyApplication.getAppContext()); // as the splash does; screens built here read it
        prefs().putString("sp_language", "en-US"); // picked on an earlier run
    }

    @After
    public void channel() {
        // Drops the channel so the next test sets its own, and puts back the address that offline
        // may have replaced.
        System.clearProperty("app.channel");
        System.setProperty("app.server", server);
    }

    /** Requests go to a port nothing listens on, so each fails at once. */
    static void offline() throws Exception {
        // Binding port 0 takes a free port; closing the socket at the end of the try leaves that
        // port with no listener, so connections are refused at once instead of waiting.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("app.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
    }

    static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    static Activity start(String channel) throws Exception {
        // The channel property is set before the device boots, so the launched app reads this
        // test's channel.
        System.setProperty("app.channel", channel);
        Device.boot("tv");
        Device.launchApp();
        return (Activity) ActivityTracker.getInstance().activities.get(0); // the one after the splash, which is gone
    }

    static void step(String action) throws Exception {
        Device.act(action);
        Device.settle();
    }

    static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        Device.settle();
    }

    /**
     * setSelection puts the cursor after the text, where typing would leave it; nothing is
     * pressed, so the text only matters once a later click or key acts on it.
     */
    static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        field.setSelection(text.length());
    }

    static void on(String screen) {
        assertEquals(screen, Device.current.getClass().getSimpleName());
    }

    /**
     * Each text must appear in Device.text(); the assertion message names the text that is
     * missing.
     */
    static void shows(String... texts) {
        for (String text : texts) {
            assertTrue(text, Device.text().contains(text));
        }
    }

    /** The finished screen is gone; its caller, handed the result, shows again. */
    static void back(Activity caller) throws Exception {
        Device.settle();
        // assertSame, not equality: the very same caller instance must be current again, so a
        // recreated screen fails.
        assertSame(caller, Device.current);
    }

    static JsonObject check() {
        String stored = prefs().getString("sp_check_result", "");
        // A stored empty string counts as no check result, which is how play stores a missing
        // expiry and what logout is expected to leave.
        return stored.isEmpty() ? null : JsonParser.parseString(stored).getAsJsonObject();
    }

    static long expiry() {
        // expired_at is in seconds, as date multiplies it by 1000; with no stored check result,
        // check returns null and this throws NullPointerException.
        return check().get("expired_at").getAsLong();
    }

    /**
     * Day first and in UTC, so the expected text does not depend on the machine's time zone; for
     * example 86400 seconds formats as 02/01/1970.
     */
    static String date(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(seconds * 1000);
    }

    /**
     * A GET when json is null; setDoOutput with a body makes HttpURLConnection send a POST. The
     * answer is read whole as UTF-8, and an error status throws, because getInputStream does.
     */
    static String http(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.server") + path).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static String mailedCode(String email) throws Exception {
        // The regex keeps only the digits of a code field; if the answer has none, replaceAll
        // returns the whole answer unchanged.
        return http("debug/mail?email=" + email, null).replaceAll("(?s).*\"code\":\"(\\d+)\".*", "$1"); // the last mail
    }

    /** A 3-day trial account, password pw123456. */
    static String newAccount() throws Exception {
        // nanoTime gives each call an address not used before, so registration does not meet an
        // existing account.
        String email = "u" + System.nanoTime() + "@example.com";
        // The server is asked to send a code first; mailedCode then reads that code back from the
        // debug mailbox for the registration.
        http("api/v1/email/send", "{\"email\":\"" + email + "\"}");
        http("api/v1/email/reg", "{\"email\":\"" + email + "\",\"password\":\"pw123456\",\"code\":\"" + mailedCode(email) + "\"}");
        return email;
    }

    /** A session stored as the login screen stores it, on an earlier run. */
    static void session(String email, String password) throws Exception {
        String login = http("api/v1/email/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        // Unlike mailedCode's pattern, this one has no (?s), so it only matches an answer without
        // line breaks, and the token must be word characters.
        prefs().putString("sp_token", login.replaceAll(".*\"token\":\"(\\w+)\".*", "$1"));
        prefs().putBoolean("sp_is_login_new", true);
        prefs().putString("sp_account", email);
    }

    @Test
    public void userTabLogsInOrRegistersAndHomeSyncs() throws Exception {
        Activity home = start("9998");
        assertNotNull(check()); // user/renewal's answer while logged out
        step("click:User");
        Activity login = Device.current;
        on("LoginActivity");
        type(login, R.id.et_email, "carol@example.com");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password only toasts: the login screen stays open and no login flag is stored.
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing() || prefs().getBoolean("sp_is_login_new", false));
        // Registration reuses the same screen: a fresh address, a code sent with btn_send_code and
        // read back from the mailbox, then btn_register.
        String email = "r" + System.nanoTime() + "@example.com";
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_send_code);
        type(login, R.id.et_code, mailedCode(email));
        click(login, R.id.btn_register);
        // Registration ends with RESULT_OK; home shows again with the new account stored, a free
        // trial in the check result and the part of the address before @ on screen.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        back(home);
        assertEquals(email, prefs().getString("sp_account", ""));
        assertEquals(1, check().get("is_free_trial").getAsInt());
        shows(email.split("@")[0]);
    }

    @Test
    public void serialLoginClosesNetflyLoginAndDashboardSyncs() throws Exception {
        // Serial and chip id come from overridden system properties; on the netfly channel the
        // login is by serial, so sp_account ends up as the serial.
        ShadowSystemProperties.override("persist.sys.sn", "SN-A1001");
        ShadowSystemProperties.override("persist.sys.chipid", "CHIP-A1");
        Activity dashboard = start("netfly");
        step("click:Live TV");
        // NFLoginActivity opens on the first Live TV click and has closed again by the time the
        // dashboard is back; visited still records it.
        back(dashboard);
        assertTrue(Device.visited.contains("com.syvenor.ui.NFLoginActivity"));
        assertEquals("SN-A1001", prefs().getString("sp_account", ""));
        assertEquals(1, check().get("active").getAsInt());
        // With the session now active, the second Live TV click reaches LiveActivity.
        step("click:Live TV");
        on("LiveActivity");
    }

    @Test
    public void refusedSessionIsClearedThenAnExpiredLoginGetsSubscriptionForLive() throws Exception {
        prefs().putBoolean("sp_is_login_new", true);
        prefs().putString("sp_token", "stale");
        Activity home = start("9998");
        on("LoginActivity");
        // The refused token must be blanked and the login flag set to false; concatenating the
        // empty token with false gives "false", checking both at once.
        assertEquals("false", prefs().getString("sp_token", "") + prefs().getBoolean("sp_is_login_new", false));
        Activity login = Device.current;
        type(login, R.id.et_email, "bob@example.com");
        type(login, R.id.et_password, "bob123");
        click(login, R.id.btn_login);
        back(home);
        // bob's login succeeds but is inactive, so a live channel click shows the redeem tab and
        // the expired countdown.
        assertEquals(0, check().get("active").getAsInt());
        step("click:News 24");
        assertTrue(home.findViewById(R.id.redeem_tab).isShown());
        shows("   0 day\n"); // CountdownManager's text when expired
    }

    @Test
    public void userPageShowsTheAccountAndLogoutClearsIt() throws Exception {
        session("carol@example.com", "carol123");
        Activity home = start("9998");
        step("click:carol");
        // The User page shows the stored email, the free-trial label and the expiry date taken
        // from the stored check result.
        shows("carol@example.com", "1003", home.getString(R.string.free_trial), date(expiry()));
        step("DPAD_RIGHT");
        // BACK from the logout button must leave the User page without logging out.
        step("BACK"); // from the logout button, home again
        assertFalse("still on the User page", Device.text().contains("carol@example.com"));
        step("click:carol");
        step("DPAD_RIGHT");
        // DPAD_RIGHT then DPAD_CENTER presses logout; afterwards account, token and check result
        // must all be empty.
        step("DPAD_CENTER");
        assertEquals("", prefs().getString("sp_account", "") + prefs().getString("sp_token", ""));
        assertNull(check());
        on("LoginActivity"); // home's answer to the logout
    }

    @Test
    public void subscriptionListsPlansAndRedeemsAGoodCodeOnce() throws Exception {
        session(newAccount(), "pw123456");
        Activity home = start("9998");
        step("click:Subscription");
        step("DPAD_RIGHT");
        String plans = Device.text();
        // The three plans must appear in this order with their prices; (?s) lets .* cross line
        // breaks.
        assertTrue(plans, plans.matches("(?s).*VIP 365 days\\s+\\$59.99\\s+90 days\\s+\\$19.99\\s+30 days\\s+\\$7.99.*"));
        assertTrue(home.findViewById(R.id.price_image).isShown());
        shows("    2 days\n"); // CountdownManager's text for a 3-day trial
        step("DPAD_DOWN");
        step("DPAD_RIGHT");
        type(home, R.id.code_input, "USED-0001");
        step("DPAD_DOWN");
        // With 2 days left, the remaining-days text is shown.
        shows("2 " + home.getString(R.string.remaining_days));
        long before = expiry();
        // Code and expected message: a used code, an unknown one, a good 7-day code whose message
        // is the new expiry date, then the same good code again. The date is before + 604800
        // seconds, so 1000 would become 605800.
        for (String[] tried : new String[][]{{"USED-0001", "Code already used"}, {"NO-SUCH-CODE", "Invalid code"},
                {"VIP7-GAMMA", date(before + 7 * 86400)}, {"VIP7-GAMMA", "Code already used"}}) {
            type(home, R.id.code_input, tried[0]);
            step("DPAD_CENTER");
            shows(tried[1]);
        }
        // Only the single good redemption moved the expiry.
        assertEquals(before + 7 * 86400, expiry());
        assertFalse(home.findViewById(R.id.second_remaining_days_text).isShown()); // over 7 days left
        shows("    9 days\n");
        // With the server unreachable, the redeem request fails with Time out, and the loading
        // dialog must be closed as well.
        offline();
        type(home, R.id.code_input, "VIP7-DELTA");
        step("DPAD_CENTER");
        shows("Time out");
        assertFalse("the loading dialog still shows", Device.text().contains("[dialog]"));
    }

    @Test
    public void cloudOffersMyCloudWithCheckResultAndAddShareHelpShowsQr() throws Exception {
        session("alice@example.com", "alice123");
        Activity home = start("9998");
        step("click:My Cloud");
        click(home, R.id.my_cloud_button);
        on("MyCloudActivity");
        shows("alice@example.com", "Active", date(expiry()));
        step("BACK");
        click(home, R.id.add_share_button);
        on("AddShareActivity");
        step("BACK");
        // Removing the stored check result and posting a CheckResultEvent with null must make home
        // hide the My Cloud button.
        prefs().remove2("sp_check_result");
        EventBus.getDefault().post(new CheckResultEvent(null));
        assertFalse(home.findViewById(R.id.my_cloud_button).isShown());
        step("click:Help");
        // The QR image is checked by the resource id its drawable was created from.
        assertEquals(R.mipmap.qrcode, shadowOf(((ImageView) home.findViewById(R.id.qr_code_image)).getDrawable()).getCreatedFromResId());
        assertFalse(home.findViewById(R.id.second_qr_image).isShown());
    }

    @Test
    public void cloudTabsSwitchAsTheDpadMovesOverThem() throws Exception {
        session("carol@example.com", "carol123");
        Activity home = start("9998");
        step("click:My Cloud");
        step("DPAD_RIGHT");
        step("DPAD_DOWN"); // from All to the buttons under it
        assertTrue(home.findViewById(R.id.my_cloud_button).isFocused());
        step("DPAD_RIGHT");
        step("DPAD_CENTER");
        on("AddShareActivity");
        step("BACK");
        assertTrue(home.findViewById(R.id.add_share_button).isFocused());
        step("DPAD_LEFT");
        assertTrue(home.findViewById(R.id.my_cloud_button).isFocused());
        step("DPAD_UP");
        step("DPAD_RIGHT");
        // cloudState gives the visibility of share_layout, my_cloud_button and add_share_button;
        // moving right over the tabs switches which of them show.
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), cloudState(home));
        step("DPAD_RIGHT");
        assertEquals(List.of(View.GONE, View.VISIBLE, View.VISIBLE), cloudState(home));
    }

    static List<Integer> cloudState(Activity home) {
        return List.of(home.findViewById(R.id.share_layout).getVisibility(),
                home.findViewById(R.id.my_cloud_button).getVisibility(), home.findViewById(R.id.add_share_button).getVisibility());
    }

    /** The screen a play request starts, else whether the caller closed (for the subscription tab). */
    String play(String channel, boolean loggedIn, String expiredAt, boolean live) {
        System.setProperty("app.channel", channel);
        prefs().putBoolean("sp_is_login_new", loggedIn);
        // now_ts is fixed at 1000; in playersAdmitOnlyByTheStoredExpiry an expired_at of 2000 or
        // 1001 admits, while 1000 closes the caller.
        prefs().putString("sp_check_result", expiredAt == null ? "" : "{\"expired_at\":" + expiredAt + ",\"now_ts\":1000}");
        // A bare activity stands in as the caller, so the started intent and isFinishing can be
        // read from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (live) {
            CommonUtils.openLivePlayer(from, new CmsLiveChannel());
        } else {
            CommonUtils.openPlayer(from, "url", 1, 2, 0, null, 0.0, 0);
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        // The package is stripped, leaving a simple name such as LoginActivity.
        return next != null ? next.getComponent().getClassName().replaceAll(".*\\.", "") : "closed " + from.isFinishing();
    }

    @Test
    public void playersAdmitOnlyByTheStoredExpiry() {
        // On 9998 a logged-out user goes to login, and a logged-in one plays with a later expiry
        // and is closed at an equal one. netfly sends a user without an expiry to NFLoginActivity
        // and admits one with a later expiry even logged out. rogue closes even a logged-in
        // caller. zoku opens the live player with neither login nor expiry.
        assertEquals("LoginActivity", play("9998", false, "2000", false));
        assertEquals("PlayerActivity", play("9998", true, "2000", false));
        assertEquals("closed true", play("9998", true, "1000", false));
        assertEquals("NFLoginActivity", play("netfly", false, null, true));
        assertEquals("LivePlayActivity", play("netfly", false, "1001", true));
        assertEquals("closed true", play("rogue", true, null, true));
        assertEquals("LivePlayActivity", play("zoku", false, null, true));
    }

    static void until(BooleanSupplier done) throws Exception {
        // Polls every 20 ms and runs the main looper's tasks each time, until done holds or 60
        // seconds pass; a timeout returns quietly, leaving the following assertion to fail.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void serialLoginAsksOnlyOnNetflyUnknownSerialClearsSession() throws Exception {
        ShadowSystemProperties.override("persist.sys.chipid", "CHIP-A1");
        // Channel, serial and expected result with token: on rogue the result is false and the
        // token kept; on netfly an unknown serial gives false and clears the token.
        for (String[] row : new String[][]{{"rogue", "SN-A1001", "false kept"}, {"netfly", "SN-NONE", "false "}}) {
            System.setProperty("app.channel", row[0]);
            ShadowSystemProperties.override("persist.sys.sn", row[1]);
            prefs().putString("sp_token", "kept");
            // A fresh view model for each row, so the wait below sees this row's result and not
            // the previous one.
            AccountViewModel vm = new AccountViewModel();
            vm.checkLoginState();
            until(() -> vm.loginResult.getValue() != null);
            assertEquals(row[2], vm.loginResult.getValue() + " " + prefs().getString("sp_token", ""));
        }
    }

    static int press(Activity login, int id, String toast) throws Exception {
        // Reset first, so a toast from an earlier press cannot end the wait; the expected toast is
        // null when the screen finishes without one.
        ShadowToast.reset();
        login.findViewById(id).performClick();
        until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return shadowOf(login).getResultCode();
    }

    static Activity login() {
        // A fresh LoginActivity, built and set up by Robolectric outside the app's launch path.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void loginResetsPasswordAndLogsInByDeviceOrAsGuest() throws Exception {
        String email = newAccount();
        Activity login = login();
        type(login, R.id.et_email, email);
        // btn_lost_password sends a code when only the email is filled in, and resets the password
        // once a code and a new password are filled in too.
        press(login, R.id.btn_lost_password, login.getString(R.string.code_sent));
        type(login, R.id.et_code, mailedCode(email));
        type(login, R.id.et_password, "newpw1");
        press(login, R.id.btn_lost_password, login.getString(R.string.password_reset));
        // The code is cleared before logging in with the new password; the login must finish with
        // RESULT_OK and no toast.
        type(login, R.id.et_code, "");
        assertEquals(Activity.RESULT_OK, press(login, R.id.btn_login, null));
        String device = AppContextHolder.getInstance().getDeviceId();
        // Device login before the server holds a confirmation for this device id must report that
        // it is not confirmed.
        press(login(), R.id.btn_device_login, "Login not confirmed yet");
        offline();
        ShadowToast.reset();
        login().findViewById(R.id.btn_device_login).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Offline, device login must fail with some toast and still close its loading dialog.
        assertFalse("the loading dialog still shows", ShadowDialog.getLatestDialog().isShowing());
        System.setProperty("app.server", server);
        // The debug endpoint confirms this device for the account; sp_account is emptied so the
        // next assertion proves that device login stored it.
        http("debug/device/confirm", "{\"uuid\":\"" + device + "\",\"email\":\"" + email + "\",\"password\":\"newpw1\"}");
        prefs().putString("sp_account", "");
        assertEquals(Activity.RESULT_OK, press(login(), R.id.btn_device_login, null));
        assertEquals(email, prefs().getString("sp_account", ""));
        press(login(), R.id.btn_guest, null);
        // Guest login stores an address built from the lowercased device id.
        assertEquals("guest-" + device.toLowerCase() + "@guest.local", prefs().getString("sp_account", ""));
    }
}
