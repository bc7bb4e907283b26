package com.telviren.innovation.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.telviren.innovation.sample.activity.ForgetPasswordActivity;
import com.telviren.innovation.sample.activity.LoginActivity;
import com.telviren.innovation.sample.activity.RegisterActivity;
import com.telviren.innovation.sample.activity.SelectTypeActivity;
import com.telviren.innovation.sample.activity.SelectVersionActivity;
import com.telviren.innovation.sample.common.SdkConfig;
import com.telviren.innovation.sample.common.SubscriptionStatus;
import com.telviren.innovation.sample.http.ApiClient;
import com.telviren.innovation.sample.http.LoginService;
import com.telviren.innovation.sample.model.request.RegisterParam;
import com.telviren.innovation.sample.prefs.SharedPrefsHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.account.AccountServer;

/** The sign-in screens' jobs, run from the start command against the account service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Static and never reset, so each test in the JVM gets a new address (user1@, user2@, ...) and
     * never reuses one registered earlier.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * Long enough for the register form, unlike "short", which it rejects.
     */
    private static final String PASSWORD = "secret-42";

    private Application app;
    private String email;

    @Before
    public void setUp() throws Exception {
        // Statics outlive the Application Robolectric makes per test.
        Field instance = SharedPrefsHelper.class.getDeclaredField("instance");
        // Clearing the private static instance makes getInstance build a new helper bound to this
        // test's Application.
        instance.setAccessible(true);
        instance.set(null, null);
        EventBus.getDefault().removeAllStickyEvents();
        app = RuntimeEnvironment.getApplication();
        email = "user" + COUNT.incrementAndGet() + "@example.com";
    }

    @Test
    public void startOpensTheDocumentTypesForAFreshSessionAndClearsAnOldOne() {
        // A session one minute old still counts as current, so start opens the document types
        // showing the saved email.
        SharedPrefsHelper.getInstance().put("EMAIL", email);
        SharedPrefsHelper.getInstance().put("TIME_SESSION", System.currentTimeMillis() - 60_000L);
        Activity shown = AppHost.start();
        assertTrue(shown instanceof SelectTypeActivity);
        assertEquals(email, text(shown, R.id.tvEmail));

        // A session 25 hours old counts as expired: start opens login and resets EMAIL to "" and
        // TIME_SESSION to 0.
        SharedPrefsHelper.getInstance().put("TIME_SESSION", System.currentTimeMillis() - 25 * 3600_000L);
        assertTrue(AppHost.start() instanceof LoginActivity);
        assertEquals("", SharedPrefsHelper.getInstance().get("EMAIL", String.class));
        assertEquals(0L, (long) SharedPrefsHelper.getInstance().get("TIME_SESSION", Long.class));
    }

    @Test
    public void logInChecksTheFormTheAccountAndItsPlan() {
        Activity login = AppHost.start();
        // Form checks run before any request, in order: empty email, bad email format, empty
        // password.
        assertEquals(login.getString(R.string.email_not_null), logIn(login, "", ""));
        assertEquals(login.getString(R.string.email_invalid), logIn(login, "not-an-email", PASSWORD));
        assertEquals(login.getString(R.string.require_password), logIn(login, email, ""));
        // The account exists from here on, but its plan is unpaid, so the correct password gets
        // the request_quota alert, the screen stays, and no activity starts.
        register(email);
        assertEquals(login.getString(R.string.login_false), logIn(login, email, "wrong-password"));
        assertEquals(login.getString(R.string.request_quota), logIn(login, email, PASSWORD));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the plan active, the same email padded with spaces still logs in; the password
        // field still holds PASSWORD from the previous attempt.
        AppHost.accounts.setPlanStatus(email, SubscriptionStatus.ACTIVE_1);
        type(login, R.id.edtEmail, " " + email + " ");
        click(login, R.id.btnLogin);
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        Activity types = Robolectric.buildActivity(SelectTypeActivity.class, next).setup().get();
        assertEquals(email, text(types, R.id.tvEmail));
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInWithoutNetworkOrServiceSaysSo() throws Exception {
        Activity login = AppHost.start();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network gives the no-internet alert; the saved network is restored so the
        // next attempt reaches the server check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(login.getString(R.string.str_no_internet), logIn(login, email, PASSWORD));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        int port = AppHost.accounts.port();
        AppHost.accounts.stop();
        try {
            assertEquals(login.getString(R.string.cannot_connect_server), logIn(login, email, PASSWORD));
        } finally {
            AppHost.accounts = AccountServer.start(port);
        }
    }

    @Test
    public void theEyeIconsShowAndHideThePassword() {
        Activity login = AppHost.start();
        click(login, R.id.btnRegister);
        Activity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Both screens share the same eye-icon ids and behaviour, so one loop checks both.
        for (Activity screen : new Activity[] {login, register}) {
            EditText password = screen.findViewById(R.id.edtPassword);
            // The disabled-eye icon reveals the password as plain text and swaps in the other
            // icon; clicking that one restores the password variation.
            click(screen, R.id.imgEyeDisable);
            assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
            assertTrue(screen.findViewById(R.id.imgEye).isShown());
            click(screen, R.id.imgEye);
            assertTrue((password.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
            assertTrue(screen.findViewById(R.id.imgEyeDisable).isShown());
            assertFalse(screen.findViewById(R.id.imgEye).isShown());
        }
    }

    @Test
    public void theChosenLanguageIsKeptAndAppliedOnTheNextStart() {
        Activity login = AppHost.start();
        assertEquals("Log in", text(login, R.id.tvTitleLogin));
        click(login, R.id.btnVietNam);
        assertEquals("Đăng nhập", text(login, R.id.tvTitleLogin));
        click(login, R.id.btnEnglish);
        assertEquals("Log in", text(login, R.id.tvTitleLogin));
        // Ends on Vietnamese, so the restart below has a stored choice that differs from the
        // device language.
        click(login, R.id.btnVietNam);

        // A new process starts with the device's language again.
        Configuration device = new Configuration(app.getResources().getConfiguration());
        // Resetting the device locale and SdkConfig.language to English mimics a fresh process;
        // the Vietnamese title and "vi" afterwards show the choice is restored from stored state.
        device.setLocale(Locale.ENGLISH);
        app.getResources().updateConfiguration(device, app.getResources().getDisplayMetrics());
        SdkConfig.language = "en";
        Activity next = AppHost.start();
        assertEquals("Đăng nhập", text(next, R.id.tvTitleLogin));
        assertEquals("vi", SdkConfig.language);
    }

    @Test
    public void registerChecksEachFieldAndReturnsTheNewAccountToLogIn() {
        Activity login = AppHost.start();
        click(login, R.id.btnRegister);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Each row is: field, value to enter, and the error expected before that value is entered.
        // For example, the last two rows expect require_password with the field empty, then again
        // after "short"; PASSWORD is entered last.
        Object[][] steps = {
                {R.id.edtPerson, "Nguyen Van A", R.string.full_name_not_null},
                {R.id.edtCompany, "Example Co", R.string.company_not_null},
                {R.id.fieldSpn, null, R.string.fields_not_null},
                {R.id.edtEmail, "not-an-email", R.string.email_not_null},
                {R.id.edtEmail, email, R.string.email_invalid},
                {R.id.edtPhone, "123", R.string.phone_not_null},
                {R.id.edtPhone, "0912345678", R.string.phone_invalid},
                {R.id.edtPassword, "short", R.string.require_password},
                {R.id.edtPassword, PASSWORD, R.string.require_password},
        };
        // For each row: click register, read the error, then fill the field. The spinner row picks
        // item 1 instead of typing.
        for (Object[] step : steps) {
            click(register, R.id.btnRegister);
            assertEquals(register.getString((Integer) step[2]), message());
            if (step[1] == null) {
                ((Spinner) register.findViewById((Integer) step[0])).setSelection(1);
            } else {
                type(register, (Integer) step[0], (String) step[1]);
            }
        }
        // All fields are now valid, so registering shows the success dialog, recognised by its
        // tvResultMail view.
        click(register, R.id.btnRegister);
        Dialog success = await(() -> shown(R.id.tvResultMail));
        success.findViewById(R.id.btnAccept).performClick();
        assertTrue(register.isFinishing());
        // Activities built separately are not linked, so the register screen's result is handed to
        // login by hand; login then fills in the new email and password.
        shadowOf(login).receiveResult(intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(email, text(login, R.id.edtEmail));
        assertEquals(PASSWORD, text(login, R.id.edtPassword));

        // Refilling every row leaves the last value of each field (valid email, phone and
        // password), so the only failure left is that the email already exists.
        Activity again = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        for (Object[] step : steps) {
            if (step[1] == null) {
                ((Spinner) again.findViewById((Integer) step[0])).setSelection(1);
            } else {
                type(again, (Integer) step[0], (String) step[1]);
            }
        }
        click(again, R.id.btnRegister);
        assertEquals(again.getString(R.string.email_exist), message());
    }

    @Test
    public void forgotPasswordAnswersForARegisteredEmailOnly() {
        Activity login = AppHost.start();
        register(email);
        click(login, R.id.btnForgetPassword);
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // An unregistered address gets email_not_exist; the registered one gets the success dialog
        // titled valid_password, and accepting it closes the screen.
        type(forget, R.id.edtEmail, "nobody@example.com");
        click(forget, R.id.btnSendRequest);
        assertEquals(forget.getString(R.string.email_not_exist), message());
        type(forget, R.id.edtEmail, email);
        click(forget, R.id.btnSendRequest);
        Dialog success = await(() -> shown(R.id.tvResultMail));
        assertEquals(forget.getString(R.string.valid_password), ((TextView) success.findViewById(R.id.tvTitle)).getText().toString());
        success.findViewById(R.id.btnAccept).performClick();
        assertTrue(forget.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogIn() {
        SharedPrefsHelper.getInstance().put("EMAIL", email);
        SharedPrefsHelper.getInstance().put("TIME_SESSION", System.currentTimeMillis());
        Activity types = AppHost.start();
        // Logging out clears both session keys, opens login and finishes the types screen.
        click(types, R.id.txtLogout);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(types.isFinishing());
        assertEquals("", SharedPrefsHelper.getInstance().get("EMAIL", String.class));
        assertEquals(0L, (long) SharedPrefsHelper.getInstance().get("TIME_SESSION", Long.class));
    }

    @Test
    public void aDocumentTypeRowOpensItsSettingsAndTheChipCardShowsTheQrOptionOn() {
        // A fresh session with no EMAIL saved is enough to open the document types.
        SharedPrefsHelper.getInstance().put("TIME_SESSION", System.currentTimeMillis());
        Activity types = AppHost.start();
        ListView list = types.findViewById(R.id.lvTypeDocument);
        boolean[] qrShown = new boolean[2];
        // Rows 0 and 1 open settings for type ids 1 and 0 respectively. Only row 1's settings show
        // the scan-QR option switched on.
        for (int row = 0; row < 2; row++) {
            list.getChildAt(row).findViewById(R.id.item_select_type).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(SelectVersionActivity.class.getName(), next.getComponent().getClassName());
            SelectVersionActivity settings = Robolectric.buildActivity(SelectVersionActivity.class, next).setup().get();
            assertEquals(row == 0 ? 1 : 0, settings.resolveTypeModel().getId());
            SwitchButton qr = settings.findViewById(R.id.switchScanQR);
            qrShown[row] = settings.findViewById(R.id.llOptionScanQRCode).isShown() && qr.isChecked();
        }
        assertFalse(qrShown[0]);
        assertTrue(qrShown[1]);
    }

    // --- shared steps ---

    /** Registers an account (plan unpaid) through the app's own service client; after AppHost.start(). */
    private void register(String address) {
        RegisterParam param = new RegisterParam();
        param.setFullName("Test User");
        param.setUsername(address);
        param.setPassword(PASSWORD);
        param.setPasswordConfirm(PASSWORD);
        param.setPhoneNumber("0912345678");
        // Registers through the app's own unauthenticated client; blockingFirst waits on this
        // thread for the reply.
        assertTrue(ApiClient.getRetrofitWithoutAuth(app).create(LoginService.class).postRegister(param).blockingFirst().isSuccessful());
        // The client is reset after each registration.
        ApiClient.reset();
    }

    private String logIn(Activity login, String address, String password) {
        type(login, R.id.edtEmail, address);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        // Every call must produce an alert; without one, await fails after 10 seconds.
        return message();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks after the screen's double-tap guard (1 s) has passed. */
    private static void click(Activity activity, int id) {
        // The 1.1 s idle clears the 1 s guard since any earlier click. performClick returns true
        // only when a listener handled the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(activity.findViewById(id).performClick());
        // Runs the tasks the click posted before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert that shows next; the alert is closed after reading. */
    private static String message() {
        Dialog dialog = await(() -> shown(R.id.tvContent));
        String text = ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
        // shown ignores dialogs that are no longer showing, so dismissing this one keeps the next
        // read from returning it again.
        dialog.dismiss();
        return text;
    }

    private static Dialog shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the latest dialog only while it is showing and contains the given view, which
        // tells alerts (tvContent) apart from success dialogs (tvResultMail).
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    /** Lets the main looper run until the replies of background calls give a value (at most 10 s). */
    private static <T> T await(Supplier<T> value) {
        // The 10 s deadline is in real time, since replies come from threads outside the looper.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // The value is checked once more after the deadline; a null then fails with "timed
            // out".
            if (result != null || System.nanoTime() > end) {
                assertTrue("timed out", result != null);
                return result;
            }
            try {
                // The 20 ms sleep gives background replies time to be posted before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
