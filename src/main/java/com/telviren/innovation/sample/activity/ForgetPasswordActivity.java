/*
 * Screen for requesting a password reset. The user types an email, and the send button validates
 * it and posts it to the login service without authentication. The result is shown in a dialog.
 * The trimmed email is kept in a field during validation and reused for the request and for the
 * success dialog's text. The back button and the success dialog's accept button both finish the
 * activity.
 */
package com.telviren.innovation.sample.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.common.StatusCodes;
import com.telviren.innovation.sample.common.StringUtils;
import com.telviren.innovation.sample.http.ApiClient;
import com.telviren.innovation.sample.http.LoginService;
import com.telviren.innovation.sample.model.request.ForgotPasswordRequest;
import com.telviren.innovation.sample.model.response.BaseResponse;
import com.telviren.innovation.sample.model.response.ForgetPasswordResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class ForgetPasswordActivity extends BaseActivity {

    private AlertDialog dialog;

    private EditText edtEmail;
    private TextView btnSendRequest;
    private ImageView btnBack;

    private String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    private void initViews() {
        edtEmail = findViewById(R.id.edtEmail);
        btnSendRequest = findViewById(R.id.btnSendRequest);
        btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(clickListener);
        btnSendRequest.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both buttons and picks the action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnSendRequest:
                    onSendClicked();
                    break;
            }
        }
    };

    private void onSendClicked() {
        // When isDoubleClick returns true, this tap is dropped before validation or any request.
        if (isDoubleClick()) {
            return;
        }

        if (validateEmail()) {
            sendForgotPasswordRequest();
        }
    }

    private boolean validateEmail() {
        email = edtEmail.getText().toString().trim();
        if (StringUtils.isEmpty(email)) {
            edtEmail.requestFocus();
            // An empty entry focuses the field and shows the not-null message.
            showExpireDialog(getString(R.string.email_not_null));
            return false;
        }

        if (!StringUtils.isEmpty(email)){
            // A non-empty entry must also pass isValidEmail; otherwise the field is focused and
            // the invalid-email message is shown.
            if (!StringUtils.isValidEmail(email)) {
                edtEmail.requestFocus();
                showExpireDialog(getString(R.string.email_invalid));
                return false;
            }
        }

        return true;
    }

    private void sendForgotPasswordRequest() {
        try {
            ForgotPasswordRequest request = new ForgotPasswordRequest();
            request.setEmail(email);

            // The request is built from a client created without authentication.
            LoginService service = ApiClient.getRetrofitWithoutAuth(this).create(LoginService.class);

            // The loading indicator shown here is dismissed by whichever callback runs.
            showLoading();
            // The call runs on a background scheduler and both callbacks run on the main thread;
            // the subscription is registered with compositeDisposable.
            compositeDisposable.add(service.postForgotPassword(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<BaseResponse<ForgetPasswordResponse>>>() {
                        @Override
                        public void accept(Response<BaseResponse<ForgetPasswordResponse>> response) throws Exception {
                            dismissLoading();
                            StringUtils.hideKeyboard(ForgetPasswordActivity.this);

                            if (response == null || !response.isSuccessful()) {
                                // A failed response whose status equals
                                // StatusCodes.serverErrorCode shows the server-busy message. Any
                                // other failing status is reported as the email not existing.
                                if (response.code() == StatusCodes.serverErrorCode) {
                                    showExpireDialog(getString(R.string.server_busy));
                                } else {
                                    showExpireDialog(getString(R.string.email_not_exist));
                                }
                            } else {
                                showSuccessDialog();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Runs when the call itself errors, for example when there is no
                            // connection, and shows the cannot-connect message.
                            dismissLoading();
                            StringUtils.hideKeyboard(ForgetPasswordActivity.this);

                            showExpireDialog(getString(R.string.cannot_connect_server));
                        }
                    }));
        } catch (Exception e) {
            // Errors while building or subscribing the call are only printed, and no dialog is
            // shown.
            e.printStackTrace();
        }
    }

    private void showSuccessDialog() {
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_show_information, null);

        TextView title = view.findViewById(R.id.tvTitle);
        ImageView imgStatus = view.findViewById(R.id.imgStatus);
        TextView tvAccept = view.findViewById(R.id.btnAccept);
        TextView tvResultMail = view.findViewById(R.id.tvResultMail);
        TextView tvGuide = view.findViewById(R.id.tvGuide);
        TextView tvContent = view.findViewById(R.id.tvContent);

        imgStatus.setImageResource(R.drawable.ic_confirm_password);
        title.setText(getString(R.string.valid_password));
        tvGuide.setText(getString(R.string.tv_guide_send_message_to_mail));
        tvContent.setText(getString(R.string.tv_guide_truy_cap_mail));
        if (!StringUtils.isEmpty(email)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // rs_email is formatted with the email and then parsed as HTML. API 24 and later
                // use compact mode, and older versions use the single-argument form.
                tvResultMail.setText(Html.fromHtml(String.format(getString(R.string.rs_email), email), Html.FROM_HTML_MODE_COMPACT));
            }else
                tvResultMail.setText(Html.fromHtml(String.format(getString(R.string.rs_email), email)));
        }
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertBuild.setView(view);
        // The dialog cannot be cancelled, so only the accept button closes it, and that button
        // finishes the activity.
        alertBuild.setCancelable(false);
        dialog = alertBuild.create();
        // A transparent window background lets the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
