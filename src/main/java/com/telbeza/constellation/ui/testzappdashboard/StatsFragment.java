package com.telbeza.constellation.ui.testzappdashboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBQuestion;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Scores of a set of questions of the active title: how many are correct at the first try,
 * correct after several tries, incorrect, skipped and unattempted, with the score and attempted
 * percentages.
 */
public class StatsFragment extends BaseFragment {

    private Context mContext;

    private Toolbar mToolbar;

    private Title mTitle;

    public StatsFragment() {
        // Required empty public constructor
    }

    /**
     * With isQuizStats the scores are those of the given question ids (one quiz). Without it they
     * are those of every unlocked question of the title, and questionIds is not read.
     */
    public static StatsFragment newInstance(boolean isQuizStats, ArrayList<Integer> questionIds) {
        StatsFragment fragment = new StatsFragment();
        Bundle args = new Bundle();
        args.putBoolean("Quiz Stats", isQuizStats);
        args.putIntegerArrayList("Question List", questionIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats, container, false);
        mTitle = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(TitleViewModel.class).getTitle();
        boolean isQuizStats = getArguments().getBoolean("Quiz Stats");

        mToolbar = view.findViewById(R.id.stats_toolbar);
        setupToolbar(isQuizStats ? "Quiz Statistics" : "Statistics");

        ArrayList<Integer> questionIds = isQuizStats ? getArguments().getIntegerArrayList("Question List")
                : new ArrayList<>(DataManager.getInstance(mTitle).getAllUnlockedQuestions());

        // Status codes as QuestionFragment writes them: 1 correct at the first try, 2 correct after
        // several tries, 3 incorrect, 4 skipped. No row, 0 and the provisional exam codes count as
        // unattempted.
        int correct = 0, correctMultiple = 0, incorrect = 0, skipped = 0, unattempted = 0;
        for (int questionId : questionIds) {
            DBQuestion question = AppDatabase.getInstance(mContext).questionDao().getQuestion(questionId, mTitle.getTitleId());
            int status = question == null ? 0 : question.getQuestionStatus();
            if (status == 1) {
                correct++;
            } else if (status == 2) {
                correctMultiple++;
            } else if (status == 3) {
                incorrect++;
            } else if (status == 4) {
                skipped++;
            } else {
                unattempted++;
            }
        }
        ((TextView) view.findViewById(R.id.correct_nos)).setText("" + correct);
        ((TextView) view.findViewById(R.id.correct_multiple_nos)).setText("" + correctMultiple);
        ((TextView) view.findViewById(R.id.incorrect_nos)).setText("" + incorrect);
        ((TextView) view.findViewById(R.id.skipped_nos)).setText("" + skipped);
        ((TextView) view.findViewById(R.id.unattempted_nos)).setText("" + unattempted);

        // [0] is the attempted percentage, [1] the percentage correct at the first try.
        String[] percentages = DataManager.getInstance(mTitle).getProgressPercentages(questionIds);
        ((TextView) view.findViewById(R.id.correctText)).setText("Score: " + percentages[1] + "%");
        ((TextView) view.findViewById(R.id.allText)).setText("Attempted: " + percentages[0] + "%");
        return view;
    }

    private void setupToolbar(String title) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(title);
        mToolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
