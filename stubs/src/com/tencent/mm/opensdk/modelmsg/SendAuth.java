package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.opensdk, not used from Maven here): a sign-in request. */
public class SendAuth {

    public static class Req {
        public String scope;
        public String state;
    }
}
