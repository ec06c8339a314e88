/*
 * A popup listing recently viewed topics from the local database; tapping one marks it as just
 * viewed, makes its title the active title, logs an analytics event and opens the topic in a
 * TopicFragment if its file exists on disk. onCreateView loads the list and installs the adapter,
 * and onResume then sizes the dialog and checks whether that list is empty. The tap handler sets
 * currentTitle, and launchTopicFragment and getUpdatedTopicUrl both read it. Because of that,
 * those two methods only have a title to work with after a tap.
 */
package com.telbeza.constellation.ui.recenttopic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTopic;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.topic.TopicFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.viewmodels.TitleListViewModel;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class RecentPopupFragment extends DialogFragment {
    FirebaseAnalytics firebaseAnalytics;
    private ImageButton btnClose;
    private TextView tvHeading;
    private Context mContext;
    private RecyclerView rvRecentTopics;
    private TitleViewModel activeTitle;
    private TitleListViewModel titleList;
    /**
     * Starts empty and is replaced by the database result in setupRecentTopicsList; onResume
     * decides from its size whether to show the empty message.
     */
    private ArrayList<DBTopic> topicList = new ArrayList<>();
    /**
     * Set in the tap handler from the active title view model, then read while resolving and
     * opening the topic.
     */
    private Title currentTitle;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog's own title bar is removed, leaving the layout's heading as the only header.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created here from mContext, which onCreateView has already set. The tap handler logs
        // through it, and taps can only come after the dialog has resumed.
        if (firebaseAnalytics == null)
            firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Fixed dialog size given in dp and turned into pixels for this device by AppUtils.
        int dialogWidth = AppUtils.dpToPx(getActivity().getApplicationContext(), 350);
        int dialogHeight = AppUtils.dpToPx(getActivity().getApplicationContext(), 600);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        // With no recent topics a separate one-button message dialog is shown; dismissing it
        // closes only that message, not this popup.
        if (topicList.size() < 1) {
            DialogUtils.getOneButtonDialog(getActivity(), "", "No topics viewed yet", "Ok", (dialog, which) -> {
                dialog.dismiss();
            }).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches and the dialog's own back handling do not close it; the close button and
        // the key listener set up in onCreateView do.
        setCancelable(false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_history, container, false);
        // Application context, used for the database, the adapter and toasts.
        mContext = getActivity().getApplicationContext();
        // Both view models come from the activity's scope, so the active title set on a tap is the
        // same instance other fragments of that activity read.
        titleList = ViewModelProviders.of(getActivity()).get(TitleListViewModel.class);
        activeTitle = ViewModelProviders.of(getActivity()).get(TitleViewModel.class);
        btnClose = view.findViewById(R.id.btn_close);
        tvHeading = view.findViewById(R.id.recent_topic_label);
        rvRecentTopics = view.findViewById(R.id.recent_topic_list);
        rvRecentTopics.setNestedScrollingEnabled(true);
        setupRecentTopicsList();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // getDialog() is null when the fragment is not being shown as a dialog, in which case
        // there is no key listener to install.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Dismisses when the back key is released. Returning false leaves the event
                    // unconsumed, but since the dialog is not cancelable, back has no other
                    // effect.
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && keyCode == KeyEvent.KEYCODE_BACK) {

                        dismiss();
                    }
                    return false;
                }
            });
        }

        return view;
    }

    private void setupRecentTopicsList() {
        // Recent topics are read synchronously, in the order the DAO returns them, before the
        // adapter is built around this same list.
        topicList = (ArrayList<DBTopic>) AppDatabase.getInstance(mContext).topicDao().getRecentTopics();

        RecentListAdapter listAdapter = new RecentListAdapter(mContext, topicList, new RecentListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(DBTopic selectedTopic) {
                // Looks up the stored row id by topic name; 0 means no row was found, so nothing
                // is written and the analytics value ends in "_0". For example, a topic "Asthma"
                // stored at row 12 is logged as "Asthma_12".
                int id = AppDatabase.getInstance(getActivity()).topicDao().getTopicEntryRow(selectedTopic.getTopicName());
                if (id != 0) {
                    // Rewrites the existing row with the current time and its own id, so the
                    // stored entry records this visit as its latest view.
                    selectedTopic.setTimeStamp(new Date(System.currentTimeMillis()));
                    selectedTopic.setTopicId(id);
                    AppDatabase.getInstance(getActivity()).topicDao().updateTopicData(selectedTopic);
                }
                // currentTitle is read back from the view model, so the launch below uses the same
                // Title the rest of the activity now sees as active.
                activeTitle.setTitle(titleList.getTitleFromId(selectedTopic.getTitleId()));
                currentTitle = activeTitle.getTitle();
                Bundle bundle = new Bundle();
                bundle.putString("topicName", selectedTopic.getTopicName() + "_" + id);
                firebaseAnalytics.logEvent("Used_History", bundle);
                // Both origin flags are false because the topic is opened from history rather than
                // from notes or audio notes.
                launchTopicFragment(selectedTopic.getTopicAnchor(), selectedTopic.getTopicUrl(),
                        selectedTopic.getTopicName(), selectedTopic.getTopicTargetId(), false, false);
            }
        });
        rvRecentTopics.setItemAnimator(new DefaultItemAnimator());
        rvRecentTopics.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        rvRecentTopics.setAdapter(listAdapter);
    }

    private void launchTopicFragment(String mTopicAnchor, String mTopicUrl, String mTopicTitle,
            String mTopicTargetId, boolean isFromNotes, boolean isFromAudioNotes) {
        // The popup closes first, so it is gone whether the topic opens or a toast is shown.
        dismiss();
        // A title with no current edition has no local content to open, so only the toast is
        // shown.
        if (currentTitle.getCurrentEdition() != null) {
            // Existence is checked at the resolved on-disk path, while TopicFragment still
            // receives the stored URL unchanged.
            String updatedTopicUrl = getUpdatedTopicUrl(mTopicUrl);
            File mTopicFile = new File(updatedTopicUrl);
            if (!mTopicFile.exists()) {
                Toast.makeText(mContext, getResources().getString(R.string.topic_title_not_available),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            TopicFragment topicFragment = TopicFragment.newInstance(mTopicUrl, mTopicTitle,
                    mTopicAnchor, mTopicTargetId, isFromNotes, isFromAudioNotes);
            // Replaces the main container and adds the change to the back stack, so back returns
            // to the screen that was showing before.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, topicFragment, "TopicFragment")
                    .addToBackStack(null);
            transaction.commit();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.topic_title_not_available),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private String getUpdatedTopicUrl(String mTopicUrl) {
        String customerId = PrefUtils.getSkyscapeCustomerId();
        String edition;
        boolean hasTitleBeenPurchased;
        String currentEdition = currentTitle.getCurrentEdition();
        if (!DataManager.isPurchasedUser(currentTitle)) {
            edition = currentEdition + ".sample";
            hasTitleBeenPurchased = false;
        } else {
            edition = DataManager.getPurchasedEdition(currentTitle);
            hasTitleBeenPurchased = true;
        }
        String newUrl = mTopicUrl;
        // For file URLs everything before the first "content" is dropped, so only the part
        // relative to the edition folder is appended.
        if (mTopicUrl.contains("file://")) {
            newUrl = newUrl.substring(newUrl.indexOf("content"));
        }
        return TitleSchemaHelper.getTitleStorePath(mContext, customerId, hasTitleBeenPurchased)
                + File.separator
                + currentTitle.getProductKey()
                + "."
                + edition
                + File.separator
                + newUrl;
    }
}
