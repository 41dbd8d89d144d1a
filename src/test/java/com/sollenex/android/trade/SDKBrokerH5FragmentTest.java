/*
 * Tests SDKBrokerH5Fragment's web page handling by starting it in SingleFragmentActivity through
 * ProgramHost.run, taking its WebView from R.id.link_webview and calling the view's
 * WebChromeClient directly through the Robolectric shadow. One test sends geolocation prompts for
 * three origins and keeps those the client allows. The other makes the public pictures directory
 * unwritable, registers a camera activity, asks for an image, and inspects the chooser intent that
 * is started. ProgramHost.startServer runs once before the class's tests.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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
        // The broker's page travels URL-encoded in redirect_url, so the proxy's origin and the
        // page's own origin differ; the test expects both of them to be allowed.
        String url = "https://broker.tradehub.example/maintenance/proxy?tid=HTZL&redirect_url="
                + URLEncoder.encode("https://m.broker.example/bind?from=app", "utf-8");
        Activity screen = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                SDKBrokerH5Fragment.class, SDKBrokerH5Fragment.newInstance(url, "HTZL").getArguments()), 500);
        WebView web = (WebView) screen.findViewById(R.id.link_webview);
        List<String> granted = new ArrayList<>();
        for (String origin : new String[]{"https://m.broker.example/", "https://broker.tradehub.example/", "https://ads.other.example/"}) {
            // The callback records an origin only when it is answered with allow set to true, so a
            // refused or unanswered prompt leaves granted unchanged and the list keeps the loop's
            // order.
            shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> {
                if (allow) {
                    granted.add(o);
                }
            });
        }
        // Exact equality means the two broker origins were allowed in loop order and the third
        // origin got no grant.
        assertEquals(List.of("https://m.broker.example/", "https://broker.tradehub.example/"), granted);
    }

    /** A page asks for an image while no picture file can be made for the camera (storage takes no writes): the chooser offers the files. */
    @Test
    public void imageUploadWithoutPictureFile() throws Exception {
        // The Pictures directory under the temporary external storage is a symbolic link to /proc,
        // where no file can be created, so no picture file can be made for the camera.
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        Files.createSymbolicLink(storage.resolve(Environment.DIRECTORY_PICTURES), Paths.get("/proc"));
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // A camera activity is registered so that the capture intent itself resolves; the only
        // obstacle left is the missing file.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ShadowResolveInfo.newResolveInfo("Camera", "camera.example", "camera.example.Take"));
        Activity screen = ProgramHost.run(SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(),
                SDKBrokerH5Fragment.class, SDKBrokerH5Fragment.newInstance("https://broker.tradehub.example/upload", "HTZL").getArguments()), 500);
        WebView web = (WebView) screen.findViewById(R.id.link_webview);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, (Uri[] uris) -> { }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // A null EXTRA_INITIAL_INTENTS means no camera option was offered beside the file picker;
        // the message prints any intents that were offered.
        assertNull(Arrays.toString(offered), offered);
    }
}
