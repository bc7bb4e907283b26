/*
 * Runs the settings screen's basic identity check end to end in a Robolectric sandbox: document
 * capture, read, portrait capture, compare and result screen. The tests also cover a refused read,
 * an unreachable gateway, Back on a capture screen and a face that does not match or is masked.
 * documentStep opens the settings screen for a document type and captures the pictures. back then
 * waits for the SDK screen to finish, hands its result to the settings screen and builds whatever
 * that starts next. faceStep repeats this for the portrait and expects the result screen. The
 * static helpers picture, capture, click, idle, next and text are shared with DocumentModesTest.
 */
package com.telviren.innovation.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.innovation.sample.activity.ResultInfoActivity;
import com.telviren.innovation.sample.activity.SelectVersionActivity;
import com.telviren.innovation.sample.common.SdkConfig;
import com.telviren.innovation.sample.model.ResultInfo;
import com.telviren.innovation.sample.model.TypeModel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.ekyc.res.ResourceIds;
import app.face.service.FaceApi;
import stub.camera.CameraStandIn;
import stub.gateway.GatewayServer.Trait;

/** The settings screen's basic identity check: document capture, read, portrait compare, result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityCheckTest {

    /**
     * Distinct fills, so the result screen's front, rear and portrait images can each be traced to
     * their capture by colour.
     */
    private static final int RED = Color.rgb(200, 60, 60), GREEN = Color.rgb(60, 200, 60), BLUE = Color.rgb(60, 60, 200);
    private SelectVersionActivity select;

    @Before
    public void setUp() {
        // Starts the servers once and resets FaceApi.baseUrl. The test that redirects it restores
        // it itself as well.
        AppHost.prepareDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void identityCardFrontAndRearThenPortraitShowTheCardOnTheResultScreen() throws Exception {
        // Type 1 takes a red front and a green rear, then a blue portrait.
        Activity result = faceStep(documentStep(1, picture(RED), picture(GREEN)), picture(BLUE));
        assertEquals("001090000001", text(result, R.id.tv_id));
        assertEquals("NGUYEN VAN A", text(result, R.id.tv_name));
        assertEquals("Khuon mat khop", text(result, R.id.tv_compare_result));
        assertEquals(R.mipmap.ic_correct, icon(result, R.id.img_name_prob));
        // The images are JPEGs, so their colours are compared within a tolerance rather than
        // exactly.
        assertColour(RED, result, R.id.imgFront);
        assertColour(GREEN, result, R.id.imgRear);
        assertColour(BLUE, result, R.id.imgPortrait);
        assertColour(BLUE, result, R.id.imgPreviewPortrait);
        // Rebuilds the result screen from the same RESULT_INFO_OBJECT with birth_day removed from
        // the read. The name must still show without it.
        ResultInfo info = new Gson().fromJson(result.getIntent().getStringExtra("RESULT_INFO_OBJECT"), ResultInfo.class);
        JsonObject read = JsonParser.parseString(info.getInfo_result()).getAsJsonObject();
        read.getAsJsonObject("object").remove("birth_day");
        info.setInfo_result(read.toString());
        Activity noBirthDay = Robolectric.buildActivity(ResultInfoActivity.class,
                new Intent().putExtra("RESULT_INFO_OBJECT", new Gson().toJson(info))).setup().get();
        assertEquals("NGUYEN VAN A", text(noBirthDay, R.id.tv_name));
    }

    @Test
    public void passportAndDriverLicenceTakeTheFrontOnly() throws Exception {
        // matchThreshold is static, so it is set to 0.995 only inside this try. The finally block
        // puts back 0.93, so later tests read that value. With the higher threshold the passport's
        // name icon is expected to be ic_not_correct.
        SdkConfig.matchThreshold = 0.995;
        try {
            Activity passport = faceStep(documentStep(2, picture(RED), null), picture(BLUE));
            assertEquals("B1234567", text(passport, R.id.tv_id_passport));
            assertEquals(R.mipmap.ic_not_correct, icon(passport, R.id.img_name_passport_prob));
            Activity driver = faceStep(documentStep(4, picture(RED), null), picture(BLUE));
            assertEquals("010123456789", text(driver, R.id.tv_id_driver));
        } finally {
            SdkConfig.matchThreshold = 0.93;
        }
    }

    @Test
    public void readRefusedOrGatewayUnreachableOpensTheRetryDialogWhoseAcceptCapturesAgain() throws Exception {
        File unreadable = picture(Color.rgb(200, 200, 60));
        // Registers the yellow picture with the gateway as UNREADABLE. Used as the rear, it makes
        // the settings screen start nothing after the read, so documentStep returns null.
        AppHost.gateway.tell(unreadable, Trait.UNREADABLE);
        assertNull(documentStep(1, picture(RED), unreadable));
        retryDialogCapturesAgain();
        String url = FaceApi.baseUrl;
        // Binding port 0 takes a free port. The socket is closed at once, so the URL points at a
        // port with no server on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            FaceApi.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            assertNull(documentStep(1, picture(RED), picture(GREEN)));
        } finally {
            // Restored in finally, so a failure here does not leave later tests on the closed
            // port.
            FaceApi.baseUrl = url;
        }
        // The unreachable gateway must lead to the same retry dialog as the refused read.
        retryDialogCapturesAgain();
    }

    @Test
    public void backOnACaptureScreenAsksAndYesReturnsWithoutResult() throws Exception {
        open(1);
        click(select, R.id.img_select_basic);
        Activity ocr = next(select);
        // Back asks before leaving; the dialog's positive button is pressed on the next line.
        ocr.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings screen starts nothing after the cancelled capture, so back returns null.
        assertNull(back(ocr));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ocr).getResultCode());
        // The settings screen stays open and the question dialog is gone.
        assertTrue(!select.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void comparedWithAnotherPersonOrAMaskTheResultSaysSo() throws Exception {
        // Two more colours, registered so the gateway treats one face as another person and the
        // other as masked.
        File other = picture(Color.rgb(200, 60, 200)), masked = picture(Color.rgb(60, 200, 200));
        AppHost.gateway.tell(other, Trait.OTHER_PERSON);
        AppHost.gateway.tell(masked, Trait.MASKED);
        Activity noMatch = faceStep(documentStep(1, picture(RED), picture(GREEN)), other);
        assertEquals("Khuon mat khong khop", text(noMatch, R.id.tv_compare_result));
        Activity mask = faceStep(documentStep(1, picture(RED), picture(GREEN)), masked);
        // The mask result is only checked in the result data passed to the screen, not on the
        // screen itself.
        ResultInfo info = new Gson().fromJson(mask.getIntent().getStringExtra("RESULT_INFO_OBJECT"), ResultInfo.class);
        assertTrue(info.getMask_face_result(), info.getMask_face_result().contains("\"masked\":\"yes\""));
    }

    /** Basic entry for the document type; captures front (and rear for a card) and returns what the settings screen starts then. */
    private Activity documentStep(int documentType, File front, File rear) throws Exception {
        open(documentType);
        click(select, R.id.img_select_basic);
        Activity ocr = next(select);
        click(ocr, ResourceIds.btnUnderstand);
        capture(ocr, front);
        // A null rear means a front-only document.
        if (rear != null) {
            capture(ocr, rear);
        }
        // Returns what the settings screen starts on receiving the result: the portrait screen, or
        // null when it shows the retry dialog instead.
        return back(ocr);
    }

    /** Captures the portrait on the compare screen and returns the result screen. */
    private Activity faceStep(Activity portrait, File face) throws Exception {
        capture(portrait, face);
        Activity result = back(portrait);
        assertTrue(String.valueOf(result), result instanceof ResultInfoActivity);
        return result;
    }

    private void retryDialogCapturesAgain() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(select.getString(R.string.ask_try_again), ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.btnAccept).performClick();
        // Accepting must start the capture screen again for a result.
        assertEquals(VnptOcrActivity.class.getName(), shadowOf(select).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private void open(int documentType) {
        EventBus.getDefault().postSticky(new TypeModel(documentType, "type", 0, true));
        select = Robolectric.buildActivity(SelectVersionActivity.class).setup().get();
    }

    static File picture(int colour) throws Exception {
        // 640 × 480, filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        // The name is the colour in hex, e.g. rgb(200, 60, 60) gives ffc83c3c.jpg, so the same
        // colour reuses and overwrites one file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), Integer.toHexString(colour) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void capture(Activity activity, File picture) {
        // The picture is handed to CameraStandIn.show before Capture, then Next accepts the shot.
        CameraStandIn.show(picture);
        click(activity, ResourceIds.btnCapture);
        click(activity, ResourceIds.btnNext);
    }

    static void click(Activity activity, int id) {
        // The idle before the click lets pending layout and fragment work finish so the view
        // exists. The idle after it runs what the click posted.
        idle();
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        // Runs main-looper tasks due within the next 2 s of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static Activity next(Activity from) throws ClassNotFoundException {
        // Consumes the oldest start-for-result that the activity recorded, so each call returns a
        // different started screen. It returns null when nothing was started.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Waits until the activity finishes, hands its result to the settings screen and returns what that starts, or null. */
    private Activity back(Activity finished) throws Exception {
        // Up to 200 × 50 ms, about 10 s, since reads and compares run off the main thread.
        for (int i = 0; i < 200 && !finished.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("still open: " + finished, finished.isFinishing());
        // Hands over the finished screen's own start intent, code and data, so the settings
        // screen's result handler runs as it would after a real return.
        shadowOf(select).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
        return next(select);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertColour(int expected, Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Draws the drawable at its own size and samples the centre pixel. The sum of the three
        // channel differences must stay under 30. For example, a read of (195, 62, 58) against RED
        // (200, 60, 60) gives 5 + 2 + 2 = 9 and passes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected))
                + Math.abs(Color.blue(pixel) - Color.blue(expected)) < 30);
    }
}
