/*
 * Drives the title detail screen through a started home activity under Robolectric. Each test
 * opens a title's detail from its home row and reads the fields, the description page and the
 * bundle list, or steps the download button through its labels. The helpers find the detail by
 * fragment tag, read a TextView's text, tap a list row by its name and answer the metered-network
 * prompt. The main looper is idled after each click, so posted fragment transactions and UI
 * updates have run before anything is asserted.
 */
package com.telbeza.constellation.ui.titledetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.VITALS;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.titleRow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.ui.index.HierarchicalListFragment;
import com.telbeza.constellation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TitleDetailFragmentTest {


    @Test
    public void aTitleShowsItsDetailAndBundlesAndABundleShowsItsTitles() {
        HomeActivity home = AppHost.startHome();
        titleRow(home, VITALS).performClick();
        // The row click only posts the fragment transaction; idling runs it so the detail fragment
        // exists under its tag.
        ShadowLooper.idleMainLooper();

        View title = detail(home);
        assertEquals("Vital Signs Handbook", text(title, R.id.titleName));
        assertEquals("$4.99", text(title, R.id.titlePrice));
        // Robolectric does not render HTML, so the description is checked through the WebView
        // shadow's last loaded data.
        assertTrue(shadowOf((WebView) title.findViewById(R.id.tv_details)).getLastLoadData().data.contains("pulse"));
        assertEquals("BUY", text(title, R.id.btn_buyorrestore));
        assertEquals("DOWNLOAD", text(title, R.id.btn_download));
        RecyclerView bundles = title.findViewById(R.id.horizontalListView);
        assertEquals(1, bundles.getAdapter().getItemCount());
        // The bundle's detail takes over the same fragment tag, so detail(home) now returns the
        // bundle's view, not the title's.
        tap(bundles, R.id.title_text, "Study Pack: Vital Signs and Practice Questions");

        View bundle = detail(home);
        assertEquals("$5.99", text(bundle, R.id.titlePrice));
        assertEquals(View.GONE, bundle.findViewById(R.id.btn_download).getVisibility());
        // Robolectric's device has no Google Play services, so BUY ends with the user told so.
        int toasts = ShadowToast.shownToastCount();
        bundle.findViewById(R.id.btn_buyorrestore).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Cannot connect with Google Play Services", ShadowToast.getTextOfLatestToast());
        RecyclerView titles = bundle.findViewById(R.id.horizontalListView);
        // A bundle's horizontal list holds its titles; here that is two, and the last tap opens
        // the free one.
        assertEquals(2, titles.getAdapter().getItemCount());
        tap(titles, R.id.title_text, "Practice Questions: Body Basics");
        assertEquals("Free", text(detail(home), R.id.titlePrice));
    }

    @Test
    public void downloadShowsStopUntilTheTitleIsExtractedThenOpenOpensItsIndex() {
        HomeActivity home = AppHost.startHome();
        // The free titles queued at first launch download first, on the home screen.
        proceedOnMeteredNetwork();
        // Waits until the first-launch queue is empty and no download is running, so the VITALS
        // download that follows runs alone.
        AppHost.waitUntil(() -> PrefUtils.getDownloadList().isEmpty() && !HomeActivity.isDownloadingTitle);
        titleRow(home, VITALS).performClick();
        ShadowLooper.idleMainLooper();
        View title = detail(home);
        TextView button = title.findViewById(R.id.btn_download);

        button.performClick();
        // Tapping download brings up two prompts in turn, and each call dismisses the latest one.
        proceedOnMeteredNetwork();
        proceedOnMeteredNetwork();
        assertEquals("STOP", button.getText().toString());
        // waitUntil polls until the label leaves STOP; the asserts below then require that label
        // to be OPEN and the stored downloaded status to be 1.
        AppHost.waitUntil(() -> !button.getText().toString().equals("STOP"));
        assertEquals("OPEN", button.getText().toString());
        assertEquals(1, AppDatabase.getInstance(home).titleDao().getTitleDownloadedStatus("VITALS"));

        // With the title extracted, the same button opens the title's index in the main container.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HierarchicalListFragment);
    }

    @Test
    public void anotherTitlesExtractionLeavesTheButtonAtStop() {
        HomeActivity home = AppHost.startHome();
        titleRow(home, VITALS).performClick();
        ShadowLooper.idleMainLooper();
        TextView button = detail(home).findViewById(R.id.btn_download);

        // Here the first-launch downloads are not awaited, so VITALS is queued behind them.
        button.performClick();
        proceedOnMeteredNetwork();
        proceedOnMeteredNetwork();
        // The free titles queued at first launch are ahead of this one.
        AppHost.waitUntil(() -> AppDatabase.getInstance(home).titleDao().getTitleDownloadedStatus("FIRSTAID") == 1);
        // Even once FIRSTAID has finished, this title's button must still read STOP, since its own
        // download has not completed.
        assertEquals("STOP", button.getText().toString());
    }

    /**
     * Idles first so a pending prompt is showing, then taps its negative button, which lets the
     * download go on. A dialog must have been shown by then.
     */
    private static void proceedOnMeteredNetwork() {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the view of whichever fragment currently holds this tag, which changes as bundle and
     * title links are followed.
     */
    private static View detail(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("TitleDetailFragment").getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Only rows that are laid out count, because getChildCount covers the attached views and not
     * every adapter item. The first exact name match is clicked and the looper idled; if nothing
     * matches, the test fails with the name.
     */
    private static void tap(RecyclerView list, int textId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), textId).equals(name)) {
                list.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no row " + name);
    }
}
