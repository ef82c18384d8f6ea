/*
 * Checks how counts are shortened with K and M, how text with Chinese characters is measured, and
 * how blank lines and line breaks are flattened.
 */
package com.quavovo.hsing.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void countsAreShortenedToThousandsAndMillions() {
        assertEquals("999", TextUtil.formatCount(999));
        // 1299 is 1.299 thousand, and the expected 1.2K shows the decimal is cut rather than
        // rounded up to 1.3.
        assertEquals("1.2K", TextUtil.formatCount(1299));
        assertEquals("15K", TextUtil.formatCount(15000));
        assertEquals("2.5M", TextUtil.formatCount(2500000));
    }

    @Test
    public void inputLimitsCountChineseAsTwoBytes() {
        // a and b count 1 each, U+4F60 counts 2, and c counts 1, for a total of 5.
        assertEquals(5, TextUtil.getGbkByteLength("ab\u4f60c"));
        assertEquals(5, TextUtil.getDisplayWidth("ab\u4f60c"));
    }

    @Test
    public void blankLinesCollapseAndLineBreaksFlatten() {
        assertEquals("a\nb", TextUtil.collapseBlankLines("\na\n\n \nb\n"));
        assertEquals("a b", StringFormatter.replaceLineBreaks("a\r\nb"));
    }
}
