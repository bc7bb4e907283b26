/*
 * Runs a sign-in screen. validateInput copies the form into email and password, login posts them
 * and stores the access token, checkRegister then fetches a public key and plan id, and
 * handlePolicyStatus saves these with the email and opens SelectTypeActivity. A loading dialog is
 * shown in login and stays up until checkRegister answers or an error ends the chain. The screen
 * can also toggle password visibility and switch the UI between "en" and "vi". That choice is
 * saved in the "data_language" preferences, applied again on the next start, and copied to
 * SdkConfig.language. RegisterActivity is opened for a result so that new credentials come back to
 * prefill the form.
 */
package com.telviren.innovation.sample.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.common.SdkConfig;
import com.telviren.innovation.sample.common.StatusCodes;
import com.telviren.innovation.sample.common.StringUtils;
import com.telviren.innovation.sample.common.SubscriptionStatus;
import com.telviren.innovation.sample.http.ApiClient;
import com.telviren.innovation.sample.http.LoginService;
import com.telviren.innovation.sample.model.request.CheckRegisterParam;
import com.telviren.innovation.sample.model.request.LoginParam;
import com.telviren.innovation.sample.model.response.BaseResponse;
import com.telviren.innovation.sample.model.response.CheckRegisterResponse;
import com.telviren.innovation.sample.model.response.LoginResponse;
import com.telviren.innovation.sample.prefs.SharedPrefsHelper;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult in openRegister and matched again in
     * onActivityResult to recognise the registration result.
     */
    private static int REQUEST_CODE_REGISTER = 1000;

    private EditText emailInput;
    private EditText passwordInput;
    private ImageView eyeDisableIcon;
    private ImageView eyeIcon;
    private TextView forgetPasswordText;
    private TextView loginText;
    private TextView registerText;
    private TextView titleText;
    private TextView emailLabel;
    private TextView passwordLabel;
    private TextView dontAccountText;
    private TextView languageText;
    private LinearLayout btnVietnamLayout;
    private LinearLayout btnEnglishLayout;

    /**
     * Written by validateInput on each login attempt; login sends them, and handlePolicyStatus
     * stores this email, so they hold the last validated input.
     */
    private String email = "";
    private String password = "";
    /**
     * Language code read by restoreLanguage from preferences; stays "" when nothing was saved.
     */
    private String language = "";

    /**
     * Shared by the two eye icons and the three text buttons, dispatching on view id; ids not
     * listed fall through and do nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgEyeDisable:
                    showPassword();
                    break;
                case R.id.imgEye:
                    hidePassword();
                    break;
                case R.id.btnForgetPassword:
                    openForgetPassword();
                    break;
                case R.id.btnLogin:
                    attemptLogin();
                    break;
                case R.id.btnRegister:
                    openRegister();
                    break;
            }
        }
    };

    /**
     * Saves the choice under key "language" in the "data_language" preferences, the same place
     * restoreLanguage reads on start; the default branch returns before anything is written, so
     * other views change nothing.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SharedPreferences prefs = getSharedPreferences("data_language", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String lang = "";
            switch (view.getId()) {
                case R.id.btnEnglish:
                    selectEnglish();
                    lang = "en";
                    break;
                case R.id.btnVietNam:
                    selectVietnamese();
                    lang = "vi";
                    break;
                default:
                    return;
            }
            // apply writes in the background, while the locale below is switched at once either
            // way.
            editor.putString("language", lang);
            editor.apply();
            changeLanguage(lang);
        }
    };


    /**
     * Must run before restoreLanguage, because updateTexts and the select methods use these view
     * fields.
     */
    private void initViews() {
        emailInput = findViewById(R.id.edtEmail);
        passwordInput = findViewById(R.id.edtPassword);
        eyeDisableIcon = findViewById(R.id.imgEyeDisable);
        eyeIcon = findViewById(R.id.imgEye);
        forgetPasswordText = findViewById(R.id.btnForgetPassword);
        loginText = findViewById(R.id.btnLogin);
        registerText = findViewById(R.id.btnRegister);
        titleText = findViewById(R.id.tvTitleLogin);
        dontAccountText = findViewById(R.id.tv_you_dont_account);
        languageText = findViewById(R.id.tv_language);
        emailLabel = findViewById(R.id.tvEmail);
        passwordLabel = findViewById(R.id.tv_password);

        eyeDisableIcon.setOnClickListener(buttonClickListener);
        eyeIcon.setOnClickListener(buttonClickListener);
        forgetPasswordText.setOnClickListener(buttonClickListener);
        loginText.setOnClickListener(buttonClickListener);
        registerText.setOnClickListener(buttonClickListener);

        btnEnglishLayout = findViewById(R.id.btnEnglish);
        btnVietnamLayout = findViewById(R.id.btnVietNam);
        setLanguageListeners();
    }

    /**
     * Like applyLocale, this also sets SdkConfig.language, so the SDK gets the language the texts show.
     */
    private void changeLanguage(String lang) {
        // Builds a locale from the bare language code, e.g. "vi", with no country part.
        Locale myLocale = new Locale(lang);
        Configuration conf = new Configuration();
        // setLocale is used when StringUtils.isKitkatOrHigher() is true; otherwise the public
        // locale field of Configuration is set directly.
        if (StringUtils.isKitkatOrHigher()) {
            conf.setLocale(myLocale);
        } else {
            conf.locale = myLocale;
        }
        // Updates the base context's resources in place, so getString in updateTexts returns the
        // new language without recreating the activity.
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        SdkConfig.language = lang;
        updateTexts();
    }

    private void setLanguageListeners() {
        btnVietnamLayout.setOnClickListener(languageClickListener);
        btnEnglishLayout.setOnClickListener(languageClickListener);
    }

    /**
     * Marks English with the bg_language background and clears Vietnamese; below API 16 nothing
     * changes, because View.setBackground needs that level.
     */
    private void selectEnglish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnEnglishLayout.setBackground(getResources().getDrawable(R.drawable.bg_language));
            btnVietnamLayout.setBackground(null);
        }
    }

    private void selectVietnamese() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnEnglishLayout.setBackground(null);
            btnVietnamLayout.setBackground(getResources().getDrawable(R.drawable.bg_language));
        }
    }

    /**
     * Same steps as changeLanguage; called only from restoreLanguage to apply the saved language
     * at startup.
     */
    private void applyLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Configuration conf = new Configuration();
        if (StringUtils.isKitkatOrHigher()) {
            conf.setLocale(myLocale);
        } else {
            conf.locale = myLocale;
        }
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        SdkConfig.language = lang;
        updateTexts();
    }

    /**
     * Only "vi" and "en" are acted on; an empty or any other stored value leaves the locale and
     * the button highlighting as they are.
     */
    private void restoreLanguage() {
        SharedPreferences prefs = getSharedPreferences("data_language", Context.MODE_PRIVATE);
        language = prefs.getString("language", "");
        if (!StringUtils.isEmpty(language)) {
            if (language.equals("vi")) {
                applyLocale("vi");
                selectVietnamese();
            } else if (language.equals("en")) {
                applyLocale("en");
                selectEnglish();
            }
        }
    }

    /**
     * Texts set from the layout keep the old language after a configuration change, so each label
     * and hint is read again from resources.
     */
    private void updateTexts() {
        titleText.setText(getString(R.string.tv_login));
        emailLabel.setText(getString(R.string.tv_email));
        emailInput.setHint(getString(R.string.input_email));
        passwordLabel.setText(getString(R.string.tv_password));
        passwordInput.setHint(getString(R.string.input_password));
        forgetPasswordText.setText(getString(R.string.tv_forget_password));
        dontAccountText.setText(getString(R.string.you_dont_account));
        registerText.setText(getString(R.string.tv_register));
        languageText.setText(getString(R.string.ekyc_language));
        loginText.setText(getString(R.string.tv_login));
    }



    /**
     * TYPE_CLASS_TEXT without the password variation shows the text plainly; setSelection keeps
     * the cursor at the end, and the icons swap so only one of the pair is visible.
     */
    private void showPassword() {
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordInput.setSelection(passwordInput.getText().length());
        eyeDisableIcon.setVisibility(View.GONE);
        eyeIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Adding TYPE_TEXT_VARIATION_PASSWORD masks the text again; the icon visibility is the reverse
     * of showPassword.
     */
    private void hidePassword() {
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setSelection(passwordInput.getText().length());
        eyeDisableIcon.setVisibility(View.VISIBLE);
        eyeIcon.setVisibility(View.GONE);
    }

    /**
     * Order of checks: double-tap guard, then network, then form validation; login starts only
     * when all three pass.
     */
    private void attemptLogin() {
        if (isDoubleClick()) return;
        if (!StringUtils.isNetworkAvailable(this)) {
            showExpireDialog(getString(R.string.str_no_internet));
            return;
        }
        if (validateInput()) {
            login();
        }
    }

    /**
     * Second step of sign-in, run only after login has stored ACCESS_TOKEN. ApiClient is reset
     * before getRetrofit builds the client used for this call. The channel code sent is "eKYC".
     */
    private void checkRegister() {
        try {
            CheckRegisterParam param = new CheckRegisterParam();
            param.setChannelCode("eKYC");
            ApiClient.reset();
            LoginService service = ApiClient.getRetrofit(this).create(LoginService.class);
            compositeDisposable.add(service.postCheckRegister(param).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<BaseResponse<CheckRegisterResponse>>>() {
                        @Override
                        public void accept(Response<BaseResponse<CheckRegisterResponse>> response) throws Exception {
                            // Closes the loading dialog that login opened, on every response.
                            dismissLoading();
                            if (response != null && response.isSuccessful()) {
                                // Continues only when the object has a non-empty public key and
                                // plan id; otherwise nothing more happens and the user stays on
                                // this screen.
                                if (response.body().getObject() != null
                                        && !StringUtils.isEmpty(response.body().getObject().getPublicKey())
                                        && !StringUtils.isEmpty(response.body().getObject().getUuidProjectServicePlan())) {
                                    String publicKey = response.body().getObject().getPublicKey();
                                    String tokenId = response.body().getObject().getUuidProjectServicePlan();
                                    int policyStatus = response.body().getObject().getPolicyStatus();
                                    handlePolicyStatus(policyStatus, publicKey, tokenId);
                                }


                            } else {
                                // A non-2xx code equal to StatusCodes.serverErrorCode shows
                                // server_busy; any other failing code shows login_false.
                                if (response.code() == StatusCodes.serverErrorCode) {
                                    showExpireDialog(getString(R.string.server_busy));
                                } else {
                                    showExpireDialog(getString(R.string.login_false));
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // Network or conversion errors end the chain here with the
                            // cannot_connect_server message.
                            dismissLoading();
                            StringUtils.hideKeyboard(LoginActivity.this);
                            showExpireDialog(getString(R.string.cannot_connect_server));
                        }
                    }));
        } catch (Exception e) {
            // Exceptions while building the request are only printed; no dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * ACTIVE_1, ACTIVE_3 and RATE_LIMIT let the user in; CANCEL and QUOTA_LIMIT show
     * request_quota; any other status does nothing.
     */
    private void handlePolicyStatus(int policyStatus, String publicKey, String tokenId) {
        if (policyStatus == SubscriptionStatus.ACTIVE_1.getCode() ||
                policyStatus == SubscriptionStatus.ACTIVE_3.getCode() ||
                policyStatus == SubscriptionStatus.RATE_LIMIT.getCode()) {

            SharedPrefsHelper.getInstance().put("TOKEN_KEY", publicKey);
            SharedPrefsHelper.getInstance().put("TOKEN_ID", tokenId);
            SharedPrefsHelper.getInstance().put("EMAIL", email);
            // Stores the sign-in time in milliseconds since the epoch under TIME_SESSION.
            SharedPrefsHelper.getInstance().put("TIME_SESSION", System.currentTimeMillis());

            openSelectType();
        } else if (policyStatus == SubscriptionStatus.CANCEL.getCode() || policyStatus == SubscriptionStatus.QUOTA_LIMIT.getCode()) {
            showExpireDialog(getString(R.string.request_quota));
        }
    }

    /**
     * First step of sign-in: sends the credentials over the client without auth. The loading
     * dialog opened here is closed by checkRegister or by one of the error paths.
     */
    private void login() {
        try {
            LoginParam param = new LoginParam();
            param.setUsername(email);
            param.setPassword(password);
            LoginService service = ApiClient.getRetrofitWithoutAuth(this).create(LoginService.class);
            showLoading();
            compositeDisposable.add(service.postLogin(param).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<LoginResponse>>() {
                        @Override
                        public void accept(Response<LoginResponse> response) throws Exception {
                            StringUtils.hideKeyboard(LoginActivity.this);
                            if (response != null && response.isSuccessful()) {
                                // The token is stored before checkRegister is called, so that call
                                // runs after ACCESS_TOKEN is set; with an empty token the chain
                                // stops here.
                                if (response.body() != null && !StringUtils.isEmpty(response.body().getAccessToken())) {
                                    String token = response.body().getAccessToken();
                                    SharedPrefsHelper.getInstance().put("ACCESS_TOKEN", token);
                                    checkRegister();
                                }
                            } else {
                                // Only the failing path closes the loading dialog here; the
                                // success path leaves it for checkRegister.
                                dismissLoading();
                                if (response.code() == StatusCodes.serverErrorCode) {
                                    showExpireDialog(getString(R.string.server_busy));
                                } else {
                                    showExpireDialog(getString(R.string.login_false));
                                }
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissLoading();
                            StringUtils.hideKeyboard(LoginActivity.this);
                            showExpireDialog(getString(R.string.cannot_connect_server));
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Email is trimmed but the password is not, so spaces count as password characters. The first
     * failing rule focuses its field and shows its message, e.g. "" gives email_not_null, and text
     * rejected by isValidEmail gives email_invalid.
     */
    private boolean validateInput() {
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString();
        String message = "";
        if (StringUtils.isEmpty(email)) {
            emailInput.requestFocus();
            message = getString(R.string.email_not_null);
        } else if (!StringUtils.isEmpty(email) && !StringUtils.isValidEmail(email)) {
            emailInput.requestFocus();
            message = getString(R.string.email_invalid);
        } else if (StringUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            message = getString(R.string.require_password);
        } else {
            return true;
        }
        showExpireDialog(message);
        return false;

    }

    private void openForgetPassword() {
        if (isDoubleClick()) return;
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * finish removes this screen, so pressing back in SelectTypeActivity does not return to the
     * login form.
     */
    private void openSelectType() {
        Intent intent = new Intent(this, SelectTypeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The registration result comes back through onActivityResult with REQUEST_CODE_REGISTER.
     */
    private void openRegister() {
        if (isDoubleClick()) return;
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode,  int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Prefill the login form with the credentials of the newly registered account
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGISTER) {
            // Without result data the form is left untouched.
            if(data!=null){
                String email = data.getStringExtra(RegisterActivity.EXTRA_USERNAME);
                String password = data.getStringExtra(RegisterActivity.EXTRA_PASSWORD);
                emailInput.setText(email);
                passwordInput.setText(password);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // Runs after initViews, since it updates views that initViews looks up.
        restoreLanguage();
    }

}
