/*
 * Process-wide mutable settings shared by the sample: credentials copied into every SDK launch
 * intent, display flags, test-auto image hashes, and the card variant and process mode last
 * chosen. SdkLauncher reads these fields and also overwrites identityType, enableScanQrCcgc and
 * sdkVersion on each OCR launch, so those three reflect the most recent launch rather than their
 * initial values.
 */
package com.telviren.innovation.sample.common;

import app.ekyc.enums.CardVariant;
import kyc.enums.ProcessMode;

public class SdkConfig {
    //mã truy cập dùng để gọi api
    public static String accessToken = "";

    public static String tokenId = "";

    public static String tokenKey = "";

    public static String clientId = "";

    public static Integer documentTypeIndex = 1;
    public static boolean enableGotIt = false;
    public static boolean showDialogSupport = true;
    public static boolean showSwitch = false;

    public static String infoResult = "";

    public static String hashImageCompare = "";

    //しきい値
    public static double matchThreshold = 0.93;

//言葉
    public static String language = Language.VIETNAMESE.getCode();
    public static boolean isTestAuto = false;
    public static String hashFrontAuto = "";
    public static String hashRearAuto = "";
    public static String hashPortraitAuto = "";
    public static int defaultDocumentType = DocumentType.IDENTITY_CARD.getValue();
    public static int validationPassCount = 0;
    public static int enableScanQrCcgc = 0;
    /**
     * Starts as CMT_CCCD and becomes CCGC only after an OCR launch with documentType 0.
     */
    public static int identityType = CardVariant.CMT_CCCD.getValue();
    public static int sdkVersion = ProcessMode.STANDARD.getValue();
}
