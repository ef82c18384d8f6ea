/*
 * Configures a ShadowLayout's ShadowConfig so the shadow shows only on the top, commits it, and
 * checks that padding is reserved on that side alone.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShadowLayoutTest {

    @Test
    public void onlyTheShownSidesMakeRoomForTheShadow() {
        ShadowLayout layout = new ShadowLayout(RuntimeEnvironment.getApplication());
        float density = layout.getResources().getDisplayMetrics().density;
        // The config is edited in place, and nothing takes effect until commit() below.
        ShadowConfig config = layout.getShadowConfig();
        config.setShadowColor(0x20000000);
        config.setShadowRadius(TypedValue.COMPLEX_UNIT_DIP, 6f);
        config.setShadowSpread(TypedValue.COMPLEX_UNIT_DIP, 2f);
        config.setOffsetY(TypedValue.COMPLEX_UNIT_DIP, -2f);
        config.setShowLeft(false);
        config.setShowTop(true);
        config.setShowRight(false);
        config.setShowBottom(false);
        config.commit();

        // The hidden sides get no padding at all, whatever the radius or spread.
        assertEquals(0, layout.getPaddingLeft());
        assertEquals(0, layout.getPaddingRight());
        assertEquals(0, layout.getPaddingBottom());
        // The extent is radius plus spread, 6 dp + 2 dp = 8 dp, rounded up in pixels. The -2 dp
        // vertical offset adds a further (int)(2 * density) to the top. At density 1 the expected
        // top padding is therefore 8 + 2 = 10.
        int extent = (int) Math.ceil(8 * density);
        assertEquals(extent + (int) (2 * density), layout.getPaddingTop());
    }
}
