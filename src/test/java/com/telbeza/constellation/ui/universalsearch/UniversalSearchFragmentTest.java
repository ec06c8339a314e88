/*
 * Tests the home screen's topic search once FIRSTAID and VITALS have both been downloaded.
 * openSearch starts home, downloads the titles, opens search and waits for its loading indicator
 * to go. type then sets a query and waits for the result list. Expected results are strings of a
 * title constant followed by its matching topics in braces, or an empty string for no rows, and
 * each is compared with rows(list(search)).
 */
package com.telbeza.constellation.ui.universalsearch;

import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.FIRSTAID;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.VITALS;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.download;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.list;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.pageOf;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.rows;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.screen;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.topic.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's search over the topics of the downloaded titles FIRSTAID and VITALS.
 */
@RunWith(RobolectricTestRunner.class)
public class UniversalSearchFragmentTest {

    /**
     * Set by openSearch and read by type and by the polling lambdas, which is why it is a field
     * and not a local.
     */
    private UniversalSearchFragment search;

    private void openSearch() {
        HomeActivity home = AppHost.startHome();
        download(home, FIRSTAID, "FIRSTAID");
        download(home, VITALS, "VITALS");
        home.findViewById(R.id.search).performClick();
        search = screen(home, UniversalSearchFragment.class);
        // The loading indicator is gone only once search is ready for a query.
        AppHost.waitUntil(() -> search.getView().findViewById(R.id.loading_progress).getVisibility() == View.GONE);
    }

    /** Types the query as one keystroke and waits past the search's 300 ms pause for its result. */
    private void type(String query, String shows) throws InterruptedException {
        Toolbar toolbar = search.getView().findViewById(R.id.header_skyscape_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // The pause is measured in real time, so the test thread sleeps; waitUntil then polls
        // until the listed rows equal the expected string.
        Thread.sleep(500);
        AppHost.waitUntil(() -> rows(list(search)).equals(shows));
    }

    @Test
    public void aQueryListsTheMatchingTopicOnceUnderItsTitleAndATapOpensIt() throws Exception {
        openSearch();

        type("dressing", FIRSTAID + "{Dressing}");
        tap(list(search), FIRSTAID, "Dressing");

        HomeActivity home = (HomeActivity) search.getActivity();
        // Tapping a result opens the topic screen on the glossary page of the downloaded edition,
        // at the anchor for that topic.
        assertEquals("file://" + home.getFilesDir() + "/anonymous/FIRSTAID.ed1/content/HTML/glossary.html#dressing",
                pageOf(screen(home, TopicFragment.class)));
    }

    @Test
    public void everyKeystrokeMatchesInAnyCaseEachTopicOnceAndNoMatchListsNothing() throws Exception {
        openSearch();

        // Each call replaces the previous query; mixed case still matches, and each topic shows
        // once under its title.
        type("pU", VITALS + "{Pulse}");
        type("dR", FIRSTAID + "{Dressing}");
        type("DRE", FIRSTAID + "{Dressing}");
        type("dress", FIRSTAID + "{Dressing}");
        // A query that matches no topic leaves the list empty.
        type("dressx", "");
    }
}
