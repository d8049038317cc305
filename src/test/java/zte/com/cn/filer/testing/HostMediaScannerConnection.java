package zte.com.cn.filer.testing;

import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric's MediaScannerConnection shadow (which only records the paths),
 * so that scanFile runs its framework code: it hands each path to the media provider's
 * call("scan_file") on the background thread and reports the row's URI to the listener.
 * Named in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class HostMediaScannerConnection {
}
