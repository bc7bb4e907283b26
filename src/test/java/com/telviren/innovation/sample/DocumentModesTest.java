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
import android.graphics.Color;

import com.google.android.material.tabs.TabLayout;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.innovation.sample.activity.ResultInfoActivity;
import com.telviren.innovation.sample.activity.SelectVersionActivity;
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

import app.ekyc.res.ResourceIds;

/** The SDK's document modes as a host runs them: advanced capture, chip-card QR, own result screen, document choice, front only (issue 9). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentModesTest {

    private static final int RED = Color.rgb(200, 60, 60), GREEN = Color.rgb(60, 200, 60);
    private static final String OK = "{\"message\":\"IDG-00000000\",\"object\":%s}";
    private SelectVersionActivity select;

    @Before
    public void setUp() {
        AppHost.prepareDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void advancedCaptureChecksEachSideThenThePortraitStepAndTheValidationTabCountsTheChecks() throws Exception {
        open(1);
        click(select, R.id.llFaceOval);
        Activity ocr = next(select);
        click(ocr, ResourceIds.btnUnderstand);
        capture(ocr, picture(RED));
        capture(ocr, picture(GREEN));
        Intent result = finished(ocr);
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT"), result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("\"liveness\":\"success\""));
        assertTrue(result.getStringExtra("LIVENESS_CARD_REAR_RESULT"), result.getStringExtra("LIVENESS_CARD_REAR_RESULT").contains("\"liveness\":\"success\""));
        shadowOf(select).receiveResult(ocr.getIntent(), Activity.RESULT_OK, result);
        idle();
        ShadowActivity.IntentForResult portrait = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(VnptPortraitActivity.class.getName(), portrait.intent.getComponent().getClassName());
        assertEquals(result.getStringExtra("HASH_FRONT"), portrait.intent.getStringExtra("HASH_IMAGE_COMPARE"));
        shadowOf(select).receiveResult(portrait.intent, Activity.RESULT_OK, new Intent()
                .putExtra("COMPARE_RESULT", String.format(OK, "{\"msg\":\"MATCH\",\"result\":\"Khuon mat khop\",\"prob\":99.0}"))
                .putExtra("LIVENESS_RESULT", String.format(OK, "{\"liveness\":\"success\",\"is_eye_open\":\"yes\",\"blur_face\":\"no\"}"))
                .putExtra("MASKED_FACE_RESULT", String.format(OK, "{\"masked\":\"no\"}")));
        idle();
        Activity info = next(select);
        assertTrue(String.valueOf(info), info instanceof ResultInfoActivity);
        TabLayout tabs = info.findViewById(R.id.tabResult);
        tabs.getTabAt(1).select();
        idle();
        assertEquals(info.getString(R.string.title_validation_count, "10/10"), String.valueOf(tabs.getTabAt(1).getText()));
    }

    private void open(int documentType) {
        EventBus.getDefault().postSticky(new TypeModel(documentType, "type", 0, true));
        select = Robolectric.buildActivity(SelectVersionActivity.class).setup().get();
    }

    /** Waits until the activity finishes and gives its result intent. */
    private static Intent finished(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("still open: " + activity, activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
