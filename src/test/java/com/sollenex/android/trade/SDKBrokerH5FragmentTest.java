package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKBrokerH5FragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    /** The broker's page, opened through the proxy, gets the location; a page of another site does not. */
    @Test
    public void onlyTheBrokersPagesGetTheLocation() throws Exception {
        String url = "https://broker.tradehub.example/maintenance/proxy?tid=HTZL&redirect_url="
                + URLEncoder.encode("https://m.broker.example/bind?from=app", "utf-8");
        Activity screen = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                SDKBrokerH5Fragment.class, SDKBrokerH5Fragment.newInstance(url, "HTZL").getArguments()), 500);
        WebView web = (WebView) screen.findViewById(R.id.link_webview);
        List<String> granted = new ArrayList<>();
        for (String origin : new String[]{"https://m.broker.example/", "https://broker.tradehub.example/", "https://ads.other.example/"}) {
            shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> {
                if (allow) {
                    granted.add(o);
                }
            });
        }
        assertEquals(List.of("https://m.broker.example/", "https://broker.tradehub.example/"), granted);
    }
}
