/*
 * Drives PermissionDialogActivity in two modes without a server. In the first it lists only the
 * permissions still missing. With extra_show_open it becomes a guide to the app's system settings
 * page. The open button finishes the activity in both modes, with RESULT_FIRST_USER + 1 for the
 * list and RESULT_FIRST_USER + 2 for the guide.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogActivityTest {

    @Test
    public void thePromptListsOnlyMissingPermissionsOrLeadsToTheAppsSettings() {
        // Phone state is granted beforehand, so the list must hide the phone row and show only the
        // storage row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity list = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        assertFalse(list.findViewById(R.id.phone_permission).isShown());
        assertTrue(list.findViewById(R.id.storage_permission).isShown());
        // Compared as an exact ordered list: only the storage row and the button label may be
        // visible.
        assertEquals(java.util.Arrays.asList("存储权限：保存图片和缓存数据", "去开启"), ProgramHost.visibleTexts(list));
        // Back is ignored and the activity stays open, so the prompt can only be left through the
        // open button.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        list.findViewById(R.id.open).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(list).getResultCode());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionDialogActivity.class)
                .putExtra("extra_show_open", true);
        Activity guide = Robolectric.buildActivity(PermissionDialogActivity.class, intent).setup().get();
        // In guide mode the permission list is hidden and a hint with an image shows instead.
        assertFalse(guide.findViewById(R.id.permission_list).isShown());
        assertTrue(ProgramHost.visibleTexts(guide).contains("请在系统设置中开启下图所示的权限"));
        assertTrue(guide.findViewById(R.id.open_permission_image).isShown());
        guide.findViewById(R.id.open).performClick();
        // The open button starts the system app-details settings for this package, using a
        // package: data URI built from the activity's own package name.
        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + guide.getPackageName(), settings.getDataString());
        assertEquals(Activity.RESULT_FIRST_USER + 2, shadowOf(guide).getResultCode());
    }
}
