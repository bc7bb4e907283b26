package com.telviren.innovation.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPairGenerator;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ai.icenter.face3d.native_lib.Face3DEncryption;
import app.ekyc.camera.SkippableHelpVideoFragment;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.ekyc.ui.EkycFrontFragment;
import app.ekyc.ui.HelpCardFragment;
import app.ekyc.ui.HelpPortraitFragment;
import app.ekyc.ui.PortraitFragment;
import app.ekyc.ui.RearCaptureFragment;
import app.ekyc.ui.ResultFragment;
import app.ekyc.ui.ResultTabsFragment;
import kyc.model.VerifyConfig;
import stub.camera.CameraStandIn;
import stub.camera.FaceFrames;
import stub.gateway.GatewayServer.Trait;

/** The full identity check in one activity (VnptIdentityActivity), started as a host starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityFlowTest {

    /**
     * picture names each file after the colour's hex value, so distinct colours give distinct
     * files and assertColour can tell which capture came back under which result key.
     */
    private static final int RED = Color.rgb(200, 60, 60), GREEN = Color.rgb(60, 200, 60), BLUE = Color.rgb(60, 60, 200);

    @Before
    public void setUp() {
        AppHost.prepareDevice();
        // Granted before every test, since each flow reaches the camera capture screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void identityCardStandardGoesFromTheGuideToTheResultScreenAddsTheFaceAndReturnsEveryResult() throws Exception {
        // The rear picture gets its own colour so the NO_WARNING trait applies to it alone; the
        // same colour is checked later against REAR_IMAGE.
        File rear = picture(Color.rgb(60, 130, 200));
        AppHost.gateway.tell(rear, Trait.NO_WARNING);
        VnptIdentityActivity activity = card(host(), picture(RED), rear, picture(BLUE));
        assertEquals("001090000001", text(activity, ResourceIds.tv_id));
        assertEquals("Khuon mat khop", text(activity, ResourceIds.tv_compare_result));
        assertEquals("Khuon mat that", text(activity, ResourceIds.tv_check_live_id));
        assertEquals(activity.getString(StringIds.ekyc_add_face_success), text(activity, ResourceIds.tv_add_face_id));
        ((ResultFragment) shown(activity)).showOcrResult("{\"message\":\"IDG-00000000\",\"object\":{\"id\":\"001090000001\"}}");
        // The main looper must run before the id view reflects the reply just passed to
        // showOcrResult; for this reply the view is expected to show the unknown message rather
        // than the number.
        idle();
        assertEquals(activity.getString(StringIds.unknown_msg), text(activity, ResourceIds.tv_id));
        Bundle result = exit(activity, false);
        // Every non-HASH key must hold a reply starting with the success message. The HASH keys
        // pass through the second operand, but getString is called first, so they must still be
        // non-null or startsWith throws.
        for (String key : new String[]{"INFO_RESULT", "COMPARE_RESULT", "LIVENESS_RESULT", "REGISTER_RESULT", "MASKED_FACE_RESULT",
                "LIVENESS_CARD_FRONT_RESULT", "LIVENESS_CARD_REAR_RESULT", "HASH_FRONT", "HASH_REAR", "HASH_PORTRAIT"}) {
            assertTrue(key + " = " + result.get(key), result.getString(key).startsWith("{\"message\":\"IDG-00000000\"") || key.startsWith("HASH"));
        }
        // Each returned image path is decoded and its centre pixel compared, with tolerance for
        // JPEG drift, against the colour that was captured for that step.
        assertColour(RED, result.getString("FRONT_IMAGE"));
        assertColour(Color.rgb(60, 130, 200), result.getString("REAR_IMAGE"));
        assertColour(BLUE, result.getString("PORTRAIT_IMAGE"));
        // Matches the DOCUMENT_TYPE value that host() sends.
        assertEquals(1, result.getInt("DOCUMENT_TYPE"));
        assertTrue(result.getBoolean("CHECK_ALLOW_ADDFACE"));
        // VALIDATION_RESULT is JSON that Gson maps onto VerifyConfig, so its flags can be checked
        // directly.
        VerifyConfig validation = new Gson().fromJson(result.getString("VALIDATION_RESULT"), VerifyConfig.class);
        assertTrue(validation.livenessFace && validation.livenessCard && validation.maskedFace);
    }

    @Test
    public void passportAdvancedCapturesTheFaceIn3dShowsTheInformationAndValidationPagesAndReturnsTheValidation() throws Exception {
        // Generates a fresh 1024-bit RSA key pair for this run; only the public half is used.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        // The encoded public key is stored Base64 with NO_WRAP (no line breaks) in
        // Face3DEncryption.publicKey, so the 3D capture path has a key to use.
        Face3DEncryption.publicKey = Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        // A 640x480 blue frame with a white circle of radius 120 at its centre (320, 240), giving
        // a bright round region on a plain background.
        Bitmap face = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Paint light = new Paint();
        light.setColor(Color.WHITE);
        new Canvas(face).drawColor(BLUE);
        new Canvas(face).drawCircle(320, 240, 120, light);
        File faceFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(faceFile)) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The finally block clears the FaceFrames.FACE system property, so this face source does
        // not carry into later tests in the same JVM.
        FaceFrames.show(faceFile);
        try {
            // Intent extras replace earlier values under the same key, so DOCUMENT_TYPE 2 and
            // VERSION_SDK 2 override host()'s defaults of 1; SHOW_VALIDATION is added on top.
            VnptIdentityActivity activity = start(host().putExtra("DOCUMENT_TYPE", 2).putExtra("VERSION_SDK", 2).putExtra("SHOW_VALIDATION", true), picture(RED));
            // In this flow a skippable help video follows the front capture instead of the rear
            // screen.
            click(activity, SkippableHelpVideoFragment.class, ResourceIds.llSkipVideo);
            FaceFrames.attach(activity);
            checked(activity, ResultTabsFragment.class);
            TabLayout tabs = activity.findViewById(ResourceIds.tabResult);
            assertEquals(activity.getString(StringIds.ekyc_title_info), tabs.getTabAt(0).getText().toString());
            // The validation tab title is title_validation_count formatted with "9/9".
            assertEquals(activity.getString(StringIds.title_validation_count, "9/9"), tabs.getTabAt(1).getText().toString());
            assertEquals("B1234567", text(activity, ResourceIds.tv_id_passport));
            assertEquals("Khuon mat that", text(activity, ResourceIds.tv_check_live_passport));
            assertEquals(activity.getString(StringIds.str_hop_le), text(activity, ResourceIds.tv_liveness_face));
            assertEquals(activity.getString(StringIds.ekyc_rs_no), text(activity, ResourceIds.tv_masked_face));
            assertEquals(activity.getString(StringIds.ekyc_rs_no), text(activity, ResourceIds.tv_blur_face));
            Bundle result = exit(activity, false);
            // Only the hash's length, 64 characters, is checked.
            assertEquals(64, result.getString("HASH_SCAN3D_PORTRAIT").length());
            // The key is spelled with a double underscore; its value is a file path, and the file
            // must be non-empty.
            assertTrue(new File(result.getString("PORTRAIT__SCAN3D")).length() > 0);
            assertTrue(result.getBoolean("CHECK_ALLOW_ADDFACE") && result.getString("REGISTER_RESULT").contains("IDG-00000000"));
            VerifyConfig validation = new Gson().fromJson(result.getString("VALIDATION_RESULT"), VerifyConfig.class);
            assertTrue(validation.livenessFace && validation.livenessCard && validation.maskedFace && validation.numberCardValid);
        } finally {
            System.clearProperty(FaceFrames.FACE);
        }
    }

    @Test
    public void aFailingCheckIsShownOnTheResultScreenAndReturnedAndNoFaceIsAdded() throws Exception {
        // Three more colours, and so three more files, each told a different failing trait below.
        File unreadable = picture(Color.rgb(200, 200, 60)), other = picture(Color.rgb(200, 60, 200)), masked = picture(Color.rgb(60, 200, 200));
        AppHost.gateway.tell(unreadable, Trait.UNREADABLE);
        AppHost.gateway.tell(other, Trait.OTHER_PERSON);
        AppHost.gateway.tell(masked, Trait.MASKED);
        // The unreadable picture is the rear card; this run leaves through back (noFaceAdded with
        // true), which checks that back returns results the same way the exit button does.
        VnptIdentityActivity refused = card(host(), picture(RED), unreadable, picture(BLUE));
        assertEquals(refused.getString(StringIds.str_errorCode), text(refused, ResourceIds.tvError));
        assertTrue(noFaceAdded(refused, true).getString("INFO_RESULT").contains("IDG-00010003"));
        // The other-person picture is the portrait, so only the face comparison fails.
        VnptIdentityActivity noMatch = card(host(), picture(RED), picture(GREEN), other);
        assertEquals("Khuon mat khong khop", text(noMatch, ResourceIds.tv_compare_result));
        assertTrue(noFaceAdded(noMatch, false).getString("COMPARE_RESULT").contains("NOMATCH"));
        // The masked picture is the portrait; the failure shows in the liveness text and in the
        // validation JSON's masked_face flag.
        VnptIdentityActivity mask = card(host(), picture(RED), picture(GREEN), masked);
        assertEquals(mask.getString(StringIds.liveness_fail_mark), text(mask, ResourceIds.tv_check_live_id));
        assertTrue(noFaceAdded(mask, false).getString("VALIDATION_RESULT").contains("\"masked_face\":false"));
    }

    @Test
    public void withoutMaskCheckAndResultScreenTheResultReturnsOnceTheChecksAreDone() throws Exception {
        // With the result screen off there is no ResultFragment to reach, so checked accepts a
        // finishing activity instead and the extras are read directly.
        Intent intent = host().putExtra("CHECK_MASKED_FACE", false).putExtra("SHOW_RESULT", false);
        VnptIdentityActivity activity = card(intent, picture(RED), picture(GREEN), picture(BLUE));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        // With the mask check off, the masked-face result comes back as an empty string rather
        // than a reply.
        assertEquals("", result.getString("MASKED_FACE_RESULT"));
        assertTrue(result.getBoolean("CHECK_ALLOW_ADDFACE"));
        assertTrue(result.getString("REGISTER_RESULT").contains("IDG-00000000"));
    }

    /** Leaves the result screen (exit button, or back) and returns what it hands the host. */
    private static Bundle exit(VnptIdentityActivity activity, boolean back) {
        // Back and the exit button must both finish with RESULT_OK; noFaceAdded uses either path.
        if (back) {
            activity.onBackPressed();
        } else {
            activity.findViewById(ResourceIds.btnExit).performClick();
        }
        // Runs the looper so the finish and the result intent are set before they are read.
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getExtras();
    }

    /**
     * Checks the add-face failure text, leaves the result screen, then asserts that no face was
     * allowed or registered (flag false, REGISTER_RESULT empty), and returns the extras for
     * further checks.
     */
    private static Bundle noFaceAdded(VnptIdentityActivity activity, boolean back) {
        assertEquals(activity.getString(StringIds.ekyc_add_face_fail), text(activity, ResourceIds.tv_add_face_id));
        Bundle result = exit(activity, back);
        assertTrue(!result.getBoolean("CHECK_ALLOW_ADDFACE") && result.getString("REGISTER_RESULT").isEmpty());
        return result;
    }

    /** The intent a host sends: the extras the sample sends its other SDK activities (identity card, STANDARD, add face). */
    private static Intent host() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VnptIdentityActivity.class);
        intent.putExtra("ACCESS_TOKEN", "token");
        intent.putExtra("TOKEN_ID", "id");
        intent.putExtra("TOKEN_KEY", "key");
        intent.putExtra("CHALLENGE_CODE", "11111");
        // Identity card and version 1 are the defaults; the passport test overrides both.
        intent.putExtra("DOCUMENT_TYPE", 1);
        intent.putExtra("VERSION_SDK", 1);
        intent.putExtra("CAMERA_FOR_PORTRAIT", 1);
        intent.putExtra("SHOW_RESULT", true);
        intent.putExtra("CHECK_LIVENESS_CARD", true);
        intent.putExtra("CHECK_MASKED_FACE", true);
        intent.putExtra("LIVENESS_STANDARD", true);
        intent.putExtra("LIVENESS_ADVANCED", true);
        intent.putExtra("CALL_ADD_FACE", true);
        intent.putExtra("LANGUAGE", "vi");
        return intent;
    }

    /** Guide, front, rear, face guide, portrait; returns the activity once its checks are done. */
    private static VnptIdentityActivity card(Intent intent, File front, File rear, File face) throws Exception {
        // The order follows the screens: front (in start), rear, portrait guide, portrait; each
        // helper asserts the expected screen before clicking.
        VnptIdentityActivity activity = start(intent, front);
        capture(activity, RearCaptureFragment.class, rear);
        click(activity, HelpPortraitFragment.class, ResourceIds.btnUnderstand);
        capture(activity, PortraitFragment.class, face);
        return checked(activity, ResultFragment.class);
    }

    /** Starts the activity as a host does, passes the card guide and captures the front. */
    private static VnptIdentityActivity start(Intent intent, File front) {
        // setup() takes the activity through creation to a resumed, visible state, as a launch
        // would.
        VnptIdentityActivity activity = Robolectric.buildActivity(VnptIdentityActivity.class, intent).setup().get();
        click(activity, HelpCardFragment.class, ResourceIds.btnUnderstand);
        capture(activity, EkycFrontFragment.class, front);
        return activity;
    }

    /** Waits until the checks are done and the loading dialog is gone: finished, or on the given result screen. */
    private static VnptIdentityActivity checked(VnptIdentityActivity activity, Class<?> resultScreen) throws Exception {
        // Polls up to 200 times: 50 ms of real sleep lets worker threads progress, then idle runs
        // whatever they posted. It stops once all steps are done and the loading dialog is hidden.
        // If the limit is reached, the assertion below fails unless that condition already holds.
        for (int i = 0; i < 200 && !(activity.isAllStepsDone() && !activity.loadingDialog.isShowing()); i++) {
            Thread.sleep(50);
            idle();
        }
        // One more idle lets the fragment transaction, or the finish, that follows the last step
        // take effect.
        idle();
        // Finishing counts as success for flows that return without a result screen.
        assertTrue(activity.isFinishing() || resultScreen.isInstance(shown(activity)));
        return activity;
    }

    /**
     * Writes a 640x480 solid-colour JPEG at quality 90. The file is named after the colour's hex,
     * e.g. RED rgb(200,60,60) becomes ffc83c3c.jpg; the same colour reuses the same file.
     */
    private static File picture(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), Integer.toHexString(colour) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void capture(VnptIdentityActivity activity, Class<?> screen, File picture) {
        CameraStandIn.show(picture);
        click(activity, screen, ResourceIds.btnCapture);
        click(activity, screen, ResourceIds.btnNext);
    }

    /** Clicks the view on the screen shown, which must be of the given type. */
    private static void click(VnptIdentityActivity activity, Class<?> screen, int id) {
        // Idles first so pending fragment transactions are applied. getClass must match exactly; a
        // subclass of the expected screen fails.
        idle();
        assertEquals(screen, shown(activity).getClass());
        activity.findViewById(id).performClick();
        idle();
    }

    private static Fragment shown(VnptIdentityActivity activity) {
        // Every flow screen is looked up under the one "UIFragment" tag, so this returns whichever
        // screen is current.
        return activity.getSupportFragmentManager().findFragmentByTag("UIFragment");
    }

    /** The text the screen shows in that view (null when the view is not shown). */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returning null for a hidden view makes an equality check on expected text fail instead
        // of matching stale text.
        return view.isShown() ? view.getText().toString() : null;
    }

    private static void assertColour(int expected, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Only the centre pixel is sampled.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The sum of channel differences must stay under 30. For example, a decoded pixel of
        // (198,62,59) against RED (200,60,60) gives 2+2+1=5 and passes. The failure message is the
        // pixel's hex value.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected))
                + Math.abs(Color.blue(pixel) - Color.blue(expected)) < 30);
    }

    /** Two seconds of the UI thread; the worker's requests run beside it, the gateway answering at once. */
    private static void idle() {
        // idleFor moves the main looper's clock ahead by two seconds, so tasks posted with delays
        // up to that long also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
