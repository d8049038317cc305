package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zte.com.cn.filer.testing.Device;
import zte.com.cn.filer.utils.OptionStatus;

/** The destination chooser walks from its start folder into a sub-folder and returns it, with the request's source path. */
@RunWith(RobolectricTestRunner.class)
public class CopMovDirChooserTest {

    @Test
    public void picksADestinationFolder() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        Device.put("Backup/keep.txt", new byte[10]);
        String root = Device.storage().getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopMovDirActivity.class)
                .putExtra(OptionStatus.REQUEST_TYPY, OptionStatus.REQUEST_CODE_COPY)
                .putExtra(OptionStatus.REQUEST_CURRENT_DIR, root)
                .putExtra(OptionStatus.REQUEST_SOURCE_PATH, root + "/a.txt");
        CopMovDirActivity activity = Robolectric.buildActivity(CopMovDirActivity.class, intent).setup().get();
        Device.settle();
        FileMgrActivityTest.assertWholeInWindow(activity.findViewById(R.id.copmov_cancel));
        FileMgrActivityTest.assertWholeInWindow(activity.findViewById(R.id.copmov_select));
        RecyclerView list = activity.findViewById(R.id.dir_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.settle();
        activity.findViewById(R.id.copmov_select).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(root + "/Backup", result.getStringExtra(OptionStatus.RESULT_DIR_OR_FILE));
        assertEquals(root + "/a.txt", result.getStringExtra(OptionStatus.REQUEST_SOURCE_PATH));
    }
}
