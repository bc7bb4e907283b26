/*
 * Drives the SDK's document screens through the sample app's settings screen, and sometimes
 * directly, in a Robolectric sandbox. It covers advanced capture, chip-card QR reading, the SDK's
 * own result screen, choosing the document, front-only reads and camera refusal. Each test posts a
 * document type and builds a fresh SelectVersionActivity with open. It then clicks an entry and
 * builds the started SDK screen with IdentityCheckTest.next. Pictures are fed to it with capture,
 * and finished waits for its result intent. portraitStep passes that intent back to the settings
 * screen, answers the portrait screen with fixed JSON and returns the result screen. Shared state
 * is the static gateway from AppHost.prepareDevice, the sticky EventBus event, and the select
 * field that every open replaces.
 */
package com.telviren.innovation.sample;

import static com.telviren.innovation.sample.IdentityCheckTest.capture;
import static com.telviren.innovation.sample.IdentityCheckTest.click;
import static com.telviren.innovation.sample.IdentityCheckTest.idle;
import static com.telviren.innovation.sample.IdentityCheckTest.next;
import static com.telviren.innovation.sample.IdentityCheckTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.innovation.sample.activity.ResultInfoActivity;
import com.telviren.innovation.sample.activity.SelectVersionActivity;
import com.telviren.innovation.sample.common.DocumentType;
import com.telviren.innovation.sample.common.SdkConfig;
import com.telviren.innovation.sample.model.TypeModel;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import kyc.enums.ProcessMode;
import stub.camera.CameraStandIn;
import stub.gateway.GatewayServer.Trait;

import app.ekyc.res.DrawableIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.ekyc.ui.HelpCardFragment;

/** The SDK's document modes as a host runs them: advanced capture, chip-card QR, own result screen, document choice, front only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentModesTest {

    /**
     * Two clearly different fills, so the front and rear captures are different pictures. picture
     * names its file after the colour's hex value, so each colour gets its own JPEG in the cache
     * directory.
     */
    private static final int RED = Color.rgb(200, 60, 60), GREEN = Color.rgb(60, 200, 60);
    /**
     * Envelope for the faked portrait results. For example, String.format(OK,
     * "{\"masked\":\"no\"}") yields {"message":"IDG-00000000","object":{"masked":"no"}}.
     */
    private static final String OK = "{\"message\":\"IDG-00000000\",\"object\":%s}";
    /**
     * The settings screen of the latest open call. portraitStep and the tests read results from it
     * and its started activities, so it must be set before them.
     */
    private SelectVersionActivity select;

    @Before
    public void setUp() {
        // Starts the servers only on the first call, because AppHost keeps them in static fields.
        // It still puts FaceApi.baseUrl back on the gateway every time. Camera permission is
        // granted here so the capture screens open without a prompt; the refusal test revokes it
        // itself.
        AppHost.prepareDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void advancedCaptureChecksEachSideThenThePortraitStepAndTheValidationTabCountsTheChecks() throws Exception {
        // Type 1 is the two-sided card here: both advanced tests capture a front and then a rear
        // for it.
        open(1);
        click(select, R.id.llFaceOval);
        // Builds the SDK screen that the click asked the settings screen to start for a result.
        Activity ocr = next(select);
        click(ocr, ResourceIds.btnUnderstand);
        // First capture is the front. The second one, with the other colour, is the rear.
        capture(ocr, picture(RED));
        capture(ocr, picture(GREEN));
        // Fails unless the screen finished with RESULT_OK within waitFor's limit.
        Intent result = finished(ocr);
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT"), result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("\"liveness\":\"success\""));
        assertTrue(result.getStringExtra("LIVENESS_CARD_REAR_RESULT"), result.getStringExtra("LIVENESS_CARD_REAR_RESULT").contains("\"liveness\":\"success\""));
        Activity info = portraitStep(ocr, result);
        TabLayout tabs = info.findViewById(R.id.tabResult);
        tabs.getTabAt(1).select();
        idle();
        // Selecting tab 1 needs an idle pass before its title can be read. The expected title is
        // the string resource formatted with "10/10".
        assertEquals(info.getString(R.string.title_validation_count, "10/10"), String.valueOf(tabs.getTabAt(1).getText()));
    }

    @Test
    public void chipCardQrIsReadFromTheCameraThenTheCardAndTheQrTabComparesThemAndALaterReadReturnsNoQr() throws Exception {
        // The same text is encoded into the QR picture and must come back unchanged, both in the
        // dialog and in QR_CODE_RESULT.
        String qr = "001090000001||NGUYEN VAN A|01011990|Nam|Ha Noi|01012021";
        open(0);
        click(select, R.id.llFaceOval);
        Activity ocr = next(select);
        click(ocr, ResourceIds.btnUnderstand);
        // Frames can only reach the screen once it has a preview surface attached, so this waits
        // for at least one surface before showing any picture.
        waitFor(() -> CameraStandIn.showSurfaces(ocr.getWindow().getDecorView()) > 0);
        // A plain picture with no code in it is shown for about 10 × 50 ms with idle passes; the
        // next assertion expects that no dialog opened in that time.
        CameraStandIn.show(picture(GREEN));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(null, ShadowDialog.getLatestDialog());
        CameraStandIn.show(qrPicture(qr));
        // The QR frame is read off the main thread, so this polls until the dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(qr, ((TextView) dialog.findViewById(ResourceIds.tvContent)).getText().toString());
        // Accepting the decoded text moves on to the card capture.
        dialog.findViewById(ResourceIds.btnAccept).performClick();
        capture(ocr, picture(RED));
        capture(ocr, picture(GREEN));
        Intent result = finished(ocr);
        assertEquals(qr, result.getStringExtra("QR_CODE_RESULT"));
        Activity info = portraitStep(ocr, result);
        TabLayout tabs = info.findViewById(R.id.tabResult);
        // With a QR read, the result screen has three tabs instead of two.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        idle();
        for (int id : new int[]{R.id.img_id_prob, R.id.img_name_prob, R.id.img_birth_day_prob}) {
            // For the id, name and birthday rows of the fragment tagged f2, each icon must come
            // from ic_correct, meaning the QR and the card agree.
            assertEquals(R.mipmap.ic_correct, shadowOf(((ImageView) ((FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("f2").requireView().findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        // A new settings screen with type 2 shows that a read done after the QR run returns no
        // QR_CODE_RESULT.
        open(2);
        click(select, R.id.llFaceOval);
        Activity passport = next(select);
        click(passport, ResourceIds.btnUnderstand);
        capture(passport, picture(RED));
        assertEquals(null, finished(passport).getStringExtra("QR_CODE_RESULT"));
    }

    @Test
    public void ownResultScreenShowsTheCardOrPassportAndItsExitOrBackReturnsTheResult() throws Exception {
        open(1);
        // llOcrFull makes the SDK show its own result screen before finishing.
        click(select, R.id.llOcrFull);
        Activity ocr = next(select);
        click(ocr, ResourceIds.btnUnderstand);
        capture(ocr, picture(RED));
        capture(ocr, picture(GREEN));
        // The result layout replaces the capture view only after the read returns, so btnExit is
        // polled for rather than read at once.
        waitFor(() -> ocr.findViewById(ResourceIds.btnExit) != null);
        assertEquals("001090000001", IdentityCheckTest.text(ocr, ResourceIds.tv_id));
        assertEquals("NGUYEN VAN A", IdentityCheckTest.text(ocr, ResourceIds.tv_name));
        click(ocr, ResourceIds.btnExit);
        Intent result = finished(ocr);
        assertTrue(result.getStringExtra("INFO_RESULT"), result.getStringExtra("INFO_RESULT").contains("001090000001"));
        // Both sides must come back with a non-empty hash.
        assertTrue(result.getStringExtra("HASH_FRONT").length() > 0 && result.getStringExtra("HASH_REAR").length() > 0);
        open(2);
        click(select, R.id.llOcrFull);
        Activity passport = next(select);
        click(passport, ResourceIds.btnUnderstand);
        capture(passport, picture(RED));
        waitFor(() -> passport.findViewById(ResourceIds.btnExit) != null);
        assertEquals("B1234567", IdentityCheckTest.text(passport, ResourceIds.tv_id_passport));
        // Back on the SDK's result screen must finish with the same RESULT_OK result that the Exit
        // button gives.
        passport.onBackPressed();
        assertTrue(finished(passport).getStringExtra("INFO_RESULT").contains("B1234567"));
    }

    @Test
    public void documentChoiceSetsThePassportShowsItsGuideThenItsCapture() throws Exception {
        // Built straight from sdkIntent with SELECT_DOCUMENT, no settings screen involved. The
        // intent says type 1, yet choosing the passport must change the type returned.
        AppCompatActivity ocr = Robolectric.buildActivity(VnptOcrActivity.class, sdkIntent(VnptOcrActivity.class, 1)
                .putExtra("SELECT_DOCUMENT", true)).setup().get();
        click(ocr, ResourceIds.llSelectPassport);
        FragmentManager fragments = ocr.getSupportFragmentManager();
        // After the choice only one fragment may stay, the guide, which is looked up by its tag.
        assertEquals(1, fragments.getFragments().size());
        HelpCardFragment guide = (HelpCardFragment) fragments.findFragmentByTag("UIFragment");
        assertEquals(DrawableIds.guide_hochieu, shadowOf(guide.helpImage.getDrawable()).getCreatedFromResId());
        click(ocr, ResourceIds.btnUnderstand);
        // One capture is enough: the passport has no rear step.
        capture(ocr, picture(RED));
        Intent result = finished(ocr);
        assertEquals(DocumentType.PASSPORT.getValue(), result.getIntExtra("DOCUMENT_TYPE", -1));
        assertTrue(result.getStringExtra("INFO_RESULT"), result.getStringExtra("INFO_RESULT").contains("B1234567"));
    }

    @Test
    public void frontOnlyReadSendsTheTypeCodeOfTheDocumentAndReturnsTheFront() throws Exception {
        // Type 4 is checked below to come back as DocumentType.DRIVER_LICENSE, through the
        // front-only entry.
        open(4);
        click(select, R.id.llOcrFront);
        Activity front = next(select);
        assertTrue(String.valueOf(front), front instanceof VnptFrontActivity);
        click(front, ResourceIds.btnUnderstand);
        capture(front, picture(RED));
        Intent result = finished(front);
        assertTrue(result.getStringExtra("INFO_RESULT"), result.getStringExtra("INFO_RESULT").contains("010123456789"));
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("\"liveness\":\"success\""));
        // The front hash is expected to be exactly 64 characters long.
        assertEquals(64, result.getStringExtra("HASH_FRONT").length());
        // FRONT_IMAGE is a file path; the file must exist and hold data.
        assertTrue(new File(result.getStringExtra("FRONT_IMAGE")).length() > 0);
        assertEquals(DocumentType.DRIVER_LICENSE.getValue(), result.getIntExtra("DOCUMENT_TYPE", -1));
    }

    @Test
    public void aCardReadListingNoWarningsReturnsTheCardFromTheFrontOnlyReadAndTheAdvancedCapture() throws Exception {
        // A grey picture is registered with the gateway under NO_WARNING. It is then used as the
        // only picture in the front-only read and as the rear in the advanced capture, and both
        // must still return the card.
        File card = picture(Color.rgb(60, 60, 60));
        AppHost.gateway.tell(card, Trait.NO_WARNING);
        open(1);
        click(select, R.id.llOcrFront);
        Activity front = next(select);
        click(front, ResourceIds.btnUnderstand);
        capture(front, card);
        assertTrue(finished(front).getStringExtra("INFO_RESULT").contains("001090000001"));
        open(1);
        click(select, R.id.llFaceOval);
        Activity ocr = next(select);
        click(ocr, ResourceIds.btnUnderstand);
        capture(ocr, picture(RED));
        capture(ocr, card);
        assertTrue(finished(ocr).getStringExtra("INFO_RESULT").contains("001090000001"));
    }

    @Test
    public void cameraRefusedShowsTheRationaleWhoseCancelFinishesOrTheSettingsWay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Denying the permission undoes the grant from setUp. With rationale set to true, opening
        // the capture screen shows the rationale dialog at once.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        open(1);
        click(select, R.id.llFaceOval);
        Activity ocr = next(select);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ocr.getString(StringIds.request_permission), shadowOf(rationale).getMessage().toString());
        // The negative button must finish the capture screen.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(ocr.isFinishing());
        // With no rationale to show, the front screen asks for the camera directly, so its request
        // can be answered by hand.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        Activity front = Robolectric.buildActivity(VnptFrontActivity.class, sdkIntent(VnptFrontActivity.class, 1)).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(front).getLastRequestedPermission().requestedPermissions[0]);
        // Answers that request with a denial, using the request code the test passes here.
        front.onRequestPermissionsResult(20190, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(front.getString(StringIds.request_permission_denied), shadowOf(denied).getMessage().toString());
        // The positive button on the denial dialog must open the app's details settings and finish
        // the screen.
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(front).getNextStartedActivity().getAction());
        assertTrue(front.isFinishing());
    }

    /** An intent with the extras the settings screen's hidden launchers send to the SDK's document screens. */
    private static Intent sdkIntent(Class<? extends Activity> screen, int documentType) {
        // Tokens and language come from SdkConfig's static fields, so they match what the settings
        // screen is configured with.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ACCESS_TOKEN", SdkConfig.accessToken)
                .putExtra("TOKEN_ID", SdkConfig.tokenId).putExtra("TOKEN_KEY", SdkConfig.tokenKey)
                .putExtra("DOCUMENT_TYPE", documentType).putExtra("CHALLENGE_CODE", "innovationcenter")
                .putExtra("CHECK_LIVENESS_CARD", true).putExtra("VALIDATE_POSTCODE", true).putExtra("LOGO", "logo.png")
                .putExtra("WIDTH_LOGO", 85).putExtra("HEIGHT_LOGO", 30).putExtra("LANGUAGE", SdkConfig.language);
    }

    /** Hands the document result to the settings screen, checks it starts the advanced portrait step, answers that step and returns the result screen. */
    private Activity portraitStep(Activity ocr, Intent result) throws Exception {
        // Passing ocr's own start intent lets Robolectric match this result to the request the
        // settings screen made.
        shadowOf(select).receiveResult(ocr.getIntent(), Activity.RESULT_OK, result);
        idle();
        ShadowActivity.IntentForResult portrait = shadowOf(select).getNextStartedActivityForResult();
        // The settings screen must start the portrait screen in ADVANCED mode. It must also pass
        // the front hash on as HASH_IMAGE_COMPARE.
        assertEquals(VnptPortraitActivity.class.getName(), portrait.intent.getComponent().getClassName());
        assertEquals(ProcessMode.ADVANCED.getValue(), portrait.intent.getIntExtra("VERSION_SDK", -1));
        assertEquals(result.getStringExtra("HASH_FRONT"), portrait.intent.getStringExtra("HASH_IMAGE_COMPARE"));
        // Instead of running the portrait screen, answers it with matching, live, unmasked results
        // in the OK envelope.
        shadowOf(select).receiveResult(portrait.intent, Activity.RESULT_OK, new Intent()
                .putExtra("COMPARE_RESULT", String.format(OK, "{\"msg\":\"MATCH\",\"result\":\"Khuon mat khop\",\"prob\":99.0}"))
                .putExtra("LIVENESS_RESULT", String.format(OK, "{\"liveness\":\"success\",\"is_eye_open\":\"yes\",\"blur_face\":\"no\"}"))
                .putExtra("MASKED_FACE_RESULT", String.format(OK, "{\"masked\":\"no\"}")));
        idle();
        // The settings screen starts the result screen on receiving the portrait result. next
        // builds it.
        Activity info = next(select);
        assertTrue(String.valueOf(info), info instanceof ResultInfoActivity);
        return info;
    }

    /** A camera picture showing the QR code of the text. */
    private static File qrPicture(String text) throws Exception {
        // A 240 × 240 module matrix of the text.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // Same 640 × 480 size as the plain pictures. White everywhere except where the code is
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Offsets 200 and 120 centre the code: (640 − 240) / 2 = 200 and (480 − 240) / 2 =
                // 120.
                bitmap.setPixel(200 + x, 120 + y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A fixed name, so each call overwrites the last QR picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void open(int documentType) {
        // The event is posted sticky and before the activity is built, so a subscriber that
        // registers while the screen is set up still receives the type.
        EventBus.getDefault().postSticky(new TypeModel(documentType, "type", 0, true));
        select = Robolectric.buildActivity(SelectVersionActivity.class).setup().get();
    }

    /** Lets the app's threads and main looper run until done says so (at most 5 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, so about 5 s of real time. Each idle also moves the looper
        // clock on by 2 s. On timeout it returns quietly, so callers must assert the condition
        // themselves.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Waits until the activity finishes and gives its result intent. */
    private static Intent finished(Activity activity) throws InterruptedException {
        waitFor(activity::isFinishing);
        // The assertion after waitFor turns a timeout into a readable failure.
        assertTrue("still open: " + activity, activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
