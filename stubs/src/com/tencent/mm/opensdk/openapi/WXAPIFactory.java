// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.opensdk).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.opensdk). It tells whether the WeChat app is
 * installed, as the SDK does; WeChat's sign-in can't be reached from here, so requests are not sent.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private Context host = context;

            @Override
            public boolean isWXAppInstalled() {
                try {
                    host.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                return false;
            }

            @Override
            public void detach() {
                host = null;
            }
        };
    }
}
