/*
 * Both tests first store a logged-in, non-anonymous user 1001 in UserSession and UserStore, so the
 * nickname saved by CompleteUserInfoActivity can be read back by that id. The first test walks the
 * refusals: an empty name, the malformed name "a!" and the taken name value_reader. A free name
 * then enables next step, and with extra_navigate_to_main the screen starts MainActivity. The
 * second test checks that spaces around a typed name are dropped before saving.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserLogonData;
import com.sollenex.android.v2.base.api.UserStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompleteUserInfoActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aNewUserPicksAFreeLegalNicknameAndEntersTheApp() throws Exception {
        // The session and the store hold the same user id, so findById(1001) later reads what the
        // screen saved.
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);
        User me = new User();
        me.setUserId(1001);
        UserStore.getInstance().saveUser(me);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteUserInfoActivity.class)
                .putExtra("extra_navigate_to_main", true);
        CompleteUserInfoActivity complete = Robolectric.buildActivity(CompleteUserInfoActivity.class, intent).setup().get();
        TextView hint = complete.findViewById(R.id.tv_hint);
        EditText name = complete.findViewById(R.id.username);
        // With the field empty, the click sets the hint at once, without a server round trip.
        complete.findViewById(R.id.next_step).performClick();
        assertEquals("昵称不能为空", hint.getText().toString());
        // Two characters plus '!' break the length and character rules that the next hint states.
        name.setText("a!");
        complete.findViewById(R.id.next_step).performClick();
        assertEquals("昵称需为4到18个字符，可用中英文、数字、下划线和减号", hint.getText().toString());

        // a seed user's nickname is refused (once the check of a! is answered: an answer for an older text clears the hint)
        ProgramHost.waitUntil(ProgramHost::settled);
        name.setText("value_reader");
        // The taken-name check answers from the server asynchronously, so the test waits until the
        // hint is both shown and holds that text.
        ProgramHost.waitUntil(() -> hint.isShown() && "该昵称已被使用".equals(hint.getText().toString()));
        assertEquals("该昵称已被使用", hint.getText().toString());

        name.setText("新来的读者");
        // next_step enables only once the name is accepted; clicking earlier would not proceed.
        ProgramHost.waitUntil(() -> complete.findViewById(R.id.next_step).isEnabled());
        complete.findViewById(R.id.next_step).performClick();
        ProgramHost.waitUntil(complete::isFinishing);
        assertTrue(complete.isFinishing());
        // extra_navigate_to_main makes the screen start MainActivity as it finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertEquals("新来的读者", UserStore.getInstance().findById(1001).getScreenName());
    }

    @Test
    public void aNicknameTypedWithSpacesIsSavedWithoutThem() throws Exception {
        UserLogonData logon = new UserLogonData();
        logon.setUserId(1001);
        logon.setAccessToken("stand-in-token");
        logon.setAnonymousUser(false);
        UserSession.getInstance().saveLogonData(logon);
        User me = new User();
        me.setUserId(1001);
        UserStore.getInstance().saveUser(me);

        // Built without extra_navigate_to_main, so only the saved name is checked.
        CompleteUserInfoActivity complete = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
        EditText name = complete.findViewById(R.id.username);
        // One space before and one after the name.
        name.setText(" 空格读者 ");
        ProgramHost.waitUntil(() -> complete.findViewById(R.id.next_step).isEnabled());
        complete.findViewById(R.id.next_step).performClick();
        ProgramHost.waitUntil(complete::isFinishing);
        // The stored name has neither space.
        assertEquals("空格读者", UserStore.getInstance().findById(1001).getScreenName());
    }
}
