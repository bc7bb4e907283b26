/*
 * Builds intents for the SDK's card OCR and portrait capture screens and starts them with
 * startActivityForResult, so each outcome returns to the caller's onActivityResult under the given
 * requestCode. Every intent copies the access token, token id, token key and language from
 * SdkConfig, so those must be set before launching. The two OCR launchers also write the chosen
 * card variant, QR flag and process mode back into SdkConfig for later code to read. Extra keys
 * are plain string literals, so a misspelt key just sends an extra under a name the screen does
 * not look for.
 */
package com.telviren.innovation.sample.common;

import android.app.Activity;
import android.content.Intent;

import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import kyc.enums.CameraFacing;
import app.ekyc.enums.CardVariant;
import kyc.enums.ProcessMode;

public class SdkLauncher {

    /**
     * Opens face capture in compare flow with advanced process mode and liveness checks, comparing
     * against SdkConfig.hashImageCompare; any exception while building or starting is printed and
     * swallowed, so the caller then gets no result callback.
     */
    public static void startPortrait(final Activity activity, final int requestCode, String challengeCode) {
        try {
            Intent portraitIntent = new Intent(activity, VnptPortraitActivity.class);
            portraitIntent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
            portraitIntent.putExtra("TOKEN_ID", SdkConfig.tokenId);
            portraitIntent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);

            portraitIntent.putExtra("SHOW_SWITCH", false);
            portraitIntent.putExtra("SHOW_DIALOG_SUPPORT", true);
            portraitIntent.putExtra("CAMERA_FOR_PORTRAIT", CameraFacing.FRONT.getValue());
            portraitIntent.putExtra("CHECK_MASKED_FACE", true);
            portraitIntent.putExtra("COMPARE_FLOW", true);
            portraitIntent.putExtra("HASH_IMAGE_COMPARE", SdkConfig.hashImageCompare);

            portraitIntent.putExtra("LIVENESS_FACE", true);
            portraitIntent.putExtra("ENABLE_GOT_IT", false);
            portraitIntent.putExtra("CHALLENGE_CODE", challengeCode);

            portraitIntent.putExtra("VERSION_SDK", ProcessMode.ADVANCED.getValue());

            portraitIntent.putExtra("LIVENESS_ADVANCED", true);
            portraitIntent.putExtra("LANGUAGE", SdkConfig.language);

            activity.startActivityForResult(portraitIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens card OCR in advanced mode with card and face liveness checks; unlike the other
     * launchers it has no try block, so a failure to start the screen propagates to the caller.
     */
    public static void startOcr(final Activity activity, int documentType, final int requestCode, String challengeCode, int enableScanQr) {
        Intent cardIntent = new Intent(activity, VnptOcrActivity.class);
        cardIntent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
        cardIntent.putExtra("TOKEN_ID", SdkConfig.tokenId);
        cardIntent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);
        // Set to CCGC up front and replaced in the else branch, so after the branch it is CCGC
        // only when documentType is 0.
        SdkConfig.identityType = CardVariant.CCGC.getValue();
        //CCGCの場合は、CCGCタイプをTYPE_IDENTITYによって渡す必要があります。
        if (documentType == 0) {
            // documentType 0 selects CCGC: it goes out as TYPE_IDENTITY and DOCUMENT_TYPE becomes
            // 1 (IDENTITY_CARD); for example 2 passes through as 2 with no TYPE_IDENTITY.
            cardIntent.putExtra("TYPE_IDENTITY", CardVariant.CCGC.getValue());
            documentType = DocumentType.IDENTITY_CARD.getValue();
        } else {
            SdkConfig.identityType =  CardVariant.CMT_CCCD.getValue();
        }
        // Stored in SdkConfig as well as sent, so code reading SdkConfig after the launch sees the
        // same flag.
        SdkConfig.enableScanQrCcgc = enableScanQr;
        cardIntent.putExtra("ENABLE_SCAN_QR_CCGC", enableScanQr);
        cardIntent.putExtra("DOCUMENT_TYPE", documentType);

        // Kept equal to the VERSION_SDK extra on the next line so SdkConfig records the mode of
        // this launch.
        SdkConfig.sdkVersion = ProcessMode.ADVANCED.getValue();
        cardIntent.putExtra("VERSION_SDK", ProcessMode.ADVANCED.getValue());
        cardIntent.putExtra("SHOW_DIALOG_SUPPORT", true);
        cardIntent.putExtra("CAMERA_FOR_PORTRAIT", CameraFacing.FRONT.getValue());
        cardIntent.putExtra("CHECK_MASKED_FACE", true);

        //カード画像が作成されているかどうかを判断
        cardIntent.putExtra("CHECK_LIVENESS_CARD", true);

        cardIntent.putExtra("LIVENESS_FACE", true);

        cardIntent.putExtra("CALL_ADD_FACE", false);

        cardIntent.putExtra("VALIDATE_POSTCODE", true);

        cardIntent.putExtra("CHALLENGE_CODE", challengeCode);
        cardIntent.putExtra("ENABLE_GOT_IT", false);
        cardIntent.putExtra("LANGUAGE", SdkConfig.language);

        // The SdkConfig writes above have already happened even if this call throws.
        activity.startActivityForResult(cardIntent, requestCode);
    }

    /**
     * Same face compare against hashImageCompare as startPortrait, but in standard mode and
     * without the liveness extras; exceptions are printed and swallowed.
     */
    public static void startPortraitCompare(final Activity activity, final int requestCode, String challengeCode) {
        try {
            Intent portraitIntent = new Intent(activity, VnptPortraitActivity.class);
            portraitIntent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
            portraitIntent.putExtra("TOKEN_ID", SdkConfig.tokenId);
            portraitIntent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);

            portraitIntent.putExtra("SHOW_SWITCH", false);
            portraitIntent.putExtra("SHOW_DIALOG_SUPPORT", true);
            portraitIntent.putExtra("COMPARE_FLOW", true);
            portraitIntent.putExtra("HASH_IMAGE_COMPARE", SdkConfig.hashImageCompare);
            portraitIntent.putExtra("CAMERA_FOR_PORTRAIT", CameraFacing.FRONT.getValue());
            portraitIntent.putExtra("CHECK_MASKED_FACE", true);
            portraitIntent.putExtra("VERSION_SDK", ProcessMode.STANDARD.getValue());
            portraitIntent.putExtra("CHALLENGE_CODE", challengeCode);
            portraitIntent.putExtra("LANGUAGE", SdkConfig.language);

            activity.startActivityForResult(portraitIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Standard-mode card OCR with the same documentType 0 handling as startOcr; exceptions are
     * printed and swallowed.
     */
    public static void startOcrAuto(final Activity activity, int documentType, final int requestCode, String challengeCode, int enableScanQr) {
        try {
            Intent cardIntent = new Intent(activity, VnptOcrActivity.class);
            cardIntent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
            cardIntent.putExtra("TOKEN_ID", SdkConfig.tokenId);
            cardIntent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);

            // CCGCの場合は、CCGCタイプをTYPE_IDENTITYによって渡す必要があります。
            if (documentType == 0) {
                SdkConfig.identityType = CardVariant.CCGC.getValue();
                cardIntent.putExtra("TYPE_IDENTITY", CardVariant.CCGC.getValue());
                documentType = DocumentType.IDENTITY_CARD.getValue();
            } else {
                SdkConfig.identityType =  CardVariant.CMT_CCCD.getValue();
            }
            SdkConfig.enableScanQrCcgc = enableScanQr;
            cardIntent.putExtra("ENABLE_SCAN_QR_CCGC", enableScanQr);
            cardIntent.putExtra("DOCUMENT_TYPE", documentType);

            cardIntent.putExtra("SHOW_SWITCH", false);
            cardIntent.putExtra("SHOW_DIALOG_SUPPORT", true);
            cardIntent.putExtra("CAMERA_FOR_PORTRAIT", CameraFacing.FRONT.getValue());
            cardIntent.putExtra("CHECK_MASKED_FACE", true);

            SdkConfig.sdkVersion = ProcessMode.STANDARD.getValue();
            cardIntent.putExtra("VERSION_SDK", ProcessMode.STANDARD.getValue());
            cardIntent.putExtra("CHALLENGE_CODE", challengeCode);
            cardIntent.putExtra("IS_TEST_AUTO", SdkConfig.isTestAuto);

            // Card liveness, standard liveness and the three preset image hashes are sent only
            // when isTestAuto is set, so those hashes must be filled in SdkConfig before such a
            // launch.
            if (SdkConfig.isTestAuto) {
                //カード画像が作成されているかどうかを判断
                cardIntent.putExtra("CHECK_LIVENESS_CARD", true);

                cardIntent.putExtra("LIVENESS_STANDARD", true);

                cardIntent.putExtra("CALL_ADD_FACE", false);

                cardIntent.putExtra("HASH_FRONT_AUTO", SdkConfig.hashFrontAuto);
                cardIntent.putExtra("HASH_REAR_AUTO", SdkConfig.hashRearAuto);
                cardIntent.putExtra("HASH_PORTRAIT_AUTO", SdkConfig.hashPortraitAuto);
            }

            cardIntent.putExtra("LANGUAGE", SdkConfig.language);

            activity.startActivityForResult(cardIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
