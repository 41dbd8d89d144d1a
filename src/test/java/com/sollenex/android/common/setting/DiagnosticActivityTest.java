package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.AboutActivity;
import com.sollenex.android.common.NetworkHelpActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void diagnosisTracesTheRouteToTheApiHostOrPointsToHelpWhenOffline() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Robolectric records the started intent in the activity's shadow instead of launching
        // anything.
        about.findViewById(R.id.network_diagnosis).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        Activity diagnosis = Robolectric.buildActivity(DiagnosticActivity.class, next).setup().get();
        TextView result = diagnosis.findViewById(R.id.tv_diagnostic_result);
        // The result text grows asynchronously, so the test waits for its final line before
        // checking the trace.
        ProgramHost.waitUntil(() -> result.getText().toString().endsWith("诊断完成\n"));
        // The message prints the whole result, so a failure shows what was traced.
        assertTrue(result.getText().toString(), result.getText().toString().contains("路由跟踪 127.0.0.1\n"));
        assertTrue(result.getText().toString().endsWith("诊断完成\n"));

        ConnectivityManager network = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null as the active network info, activities built after this see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(DiagnosticActivity.class, next).setup().get();
        // When offline, the result is only this message, with no trace.
        assertEquals("未连接到互联网", ((TextView) offline.findViewById(R.id.tv_diagnostic_result)).getText().toString());
        offline.findViewById(R.id.tv_network_help).performClick();
        // The help link's intent is checked by class name only.
        assertEquals(NetworkHelpActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }
}
