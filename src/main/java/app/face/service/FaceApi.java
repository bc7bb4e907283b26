/*
 * Talks to a remote identity-verification gateway over HTTPS. Images are first uploaded as
 * multipart form data to get a server hash, and later JSON requests refer to images only by those
 * hashes. The hashes sit in shared static fields, so a capture sequence sets the front image first
 * (which resets every field, the cached client session included), then rear and portrait, before
 * the OCR, compare, face, liveness, mask or card calls. Every call builds its own pinned
 * OkHttpClient, picks its URL from ApiUrls or baseUrl, and sends the same four AppConfig headers.
 */
package app.face.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import app.face.config.ApiUrls;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

import app.ui.activity.BaseDocumentActivity;

import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kyc.model.CustomerInformation;

import com.telviren.innovation.sample.common.DocumentType;

import app.ekyc.res.StringIds;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller in the process shares the same hashes and session;
 * nothing here synchronizes access to them.
 */
public class FaceApi {

    /**
     * Media type of every JSON request body. OkHttp copies it into the Content-Type header when
     * the request is sent.
     */
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
    /**
     * Read from the system property once, when the class is initialised, and then kept in a public
     * mutable field. Assigning it later changes the URL of every following call that does not use
     * an ApiUrls override.
     */
    public static String baseUrl = System.getProperty("faceapi.base.url", "https://ekyc-gateway.example");
    /**
     * The single pin that each method registers for the gateway host name. OkHttp's
     * CertificatePinner only checks hosts it has entries for, so an override URL on another host
     * is not pinned by this value.
     */
    public static String certificatePin = "sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q=";
    /**
     * Cache for getClientSession. The empty string means not built yet. clearImages empties it, so
     * the next request after a new front capture gets a fresh session string.
     */
    public static String clientSession = "";

    /**
     * Hash returned by the upload of the front image, or "" when the upload gave none.
     * extractFrontInfo, extractIdInfo and compareFaces read it as img_front.
     */
    public static String frontImage = "";
    /**
     * Rear-image hash. extractIdInfo sends it as img_back only when it is non-empty.
     */
    public static String rearImage = "";
    /**
     * Portrait hash. verifyFace and checkLiveness send it as img, and compareFaces and
     * checkMaskedFace prefer it over farImage.
     */
    public static String portraitImage = "";
    /**
     * Read by checkLiveness3d as near_img. In this class only clearImages writes it.
     */
    public static String nearImage = "";
    /**
     * Unlike its neighbours this starts as null, not "", until clearImages runs. Android's
     * JSONObject.put drops a key whose value is null, so far_img or img_face would then be left
     * out of the body.
     */
    public static String farImage;
    /**
     * Sent as scan3d by checkLiveness3d. In this class only clearImages writes it.
     */
    public static String scan3dData = "";

    /**
     * Uploads the file at filePath as multipart form data and returns the server's hash, or ""
     * when there is no body, no hash or the JSON cannot be parsed. A bad URL or a failed
     * request throws an IOException to the caller.
     */
    public static String uploadFile(String filePath, String name) throws IOException, JSONException {

        // The path is not checked here. OkHttp opens the file only when it writes the body during
        // execute, so a missing file surfaces as an IOException from the call.
        File file = new File(filePath);

        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

        // The array holds exactly one pin, so this loop adds a single entry for the gateway host.
        for (String cert : new String[]{certificatePin}) {
            pinnerBuilder.add("ekyc-gateway.example", cert);
        }

        CertificatePinner certificatePinner = pinnerBuilder.build();

        // A new client, with its own connection pool, is created on every upload. callTimeout caps
        // the whole call at 40 s, while connect, read and write are each limited to 30 s.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.certificatePinner(certificatePinner);
        clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = clientBuilder.build();

        // A random UUID gives a 36-character boundary that will not occur inside the JPEG bytes or
        // the two text fields.
        String boundary = UUID.randomUUID().toString();

        List<MultipartBody.Part> parts = new ArrayList<>();

        ByteString boundaryBytes = ByteString.encodeUtf8(boundary);

        MediaType multipartType = MultipartBody.FORM;

        if (multipartType == null) {
            throw new NullPointerException("type == null");
        }

        if (!multipartType.type().equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + multipartType);
        }

        // Three parts are always sent: the image under "file", named from the argument (name
        // "front" gives "front.jpg", typed image/jpg), then the fixed title and description texts.
        parts.add(MultipartBody.Part.createFormData("file", name + ".jpg", RequestBody.create(MediaType.get("image/jpg"), file)));
        parts.add(MultipartBody.Part.createFormData("title", null, RequestBody.create(null, "ocr front")));
        parts.add(MultipartBody.Part.createFormData("description", null, RequestBody.create(null, "ocr front old type")));

        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }

        // The builder is given the UUID boundary, so the body is framed with it rather than with
        // one OkHttp would pick.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder(boundaryBytes.utf8()).setType(multipartType);
        for (MultipartBody.Part part : parts) {
            bodyBuilder.addPart(part);
        }
        MultipartBody requestBody = bodyBuilder.build();

        URL url = null;

        // The override URL is used only when useDifferentServer is set and uploadImageUrl is non-empty. Otherwise
        // the path is appended to baseUrl.
        if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.uploadImageUrl)) {
            url = new URL(ApiUrls.uploadImageUrl);
        } else {
            url = new URL(baseUrl + "/file-service/v1/addFile");
        }

        // The credentials are read from AppConfig at call time, not cached. OkHttp's header()
        // rejects a null value with a NullPointerException, so each of these four must be set
        // before any request.
        String accessToken = AppConfig.accessToken;

        String tokenId = AppConfig.tokenId;

        String tokenKey = AppConfig.tokenKey;

        String androidId = AppConfig.androidId;

        Request.Builder requestBuilder = new Request.Builder();

        // header() replaces any earlier value with the same name, so each of these four headers
        // appears exactly once.
        requestBuilder.header("Authorization", accessToken);

        requestBuilder.header("Token-id", tokenId);

        requestBuilder.header("Token-key", tokenKey);

        requestBuilder.header("mac-address", androidId);

        requestBuilder.url(url);

        requestBuilder.method("POST", requestBody);

        Request request = requestBuilder.build();

        // Blocks the calling thread until the response arrives or a timeout fires. On Android this
        // must run off the main thread. The HTTP status is not inspected, so an error response
        // goes through the same parsing below.
        Response response = okHttpClient.newCall(request).execute();

        String hash;

        try {

            if (response.body() != null) {

                // string() reads the whole body into memory and closes it. An IOException while
                // reading is not caught here and reaches the caller.
                String result = response.body().string();

                JSONObject object = new JSONObject(result);

                // In org.json, getJSONObject and getString throw JSONException instead of
                // returning null. So when "object" is not an object, or "hash" is missing, control
                // jumps to the catch and the result is "".
                if (object.has("object") && object.getJSONObject("object") != null
                        && object.getJSONObject("object").getString("hash") != null) {
                    hash = object.getJSONObject("object").getString("hash");
                } else {
                    hash = "";
                }
            } else {
                hash = "";
            }

        } catch (JSONException e) {
            // Only JSON errors are absorbed; the caller still sees network and I/O failures.
            e.printStackTrace();
            hash = "";
        }

        return hash;

    }

    /**
     * Same upload as uploadFile, but the bitmap is first written to a file through FileUtils. A
     * null or recycled bitmap returns "" without touching the network. Checked exceptions are
     * rethrown through sneakyThrow and declared, so callers can catch them.
     */
    public static String uploadImage(Context context, Bitmap requestBitmap, String name) throws IOException, JSONException {

        try {

            String hash = "";

            // Checked before anything is written or sent, so a null or recycled bitmap costs no
            // disk write and no request.
            if (requestBitmap == null || requestBitmap.isRecycled()) {

                return "";

            } else {

                // FileUtils.saveBitmap writes the bitmap and returns the path that is uploaded;
                // name serves both as the saved file name and as the form-part file name below.
                File file = new File(FileUtils.saveBitmap(context, requestBitmap, name));

                CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

                for (String cert : new String[]{certificatePin}) {
                    pinnerBuilder.add("ekyc-gateway.example", cert);
                }

                CertificatePinner certificatePinner = pinnerBuilder.build();

                // Same client setup as uploadFile: a fresh client each call, one pin, 40 s overall
                // and 30 s per phase.
                OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                clientBuilder.certificatePinner(certificatePinner);
                clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
                clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
                clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
                clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
                OkHttpClient okHttpClient = clientBuilder.build();

                String boundary = UUID.randomUUID().toString();

                List<MultipartBody.Part> parts = new ArrayList<>();

                ByteString boundaryBytes = ByteString.encodeUtf8(boundary);

                MediaType multipartType = MultipartBody.FORM;

                if (multipartType == null) {
                    throw new NullPointerException("type == null");
                }

                if (!multipartType.type().equals("multipart")) {
                    throw new IllegalArgumentException("multipart != " + multipartType);
                }

                // The fixed title and description texts are identical to uploadFile's, whatever
                // the name argument is.
                parts.add(MultipartBody.Part.createFormData("file", name + ".jpg", RequestBody.create(MediaType.get("image/jpg"), file)));

                parts.add(MultipartBody.Part.createFormData("title", null, RequestBody.create(null, "ocr front")));

                parts.add(MultipartBody.Part.createFormData("description", null, RequestBody.create(null, "ocr front old type")));

                if (parts.isEmpty()) {
                    throw new IllegalStateException("Multipart body must have at least one part.");
                }

                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder(boundaryBytes.utf8()).setType(multipartType);
                for (MultipartBody.Part part : parts) {
                    bodyBuilder.addPart(part);
                }
                MultipartBody requestBody = bodyBuilder.build();

                URL url = null;

                // The override URL is used as given, with no path appended; otherwise the
                // file-service path is added to baseUrl.
                if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.uploadImageUrl)) {
                    url = new URL(ApiUrls.uploadImageUrl);
                } else {
                    url = new URL(baseUrl + "/file-service/v1/addFile");
                }

                String accessToken = AppConfig.accessToken;

                String tokenId = AppConfig.tokenId;

                String tokenKey = AppConfig.tokenKey;

                String androidId = AppConfig.androidId;

                Request.Builder requestBuilder = new Request.Builder();

                requestBuilder.header("Authorization", accessToken);

                requestBuilder.header("Token-id", tokenId);

                requestBuilder.header("Token-key", tokenKey);

                requestBuilder.header("mac-address", androidId);

                requestBuilder.url(url);

                requestBuilder.method("POST", requestBody);

                Request request = requestBuilder.build();

                // Blocking call. Any IOException here goes to the outer catch and is rethrown
                // unchanged.
                Response response = okHttpClient.newCall(request).execute();

                try {

                    if (response.body() != null) {

                        String result = response.body().string();

                        JSONObject object = new JSONObject(result);

                        // This skips uploadFile's has("object") test, but the result is the same:
                        // a missing "object" throws JSONException, which is caught, and hash stays
                        // "".
                        if (object.getJSONObject("object") != null
                                && object.getJSONObject("object").getString("hash") != null) {
                            hash = object.getJSONObject("object").getString("hash");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return hash;

            }

        } catch (Throwable thrown) {
            // Catching Throwable also catches runtime exceptions and errors. sneakyThrow rethrows
            // every one of them as the same object, so nothing is wrapped or lost.
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Starts a new capture sequence: the front image must be set before rear and portrait, because
     * the clearImages call below wipes both of them.
     */
    public static String setFrontImage(Context context, Bitmap requestBitmap) throws IOException, JSONException {

        // Runs before the upload, so a failed upload still leaves every hash at "" and the client
        // session emptied. The next JSON call then builds a new session string.
        clearImages();

        // Upload Image
        frontImage = uploadImage(context, requestBitmap, "front");

        // When isTestAuto is set and hashFrontAuto is non-empty, that value replaces the uploaded
        // hash. The upload still happens either way.
        if (AppConfig.isTestAuto && !ViewUtils.isEmpty(AppConfig.hashFrontAuto)) {
            frontImage = AppConfig.hashFrontAuto;
        }

        return frontImage;

    }

    /**
     * Does not call clearImages. Only rearImage is replaced, and the other hashes and the session
     * are kept.
     */
    public static String setRearImage(Context context, Bitmap requestBitmap) throws IOException, JSONException {

        // Upload Image
        rearImage = uploadImage(context, requestBitmap, "rear");

        // The same override rule as the front image, taken from hashRearAuto.
        if (AppConfig.isTestAuto && !ViewUtils.isEmpty(AppConfig.hashRearAuto)) {
            rearImage = AppConfig.hashRearAuto;
        }

        return rearImage;

    }

    /**
     * Like setRearImage, this changes only portraitImage. The stored value is "" when the bitmap
     * was null or recycled, or when the server gave no hash.
     */
    public static String setPortraitImage(Context context, Bitmap requestBitmap) throws IOException, JSONException {

        // Upload Image
        portraitImage = uploadImage(context, requestBitmap, "portrait");

        // The same override rule, taken from hashPortraitAuto.
        if (AppConfig.isTestAuto && !ViewUtils.isEmpty(AppConfig.hashPortraitAuto)) {
            portraitImage = AppConfig.hashPortraitAuto;
        }

        return portraitImage;

    }

    /**
     * Resets every image field to "" (including farImage, which starts as null) and empties the
     * session cache. setFrontImage is the only caller in this class.
     */
    public static void clearImages() {

        frontImage = "";

        rearImage = "";

        portraitImage = "";

        clientSession = "";

        nearImage = "";

        farImage = "";

        scan3dData = "";

    }

    /**
     * Returns the cached session when it is non-empty. Otherwise it builds one as
     * platform_model_sdk_kind_3.0.6_androidId_millis. For example, a "Pixel 7" device on SDK 33
     * gives "<platform>_Pixel7_33_Device_3.0.6_<androidId>_<millis>".
     */
    public static String getClientSession() {

        // Once built, the same session string is reused by every request until clearImages empties
        // it.
        if (!ViewUtils.isEmpty(clientSession)) {
            return clientSession;
        }

        try {
            String androidId = AppConfig.androidId;

            String osVersion = String.valueOf(Build.VERSION.SDK_INT);
            String deviceName = Build.MODEL;

            // Removes runs of the listed punctuation and spaces but keeps letters, digits, hyphens
            // and dots. For example "SM-G991B (5G)" becomes "SM-G991B5G".
            String modelFinal = deviceName.replaceAll("[\\[\\]^/,'*:!><~@#$%+=?|\"\\\\() ]+", "");

            // Reports "Device" when isEmulator is false and "Simulator" when it is true.
            String deviceKind = !AppConfig.isEmulator ? "Device" : "Simulator";

            // Millisecond time makes two sessions built on the same device differ.
            String time = String.valueOf(System.currentTimeMillis());

            clientSession = AppConfig.platform + "_" + modelFinal + "_" +
                    osVersion + "_" + deviceKind + "_3.0.6_" + androidId + "_" + time;

        } catch (Exception e) {
            // If anything here throws, for example on a null model string, the cache stays "".
            // That empty string is then returned, and the next call tries again.
            e.printStackTrace();
        }

        return clientSession;

    }

    /**
     * Reads frontImage, so setFrontImage must have run first. imgType is sent unchanged as the
     * numeric "type" field. Returns the raw response body without parsing it.
     */
    public static String extractFrontInfo(int imgType) throws IOException, JSONException {

        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

        for (String cert : new String[]{certificatePin}) {
            pinnerBuilder.add("ekyc-gateway.example", cert);
        }

        CertificatePinner certificatePinner = pinnerBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.certificatePinner(certificatePinner);
        clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
        // Same client settings as the upload methods; the 40 s call timeout bounds the whole OCR
        // round trip.
        OkHttpClient okHttpClient = clientBuilder.build();

        URL url = null;

        if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.ocrFrontUrl)) {
            // challenge_code is added as it stands, without URL encoding, so characters in challengeCode
            // that are reserved in URLs end up directly in the query.
            url = new URL(ApiUrls.ocrFrontUrl + "?challenge_code=" + AppConfig.challengeCode);
        } else {
            url = new URL(baseUrl + "/ai/v1/ocr/id/front" + "?challenge_code=" + AppConfig.challengeCode);
        }

        // Field order is irrelevant to the server; JSONObject does not keep insertion order.
        JSONObject postData = new JSONObject();

        postData.put("type", imgType);

        postData.put("img_front", frontImage);

        // May build and cache the session as a side effect if no earlier call has.
        postData.put("client_session", getClientSession());

        String secretKey = AppConfig.secretKey;

        postData.put("token", "YOUR_API_TOKEN");

        if (AppConfig.uploadFullImage) {

            // Joins the first two entries with a comma, for example 0.1 and 0.9 give "0.1,0.9".
            // cropParams must hold at least two values whenever uploadFullImage is set.
            String cropParam = String.valueOf(BaseDocumentActivity.cropParams[0]) + ","
                    + String.valueOf(BaseDocumentActivity.cropParams[1]);

            postData.put("crop_param", cropParam);
        } else {
            // The key is always sent. When uploadFullImage is off its value is the empty string
            // rather than being left out.
            postData.put("crop_param", "");
        }

        // Sent with whatever type AppConfig.validatePostcode has.
        postData.put("validate_postcode", AppConfig.validatePostcode);

        RequestBody body = RequestBody.create(jsonMediaType, postData.toString());

        String accessToken = AppConfig.accessToken;

        String tokenId = AppConfig.tokenId;

        String tokenKey = AppConfig.tokenKey;

        String androidId = AppConfig.androidId;

        Request.Builder requestBuilder = new Request.Builder();

        // OkHttp's bridge sets Content-Type from the body's media type, so the request goes out as
        // application/json with the utf-8 charset.
        requestBuilder.header("Content-Type", "application/json");

        requestBuilder.header("Authorization", accessToken);

        requestBuilder.header("Token-id", tokenId);

        requestBuilder.header("Token-key", tokenKey);

        requestBuilder.header("mac-address", androidId);

        requestBuilder.url(url);

        requestBuilder.method("POST", body);

        Request request = requestBuilder.build();

        // Only the body is kept; the status code is dropped. An error response is returned the
        // same way as a success, and a network failure throws IOException to the caller.
        ResponseBody responseBody = okHttpClient.newCall(request).execute().body();

        String JSONDATA = "";

        // When there is no body the caller gets "", not null.
        if (responseBody != null)
            JSONDATA = responseBody.string();

        return JSONDATA;

    }

    /**
     * A switch on a String throws NullPointerException when error_code is null. The three listed
     * codes give the cannot-connect text, and every other code gives the compare-specific
     * fallback.
     */
    public static String getErrorMessage(Context context, String error_code) {

        switch (error_code) {
            case ("IDG-00010004"):
            case ("IDG-00000050"):
            case ("IDG-00000500"):
                return context.getResources().getString(StringIds.cannot_connect_server);
            default:
                return context.getResources().getString(StringIds.other_errors_compare);
        }

    }

    /**
     * Like getErrorMessage, except that IDG-00000500 is not listed and so falls to the general
     * other_errors text. A null code throws here too.
     */
    public static String getServerErrorMessage(Context context, String error_code) {

        switch (error_code) {
            case ("IDG-00010004"):
            case ("IDG-00000050"):
                return context.getResources().getString(StringIds.cannot_connect_server);
            default:
                return context.getResources().getString(StringIds.other_errors);
        }

    }

    /**
     * Sends two image hashes to the compare endpoint and returns the raw body, or "" when there is
     * no body. Every failure, including the checked IOException, leaves through sneakyThrow.
     */
    public static String compareFaces() throws IOException, JSONException {

        try {

            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

            for (String cert : new String[]{certificatePin}) {
                pinnerBuilder.add("ekyc-gateway.example", cert);
            }

            CertificatePinner certificatePinner = pinnerBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.certificatePinner(certificatePinner);
            clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
            clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();

            URL url = null;

            // As with the other JSON calls, the challenge code is appended to the override URL
            // unchanged.
            if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.compareUrl)) {
                url = new URL(ApiUrls.compareUrl + "?challenge_code=" + AppConfig.challengeCode);
            } else {
                url = new URL(baseUrl + "/ai/v1/face/compare" + "?challenge_code=" + AppConfig.challengeCode);
            }

            JSONObject postData = new JSONObject();

            // hashImageCompare takes precedence over frontImage whenever it is non-empty.
            postData.put("img_front", !ViewUtils.isEmpty(AppConfig.hashImageCompare) ? AppConfig.hashImageCompare : frontImage);

            // Falls back to farImage when portraitImage is empty. If both are empty, img_face is
            // sent as "", or left out while farImage is still null.
            postData.put("img_face", !ViewUtils.isEmpty(portraitImage) ? portraitImage : farImage);

            postData.put("client_session", getClientSession());

            String secretKey = AppConfig.secretKey;

            postData.put("token", "YOUR_API_TOKEN");

            RequestBody body = RequestBody.create(jsonMediaType, postData.toString());

            String accessToken = AppConfig.accessToken;

            String tokenId = AppConfig.tokenId;

            String tokenKey = AppConfig.tokenKey;

            String androidId = AppConfig.androidId;

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.header("Content-Type", "application/json");

            requestBuilder.header("Authorization", accessToken);

            requestBuilder.header("Token-id", tokenId);

            requestBuilder.header("Token-key", tokenKey);

            requestBuilder.header("mac-address", androidId);

            requestBuilder.url(url);

            requestBuilder.method("POST", body);

            Request request = requestBuilder.build();

            // Blocking call; the status code is not checked and the raw body is handed back.
            ResponseBody responseBody = okHttpClient.newCall(request).execute().body();

            String JSONDATA = "";

            if (responseBody != null)
                JSONDATA = responseBody.string();

            return JSONDATA;

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * customerInfo is dereferenced below, so null fails with a NullPointerException that is
     * rethrown unchanged.
     */
    public static String addFace(CustomerInformation customerInfo) throws IOException, JSONException {

        try {

            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

            for (String cert : new String[]{certificatePin}) {
                pinnerBuilder.add("ekyc-gateway.example", cert);
            }

            CertificatePinner certificatePinner = pinnerBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.certificatePinner(certificatePinner);
            clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
            clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();

            URL url = null;

            if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.addFaceUrl)) {
                url = new URL(ApiUrls.addFaceUrl + "?challenge_code=" + AppConfig.challengeCode);
            } else {
                url = new URL(baseUrl + "/face-service/face/add" + "?challenge_code=" + AppConfig.challengeCode);
            }

            JSONObject postData = new JSONObject();

            // Android's JSONObject.put removes the key when the value is null, so bbox and
            // landmark do not appear in the sent JSON at all.
            postData.put("bbox", null);
            postData.put("landmark", null);
            // The nested object comes from CustomerInformation.toJsonObject, which is called once
            // per request.
            postData.put("customer_information", customerInfo.toJsonObject());
            // The same unitAddFace setting is sent by verifyFace.
            postData.put("unit", AppConfig.unitAddFace);
            postData.put("client_session", getClientSession());

            RequestBody body = RequestBody.create(jsonMediaType, postData.toString());

            String accessToken = AppConfig.accessToken;

            String tokenId = AppConfig.tokenId;

            String tokenKey = AppConfig.tokenKey;

            String androidId = AppConfig.androidId;

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.header("Content-Type", "application/json");

            requestBuilder.header("Authorization", accessToken);

            requestBuilder.header("Token-id", tokenId);

            requestBuilder.header("Token-key", tokenKey);

            requestBuilder.header("mac-address", androidId);

            requestBuilder.url(url);

            requestBuilder.method("POST", body);

            Request request = requestBuilder.build();

            ResponseBody responseBody = okHttpClient.newCall(request).execute().body();

            String JSONDATA = "";

            if (responseBody != null)
                JSONDATA = responseBody.string();

            return JSONDATA;

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Posts the portrait hash with the configured id and id type and returns the raw body, or ""
     * when there is none.
     */
    public static String verifyFace() throws IOException, JSONException {

        try {

            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

            for (String cert : new String[]{certificatePin}) {
                pinnerBuilder.add("ekyc-gateway.example", cert);
            }

            CertificatePinner certificatePinner = pinnerBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.certificatePinner(certificatePinner);
            clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
            clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();

            URL url = null;

            if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.verifyFaceUrl)) {
                url = new URL(ApiUrls.verifyFaceUrl + "?challenge_code=" + AppConfig.challengeCode);
            } else {
                url = new URL(baseUrl + "/face-service/face/verify" + "?challenge_code=" + AppConfig.challengeCode);
            }

            JSONObject postData = new JSONObject();

            // Sends the portrait hash together with verifyId as "id_card". An empty
            // portraitImage is sent as "".
            postData.put("img", portraitImage);

            postData.put("id_card", AppConfig.verifyId);

            postData.put("client_session", getClientSession());

            // idType and verifyId come from AppConfig and must be set before this call; they are
            // sent with whatever values they hold.
            postData.put("id_type", AppConfig.idType);

            postData.put("unit", AppConfig.unitAddFace);

            RequestBody body = RequestBody.create(jsonMediaType, postData.toString());

            String accessToken = AppConfig.accessToken;

            String tokenId = AppConfig.tokenId;

            String tokenKey = AppConfig.tokenKey;

            String androidId = AppConfig.androidId;

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.header("Content-Type", "application/json");

            requestBuilder.header("Authorization", accessToken);

            requestBuilder.header("Token-id", tokenId);

            requestBuilder.header("Token-key", tokenKey);

            requestBuilder.header("mac-address", androidId);

            requestBuilder.url(url);

            requestBuilder.method("POST", body);

            Request request = requestBuilder.build();

            ResponseBody responseBody = okHttpClient.newCall(request).execute().body();

            String JSONDATA = "";

            if (responseBody != null)
                JSONDATA = responseBody.string();

            return JSONDATA;

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * 2D liveness check on the portrait hash only. Unlike compareFaces there is no fallback to
     * farImage.
     */
    public static String checkLiveness() throws IOException, JSONException {

        try {

            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

            for (String cert : new String[]{certificatePin}) {

                pinnerBuilder.add("ekyc-gateway.example", cert);

            }

            CertificatePinner certificatePinner = pinnerBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.certificatePinner(certificatePinner);
            clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
            clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();

            URL url = null;

            if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.livenessUrl)) {
                url = new URL(ApiUrls.livenessUrl + "?challenge_code=" + AppConfig.challengeCode);
            } else {
                url = new URL(baseUrl + "/ai/v1/face/liveness" + "?challenge_code="
                        + AppConfig.challengeCode);
            }

            JSONObject postData = new JSONObject();

            // An empty portraitImage is sent as "" rather than skipped.
            postData.put("img", portraitImage);

            String secretKey = AppConfig.secretKey;

            postData.put("token", "YOUR_API_TOKEN");

            postData.put("client_session", getClientSession());

            RequestBody body = RequestBody.create(jsonMediaType, postData.toString());

            String accessToken = AppConfig.accessToken;

            String tokenId = AppConfig.tokenId;

            String tokenKey = AppConfig.tokenKey;

            String androidId = AppConfig.androidId;

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.header("Content-Type", "application/json");

            requestBuilder.header("Authorization", accessToken);

            requestBuilder.header("Token-id", tokenId);

            requestBuilder.header("Token-key", tokenKey);

            requestBuilder.header("mac-address", androidId);

            requestBuilder.url(url);

            requestBuilder.method("POST", body);

            Request request = requestBuilder.build();

            ResponseBody responseBody = okHttpClient.newCall(request).execute().body();

            String JSONDATA = "";

            if (responseBody != null)
                JSONDATA = responseBody.string();

            return JSONDATA;

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * 3D liveness check. It sends the far and near hashes and the scan data held in the static
     * fields.
     */
    public static String checkLiveness3d() throws IOException, JSONException {

        try {

            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

            for (String cert : new String[]{certificatePin}) {

                pinnerBuilder.add("ekyc-gateway.example", cert);

            }

            CertificatePinner certificatePinner = pinnerBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.certificatePinner(certificatePinner);
            clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
            clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();

            URL url = null;

            // The same livenessUrl override as checkLiveness is used here. It names the 2D
            // endpoint, so the 3D request goes to its "-3d" sibling, as the base paths do.
            if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.livenessUrl)) {
                url = new URL(ApiUrls.livenessUrl + "-3d" + "?challenge_code=" + AppConfig.challengeCode);
            } else {
                url = new URL(baseUrl + "/ai/v1/face/liveness-3d" + "?challenge_code="
                        + AppConfig.challengeCode);
            }

            JSONObject postData = new JSONObject();

            // farImage is null until clearImages first runs; Android's JSONObject then omits
            // far_img.
            postData.put("far_img", farImage);

            postData.put("near_img", nearImage);

            // scan3dData is sent as a JSON string, whatever text the field holds.
            postData.put("scan3d", scan3dData);

            String secretKey = AppConfig.secretKey;

            postData.put("token", "YOUR_API_TOKEN");

            postData.put("client_session", getClientSession());

            RequestBody body = RequestBody.create(jsonMediaType, postData.toString());

            String accessToken = AppConfig.accessToken;

            String tokenId = AppConfig.tokenId;

            String tokenKey = AppConfig.tokenKey;

            String androidId = AppConfig.androidId;

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.header("Content-Type", "application/json");

            requestBuilder.header("Authorization", accessToken);

            requestBuilder.header("Token-id", tokenId);

            requestBuilder.header("Token-key", tokenKey);

            requestBuilder.header("mac-address", androidId);

            requestBuilder.url(url);

            requestBuilder.method("POST", body);

            Request request = requestBuilder.build();

            ResponseBody responseBody = okHttpClient.newCall(request).execute().body();

            String JSONDATA = "";

            if (responseBody != null)
                JSONDATA = responseBody.string();

            return JSONDATA;

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Mask check on one face image chosen the same way as compareFaces chooses img_face.
     */
    public static String checkMaskedFace() throws IOException, JSONException {

        try {

            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

            for (String cert : new String[]{certificatePin}) {
                pinnerBuilder.add("ekyc-gateway.example", cert);
            }

            CertificatePinner certificatePinner = pinnerBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.certificatePinner(certificatePinner);
            clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
            clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();

            URL url = null;

            if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.checkMaskedFaceUrl)) {
                url = new URL(ApiUrls.checkMaskedFaceUrl + "?challenge_code=" + AppConfig.challengeCode);
            } else {
                url = new URL(baseUrl + "/ai/v1/face/mask" + "?challenge_code=" + AppConfig.challengeCode);
            }

            JSONObject postData = new JSONObject();

            // As in addFace, these null values remove the keys, so face_bbox and face_lmark are
            // absent from the body.
            postData.put("face_bbox", null);
            postData.put("face_lmark", null);
            // Portrait hash first; farImage only when portraitImage is empty.
            postData.put("img", !ViewUtils.isEmpty(portraitImage) ? portraitImage : farImage);
            postData.put("client_session", getClientSession());

            RequestBody body = RequestBody.create(jsonMediaType, postData.toString());

            String accessToken = AppConfig.accessToken;

            String tokenId = AppConfig.tokenId;

            String tokenKey = AppConfig.tokenKey;

            String androidId = AppConfig.androidId;

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.header("Content-Type", "application/json");

            requestBuilder.header("Authorization", accessToken);

            requestBuilder.header("Token-id", tokenId);

            requestBuilder.header("Token-key", tokenKey);

            requestBuilder.header("mac-address", androidId);

            requestBuilder.url(url);

            requestBuilder.method("POST", body);

            Request request = requestBuilder.build();

            ResponseBody responseBody = okHttpClient.newCall(request).execute().body();

            String JSONDATA = "";

            if (responseBody != null)
                JSONDATA = responseBody.string();

            return JSONDATA;

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * cardHash is sent as given. The stored image fields are not read here.
     */
    public static String checkCardLiveness(String cardHash) throws IOException, JSONException {

        try {

            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

            for (String cert : new String[]{certificatePin}) {
                pinnerBuilder.add("ekyc-gateway.example", cert);
            }

            CertificatePinner certificatePinner = pinnerBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.certificatePinner(certificatePinner);
            clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
            clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();

            URL url = null;

            if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.livenessCardUrl)) {
                url = new URL(ApiUrls.livenessCardUrl + "?challenge_code=" + AppConfig.challengeCode);
            } else {
                url = new URL(baseUrl + "/ai/v1/card/liveness" + "?challenge_code=" +
                        AppConfig.challengeCode);
            }

            JSONObject postData = new JSONObject();

            postData.put("img", cardHash);

            // Passport maps to 5, driver licence to 6 and military card to 7. Any other document
            // type sends no "type" key.
            if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                postData.put("type", 5);
            } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                postData.put("type", 6);
            } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                postData.put("type", 7);
            }

            postData.put("client_session", getClientSession());

            // Same crop rule as extractFrontInfo: with uploadFullImage set, cropParams must hold
            // at least two values, or indexing fails and the exception is rethrown.
            if (AppConfig.uploadFullImage) {

                String cropParam = String.valueOf(BaseDocumentActivity.cropParams[0]) + ","
                        + String.valueOf(BaseDocumentActivity.cropParams[1]);

                postData.put("crop_param", cropParam);
            } else {
                postData.put("crop_param", "");
            }

            RequestBody body = RequestBody.create(jsonMediaType, postData.toString());

            String accessToken = AppConfig.accessToken;

            String tokenId = AppConfig.tokenId;

            String tokenKey = AppConfig.tokenKey;

            String androidId = AppConfig.androidId;

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.header("Content-Type", "application/json");

            requestBuilder.header("Authorization", accessToken);

            requestBuilder.header("Token-id", tokenId);

            requestBuilder.header("Token-key", tokenKey);

            requestBuilder.header("mac-address", androidId);

            requestBuilder.url(url);

            requestBuilder.method("POST", body);

            Request request = requestBuilder.build();

            // The raw body is returned whatever the status code; a missing body gives "".
            ResponseBody responseBody = okHttpClient.newCall(request).execute().body();

            String JSONDATA = "";

            if (responseBody != null)
                JSONDATA = responseBody.string();

            return JSONDATA;

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Reads frontImage and rearImage, so the uploads must have run first. Returns the raw OCR
     * response body, or "" when there is none.
     */
    public static String extractIdInfo() throws IOException, JSONException {
        try {
            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

            for (String cert : new String[]{certificatePin}) {
                pinnerBuilder.add("ekyc-gateway.example", cert);
            }

            CertificatePinner certificatePinner = pinnerBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.certificatePinner(certificatePinner);
            clientBuilder.callTimeout(40000L, TimeUnit.MILLISECONDS);
            clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();

            URL url = null;

            if (AppConfig.useDifferentServer && !ViewUtils.isEmpty(ApiUrls.ocrUrl)) {
                url = new URL(ApiUrls.ocrUrl + "?challenge_code=" + AppConfig.challengeCode);
            } else {
                url = new URL(baseUrl + "/ai/v1/ocr/id" + "?challenge_code=" + AppConfig.challengeCode);
            }

            JSONObject postData = new JSONObject();

            // Same document-type mapping as checkCardLiveness: 5, 6 or 7, or no "type" key for any
            // other document type.
            if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {

                postData.put("type", 5);

            } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {

                postData.put("type", 6);

            } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {

                postData.put("type", 7);

            }

            // img_front is sent even when frontImage is "".
            postData.put("img_front", frontImage);

            // The back image is optional: an empty rearImage leaves img_back out, so single-sided
            // documents send only the front.
            if (!rearImage.equals(""))
                postData.put("img_back", rearImage);

            // Example: cropParams of 0.1 and 0.9 give crop_param "0.1,0.9". With uploadFullImage
            // off the key is still sent, as "".
            if (AppConfig.uploadFullImage) {

                String cropParam = String.valueOf(BaseDocumentActivity.cropParams[0]) + ","
                        + String.valueOf(BaseDocumentActivity.cropParams[1]);

                postData.put("crop_param", cropParam);

            } else {

                postData.put("crop_param", "");

            }

            // Sent after crop_param; like extractFrontInfo, this request carries the postcode
            // flag.
            postData.put("validate_postcode", AppConfig.validatePostcode);

            postData.put("client_session", getClientSession());

            String secretKey = AppConfig.secretKey;

            postData.put("token", "YOUR_API_TOKEN");

            RequestBody body = RequestBody.create(jsonMediaType, postData.toString());

            String accessToken = AppConfig.accessToken;

            String tokenId = AppConfig.tokenId;

            String tokenKey = AppConfig.tokenKey;

            String androidId = AppConfig.androidId;

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.header("Content-Type", "application/json");

            requestBuilder.header("Authorization", accessToken);

            requestBuilder.header("Token-id", tokenId);

            requestBuilder.header("Token-key", tokenKey);

            requestBuilder.header("mac-address", androidId);

            requestBuilder.url(url);

            requestBuilder.method("POST", body);

            Request request = requestBuilder.build();

            // Blocking call. Network failures reach the catch below and are rethrown unchanged.
            ResponseBody responseBody = okHttpClient.newCall(request).execute().body();

            String JSONDATA = "";

            if (responseBody != null)
                JSONDATA = responseBody.string();

            return JSONDATA;

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    // Rethrows any throwable unchanged; the network methods declare the checked ones
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler accepts a checked
        // throwable here. The cast is erased at run time, so the original object is thrown. The
        // method never returns normally; the caller's throw keyword only satisfies flow analysis.
        throw (T) thrown;
    }

}
