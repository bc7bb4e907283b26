/*
 * Home screen that lists the selectable document and check types, keeps login state in SdkConfig,
 * and receives the results of the flows it launches. On create it binds the views, fills the list,
 * sets SdkConfig.clientId from the device's ANDROID_ID, copies stored tokens into SdkConfig and
 * warns when offline. onActivityResult switches on the request code, reads string extras and shows
 * them in an HTML-formatted dialog; some cases also store values in SdkConfig for later flows. For
 * request 1100 it takes a picked gallery image, corrects its EXIF orientation, shrinks it and
 * hashes it on a background thread. Logout clears the stored session keys and returns to
 * LoginActivity.
 */
package com.telviren.innovation.sample.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.adapter.TypeListAdapter;
import com.telviren.innovation.sample.common.SdkConfig;
import com.telviren.innovation.sample.common.StringUtils;
import com.telviren.innovation.sample.model.TypeModel;
import com.telviren.innovation.sample.prefs.SharedPrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ekyc.sdk.android.core.service.ImageHashService;

/**
 * The restricted-item callback required by TypeListAdapter is implemented with an empty body, so
 * such clicks have no effect here.
 */
public class SelectTypeActivity extends BaseActivity implements TypeListAdapter.OnRestrictedItemClickListener {
    private TextView txtLogout;
    private TextView tvEmail;
    private ListView lvTypeDocument;
    private List<TypeModel> typeModels;
    private TypeListAdapter typeAdapter;
    /**
     * The hash fields below are looked up only when SdkConfig.isTestAuto is set; otherwise they
     * stay null.
     */
    private LinearLayout llHash;
    private EditText edtHashFront;
    private EditText edtHashRear;
    private EditText edtHashPortrait;
    private TextView btnSaveHash;

    /**
     * Rotates about the origin. Bitmap.createBitmap with a matrix sizes the output to the
     * transformed bounds, so a 90 or 270 degree turn swaps width and height. Passing true turns on
     * bilinear filtering.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A scale of -1 on an axis mirrors that axis; 1 leaves it unchanged, so passing both false
     * yields an unflipped copy.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Maps the EXIF orientation tag of the file at this path to one rotation or one flip. A
     * missing tag reads as ORIENTATION_NORMAL. Normal, undefined and any unlisted value, such as
     * transpose, return the same bitmap instance unchanged. Throws IOException when the file's
     * EXIF cannot be read.
     */
    public static Bitmap loadOrientedBitmap(Bitmap bitmap, String file) throws IOException {
        ExifInterface ei = new ExifInterface(file);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flipBitmap(bitmap, true, false);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flipBitmap(bitmap, false, true);
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                return bitmap;
        }
    }

    /**
     * Returns the factor by which both sides must be divided so the area falls to about 1440*720 =
     * 1,036,800 pixels. Because area scales with the square of that factor, the square root of the
     * area ratio is used. Example: 4000x3000 has 12,000,000 pixels, a ratio of about 11.57, which
     * gives a scale of about 3.40. Images at or below the target return 1.
     */
    private float calculateScale(Bitmap image) {
        int pixelsCount = image.getWidth() * image.getHeight();
        int targetPixelsCount = 1440 * 720;
        if (pixelsCount > targetPixelsCount) {
            float scale = (float) Math.sqrt(pixelsCount / (float) targetPixelsCount);
            return scale > 1 ? scale : 1;
        } else {
            return 1;
        }
    }

    /**
     * When it shrinks the image, the input bitmap is recycled, so callers must use only the
     * returned bitmap. The int casts truncate: 4000x3000 at scale about 3.40 gives 1175x881.
     * Passing false selects nearest-neighbour scaling.
     */
    private Bitmap downscale(Bitmap bitmap) {
        float scale = calculateScale(bitmap);
        if (scale > 1) {
            int dstWidth = (int) (bitmap.getWidth() / scale);
            int dstHeight = (int) (bitmap.getHeight() / scale);
            Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
            bitmap.recycle();
            return dstBitmap;
        } else {
            return bitmap;
        }
    }

    private void logDeviceId() {
        // The value may be null if the device returns no ANDROID_ID; string concatenation then
        // yields the text "null" after the prefix.
        SdkConfig.clientId = "ANDROID-" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("device_id", SdkConfig.clientId);
    }

    /**
     * The first five entries are always listed; entries with ids 5 to 14 appear only when
     * SdkConfig.showSwitch is set. The ids given to TypeModel differ from list positions: the
     * first two rows carry ids 1 and 0.
     */
    private void populateTypes() {
        typeModels = new ArrayList<>();
        typeModels.add(new TypeModel(1, getString(R.string.str_chung_minh_thu), R.mipmap.group_cmt, true));
        typeModels.add(new TypeModel(0, getString(R.string.can_cuoc_gan_chip), R.mipmap.group_cmt, true));
        typeModels.add(new TypeModel(2, getString(R.string.str_ho_chieu), R.mipmap.group_ho_chieu, true));
        typeModels.add(new TypeModel(3, getString(R.string.str_cmt_quan_doi), R.mipmap.group_cmt, true));
        typeModels.add(new TypeModel(4, getString(R.string.str_bang_lai_xe), R.mipmap.group_bang_lai_xe, true));
        if (SdkConfig.showSwitch) {
            typeModels.add(new TypeModel(5, getString(R.string.str_verify_face), R.mipmap.group_giay_to_khac, true));
            typeModels.add(new TypeModel(6, getString(R.string.str_xac_minh), R.mipmap.group_giay_to_khac, true));
            typeModels.add(new TypeModel(7, getString(R.string.str_orc_front_only), R.mipmap.group_giay_to_khac, true));
            typeModels.add(new TypeModel(8, getString(R.string.str_ocr_only), R.mipmap.group_giay_to_khac, true));
            typeModels.add(new TypeModel(9, "Xác minh khuôn mặt cơ bản", R.mipmap.group_giay_to_khac, true));
            typeModels.add(new TypeModel(10, "Add Face", R.mipmap.group_giay_to_khac, true));
            typeModels.add(new TypeModel(11, "Compare Face Cơ bản", R.mipmap.group_giay_to_khac, true));
            typeModels.add(new TypeModel(12, "Compare Face Nâng cao", R.mipmap.group_giay_to_khac, true));
            typeModels.add(new TypeModel(13, "Get Hash Image", R.mipmap.group_giay_to_khac, true));
            typeModels.add(new TypeModel(14, "Đăng ký eReceptionist", R.mipmap.group_giay_to_khac, true));
        }
        typeAdapter = new TypeListAdapter(this, R.layout.item_type_document, typeModels, this);
        lvTypeDocument.setAdapter(typeAdapter);
    }

    private void loadTokens() {
        // The stored access token is given a "bearer " prefix before it goes into SdkConfig; the
        // token id and key are copied as stored.
        SdkConfig.accessToken = "bearer " + SharedPrefsHelper.getInstance().get("ACCESS_TOKEN", String.class);
        SdkConfig.tokenId = SharedPrefsHelper.getInstance().get("TOKEN_ID", String.class);
        SdkConfig.tokenKey = SharedPrefsHelper.getInstance().get("TOKEN_KEY", String.class);
    }

    /**
     * Reports true only when an active network exists and is connected; getActiveNetworkInfo
     * returns null when there is none.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void bindViews() {
        lvTypeDocument = findViewById(R.id.lvTypeDocument);
        llHash = findViewById(R.id.llHash);
        tvEmail = findViewById(R.id.tvEmail);
        txtLogout = findViewById(R.id.txtLogout);
        txtLogout.setOnClickListener(onLogoutClickListener);
        // Html.fromHtml with a flags argument exists only from API 24 (N), so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtLogout.setText(Html.fromHtml(getString(R.string.txt_logout), Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtLogout.setText(Html.fromHtml(getString(R.string.txt_logout)));
        }
        // The manual hash entry panel is shown and wired only in auto-test mode.
        if (SdkConfig.isTestAuto) {
            llHash.setVisibility(View.VISIBLE);
            edtHashFront = findViewById(R.id.edtHashFront);
            edtHashRear = findViewById(R.id.edtHashRear);
            edtHashPortrait = findViewById(R.id.edtHashPortrait);
            btnSaveHash = findViewById(R.id.btnSaveHash);
            btnSaveHash.setOnClickListener(onSaveHashClickListener);
        } else {
            llHash.setVisibility(View.GONE);
        }

        // The label keeps its layout text when no email is stored.
        String email = SharedPrefsHelper.getInstance().get("EMAIL", String.class);
        if (!StringUtils.isEmpty(email))
            tvEmail.setText(SharedPrefsHelper.getInstance().get("EMAIL", String.class));
    }

    /**
     * Session keys are cleared before LoginActivity starts, and finish removes this screen so back
     * does not return to it.
     */
    private void logout() {
        clearSession();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void clearSession() {
        SharedPrefsHelper.getInstance().remove("ACCESS_TOKEN");
        SharedPrefsHelper.getInstance().remove("TOKEN_KEY");
        SharedPrefsHelper.getInstance().remove("TOKEN_ID");
        SharedPrefsHelper.getInstance().remove("EMAIL");
        SharedPrefsHelper.getInstance().remove("TIME_SESSION");
    }


    @Override
    public void onRestrictedItemClick(int position) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only RESULT_OK results are handled, and each case returns early when data is null. The
     * dialog text is parsed as HTML, hence the "</br>" separators in some cases. When a
     * NETWORK_PROBLEM extra is present a toast follows the dialog; cases 1001 and 1002 show the
     * fixed text "timeout" instead of the message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            String encodeResult;
            String livenessResult;
            String message;
            String maskedFaceResult;
            String compareResult;
            String registerResult;
            String ocrInfoResult;
            String hashInfoResult;
            String hashFrontResult;
            switch (requestCode) {
                case 1234:
                    if (data == null) {
                        return;
                    }
                    encodeResult = data.getStringExtra("ENCODE_RESULT");
                    livenessResult = data.getStringExtra("LIVENESS_RESULT");
                    maskedFaceResult = data.getStringExtra("MASKED_FACE_RESULT");
                    message = data.getStringExtra("NETWORK_PROBLEM");
                    showMessageDialog("VERIFY: " + encodeResult + "; " +
                            "LIVENESS: " + livenessResult + "; " +
                            "MASKED FACE: " + maskedFaceResult);
                    if (message == null) {
                        return;
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    if (data == null) {
                        return;
                    }
                    ocrInfoResult = data.getStringExtra("INFO_RESULT");
                    message = data.getStringExtra("NETWORK_PROBLEM");
                    if (ocrInfoResult != null)
                        showMessageDialog("OCR: " + ocrInfoResult);
                    if (message == null) {
                        return;
                    }
                    Toast.makeText(this, "timeout", Toast.LENGTH_SHORT).show();
                    break;
                case 1005:
                    if (data == null) {
                        return;
                    }
                    compareResult = data.getStringExtra("COMPARE_RESULT");
                    livenessResult = data.getStringExtra("LIVENESS_RESULT");
                    registerResult = data.getStringExtra("REGISTER_RESULT");
                    message = data.getStringExtra("NETWORK_PROBLEM");
                    showMessageDialog("COMPARE: " + compareResult + "</br> " +
                            "LIVENESS: " + livenessResult + "</br> " +
                            "ADDFACE: " + registerResult);
                    if (message == null) {
                        return;
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                    break;
                case 1004:
                    if (data == null) {
                        return;
                    }
                    registerResult = data.getStringExtra("REGISTER_RESULT");
                    message = data.getStringExtra("NETWORK_PROBLEM");
                    showMessageDialog(registerResult);
                    if (message == null) {
                        return;
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 1002:
                    if (data == null) {
                        return;
                    }
                    ocrInfoResult = data.getStringExtra("INFO_RESULT");
                    hashFrontResult = data.getStringExtra("HASH_FRONT");
                    // These OCR and front-hash values are kept in SdkConfig so later flows can
                    // read them.
                    SdkConfig.infoResult = ocrInfoResult;
                    SdkConfig.hashImageCompare = hashFrontResult;
                    message = data.getStringExtra("NETWORK_PROBLEM");
                    if (ocrInfoResult != null)
                        showMessageDialog("OCR: " + ocrInfoResult + "</br> " +
                                "HASH_FRONT: " + hashFrontResult);
                    if (message == null) {
                        return;
                    }
                    Toast.makeText(this, "timeout", Toast.LENGTH_SHORT).show();
                    break;
                case 1003:
                    if (data == null) {
                        return;
                    }
                    hashInfoResult = data.getStringExtra("HASH_RESULT");
                    message = data.getStringExtra("NETWORK_PROBLEM");
                    showMessageDialog(hashInfoResult);
                    if (message == null) {
                        return;
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 1100:
                    if (data == null) {
                        return;
                    }
                    // Resolves the picked content Uri to a file path through the MediaStore DATA
                    // column, because ExifInterface and BitmapFactory here both take a path.
                    Uri uri = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor imageCursor = getContentResolver().query(uri, filePath, null, null, null);
                    if (imageCursor == null) {
                        return;
                    }
                    imageCursor.moveToFirst();
                    String imgDecodablePath = imageCursor.getString(imageCursor.getColumnIndex(filePath[0]));
                    imageCursor.close();
                    Bitmap imageBitmap = BitmapFactory.decodeFile(imgDecodablePath);
                    try {
                        // Orientation is corrected before downscaling, so the size limit applies
                        // to the final upright image. downscale recycles the oriented bitmap
                        // whenever it creates a smaller one.
                        final Bitmap scaled = downscale(loadOrientedBitmap(imageBitmap, imgDecodablePath));
                        if (scaled == null || scaled.isRecycled()) {
                            Toast.makeText(this, "Có lỗi xảy ra, vui lòng thử lại!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The hash call runs off the UI thread. Its result is written to
                            // SdkConfig and shown only from runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final String checksumData = ImageHashService.getImageHash(SelectTypeActivity.this, scaled,
                                            SdkConfig.accessToken, SdkConfig.tokenId, SdkConfig.tokenKey);
                                    SelectTypeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SdkConfig.hashImageCompare = checksumData;
                                            Toast.makeText(SelectTypeActivity.this, checksumData, Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }).start();
                        }

                    } catch (Exception e) {
                        // Catches the IOException from reading EXIF as well as any decode or
                        // scaling failure, and shows the same toast as a null or recycled bitmap.
                        e.printStackTrace();
                        Toast.makeText(this, "Có lỗi xảy ra, vui lòng thử lại!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1006:
                    if (data == null) {
                        return;
                    }
                    registerResult = data.getStringExtra("REGISTER_RESULT");
                    break;

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list view must be bound before populateTypes sets its adapter. Tokens are loaded
        // during create, so a restart of this activity re-reads them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_type);
        bindViews();
        populateTypes();
        logDeviceId();
        loadTokens();

        if (!isNetworkAvailable()) {
            showMessageDialog(getString(R.string.str_no_internet));
        }
    }

    /**
     * The dialog cannot be closed by touching outside it. Its button acts only when the network is
     * up: it then dismisses the dialog and restarts this activity, which re-runs the whole create
     * sequence. While offline, the button does nothing and the dialog stays open.
     */
    public void showMessageDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.custom_dialog_show_toast, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the custom layout's own background show instead
        // of the window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView txtMessage = view.findViewById(R.id.text_message);
        Button btYes = view.findViewById(R.id.btnYes);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtMessage.setText(Html.fromHtml(message));
        }
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    dialog.dismiss();
                    startActivity(new Intent(SelectTypeActivity.this, SelectTypeActivity.class));
                    finish();
                }
            }
        });
    }

    private View.OnClickListener onLogoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks the id so the listener acts only for the logout text.
            if (view.getId() == R.id.txtLogout) {
                logout();
            }

        }
    };

    /**
     * The toast appears on every tap. Each field that is non-blank after trimming overwrites its
     * SdkConfig value; blank fields leave the previous value in place.
     */
    private View.OnClickListener onSaveHashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(SelectTypeActivity.this, "OKE", Toast.LENGTH_SHORT).show();
            if (!StringUtils.isEmpty(edtHashFront.getText().toString().trim()))
                SdkConfig.hashFrontAuto = edtHashFront.getText().toString().trim();

            if (!StringUtils.isEmpty(edtHashRear.getText().toString().trim()))
                SdkConfig.hashRearAuto = edtHashRear.getText().toString().trim();

            if (!StringUtils.isEmpty(edtHashPortrait.getText().toString().trim()))
                SdkConfig.hashPortraitAuto = edtHashPortrait.getText().toString().trim();

        }
    };
}
