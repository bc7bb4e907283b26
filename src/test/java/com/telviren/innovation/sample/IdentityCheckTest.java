package com.telviren.innovation.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.telviren.innovation.sample.activity.SelectVersionActivity;
import com.telviren.innovation.sample.model.TypeModel;

import java.io.File;
import java.io.FileOutputStream;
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

import app.ekyc.res.ResourceIds;
import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityCheckTest {

    private SelectVersionActivity select;

    @Before
    public void setUp() {
        AppHost.prepareDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void identityCard() throws Exception {
        open(1);
        click(select, com.telviren.innovation.sample.R.id.img_select_basic);
        Activity ocr = next();
        click(ocr, ResourceIds.btnUnderstand);
        capture(ocr, picture("front", Color.rgb(200, 60, 60)), ResourceIds.btnCapture);
        capture(ocr, picture("rear", Color.rgb(60, 200, 60)), ResourceIds.btnCapture);
        Activity portrait = back(ocr);
        capture(portrait, picture("face", Color.rgb(60, 60, 200)), ResourceIds.btnCapture);
        Activity result = back(portrait);
        System.out.println("result: " + result);
        AppHost.printTexts(result.getWindow().getDecorView(), "  ");
    }

    private void open(int documentType) {
        EventBus.getDefault().postSticky(new TypeModel(documentType, "type", 0, true));
        select = Robolectric.buildActivity(SelectVersionActivity.class).setup().get();
    }

    private File picture(String name, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void capture(Activity activity, File picture, int button) {
        CameraStandIn.show(picture);
        click(activity, button);
        click(activity, ResourceIds.btnNext);
    }

    private static void click(Activity activity, int id) {
        idle();
        View view = activity.findViewById(id);
        System.out.println("click " + activity.getResources().getResourceEntryName(id) + " -> " + view);
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The activity the given one started last, created as the system would. */
    private static Activity next(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        try {
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity next() {
        return next(select);
    }

    /** Waits until the activity finishes, hands its result to the settings screen and returns what that starts. */
    private Activity back(Activity finished) throws InterruptedException {
        await(finished::isFinishing);
        ShadowActivity.IntentForResult started = null;
        shadowOf(select).receiveResult(finishedIntent(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
        return shadowOf(select).peekNextStartedActivity() == null ? null : next();
    }

    private static Intent finishedIntent(Activity finished) {
        return finished.getIntent();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
