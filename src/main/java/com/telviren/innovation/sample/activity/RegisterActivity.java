/*
 * Runs an account sign-up form. validateInput reads name, work unit, spinner field, email, phone
 * and password into fields, checks them in order and shows the first problem in a dialog. register
 * posts these fields without auth. On success showSuccessDialog shows the email, and its Accept
 * button returns email and password to the caller under EXTRA_USERNAME and EXTRA_PASSWORD. On a
 * 400 response the error body is parsed with Gson, and the first field error is mapped to a
 * message by showFieldError.
 */
package com.telviren.innovation.sample.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.common.FieldNames;
import com.telviren.innovation.sample.common.FieldErrorCodes;
import com.telviren.innovation.sample.common.StatusCodes;
import com.telviren.innovation.sample.common.StringUtils;
import com.telviren.innovation.sample.http.ApiClient;
import com.telviren.innovation.sample.http.LoginService;
import com.telviren.innovation.sample.model.request.RegisterParam;
import com.telviren.innovation.sample.model.response.BaseResponse;
import com.telviren.innovation.sample.model.response.MessageField;
import com.telviren.innovation.sample.model.response.RegisterResponse;
import com.telviren.innovation.sample.model.response.ResponseError;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class RegisterActivity extends BaseActivity {

    /**
     * Extra keys for the result intent; LoginActivity reads them in onActivityResult to fill its
     * form.
     */
    public static String EXTRA_USERNAME = "USERNAME";
    public static String EXTRA_PASSWORD = "PASSWORD";

    private EditText personInput;
    private EditText companyInput;
    private Spinner fieldSpinner;
    private EditText emailInput;
    private EditText phoneInput;
    private EditText passwordInput;
    private ImageView backButton;
    private TextView loginText;
    private TextView registerText;
    private ImageView eyeDisableIcon;
    private ImageView eyeIcon;
    /**
     * Filled by validateInput, then read by register and by showSuccessDialog and its Accept
     * listener.
     */
    private String fullName = "";
    private String workUnit = "";
    private String field = "";
    private String email = "";
    private String phone = "";
    private String password = "";
    private ArrayList<String> fieldList;
    /**
     * Created in onCreate and used only to parse the 400 error body in register.
     */
    private Gson gson;
    /**
     * Kept as a field so the Accept button's listener can dismiss the dialog before finishing.
     */
    private AlertDialog dialog;

    /**
     * Back and Login both just finish without calling setResult, so the caller receives
     * RESULT_CANCELED and keeps its form as is.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btnBack:
                case R.id.btnLogin:
                    finish();
                    break;
                case R.id.btnRegister:
                    attemptRegister();
                    break;
                case R.id.imgEyeDisable:
                    showPassword();
                    break;
                case R.id.imgEye:
                    hidePassword();
                    break;
            }
        }
    };

    private void initViews() {
        personInput = findViewById(R.id.edtPerson);
        companyInput = findViewById(R.id.edtCompany);
        fieldSpinner = findViewById(R.id.fieldSpn);
        emailInput = findViewById(R.id.edtEmail);
        phoneInput = findViewById(R.id.edtPhone);
        passwordInput = findViewById(R.id.edtPassword);
        backButton = findViewById(R.id.btnBack);
        loginText = findViewById(R.id.btnLogin);
        registerText = findViewById(R.id.btnRegister);
        eyeDisableIcon = findViewById(R.id.imgEyeDisable);
        eyeIcon = findViewById(R.id.imgEye);
        // bringToFront raises the back button above its siblings in the parent's drawing order.
        backButton.bringToFront();
        setClickListeners();
    }

    private void setClickListeners() {
        backButton.setOnClickListener(buttonClickListener);
        loginText.setOnClickListener(buttonClickListener);
        registerText.setOnClickListener(buttonClickListener);
        eyeIcon.setOnClickListener(buttonClickListener);
        eyeDisableIcon.setOnClickListener(buttonClickListener);
    }

    /**
     * validateInput treats position 0 as no choice, so the first entry from getFieldList acts as a
     * placeholder.
     */
    private void setupFieldSpinner() {
        fieldList = StringUtils.getFieldList(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_simple_spinner, R.id.text, fieldList);
        fieldSpinner.setAdapter(adapter);
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Turns the shown item's text white on each selection; child 0 of the spinner is the
            // view displaying the current choice.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.md_white));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same guard order as the login screen: double-tap, network, then validation.
     */
    private void attemptRegister() {
        if (isDoubleClick()) return;
        if (!StringUtils.isNetworkAvailable(this)) {
            showExpireDialog(getString(R.string.str_no_internet));
            return;
        }
        if (validateInput()) {
            register();
        }
    }

    /**
     * Masks the password again and shows the disabled-eye icon; setSelection keeps the cursor at
     * the end.
     */
    private void hidePassword() {
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setSelection(passwordInput.getText().length());
        eyeDisableIcon.setVisibility(View.VISIBLE);
        eyeIcon.setVisibility(View.GONE);
    }

    /**
     * Plain TYPE_CLASS_TEXT reveals the password; the icons swap so only one is visible.
     */
    private void showPassword() {
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordInput.setSelection(passwordInput.getText().length());
        eyeDisableIcon.setVisibility(View.GONE);
        eyeIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Every value is trimmed, including the password, so its length is measured after trimming.
     * Rules run in form order and stop at the first failure. The password must be 8 to 50
     * characters inclusive: 7 fails, 8 passes, 51 fails.
     */
    private boolean validateInput() {
        fullName = personInput.getText().toString().trim();
        workUnit = companyInput.getText().toString().trim();
        // getSelectedItem is read before any check, so the spinner must already have its adapter
        // from setupFieldSpinner.
        field = fieldSpinner.getSelectedItem().toString();
        email = emailInput.getText().toString().trim();
        phone = phoneInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        String message = "";
        if (StringUtils.isEmpty(fullName)) {
            personInput.requestFocus();
            message = getString(R.string.full_name_not_null);
        } else if (StringUtils.isEmpty(workUnit)) {
            companyInput.requestFocus();
            message = getString(R.string.company_not_null);
        } else if (fieldSpinner.getSelectedItemPosition() == 0) {
            message = getString(R.string.fields_not_null);
        } else if (StringUtils.isEmpty(email)) {
            emailInput.requestFocus();
            message = getString(R.string.email_not_null);
        } else if (!StringUtils.isEmpty(email) && !StringUtils.isValidEmail(email)) {
            emailInput.requestFocus();
            message = getString(R.string.email_invalid);
        } else if (StringUtils.isEmpty(phone)) {
            phoneInput.requestFocus();
            message = getString(R.string.phone_not_null);
        } else if (!StringUtils.isEmpty(phone) && !StringUtils.isValidPhone(phone)) {
            phoneInput.requestFocus();
            message = getString(R.string.phone_invalid);
        } else if (StringUtils.isEmpty(password) || (!StringUtils.isEmpty(password) && password.length() < 8) || (!StringUtils.isEmpty(password) && password.length() > 50)) {
            passwordInput.requestFocus();
            message = getString(R.string.require_password);
        } else {
            return true;
        }
        showExpireDialog(message);
        return false;
    }

    /**
     * Each check is independent, so only matching field and code pairs show a message; an
     * unmatched pair shows nothing.
     */
    private void showFieldError(String field, String message) {
        if ((field.equals(FieldNames.passwordKey) || field.equals(FieldNames.passwordConfirmKey))
                && message.equals(FieldErrorCodes.invalidPasswordCode)) {
            showExpireDialog(getString(R.string.require_password));
        }
        if (field.equals(FieldNames.usernameKey) && message.equals(FieldErrorCodes.usernameExistsCode)) {
            showExpireDialog(getString(R.string.email_exist));
        }

        if (field.equals(FieldNames.phoneNumberKey) && message.equals(FieldErrorCodes.invalidPhoneCode)) {
            showExpireDialog(getString(R.string.phone_invalid));
        }
    }

    /**
     * Puts the validated email into the rs_email string and renders it as HTML, using
     * FROM_HTML_MODE_COMPACT from API 24 on and the one-argument call below it.
     * setCancelable(false) means only Accept closes the dialog.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(RegisterActivity.this, R.style.AlertDialogCustom);
        @SuppressLint("InflateParams")
        View mView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.dialog_show_information, null);
        TextView acceptButton = mView.findViewById(R.id.btnAccept);
        TextView resultMailText = mView.findViewById(R.id.tvResultMail);
        if (!StringUtils.isEmpty(email)) {
            Spanned str;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                str = Html.fromHtml(String.format(getString(R.string.rs_email), email), Html.FROM_HTML_MODE_COMPACT);
            } else {
                str = Html.fromHtml(String.format(getString(R.string.rs_email), email));
            }
            resultMailText.setText(str);
        }

        // Return the new credentials to the caller so it can prefill the login form
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_USERNAME, email);
                intent.putExtra(EXTRA_PASSWORD, password);
                setResult(RESULT_OK, intent);
                dialog.dismiss();
                finish();
            }
        });
        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        dialog = mBuilder.create();
        // A transparent window background lets the inflated layout's own background show without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The same password is sent as both password and confirmation, since the form has one password
     * input.
     */
    private void register() {
        try {
            RegisterParam param = new RegisterParam();
            param.setFullName(fullName);
            param.setWorkUnit(workUnit);
            param.setUsername(email);
            param.setPhoneNumber(phone);
            param.setPassword(password);
            param.setPasswordConfirm(password);
            param.setField(field);
            LoginService service = ApiClient.getRetrofitWithoutAuth(this).create(LoginService.class);
            showLoading();
            compositeDisposable.add(service.postRegister(param).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<BaseResponse<RegisterResponse>>>() {
                        @Override
                        public void accept(Response<BaseResponse<RegisterResponse>> response) throws Exception {
                            dismissLoading();
                            if (response != null && response.isSuccessful()) {
                                showSuccessDialog();
                            } else {
                                // For a 400 response the error body is read once, parsed, and only
                                // its first message field is shown; codes other than 400 and the
                                // server error code show nothing.
                                if (response.code() == StatusCodes.badRequestCode) {
                                    String errorBody = response.errorBody().string();
                                    ResponseError error = gson.fromJson(errorBody, ResponseError.class);
                                    if (error != null && error.getMessageFields() != null && !error.getMessageFields().isEmpty()) {
                                        MessageField messageField = error.getMessageFields().get(0);
                                        showFieldError(messageField.getFieldName(), messageField.getMessage());
                                    }
                                } else if (response.code() == StatusCodes.serverErrorCode) {
                                    showExpireDialog(getString(R.string.server_busy));
                                }
                            }


                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // Network or conversion failures close the loading dialog and show
                            // cannot_connect_server.
                            dismissLoading();
                            showExpireDialog(getString(R.string.cannot_connect_server));
                        }
                    }));
        } catch (Exception e) {
            // Exceptions while building the request are only printed, with no dialog.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        setupFieldSpinner();
        // Created once per activity and reused for each error response.
        gson = new Gson();
    }


}
