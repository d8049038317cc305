/*
 * Opens SearchActivity on a folder of scanned files, types queries into its SearchView, and checks
 * the result count and which adapter the list shows. The second case limits the search to a folder
 * whose name holds an apostrophe, so that quote is part of the folder path given to the search.
 */
package zte.com.cn.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zte.com.cn.filer.testing.Device;

/** SearchActivity under the storage root finds the files whose names hold the query; an empty query shows the saved queries instead of results. */
@RunWith(RobolectricTestRunner.class)
public class SearchByNameTest {

    @Test
    public void findsMatchingNamesAndHandlesEmptyQuery() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        Device.put("Documents/report-2024.pdf", new byte[10]);
        Device.put("Download/old_report.txt", new byte[10]);
        Device.put("Music/song.mp3", new byte[10]);
        Device.scanAll();
        SearchActivity activity = searchIn(Device.storage());
        SearchView searchView = activity.findViewById(R.id.search_view);
        RecyclerView list = activity.findViewById(R.id.search_view_list);

        // Passing true submits the query. report matches report-2024.pdf and old_report.txt but
        // not song.mp3, giving two rows.
        searchView.setQuery("report", true);
        Device.settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.getAdapter() instanceof SearchAdapter);

        // An empty submit swaps the list's adapter to the saved-query adapter instead of listing
        // results.
        searchView.setQuery("", true);
        Device.settle();
        assertTrue(list.getAdapter() instanceof SearchSavedQueryAdapter);
    }

    @Test
    public void findsNamesInAFolderWithAQuoteInItsName() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        // The apostrophe sits in the folder that searchIn below passes as current_dir.
        Device.put("Bob's photos/beach.jpg", new byte[10]);
        Device.scanAll();
        SearchActivity activity = searchIn(new java.io.File(Device.storage(), "Bob's photos"));
        SearchView searchView = activity.findViewById(R.id.search_view);
        RecyclerView list = activity.findViewById(R.id.search_view_list);

        searchView.setQuery("beach", true);
        Device.settle();
        // The one file in that folder must be found despite the quote in its path.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static SearchActivity searchIn(java.io.File dir) {
        // The search is limited to current_dir, and ViewType is passed as the VIEW_ALL enum value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("current_dir", dir.getAbsolutePath())
                .putExtra("ViewType", DataService.ViewType.VIEW_ALL);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }
}
