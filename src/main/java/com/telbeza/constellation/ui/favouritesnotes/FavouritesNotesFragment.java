/*
 * Lists topics grouped under their title names in an expandable list, in one of three modes:
 * bookmarked topics, topics with text notes, or topics with audio notes. The bottom navigation
 * picks the mode, and setupExpandableList rebuilds the shared Groups and Childs collections from
 * the database, sets a new adapter and click listener, and shows or hides the empty-state message.
 * onResume rebuilds the list for the selected tab, so the list is rebuilt on each return. Tapping
 * a topic sets the active title in the activity-scoped view model, sends a viewed-topic analytics
 * event and opens a TopicFragment with flags naming the mode it came from.
 */
package com.telbeza.constellation.ui.favouritesnotes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTopic;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.FragmentHost;
import com.telbeza.constellation.ui.topic.TopicFragment;
import com.telbeza.constellation.viewmodels.TitleListViewModel;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class FavouritesNotesFragment extends BaseFragment {

    private Context mContext;
    private FragmentHost mListener;
    private TitleViewModel activeTitle;
    private TitleListViewModel titleList;
    private Toolbar mToolbar;
    private ExpandableListView mFavouritesNotes;
    private TextView mNoNotesText;
    private FavouritesNotesAdapter favouritesNotesAdapter;
    private TextView mNoNotesSubTextEnd;
    private TextView mNoNotesSubTextStart;
    private TextView mNoNotesSubTextCenter;
    private BottomNavigationView mBottomToolbar;
    private String TAG = getClass().getSimpleName();
    /**
     * Shared by the adapter and the child click listeners: Groups holds title names in display
     * order and Childs maps each name to its topics. Each rebuild clears both before filling them
     * again.
     */
    HashMap<String, ArrayList<DBTopic>> Childs = new HashMap<String, ArrayList<DBTopic>>();
    ArrayList<String> Groups = new ArrayList<String>();

    @Override
    public void onResume() {
        // mBottomToolbar is assigned in onCreateView, which runs before onResume; an id outside
        // the three cases leaves the current list as it is.
        switch (mBottomToolbar.getSelectedItemId()) {
            case R.id.navigation_favourites:
                setupExpandableList("Favourites");
                break;
            case R.id.navigation_audio_notes:
                setupExpandableList("AudioNotes");
                break;
            case R.id.navigation_notes:
                setupExpandableList("Note");
                break;
        }
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onOptionsItemSelected receive the up arrow enabled in setupToolBar.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow returns to the previous entry on the fragment back stack.
            getFragmentManager().popBackStack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites_notes, container, false);
        mContext = getActivity().getApplicationContext();

        mListener = (FragmentHost) getActivity();
        // Both view models are scoped to the activity, so the title set in a click handler is
        // shared with the activity's other fragments.
        titleList = ViewModelProviders.of(getActivity()).get(TitleListViewModel.class);
        activeTitle = ViewModelProviders.of(getActivity()).get(TitleViewModel.class);

        mToolbar = view.findViewById(R.id.header_skyscape_toolbar);
        setupToolBar();

        mNoNotesText = view.findViewById(R.id.no_topics_to_display);
        mNoNotesSubTextEnd = view.findViewById(R.id.no_topics_to_display_end);
        mNoNotesSubTextStart = view.findViewById(R.id.no_topics_to_display_start);
        mNoNotesSubTextCenter = view.findViewById(R.id.no_topics_to_display_middle);

        mFavouritesNotes = view.findViewById(R.id.favourites_notes_list);
        // Favourites is built first, before mBottomToolbar is assigned, so this call doesn't read
        // the selected tab.
        setupExpandableList("Favourites");

        mBottomToolbar = view.findViewById(R.id.bottom_navigation);
        setupBottomToolBar();
        return view;
    }

    private void setupToolBar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.favourites_notes_label));
        }
    }

    private void setupBottomToolBar() {
        // Each of the three items is checked and its list rebuilt; returning true shows it as
        // selected, while false for any other id leaves the selection unchanged.
        mBottomToolbar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_favourites:
                        item.setChecked(true);
                        setupExpandableList("Favourites");
                        return true;
                    case R.id.navigation_audio_notes:
                        item.setChecked(true);
                        setupExpandableList("AudioNotes");
                        return true;
                    case R.id.navigation_notes:
                        item.setChecked(true);
                        setupExpandableList("Note");
                        return true;
                }
                return false;
            }
        });
    }


    /**
     * Accepts "Favourites", "Note" or "AudioNotes"; any other string does nothing. The three
     * branches differ only in their queries, the empty-state text and the flags passed on:
     * false/false, true/false and false/true.
     */
    private void setupExpandableList(String value) {
        switch (value) {
            case "Favourites":
                Groups.clear();
                Childs.clear();
                // A name repeated in the result is added to Groups only once; Childs.put then
                // replaces its topics with the list from the later query for that name.
                for (String titles : AppDatabase.getInstance(mContext).titleDao().getTitleNames()) {
                    if (!Groups.contains(titles)) {
                        Groups.add(titles);
                    }
                    int titleId = AppDatabase.getInstance(mContext).titleDao().getTitleIdFromName(titles);
                    // The cast requires the list returned by the DAO to be an ArrayList at
                    // runtime.
                    ArrayList<DBTopic> topics = (ArrayList<DBTopic>) AppDatabase.getInstance(mContext).topicDao().getBookmarkedTopic(titleId);
                    Childs.put(titles, topics);
                }
                // A new adapter built from the refilled collections replaces the previous one.
                favouritesNotesAdapter = new FavouritesNotesAdapter(mContext, Groups, Childs);
                mFavouritesNotes.setAdapter(favouritesNotesAdapter);

                // The listener is replaced on each rebuild and reads Groups and Childs at click
                // time, so positions refer to the latest rebuild.
                mFavouritesNotes.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                        DBTopic model = Childs.get(Groups.get(groupPosition)).get(childPosition);
                        activeTitle.setTitle(titleList.getTitleFromId(model.getTitleId()));
                        sendAnalyticsToMixpanelForViewedTopic(model.getTopicName(), "Unlocked Topic", "viewedUnlockedTopics");
                        launchTopicfragment(model.getTopicAnchor(), model.getTopicUrl(), model.getTopicName(), model.getTopicTargetId(), false, false);
                        return true;
                    }
                });
                // The empty state depends on the number of titles, not topics; a title with no
                // bookmarked topics still counts as a group and hides the message.
                if (Groups.size() > 0) {
                    if (mNoNotesText.getVisibility() != View.GONE) {
                        setNoNotesTextVisibility(View.GONE);
                    }
                } else {
                    setNoNotesTextVisibility(View.VISIBLE);
                    // Only the main and end lines change text; the start and center lines keep
                    // their layout text.
                    mNoNotesText.setText("No Topics added to Favorites");
                    mNoNotesSubTextEnd.setText(" Select “Add To Bookmark” )");

                }
                break;
            case "Note":
                Groups.clear();
                Childs.clear();
                // Same steps as the Favourites branch, limited to titles and topics that have text
                // notes.
                for (String titles : AppDatabase.getInstance(mContext).titleDao().getTitleWithTextNotes()) {
                    if (!Groups.contains(titles)) {
                        Groups.add(titles);
                    }
                    int titleId = AppDatabase.getInstance(mContext).titleDao().getTitleIdFromName(titles);
                    ArrayList<DBTopic> topics = (ArrayList<DBTopic>) AppDatabase.getInstance(mContext).topicDao().getTopicWithTextNotes(titleId);
                    Childs.put(titles, topics);
                }
                favouritesNotesAdapter = new FavouritesNotesAdapter(mContext, Groups, Childs);
                mFavouritesNotes.setAdapter(favouritesNotesAdapter);

                mFavouritesNotes.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                        DBTopic model = Childs.get(Groups.get(groupPosition)).get(childPosition);
                        activeTitle.setTitle(titleList.getTitleFromId(model.getTitleId()));
                        sendAnalyticsToMixpanelForViewedTopic(model.getTopicName(), "Unlocked Topic", "viewedUnlockedTopics");
                        // isFromNotes is true here, so TopicFragment is told the topic came from
                        // the text notes list.
                        launchTopicfragment(model.getTopicAnchor(), model.getTopicUrl(), model.getTopicName(), model.getTopicTargetId(), true, false);
                        return true;
                    }
                });
                if (Groups.size() > 0) {
                    if (mNoNotesText.getVisibility() != View.GONE) {
                        setNoNotesTextVisibility(View.GONE);
                    }
                } else {
                    setNoNotesTextVisibility(View.VISIBLE);
                    mNoNotesText.setText("No Note added to any Topic.");
                    mNoNotesSubTextEnd.setText(" Select “Add Text Note” )");
                }
                break;
            case "AudioNotes":
                Groups.clear();
                Childs.clear();
                // Same steps again, limited to titles and topics that have audio notes.
                for (String titles : AppDatabase.getInstance(mContext).titleDao().getTitleWithAudioNotes()) {
                    if (!Groups.contains(titles)) {
                        Groups.add(titles);
                    }
                    int titleId = AppDatabase.getInstance(mContext).titleDao().getTitleIdFromName(titles);
                    ArrayList<DBTopic> topics = (ArrayList<DBTopic>) AppDatabase.getInstance(mContext).topicDao().getTopicWithAudioNotes(titleId);
                    Childs.put(titles, topics);
                }
                favouritesNotesAdapter = new FavouritesNotesAdapter(mContext, Groups, Childs);
                mFavouritesNotes.setAdapter(favouritesNotesAdapter);

                mFavouritesNotes.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                        DBTopic model = Childs.get(Groups.get(groupPosition)).get(childPosition);
                        activeTitle.setTitle(titleList.getTitleFromId(model.getTitleId()));
                        sendAnalyticsToMixpanelForViewedTopic(model.getTopicName(), "Unlocked Topic", "viewedUnlockedTopics");
                        // isFromAudioNotes is true here, marking the audio notes list as the
                        // source.
                        launchTopicfragment(model.getTopicAnchor(), model.getTopicUrl(), model.getTopicName(), model.getTopicTargetId(), false, true);
                        return true;
                    }
                });
                if (Groups.size() > 0) {
                    if (mNoNotesText.getVisibility() != View.GONE) {
                        setNoNotesTextVisibility(View.GONE);
                    }
                } else {
                    setNoNotesTextVisibility(View.VISIBLE);
                    mNoNotesText.setText("No Audio Note added to any Topic.");
                    mNoNotesSubTextEnd.setText(" Select “Add Audio Note” )");
                }
                break;
        }
    }

    /**
     * Takes the anchor first, while newInstance takes url, title, anchor, then target id; the call
     * below reorders them.
     */
    private void launchTopicfragment(String anchor, String topicUrl, String topicTitle, String targetId, boolean isFromNotes, boolean isFromAudioNotes) {
        TopicFragment topicFragment = TopicFragment.newInstance(topicUrl,
                topicTitle, anchor, targetId, isFromNotes, isFromAudioNotes);
        launchTopicFragment(topicFragment, true);
    }

    /**
     * All four views get the same visibility, so the message shows or hides as a whole.
     */
    private void setNoNotesTextVisibility(int visibility) {
        mNoNotesText.setVisibility(visibility);
        mNoNotesSubTextStart.setVisibility(visibility);
        mNoNotesSubTextCenter.setVisibility(visibility);
        mNoNotesSubTextEnd.setVisibility(visibility);
    }

}
