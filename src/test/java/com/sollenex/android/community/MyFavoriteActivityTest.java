package com.sollenex.android.community;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void showsMyFavouriteStatus() throws Exception {
        PostStatusActivityTest.signIn();
        PostStatusActivityTest.get("/status/favorite.json?status_id=5003");
        // nothing in the app starts this screen: it is started as the manifest allows, for favourites (source 1)
        Activity shown = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), MyFavoriteActivity.class)
                .putExtra("extra_status_source", 1), 1500);
        String texts = ProgramHost.visibleTexts(shown).toString();
        assertTrue(texts, texts.contains("My first status on the stand-in server."));
    }
}
