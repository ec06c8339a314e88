/*
 * Builds one searchable topic tree from the indexes of every downloaded title and sends each tap
 * to a topic page, a nested index, a popup or the purchase screen. onCreateView shows a loader and
 * calls setUpUniversalSearchData. That call shows cached index lists from the activity-scoped
 * IndexListViewModel at once and also reloads them per downloaded title in the background. When
 * loading ends, the map is stored back, isDataReady is set and getTitleList fills the
 * mUniversalIndex root with one group per title. Toolbar queries are debounced and filtered
 * against a freshly rebuilt tree off the main thread, then written into that root on the main
 * thread.
 */
package com.telbeza.constellation.ui.universalsearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTitle;
import com.telbeza.constellation.repository.SkyscapeTitleAPI;
import com.telbeza.constellation.repository.models.IndexItem;
import com.telbeza.constellation.repository.models.IndexList;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.Topic;
import com.telbeza.constellation.repository.models.TopicItem;
import com.telbeza.constellation.repository.models.TopicList;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.FragmentHost;
import com.telbeza.constellation.ui.index.HierarchicalListAdapter;
import com.telbeza.constellation.ui.index.TopicPopUpFragment;
import com.telbeza.constellation.ui.topic.TopicFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.util.TopicUtils;
import com.telbeza.constellation.viewmodels.IndexListViewModel;
import com.telbeza.constellation.viewmodels.TitleListViewModel;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the popup callback, so a topic picked in TopicPopUpFragment returns through
 * onPopupSelectedTopic and is resolved against selectedTitle from the list tap that opened the
 * popup.
 */
public class UniversalSearchFragment extends BaseFragment implements TopicPopUpFragment.onTopicSelected {
    private ExpandableListView mTopicsList;
    private TitleListViewModel mTitleList;
    private IndexListViewModel mUniversalIndexList;
    private ProgressBar mLoadingProgress;
    private TextView mLoadingText;
    private FragmentHost mListener;
    /**
     * Collects the per-title index lists from the background loader, keyed by the downloaded-title
     * key; onComplete hands this map to the shared view model.
     */
    private Map<String, IndexList> mIndexList = new HashMap<>();
    private Context mContext;
    private Toolbar mToolbar;
    /**
     * Root item shown by the list; its TopicList is rebuilt when loading ends and replaced by each
     * search result.
     */
    private IndexItem mUniversalIndex;
    /**
     * Replaced whenever a nested json index is opened, so search sorting and setTopicList act on
     * whichever adapter the list currently shows.
     */
    private HierarchicalListAdapter universalSearchAdapter;
    private TitleViewModel mActiveTitle;
    /**
     * Set only by a child tap on a group that carries a product key, and stays null until then;
     * the popup callback and launchPurchaseScreen both dereference it.
     */
    private Title selectedTitle;
    /**
     * Gates search: it is set on the main thread once index data is present and read from the
     * search worker thread before filtering.
     */
    private boolean isDataReady = false;
    /**
     * Delays the search analytics event; pending posts are dropped before each new post and in
     * onDestroyView.
     */
    private Handler mHandler = new Handler();
    /**
     * Last query sent to analytics, so an unchanged query is not logged twice.
     */
    private String mSearchText = "";
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Held apart from the composite so that a re-created options menu can remove the previous
     * search subscription (remove also disposes it) before subscribing again.
     */
    private Disposable mSearchDisposable;
    /**
     * Read when the fragment is constructed; onResume retries if it was null. It is used only as
     * the Crashlytics user id.
     */
    String userId = PrefUtils.getSkyscapeCustomerId();

    /**
     * Keeps the context for later casts; those casts to HomeActivity and AppCompatActivity require
     * the host activity to be a HomeActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Same as the Context overload, for platform versions that only deliver the Activity callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }


    /**
     * Requests an options menu so that onCreateOptionsMenu runs, and that is where the search
     * pipeline is wired up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The view models come from the host activity, so the title list, active title and index cache
     * are shared with other screens that use the same activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must implement FragmentHost; getTopic obtains its title manager through this
        // reference.
        mListener = (FragmentHost) getActivity();

        mTitleList = ViewModelProviders.of((HomeActivity) mContext).get(TitleListViewModel.class);
        mActiveTitle = ViewModelProviders.of((HomeActivity) mContext).get(TitleViewModel.class);
        mUniversalIndexList = ViewModelProviders.of((HomeActivity) mContext).get(IndexListViewModel.class);
        final View view = inflater.inflate(R.layout.fragment_universal_search, container, false);

        mToolbar = view.findViewById(R.id.header_skyscape_toolbar);
        setupToolBar();

        mLoadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
        mLoadingText = view.findViewById(R.id.loading_progress_text);

        // Synthetic root not backed by a file; its items are filled in by setUpUniversalSearchData
        // or the loader's completion.
        mUniversalIndex = new IndexItem();
        mUniversalIndex.setDisplayName("Universal Search");
        mUniversalIndex.setFileName("");
        mUniversalIndex.setType("hierarchical");

        mTopicsList = (ExpandableListView) view.findViewById(R.id.list_hierarchical);
        // The loader must be shown before setUpUniversalSearchData, because the cached-data branch
        // hides it again synchronously.
        showLoading();
        setUpUniversalSearchData();
        return view;
    }

    private void removeLoading() {

        mLoadingText.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.GONE);
        mTopicsList.setVisibility(View.VISIBLE);
    }

    private void showLoading() {

        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mTopicsList.setVisibility(View.GONE);
    }

    /**
     * Creates a fresh adapter over the given root and replaces the list's adapter and child click
     * listener; runs for the cached data and again when background loading completes.
     */
    private void setupTopicList(final IndexItem universalIndex) {
        universalSearchAdapter = new HierarchicalListAdapter(mContext, universalIndex, 1);
        mTopicsList.setAdapter(universalSearchAdapter);
        mTopicsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                // Group position selects a title, child position a topic within it. selectedTitle
                // is kept for the popup callback and the purchase screen.
                // Positions are those of the list the adapter shows, which is a nested index once
                // one has been opened here; its groups name no title, so the picked one stays.
                TopicItem titleTopic = universalSearchAdapter.getcurrentIndexItem().getItems().getTopicItems().get(groupPosition);
                // The child is read from the same group as titleTopic, so the positions must index
                // the adapter's current root.
                TopicItem topicItem = universalSearchAdapter.getcurrentIndexItem().getItems().getTopicItems().get(groupPosition).getItems().get(childPosition);
                // When the group has no product key, the previously selected title is kept, which
                // may still be null.
                if (titleTopic.getProductKey() != null)
                    selectedTitle = mTitleList.getTitle(titleTopic.getProductKey());
                mActiveTitle.setTitle(selectedTitle);
                String targetId = topicItem.TargetId;
                String anchor = topicItem.Anchor;
                String locked = topicItem.Locked;

                // Locked is a string flag: only the exact value "true" counts as locked; null or
                // any other value falls through.
                if (locked != null && locked.equals("true")) {
                    launchPurchaseScreen();
                } else if (targetId != null) {
                    // A target ending in json names another index. It is loaded for selectedTitle
                    // and replaces the adapter in place, with no back-stack entry.
                    if (targetId.endsWith("json")) {
                        String heading = topicItem.Name;
                        IndexItem indexItem = new IndexItem();
                        indexItem.setType(topicItem.getType());
                        indexItem.setDisplayName(heading);
                        indexItem.setFileName(targetId);
                        TopicList topicList = TitleUtils.getIndexTopicList(targetId, selectedTitle);
                        indexItem.setItems(topicList);
                        universalSearchAdapter = new HierarchicalListAdapter(mContext, indexItem, 1);
                        mTopicsList.setAdapter(universalSearchAdapter);

                    } else {
                        // A null topic from getTopic is treated as content the user cannot open,
                        // so the purchase screen is shown.
                        Topic topic = getTopic(selectedTitle, targetId, topicItem);

                        if (topic != null) {
                            String url = topic.getTopicUrl();
                            String topicTitle = topic.getTopicTitle();
                            // The group's display name picks the note mode: "DBNote" sets the
                            // notes flag, "Voice DBNote" sets the audio-notes flag, and any other
                            // name sets neither.
                            switch (titleTopic.Name) {
                                case "DBNote":
                                    launchTopicFragment(anchor, selectedTitle.getTitleId(), url, topicTitle, targetId, true, false);
                                    break;
                                case "Voice DBNote":
                                    launchTopicFragment(anchor, selectedTitle.getTitleId(), url, topicTitle, targetId, false, true);
                                    break;

                                default:
                                    launchTopicFragment(anchor, selectedTitle.getTitleId(), url, topicTitle, targetId, false, false);
                                    break;
                            }
                        } else {
                            launchPurchaseScreen();
                        }
                    }
                } else {
                    // An item with no target is a container, so its children open in a popup.
                    // Request code 1 and the target fragment let the popup call back
                    // onPopupSelectedTopic.
                    AppUtils.hideSoftKeyboard((HomeActivity) mContext);
                    Bundle topicData = new Bundle();
                    topicData.putParcelableArrayList("DBTopic List", topicItem.getItems());
                    topicData.putString("DBTopic List Heading", topicItem.getName());
                    TopicPopUpFragment topicPopUpFragment = new TopicPopUpFragment();
                    topicPopUpFragment.setArguments(topicData);
                    topicPopUpFragment.setTargetFragment(UniversalSearchFragment.this, 1);
                    topicPopUpFragment.show(getFragmentManager(), "TopicPopUpFragment");
                }
                // Reports the click as not handled by this listener.
                return false;
            }
        });
    }

    /**
     * Logs the locked-topic event with the selected title's name, so a title must already have
     * been picked, then opens the title detail screen.
     */
    private void launchPurchaseScreen() {
        sendMixpanelEventForTitleInfo(selectedTitle.getTitleName(), "Locked Topic");
        launchTitleDetailFragment(true);
    }

    /**
     * Hides the keyboard, records the topic visit through TopicUtils, then pushes a TopicFragment
     * built from the same values through the inherited overload.
     */
    private void launchTopicFragment(String anchor, int titleId, String topicUrl, String topicTitle, String targetId, boolean isFromNotes, boolean isFromAudioNotes) {
        AppUtils.hideSoftKeyboard((HomeActivity) mContext);
        TopicUtils.addTopicEntryToDB(anchor, titleId, topicUrl, topicTitle, targetId);
        launchTopicFragment(TopicFragment.newInstance(topicUrl, topicTitle, anchor, targetId, isFromNotes, isFromAudioNotes), true);
    }

    /**
     * Get Topic data from repository
     *
     * @param title    Title Object
     * @param targetId TargetId of selected Topic
     * @return Topic Object for the provided TargetId
     */
    private Topic getTopic(Title title, String targetId, TopicItem topicItem) {
        // The bundle identifier depends on ownership. For a sample, product key "abc" with current
        // edition "5" gives "abc.5.sample". For a purchased title it is "abc." plus the purchased
        // edition from DataManager.
        String productKey = title.getProductKey();
        SkyscapeTitleAPI titleManager = mListener.getTitleManager();
        String skyscapeCustomerId = PrefUtils.getSkyscapeCustomerId();
        Topic topic = null;
        String productKey_Edition;
        boolean isPurchasedUser;

        String extension = title.getCurrentEdition();
        String bundleIdentifier_TitleEditionSample = productKey + "." + extension;

        // Check if the topic requested belongs to sample or purchased bundle
        if (!DataManager.isPurchasedUser(title)) {
            //User has downloaded sample, so its sample bundle
            productKey_Edition = bundleIdentifier_TitleEditionSample + ".sample";
            isPurchasedUser = false;

        } else {
            //User has purchased the product
            productKey_Edition = productKey + "." + DataManager.getPurchasedEdition(title);
            isPurchasedUser = true;
        }

        // Returns null when the host has no title manager, or for a QA title whose item target
        // differs from targetId.
        if (titleManager != null) {
            // Only non-QA titles are resolved through the title manager; QA titles are built
            // locally from the tapped item.
            if (!title.isQATitle()) {
                topic = titleManager.getTopic(skyscapeCustomerId, productKey_Edition, targetId, isPurchasedUser);
            } else {
                try {
                    if (topicItem.getTargetId().equals(targetId)) {
                        topic = new Topic();
                        topic.setTargetId(targetId);
                        // Html.fromHtml removes markup from the item name, so the topic title is
                        // plain text.
                        topic.setTopicTitle(String.valueOf(Html.fromHtml(topicItem.getName())));
                        // The local path joins content, HTML and the target with the platform
                        // separator; target "t1.html" gives "content/HTML/t1.html" on Android.
                        topic.setTopicUrl("content" + File.separator + "HTML" + File.separator + topicItem.getTargetId());
                        return topic;
                    }
                } catch (Exception e) {
                    // Any failure, such as a null target id on the item, is recorded with the
                    // customer id and topic name, and the method then returns whatever topic
                    // holds.
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.setUserId(skyscapeCustomerId);
                    crashlytics.setCustomKey("topic_title", topic != null ? topic.getTopicTitle() : topicItem.getName());
                    e.printStackTrace();
                }
            }
        }
        return topic;
    }

    /**
     * creating TopicList Object containing all the Titles and their subItems
     *
     * @return TopicList object
     */
    private TopicList getTitleList() {
        // Wraps the per-title groups in a TopicList, ready to be set as the universal root's
        // items.
        TopicList universalIndexTitles = new TopicList();
        universalIndexTitles.setTopicItems(getTitleItems());
        return universalIndexTitles;
    }

    /**
     * creating an ArrayList of TopicItems containing all the downloaded Titles
     *
     * @return ArrayList of TopicItems containing all the downloaded Titles
     */
    private ArrayList<TopicItem> getTitleItems() {
        // One group per entry in the shared index map, in the map's iteration order. Each group
        // stores the title name, its flattened topics and its product key, which child clicks use
        // to look up the Title again.
        ArrayList<TopicItem> titleTopicItems = new ArrayList<>();
        for (Map.Entry<String, IndexList> indexMap : mUniversalIndexList.getIndexLists().entrySet()) {
            TopicItem titleTopicItem = new TopicItem();
            // The title row is looked up in the app database by the same key the loader used.
            DBTitle dbTitle = AppDatabase.getInstance(mContext).titleDao().getTitle(indexMap.getKey());

            titleTopicItem.setName(dbTitle.getTitleName());
            titleTopicItem.setItems(getTitleTopics(dbTitle, indexMap.getValue()));
            titleTopicItem.setProductKey(dbTitle.getProductKey());
            titleTopicItems.add(titleTopicItem);
        }

        return titleTopicItems;
    }

    /**
     * All the index items of the provided titles are gathered here
     *
     * @param dbTitle            DBTitle for which data is to be populated
     * @param titleTopicItemList IndexList object for the provided dbTitle
     * @return ArrayList of TopicItems
     */
    private ArrayList<TopicItem> getTitleTopics(DBTitle dbTitle, IndexList titleTopicItemList) {
        ArrayList<TopicItem> topicItems;
        // Chooses the title's main search index by name through getIndexToOpen. Any result outside
        // the index list, negative or too large, leaves the group's children null.
        Title title = mTitleList.getTitle(dbTitle.productKey);
        String indexNameToBeChecked = title.getMainSearchIndex();
        int indexToOpen = getIndexToOpen(titleTopicItemList.getIndexItems(), indexNameToBeChecked);

        if (indexToOpen < titleTopicItemList.getIndexItems().size() && indexToOpen >= 0) {
            IndexItem indexItem = titleTopicItemList.getIndexItems().get(indexToOpen);
            // A copy, so the index cached in the view model doesn't grow on every call.
            topicItems = new ArrayList<>(indexItem.getItems().getTopicItems());

            // Flattens one level only: top-level items keep their order, followed by all their
            // direct children. Items A(a1, a2) and B with no children give [A, B, a1, a2].
            ArrayList<TopicItem> arrayList = new ArrayList<>();
            for (TopicItem item : topicItems) {
                if (item.getItems() != null)
                    arrayList.addAll(item.getItems());
            }
            topicItems.addAll(arrayList);
        } else {
            topicItems = null;
        }

        return topicItems;
    }

    /**
     * Setting up Toolbar with the home button and title
     */
    private void setupToolBar() {
        ((AppCompatActivity) mContext).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Search Topics");
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing removes items contributed by the host or by earlier fragments, so only the
        // search menu shows.
        menu.clear();
        inflater.inflate(R.menu.universal_search_toolbar_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        AppUtils.tintMenuIcon(mContext, searchMenuItem, R.color.White);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Expanding at once opens the search field without an extra tap.
        searchMenuItem.expandActionView();
        setSearchTextColor(searchView);
        // Runs on every menu creation; the method itself discards the previous search
        // subscription.
        setUpSearchObservable(searchView);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar home arrow pops this fragment off the back stack instead of navigating up.
        if (id == android.R.id.home) {
            getFragmentManager().popBackStack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Applies the same locked and null-topic rules as a list tap, but never sets the note flags
     * and does not open json indexes.
     */
    @Override
    public void onPopupSelectedTopic(TopicItem topicItem) {
        // Topic selected, get Topic Object from Manager and load fragment
        String targetId = topicItem.TargetId;
        String anchor = topicItem.Anchor;
        String locked = topicItem.Locked;

        if (locked != null && locked.equals("true")) {
            launchPurchaseScreen();
        } else {
            Topic topic = getTopic(selectedTitle, targetId, topicItem);
            if (topic != null) {
                launchTopicFragment(anchor, selectedTitle.getTitleId(), topic.getTopicUrl(), topic.getTopicTitle(), targetId, false, false);
            } else {
                launchPurchaseScreen();
            }
        }
    }


    /**
     * Queries wait for 300 ms of quiet, and repeated identical strings are dropped. switchMap
     * abandons a query's search when a newer one arrives.
     */
    private void setUpSearchObservable(final SearchView searchView) {
        if (mSearchDisposable != null) {
            mDisposables.remove(mSearchDisposable);
        }
        mSearchDisposable = RxSearchObservable.fromView(searchView)
                .debounce(300, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(new Function<String, ObservableSource<TopicList>>() {
                    @Override
                    public ObservableSource<TopicList> apply(final String text) {
                        return Observable.create(new ObservableOnSubscribe<TopicList>() {
                            @Override
                            public void subscribe(ObservableEmitter<TopicList> emitter) throws Exception {
                                // While data is not ready, the inner observable neither emits nor
                                // completes, so that query changes nothing. The next distinct
                                // query after loading does the filtering.
                                if (isDataReady) {
                                    ArrayList<TopicItem> resultList = new ArrayList<>();
                                    ArrayList<TopicItem> topicItems = getTitleItems();
                                    for (TopicItem topicItem : topicItems
                                    ) {
                                        if (topicItem.getItems() != null) {
                                            // Item names and the query are lowercased and trimmed
                                            // before the containment test. An empty query is
                                            // contained in every name, so everything is kept.
                                            if (topicItem.getName().toLowerCase().trim().contains(text.toLowerCase().trim())) {
                                                resultList.add(topicItem);
                                            }
                                            // A group with matching children keeps only those
                                            // children and is added once. Example: for query
                                            // "card", group "Cardiology" with children "Heart" and
                                            // "Cardiac arrest" keeps only "Cardiac arrest". A
                                            // group that matches by name alone keeps all its
                                            // children.
                                            ArrayList<TopicItem> resultSubList = new ArrayList<>();
                                            for (TopicItem subTopicItem : topicItem.getItems()
                                            ) {
                                                if (subTopicItem.getName().toLowerCase().trim().contains(text.toLowerCase().trim())) {
                                                    resultSubList.add(subTopicItem);
                                                }
                                            }
                                            if (!resultSubList.isEmpty()) {
                                                topicItem.setItems(resultSubList);
                                                if (!resultList.contains(topicItem)) {
                                                    resultList.add(topicItem);
                                                }
                                            }
                                        } else {
                                            // Groups whose children are null can only match by
                                            // their own name.
                                            if (topicItem.getName().toLowerCase().trim().contains(text.toLowerCase().trim())) {
                                                resultList.add(topicItem);
                                            }
                                        }
                                    }

                                    // The result is sorted by the current adapter against the
                                    // query and emitted; the shared root is updated on the main thread.
                                    ArrayList<TopicItem> sortItemsList = universalSearchAdapter.sortItems(resultList, text.toLowerCase().trim());
                                    TopicList resultTopicList = new TopicList();
                                    resultTopicList.setTopicItems(sortItemsList);
                                    emitter.onNext(resultTopicList);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TopicList>() {
                    @Override
                    public void accept(TopicList topicList) {
                        // Each result replaces the root's topics and is handed to the current
                        // adapter.
                        if (isDataReady) {
                            mUniversalIndex.getItems().setTopicItems(topicList.getTopicItems());
                            universalSearchAdapter.setTopicList(mUniversalIndex.getItems());
                            universalSearchAdapter.notifyDataSetChanged();
                            // Each new result cancels the pending report, so analytics fires one
                            // second after the last result. It fires only when the query differs
                            // from the last reported one, e.g. typing "heart" logs "heart" once.
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mSearchText.equals(searchView.getQuery().toString())) {
                                        sendMixpanelEventForSearch(searchView.getQuery().toString());
                                        mSearchText = searchView.getQuery().toString();
                                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                                        Bundle bundle = new Bundle();
                                        bundle.putString("searched", mSearchText);
                                        mFirebaseAnalytics.logEvent("Smart_Search_Accessed", bundle);
                                    }
                                }
                            }, 1000);
                        }
                    }
                });
        // Added to the composite so that onDestroyView disposes the search along with the loader.
        mDisposables.add(mSearchDisposable);
    }

    /**
     * With cached index data, the list appears at once; the background reload below still runs and
     * rebuilds the list when it completes.
     */
    private void setUpUniversalSearchData() {
        if (!mUniversalIndexList.getIndexLists().isEmpty()) {
            removeLoading();
            isDataReady = true;
            mUniversalIndex.setItems(getTitleList());
            setupTopicList(mUniversalIndex);
        }

        // Emits nothing and completes at once when there are no downloaded titles or the title
        // list is empty, so the observer still hides the loader.
        mDisposables.add(Observable.create(new ObservableOnSubscribe<Map<String, IndexList>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, IndexList>> emitter) throws Exception {
                Map<String, IndexList> indexMap = new HashMap<>();
                if (AppDatabase.getInstance(mContext).titleDao().downloadedTitles().size() > 0 && !mTitleList.getTitleList().isEmpty()) {
                    for (String key : AppDatabase.getInstance(mContext).titleDao().downloadedTitles()) {
                        try {
                            // Keys equal to "buzz" in any case are skipped and get no group.
                            if (key.toLowerCase().equals("buzz")) {
                                continue;
                            } else {
                                Title title = mTitleList.getTitle(key);
                                indexMap.put(key, TitleUtils.getIndexData(title));
                                // A copy of the growing map is emitted after each title, so repeated
                                // putAll calls in onNext simply overwrite existing entries.
                                emitter.onNext(new HashMap<>(indexMap));
                            }
                        } catch (Exception e) {
                            // The failing title's key is recorded with the user id before the
                            // error is signalled.
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.setUserId(userId);
                            crashlytics.setCustomKey("product_key", key);
                            // After this the observer receives onError, which builds the list
                            // from the titles loaded so far.
                            emitter.tryOnError(e);
                        }
                    }
                }
                // After an earlier tryOnError the stream has already terminated, and this
                // completion is ignored.
                emitter.onComplete();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(getUniversalSearchDataObserver()));
    }

    /**
     * Merges each partial map into mIndexList. Both success and failure end in onComplete, which
     * hides the loader, stores the map in the view model, marks data ready and rebuilds the root
     * and adapter.
     */
    private DisposableObserver<Map<String, IndexList>> getUniversalSearchDataObserver() {
        return new DisposableObserver<Map<String, IndexList>>() {
            @Override
            public void onNext(Map<String, IndexList> stringIndexListMap) {
                mIndexList.putAll(stringIndexListMap);
            }

            @Override
            public void onError(Throwable e) {
                // Delegating to onComplete shows whatever titles loaded before the failure rather
                // than leaving the loader up.
                onComplete();
            }

            @Override
            public void onComplete() {
                removeLoading();
                mUniversalIndexList.setIndexLists(mIndexList);
                isDataReady = true;
                mUniversalIndex.setItems(getTitleList());
                setupTopicList(mUniversalIndex);
            }
        };
    }

    /**
     * Makes the query text and hint white and sets the hint "Type here".
     */
    private void setSearchTextColor(SearchView searchView) {
        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.White));
        editText.setHint("Type here");
        editText.setCursorVisible(true);
        editText.setHintTextColor(getResources().getColor(R.color.White));

        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // Uses reflection on TextView's private cursor field. If the field cannot be reached, the
        // exception is recorded to Crashlytics with the current text and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, 0); //This sets the cursor resource ID to 0
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setUserId(userId);
            crashlytics.setCustomKey("searched_text", searchTextView.getText().toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the customer id lookup in case it was not yet available when the fragment was
        // constructed.
        if (userId == null)
            userId = PrefUtils.getSkyscapeCustomerId();
    }

    @Override
    public void onDestroyView() {
        // clear disposes the loader and search subscriptions but keeps the composite usable for a
        // re-created view. Removing the pending analytics post keeps callbacks from running after
        // the view is gone.
        mDisposables.clear();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
