package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ekyc.camera.HelpVideoFragment2;
import app.ekyc.res.ResourceIds;
import app.ekyc.ui.HelpCardFragment;

/** Each SDK activity, started with the extras its callers send, shows its first screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    @Test
    public void eachActivityOpensItsFirstScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // SdkLauncher.startOcr: identity card, ADVANCED, guide first (SHOW_DIALOG_SUPPORT).
        Intent ocr = withTokens(new Intent(RuntimeEnvironment.getApplication(), VnptOcrActivity.class))
                .putExtra("ENABLE_SCAN_QR_CCGC", 0).putExtra("DOCUMENT_TYPE", 1).putExtra("VERSION_SDK", 2)
                .putExtra("SHOW_DIALOG_SUPPORT", true).putExtra("CAMERA_FOR_PORTRAIT", 1).putExtra("CHECK_MASKED_FACE", true)
                .putExtra("CHECK_LIVENESS_CARD", true).putExtra("LIVENESS_FACE", true).putExtra("CALL_ADD_FACE", false)
                .putExtra("VALIDATE_POSTCODE", true).putExtra("ENABLE_GOT_IT", false);
        assertTrue(firstScreen(VnptOcrActivity.class, ocr) instanceof HelpCardFragment);

        // SelectVersionActivity.startOcrFrontActivity: passport, logo 85x30, guide first by default.
        Intent front = withTokens(new Intent(RuntimeEnvironment.getApplication(), VnptFrontActivity.class))
                .putExtra("DOCUMENT_TYPE", 2).putExtra("CHECK_LIVENESS_CARD", true).putExtra("USE_DIFFERENT_SERVER", false)
                .putExtra("CHANGE_THEME", false).putExtra("LOGO", "logo.png").putExtra("VALIDATE_POSTCODE", true)
                .putExtra("WIDTH_LOGO", 85).putExtra("HEIGHT_LOGO", 30);
        assertTrue(firstScreen(VnptFrontActivity.class, front) instanceof HelpCardFragment);

        // SdkLauncher.startPortrait: ADVANCED liveness, the oval help video first.
        Intent portrait = withTokens(new Intent(RuntimeEnvironment.getApplication(), VnptPortraitActivity.class))
                .putExtra("SHOW_SWITCH", false).putExtra("SHOW_DIALOG_SUPPORT", true).putExtra("CAMERA_FOR_PORTRAIT", 1)
                .putExtra("CHECK_MASKED_FACE", true).putExtra("COMPARE_FLOW", true).putExtra("HASH_IMAGE_COMPARE", "hash")
                .putExtra("LIVENESS_FACE", true).putExtra("ENABLE_GOT_IT", false).putExtra("VERSION_SDK", 2)
                .putExtra("LIVENESS_ADVANCED", true);
        assertTrue(firstScreen(VnptPortraitActivity.class, portrait) instanceof HelpVideoFragment2);
    }

    private static Intent withTokens(Intent intent) {
        return intent.putExtra("ACCESS_TOKEN", "access").putExtra("TOKEN_ID", "id").putExtra("TOKEN_KEY", "key")
                .putExtra("CHALLENGE_CODE", "challenge").putExtra("LANGUAGE", "vi");
    }

    private static Fragment firstScreen(Class<? extends FragmentActivity> type, Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(ResourceIds.uiContainer);
    }
}
