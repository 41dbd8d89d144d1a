/*
 * Builds an SNBTabSwitchButtonGroup from an attribute set that names a title array, then checks
 * that setTitles leaves only the new buttons, each tagged with its index.
 */
package com.sollenex.android.stock.view;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SNBTabSwitchButtonGroupTest {

    /** A group built from its layout's titles and given new titles shows the new buttons alone. */
    @Test
    public void newTitlesReplaceTheLayoutsButtons() {
        // switchTitles points at an array resource, so the constructor builds its buttons from
        // that array before setTitles runs.
        SNBTabSwitchButtonGroup group = new SNBTabSwitchButtonGroup(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.switchTitles, "@array/f10_share_holder_tabs").build());
        group.setTitles(new String[]{"融资买入", "两融余额"});
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // The tag holds the button's position: 0 and 1 here.
            texts.add(((Button) group.getChildAt(i)).getText() + "#" + group.getChildAt(i).getTag());
        }
        assertEquals(List.of("融资买入#0", "两融余额#1"), texts);
    }
}
