/*
 * Checks that the user fund card screen shows a card for each product, with the local server
 * started once for the class. The first test reaches UserFundCardActivity from user 1002's profile
 * through user_profile_funds and looks for a private fund's name and a cube's name in its texts.
 * The second opens the screen directly, with empty private fund and fund_combine lists and two
 * built cubes, so the names it checks are the ones put in the cube extra.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.SimplePrivateFund;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.Cube;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserFundCardActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void profilesFundsOpenTheirCards() throws Exception {
        // The user carries only its id, so what the profile shows comes from the profile's own
        // loading.
        User reader = new User();
        reader.setUserId(1002);
        Activity profile = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("extra_user", reader), 1500);
        profile.findViewById(R.id.user_profile_funds).performClick();
        // The profile starts the cards screen, and run takes that intent from the profile's
        // shadow.
        Activity cards = ProgramHost.run(shadowOf(profile).getNextStartedActivity(), 1000);
        String texts = ProgramHost.visibleTexts(cards).toString();
        assertTrue(texts, cards instanceof UserFundCardActivity && texts.contains("Stand-in Value Private Fund")
                && texts.contains("Steady Growth"));
    }

    @Test
    public void everyCubeTheUserManagesGetsACard() throws Exception {
        User reader = new User();
        reader.setUserId(1002);
        ArrayList<Cube> cubes = new ArrayList<>();
        for (String name : new String[]{"Steady Growth", "Bank Picks"}) {
            Cube cube = new Cube();
            // The number comes from the list size before each add, giving ZH7001 for the first
            // cube and ZH7002 for the second.
            cube.setSymbol("ZH" + (7001 + cubes.size()));
            cube.setName(name);
            cubes.add(cube);
        }
        Activity cards = ProgramHost.run(new Intent(RuntimeEnvironment.getApplication(), UserFundCardActivity.class)
                .putExtra("extra_user", reader)
                .putExtra("privacy_fund", new ArrayList<SimplePrivateFund>())
                .putExtra("fund_combine", new ArrayList<SimpleFundCube>())
                .putExtra("cube", cubes), 1000);
        String texts = ProgramHost.visibleTexts(cards).toString();
        assertTrue(texts, texts.contains("Steady Growth") && texts.contains("Bank Picks"));
    }
}
