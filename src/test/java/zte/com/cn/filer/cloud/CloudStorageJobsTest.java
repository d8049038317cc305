/*
 * Runs each cloud storage operation of CloudStorageClient against a storage engine service that
 * CloudServiceInstaller installs into the Robolectric application, then checks the service's files
 * on disk through cloudFile. Asynchronous calls are made blocking: call hands an Answer listener
 * to the request and waits on its latch. Transfers use a Progress listener whose latch drops once
 * per finished or failed task. Each test gets a fresh client in setUp and closes it in tearDown.
 * Recycle bin tests find their items through trash, which trashes a path and then looks it up in a
 * bin listing.
 */
package zte.com.cn.filer.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;

import cn.dradaria.cloud.storage.common.bean.DownloadFileTask;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinFileInfo;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UploadFileTask;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import com.talletia.cloud.CloudServiceInstaller;
import com.talletia.cloud.StorageEngineService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zte.com.cn.filer.cloud.utils.CloudStorageClient;

/**
 * Each cloud job through the app's CloudStorageClient -> CloudStorageEngine -> IStorageEngine,
 * against the local storage engine service; results are checked in the service's folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CloudStorageJobsTest {
    /**
     * The cloud path prefix that every test path uses; cloud maps it to the service's local
     * folder.
     */
    private static final String ROOT = "/apps/nubia_cloud";

    private Application mApp;
    private CloudStorageClient mClient;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The service is installed before the client is constructed, so the client has a service
        // to bind to.
        CloudServiceInstaller.install(mApp);
        mClient = new CloudStorageClient(mApp);
    }

    @After
    public void tearDown() {
        mClient.close();
    }

    /** One answer of a SimpleListener. */
    static class Answer<T> implements SimpleListener<T> {
        /**
         * A count of 1 means the first answer, success or error, releases the waiting test.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T result;
        /**
         * Null means no error; a test tells success from failure by which of result and code is
         * set.
         */
        Integer code;

        @Override
        public void onComplete(T r) {
            result = r;
            done.countDown();
        }

        @Override
        public void onException(int c, String msg) {
            code = c;
            done.countDown();
        }
    }

    /**
     * The request receives the listener, and the call blocks through CloudServiceInstaller.await
     * until an answer arrives; T is inferred from the caller, so chained calls such as
     * call(...).result have to name the lambda's parameter type.
     */
    static <T> Answer<T> call(Consumer<SimpleListener<T>> request) throws InterruptedException {
        Answer<T> answer = new Answer<T>();
        request.accept(answer);
        CloudServiceInstaller.await(answer.done);
        return answer;
    }

    /** Statuses of a transfer until every task is done or failed. */
    static class Progress implements ProgressListener<FileTransferTask> {
        /**
         * Counts down once per task, on completion or on error, so a failed transfer also releases
         * the wait.
         */
        final CountDownLatch done;
        /**
         * Synchronized because the listener may be called on a thread other than the test's.
         */
        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        final List<FileTransferTask> finished = Collections.synchronizedList(new ArrayList<FileTransferTask>());

        Progress(int tasks) {
            done = new CountDownLatch(tasks);
        }

        @Override
        public void onStatus(int status, long progress, long total, FileTransferTask task) {
            statuses.add(status);
            // Only done tasks are added to finished, in callback order, which the upload test
            // relies on when it reads index 1 as b.txt's task.
            if (status == FileTransferTask.STATE_TASK_DONE) {
                finished.add(task);
                done.countDown();
            }
        }

        @Override
        public void onException(int code, String msg) {
            // Error codes go into the same list as statuses, so an unexpected failure shows up in
            // the status assertion.
            statuses.add(code);
            done.countDown();
        }

        @Override
        public long progressInterval() {
            return 0;
        }
    }

    private File cloud(String path) {
        return CloudServiceInstaller.cloudFile(mApp, path);
    }

    /**
     * Creates missing parent folders and overwrites the file with the text as UTF-8.
     */
    private File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Reads the first page, up to 200 items, from the start of the bin; null is the start marker.
     */
    private List<RecyclebinFileInfo> bin() throws InterruptedException {
        Answer<RecyclebinListInfoRes> answer = call(l -> mClient.getRecyclebinList(null, 200, l));
        return answer.result.list;
    }

    /**
     * Fails if trashing reports an error or if the path is then missing from the bin.
     */
    private RecyclebinFileInfo trash(String path) throws InterruptedException {
        Answer<SimpleRes> answer = call(l -> mClient.trashFiles(new ArrayList<>(Arrays.asList(path)), l));
        assertNull(answer.code);
        for (RecyclebinFileInfo info : bin()) {
            if (info.path.equals(path)) {
                return info;
            }
        }
        throw new AssertionError(path + " not in the recycle bin");
    }

    @Test
    public void makeFolder() throws Exception {
        Answer<FileInfoRes> answer = call(l -> mClient.makeDir(ROOT + "/Docs", l));

        assertTrue(cloud(ROOT + "/Docs").isDirectory());
        assertTrue(answer.result.commonFileInfo.isDir);
        assertEquals("Docs", answer.result.commonFileInfo.displayName);
    }

    @Test
    public void makeFolderThatExistsFails() throws Exception {
        // A non-empty Docs folder already exists; after the failed makeDir its file is still
        // there.
        write(cloud(ROOT + "/Docs/a.txt"), "a");

        Answer<FileInfoRes> answer = call(l -> mClient.makeDir(ROOT + "/Docs", l));

        assertNull(answer.result);
        assertEquals(StorageEngineService.ERROR_FILE_EXISTS, (int) answer.code);
        assertTrue(cloud(ROOT + "/Docs/a.txt").isFile());
    }

    @Test
    public void listFolderByPage() throws Exception {
        write(cloud(ROOT + "/b.txt"), "b");
        write(cloud(ROOT + "/A.txt"), "a");
        cloud(ROOT + "/zFolder").mkdirs();

        // Page size 2 over zFolder, A.txt and b.txt: folders come first, so the first page is
        // zFolder and A.txt and the second page holds only b.txt.
        ListInfoRes first = call((SimpleListener<ListInfoRes> l) ->
                mClient.queryRemoteFileListByPage(ROOT, null, 2, l)).result;
        ListInfoRes second = call((SimpleListener<ListInfoRes> l) ->
                mClient.queryRemoteFileListByPage(ROOT, first.nextMarker, 2, l)).result;

        assertEquals("zFolder", first.list.get(0).displayName);
        assertTrue(first.list.get(0).isDir);
        assertEquals("A.txt", first.list.get(1).displayName);
        assertEquals(ROOT + "/A.txt", first.list.get(1).path);
        assertEquals(1, first.list.get(1).size);
        // A non-null nextMarker means more pages follow; the last page returns null.
        assertNotNull(first.nextMarker);
        assertEquals(1, second.list.size());
        assertEquals("b.txt", second.list.get(0).displayName);
        assertNull(second.nextMarker);
    }

    @Test
    public void uploadTwoFilesAndOneWithATakenName() throws Exception {
        File a = write(new File(mApp.getCacheDir(), "a.txt"), "first");
        File b = write(new File(mApp.getCacheDir(), "b.txt"), "second");
        // The target Docs/b.txt already exists with "old", so the RENAME policy must put the
        // upload under a new name.
        write(cloud(ROOT + "/Docs/b.txt"), "old");
        List<FileTransferTask> tasks = new ArrayList<>();
        for (File file : new File[] {a, b}) {
            tasks.add(new UploadFileTask(file.getPath(), ROOT + "/Docs/" + file.getName(), false,
                    FileTransferTask.UpDownloadPolicy.RENAME));
        }
        Progress progress = new Progress(2);

        mClient.uploadFile(tasks, progress);
        CloudServiceInstaller.await(progress.done);

        // Each task reports two statuses, in task order, and the last one is the done status.
        assertEquals(Arrays.asList(101, 106, 101, 106), progress.statuses);
        assertEquals("first", read(cloud(ROOT + "/Docs/a.txt")));
        assertEquals("old", read(cloud(ROOT + "/Docs/b.txt")));
        // The second finished task is b.txt's, and its target shows the name it got, for example
        // Docs/b(...).txt.
        String renamed = progress.finished.get(1).getTarget();
        assertTrue(renamed, renamed.startsWith(ROOT + "/Docs/b(") && renamed.endsWith(").txt"));
        assertEquals("second", read(cloud(renamed)));
    }

    @Test
    public void uploadWithATakenNameInAFolderWithADot() throws Exception {
        // The file has no extension but the folder name has a dot, so the suffix must go at the
        // end, as in v1.0/notes(...), not inside the folder name.
        File notes = write(new File(mApp.getCacheDir(), "notes"), "new");
        write(cloud(ROOT + "/v1.0/notes"), "old");
        Progress progress = new Progress(1);

        mClient.uploadFile(new ArrayList<FileTransferTask>(Arrays.asList(new UploadFileTask(notes.getPath(),
                ROOT + "/v1.0/notes", false, FileTransferTask.UpDownloadPolicy.RENAME))), progress);
        CloudServiceInstaller.await(progress.done);

        assertEquals(Arrays.asList(101, 106), progress.statuses);
        String renamed = progress.finished.get(0).getTarget();
        assertTrue(renamed, renamed.startsWith(ROOT + "/v1.0/notes(") && renamed.endsWith(")"));
        assertEquals("new", read(cloud(renamed)));
        assertEquals("old", read(cloud(ROOT + "/v1.0/notes")));
    }

    @Test
    public void closingTheOnlyClientReleasesTheService() throws Exception {
        Answer<FileInfoRes> answer = call(l -> mClient.makeDir(ROOT + "/Docs", l));
        assertNull(answer.code);
        // A successful call leaves a bound connection; closing this only client must remove it.
        assertFalse(shadowOf(mApp).getBoundServiceConnections().isEmpty());

        mClient.close();

        assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void renameFile() throws Exception {
        write(cloud(ROOT + "/Docs/a.txt"), "a");

        // For a rename, FromToInfo takes the source path and the new name only; for a move, it
        // takes the full target path.
        Answer<FromToRes> answer = call(l -> mClient.renameFile(
                Arrays.asList(new FromToInfo(ROOT + "/Docs/a.txt", "c.txt")), l));

        assertNull(answer.code);
        assertFalse(cloud(ROOT + "/Docs/a.txt").exists());
        assertEquals("a", read(cloud(ROOT + "/Docs/c.txt")));
    }

    @Test
    public void moveFile() throws Exception {
        write(cloud(ROOT + "/Docs/a.txt"), "a");
        cloud(ROOT + "/Other").mkdirs();

        Answer<FromToRes> answer = call(l -> mClient.moveFiles(
                Arrays.asList(new FromToInfo(ROOT + "/Docs/a.txt", ROOT + "/Other/a.txt")), l));

        assertNull(answer.code);
        assertFalse(cloud(ROOT + "/Docs/a.txt").exists());
        assertEquals("a", read(cloud(ROOT + "/Other/a.txt")));
    }

    @Test
    public void downloadFile() throws Exception {
        write(cloud(ROOT + "/Docs/a.txt"), "content");
        // The test does not create CloudDownload/Docs; the download must create it.
        File local = new File(mApp.getExternalFilesDir(null), "CloudDownload/Docs/a.txt");
        Progress progress = new Progress(1);

        mClient.downloadFile(new ArrayList<FileTransferTask>(Arrays.asList(new DownloadFileTask(
                ROOT + "/Docs/a.txt", local.getPath(), false, FileTransferTask.UpDownloadPolicy.OTHER))), progress);
        CloudServiceInstaller.await(progress.done);

        // One status comes before the final 106: the download use case takes the first as "started".
        assertEquals(Arrays.asList(101, 106), progress.statuses);
        assertEquals(local.getPath(), progress.finished.get(0).getTarget());
        assertEquals("content", read(local));
        // A download leaves the cloud copy in place.
        assertTrue(cloud(ROOT + "/Docs/a.txt").exists());
    }

    @Test
    public void moveToRecycleBin() throws Exception {
        write(cloud(ROOT + "/Docs/a.txt"), "a");
        // In seconds, like trashTime, so the check is before <= trashTime <= now.
        long before = System.currentTimeMillis() / 1000;

        RecyclebinFileInfo trashed = trash(ROOT + "/Docs/a.txt");

        assertFalse(cloud(ROOT + "/Docs/a.txt").exists());
        assertEquals("a.txt", trashed.displayName);
        // fsId is the handle that restore and delete-forever take later.
        assertNotNull(trashed.fsId);
        assertTrue(trashed.trashTime >= before && trashed.trashTime <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void listRecycleBinByPage() throws Exception {
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            write(cloud(ROOT + "/" + name), name);
            trash(ROOT + "/" + name);
        }

        RecyclebinListInfoRes first = call((SimpleListener<RecyclebinListInfoRes> l) ->
                mClient.getRecyclebinList(null, 2, l)).result;
        RecyclebinListInfoRes second = call((SimpleListener<RecyclebinListInfoRes> l) ->
                mClient.getRecyclebinList(first.nextMarker, 2, l)).result;

        assertEquals(2, first.list.size());
        assertEquals(1, second.list.size());
        assertNull(second.nextMarker);
        List<String> names = new ArrayList<>();
        for (FileInfo info : first.list) {
            names.add(info.displayName);
        }
        names.add(second.list.get(0).displayName);
        // Sorted because the test does not assume an order for the bin listing.
        Collections.sort(names);
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names);
    }

    @Test
    public void restoreFromRecycleBin() throws Exception {
        write(cloud(ROOT + "/Docs/a.txt"), "a");
        RecyclebinFileInfo trashed = trash(ROOT + "/Docs/a.txt");

        // Restoring by fsId puts the file back at its original path and empties the bin.
        Answer<SimpleRes> answer = call(l -> mClient.restoreFiles(new ArrayList<>(Arrays.asList(trashed.fsId)), l));

        assertNull(answer.code);
        assertEquals("a", read(cloud(ROOT + "/Docs/a.txt")));
        assertTrue(bin().isEmpty());
    }

    @Test
    public void deleteForever() throws Exception {
        write(cloud(ROOT + "/Docs/a.txt"), "a");
        write(cloud(ROOT + "/Docs/b.txt"), "b");
        RecyclebinFileInfo trashed = trash(ROOT + "/Docs/a.txt");
        trash(ROOT + "/Docs/b.txt");

        Answer<SimpleRes> answer = call(l -> mClient.deleteFilesByFiledId(new ArrayList<>(Arrays.asList(trashed.fsId)), l));

        assertNull(answer.code);
        List<RecyclebinFileInfo> left = bin();
        assertEquals(1, left.size());
        assertEquals("b.txt", left.get(0).displayName);
        assertFalse(cloud(ROOT + "/Docs/a.txt").exists());
        // No file whose name starts with a's fsId may remain in the service's cloud_recyclebin
        // folder, while b.txt stays listed in the bin.
        assertArrayEquals(new String[0], new File(mApp.getFilesDir(), "cloud_recyclebin").list(
                (dir, name) -> name.startsWith(trashed.fsId)));
    }

    @Test
    public void thumbnailOfPicture() throws Exception {
        File picture = cloud(ROOT + "/pic.png");
        picture.getParentFile().mkdirs();
        // The source picture is 200 by 100, a 2:1 shape.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Asks for 64 by 48 and expects exactly those sizes, even though 64:48 is 4:3 and not the
        // source's 2:1.
        Answer<ThumbnailRes> answer = call(l -> mClient.getThumbnails(ROOT + "/pic.png", 64, 48, 100, l));

        assertEquals(64, answer.result.bitmap.getWidth());
        assertEquals(48, answer.result.bitmap.getHeight());
    }
}
