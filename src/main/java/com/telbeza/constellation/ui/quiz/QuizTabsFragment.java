/*
 * Hosts a two-tab pager whose pages are QuizFragment instances for regular and timed quizzes, and
 * defines the mode constants those fragments compare against. onCreateView installs the toolbar as
 * the activity's action bar with up navigation, fills the pager and links the tab strip to it. The
 * up arrow pops the fragment back stack. The window's soft input mode is set to pan for the
 * fragment's life and restored in onDestroy.
 */
package com.telbeza.constellation.ui.quiz;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.util.Objects;

public class QuizTabsFragment extends Fragment {
    private Toolbar mToolbar;
    private Context mContext;
    /**
     * Saved soft input mode; -1 means onCreate stored nothing.
     */
    private int softinputMode = -1;
    private ViewPager mQuizTypePager;
    private TabLayout mTabLayout;
    private QuizTabAdapter mQuizTabAdapter;
    private Title mTitle;
    /**
     * Passed to QuizFragment.newInstance, which stores it as the fragment's argument.
     */
    public static final int REGULAR_MODE = 0;
    public static final int TIMED_MODE = 1;

    public QuizTabsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for this fragment's onOptionsItemSelected to receive the toolbar's up arrow.
        setHasOptionsMenu(true);
        mContext = getActivity().getApplicationContext();
        softinputMode = Objects.requireNonNull(getActivity()).getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mTitle = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(TitleViewModel.class).getTitle();
        View root = inflater.inflate(R.layout.fragment_quiz_container, container, false);
        mToolbar = root.findViewById(R.id.quiz_toolbar);
        setupToolbar();
        mQuizTypePager = root.findViewById(R.id.quiz_type_pager);
        mTabLayout = root.findViewById(R.id.tabLayout);
        mQuizTabAdapter = new QuizTabAdapter(getFragmentManager());
        // Pages keep insertion order: index 0 is regular and index 1 is timed, which the tab
        // labels below rely on.
        mQuizTabAdapter.addFragment(QuizFragment.newInstance(REGULAR_MODE));
        mQuizTabAdapter.addFragment(QuizFragment.newInstance(TIMED_MODE));
        mQuizTypePager.setAdapter(mQuizTabAdapter);
        // One tab is created per adapter page, so getTabAt(0) and getTabAt(1) exist only after
        // this call.
        mTabLayout.setupWithViewPager(mQuizTypePager);

        //set tab icons and labels
        mTabLayout.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.ic_quizmode));
        mTabLayout.getTabAt(0).setText("Regular Quiz");
        mTabLayout.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.ic_timedmode));
        mTabLayout.getTabAt(1).setText("Timed Quiz");
        return root;
    }

    /**
     * Installs mToolbar as the activity's action bar with the up arrow enabled; the cast requires
     * the host to be an AppCompatActivity.
     */
    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle("Select Quiz");
        mToolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up arrow; returning true marks the item handled.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Applies only when onCreate captured a mode. The window is then restored to that mode.
        if (softinputMode != -1) {
            Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(softinputMode);
        }
    }
}
