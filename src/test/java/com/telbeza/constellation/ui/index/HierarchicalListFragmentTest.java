/*
 * Tests a title's index screens on the stub server and holds helpers that other tests import. A
 * title is first downloaded from home through its row's icon, then opened by tapping the row.
 * After that, screen reads whichever fragment the container holds. tap and rows work on the
 * ExpandableListView's adapter, whose groups and children are TopicItem objects, so they serve any
 * index screen that uses that list.
 */
package com.telbeza.constellation.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.repository.models.TopicItem;
import com.telbeza.constellation.ui.titledetail.TitleDetailFragment;
import com.telbeza.constellation.ui.titleindexes.SelectIndexFragment;
import com.telbeza.constellation.ui.topic.TopicFragment;
import com.telbeza.constellation.util.ConnectionDetector;
import com.telbeza.constellation.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Browsing a title's index, reading a topic and choosing an index, on the stub's free title
 * FIRSTAID and the sample of VITALS, each downloaded from home as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class HierarchicalListFragmentTest {

    public static final String FIRSTAID = "Basic First Aid Reference";
    public static final String VITALS = "Vital Signs Handbook";
    public static final String QBANK = "Practice Questions: Body Basics";

    /** The home row of the title with the given name, once the list shows it. */
    public static View titleRow(HomeActivity home, String name) {
        // A one-slot array lets the lambda pass the found row out. Each poll scans only the rows
        // laid out, and a later match replaces an earlier one.
        View[] found = new View[1];
        AppHost.waitUntil(() -> {
            RecyclerView titles = home.findViewById(R.id.rvTitles);
            for (int i = 0; i < titles.getChildCount(); i++) {
                View row = titles.getChildAt(i);
                if (((TextView) row.findViewById(R.id.txtTitleNameItem)).getText().toString().equals(name)) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the row's download icon, accepts the metered-network question, waits for the title. */
    public static void download(HomeActivity home, String name, String productKey) {
        // A tap between two steps of a running queue starts a second run of it, and the two delete
        // each other's zip (the app's own race, left as it is): the tap waits until the queue is
        // empty, or has not begun as it waits for the metered-network answer, and no title is
        // fetched or unpacked.
        AppHost.waitUntil(() -> (PrefUtils.getDownloadList() == null || PrefUtils.getDownloadList().isEmpty()
                || PrefUtils.getCurrentDownloadEntity() == null && !ConnectionDetector.isConnectedToWifi())
                && !HomeActivity.isDownloadingTitle && AppDatabase.getInstance(home).titleDao().getAll().stream()
                .noneMatch(title -> title.getDownloadStatus() == 3 || title.getDownloadStatus() == 4));
        // The icon is tapped only after the wait, so the wait below sees this title's own download
        // and not one begun earlier.
        titleRow(home, name).findViewById(R.id.imgMoreItem).performClick();
        Dialog metered = ShadowDialog.getLatestDialog();
        // On Wi-Fi no question appears. The latest dialog may be an old one, hence the showing
        // check. Its negative button is the one that goes ahead with the download.
        if (metered instanceof AlertDialog && metered.isShowing()) {
            ((AlertDialog) metered).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Waits for status 1, the same downloaded state the home tests wait for.
        AppHost.waitUntil(() -> AppDatabase.getInstance(home).titleDao().getTitleDownloadedStatus(productKey) == 1);
    }

    /** The screen in the home's fragment container, of the given type. */
    public static <T extends Fragment> T screen(HomeActivity home, Class<T> type) {
        // Commits pending fragment transactions first, so the container holds the screen the last
        // tap led to. The assert message names the fragment found.
        ShadowLooper.idleMainLooper();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), type.isInstance(shown));
        return type.cast(shown);
    }

    /** Taps a group (child null) or a child of a group, expanding the group first. */
    public static void tap(ExpandableListView list, String group, String child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (((TopicItem) adapter.getGroup(g)).getName().equals(group)) {
                // A child can be reached only in an expanded group, so the group itself is tapped
                // first, which expands it.
                if (child != null && !list.isGroupExpanded(g)) {
                    tap(list, group, null);
                }
                for (int c = 0; child != null && c < adapter.getChildrenCount(g); c++) {
                    if (((TopicItem) adapter.getChild(g, c)).getName().equals(child)) {
                        // The flat position counts the groups and the open groups' children above
                        // the row, so it is taken after expanding. Idling lets the screen change
                        // the tap causes commit.
                        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                        ShadowLooper.idleMainLooper();
                        return;
                    }
                }
                // When a child is given but not found under this group, the loop goes on to later
                // groups of the same name and then fails.
                if (child == null) {
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + group + " / " + child);
    }

    /** What the list shows: "group{child,child} group{}". */
    public static String rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder rows = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // For example, groups A with children x and y, and B with none, give "A{x,y} B{}".
            rows.append(g == 0 ? "" : " ").append(((TopicItem) adapter.getGroup(g)).getName()).append("{");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.append(c == 0 ? "" : ",").append(((TopicItem) adapter.getChild(g, c)).getName());
            }
            rows.append("}");
        }
        return rows.toString();
    }

    public static ExpandableListView list(Fragment screen) {
        return screen.getView().findViewById(R.id.list_hierarchical);
    }

    public static String pageOf(Fragment topic) {
        // The URL last loaded into the topic's web view; for a downloaded title this is a file
        // URL.
        return shadowOf((WebView) topic.getView().findViewById(R.id.topicView)).getLastLoadedUrl();
    }

    /**
     * Starts home, downloads the title and taps its row, which for a downloaded title opens its
     * index.
     */
    static HierarchicalListFragment openTitle(String name, String productKey) {
        HomeActivity home = AppHost.startHome();
        download(home, name, productKey);
        titleRow(home, name).performClick();
        return screen(home, HierarchicalListFragment.class);
    }

    @Test
    public void aDownloadedTitleOpensOnItsIndexWhoseGroupsAndNestedIndexesListTheTopics() {
        HierarchicalListFragment index = openTitle(FIRSTAID, "FIRSTAID");
        HomeActivity home = (HomeActivity) index.getActivity();

        assertEquals("Contents", home.getSupportActionBar().getTitle());
        assertEquals("Before You Start{Checking the Scene,Calling for Help}"
                + " Injuries{Cuts and Scrapes,Cleaning a Cut,Burns,Sprains,Head and Face}"
                + " Words Used{Glossary} Glossary{}", rows(list(index)));
        // Head and Face is a child that leads to a nested index, which replaces the screen and
        // lists its own topics.
        tap(list(index), "Injuries", "Head and Face");
        assertEquals("Nosebleeds{} Something in the Eye{}", rows(list(screen(home, HierarchicalListFragment.class))));
    }

    @Test
    public void aTopicOpensItsPageFromTheTitlesStoreAndIsWrittenToHistory() {
        HierarchicalListFragment index = openTitle(FIRSTAID, "FIRSTAID");
        HomeActivity home = (HomeActivity) index.getActivity();

        tap(list(index), "Before You Start", "Checking the Scene");

        String page = pageOf(screen(home, TopicFragment.class));
        // A free title's pages are read from the anonymous folder under the app's files, and the
        // file must really exist.
        assertEquals("file://" + home.getFilesDir() + "/anonymous/FIRSTAID.ed1/content/HTML/scene.html", page);
        assertTrue(new File(page.substring("file://".length())).isFile());
        // Opening the topic also saves it to history, where it is looked up by name.
        assertNotNull(AppDatabase.getInstance(home).topicDao().getTopic("Checking the Scene"));
    }

    @Test
    public void theIndexPickerListsTheTitlesIndexesAndOpensThePickedOne() {
        HierarchicalListFragment index = openTitle(FIRSTAID, "FIRSTAID");
        HomeActivity home = (HomeActivity) index.getActivity();

        shadowOf(home).clickMenuItem(R.id.action_index_selection);
        RecyclerView indexes = screen(home, SelectIndexFragment.class).getView().findViewById(R.id.indexList_recycler_view);
        // The picker lists three indexes, and the second of them is Topics A-Z.
        assertEquals(3, indexes.getChildCount());
        assertEquals("Topics A-Z", ((TextView) indexes.getChildAt(1).findViewById(R.id.index_displayName)).getText().toString());
        indexes.getChildAt(1).performClick();

        HierarchicalListFragment picked = screen(home, HierarchicalListFragment.class);
        assertEquals("Topics A-Z", home.getSupportActionBar().getTitle());
        // Topics A-Z lists every topic as its own childless group, sorted by name.
        assertEquals("Burns{} Calling for Help{} Checking the Scene{} Cuts and Scrapes{} Glossary{} Nosebleeds{}"
                + " Something in the Eye{} Sprains{}", rows(list(picked)));
    }

    @Test
    public void aSampleSendsLockedTopicsAndLinksToPagesItLacksToTheTitleDetail() {
        HierarchicalListFragment index = openTitle(VITALS, "VITALS");
        HomeActivity home = (HomeActivity) index.getActivity();

        // Tapping Temperature in the sample shows the title's detail page. Popping the back stack
        // returns to the index.
        tap(list(index), "Measuring", "Temperature");
        screen(home, TitleDetailFragment.class);
        home.getSupportFragmentManager().popBackStackImmediate();

        tap(list(screen(home, HierarchicalListFragment.class)), "Measuring", "Pulse");
        TopicFragment topic = screen(home, TopicFragment.class);
        String page = pageOf(topic);
        assertEquals("file://" + home.getFilesDir() + "/sample/VITALS.ed2.sample/content/HTML/pulse.html", page);
        WebView web = topic.getView().findViewById(R.id.topicView);
        WebViewClient links = shadowOf(web).getWebViewClient();
        String folder = page.substring(0, page.lastIndexOf('/') + 1);
        // A link to a page the sample holds returns false, so the web view loads it and the topic
        // screen stays.
        assertFalse(links.shouldOverrideUrlLoading(web, folder + "breathing.html"));
        screen(home, TopicFragment.class);
        // A link to a page the sample lacks returns true and opens the detail page instead.
        assertTrue(links.shouldOverrideUrlLoading(web, folder + "ranges.html"));
        screen(home, TitleDetailFragment.class);
    }

    @Test
    public void searchKeepsTheMatchingTopicsUnderTheirGroupsAndTheyOpen() {
        HierarchicalListFragment index = openTitle(FIRSTAID, "FIRSTAID");
        HomeActivity home = (HomeActivity) index.getActivity();
        Toolbar toolbar = index.getView().findViewById(R.id.header_skyscape_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // The query is in upper case, so the match ignores case. The filtering is waited for
        // because it does not finish at once.
        search.setQuery("GLOSSARY", false);
        AppHost.waitUntil(() -> list(index).getExpandableListAdapter().getGroupCount() == 2);

        tap(list(index), "Words Used", null);
        // The search list puts Glossary before Words Used, and tapping Words Used has expanded it
        // to show its matching child.
        assertEquals("Glossary{} Words Used{Glossary}", rows(list(index)));
        tap(list(index), "Glossary", null);
        // Glossary has no children, so tapping the group opens its page directly.
        assertTrue(pageOf(screen(home, TopicFragment.class)).endsWith("/HTML/glossary.html"));
    }
}
