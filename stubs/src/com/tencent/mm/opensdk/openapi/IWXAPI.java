// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.opensdk).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/** Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.opensdk): the app's handle on WeChat. */
public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(SendAuth.Req req);

    void detach();
}
