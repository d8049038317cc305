/*
 * Checks that a boot broadcast, with one small music file scanned into the media provider, leads
 * to at least one event recorded by ZteTrackManager.
 */
package zte.com.cn.filer.utils;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zte.com.cn.filer.testing.Device;

/** At boot the storage statistics are gathered and reach the analytics service. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootSendsStorageStatistics() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        Device.put("Music/song.mp3", new byte[10]);
        Device.scanAll();
        new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The events arrive off the test thread, so it polls up to 100 times at 50 ms, about 5
        // seconds, before the final assertion.
        for (int i = 0; i < 100 && ZteTrackManager.getInstance().getEvents().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(ZteTrackManager.getInstance().getEvents().isEmpty());
    }
}
