/*
 * Shows the outcome of a document check as swipeable tabs, built from one result string that
 * arrives in the launching intent. onCreate reads that string, inflates the layout, binds the
 * views, then builds the pages, so the string and the views exist before any fragment is made.
 * SdkConfig's mode, document type, QR flag and identity type decide whether there is only the info
 * page or also a validation page and a QR page. When the validation page reports that it has
 * finished, the second tab's label is rewritten with a coloured passed/maximum count. The shared
 * pass counter is then set back to zero.
 */
package com.telviren.innovation.sample.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.adapter.ListFragmentAdapter;
import com.telviren.innovation.sample.common.SdkConfig;
import com.telviren.innovation.sample.fragment.EkycResultFragment;
import com.telviren.innovation.sample.fragment.EkycValidationFragment;
import com.telviren.innovation.sample.fragment.QrResultFragment;

import java.util.ArrayList;
import java.util.List;

import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import kyc.enums.ProcessMode;
import app.ekyc.enums.YesNo;

public class ResultInfoActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private Button btnExit;
    private EkycResultFragment infoFragment;
    private EkycValidationFragment validationFragment;
    private QrResultFragment qrFragment;
    private ListFragmentAdapter fragmentAdapter;
    private List<Fragment> fragments;
    private List<String> tabTitles;
    private RelativeLayout rlTitleResult;

    /**
     * Result string handed unchanged to every page. It starts empty, but getStringExtra returns
     * null when the extra is absent, so it can end up null.
     */
    private String resultInfo = "";
    /**
     * Number of checks for identity and military cards. It is both the cap and the denominator in
     * the validation tab label.
     */
    private int MAX_CHECKS_CARD = 10;
    /**
     * Same role as MAX_CHECKS_CARD, for passports and driver licences.
     */
    private int MAX_CHECKS_PASSPORT_LICENSE = 9;


    /**
     * Must run before setupTabs, which passes resultInfo into the fragments when it creates them.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        resultInfo = intent.getStringExtra("RESULT_INFO_OBJECT");
    }

    /**
     * Titles and fragments are built as two parallel lists under the same conditions, because the
     * mediator labels page N with tabTitles.get(N). Any condition changed in one block must be
     * changed in the others. Example: ADVANCED mode, identity card, QR scan YES and CCGC gives
     * three pages (info, validation, QR code). Any other mode gives one page and hides the tab
     * bar.
     */
    private void setupTabs() {
        try {
            tabTitles = new ArrayList<>();
            tabTitles.add(getString(R.string.ekyc_title_info));
            if (SdkConfig.sdkVersion == ProcessMode.ADVANCED.getValue()) {
                tabTitles.add(getString(R.string.ekyc_title_validation));
                if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() && SdkConfig.enableScanQrCcgc == YesNo.YES.getValue()) {
                    if (SdkConfig.identityType == CardVariant.CCGC.getValue())
                        tabTitles.add(getString(R.string.qr_code));
                }
            } else {
                // With a single page the tab strip and the result title header serve no purpose,
                // so both are hidden.
                tabLayout.setVisibility(View.GONE);
                rlTitleResult.setVisibility(View.GONE);
            }

            fragments = new ArrayList<>();
            infoFragment = EkycResultFragment.newInstance();
            infoFragment.setInfoResult(resultInfo);

            if (SdkConfig.sdkVersion == ProcessMode.ADVANCED.getValue()) {
                validationFragment = EkycValidationFragment.newInstance();
                validationFragment.setResultJson(resultInfo);
                // This listener is how updateValidationCount gets triggered after the validation
                // page finishes its work.
                validationFragment.setListener(validationListener);

                if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() && SdkConfig.enableScanQrCcgc == YesNo.YES.getValue()) {
                    if (SdkConfig.identityType == CardVariant.CCGC.getValue()) {
                        qrFragment = QrResultFragment.newInstance();
                        qrFragment.setResultJson(resultInfo);
                    }
                }
            }
            fragments.add(infoFragment);
            if (SdkConfig.sdkVersion == ProcessMode.ADVANCED.getValue()) {
                fragments.add(validationFragment);
                if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() && SdkConfig.enableScanQrCcgc == YesNo.YES.getValue()) {
                    if (SdkConfig.identityType == CardVariant.CCGC.getValue()) {
                        fragments.add(qrFragment);
                    }
                }
            }

            // The adapter must be set on the pager before the mediator attaches, since attach
            // reads the page count from it.
            fragmentAdapter = new ListFragmentAdapter(this, fragments);
            viewPager.setAdapter(fragmentAdapter);
            new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> {
                        tab.setText(tabTitles.get(position));
                    }
            ).attach();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private View.OnClickListener onExitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the id so the same listener does nothing if it is attached to another view.
            if (v.getId() == R.id.btnExit) {
                finish();
            }

        }
    };

    private EkycValidationFragment.ResultCallback validationListener = new EkycValidationFragment.ResultCallback() {
        @Override
        public void onFinished() {
            updateValidationCount();
        }
    };

    private void bindViews() {
        tabLayout = findViewById(R.id.tabResult);
        viewPager = findViewById(R.id.view_pager);
        btnExit = findViewById(R.id.btnExit);
        rlTitleResult = findViewById(R.id.rlTitleResult);

        btnExit.setOnClickListener(onExitClickListener);
    }

    /**
     * Assumes tab 1 is the validation tab, which exists only in ADVANCED mode. The count is
     * clamped to the document's maximum, then shown red unless it equals that maximum, then green.
     * Example: an identity card with count 12 becomes "10/10" in green, while 7 shows "7/10" in
     * red. A passport with 9 shows "9/9" in green. Other document types leave the label unchanged,
     * but the counter is still reset.
     */
    private void updateValidationCount() {
        SpannableString spannableString;
        int start;
        int end;
        if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue()) {
            // Clamping writes back to the shared SdkConfig field, not to a local copy.
            if (SdkConfig.validationPassCount > MAX_CHECKS_CARD) SdkConfig.validationPassCount = MAX_CHECKS_CARD;

            String content = String.format(getResources().getString(R.string.title_validation_count), SdkConfig.validationPassCount + "/" + MAX_CHECKS_CARD);
            spannableString = new SpannableString(content);
            // Colour starts just after the first colon in the formatted text. With no colon,
            // indexOf gives -1, so start is 0 and the whole label is coloured.
            start = content.indexOf(":") + 1;
            end = content.length();
            if (SdkConfig.validationPassCount != MAX_CHECKS_CARD) {
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.md_red_600));
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.md_green_600));
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tabLayout.getTabAt(1).setText(spannableString);
        } else if (SdkConfig.defaultDocumentType == DocumentType.MILITARY_CARD.getValue()) {
            if (SdkConfig.validationPassCount > MAX_CHECKS_CARD) SdkConfig.validationPassCount = MAX_CHECKS_CARD;

            String content = String.format(getString(R.string.title_validation_count), SdkConfig.validationPassCount + "/" + MAX_CHECKS_CARD);
            spannableString = new SpannableString(content);
            start = content.indexOf(":") + 1;
            end = content.length();
            if (SdkConfig.validationPassCount != MAX_CHECKS_CARD) {
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.md_red_600));
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.md_green_600));
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tabLayout.getTabAt(1).setText(spannableString);
        } else if (SdkConfig.defaultDocumentType == DocumentType.PASSPORT.getValue() || SdkConfig.defaultDocumentType == DocumentType.DRIVER_LICENSE.getValue()) {
            if (SdkConfig.validationPassCount > MAX_CHECKS_PASSPORT_LICENSE)
                SdkConfig.validationPassCount = MAX_CHECKS_PASSPORT_LICENSE;

            String content = String.format(getString(R.string.title_validation_count), SdkConfig.validationPassCount + "/" + MAX_CHECKS_PASSPORT_LICENSE);
            spannableString = new SpannableString(content);
            start = content.indexOf(":") + 1;
            end = content.length();
            if (SdkConfig.validationPassCount != MAX_CHECKS_PASSPORT_LICENSE) {
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.md_red_600));
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.md_green_600));
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tabLayout.getTabAt(1).setText(spannableString);
        }
        // Reset the counter for the next validation
        SdkConfig.validationPassCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras may run before setContentView because it touches no views. bindViews
        // must precede setupTabs, which hides views and sets the pager adapter.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_result_info);
        bindViews();
        setupTabs();
    }

}
