/*
 * Checks that a recycled cube card view does nothing when tapped after being rebound with an empty
 * card. The view is bound twice: once with full cube data for status 5001, then with an empty data
 * string for status 5002. It is tapped only after the second bind, so the result shows whether
 * state left over from the first bind still opens a screen.
 */
package com.sollenex.android.status.ui.view;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.community.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusCardCubeTest {

    @Test
    public void reusedCardWithoutDataOpensNothingWhenTapped() throws Exception {
        Activity timeline = Robolectric.buildActivity(Activity.class).setup().get();
        StatusCardCube view = new StatusCardCube(timeline);
        // The first bind gives the view full data, so any target it keeps would still be set when
        // the empty card arrives.
        view.bindCard(card("{\"name\":\"Steady banks\",\"symbol\":\"ZH1001\",\"market\":\"cn\",\"following\":false}"), 5001L);
        // the list reuses the view for a status whose cube card came without data
        view.bindCard(card(""), 5002L);
        timeline.setContentView(view);
        // Taps the view's first child, which is the card's body. No started activity means the
        // empty bind cleared what the tap would open.
        ProgramHost.tap(view.getChildAt(0));
        assertNull(shadowOf(timeline).getNextStartedActivity());
    }

    /**
     * Builds a cube-type card whose data field is the raw string as given. The empty string is the
     * case under test.
     */
    private static Card card(String data) {
        Card card = new Card();
        card.type = "cube";
        card.data = data;
        return card;
    }
}
