/*
 * Lets the user set up and start a quiz, either regular or timed depending on the int passed to
 * newInstance. Picking a section in the first spinner reloads a shuffled list of question ids for
 * that section. The same pick rebuilds the second spinner with either question-count or minute
 * choices. The start button removes ids locked in a quiz, then builds a Quiz model and a DBQuiz
 * row and inserts the row to get the quiz id. It then hands a QASession with the chosen ids to
 * QuestionFragment. The window's soft input mode is switched to pan while the fragment exists and
 * is restored in onDestroy.
 */
package com.telbeza.constellation.ui.quiz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.data.models.TestzAppModels.QASession;
import com.telbeza.constellation.data.models.TestzAppModels.Quiz;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.SpinnerAdapter;
import com.telbeza.constellation.ui.question.QuestionFragment;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.DateUtils;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class QuizFragment extends BaseFragment {
    /**
     * Application context from onCreate, used for the database singleton and the spinner adapters.
     */
    private Context mContext;
    /**
     * Soft input mode saved before onCreate switches to pan; -1 means nothing was saved, which
     * onDestroy checks.
     */
    private int softinputMode = -1;
    private Spinner mSectionSpinner;
    private Spinner mQuestionTimerSpinner;
    private EditText mQuizName;
    private Switch internalQuizMode;
    /**
     * Shuffled question ids of the chosen section, set only by the section spinner listener and
     * shrunk in place by filterSectionQuestionList; the start button reads it.
     */
    private ArrayList<Integer> sectionQuestionList;
    /**
     * Text of the second spinner's pick: a question count in regular mode or a minute count in
     * timed mode, parsed as an int when the quiz starts.
     */
    private String selectedQuestionOrTime;
    private String selectedSection;
    private int quizMode; // 0 = regular Quiz 1 = Timed Quiz
    public static final boolean STUDY_MODE = false;
    public static final boolean EXAM_MODE = true;
    private Title mTitle;

    public QuizFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the mode under the "Internal Quiz Mode" key, which onCreateView reads back; fragment
     * arguments survive recreation of the fragment.
     */
    public static QuizFragment newInstance(int quizMode) {
        QuizFragment quizFragment = new QuizFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Internal Quiz Mode", quizMode);
        quizFragment.setArguments(bundle);
        return quizFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = getActivity().getApplicationContext();
        softinputMode = Objects.requireNonNull(getActivity()).getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Title shared through the activity-scoped view model; every DataManager lookup below is
        // keyed by it.
        mTitle = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(TitleViewModel.class).getTitle();
        View root = inflater.inflate(R.layout.fragment_quiz, container, false);
        quizMode = getArguments().getInt("Internal Quiz Mode");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss", Locale.getDefault());
        mQuizName = root.findViewById(R.id.quiz_title_Text);
        // The default quiz name is the current local date and time in the pattern above; the user
        // can edit it before starting.
        mQuizName.setText(dateFormat.format(new Date()));
        TextView numberQuestionOrTimerText = root.findViewById(R.id.quiz_number_time_constrain_label);
        // The label matches what setupSpinners loads into the second spinner: minutes in timed
        // mode, a question count otherwise.
        if (quizMode == QuizTabsFragment.TIMED_MODE) {
            String timeSelection = "SELECT TIME (IN MINUTES)";
            numberQuestionOrTimerText.setText(timeSelection);
        } else {
            String QuestionSelection = "NUMBER OF QUESTIONS";
            numberQuestionOrTimerText.setText(QuestionSelection);
        }
        mSectionSpinner = root.findViewById(R.id.section_spinner);
        mQuestionTimerSpinner = root.findViewById(R.id.question_time_spinner);
        // Runs after mTitle and quizMode are set, because the spinner listeners read both.
        setupSpinners();
        internalQuizMode = root.findViewById(R.id.switch_id);
        Button quizStartButton = root.findViewById(R.id.quiz_start_button);
        quizStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked ids are removed before the empty check, so a section whose questions are
                // all locked starts nothing.
                filterSectionQuestionList();
                if (sectionQuestionList.isEmpty())
                    return;
                Quiz quiz = new Quiz();
                quiz.setUserId(DataManager.getInstance(mTitle).getCustomerId());
                quiz.setEdition(DataManager.getInstance(mTitle).getEdition());
                quiz.setCompleted(false);
                quiz.setCreatedTime(DateUtils.getCurrentDateInUTC());
                quiz.setTitle(mQuizName.getText().toString());
                DBQuiz dbQuiz = new DBQuiz();
                dbQuiz.setTitleId(mTitle.getTitleId());
                dbQuiz.setSectionName(selectedSection);
                dbQuiz.setQuizName(mQuizName.getText().toString());
                dbQuiz.setQuizStatus(Constants.QUIZ_IN_PROGRESS);
                dbQuiz.setQuizCreatedTime(DateUtils.getCurrentDateInUTC());
                // Timed mode converts the picked minutes to milliseconds, e.g. "15" gives 15 * 60
                // * 1000 = 900000, stored as the selected, total and still available time.
                switch (quizMode) {
                    case QuizTabsFragment.REGULAR_MODE:
                        quiz.setExamMode(internalQuizMode.isChecked());
                        quiz.setQuizMode(true);
                        quiz.setTimedMode(false);
                        quiz.setRandomMode(false);
                        break;
                    case QuizTabsFragment.TIMED_MODE:
                        quiz.setExamMode(internalQuizMode.isChecked());
                        quiz.setQuizMode(false);
                        quiz.setTimedMode(true);
                        quiz.setRandomMode(false);
                        quiz.setSelectedQuizTime(Integer.valueOf(selectedQuestionOrTime) * 60 * 1000);
                        dbQuiz.setQuizTime(Integer.parseInt(selectedQuestionOrTime) * 60 * 1000);
                        dbQuiz.setAvailableQuizTime(Integer.parseInt(selectedQuestionOrTime) * 60 * 1000);
                        break;
                }

                // Regular mode sets only the quiz flag and timed mode only the timed flag, so at
                // most one branch below runs, and a mode value other than these two runs none. The
                // branches differ only in the mode constant and the type passed to
                // getQuestionAccordingToConstrain.
                QASession session = new QASession();
                session.setQuizSession(true);
                // 1 = study regular, 2 = exam regular, 3 = study timed, 4 = exam timed
                if (quiz.isQuizMode() && !quiz.isExamMode()) {
                    dbQuiz.setQuizMode(Constants.NORMAL_STUDY);
                    // The row id returned by the insert, narrowed to int, becomes the quiz id, so
                    // the insert must come before the quiz is put in the session.
                    quiz.setQuizId((int) AppDatabase.getInstance(mContext).quizDao().insert(dbQuiz));
                    session.setmQuiz(quiz);
                    session.setmQuestionIndexList(getQuestionAccordingToConstrain(1));
                    session.setQuestionIndexToOpen(session.getmQuestionIndexList().get(0));
                    launchQuestionFragment(QuestionFragment.newInstance(Constants.NORMAL_STUDY, session), false);
                } else if (quiz.isQuizMode() && quiz.isExamMode()) {
                    dbQuiz.setQuizMode(Constants.NORMAL_EXAM);
                    quiz.setQuizId((int) AppDatabase.getInstance(mContext).quizDao().insert(dbQuiz));
                    session.setmQuiz(quiz);
                    session.setmQuestionIndexList(getQuestionAccordingToConstrain(2));
                    session.setQuestionIndexToOpen(session.getmQuestionIndexList().get(0));
                    launchQuestionFragment(QuestionFragment.newInstance(Constants.NORMAL_EXAM, session), false);

                } else if (quiz.isTimedMode() && !quiz.isExamMode()) {
                    dbQuiz.setQuizMode(Constants.TIMED_STUDY);
                    quiz.setQuizId((int) AppDatabase.getInstance(mContext).quizDao().insert(dbQuiz));
                    session.setmQuiz(quiz);
                    session.setmQuestionIndexList(getQuestionAccordingToConstrain(3));
                    session.setQuestionIndexToOpen(session.getmQuestionIndexList().get(0));
                    launchQuestionFragment(QuestionFragment.newInstance(Constants.TIMED_STUDY, session), false);

                } else if (quiz.isTimedMode() && quiz.isExamMode()) {
                    dbQuiz.setQuizMode(Constants.TIMED_EXAM);
                    quiz.setQuizId((int) AppDatabase.getInstance(mContext).quizDao().insert(dbQuiz));
                    session.setmQuiz(quiz);
                    session.setmQuestionIndexList(getQuestionAccordingToConstrain(4));
                    session.setQuestionIndexToOpen(session.getmQuestionIndexList().get(0));
                    launchQuestionFragment(QuestionFragment.newInstance(Constants.TIMED_EXAM, session), false);

                }
            }
        });

        return root;
    }

    /**
     * Filters locked ids again and then returns a new list for the quiz type. Types 1 and 2 take
     * at most the picked count from the front of the shuffled list: 12 ids with "10" picked yield
     * the first 10, and 8 ids yield all 8. Types 3, 4 and any other value take every id. The copy
     * keeps the session list apart from sectionQuestionList.
     */
    private ArrayList<Integer> getQuestionAccordingToConstrain(int quizType) {
        switch (quizType) {
            case 1:
            case 2:
                filterSectionQuestionList();
                if (Integer.parseInt(selectedQuestionOrTime) > sectionQuestionList.size())
                    return new ArrayList<>(sectionQuestionList);
                else
                    return new ArrayList<>(sectionQuestionList.subList(0, Integer.parseInt(selectedQuestionOrTime)));

            case 3:
            case 4:
            default:
                filterSectionQuestionList();
                return new ArrayList<>(sectionQuestionList);
        }
    }

    /**
     * Removes each id the question DAO reports as locked in a quiz, querying the database on every
     * call. The cast to Integer selects remove(Object) over remove(int index), so the id is
     * removed by value, first occurrence only.
     */
    private void filterSectionQuestionList() {
        List<Integer> questionsLockedInQuiz = AppDatabase.getInstance(mContext).questionDao().getQuestionsLockedInquiz();
        for (int qId : questionsLockedInQuiz) {
            if (sectionQuestionList.contains(qId))
                sectionQuestionList.remove((Integer) qId);
        }
    }


    /**
     * Fills the section spinner with "All" followed by the unlocked section names. Each section
     * pick stores the name, loads either all unlocked questions or that section's questions, and
     * shuffles them. It then replaces the second spinner's adapter and listener. Each inner
     * listener captures its own final list, so selectedQuestionOrTime comes from the list
     * currently shown.
     */
    private void setupSpinners() {

        final ArrayList<String> sectionList = new ArrayList<>();
        sectionList.add("All");
        sectionList.addAll(DataManager.getInstance(mTitle).getUnlockedSectionItems());
        final SpinnerAdapter sectionSpinnerAdapter = new SpinnerAdapter(mContext, sectionList);
        mSectionSpinner.setAdapter(sectionSpinnerAdapter);
        mSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedSection = sectionList.get(position);
                sectionQuestionList = new ArrayList<>();
                if (sectionList.get(position).equals("All")) {
                    sectionQuestionList.addAll(DataManager.getInstance(mTitle).getAllUnlockedQuestions());
                } else {
                    sectionQuestionList.addAll(DataManager.getInstance(mTitle).getSectionQuestions(sectionList.get(position)));
                }
                // Shuffling makes the front slice taken for a regular quiz a random subset in
                // random order.
                Collections.shuffle(sectionQuestionList);
                if (quizMode == QuizTabsFragment.REGULAR_MODE) {
                    final ArrayList<String> questionGroup = getQuestionGroups(sectionQuestionList);
                    final SpinnerAdapter questionSpinnerAdapter = new SpinnerAdapter(mContext, questionGroup);
                    mQuestionTimerSpinner.setAdapter(questionSpinnerAdapter);
                    mQuestionTimerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedQuestionOrTime = questionGroup.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    final ArrayList<String> timeslotGroups = getTimeSlots(sectionQuestionList.size());
                    final ArrayAdapter<String> timeSpinnerAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item_single_select, timeslotGroups);
                    mQuestionTimerSpinner.setAdapter(timeSpinnerAdapter);
                    mQuestionTimerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedQuestionOrTime = timeslotGroups.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Minute choices for timed mode: 5, 10, and so on up to 120, 24 entries in all. An empty
     * section gets the single entry "No Questions" instead. Any other size gives the same list.
     */
    private ArrayList<String> getTimeSlots(int size) {
        ArrayList<String> timeSlots = new ArrayList<>();
        if (size == 0)
            timeSlots.add("No Questions");
        else {
            for (int time = 5; time < 121; time += 5) {
                timeSlots.add(String.valueOf(time));
            }
        }
        return timeSlots;
    }

    /**
     * Question counts in steps of 5 up to the list size, plus the full size when it is not a
     * multiple of 5. The appended value is last + (size - last), which equals size: 12 ids give
     * "5", "10", "12"; 3 give "3"; 10 give "5", "10"; 0 give "No Questions".
     */
    private ArrayList<String> getQuestionGroups(ArrayList<Integer> sectionQuestionList) {
        ArrayList<String> questionGroups = new ArrayList<>();
        for (int questionCount = 5; questionCount <= sectionQuestionList.size(); ) {
            questionGroups.add(String.valueOf(questionCount));
            questionCount += 5;
        }
        if (sectionQuestionList.size() % 5 != 0) {
            if (questionGroups.isEmpty())
                questionGroups.add(String.valueOf(sectionQuestionList.size()));
            else
                questionGroups.add(String.valueOf(Integer.parseInt(questionGroups.get(questionGroups.size() - 1)) +
                        (sectionQuestionList.size() - Integer.parseInt(questionGroups.get(questionGroups.size() - 1)))));
        } else if (sectionQuestionList.isEmpty())
            questionGroups.add("No Questions");


        return questionGroups;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when onCreate captured a mode. The window is then restored to that mode.
        if (softinputMode != -1) {
            Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(softinputMode);
        }
    }
}
