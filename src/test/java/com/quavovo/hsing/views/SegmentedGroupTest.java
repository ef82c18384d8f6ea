/*
 * Builds a SegmentedGroup from a Robolectric attribute set that holds a tint and a checked text
 * colour. One RadioButton is added and restyled by the group, and the test then reads which colour
 * the button's ColorStateList gives for the checked state.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RadioButton;

import com.valtemex.hsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentedGroupTest {

    @Test
    public void aCheckedSegmentTakesTheCheckedTextColourFromTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // #ff00ff00 is opaque green, equal to Color.GREEN; the tint is blue, so the assertion
        // tells the two attributes apart.
        SegmentedGroup group = new SegmentedGroup(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sc_tint_color, "#ff0000ff")
                .addAttribute(R.attr.sc_checked_text_color, "#ff00ff00")
                .build());
        RadioButton button = new RadioButton(activity);
        group.addView(button);
        // Styling is run explicitly after addView, before the colours are read.
        group.styleChildren();

        // BLACK is only the fallback used when no state matches, and it differs from the expected
        // colour.
        int checked = button.getTextColors().getColorForState(
                new int[]{android.R.attr.state_checked}, Color.BLACK);
        assertEquals(Color.GREEN, checked);
    }
}
