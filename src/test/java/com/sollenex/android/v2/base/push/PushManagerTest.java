package com.sollenex.android.v2.base.push;

import static org.junit.Assert.assertTrue;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.HashUtils;
import com.sollenex.android.common.SplashActivity;
import com.sollenex.android.community.model.UserLogonData;
import com.xiaomi.mipush.sdk.f;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void theStartRegistersTheSignedInUsersHashedIdAsThePushAlias() {
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);

        Robolectric.buildActivity(SplashActivity.class, ProgramHost.launcherIntent()).setup();
        assertTrue(f.getAllAlias(RuntimeEnvironment.getApplication()).contains(HashUtils.md5("1001")));
        UserSession.getInstance().logout();
    }
}
