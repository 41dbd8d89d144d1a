/*
 * Shared constants for the WeChat, Sina and Tencent integrations, together with small callback
 * interfaces for error, completion and cancel events. Every constant is read from a string
 * resource when the interface is first initialized.
 */
package com.sollenex.android.base.http;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;

public interface ThirdPartyAppConfig {

    /**
     * Interface fields are implicitly public static final. They are therefore read through
     * ResourceUtils once, the first time any of them is touched, so ResourceUtils must already be
     * able to resolve resources at that point, and changes to the resources later are not seen.
     */
    String wxAppId = ResourceUtils.getString(R.string.WX_APP_ID);
    String wxAppSecret = ResourceUtils.getString(R.string.WX_APP_SECRET);
    String wxAppScope = ResourceUtils.getString(R.string.WX_APP_SCOPE);
    String wxMiniProgramId = ResourceUtils.getString(R.string.WX_MINI_PROGRAM_ID);

    String sinaAppKey = ResourceUtils.getString(R.string.SINA_APP_KEY);
    String sinaSecret = ResourceUtils.getString(R.string.SINA_SECRET);
    String sinaRedirect = ResourceUtils.getString(R.string.SINA_REDIRECT);
    String sinaScope = ResourceUtils.getString(R.string.SINA_SCOPE);

    String tencentAppKey = ResourceUtils.getString(R.string.TENCENT_APP_KEY);
    String tencentAppScope = ResourceUtils.getString(R.string.TENCENT_APP_SCOPE);

    interface OnErrorListener {
        public void onError(Exception e);
    }

    interface OnCompleteListener {
        public void onComplete();
    }

    interface OnCancelListener {
        public void onCancel();
    }

}
