/*
 * About screen that shows the installed version name and offers a network diagnostic screen and an
 * update check. It also renders the service agreement and privacy policy as two tappable links on
 * one line. All views are wired once in initViews, after onCreate has set the layout. applyTheme
 * swaps in this screen's own night theme, and the base class calls it before the window is
 * created.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppInfo;
import com.sollenex.android.base.DownloadRecordManager;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.setting.DiagnosticActivity;

public class AboutActivity extends BaseActivity {

    private int clickCount = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        setTitle(R.string.about);

        initViews();
    }

    private void initViews() {
        try {
            // Looks up this app's own package with no extra flags; only versionName is read from
            // the result.
            final PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            final String version = pInfo.versionName;
            final TextView appVersion = (TextView) findViewById(R.id.app_version);
            appVersion.setText(version);
        } catch (final PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version view keeps whatever text the layout gave it.
            Logger2.verbose("AboutUsActivity", e.getMessage());
        }

        if ("release".equalsIgnoreCase("rc")) {
            findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCount++;
                    boolean isEnableDeveloper = clickCount >= 5;
                    if (isEnableDeveloper) {
                        AppInfo.getInstance().enableDeveloperMode(AboutActivity.this);
                    }

                    if (clickCount >= 2 && clickCount < 5) {
                        ToastUtil.show(String.format("再按%s次", 5 - clickCount));
                    } else if (clickCount == 5) {
                        ToastUtil.show("已开启developer模式");
                    }
                }
            });
        }

        findViewById(R.id.network_diagnosis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the diagnostic screen through startActivity, so the base class's
                // transition handling applies.
                Intent intent = new Intent(AboutActivity.this, DiagnosticActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DownloadRecordManager.getInstance().checkUpdate(AboutActivity.this ,true);

            }
        });

        // Builds the text "- <agreement> & <privacy> -". The dashes and the ampersand are plain
        // text, and each title carries its own ClickableSpan covering its full length.
        TextView serviceAgreement = (TextView) findViewById(R.id.service_agreement);
        serviceAgreement.setText("- ");
        SpannableString spannableServiceAgreement = new SpannableString(getString(R.string.service_agreement));
        spannableServiceAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the agreement URL taken from resources, then makes the TextView's
                // highlight colour transparent so the tap leaves no coloured block behind.
                UrlOpener.open(getString(R.string.service_agreement_url), AboutActivity.this);
                ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour applied by the default drawing but drops the underline.
                ds.setUnderlineText(false);
            }
        }, 0, spannableServiceAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceAgreement.append(spannableServiceAgreement);
        serviceAgreement.append(" & ");
        SpannableString spannablePrivacyProtect = new SpannableString(getString(R.string.privacy_protect));
        spannablePrivacyProtect.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                // The privacy link is handled the same way, with its own URL resource.
                UrlOpener.open(getString(R.string.privacy_protext_url), AboutActivity.this);
                ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

        }, 0, spannablePrivacyProtect.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceAgreement.append(spannablePrivacyProtect);
        serviceAgreement.append(" -");
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans, so
        // neither link would open.
        serviceAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Night mode uses SNB_Theme_Night instead of the base class's SNB_Theme_Night_Normal; day mode
     * falls back to the base choice of SNB_Theme.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
