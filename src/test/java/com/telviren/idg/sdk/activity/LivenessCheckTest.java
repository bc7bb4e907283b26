/*
 * Drives the liveness-only capture under Robolectric. Each test starts a local gateway, points the
 * app at it through a system property and installs a fresh RSA public key. It then opens the
 * portrait activity with an image file fed to the face camera and polls the main looper until the
 * expected UI state appears. State outlives a single test in static places: ShadowDialog's latest
 * dialog, FaceApi.nearImage and the system property named by FaceFrames.FACE. That is why tearDown
 * stops the gateway and clears that property.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.net.URISyntaxException;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ai.icenter.face3d.native_lib.Face3DEncryption;
import app.ekyc.camera.FaceCaptureScreen;
import app.ekyc.camera.SkippableHelpVideoFragment;
import app.ekyc.res.ResourceIds;
import app.face.service.FaceApi;
import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.activity.ResultInfoActivity;
import com.telviren.innovation.sample.activity.SelectVersionActivity;
import stub.camera.FaceFrames;
import stub.gateway.GatewayServer;

/**
 * The liveness-only check of the settings screen: 3-D face capture on the Camera2 face camera fed with an image file,
 * the near/far/3-D uploads, face/liveness-3d at the gateway stand-in, the result dialog, ResultInfoActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivenessCheckTest {

    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        // Gives ANDROID_ID a fixed value in Robolectric's secure settings, so any code reading the
        // device id sees the same string in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e3c9a17b2d84f06");
        gateway = GatewayServer.start();
        // Set only after the gateway starts, because its url is known only then; the first test
        // checks that the settings screen passes this same url as CHANGE_BASE_URL.
        System.setProperty("sample.sandbox.url", gateway.url());
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        // A new 1024-bit pair is made for each test. Only the public half is kept, as its X.509
        // encoding from getEncoded, written as single-line Base64.
        rsa.initialize(1024);
        Face3DEncryption.publicKey = Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so no gateway outlives its test.
        gateway.stop();
        System.clearProperty(FaceFrames.FACE);
    }

    @Test
    public void faceInFrontOfTheCameraIsCheckedLiveAndShownOnTheResultScreen() throws Exception {
        ActivityController<SelectVersionActivity> settings = Robolectric.buildActivity(SelectVersionActivity.class).setup();
        settings.get().findViewById(R.id.llCheckLivenessFace).performClick();
        // The settings screen starts the portrait activity for a result; this one intent is used
        // both to build that activity and later to hand its result back.
        Intent started = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        assertEquals(gateway.url(), started.getStringExtra("CHANGE_BASE_URL"));

        VnptPortraitActivity portrait = openCamera(started, "face.jpg");
        FaceCaptureScreen screen = camera(portrait);
        await(LivenessCheckTest::resultDialogShows);
        // By the time the dialog shows, exactly three frames must have been captured and the
        // feedback line must hold the hold-steady text.
        assertEquals(3, screen.capturedPaths.size());
        assertEquals(portrait.getString(app.ekyc.res.StringIds.ekyc_feedback_hold_steady),
                ((TextView) portrait.findViewById(ResourceIds.txtFeedback)).getText().toString());
        assertEquals(64, FaceApi.nearImage.length());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Khuon mat that", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog is what finishes the activity; the looper must be idled for the
        // click's work to run before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(portrait.isFinishing());

        Intent result = shadowOf(portrait).getResultIntent();
        // Robolectric does not pass results between activities itself, so the portrait's result
        // intent is handed to the settings screen by hand; that screen then starts
        // ResultInfoActivity.
        shadowOf(settings.get()).receiveResult(started, Activity.RESULT_OK, result);
        Intent shown = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(ResultInfoActivity.class.getName(), shown.getComponent().getClassName());
        JSONObject info = new JSONObject(shown.getStringExtra("RESULT_INFO_OBJECT"));
        // liveness_result is itself JSON text inside the info object, hence the second parse.
        assertEquals("success", new JSONObject(info.getString("liveness_result")).getJSONObject("object").getString("liveness"));
    }

    @Test
    public void blankFramesNeverCaptureAndTheScreenResetsToTheVideoGuide() throws Exception {
        // A blank picture holds no face, so nothing is captured; instead of finishing, the screen
        // swaps the camera out for the video guide.
        VnptPortraitActivity portrait = openCamera(livenessIntent(), "blank.jpg");
        FaceCaptureScreen screen = camera(portrait);
        await(() -> uiScreen(portrait) instanceof SkippableHelpVideoFragment);
        assertTrue(screen.capturedPaths.isEmpty());
        // The camera fragment is no longer added, which shows it was removed rather than only
        // covered by the guide.
        assertFalse(screen.isAdded());
        assertFalse(portrait.isFinishing());
    }

    @Test
    public void supportButtonGoesBackToTheGuideAndAnUnreachableGatewayPassesNoLiveness() throws Exception {
        VnptPortraitActivity portrait = openCamera(livenessIntent(), "face.jpg");
        portrait.findViewById(ResourceIds.tvShowDialogSupport).performClick();
        // The support click only queues the switch to the guide; idling runs it before the
        // fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uiScreen(portrait) instanceof SkippableHelpVideoFragment);

        // The guide's skip brings a new camera; with the gateway gone nothing is uploaded, the liveness is not passed and the dialog still ends it.
        portrait.findViewById(ResourceIds.llSkipVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped only after the skip, so the guide's switch back to a camera runs against a live
        // gateway and just the later uploads fail.
        gateway.stop();
        // Frames are attached again because the skip brought a new camera.
        FaceFrames.attach(portrait);
        await(LivenessCheckTest::resultDialogShows);
        assertFalse(portrait.customerInfo.isCardValid());
    }

    /**
     * Builds a fresh settings screen only to obtain the launch intent its liveness button
     * produces.
     */
    private Intent livenessIntent() {
        ActivityController<SelectVersionActivity> settings = Robolectric.buildActivity(SelectVersionActivity.class).setup();
        settings.get().findViewById(R.id.llCheckLivenessFace).performClick();
        return shadowOf(settings.get()).getNextStartedActivityForResult().intent;
    }

    private static VnptPortraitActivity openCamera(Intent intent, String picture) throws URISyntaxException {
        // The picture is chosen before the activity is built; the frames are attached only after
        // the looper has run the activity's setup work.
        FaceFrames.show(new File(LivenessCheckTest.class.getResource("/face/" + picture).toURI()));
        VnptPortraitActivity portrait = Robolectric.buildActivity(VnptPortraitActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FaceFrames.attach(portrait);
        return portrait;
    }

    private static FaceCaptureScreen camera(VnptPortraitActivity portrait) {
        // The camera sits in cameraContainer and the guide screens in uiContainer; the cast fails
        // with ClassCastException if some other fragment holds the camera slot.
        Fragment camera = portrait.getSupportFragmentManager().findFragmentById(ResourceIds.cameraContainer);
        assertNotNull(camera);
        return (FaceCaptureScreen) camera;
    }

    private static Fragment uiScreen(VnptPortraitActivity portrait) {
        return portrait.getSupportFragmentManager().findFragmentById(ResourceIds.uiContainer);
    }

    private static boolean resultDialogShows() {
        // All three must hold: an AlertDialog is latest, it is showing, and its positive button is
        // visible with its parents. A dialog still being set up does not count.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isShown();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1500 rounds. Each round sleeps 10 ms of real time for background threads and
        // advances the paused main looper by 100 ms. So the wait allows about 15 s real and 150 s
        // of looper time.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so a condition that turned true in the last round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
