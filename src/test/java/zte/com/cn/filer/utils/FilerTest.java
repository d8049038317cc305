/*
 * Checks Filer.deleteDotAndSpaces: trailing spaces are cut, a trailing dot stays, an all-space
 * name keeps one space, and an empty name stays empty.
 */
package zte.com.cn.filer.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilerTest {

    @Test
    public void newNamesLoseTrailingSpacesButKeepDots() {
        assertEquals("report.txt", Filer.deleteDotAndSpaces("report.txt   "));
        assertEquals("name.", Filer.deleteDotAndSpaces("name."));
        assertEquals(" ", Filer.deleteDotAndSpaces("   "));
        assertEquals("", Filer.deleteDotAndSpaces(""));
    }
}
