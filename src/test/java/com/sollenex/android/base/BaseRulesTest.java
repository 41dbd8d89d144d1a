package com.sollenex.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.account.LoginOptionActivity;
import com.sollenex.android.community.model.UserLogonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @Test
    public void aGuestIsSentToLoginAndASignedInUserIsNot() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UserSession.getInstance().logout();
        assertTrue(UserSession.isAnonymous());
        assertTrue(UserSession.checkLoginRequired(screen));
        assertEquals(LoginOptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);
        assertFalse(UserSession.checkLoginRequired(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A guest session has a user id too, but is still anonymous.
        logon.setAnonymousUser(true);
        UserSession.getInstance().saveLogonData(logon);
        assertTrue(UserSession.needsLogin());
    }

    @Test
    public void datesShowInTheMarketsZoneAndRecentOnesRelatively() {
        long noonInShanghai = 1704168000000L; // 2024-01-02 04:00 UTC
        assertEquals("2024-01-02 12:00", DateUtil.format(noonInShanghai, DateUtil.DEFAULT_FORMAT));
        assertEquals("--", DateUtil.format((Long) null, DateUtil.DATE_FORMAT));
        assertEquals("2024-01-02", DateUtil.format(DateUtil.parse("2024-01-02"), DateUtil.DATE_FORMAT));
        assertNull(DateUtil.parse("not a date"));

        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtil.formatTime(new Date(now - 30 * 1000L)));
        assertEquals("5分钟前", DateUtil.formatTime(new Date(now - 5 * 60 * 1000L)));
        assertEquals("2024-01-02", DateUtil.formatTime(new Date(noonInShanghai)));
    }

    @Test
    public void pricesFollowTheTickSizeAndLargeNumbersUseWanAndYi() {
        assertEquals("10.13", PriceFormatter.formatPrice(0.01, 10.126));
        assertEquals("1.500", PriceFormatter.formatPrice(0.001, 1.5));
        assertEquals("1.500", PriceFormatter.formatPrice(3, 1.5));
        assertEquals("--", PriceFormatter.formatPrice(0.01, "n/a"));
        assertEquals("--", PriceFormatter.formatPrice(0.01, (Double) null));

        assertEquals("10000", NumberFormatter.formatWanYi(10000));
        assertEquals("12.0万", NumberFormatter.formatWanYi(120000));
        assertEquals("2.5亿", NumberFormatter.formatWanYi(250000000));
        assertEquals("123万", NumberFormatter.formatWan(1234567));
        assertEquals("25.0万", NumberFormatter.formatWan(250000));
        assertEquals("999", NumberFormatter.formatWan(999));
    }
}
