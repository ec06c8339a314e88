/*
 * Checks that the favourites and notes browser sorts topics into its three bottom tabs. One topic
 * is bookmarked, one gets a text note and one a voice note, each made through the topic-screen
 * helpers in FavouritesNotesMenuTest. Each tab shows its topics grouped under their title. Tapping
 * a topic opens it, together with its voice-note popup when it has one.
 */
package com.telbeza.constellation.ui.favouritesnotes;

import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.BOOKMARK;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.backHome;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.homeWithFirstAid;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.openTopic;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.pickFromStar;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.recordVoiceNote;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.shown;
import static com.telbeza.constellation.ui.topic.FavouritesNotesMenuTest.writeNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.entities.DBTopic;
import com.telbeza.constellation.ui.topic.AudioNotesPopUpFragment;
import com.telbeza.constellation.ui.topic.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The favourites and notes browser, opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesNotesFragmentTest {

    /**
     * Collects the topic names under the group whose label equals the title. The title check sits
     * in the inner loop's condition, so other groups add nothing and a missing group gives an
     * empty list.
     */
    private static List<String> topicsOf(ExpandableListView list, String title) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> topics = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; adapter.getGroup(g).equals(title) && c < adapter.getChildrenCount(g); c++) {
                topics.add(((DBTopic) adapter.getChild(g, c)).getTopicName());
            }
        }
        return topics;
    }

    @Test
    public void theTabsListTheBookmarkedTextNotedAndVoiceNotedTopicsByTitleAndATapOpensOne() throws Exception {
        HomeActivity home = homeWithFirstAid();
        openTopic(home, "Burns");
        pickFromStar(home, BOOKMARK);
        backHome(home);
        openTopic(home, "Sprains");
        writeNote(home, "Rest and raise it");
        backHome(home);
        openTopic(home, "Cuts and Scrapes");
        recordVoiceNote(home);
        backHome(home);

        // Opens the browser from home. Idling commits its fragment before the list and tabs are
        // looked up.
        home.findViewById(R.id.home_favourites).performClick();
        ShadowLooper.idleMainLooper();
        ExpandableListView list = home.findViewById(R.id.favourites_notes_list);
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        String firstAid = "Basic First Aid Reference";
        assertEquals(List.of("Burns"), topicsOf(list, firstAid));
        tabs.setSelectedItemId(R.id.navigation_notes);
        // After each tab switch there is a single group, the one title, holding only that tab's
        // topic. So the bookmarked and voice-noted topics do not show under the notes tab.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(List.of("Sprains"), topicsOf(list, firstAid));
        tabs.setSelectedItemId(R.id.navigation_audio_notes);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(List.of("Cuts and Scrapes"), topicsOf(list, firstAid));

        // The group is expanded first because a child has a flat list position only while its
        // group is open. Position 0,0 is the one voice-noted topic.
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        TopicFragment topic = shown(home);
        assertEquals("Cuts and Scrapes", ((Toolbar) topic.getView().findViewById(R.id.topic_toolbar)).getTitle().toString());
        // Opening from the voice notes tab also shows the audio notes popup, which is found under
        // the tag dialog.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AudioNotesPopUpFragment);
    }
}
