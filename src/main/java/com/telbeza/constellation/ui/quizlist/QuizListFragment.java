/*
 * Lists the quizzes of the title held by the activity's TitleViewModel and opens either a quiz
 * session or a stats screen when a row is tapped. onCreateView reads the title and sets up the
 * toolbar. It then calls setQuizData, which loads the title's quizzes from the local database,
 * splits them by status, reorders them and hands them to QuizListAdapter together with the divider
 * position. launchQuiz converts a stored quiz into a Quiz model whose flags follow its mode,
 * builds the question id list and opens QuestionFragment in the matching mode. The toolbar menu
 * offers an add action and up navigation.
 */
package com.telbeza.constellation.ui.quizlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.data.models.TestzAppModels.QASession;
import com.telbeza.constellation.data.models.TestzAppModels.Quiz;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.question.QuestionFragment;
import com.telbeza.constellation.ui.testzappdashboard.StatsFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class QuizListFragment extends BaseFragment {
    private RecyclerView mQuizList;
    private int mSectionDivPos;
    private Title mTitle;
    private Context mContext;
    private Toolbar mToolbar;
    private TitleViewModel activeTitle;
    private ArrayList<DBQuiz> completedQuizes;
    private ArrayList<DBQuiz> inProgressQuizes;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Set here because onCreateView and the menu code run later and need it for database
        // access and icon tinting.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       final View view = inflater.inflate(R.layout.fragment_quiz_list, container, false);
        // Scoping to the activity shares one TitleViewModel with the other fragments of that
        // activity. mTitle must be set before setQuizData, because the query uses its id.
        activeTitle = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(TitleViewModel.class);
        mTitle  = activeTitle.getTitle();
        mToolbar = view.findViewById(R.id.quiz_list_toolbar);
        setupToolbar();


            mQuizList = view.findViewById(R.id.quiz_list);

            setQuizData();


        return view;
    }



    private void setupToolbar(){
                mToolbar.setTitleTextColor(Color.WHITE);
                ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);

    }

    private void setQuizData() {
        ArrayList<DBQuiz> quizes = (ArrayList<DBQuiz>) AppDatabase.getInstance(mContext).quizDao().getQuiz(mTitle.getTitleId());
        inProgressQuizes = new ArrayList<>();
        completedQuizes = new ArrayList<>();
        for (int i = 0; i < quizes.size(); i++) {
            DBQuiz currentQuiz = quizes.get(i);
            // Status 1 or 2 puts a quiz in the completed section; any other status counts as in
            // progress.
            if (currentQuiz.getQuizStatus() == 1 || currentQuiz.getQuizStatus() == 2)
                completedQuizes.add(currentQuiz);
            else
                inProgressQuizes.add(currentQuiz);
        }
        // The in-progress count is the index where completed quizzes begin in the rebuilt list.
        mSectionDivPos = inProgressQuizes.size();
        // Reuses the same list object: it is cleared, then refilled with in-progress quizzes
        // followed by completed ones. Inserting at mSectionDivPos is the same as appending,
        // because the list size equals that count at this point.
        quizes.clear();
        quizes.addAll(inProgressQuizes);
        quizes.addAll(mSectionDivPos, completedQuizes);
        // Example: 3 quizzes in progress gives index 3, and after the increment 4, which is the
        // adapter position of the second label row.
        mSectionDivPos++; //Adjust for the section label that must also be added to the recycler view adapter

        final QuizListAdapter adapter = new QuizListAdapter(quizes, mContext, mSectionDivPos, new QuizListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(DBQuiz quiz, int position) {
                // The position includes the label rows. Rows before the second label resume the
                // quiz, and rows after it show stats built from that quiz's stored questions.
                if (position != 0 && position != mSectionDivPos) {
                    if (position < mSectionDivPos) {
                        launchQuiz(quiz);
                    }
                    else  {
                        launchStatsFragment(
                                StatsFragment.newInstance(true,
                                (ArrayList) AppDatabase.getInstance(mContext).questionDao().getQuizQuestions(quiz.getQuizId()))
                                , false);
                    }
                }
            }
        });
        mQuizList.setItemAnimator(new DefaultItemAnimator());
        mQuizList.setAdapter(adapter);

    }

    private void launchQuiz(DBQuiz currentQuiz){
        Quiz quiz = new Quiz();
        // The user id and edition come from the DataManager instance for the current title.
        quiz.setUserId(DataManager.getInstance(mTitle).getCustomerId());
        quiz.setEdition(DataManager.getInstance(mTitle).getEdition());
        quiz.setCompleted(currentQuiz.getQuizStatus() == Constants.COMPLETED);
        quiz.setCreatedTime(currentQuiz.getQuizCreatedTime());
        quiz.setTitle(currentQuiz.getQuizName());
        quiz.setQuizId(currentQuiz.getQuizId());

        // Modes 1 and 2 are untimed, with mode 2 adding exam mode. Modes 3 and 4 are timed, with
        // mode 4 adding exam mode and both carrying the quiz's available time. Mode 0 sets no
        // flags.
        switch (currentQuiz.getQuizMode()){
            case 0:
                break;
            case 1:
                quiz.setExamMode(false);
                quiz.setQuizMode(true);
                quiz.setTimedMode(false);
                quiz.setRandomMode(false);
                break;
            case 2:
                quiz.setExamMode(true);
                quiz.setQuizMode(true);
                quiz.setTimedMode(false);
                quiz.setRandomMode(false);
                break;
            case 3:
                quiz.setExamMode(false);
                quiz.setQuizMode(false);
                quiz.setTimedMode(true);
                quiz.setRandomMode(false);
                quiz.setSelectedQuizTime(currentQuiz.getAvailableQuizTime());

                break;
            case 4:
                quiz.setExamMode(true);
                quiz.setQuizMode(false);
                quiz.setTimedMode(true);
                quiz.setRandomMode(false);
                quiz.setSelectedQuizTime(currentQuiz.getAvailableQuizTime());
                break;
        }
        ArrayList<Integer> quizQuestions;
        // For timed quizzes, the quiz's own questions come first, followed by a shuffled set of
        // the unlocked questions that are not locked into a quiz.
        if (quiz.isTimedMode()) {
            quizQuestions = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getQuizQuestions(currentQuiz.getQuizId());
            ArrayList<Integer> unlockedQuestions = (ArrayList<Integer>) DataManager.getInstance(mTitle).getAllUnlockedQuestions();
            // questionId is an Integer, so remove deletes the matching value rather than the
            // element at that index.
            for (Integer questionId : AppDatabase.getInstance(mContext).questionDao().getQuestionsLockedInquiz())
                if (unlockedQuestions.contains(questionId))
                    unlockedQuestions.remove(questionId);

            Collections.shuffle(unlockedQuestions);
            quizQuestions.addAll(quizQuestions.size(), unlockedQuestions);
        } else
            quizQuestions = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getQuizQuestions(currentQuiz.getQuizId());

        // With no questions, nothing is opened; this also keeps the get(0) call below from running
        // on an empty list.
        if (quizQuestions.isEmpty())
            return;
        QASession data = new QASession();
        data.setQuizSession(true);
        data.setmQuestionIndexList(quizQuestions);
        data.setmQuiz(quiz);
        // The first question in the list is opened first.
        data.setQuestionIndexToOpen(data.getmQuestionIndexList().get(0));

        // Each combination of quiz or timed mode with exam or study opens QuestionFragment with
        // the matching Constants mode. If neither the quiz flag nor the timed flag is set, no
        // screen opens.
        if (quiz.isQuizMode() && !quiz.isExamMode())
            launchQuestionFragment(QuestionFragment.newInstance(Constants.NORMAL_STUDY, data), false);
        else if (quiz.isQuizMode() && quiz.isExamMode())
            launchQuestionFragment(QuestionFragment.newInstance(Constants.NORMAL_EXAM, data), false);
        else if (quiz.isTimedMode() && !quiz.isExamMode())
            launchQuestionFragment(QuestionFragment.newInstance(Constants.TIMED_STUDY, data), false);
        else if (quiz.isTimedMode() && quiz.isExamMode())
            launchQuestionFragment(QuestionFragment.newInstance(Constants.TIMED_EXAM, data), false);
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clears any existing items first so this fragment's menu does not stack onto items
        // already present.
        menu.clear();
        inflater.inflate(R.menu.quizlist_toolbar_menu, menu);
        MenuItem menuItemQuiz = menu.findItem(R.id.action_add);

        AppUtils.tintMenuIcon(mContext, menuItemQuiz, R.color.White);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_add:
                launchQuizFragment(false);
                return true;
            case android.R.id.home:
                // The up arrow enabled in setupToolbar returns to the previous fragment on the
                // back stack.
                getFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
