/*
 * Shows a centered dialog with no window title. It lists the topics passed in its arguments under
 * a toolbar whose heading also comes from the arguments. onAttach takes the target fragment as the
 * listener, and onCreateView builds the toolbar and list from the arguments. A row click hands the
 * chosen topic to that listener and closes the dialog.
 */
package com.telbeza.constellation.ui.index;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.models.TopicItem;
import com.telbeza.constellation.util.AppUtils;

import java.util.ArrayList;

public class TopicPopUpFragment extends DialogFragment {

	private RecyclerView topicList;
	private ArrayList<TopicItem> topicItems;
	private Toolbar toolbar;
	private Context context;
	/**
	 * Set in onAttach from the target fragment. If the target does not implement onTopicSelected,
	 * the cast failure is only printed and this stays unassigned.
	 */
	private onTopicSelected onSelectedListener;

	public interface onTopicSelected {
		public void onPopupSelectedTopic(TopicItem topic);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature must be requested before any content is set on the window, so it is
		// requested on the freshly created dialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the dialog resumes, fixes the window at 350 by 400 dp, converted to pixels for
		// the current screen density.
		getDialog()
				.getWindow()
				.setLayout(
						AppUtils.dpToPx(getActivity()
								.getApplicationContext(), 350), AppUtils.dpToPx(
								getActivity().getApplicationContext(), 400));

		getDialog().getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_topic_list, container,
				false);
		toolbar = (Toolbar) view.findViewById(R.id.popup_topic_toolbar);

		setupToolbar();
		
		topicList = (RecyclerView) view.findViewById(R.id.topic_list);

		setupTopicList();

		return view;
	}

	private void setupTopicList() {

		// The caller must supply the topics as a parcelable list under this key; the heading read
		// in setupToolbar uses a separate key.
		topicItems = getArguments().getParcelableArrayList("DBTopic List");

		TopicPopUpAdapter tpAdapter = new TopicPopUpAdapter(context,
				topicItems, new TopicPopUpAdapter.onItemClickListener() {
					
					@Override
					public void onItemClick(TopicItem currentTopic) {
						// The listener is notified before dismissal, so it receives the topic
						// while the dialog is still attached.
						onSelectedListener.onPopupSelectedTopic(currentTopic);
						dismiss();
					}
				});

		topicList.setItemAnimator(new DefaultItemAnimator());
		topicList.addItemDecoration(new DividerItemDecoration(context,
				DividerItemDecoration.VERTICAL));
		topicList.setAdapter(tpAdapter);
	}

	private void setupToolbar() {
		toolbar.setTitle(getArguments().getString("DBTopic List Heading"));
		toolbar.setTitleTextColor(getResources().getColor(R.color.White));

	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			onSelectedListener = (onTopicSelected) getTargetFragment();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
}
