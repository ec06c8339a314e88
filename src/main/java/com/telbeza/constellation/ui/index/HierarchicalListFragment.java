/*
 * Shows one index of the active title as an expandable two-level list and turns taps on its rows
 * into navigation. onCreateView resolves the index item, either from a parcelled argument or by
 * position in the title's index data, then reads the title manifest to show or hide the Querious
 * button and seed its free attempts; setupExpandableList then wires the adapter and the listeners.
 * Group taps, child taps and picks from the topic pop-up all go through launchTopicAction, which
 * uses the item's lock flag and TargetId to choose a purchase screen, a question list, a nested
 * list, a topic page or a pop-up of sub-topics. currentIndexItem is shared by these paths, and
 * mTapCount counts purchase-screen launches and is saved in onPause.
 */
package com.telbeza.constellation.ui.index;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTopic;
import com.telbeza.constellation.data.models.ManifestModels.TitleManifest;
import com.telbeza.constellation.repository.SkyscapeTitleAPI;
import com.telbeza.constellation.repository.models.IndexItem;
import com.telbeza.constellation.repository.models.IndexList;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.Topic;
import com.telbeza.constellation.repository.models.TopicItem;
import com.telbeza.constellation.repository.models.TopicList;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.FragmentHost;
import com.telbeza.constellation.ui.questionlist.QuestionListFragment;
import com.telbeza.constellation.ui.topic.TopicFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.NotesUtils;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.viewmodels.TitleListViewModel;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

/**
 * Implements the pop-up callback so that a sub-topic picked in TopicPopUpFragment comes back
 * through onPopupSelectedTopic.
 */
public class HierarchicalListFragment extends BaseFragment implements TopicPopUpFragment.onTopicSelected {
	private ExpandableListView mExpandableListView;
	/**
	 * Index item whose TopicList supplies the groups; it stays null when arguments are absent or
	 * the position is out of range, and then no adapter is set.
	 */
	private IndexItem currentIndexItem;
	private HierarchicalListAdapter mAdapter;
	private FragmentHost mListener;
	private Context mContext;
	private Toolbar mToolbar;
	/**
	 * Row layout code handed to the adapter; nested lists opened by openIndexViewForTarget always
	 * use BoxRowView.
	 */
	private int listViewType;
	private TitleViewModel activeTitle;
	private TitleListViewModel titleList;
	private Title currentTitle;
	/**
	 * -1 means no group has been expanded yet; it is used to keep at most one group open.
	 */
	private int lastExpandedPosition = -1;
    /**
     * Starts from the stored preference and grows by one on each purchase-screen launch.
     */
    private int mTapCount;
    /**
     * Cached customer id, refreshed in onCreateView and onResume and lazily filled by getUserId.
     */
    private String userId;
    ImageButton mQueriousImageButton;

	/**
	 * Adapter callback for study-mode rows; onTopicClick does nothing, so only the progress
	 * control acts.
	 */
	private HierarchicalListAdapter.StudyModeClickListener studyModeClickListener = new HierarchicalListAdapter.StudyModeClickListener() {
		@Override
		public void onTopicClick() {
		}

		@Override
		public void onProgressClick(int groupPosition, int childPosition) {

			// childPosition -1 means the progress control on the group row itself; otherwise (2,
			// 0), for example, resolves to the first child of the third group.
			if (childPosition != -1) {
				TopicItem topicItem = currentIndexItem.getItems().getTopicItems().get(groupPosition);
				topicItem = topicItem.getItems().get(childPosition);
				launchQuestionList(topicItem);
			} else {
				TopicItem topicItem = currentIndexItem.getItems().getTopicItems().get(groupPosition);
				launchQuestionList(topicItem);
			}
		}
	};
	FirebaseAnalytics firebaseAnalytics;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers for an options menu so that onCreateOptionsMenu builds the search and
		// index-selection items.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both view models are scoped to the host activity, so they are shared with other
		// fragments of that activity; the cast requires the host to be HomeActivity.
		activeTitle = ViewModelProviders.of((HomeActivity) mContext).get(TitleViewModel.class);
		titleList = ViewModelProviders.of((HomeActivity) mContext).get(TitleListViewModel.class);
		View view = inflater.inflate(R.layout.fragment_hierarchical_list, container, false);
		mListener = (FragmentHost) getActivity();
		currentTitle = activeTitle.getTitle();
		if (getArguments() != null) {

			// A parcelled "Index Item" argument, as sent by openIndexViewForTarget, takes priority
			// over the "Index Position" lookup.
			if (getArguments().getParcelable("Index Item") != null) {
				currentIndexItem = getArguments().getParcelable("Index Item");
			} else {
				int mIndexPosition = getArguments().getInt("Index Position");
				IndexList indexList = TitleUtils.getIndexData(currentTitle);
				// The bounds check keeps the position within 0..size-1; any other value leaves
				// currentIndexItem null.
				if (indexList != null && mIndexPosition >= 0 &&  mIndexPosition < indexList.getIndexItems().size()) {
					currentIndexItem = indexList.getIndexItems().get(mIndexPosition);
				}
				// The "Favorites & Notes" index has its items replaced by the notes that match
				// this title's name.
				if (currentIndexItem != null && currentIndexItem.getDisplayName().equals("Favorites & Notes")) {
					currentIndexItem.setItems(NotesUtils.populateItemsThatMatch(mContext, currentTitle.getTitleName()));
				}

			}
			// getInt yields 0 when the key is missing.
			listViewType = getArguments().getInt("Index Row View");
		}

		mToolbar = view.findViewById(R.id.header_skyscape_toolbar);
		setupToolBar();
		mTapCount = PrefUtils.getPurchaseContentTapCountPreference();
		mExpandableListView = view.findViewById(R.id.list_hierarchical);

		mQueriousImageButton = view.findViewById(R.id.querious_image_button);

		// The manifest lives at the manifest store path, then a separator, then the product key
		// plus ".manifest".
		String titleManifestPath=TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext())+ File.separator+currentTitle.getProductKey()+".manifest";
		// Any failure to read or parse the manifest is swallowed; the button then keeps its layout
		// visibility and no attempts are seeded.
		try{
			Gson gson = new Gson();
			String manifest=FileUtils.readFile(ConstellationApplication.getAppContext(),titleManifestPath);
			TitleManifest titleManifest=gson.fromJson(manifest, TitleManifest.class);


			if (titleManifest.isQueriousAIEnabledForTitle())
				mQueriousImageButton.setVisibility(View.VISIBLE);
			else
				mQueriousImageButton.setVisibility(View.GONE);

			// Read again here: a sign-in while the list was away changes the customer.
			userId = PrefUtils.getSkyscapeCustomerId();
			// Only on the first visit for a key such as "<userId>_<productKey>" is the product
			// marked as launched and its free attempts seeded from the manifest; later visits
			// leave the stored count alone.
			if(!PrefUtils.isQueriousLaunchedForProduct(getUserId()+"_"+currentTitle.getProductKey())) {
				PrefUtils.launchedQueriousForProduct(getUserId()+"_"+currentTitle.getProductKey(), true);
				PrefUtils.setQueriousAttemps(getUserId()+"_"+currentTitle.getProductKey(), titleManifest.getQueriousAIQueryFreeAttempts());
			}
		}catch (Exception e){
		}
		// Runs after the button lookup because the list setup attaches the Querious click
		// listener.
		setupExpandableList();
		return view;
	}

	/**
	 * Does everything only when currentIndexItem is non-null; otherwise the list stays empty and
	 * the button gets no listener.
	 */
	private void setupExpandableList() {

		if (currentIndexItem != null) {
			mAdapter = new HierarchicalListAdapter(mContext, currentIndexItem, listViewType);
			mAdapter.setStudyModeClickListener(studyModeClickListener);
			mAdapter.setTitle(currentTitle);
			mExpandableListView.setAdapter(mAdapter);
			mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView expandableListView, View view, final int i, long l) {

					// Reads the item back from the adapter so that group position i is resolved
					// against the adapter's current data rather than the item passed at
					// construction.
					currentIndexItem = mAdapter.getcurrentIndexItem();
					// A hierarchical group that has children just expands through the default
					// handling; any other group acts as a leaf and launches its own action.
					if (currentIndexItem.getType().equals("hierarchical") && currentIndexItem.getItems().getTopicItems().get(i).getItems() != null)
						return false;

					TopicItem topicItem = currentIndexItem.getItems().getTopicItems().get(i);
					// The note flags come from the group's own name, "DBNote" or "Voice DBNote".
					launchTopicAction(topicItem, topicItem.Name.equals("DBNote"), topicItem.Name.equals("Voice DBNote"));
					// Returning false in every case leaves expand and collapse to the list's
					// default handling.
					return false;
				}
			});

			mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Accordion behaviour: expanding a different group collapses the one opened
					// before it.
					if (lastExpandedPosition != -1
							&& groupPosition != lastExpandedPosition) {
						mExpandableListView.collapseGroup(lastExpandedPosition);
					}
					lastExpandedPosition = groupPosition;
				}
			});

			mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView expandableListView, View view, final int i, final int j, long l) {
					currentIndexItem = mAdapter.getcurrentIndexItem();
					TopicItem parentTopicItem = currentIndexItem.getItems().getTopicItems().get(i);
					TopicItem topicItem=currentIndexItem.getItems().getTopicItems().get(i).getItems().get(j);
					Bundle params = new Bundle();
					params.putString("topicName", topicItem.Name);
					// Logs "Used_Bookmark" with the topic name on every child tap.
					firebaseAnalytics.logEvent("Used_Bookmark", params);
					// For children, the note flags come from the parent group's name, "Notes" or
					// "Voice Notes".
					launchTopicAction(topicItem, parentTopicItem.Name.equals("Notes"), parentTopicItem.Name.equals("Voice Notes"));
					return false;
				}
			});

			mQueriousImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Gson gson = new GsonBuilder().create();
					String mJsonTitle = gson.toJson(currentTitle);
					// The customer id "anonymous" gets a dialog instead of the Querious screen.
					if (!getUserId().equals("anonymous")) {
						PrefUtils.getQueriousAttempts(userId + "_" + currentTitle.getProductKey());
						DataManager.isPurchasedUser(currentTitle);
						launchQuerious(false, mJsonTitle, false);
					}
					else
						showDialogForAnonymousUser();
				}
			});
		}
	}

	/**
	 * Only a TargetId of "NoData" leads to a question list; any other id, including null, shows a
	 * toast, and a locked item goes to purchase first.
	 */
	private void launchQuestionList(TopicItem topicItem) {
		String resourceId = topicItem.TargetId;
		// A missing lock flag counts as unlocked.
		String locked = topicItem.Locked != null ? topicItem.Locked : "false";
		if (locked.equals("true")) {
			launchPurchaseScreen(topicItem);
		} else {
			if (resourceId != null && resourceId.equals("NoData")) {
				DataManager dataManager = DataManager.getInstance(currentTitle);
				QuestionListFragment fragment = QuestionListFragment.newInstance(topicItem.getName(),
                        1, dataManager.getSectionQuestions(topicItem.getName()));
				launchQuestionListFragment(fragment,false);
			} else {
				Toast.makeText(mContext, "No Questions for this topic", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Dispatch order: locked goes to purchase; "NoData" opens questions; an id ending in "json"
	 * opens a nested index; another id opens a topic; a null id opens a pop-up of children. For
	 * example, TargetId "sub.json" gives a nested list.
	 */
	private void launchTopicAction(TopicItem topicItem, boolean isFromNotes, boolean isFromAudioNotes) {
		String resourceId = topicItem.TargetId;
		String locked = topicItem.Locked != null ? topicItem.Locked : "false";
		if (locked.equals("true")) {
			sendAnalyticsToMixpanelForViewedTopic(topicItem.getName(), "Locked Topic","viewedLockedTopics");
			launchPurchaseScreen(topicItem);
		} else {
			if (resourceId != null && resourceId.equals("NoData")) {
				DataManager dataManager = DataManager.getInstance(currentTitle);
				QuestionListFragment fragment = QuestionListFragment.newInstance(topicItem.getName(),
                        1, dataManager.getSectionQuestions(topicItem.getName()));
				launchQuestionListFragment(fragment,false);
			} else if (resourceId != null && resourceId.endsWith("json")) {
				openIndexViewForTarget(resourceId, topicItem.Name, topicItem.getType());
			} else if (resourceId != null) {
				// A null topic means no content is available for this key, so it is treated as
				// locked.
				Topic topic = getTopic(resourceId, topicItem);
				if (topic != null) {
					sendAnalyticsToMixpanelForViewedTopic(topicItem.getName(), "Unlocked Topic","viewedUnlockedTopics");
					// The note flags only choose how TopicFragment opens the topic; at most one is
					// true.
					if(isFromNotes) {
						launchTopicfragment(topic, topicItem, true,false);						
					}
					else if(isFromAudioNotes) {
						launchTopicfragment(topic, topicItem, false,true);
					}
					else {
						launchTopicfragment(topic, topicItem, false ,false);						
					}
				} else {
					sendAnalyticsToMixpanelForViewedTopic(topicItem.getName(), "Locked Topic","viewedLockedTopics");
					launchPurchaseScreen(topicItem);
				}
			} else {
				hideSoftKeyboard();
				Bundle args = new Bundle();
				args.putParcelableArrayList("DBTopic List", topicItem.getItems());
				args.putString("DBTopic List Heading", topicItem.getName());
				TopicPopUpFragment dialogFragment = new TopicPopUpFragment();
				dialogFragment.setArguments(args);
				dialogFragment.setTargetFragment(this, 1);
				dialogFragment.show(getFragmentManager(), "TopicPopUpFragment");
			}
		}
	}

	/**
	 * The title is only set when currentIndexItem is known, so onCreateView calls this after
	 * resolving the item.
	 */
	private void setupToolBar() {
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.setSupportActionBar(mToolbar);
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		String toolbarHeader = "";
		if (currentIndexItem != null) {
			toolbarHeader = currentIndexItem.getDisplayName();
			actionBar.setTitle(toolbarHeader);
		}
	}

	/**
	 * Builds an IndexItem in memory from the json file's topic list and parcels it as "Index
	 * Item", so the new fragment skips the position lookup.
	 */
	private void openIndexViewForTarget(String TargetId, String TopicName, String CurrentIndexType) {
		IndexItem indexItem = new IndexItem();
		indexItem.setType(CurrentIndexType);
		indexItem.setDisplayName(TopicName);
		indexItem.setFileName(TargetId);
		TopicList indexList = TitleUtils.getIndexTopicList(TargetId, currentTitle);
		indexItem.setItems(indexList);
		HierarchicalListFragment fragment = new HierarchicalListFragment();
		Bundle args = new Bundle();
		args.putParcelable("Index Item", indexItem);
		args.putInt("Index Row View", HierarchicalListAdapter.BoxRowView);
		fragment.setArguments(args);
		launchHierarchicalList(fragment, true);
	}

	private void launchTopicfragment(Topic topic, TopicItem topicItem, boolean isFromNotes,boolean isFromAudioNotes) {
		hideSoftKeyboard();
		// Records the visit before navigating so the topic's timestamp reflects this open.
		addTopicEntryToDB(topicItem.getAnchor(), topic.getTopicUrl(), topic.getTopicTitle(), topic.getTargetId());
		TopicFragment topicFragment = TopicFragment.newInstance(topic, topicItem, isFromNotes, isFromAudioNotes);
		launchTopicFragment(topicFragment,true);
	}

	/**
	 * Upsert keyed on topic name: a new row carries anchor, URL, target id, title id and time,
	 * while an existing row only gets its timestamp refreshed.
	 */
	private void addTopicEntryToDB(String anchorId, String topicUrl, String topicName, String topicTargetId) {
		DBTopic existingTopic = AppDatabase.getInstance(this.getActivity()).topicDao().getTopic(topicName);
		if (existingTopic == null) {
			DBTopic topic = new DBTopic();
			topic.setTopicAnchor(anchorId);
			topic.setTopicName(topicName);
			topic.setTopicTargetId(topicTargetId);
			topic.setTitleId(this.currentTitle.getTitleId());
			topic.setTopicUrl(topicUrl);
			topic.setTimeStamp(new Date(System.currentTimeMillis()));
			AppDatabase.getInstance(this.getActivity()).topicDao().insertAll(topic);
		} else {
			existingTopic.setTimeStamp(new Date(System.currentTimeMillis()));
			AppDatabase.getInstance(this.getActivity()).topicDao().updateTopicData(existingTopic);
		}
	}

	/**
	 * Each call raises mTapCount, logs a title event and opens the title detail screen; the
	 * topicItem argument does not affect the result.
	 */
	private void launchPurchaseScreen(TopicItem topicItem) {
		hideSoftKeyboard();
		mTapCount++;
		sendMixpanelEventForTitleInfo(currentTitle.getTitleName(),"Locked Topic");
		launchTitleDetailFragment(false);
	}

	/**
	 * The key is productKey.currentEdition.sample for users who have not purchased (product "abc",
	 * edition "5" gives "abc.5.sample"), else productKey plus the purchased edition. It returns
	 * null when the host has no title manager.
	 */
	private Topic getTopic(String targetId, TopicItem topicItem) {
		String productKey = currentTitle.getProductKey();
		SkyscapeTitleAPI skyscapeTitleAPI = mListener.getTitleManager();
		String userId = getUserId();
		String titleKey = "";
		boolean isPurchasedUser = false;
		Topic topic = null;
		String prodName = productKey + "." + titleList.getTitle(productKey).getCurrentEdition();
		if (!DataManager.isPurchasedUser(currentTitle)) {
			titleKey = prodName + ".sample";
			isPurchasedUser = false;
		} else {
			titleKey = productKey + "." + DataManager.getPurchasedEdition(titleList.getTitle(productKey));
			isPurchasedUser = true;
		}
		if (skyscapeTitleAPI != null) {
			if (!currentTitle.isQATitle()) {
				topic = skyscapeTitleAPI.getTopic(userId, titleKey, targetId, isPurchasedUser);
			} else {
				topic = new Topic();
				topic.setTargetId(targetId);
				topic.setTopicTitle(Html.fromHtml(topicItem.getName()).toString());
				topic.setTopicUrl("content" + File.separator + "HTML" + File.separator + topicItem.getTargetId());
			}
		}
		return topic;
	}

	/**
	 * Hides the keyboard only when some view in the activity holds focus.
	 */
	private void hideSoftKeyboard() {
		View v = getActivity().getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The count is written only while the stored value is below 4: stored 3 and mTapCount 5
		// writes 5; at the next pause stored 5 blocks further writes.
		int mPersistedTapCount = PrefUtils.getPurchaseContentTapCountPreference();
		if (mPersistedTapCount < 4)
			PrefUtils.setPurchaseContentTapCountPreference(mTapCount);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// Clears the menu so that items left by a previous fragment don't pile up with this one's.
		menu.clear();
		inflater.inflate(R.menu.hierarchicallist_toolbar_menu, menu);
		MenuItem searchIcon = menu.findItem(R.id.action_search);
		MenuItem indexSelectionIcon = menu.findItem(R.id.action_index_selection);

		AppUtils.tintMenuIcon(mContext, indexSelectionIcon, R.color.White);
		AppUtils.tintMenuIcon(mContext, searchIcon, R.color.White);

		// QA titles hide the index-selection action.
		if (currentTitle.isQATitle())
			indexSelectionIcon.setVisible(false);
		else
			indexSelectionIcon.setVisible(true);

		SearchView searchView = (SearchView) searchIcon.getActionView();
		setSearchTextColour(searchView);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				// Returning false leaves submit to the SearchView's default handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Reloads the full topic list from the index file on each change, so every query
				// filters the complete list rather than the previous result.
				if (currentIndexItem != null) {
					TopicList indexList = TitleUtils.getIndexTopicList(currentIndexItem.getFileName(), currentTitle);
					mAdapter.setTopicList(indexList);
					mAdapter.getFilter().filter(query.trim());
				}
				return false;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_index_selection:
				launchSelectIndexFragment(true);
				return true;
			// The Up arrow pops this fragment off the back stack.
			case android.R.id.home:
				getFragmentManager().popBackStack();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPopupSelectedTopic(TopicItem selectedTopic) {
		launchTopicAction(selectedTopic, false, false);
	}

	private void setSearchTextColour(SearchView searchView) {
		// Recolours text, hint and cursor to white and sets the hint "Type here".
		EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
		searchEditText.setTextColor(getResources().getColor(R.color.White));
		searchEditText.setHint("Type here");
		searchEditText.setCursorVisible(true);
		searchEditText.setHintTextColor(getResources().getColor(R.color.White));
		AutoCompleteTextView mStartActView = (AutoCompleteTextView) (searchView.findViewById(R.id.search_src_text));

		// Clear the cursor drawable through reflection so the cursor follows the text colour
		try {
			// Scans TextView's declared fields by name; if none matches, nothing changes, and any
			// reflection error is ignored.
			final Field[] mCursorDrawableRes = TextView.class.getDeclaredFields();
			for (Field mCursorDrawableResField : mCursorDrawableRes) {
				if (mCursorDrawableResField.getName().equals("mCursorDrawableRes")) {
					mCursorDrawableResField.setAccessible(true);
					// Writing 0 targets the same search_src_text view as searchEditText, seen as
					// an AutoCompleteTextView.
					mCursorDrawableResField.set(mStartActView, 0);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics is created once on first resume and reused after that.
		if (firebaseAnalytics == null)
			firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		// Refreshed on every resume so the cached id follows the stored customer.
		userId = PrefUtils.getSkyscapeCustomerId();
	}

	/**
	 * Returns the cached id, reading the preference only when nothing is cached yet.
	 */
	public String getUserId()
	{
		if(userId==null)
			userId = PrefUtils.getSkyscapeCustomerId();
		return userId;
	}

	/**
	 * Display Alert message for exceeding free attempts
	 */
	public void showDialogForExceedAttempts() {
		// Exceptions while building or showing the dialog are ignored.
		try {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
			dlgAlert.setTitle("Free limit exceeds!");
			dlgAlert.setMessage("You have exceeded the number of free attempts. Please purchase this product to avail this feature." );

			//Purchase
			dlgAlert.setPositiveButton(getResources().getString(R.string.label_purchase), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Purchase reuses the purchase-screen path; it passes null because that method
					// does not use the item.
					launchPurchaseScreen(null);
				}
			});

			//Not now
			dlgAlert.setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			// Showing is posted to the UI thread, so the method can be called from other threads.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dlgAlert.show();
				}
			});
		} catch (Exception e) {
		}
	}
}
