/*
 * Runs the portrait activity's advanced-compare, verify, add-face and camera-switch modes end to
 * end under Robolectric. Each test starts from AppHost.prepareDevice and a granted CAMERA
 * permission. Pictures are generated as flat-colour or banded JPEGs in the cache dir, and
 * AppHost.gateway.tell ties a file to a Trait before that file is used. The helpers share one
 * rhythm: click idles the main looper before and after, capture shows a picture then presses
 * capture and next, and finished polls until the activity closes with RESULT_OK.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.telviren.innovation.sample.AppHost;
import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.activity.ResultInfoActivity;
import com.telviren.innovation.sample.activity.SelectVersionActivity;
import com.telviren.innovation.sample.model.TypeModel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.ekyc.res.ResourceIds;
import app.ekyc.ui.Camera2Fragment;
import kyc.model.CustomerInformation;
import stub.camera.CameraStandIn;
import stub.camera.FaceFrames;
import stub.gateway.GatewayServer.Trait;

/** The portrait screen's other modes: advanced compare, verify a face, add a face, switch camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitModesTest {

    @Before
    public void setUp() {
        AppHost.prepareDevice();
        // Granted on the shadow application so camera permission checks in the activities succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * The settings screen's advanced identity check: the card read, then SdkLauncher.startPortrait: video guide skipped,
     * 3-D capture on the face camera, uploads, mask, 3-D liveness, compare with the front → COMPARE_RESULT,
     * LIVENESS_RESULT and MASKED_FACE_RESULT on the result screen; a face that is not live is returned as such.
     */
    @Test
    public void advancedCompareReturnsCompareLivenessAndMaskToTheResultScreen() throws Exception {
        Activity screen = advancedCompare(new File(PortraitModesTest.class.getResource("/face/face.jpg").toURI()));
        // The compare text on the result screen and the three JSON entries in RESULT_INFO_OBJECT
        // are checked separately; each entry is JSON text nested in the info object, hence the
        // second parse.
        assertEquals("Khuon mat khop", ((TextView) screen.findViewById(R.id.tv_compare_result)).getText().toString());
        JSONObject info = new JSONObject(screen.getIntent().getStringExtra("RESULT_INFO_OBJECT"));
        assertEquals("MATCH", new JSONObject(info.getString("compare_result")).getJSONObject("object").getString("msg"));
        assertEquals("success", new JSONObject(info.getString("liveness_result")).getJSONObject("object").getString("liveness"));
        assertEquals("no", new JSONObject(info.getString("mask_face_result")).getJSONObject("object").getString("masked"));

        // A banded picture rather than a flat one is used for the not-live face.
        File spoof = bands(Color.rgb(160, 100, 40), Color.rgb(200, 140, 80));
        // tell must come before the run, so the gateway already knows this file when it is
        // uploaded.
        AppHost.gateway.tell(spoof, Trait.NOT_LIVE);
        // The whole advanced path runs again from a new settings screen; only the liveness answer
        // is expected to change.
        info = new JSONObject(advancedCompare(spoof).getIntent().getStringExtra("RESULT_INFO_OBJECT"));
        assertEquals("failure", new JSONObject(info.getString("liveness_result")).getJSONObject("object").getString("liveness"));
    }

    /** Runs the settings screen's advanced check with the face camera showing the picture; returns the result screen. */
    private static Activity advancedCompare(File face) throws Exception {
        // A sticky post stays in EventBus and is handed to subscribers that register later; the
        // settings screen is built only after it.
        EventBus.getDefault().postSticky(new TypeModel(1, "type", 0, true));
        SelectVersionActivity select = Robolectric.buildActivity(SelectVersionActivity.class).setup().get();
        click(select, R.id.llFaceOval);
        // The first activity started for a result is the card reader; btnUnderstand passes its
        // guide.
        Activity ocr = started(select);
        click(ocr, ResourceIds.btnUnderstand);
        // Two captures in different colours, one per card side, so the two images differ.
        capture(ocr, picture(Color.rgb(200, 60, 60)));
        capture(ocr, picture(Color.rgb(60, 200, 60)));
        finished(ocr);
        // Results are delivered by hand; the idle that follows lets the settings screen react and
        // start the portrait screen.
        shadowOf(select).receiveResult(ocr.getIntent(), Activity.RESULT_OK, shadowOf(ocr).getResultIntent());
        idle();
        // The face picture must be set before the portrait activity is built two lines down.
        FaceFrames.show(face);
        Activity portrait = started(select);
        // 2 is ProcessMode.ADVANCED's value.
        assertEquals(2, portrait.getIntent().getIntExtra("VERSION_SDK", 0));
        click(portrait, ResourceIds.llSkipVideo);
        FaceFrames.attach(portrait);
        finished(portrait);
        shadowOf(select).receiveResult(portrait.getIntent(), Activity.RESULT_OK, shadowOf(portrait).getResultIntent());
        Intent shown = shadowOf(select).getNextStartedActivity();
        assertEquals(ResultInfoActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(ResultInfoActivity.class, shown).setup().get();
    }

    /** The activity the screen started for a result, opened. */
    private static Activity started(Activity from) throws ClassNotFoundException {
        // Builds whatever activity class the intent names, so one helper serves both the card
        // reader and the portrait screen.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** SelectVersionActivity's verify dialog (basic): portrait → upload → face-service verify → ENCODE_RESULT. */
    @Test
    public void verifyFaceReturnsTheFaceServiceAnswerAndAnotherPersonIsNoMatch() throws Exception {
        // VERSION_SDK 1 is ProcessMode.STANDARD's value; this one intent is launched twice, with
        // only the picture changing.
        Intent verify = withTokens().putExtra("VERSION_SDK", 1).putExtra("VERIFY_ID", "001090000001")
                .putExtra("ID_TYPE", "CCCD").putExtra("VERIFY_FACE_FLOW", true).putExtra("CHECK_MASKED_FACE", true)
                .putExtra("LIVENESS_ADVANCED", true).putExtra("USE_DIFFERENT_SERVER", false);
        Intent result = portrait(verify, picture(Color.rgb(60, 60, 200)));
        // The ENCODE_RESULT text doubles as the assertion message, so a failure shows the whole
        // reply.
        assertTrue(result.getStringExtra("ENCODE_RESULT"), result.getStringExtra("ENCODE_RESULT").contains("\"msg\":\"MATCH\""));

        File other = picture(Color.rgb(200, 60, 200));
        AppHost.gateway.tell(other, Trait.OTHER_PERSON);
        // Only the Trait told to the gateway for this file differs, and it turns MATCH into
        // NOMATCH.
        assertTrue(portrait(verify, other).getStringExtra("ENCODE_RESULT").contains("\"msg\":\"NOMATCH\""));
    }

    /** SelectVersionActivity.startAddFaceFlow (basic): compare, liveness and mask pass → face-service add → REGISTER_RESULT. */
    @Test
    public void addFaceRegistersOnlyWhenCompareLivenessAndMaskPass() throws Exception {
        Intent added = portrait(addFace(), picture(Color.rgb(60, 60, 200)));
        assertTrue(added.getStringExtra("COMPARE_RESULT"), added.getStringExtra("COMPARE_RESULT").contains("\"msg\":\"MATCH\""));
        assertTrue(added.getStringExtra("REGISTER_RESULT"), added.getStringExtra("REGISTER_RESULT").contains("IDG-00000000"));

        // The arrays pair up by index. Each failing case has its own colour, and therefore its own
        // file name. Color.rgb(120,120,120) becomes ff787878.jpg, which no other picture here
        // shares.
        Trait[] fails = {Trait.OTHER_PERSON, Trait.NOT_LIVE, Trait.MASKED};
        int[] colours = {Color.rgb(200, 60, 200), Color.rgb(120, 120, 120), Color.rgb(60, 200, 200)};
        for (int i = 0; i < fails.length; i++) {
            File face = picture(colours[i]);
            AppHost.gateway.tell(face, fails[i]);
            // One failed check of compare, liveness or mask leaves REGISTER_RESULT empty; the
            // Trait name labels which case broke.
            assertEquals(fails[i].name(), "", portrait(addFace(), face).getStringExtra("REGISTER_RESULT"));
        }
    }

    /** The portrait screen's switch button opens the other camera, and again the first. */
    @Test
    public void switchButtonOpensTheOtherCamera() throws Exception {
        Intent compare = withTokens().putExtra("SHOW_SWITCH", true).putExtra("COMPARE_FLOW", true)
                .putExtra("HASH_IMAGE_COMPARE", "hash").putExtra("CHECK_MASKED_FACE", true).putExtra("VERSION_SDK", 1);
        VnptPortraitActivity activity = Robolectric.buildActivity(VnptPortraitActivity.class, compare).setup().get();
        idle();
        // Cameras are supplied once the activity exists and its first idle has run.
        CameraStandIn.cameras(activity);
        // CAMERA_FOR_PORTRAIT 1 from withTokens equals CameraFacing.FRONT's value, so the first
        // camera opened is id 1; each switch flips between 1 and 0.
        assertEquals("1", openCamera(activity));
        click(activity, ResourceIds.btnSwitchCamera);
        assertEquals("0", openCamera(activity));
        click(activity, ResourceIds.btnSwitchCamera);
        assertEquals("1", openCamera(activity));
    }

    /** The id of the camera the document camera shows, once it has opened it and its preview runs. */
    private static String openCamera(VnptPortraitActivity activity) throws InterruptedException {
        Camera2Fragment camera = activity.camera2Fragment;
        // Waits up to 100 rounds of 20 ms sleep plus a 2 s idle, until there is a device and a
        // session on that same device. A session left over from the previous camera does not
        // satisfy it.
        for (int i = 0; i < 100 && !(camera.cameraDevice != null && camera.captureSession != null
                && camera.captureSession.getDevice() == camera.cameraDevice); i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(camera.captureSession);
        assertEquals(camera.cameraDevice, camera.captureSession.getDevice());
        return camera.cameraDevice.getId();
    }

    /** The add-face launch with the identity card compared against the uploaded front, its URLs those of the gateway. */
    private static Intent addFace() throws Exception {
        // hold gives the front picture to the gateway and returns the value used as
        // HASH_IMAGE_COMPARE below.
        String front = AppHost.gateway.hold(picture(Color.rgb(200, 60, 60)));
        CustomerInformation customer = new CustomerInformation();
        customer.setCardId("001090000001");
        customer.setFullname("NGUYEN VAN A");
        String url = AppHost.gateway.url();
        // USE_DIFFERENT_SERVER true comes with explicit URL_* extras, all built from the gateway's
        // url.
        return withTokens().putExtra("DOCUMENT_TYPE", 1).putExtra("VERSION_SDK", 1).putExtra("ADD_FACE_FLOW", true)
                .putExtra("COMPARE_FLOW", true).putExtra("HASH_IMAGE_COMPARE", front).putExtra("UNIT_ADD_FACE", "test1")
                .putExtra("CHECK_MASKED_FACE", true).putExtra("LIVENESS_ADVANCED", true).putExtra("LIVENESS_STANDARD", true)
                .putExtra("CUSTOMER_INFO", customer.toJsonString()).putExtra("USE_DIFFERENT_SERVER", true)
                .putExtra("ADD_FACE_TITLE", "TEST_PARTNER").putExtra("URL_UPLOAD_IMAGE", url + "/file-service/v1/addFile")
                .putExtra("URL_COMPARE", url + "/ai/v1/face/compare").putExtra("URL_LIVENESS", url + "/ai/v1/face/liveness")
                .putExtra("URL_ADD_FACE", url + "/face-service/face/add").putExtra("URL_CHECK_MASKED_FACE", url + "/ai/v1/face/mask");
    }

    private static Intent withTokens() {
        // Base extras for every launch; callers add the mode flags on top.
        return new Intent(RuntimeEnvironment.getApplication(), VnptPortraitActivity.class).putExtra("ACCESS_TOKEN", "bearer access")
                .putExtra("TOKEN_ID", "id").putExtra("TOKEN_KEY", "key").putExtra("CAMERA_FOR_PORTRAIT", 1)
                .putExtra("CHALLENGE_CODE", "innovationcenter").putExtra("LANGUAGE", "vi");
    }

    /** Opens the portrait screen, passes its guide, captures the face and returns the result it finishes with. */
    private static Intent portrait(Intent intent, File face) throws Exception {
        Activity activity = Robolectric.buildActivity(VnptPortraitActivity.class, intent).setup().get();
        click(activity, ResourceIds.btnUnderstand);
        capture(activity, face);
        finished(activity);
        return shadowOf(activity).getResultIntent();
    }

    private static void capture(Activity activity, File picture) {
        // The picture is shown before the capture click so the capture takes this frame.
        CameraStandIn.show(picture);
        click(activity, ResourceIds.btnCapture);
        click(activity, ResourceIds.btnNext);
    }

    /** Waits until the activity finishes with a result. */
    private static void finished(Activity activity) throws InterruptedException {
        // Up to 300 rounds of 50 ms sleep plus a 2 s idle: about 15 s real and 600 s of looper
        // time.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("still open", activity.isFinishing());
        // Finishing alone is not enough; the result code must also be RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A picture of horizontal bands of two colours (a frame with contrast, whose mean colour any large part keeps). */
    private static File bands(int colour, int other) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colour);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(other);
        // Bands 16 px tall every 32 px give 15 bands, covering 240 of the 480 rows.
        for (int y = 0; y < 480; y += 32) {
            canvas.drawRect(0, y, 640, y + 16, paint);
        }
        // The bands prefix keeps this file apart from the one picture writes for the same colour.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bands" + Integer.toHexString(colour) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File picture(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        // Named by the colour's ARGB hex, so Color.rgb(60,60,200) writes ff3c3cc8.jpg, and a
        // second call with the same colour overwrites that file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), Integer.toHexString(colour) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void click(Activity activity, int id) {
        // Idling first lets queued work such as fragment commits run so the view exists; idling
        // after runs what the click set off.
        idle();
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Moves the paused main looper's clock on by 2 s, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
