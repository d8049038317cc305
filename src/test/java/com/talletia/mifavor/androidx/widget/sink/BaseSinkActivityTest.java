/*
 * Checks that BaseSinkActivity's primary title is laid out below the toolbar while the app bar is
 * expanded, and moves up over the toolbar once the bar collapses. The test sets the title and
 * idles the main looper before it measures. It then collapses the bar with
 * initPageSinkStatus(false), idles again and measures a second time.
 */
package com.talletia.mifavor.androidx.widget.sink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.talletia.extres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseSinkActivityTest {

    @Test
    public void titleSitsUnderTheToolbarAndRisesOntoItWhenTheBarCollapses() {
        BaseSinkActivity activity = Robolectric.buildActivity(BaseSinkActivity.class).setup().get();
        activity.initTitleView("Settings");
        // Idling the main looper runs queued layout and posted work, so the positions read below
        // are the final ones.
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = activity.findViewById(R.id.base_sink_page_primary_title);
        assertEquals("Settings", title.getText().toString());
        assertSame(activity.mRootCoordinatorLy, title.getParent());
        int toolbarBottom = activity.mToolbar.getBottom();
        // Top plus translationY is where the title is drawn, so the check holds whether the title
        // moves by layout or by translation.
        float expandedTop = title.getTop() + title.getTranslationY();
        assertTrue(expandedTop >= toolbarBottom);

        activity.initPageSinkStatus(false);
        shadowOf(Looper.getMainLooper()).idle();
        float collapsedTop = title.getTop() + title.getTranslationY();
        // The title is compared with toolbarBottom from the expanded layout, so it has to rise
        // above that earlier edge.
        assertTrue(collapsedTop < toolbarBottom);
        assertEquals(BaseSinkActivity.APPBAR_STATE_COLLAPSED, activity.getAppBarExpandState());
    }
}
