/*
 * Shows a five-column grid of question ids for the current title and opens a QuestionFragment on
 * the tapped id. One of three newInstance factories fills the argument bundle, and the "From
 * Fragment" code selects where the ids come from. onCreateView takes the title from the
 * activity-scoped TitleViewModel, sets up the toolbar, toggles the empty placeholder, then calls
 * setupGridView. That method builds the QASession and QuestionListAdapter. Codes 1, 2, 3 and 6
 * wrap the passed "Question List" in a new non-quiz session. Code 4 reuses the parcelled session,
 * and for timed quizzes it attaches the shared Timer and reloads the quiz's ids from the database.
 */
package com.telbeza.constellation.ui.questionlist;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.models.TestzAppModels.QASession;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.question.QuestionFragment;
import com.telbeza.constellation.ui.quiz.Timer;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuestionListFragment extends BaseFragment {

    /**
     * Read in onCreateView, and its title id is passed to the adapter so each cell's status lookup
     * uses this title.
     */
    private Title mTitle;

    private TitleViewModel activeTitle;

    private TextView noQuestionsToDisplay;

    private TextView noQuestionsToDisplayStart;

    private TextView noQuestionsToDisplayMiddle;

    /**
     * The application context, taken in onCreate, is used for the adapter, the layout managers and
     * database access.
     */
    private Context mContext;

    /**
     * Grid showing the question numbers
     */
    private RecyclerView mGridView;

    /**
     * Shown only for a timed quiz session under code 4, and hidden in all other code 4 cases.
     */
    private MaterialCardView mTimerCard;

    private TextView mTimerText;

    /**
     * Session of the currently running QA session.
     */
    private QASession qaSession;

    private Toolbar mToolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the toolbar's up arrow reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        mContext = getActivity().getApplicationContext();
    }

    /**
     * Puts no "Question List" entry, so onCreateView takes the branch that keeps the placeholder
     * hidden.
     */
    public static QuestionListFragment newInstance(String topicName, int fromFragment) {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putString("DBTopic Name", topicName);
        args.putInt("From Fragment", fromFragment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "Question Mode" value is read only under code 4, where it is passed to QuestionFragment
     * in place of Constants.NORMAL.
     */
    public static QuestionListFragment newInstance(String quizName, QASession qaSession, int fromFragment, int questionMode) {
        // qaSession required to get details of quiz
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putParcelable("QA Session", qaSession);
        args.putString("DBTopic Name", quizName);
        args.putInt("From Fragment", fromFragment);
        args.putInt("Question Mode", questionMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is stored in the bundle, and an empty list makes onCreateView show the placeholder.
     */
    public static QuestionListFragment newInstance(String topicName, int fromFragment, ArrayList<Integer> questionIdList) {
        // From Fragment Code 2 - bookmarked questions of Title.
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putInt("From Fragment", fromFragment);
        args.putString("DBTopic Name", topicName);
        args.putIntegerArrayList("Question List", questionIdList);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_list, container, false);

        // Scoping to the activity returns the same TitleViewModel to every fragment of that
        // activity, so the title chosen elsewhere is available here.
        activeTitle  = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(TitleViewModel.class);
        mTitle = activeTitle.getTitle();

        mToolbar = view.findViewById(R.id.question_list_toolbar);
        // Must run after mToolbar is found, because setupToolbar installs that view as the action
        // bar.
        setupToolbar();

        noQuestionsToDisplay = view.findViewById(R.id.no_questions_to_display);
        noQuestionsToDisplayStart = view.findViewById(R.id.no_questions_to_display_start);
        noQuestionsToDisplayMiddle = view.findViewById(R.id.no_questions_to_display_middle);
        mTimerCard = view.findViewById(R.id.timer_card);
        mTimerText = view.findViewById(R.id.timer_text);
        mGridView = view.findViewById(R.id.questionGrid);



        // The placeholder appears only when a list was passed and it is empty. A missing list
        // keeps the grid visible. For example, code 2 with [] shows "No Questions Bookmarked" and
        // its two extra lines.
        if (getArguments()!=null&&
                getArguments().getIntegerArrayList("Question List")!=null&&
                getArguments().getIntegerArrayList("Question List").isEmpty()) {
            showNoQuestionPlaceholder(View.VISIBLE, getArguments().getInt("From Fragment")==2);

        } else {
            showNoQuestionPlaceholder(View.GONE, getArguments().getInt("From Fragment")==2);
        }
        // Set the RecyclerView with the appropriate list of questions.
        setupGridView();


        return view;
    }


    /**
     * Toggles the grid opposite to the placeholder. The start and middle lines are changed only
     * for the bookmarked case (code 2), and otherwise keep their layout visibility.
     */
    private void showNoQuestionPlaceholder(int visibility, boolean isBookmarkedQuestionsFragment) {
        noQuestionsToDisplay.setVisibility(visibility);
        if(isBookmarkedQuestionsFragment) {
            noQuestionsToDisplay.setText("No Questions Bookmarked");
            noQuestionsToDisplayStart.setVisibility(visibility);
            noQuestionsToDisplayMiddle.setVisibility(visibility);
        }
        else
            noQuestionsToDisplay.setText("No Questions");
        mGridView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Setup the gridview of Questions Grid according to the fromFragment Code
     */
    private void setupGridView() {

        // Codes 1, 2, 3, 4 and 6 each build an adapter. Any other code builds none, so the grid
        // stays empty and qaSession stays null.
        int fromQAFragment = getArguments().getInt("From Fragment");
        QuestionListAdapter questionListAdapter;
        switch (fromQAFragment) {
            case 1:
            case 3:
            case 6:
                // Not a quiz session: the questions come from the arguments
                qaSession=new QASession();
                qaSession.setQuizSession(false);
                // The session holds the same list from the arguments, and the adapter receives it
                // back through the getter.
                qaSession.setmQuestionIndexList(getArguments().getIntegerArrayList("Question List"));

                questionListAdapter = new QuestionListAdapter(mContext,
                        qaSession.getmQuestionIndexList(),
                        mTitle.getTitleId());
                // Five columns, so ids wrap to a new row after every fifth cell.
                mGridView.setLayoutManager(new GridLayoutManager(mContext, 5));
                mGridView.setAdapter(questionListAdapter);
                questionListAdapter.setOnItemClickListener(new QuestionListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int item) {
                        // The tapped id, not its position, is stored so QuestionFragment knows
                        // which question to open within the shared session.
                        qaSession.setQuestionIndexToOpen(item);
                        launchQuestionFragment(QuestionFragment.newInstance(Constants.NORMAL,qaSession),false);
                    }
                });
                break;
            case 2:

                // Question List works in case of bookmarked questions
                qaSession=new QASession();
                qaSession.setQuizSession(false);
                // Code 2 repeats the steps of codes 1, 3 and 6, using the same list source and
                // Constants.NORMAL mode.
                qaSession.setmQuestionIndexList(getArguments().getIntegerArrayList("Question List"));

                questionListAdapter = new QuestionListAdapter(mContext,
                        qaSession.getmQuestionIndexList(),
                        mTitle.getTitleId());
                mGridView.setLayoutManager(new GridLayoutManager(mContext, 5));
                mGridView.setAdapter(questionListAdapter);
                questionListAdapter.setOnItemClickListener(new QuestionListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int item) {
                        qaSession.setQuestionIndexToOpen(item);
                        launchQuestionFragment(QuestionFragment.newInstance(Constants.NORMAL,qaSession),false);
                    }
                });
                break;
            case 4: // Open the Quiz's Question list from the passed QA session
                // The session is restored from the bundle, so taps update this copy rather than
                // the caller's object.
                qaSession = getArguments().getParcelable("QA Session");
                if (qaSession.isQuizSession() && qaSession.getmQuiz().isTimedMode()) {
                    mTimerCard.setVisibility(View.VISIBLE);
                    // The shared Timer instance is redirected to this card's text, so the running
                    // quiz time keeps counting here.
                    Timer timer = Timer.getInstance();
                    timer.setTextView(mTimerText);

                    // For a timed quiz, the ids come from the database by quiz id instead of from
                    // the session's own list.
                    List<Integer> questionIdList = AppDatabase.getInstance(mContext).questionDao()
                            .getQuizQuestions(qaSession.getmQuiz().getQuizId());
                    questionListAdapter = new QuestionListAdapter(mContext, (ArrayList<Integer>) questionIdList,mTitle.getTitleId());
                }
                else {
                    // Untimed quizzes and non-quiz sessions use the session's stored id list and
                    // hide the timer.
                    mTimerCard.setVisibility(View.GONE);
                    questionListAdapter = new QuestionListAdapter(mContext,
                            qaSession.getmQuestionIndexList(),
                            mTitle.getTitleId());
                }
                mGridView.setLayoutManager(new GridLayoutManager(mContext, 5));
                mGridView.setAdapter(questionListAdapter);
                questionListAdapter.setOnItemClickListener(new QuestionListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int item) {
                        qaSession.setQuestionIndexToOpen(item);
                        // The mode comes from the arguments on each tap, so code 4 can open
                        // questions in a mode other than NORMAL.
                        launchQuestionFragment(QuestionFragment.newInstance(getArguments().getInt("Question Mode"),qaSession),false);
                    }
                });
                break;
        }


    }


    /**
     * Setup the toolbar title name, color, and the drawable in navigation bar
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // The built-in title is hidden because the title text and colour are set on the toolbar
        // view itself.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Concatenating "" turns the topic name into a string before it is set as the title.
        mToolbar.setTitle(getArguments().getString("DBTopic Name") + "");
        mToolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // back button pressed - on action bar
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Popping the back stack returns to the fragment that opened this list.
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
