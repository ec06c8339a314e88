/*
 * Checks the recent-topics popup on a home screen built by FavouritesNotesMenuTest. Before any
 * topic is opened, the popup shows an alert. After Burns and then Sprains are visited, it lists
 * both with the latest first, and tapping a row opens that topic. The popup is found as the
 * fragment tagged "dialog".
 */
package com.telbeza.constellation.ui.recenttopic;

import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.backHome;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.homeWithFirstAid;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.openTopic;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.shown;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.topic.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The recent-topics popup, opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class RecentPopupFragmentTest {

    private static RecyclerView openRecent(HomeActivity home) {
        home.findViewById(R.id.home_last_topic).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.recent_topic_list);
        // A RecyclerView makes its child views only when it is laid out, so the list is measured
        // and laid out at 1000 by 1000 before topicAt reads rows by position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static String topicAt(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.topic_name)).getText().toString();
    }

    @Test
    public void recentTopicsAreListedNewestFirstAndATapOpensOne() throws Exception {
        HomeActivity home = homeWithFirstAid();
        openRecent(home);
        // With nothing viewed yet, opening the popup also shows this alert. Its button dismisses
        // the alert, and the popup is then closed by hand before any topic is visited.
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No topics viewed yet", ((TextView) none.findViewById(android.R.id.message)).getText().toString());
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        home.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();

        openTopic(home, "Burns");
        backHome(home);
        openTopic(home, "Sprains");
        backHome(home);
        RecyclerView list = openRecent(home);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sprains", topicAt(list, 0));
        assertEquals("Burns", topicAt(list, 1));

        // Position 1 is Burns, the older visit, and its topic screen opens.
        list.getChildAt(1).performClick();
        TopicFragment topic = shown(home);
        assertEquals("Burns", ((Toolbar) topic.getView().findViewById(R.id.topic_toolbar)).getTitle().toString());
    }
}
