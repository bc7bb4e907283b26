/*
 * Shared base for the sample's activities, holding an RxJava CompositeDisposable that lives from
 * onCreate and is cleared on every onStop, one reusable loading dialog, the latest expire dialog
 * and a one-second click guard. Subclasses call showLoading and dismissLoading around work, and
 * either may be called off the UI thread because both post to it. showToast and showExpireDialog
 * show messages in custom dialogs. resolveTypeModel picks the document type from the launching
 * intent or from a sticky EventBus TypeModel, and falls back to id 1.
 */
package com.telviren.innovation.sample.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import org.greenrobot.eventbus.EventBus;

import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.model.TypeModel;
import com.telviren.innovation.sample.common.SdkConfig;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate and cleared, not disposed, in onStop, so the same container keeps
     * accepting subscriptions after the activity restarts.
     */
    protected CompositeDisposable compositeDisposable;
    /**
     * Elapsed-realtime timestamp of the last accepted click; 0 until one is recorded.
     */
    protected long lastClickTime = 0;
    /**
     * Returns true when called within 1000 ms of the last accepted click, and otherwise records
     * now as the accepted time. The time moves only on accepted clicks. With clicks at 5000, 5600
     * and 6100 ms, the second is rejected (600 ms) and the third is accepted (1100 ms since 5000).
     */
    protected boolean isDoubleClick() {
        try {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                Log.d("IDG_BaseActivity", "double click");
                return true;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * loadingDialog is built once and reused by showLoading, while expireDialog is overwritten by
     * each showExpireDialog call.
     */
    private AlertDialog loadingDialog, expireDialog;

    /**
     * With enableGotIt, the type id is the intent's IDENTITY_SET_DOCUMENT_TYPE plus one, so a
     * missing extra gives id 1; the extra is also stored in SdkConfig.documentTypeIndex.
     */
    public TypeModel resolveTypeModel() {
        Intent intent = getIntent();
        TypeModel typeModel = null;
        if (SdkConfig.enableGotIt) {
            SdkConfig.documentTypeIndex = intent.getIntExtra("IDENTITY_SET_DOCUMENT_TYPE", 0);
            typeModel = new TypeModel(SdkConfig.documentTypeIndex + 1, getString(R.string.str_chung_minh_thu), R.mipmap.group_cmt, true);
        } else {
            // This sticky TypeModel is the one TypeListAdapter posts before opening the version
            // screen, and sticky events stay readable after they were posted.
            if (EventBus.getDefault().getStickyEvent(TypeModel.class) != null) {
                typeModel = EventBus.getDefault().getStickyEvent(TypeModel.class);
            } else {
                // With no sticky event this defaults to type id 1, the same id a missing extra
                // gives in the enableGotIt branch.
                typeModel = new TypeModel(1, getString(R.string.str_chung_minh_thu), R.mipmap.group_cmt, true);
            }
        }
        return typeModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        compositeDisposable.clear();
    }

    public void dismissLoading() {
        // Posted to the UI thread so background callbacks can call it; does nothing if showLoading
        // has never created the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showToast(String text) {
        // Each call builds a new dialog, and touches outside it are ignored, so it closes through
        // btnYes or back.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layout = getLayoutInflater().inflate(R.layout.custom_dialog_show_toast, null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView tv = layout.findViewById(R.id.text_message);
        Button btnYes = layout.findViewById(R.id.btnYes);

        // The Html.fromHtml overload with a mode flag exists from API 24, and older devices use
        // the one-argument form, so the text is read as HTML on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv.setText(Html.fromHtml(text));
        }
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void showExpireDialog(String content) {
        // Each call creates a new dialog and stores it in expireDialog, and the accept listener
        // reads that field when clicked.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_show_alert_expire_request, null);
        TextView btnAccept = v.findViewById(R.id.btnAccept);
        TextView tvContent = v.findViewById(R.id.tvContent);
        tvContent.setText(content);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expireDialog != null) {
                    expireDialog.dismiss();
                }
            }
        });
        builder.setView(v);
        expireDialog = builder.create();
        expireDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        expireDialog.show();
    }

    public void showLoading() {
        // The builder and its inflated view are made on the calling thread on every call but are
        // used only when loadingDialog is still null; later calls reshow the existing dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(LayoutInflater.from(this).inflate(R.layout.dialog_loading, null));
        // Not cancelable, so the user cannot close it and only dismissLoading does.
        builder.setCancelable(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = builder.create();
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                loadingDialog.show();
            }
        });
    }
}
