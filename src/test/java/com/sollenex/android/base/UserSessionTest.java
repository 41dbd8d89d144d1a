package com.sollenex.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.common.account.LoginActivityTest;
import com.sollenex.android.community.model.UserLogonData;
import com.sollenex.android.v2.base.api.UserStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void refreshingTheUserStoresTheServersCopyOfTheSignedInUser() throws Exception {
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1002);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);
        assertNull(UserStore.getInstance().getCurrentUser());

        UserSession.getInstance().refreshCurrentUser();
        LoginActivityTest.waitFor(() -> UserStore.getInstance().getCurrentUser() != null);
        assertEquals("value_reader", UserStore.getInstance().getCurrentUser().getScreenName());
    }
}
