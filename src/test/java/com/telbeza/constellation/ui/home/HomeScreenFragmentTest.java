/*
 * Runs HomeActivity through whole starts against the stub server, on Wi-Fi, and checks the home
 * title list and title downloads. It covers which titles are listed and with which icon, the order
 * kept across restarts, downloading while reading, stopping a fetch, a missing zip, edition
 * updates and a start cut short. Titles are followed through their download status in the
 * database, read by status. firstStart and restart share the controller field, so a test can close
 * one activity and start the next. Most waits go through AppHost.waitUntil because downloads run
 * off the main thread.
 */
package com.telbeza.constellation.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.dao.TitleDao;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTitle;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.util.DownloadUtils;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.comparators.SortFreeTitles;
import com.telbeza.constellation.util.comparators.SortTitleByType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The home title library and downloading a title, from HomeActivity against the stub server,
 * on a device on Wi-Fi (elsewhere the app first asks about metered data).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenFragmentTest {

    /** Vital Signs Handbook's sample as the server keeps it. */
    private static final String SAMPLE = "stubs/server/www/download.vendor.example/download/ota/lonestar/"
            + "fc2c53e6-cc67-4511-b59d-9bb40f7020b8/VITALS.ed2.sample";

    /**
     * The activity that is running now. restart and the cut-short test close it through this field
     * before building the next one.
     */
    private ActivityController<HomeActivity> controller;

    /**
     * Runs before each test, so no metered-data question stands in the way of the downloads.
     */
    @Before
    public void onWifi() {
        AppHost.onWifi();
    }

    @Test
    public void firstStartListsTheStubTitlesAndDownloadsTheFreeOnes() {
        HomeActivity home = firstStart();

        assertEquals(Arrays.asList("Basic First Aid Reference", "Buzz Study Chat", "Practice Questions: Body Basics",
                "Vital Signs Handbook"), shownNames(home));
        // A downloaded title shows the drag handle and one not yet fetched shows the cloud icon.
        // The chat title shows no icon at all.
        assertEquals(R.drawable.ic_baseline_drag_indicator_24px, icon(home, "FIRSTAID"));
        assertEquals(R.drawable.ic_baseline_cloud_download_24px, icon(home, "VITALS"));
        assertEquals(View.GONE, row(home, "buzz").findViewById(R.id.imgMoreItem).getVisibility());
        // The first start leaves VITALS at status 0 while the others are unpacked under the
        // anonymous folder.
        assertEquals(0, status("VITALS"));
        assertTrue(new File(home.getFilesDir(), "anonymous/FIRSTAID.ed1/meta/indexlist.json").exists());
    }

    @Test
    public void theDownloadIconFetchesATitleWhileAnotherIsReadAndTheTitleThenOpens() {
        HomeActivity home = firstStart();

        // Starts the VITALS download and at once opens FIRSTAID, so the fetch ends while a title
        // is being read.
        row(home, "VITALS").findViewById(R.id.imgMoreItem).performClick();
        row(home, "FIRSTAID").performClick();
        // The fetch is awaited to status 3. Unpacking waits for home, as the next step shows.
        AppHost.waitUntil(() -> status("VITALS") == 3);
        // Home unpacks the zip it finds waiting when the reader comes back to it.
        home.onBackPressed();
        AppHost.waitUntil(() -> status("VITALS") == 1);

        // The sample lands in its own sample folder, and the external files folder where the zip
        // was saved is empty again.
        assertTrue(new File(home.getFilesDir(), "sample/VITALS.ed2.sample/meta/indexlist.json").exists());
        assertEquals(0, home.getExternalFilesDir(null).list().length);
        assertEquals(R.drawable.ic_baseline_drag_indicator_24px, icon(home, "VITALS"));
        // Once the title is downloaded, tapping its row opens the title's index.
        row(home, "VITALS").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("HierarchicalListFragment").isVisible());
    }

    @Test
    public void theSavedOrderIsAppliedToTheNewListAndASwipedTitleComesBackLast() {
        HomeActivity home = firstStart();
        TitlesListAdapter adapter = (TitlesListAdapter) titles(home).getAdapter();

        // Vital Signs dragged to the top, one row at a time as ItemTouchHelper moves it.
        adapter.onItemMove(3, 2);
        // Together with the move before it, these take Vital from position 3 to 0 one step at a
        // time. First Aid, Buzz, Practice, Vital becomes Vital, First Aid, Buzz, Practice.
        adapter.onItemMove(2, 1);
        adapter.onItemMove(1, 0);
        // Swiping position 1, now First Aid, deletes its download: its status goes back to 0 and
        // its folder is gone.
        adapter.onItemDismissed(1);
        assertEquals(0, status("FIRSTAID"));
        assertFalse(new File(home.getFilesDir(), "anonymous/FIRSTAID.ed1").exists());

        // After the restart the saved order is applied, and the swiped title, listed anew, comes
        // last.
        home = restart();
        assertEquals(Arrays.asList("Vital Signs Handbook", "Buzz Study Chat", "Practice Questions: Body Basics",
                "Basic First Aid Reference"), shownNames(home));
    }

    @Test
    public void refreshingWithTheListTheAdapterHoldsKeepsEveryTitle() {
        HomeActivity home = firstStart();
        HomeScreenFragment fragment = (HomeScreenFragment) home.getSupportFragmentManager().findFragmentByTag("HomeScreenFragment");
        TitlesListAdapter adapter = (TitlesListAdapter) titles(home).getAdapter();

        // Hands the adapter the very list the fragment keeps. Both counts staying at four shows
        // that an update given its own list loses no titles.
        adapter.updateTitleList(fragment.titleArrayList);

        assertEquals(4, adapter.getItemCount());
        assertEquals(4, fragment.titleArrayList.size());
    }

    @Test
    public void aStartAfterAFirstStartCutShortInItsSyncListsEveryTitleAndDownloadsTheFreeOnes() {
        firstStart();
        // The first start ended once its sync had saved the product JSON and the catalog and the
        // database held one title.
        PrefUtils.markFirstLaunch(true);
        // Clearing the saved order makes the next start's list come only from what its sync finds.
        PrefUtils.setRearrangedTitleList(null);
        TitleDao titles = AppDatabase.getInstance(ConstellationApplication.getAppContext()).titleDao();
        // Deletes every stored title but FIRSTAID, leaving the database as the cut-short sync left
        // it.
        for (DBTitle title : titles.getAll()) {
            if (!title.getProductKey().equals("FIRSTAID")) {
                titles.delete(title);
            }
        }
        // The next start's background work, its sync among it, waits until its home screen is on view.
        CountDownLatch onView = new CountDownLatch(1);
        // Each io task gets its own thread that blocks on the latch. So none of that work can run
        // until setup has finished and the screen is on view.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(work -> new Thread(() -> {
            try {
                onView.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            work.run();
        }).start()));
        try {
            // Closes the first activity and builds the next one while the swapped io scheduler is
            // still in place.
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(ConstellationApplication.getAppContext(), HomeActivity.class)).setup();
        } finally {
            // Done in finally so the scheduler is restored and the held threads are released even
            // if setup throws. Without the countDown those threads would wait for ever.
            RxJavaPlugins.setIoSchedulerHandler(null);
            onView.countDown();
        }
        // Done once the first-launch flag is cleared, the queue is empty, nothing is downloading
        // and both other free titles are unpacked again.
        AppHost.waitUntil(() -> !PrefUtils.isFirstLaunch() && PrefUtils.getDownloadList().isEmpty()
                && !HomeActivity.isDownloadingTitle && status("QBANK") == 1 && status("buzz") == 1);

        assertEquals(Arrays.asList("Basic First Aid Reference", "Buzz Study Chat", "Practice Questions: Body Basics",
                "Vital Signs Handbook"), shownNames(controller.get()));
    }

    @Test
    public void aNewerEditionOnTheServerIsFetchedOnTheNextStartAndACurrentOneInTheQueueIsPassedOver() throws Exception {
        HomeActivity home = firstStart();
        // The manifest beside the title holds the served edition stamp. Writing 0 there and
        // deleting the index makes the stored edition differ from the server's.
        File stamp = new File(home.getFilesDir(), "anonymous/FIRSTAID.ed1.manifest");
        File index = new File(home.getFilesDir(), "anonymous/FIRSTAID.ed1/meta/indexlist.json");
        byte[] served = Files.readAllBytes(stamp.toPath());
        Files.write(stamp.toPath(), "0".getBytes());
        assertTrue(index.delete());

        HomeActivity next = restart();
        // Waits for the restart to fetch FIRSTAID again: the index is back, the status is 1 and
        // the queue is empty. The manifest then holds the served bytes again.
        AppHost.waitUntil(() -> index.exists() && status("FIRSTAID") == 1 && !HomeActivity.isDownloadingTitle
                && PrefUtils.getDownloadList().isEmpty());
        assertArrayEquals(served, Files.readAllBytes(stamp.toPath()));

        // Queues FIRSTAID again while it is already current, then asks for VITALS. VITALS still
        // finishes and the queue empties, so the current entry is passed over and does not stall
        // the queue.
        DownloadUtils.enqueueDownloadToList("FIRSTAID");
        row(next, "VITALS").findViewById(R.id.imgMoreItem).performClick();
        AppHost.waitUntil(() -> status("VITALS") == 1 && PrefUtils.getDownloadList().isEmpty());
    }

    @Test
    public void stopWhileTheZipIsFetchedLeavesNothingBehind() throws Exception {
        HomeActivity home = firstStart();
        // Opens the VITALS detail page, whose download button first starts and then stops the
        // fetch.
        row(home, "VITALS").performClick();
        ShadowLooper.idleMainLooper();
        TextView button = home.getSupportFragmentManager().findFragmentByTag("TitleDetailFragment").getView()
                .findViewById(R.id.btn_download);
        Path stamp = Paths.get(SAMPLE + ".manifest");
        Path away = Paths.get(SAMPLE + ".manifest.away");
        try {
            // Holds the fetch at the zip by turning the server's stamp into a pipe, which the
            // finally below writes to later.
            holdTheZip(new File(home.getFilesDir(), "sample/VITALS.ed2.sample.manifest"), stamp, away);
            button.performClick();
            // Status 4 is reached once the app has asked for the zip. The second click is the
            // stop, and it must bring the status back to 0.
            AppHost.waitUntil(() -> status("VITALS") == 4);
            button.performClick();
            AppHost.waitUntil(() -> status("VITALS") == 0);
        } finally {
            // The server's reply goes out now, after the stop.
            if (Files.exists(away)) {
                // Writing the saved stamp into the pipe releases the server's held reply. Moving
                // the saved file back then replaces the pipe with the real stamp for later tests.
                try (RandomAccessFile pipe = new RandomAccessFile(stamp.toFile(), "rw")) {
                    pipe.write(Files.readAllBytes(away));
                }
                Files.move(away, stamp, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        AtomicBoolean stopped = new AtomicBoolean();
        // Waits for the download flags to clear, then for a no-op run on AsyncTask's serial
        // executor. That way every task queued there earlier has finished before the checks.
        AppHost.waitUntil(() -> !HomeActivity.isDownloadingTitle && HomeActivity.downloadRefId.isEmpty());
        AsyncTask.execute(() -> stopped.set(true));
        AppHost.waitUntil(stopped::get);

        // Nothing remains: the button reads DOWNLOAD again, the status is 0, and neither the zip
        // nor an unpacked folder is left.
        assertEquals("DOWNLOAD", button.getText().toString());
        assertEquals(0, status("VITALS"));
        assertEquals(0, home.getExternalFilesDir(null).list().length);
        assertFalse(new File(home.getFilesDir(), "sample/VITALS.ed2.sample").exists());
    }

    @Test
    public void aLibraryOfThirtyTwoTitlesListsTheFreeOnesFirstByName() {
        List<Title> titles = new ArrayList<>();
        // Builds 32 titles named T32 down to T1. Every third one from i = 0 has content type 0,
        // which gives 11 titles: T32, T29 and so on down to T2.
        for (int i = 0; i < 32; i++) {
            Title title = new Title();
            title.setTitleName("T" + (32 - i));
            title.setContentType(i % 3 == 0 ? 0 : 1);
            titles.add(title);
        }

        // As TitleUtils.getTitles orders the catalog for the home list.
        Collections.sort(titles, new SortTitleByType());
        // Sorting by type and then by free titles must put those 11 first, ordered by name as
        // strings, so T2 comes after T17, and T5 and T8 come after T32. The rest follow, starting
        // with T31 and T30 in the order they were made.
        Collections.sort(titles, new SortFreeTitles());

        List<String> names = new ArrayList<>();
        for (Title title : titles.subList(0, 13)) {
            names.add(title.getTitleName());
        }
        assertEquals(Arrays.asList("T11", "T14", "T17", "T2", "T20", "T23", "T26", "T29", "T32", "T5", "T8", "T31", "T30"), names);
    }

    /**
     * Once the app holds the edition manifest, and before it asks for the zip, the server's edition
     * stamp, which it puts into the zip, becomes a pipe: the zip's reply waits for the test to write it.
     */
    private static void holdTheZip(File savedManifest, Path stamp, Path away) {
        Handler main = new Handler(Looper.getMainLooper());
        // After 60 s the loop stops waiting for the manifest and makes the pipe anyway.
        long end = System.currentTimeMillis() + 60000;
        main.post(new Runnable() {
            @Override
            public void run() {
                // Posted again before looking, so the app's next step on this thread comes after it.
                main.post(this);
                if (savedManifest.exists() || System.currentTimeMillis() > end) {
                    // Once the manifest is found, the repost made above is taken back so the loop
                    // stops. mkfifo must exit with 0 or the test fails at once.
                    main.removeCallbacks(this);
                    try {
                        Files.move(stamp, away);
                        assertEquals(0, new ProcessBuilder("mkfifo", stamp.toString()).start().waitFor());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    @Test
    public void aDownloadWhoseZipIsMissingOnTheServerLeavesTheTitleNotDownloaded() {
        HomeActivity home = firstStart();
        // Renaming the sample away leaves the server with no file for the zip request. The finally
        // renames it back so that other tests find it.
        File served = new File(SAMPLE);
        File away = new File(served.getPath() + ".away");
        assertTrue(served.renameTo(away));
        try {
            row(home, "VITALS").findViewById(R.id.imgMoreItem).performClick();
            // Waits until the download gives up: nothing is downloading, the status is 0 and the
            // icon is shown again.
            AppHost.waitUntil(() -> !HomeActivity.isDownloadingTitle && status("VITALS") == 0
                    && row(home, "VITALS").findViewById(R.id.imgMoreItem).getVisibility() == View.VISIBLE);
        } finally {
            assertTrue(away.renameTo(served));
        }
        // The title is left as never downloaded: it shows the cloud icon and has no unpacked
        // folder.
        assertEquals(R.drawable.ic_baseline_cloud_download_24px, icon(home, "VITALS"));
        assertFalse(new File(home.getFilesDir(), "sample/VITALS.ed2.sample").exists());
    }

    /** The first start, on to the end of the free titles' downloads. */
    private HomeActivity firstStart() {
        // start waits only for the list to fill. This then waits for FIRSTAID, QBANK and buzz to
        // reach status 1 and for the queue to empty.
        HomeActivity home = start();
        AppHost.waitUntil(() -> PrefUtils.getDownloadList().isEmpty() && !HomeActivity.isDownloadingTitle
                && status("FIRSTAID") == 1 && status("QBANK") == 1 && status("buzz") == 1);
        return home;
    }

    private HomeActivity start() {
        // Marks the EULA as accepted, so the start reaches the home screen.
        PrefUtils.markEulaAccepted(true);
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(ConstellationApplication.getAppContext(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        AppHost.waitUntil(() -> titles(home).getAdapter() != null && titles(home).getAdapter().getItemCount() > 0);
        return home;
    }

    /** The app closed and opened again. */
    private HomeActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    /**
     * Reads a title's download status from the database by product key. Tests poll it through
     * waitUntil.
     */
    private static int status(String productKey) {
        return AppDatabase.getInstance(ConstellationApplication.getAppContext()).titleDao().getTitleDownloadedStatus(productKey);
    }

    private static RecyclerView titles(HomeActivity home) {
        return home.findViewById(R.id.rvTitles);
    }

    private static List<String> shownNames(HomeActivity home) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < titles(home).getAdapter().getItemCount(); i++) {
            // Reads the row at each adapter position. The view holder must be laid out, so this
            // covers as many titles as the list shows at once.
            names.add(((TextView) titles(home).findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.txtTitleNameItem)).getText().toString());
        }
        return names;
    }

    /**
     * Finds the title's position in the fragment's list and returns the row at that adapter
     * position, so the list and the adapter must hold the same order. A key that is not listed
     * fails the test.
     */
    private static View row(HomeActivity home, String productKey) {
        HomeScreenFragment fragment = (HomeScreenFragment) home.getSupportFragmentManager().findFragmentByTag("HomeScreenFragment");
        for (int i = 0; i < fragment.titleArrayList.size(); i++) {
            if (fragment.titleArrayList.get(i).getProductKey().equals(productKey)) {
                return titles(home).findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(productKey + " not listed");
    }

    private static int icon(HomeActivity home, String productKey) {
        ImageView more = row(home, productKey).findViewById(R.id.imgMoreItem);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The icon is identified by the resource the drawable was created from, as Robolectric's
        // drawable shadow records it.
        return shadowOf(more.getDrawable()).getCreatedFromResId();
    }
}
