/*
 * Saves two groups through the instance IMGroupStore.getInstance returns, with 1001 as the current
 * user id, and checks which of them findJoinedByEmptyName(true) gives back.
 */
package com.sollenex.android.v2.base.api;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.IMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMGroupStoreTest {

    /** Asking for the joined groups without a name finds the unnamed one, not the named one. */
    @Test
    public void joinedGroupsWithEmptyName() {
        UserInfoPreferences.setUserId(1001);
        // The two groups differ in id, name and ninth constructor argument; every other argument
        // matches, including 1001, the value set as user id above.
        IMGroupStore.getInstance().saveGroups(Arrays.asList(
                new IMGroup(7001, "", 2, 50, 1001, false, true, false, true, new Date()),
                new IMGroup(7002, "Dividend readers", 3, 50, 1001, false, true, false, false, new Date())));
        // Collecting the ids lets one assertion check both which group and how many groups came
        // back.
        List<Long> ids = new ArrayList<>();
        for (IMGroup group : IMGroupStore.getInstance().findJoinedByEmptyName(true)) {
            ids.add(group.getId());
        }
        assertEquals(Arrays.asList(7001L), ids);
    }
}
