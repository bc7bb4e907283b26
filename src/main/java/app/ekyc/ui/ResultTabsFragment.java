/*
 * Shows the result screen as tabs over a ViewPager: bindViews builds a ResultPagerAdapter, links
 * the TabLayout to it and wires the exit button. The adapter shows information and validation
 * pages, plus a QR page only for identity cards with CCGC QR scanning enabled, and reuses the host
 * activity's page fragments when they exist. updateValidationTitle rewrites the second tab's title
 * as passed/limit, coloured by whether every check passed, and then zeroes AppConfig.passedChecks.
 * It must therefore run after the checks are counted and after the view is created.
 */
package app.ekyc.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import app.ekyc.res.ColorIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import app.ekyc.enums.YesNo;
import app.face.config.AppConfig;
import app.ui.activity.BaseDocumentActivity;

public class ResultTabsFragment extends BaseFragment {
    public ResultCallback callback;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public Button exitButton;
    // default number of validation checks (passedChecks at most)
    public int identityValidationLimit = 10;
    /**
     * Check count used for passports and driver licenses; identity and military cards use
     * identityValidationLimit.
     */
    public int passportValidationLimit = 9;



    public ResultTabsFragment() {
    }

    public static ResultTabsFragment newInstance() {

        Bundle args = new Bundle();

        ResultTabsFragment fragment = new ResultTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty type. The exit handler casts the callback to VnptIdentityActivity, so it must hold
     * that activity before exit is tapped.
     */
    public interface ResultCallback {

    }

    /**
     * Uses the activity's fragment manager, so getActivity() must be non-null when onCreateView
     * calls this.
     */
    public final void bindViews(View view) {
        tabLayout = view.findViewById(ResourceIds.tabResult);
        viewPager = view.findViewById(ResourceIds.view_pager);
        exitButton = view.findViewById(ResourceIds.btnExit);

        ResultPagerAdapter adapter = new ResultPagerAdapter(getActivity().getSupportFragmentManager(), getActivity());
        if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
            if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                // With three pages, keeping two pages off screen on each side keeps every page
                // alive whichever tab is selected.
                viewPager.setOffscreenPageLimit(2);
            }
        }
        viewPager.setAdapter(adapter);

        // The tabs are created from the adapter set just above, one per page, with getPageTitle as
        // the text.
        tabLayout.setupWithViewPager(viewPager);

        exitButton.setOnClickListener(exitClickListener);

    }

    public View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reacts only to the exit button's id. returnResult runs before finish, and finish is
            // skipped when the fragment is detached.
            if (v.getId() == ResourceIds.btnExit) {
                ((VnptIdentityActivity) callback).returnResult();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    public void updateValidationTitle() {
        SpannableString spannableString;
        String titleValidation;
        int sStart;
        int sEnd;
        ForegroundColorSpan foregroundColorSpan;
        if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
            // Example: 12 passed checks with a limit of 10 are clamped to 10 and show "10/10" in
            // green; 7 passed checks show "7/10" in red.
            if (AppConfig.passedChecks > identityValidationLimit) {
                AppConfig.passedChecks = identityValidationLimit;
            }

            // The format string's placeholder receives the whole "passed/limit" text.
            titleValidation = String.format(getResources().getString(StringIds.title_validation_count), AppConfig.passedChecks + "/" + identityValidationLimit);
            spannableString = new SpannableString(titleValidation);
            // The colour runs from just after the first colon to the end. With no colon, indexOf
            // gives -1, so the whole title is coloured.
            sStart = titleValidation.indexOf(":") + 1;
            sEnd = titleValidation.length();
            if (AppConfig.passedChecks == identityValidationLimit) {
                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.md_green_600));
            } else {
                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.md_red_600));
            }
            spannableString.setSpan(foregroundColorSpan, sStart, sEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Tab 1 is the validation page. tabLayout must already be bound, so this works only
            // after onCreateView.
            tabLayout.getTabAt(1).setText(spannableString);
        } else if (AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
            if (AppConfig.passedChecks > identityValidationLimit) {
                AppConfig.passedChecks = identityValidationLimit;
            }

            titleValidation = String.format(getString(StringIds.title_validation_count), AppConfig.passedChecks + "/" + identityValidationLimit);
            spannableString = new SpannableString(titleValidation);
            sStart = titleValidation.indexOf(":") + 1;
            sEnd = titleValidation.length();
            if (AppConfig.passedChecks == identityValidationLimit) {
                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.md_green_600));
            } else {
                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.md_red_600));
            }
            spannableString.setSpan(foregroundColorSpan, sStart, sEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tabLayout.getTabAt(1).setText(spannableString);
        } else if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue() || AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
            if (AppConfig.passedChecks > passportValidationLimit) {
                AppConfig.passedChecks = passportValidationLimit;
            }

            titleValidation = String.format(getString(StringIds.title_validation_count), AppConfig.passedChecks + "/" + passportValidationLimit);
            spannableString = new SpannableString(titleValidation);
            sStart = titleValidation.indexOf(":") + 1;
            sEnd = titleValidation.length();
            if (AppConfig.passedChecks == passportValidationLimit) {
                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.md_green_600));
            } else {
                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.md_red_600));
            }
            spannableString.setSpan(foregroundColorSpan, sStart, sEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tabLayout.getTabAt(1).setText(spannableString);
        }
        // The counter is zeroed for every document type, so a second call without new checks shows
        // 0 passed.
        AppConfig.passedChecks = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_ekyc_main_result, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Page fragments come from getItem, and getCount decides whether position 2 is ever requested.
     */
    public static class ResultPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public Context context;

        public ResultPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            // a third (QR code) tab is shown only in this configuration
            if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                    return 3;
                }
            }
            // Every other configuration shows only the information and validation tabs.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past 1 get the QR title; the QR page only ever occupies position 2.
            if (position == 0) {
                return context.getString(StringIds.ekyc_title_info);
            } else if (position == 1) {
                return context.getString(StringIds.ekyc_title_validation);
            } else {
                return context.getString(StringIds.qr_code);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // reuse the host activity's fragments when present

            switch (position) {
                // A fragment already stored on a BaseDocumentActivity is returned as is; otherwise
                // a new instance is created.
                case 0:
                    if (context instanceof BaseDocumentActivity) {

                        ResultFragment resultFragment = ((BaseDocumentActivity) context).resultFragment;

                        if (resultFragment != null) return resultFragment;
                    }
                    return ResultFragment.newInstance();
                case 1:
                    if (context instanceof BaseDocumentActivity) {
                        EkycValidationFragment validationFragment = ((BaseDocumentActivity) context).validationFragment;
                        if (validationFragment != null) return validationFragment;
                    }
                    return EkycValidationFragment.newInstance();
                case 2:
                    // Repeats getCount's condition, so position 2 gets a QR page exactly when
                    // three pages are counted.
                    if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                        if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                            if (context instanceof BaseDocumentActivity) {
                                QrResultFragment qrResultFragment = ((BaseDocumentActivity) context).qrResultFragment;
                                if (qrResultFragment != null) return qrResultFragment;

                            }
                            return QrResultFragment.newInstance();
                        }
                    }
                    // Null is reached only for positions that getCount never reports.
                    return null;
            }
            return null;
        }
    }
}
