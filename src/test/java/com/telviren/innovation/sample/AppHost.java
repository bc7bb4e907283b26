package com.telviren.innovation.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.face.service.FaceApi;

import stub.account.AccountServer;
import stub.gateway.GatewayServer;

/**
 * The app's host in a Robolectric sandbox: starts the manifest's launcher activity, lets the main
 * looper run, follows the activities that get started, then prints the screen that shows with the
 * texts of its visible views and writes it to target/app-host/&lt;screen&gt;.png when native graphics
 * can draw here. Run: mvn -B -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Caps how many started activities are followed, so screens that keep starting others end the
     * walk.
     */
    private static final int MAX_SCREENS = 10;

    /** The account service stand-in the app signs in against (ApiClient reads its URL from sample.api.url). */
    public static AccountServer accounts;

    @Test
    public void run() {
        Activity shown = start();
        // run only prints and asserts nothing, so it passes whatever screen shows.
        System.out.println("Screen: " + shown.getClass().getName());
        printTexts(shown.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        writePng(shown);
    }

    /** The eKYC gateway stand-in this run's app talks to (started once; FaceApi reads its URL from faceapi.base.url). */
    public static GatewayServer gateway;

    /** What the device and this machine give the app: an ANDROID_ID, and the stand-ins as its servers. */
    public static void prepareDevice() {
        // Started once per JVM; later calls reuse the same server and URL.
        if (accounts == null) {
            try {
                accounts = AccountServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set before any activity is built, since ApiClient reads sample.api.url.
            System.setProperty("sample.api.url", accounts.url());
            System.out.println("Account service stand-in: " + accounts.url());
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e3c9a17b2d84f06");
        // Gives SCREEN_BRIGHTNESS a value, 128 of the 0 to 255 range, for screens that read it.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        if (gateway == null) {
            try {
                gateway = GatewayServer.start();
            } catch (IOException e) {
                throw new IllegalStateException("gateway stand-in did not start", e);
            }
            System.setProperty("faceapi.base.url", gateway.url());
            // Set once with the gateway, so every test in the JVM encrypts with the same key.
            System.setProperty("face3d.public.key", rsaPublicKey());
        }
        // As at the app's start: an earlier run's CHANGE_BASE_URL may have left FaceApi on another server.
        System.setProperty("sample.sandbox.url", gateway.url());
        FaceApi.baseUrl = gateway.url();
    }

    /** A fresh RSA public key (Base64 X.509), standing for the gateway's key that protects the 3-D scan. */
    private static String rsaPublicKey() {
        try {
            java.security.KeyPairGenerator rsa = java.security.KeyPairGenerator.getInstance("RSA");
            // 1024 bits: with RsaUtils' PKCS#1 padding each encryption takes at most 117 bytes.
            rsa.initialize(1024);
            // No line breaks; android.util.Base64.DEFAULT in RsaUtils decodes this as well.
            return java.util.Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPublic().getEncoded());
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app as its launcher would and returns the activity that shows once it settles. */
    public static Activity start() {
        prepareDevice();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        }
        System.out.println("Launcher: " + intent.getComponent().getClassName());
        ActivityController<? extends Activity> current = launch(intent);
        for (int i = 0; i < MAX_SCREENS; i++) {
            // 5 s of looper time per screen, so delayed starts are seen before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(app).getNextStartedActivity();
            // No further start, or an intent without a component that cannot be built by class,
            // ends the walk.
            if (next == null || next.getComponent() == null) {
                if (next != null) {
                    System.out.println("Not followed (no component): " + next);
                }
                break;
            }
            System.out.println("Started: " + next.getComponent().getClassName());
            // The previous screen is paused and stopped after the next is set up, and destroyed
            // only when it finished itself, so back-stack screens stay alive.
            ActivityController<? extends Activity> previous = current;
            current = launch(next);
            previous.pause().stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        // Drains what the last screen posted before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return current.get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("activity class not in the build: " + intent.getComponent(), e);
        }
    }

    static void printTexts(View view, String indent) {
        // Hidden views and all their children are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            // An empty EditText prints its hint instead, marked (hint).
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                text = "(hint) " + textView.getHint();
            }
            if (!text.isEmpty()) {
                // Newlines become spaces so each view stays on one line.
                System.out.println(indent + idName(view) + text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            // Ids with no entry name throw here; those views print no bracket.
            return "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void writePng(Activity activity) {
        View root = activity.getWindow().getDecorView();
        File file = new File("target/app-host/" + activity.getClass().getSimpleName() + ".png");
        try {
            // A zero width or height makes createBitmap throw, which is caught below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No PNG (native graphics cannot draw here): " + e);
        }
    }
}
