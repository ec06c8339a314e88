/*
 * Shows one question of a study or quiz session, with the question and its rationale in two web
 * views and the answer options in a list. It checks the chosen answer and records progress for
 * each question in the local database. onCreateView reads the session from the arguments and the
 * title from the activity's view model. It then connects a title manager whose onConnected
 * callback fills the session's question list and file paths, opens the requested question and
 * wires the buttons. Navigation keeps `position` in step with the session's open question index.
 * loadQuestion picks an adapter by question type, and checkAnswer reads the answer back from that
 * adapter. Exam-mode quizzes store provisional statuses that grading makes final, and a shared
 * Timer drives the timed modes.
 */
package com.telbeza.constellation.ui.question;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBQuestion;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.data.models.TestzAppModels.QASession;
import com.telbeza.constellation.repository.ConnectionCallback;
import com.telbeza.constellation.repository.SkyscapeTitleManager;
import com.telbeza.constellation.repository.models.Question;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.question.adapters.FillBlanksAdapter;
import com.telbeza.constellation.ui.question.adapters.SingleMultipleOptionsAdapter;
import com.telbeza.constellation.ui.question.adapters.marchthecolumn.MatchTheColumnMultipleChoiceAdapter;
import com.telbeza.constellation.ui.questionlist.QuestionListFragment;
import com.telbeza.constellation.ui.quiz.Timer;
import com.telbeza.constellation.ui.testzappdashboard.StatsFragment;
import com.telbeza.constellation.ui.topic.NotesPopUpFragment;
import com.telbeza.constellation.ui.view.CustomWebView;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.DateUtils;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.draganddropHelper.ItemTouchHelperCallback;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The fragment with a single question
 */
public class QuestionFragment extends BaseFragment implements HomeActivity.OnBackPressedListener {
    /**
     * Both web views get the same settings and touch listener; the rational view stays hidden
     * until an explanation is shown.
     */
    private CustomWebView mQuestionView, mRationalView;
    /**
     * Adapter for question types 1, 2 and 4. checkAnswer reads the answer from whichever adapter
     * loadQuestion last stored here, so both must be working on the same question.
     */
    private SingleMultipleOptionsAdapter singleMultipleOptionsAdapter;
    /**
     * Separate adapter for type 3, the only type whose list gets drag-to-reorder support while
     * answering.
     */
    private SingleMultipleOptionsAdapter reorderOptionsAdapter;
    /**
     * Index into the session's question index list, not a question id. For example, with index
     * list [12, 40, 7] and question 40 open, position is 1. Next, Previous, Skip and exam-mode
     * submits move it by one and then open the question at that index.
     */
    private int position;
    private Toolbar mToolbar;
    private ImageButton mNext, mPrevious;
    private TextView txGrade, txSkip;
    private Button mSubmit;
    /**
     * Used for question types 6 and 7.
     */
    private MatchTheColumnMultipleChoiceAdapter matchTheColumnAdapter;
    /**
     * Used for type 5 questions.
     */
    private FillBlanksAdapter fillBlanksAdapter;
    private RecyclerView mOptionsList;
    private ActionBar mHeaderActionBar;
    private Context mContext;
    private MaterialCardView mTimerCard;
    private TextView mTimerText;
    /**
     * Set to null by onDisconnected; onConnected reads the title manager through this field.
     */
    private SkyscapeTitleManager mSkyscapeTitleManager;
    private NestedScrollView mScrollView;
    private Title mTitle;
    /**
     * Session parcel taken from the arguments. Its question list and file paths are filled only
     * once the title manager connects, so methods that read them assume onConnected has run.
     */
    private QASession mQASession;
    /**
     * Menu items found in onCreateOptionsMenu. resetViews and resetBookmarkToggle use them, so the
     * options menu must exist before those methods run.
     */
    private MenuItem mBookmardToggle, mPauseOrDone;
    // SkyscapeTitleManager keeps its callback only weakly, so the fragment holds it.
    private ConnectionCallback mConnectionCallback;

    /**
     * Container handed to the image touch listeners and to the option adapters for showing
     * enlarged images.
     */
    private ConstraintLayout mEnlargedImageContainer;


    /**
     * Stores the mode and session under the "Question Mode" and "QA Session" keys, which later
     * methods read back from getArguments. The mode chooses the visible controls in
     * setupViewForMode and whether Up goes through the pause dialog.
     */
    public static QuestionFragment newInstance(int questionMode, QASession qaSession) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt("Question Mode", questionMode);
        args.putParcelable("QA Session", qaSession);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, which supplies the bookmark and pause-or-done items that
        // resetViews needs.
        setHasOptionsMenu(true);
        // The application context, not the activity, is kept for database, adapter and menu tint
        // calls.
        mContext = getActivity().getApplicationContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title comes from the activity-scoped TitleViewModel, so it is the title the hosting
        // activity already holds. Every database lookup here is keyed by its title id.
        mTitle = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(TitleViewModel.class).getTitle();


        // The session parcel must be present under the key set by newInstance.
        mQASession = getArguments().getParcelable("QA Session");

        View holder = inflater.inflate(R.layout.fragment_question, container, false);

        mToolbar = holder.findViewById(R.id.question_toolbar);

        // setupToolbar must run before setupViewForMode, which uses the action bar that
        // setupToolbar assigns to mHeaderActionBar.
        setupToolbar();

        mScrollView = holder.findViewById(R.id.scrollView);

        // Looks up the navigation, submit and timer views and applies the mode; the timed modes
        // also start the shared timer or reattach it.
        setupViewForMode(holder);

        // A new title manager is created and connected each time the view is created; the callback
        // is also kept in mConnectionCallback.
        mSkyscapeTitleManager = new SkyscapeTitleManager(mContext);
        mSkyscapeTitleManager.connect(mConnectionCallback = new ConnectionCallback() {
            @Override
            public void onConnected() {
                // The subscription flag and customer id, together with this title's edition
                // folder, select the content the title manager returns.
                boolean checkSubscribed = DataManager.isPurchasedUser(mTitle);
                String customerId = PrefUtils.getSkyscapeCustomerId();
                // Replaces the session's question list with the questions for the session's index
                // list. Lookups through getQuestion and the first and last checks in resetViews
                // all read this list.
                mQASession.setmQuestionList((ArrayList) mSkyscapeTitleManager.getTitleManager()
                        .getQuestionList(customerId, DataManager.getInstance(mTitle).getEditionFolder(),
                                checkSubscribed,
                                mQASession.getmQuestionIndexList(),
                                "YES", mTitle.isOptionChoiceNumerical()));
                // Folder for question and rationale HTML files. loadQuestion joins it with file
                // names for titles that are not question banks.
                mQASession.setmPathForHTMLFiles(mSkyscapeTitleManager.getTitleManager()
                        .getLocationForHTMLFiles(customerId,
                                DataManager.getInstance(mTitle).getEditionFolder(),
                                checkSubscribed));
                // Candidate image folders, which setImgFilePath and the option adapters search for
                // image files.
                mQASession.setmPathForImageFiles((ArrayList) mSkyscapeTitleManager.getTitleManager()
                        .getLocationsForImageFiles(customerId,
                                DataManager.getInstance(mTitle).getEditionFolder(),
                                checkSubscribed));
                DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao().getQuestion(
                        mQASession.getQuestionIndexToOpen(), mTitle.getTitleId());
                // A stored status other than unattempted means the question was already answered,
                // so it reopens with its explanation and the saved answer shown.
                if (dbQuestion != null && dbQuestion.getQuestionStatus() != Constants.UNATTEMPTED) {
                    loadQuestion(mQASession.getQuestionIndexToOpen(), true);
                } else {
                    loadQuestion(mQASession.getQuestionIndexToOpen(), false);
                }

                //Index of the question being opened
                position = mQASession.getmQuestionIndexList().indexOf(mQASession.getQuestionIndexToOpen());
                // Buttons are wired only once the question list is loaded, because resetViews,
                // called first inside setupButtons, reads the first and last questions of that
                // list.
                setupButtons();

            }

            @Override
            public void onDisconnected() {
                mSkyscapeTitleManager = null;

            }
        });

        // These views must exist before onConnected calls loadQuestion, which writes into the
        // question view, the rational view and the options list.
        mEnlargedImageContainer = holder.findViewById(R.id.enlarged_image_container);

        mQuestionView = holder.findViewById(R.id.question_view);

        setupQuestionView();

        mRationalView = holder.findViewById(R.id.rational_view);

        // Hidden until loadQuestion is asked to show an explanation.
        mRationalView.setVisibility(View.GONE);

        setupRationalView();

        mOptionsList = holder.findViewById(R.id.option_list);

        mOptionsList.setHasFixedSize(true);

        return holder;

    }


    /**
     * Starts the shared Timer only when it is not already running, so reopening this fragment
     * during a timed quiz keeps the countdown that is already running. The text view is rebound
     * every time because each new view has its own timer text. When time runs out, the quiz is
     * graded through gradeQuizAction, the same path the Grade dialog uses.
     */
    private void startTimer() {
        if (!Timer.getInstance().isTimerOn()) {
            Timer.getInstance().startTimer(mQASession.getmQuiz().getSelectedQuizTime(),
                    new Timer.TimerCallback() {
                        @Override
                        public void onTimerFinish() {
                            gradeQuizAction();
                        }
                    });
        }
        Timer.getInstance().setTextView(mTimerText);
    }

    /**
     * Called from onDestroy, so the countdown stops whenever the fragment is destroyed.
     */
    private void stopTimer() {
        Timer.getInstance().stopTimer();
    }


    /**
     * Wires the Grade, Skip, Next, Previous and Submit controls. resetViews runs first so the
     * controls start in the state of the open question. Skip, Next and Previous move position only
     * while it stays inside the index list. For example, with three questions at position 2, Next
     * does nothing.
     */
    private void setupButtons() {
        resetViews();
        txGrade.setOnClickListener(v -> {

            // Grade offers a choice between grading now and reviewing the list of questions in the
            // current mode.
            DialogUtils.getTwoButtonDialog(getActivity(), "", "What would you like to do next?",
                    "Grade Quiz", (dialog, which) -> gradeQuizAction(),
                    "Review Questions", (dialog, which) -> launchQuestionListFragment(QuestionListFragment.newInstance(
                            "Review Questions", mQASession, 4,
                            getArguments().getInt("Question Mode")), false)).show();


        });

        txSkip.setOnClickListener(v -> {
            // Skip stores a provisional skipped status for the question being left before moving
            // on. It is written even on the last question, where nothing moves, although
            // resetViews disables Skip there.
            markTemporarySkip();
            if (position + 1 < mQASession.getmQuestionIndexList().size()) {
                ++position;
                onNextPreviousAction(position);
            }
        });


        mNext.setOnClickListener(v -> {
            if (position + 1 < mQASession.getmQuestionIndexList().size()) {
                ++position;
                onNextPreviousAction(position);
            }


        });

        mPrevious.setOnClickListener(v -> {
            // Previous stops at position 0.
            if (position - 1 >= 0) {
                --position;
                onNextPreviousAction(position);
            }
        });

        mSubmit.setOnClickListener(v -> {
            // The button's text decides its role. resetViews sets ASK AN EXPERT for questions with
            // a final answer and SUBMIT otherwise.
            if (mSubmit.getText().toString().equals("ASK AN EXPERT")) {
                // The stored ask-an-expert status only picks the message; Continue starts the
                // workflow in both cases.
                int status = AppDatabase.getInstance(mContext).questionDao().getQuestionAskAnExpertStatus();
                String message = (status == 1) ?
                        getResources().getString(R.string.msg_already_asked_expert) :
                        getResources().getString(R.string.msg_ask_expert);
                DialogUtils.getTwoButtonDialog(getActivity(),
                        "",
                        message,
                        getResources().getString(R.string.label_continue),
                        (dialog, which) -> {
                            initAskExpertWorkFlow();
                        },
                        getResources().getString(R.string.label_cancel),
                        null)
                        .show();

            } else {
                // Checks the answer of the open question. In exam mode checkAnswer may already
                // have moved on to the next question, and resetViews then updates the controls for
                // whichever question is open.
                checkAnswer(mQASession.getQuestionIndexToOpen());

                resetViews();
            }
        });


    }

    /**
     * Anonymous customers get only a sign-in prompt. Signed-in users get a notes pop-up with
     * notes_from 1, carrying the open question index and the title's name and product id.
     */
    private void initAskExpertWorkFlow() {
        if (PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {

            DialogUtils.getOneButtonDialog(getActivity(),
                    "",
                    getResources().getString(R.string.msg_sign_in_to_ask_expert),
                    getResources().getString(R.string.label_ok), (dialog, which) -> {
                        // done nothing
                    }).show();

        } else {
            Bundle args = new Bundle();
            args.putString("notes_title", "Ask an Expert Notes");
            args.putInt("notes_from", 1);
            args.putInt("question_index", mQASession.getQuestionIndexToOpen());
            args.putString("Title Name", mTitle.getTitleName());
            args.putString("Product Id", mTitle.getCurrentEditionInAppProductID());
            // Objects.requireNonNull throws if the fragment has no fragment manager, that is, when
            // it is not attached.
            FragmentTransaction ft = Objects.requireNonNull(getFragmentManager()).beginTransaction();

            /* Create and show the dialog. */

            NotesPopUpFragment newFragment = new NotesPopUpFragment();
            newFragment.setArguments(args);
            newFragment.show(ft, "dialog");
        }
    }

    /**
     * Opens the question at the given position of the index list. It updates the session's open
     * index, reloads with the explanation when a row that is not unattempted exists, then resets
     * the controls. resetViews must come after loadQuestion: loadQuestion enables Submit for
     * unanswered questions, and resetViews disables it again until the adapter reports a complete
     * selection.
     */
    private void onNextPreviousAction(int index) {
        mQASession.setQuestionIndexToOpen(mQASession.getmQuestionIndexList().get(index));

        DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao().getQuestion(
                mQASession.getQuestionIndexToOpen(), mTitle.getTitleId());
        if (dbQuestion != null && dbQuestion.getQuestionStatus() != Constants.UNATTEMPTED) {
            loadQuestion(mQASession.getQuestionIndexToOpen(), true);
        } else {
            loadQuestion(mQASession.getQuestionIndexToOpen(), false);
        }
        resetViews();

    }

    /**
     * Grades the quiz. It marks the stored quiz completed with the current UTC time, turns
     * provisional exam statuses into final ones, opens the stats screen for the session's index
     * list and stops the timer.
     */
    private void gradeQuizAction() {
        DBQuiz dbQuiz = AppDatabase.getInstance(mContext).quizDao().getQuiz(
                mQASession.getmQuiz().getQuizId(), mTitle.getTitleId());
        if (dbQuiz != null) {
            // Without a stored quiz row, grading still converts statuses and opens the stats
            // screen.
            dbQuiz.setQuizStatus(Constants.COMPLETED);
            dbQuiz.setQuizCompletedTime(DateUtils.getCurrentDateInUTC());
            AppDatabase.getInstance(mContext).quizDao().update(dbQuiz);

        }
        if (mQASession.isQuizSession() && mQASession.getmQuiz().isExamMode()) {
            upateTempQuestionStatusInDBToPermanent();
        }
        launchStatsFragment(StatsFragment.newInstance(true, mQASession.getmQuestionIndexList()), false);
        Timer.getInstance().stopTimer();


    }


    /**
     * Brings the controls in line with the open question's stored row: the bookmark icon, the
     * Submit label and state, whether Next, Skip and Previous are enabled, and the pause-or-done
     * icon.
     */
    private void resetViews() {


        DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao().getQuestion(
                mQASession.getQuestionIndexToOpen(), mTitle.getTitleId());
        if (dbQuestion != null) {
            resetBookmarkToggle(dbQuestion.isBookmark());
        } else {
            resetBookmarkToggle(false);
        }

        // Ask an Expert applies only to titles that allow it and to questions with a final status.
        // Unattempted questions, provisional exam statuses and temporary skips all get a disabled
        // SUBMIT, which the adapter listener enables once an answer is complete.
        if (mTitle.isAskAnExpert() &&
                dbQuestion != null &&
                dbQuestion.getQuestionStatus() != Constants.UNATTEMPTED &&
                dbQuestion.getQuestionStatus() != Constants.TEMPORARY_CORRECT_ANSWER &&
                dbQuestion.getQuestionStatus() != Constants.TEMPORARY_WRONG_ANSWER &&
                dbQuestion.getQuestionStatus() != Constants.TEMPORARY_SKIPPED_ANSWER) {
            mSubmit.setText("ASK AN EXPERT");
            mSubmit.setEnabled(true);
            mSubmit.setAlpha(1.0f);
        } else {
            mSubmit.setText("SUBMIT");
            mSubmit.setEnabled(false);
            mSubmit.setAlpha(0.5f);
        }

        //LAST QUESTION HANDLING
        if (mQASession.getmQuestionList().get(mQASession.getmQuestionList().size() - 1).getId() == mQASession.getQuestionIndexToOpen()) {
            mNext.setEnabled(false);
            txSkip.setEnabled(false);
            mNext.setAlpha(0.5f);
            txSkip.setAlpha(0.5f);
        } else {
            mNext.setEnabled(true);
            txSkip.setEnabled(true);

            mNext.setAlpha(1.0f);
            txSkip.setAlpha(1.0f);

        }
        //FIRST QUESTION HANDLING
        if (mQASession.getmQuestionList().get(0).getId() == mQASession.getQuestionIndexToOpen()) {
            mPrevious.setEnabled(false);
            mPrevious.setAlpha(0.5f);
        } else {
            mPrevious.setEnabled(true);
            mPrevious.setAlpha(1.0f);
        }

        // Once every quiz question has a nonzero status and the quiz is not yet completed, the
        // pause icon becomes a done icon. onOptionsItemSelected then grades instead of pausing.
        if (mQASession.isQuizSession() && checkEndOfQuiz() && !mQASession.getmQuiz().isCompleted()) {
            mPauseOrDone.setIcon(getResources().getDrawable(R.drawable.ic_baseline_done_24px));
            AppUtils.tintMenuIcon(mContext, mPauseOrDone, R.color.White);
        }

    }

    /**
     * Returns true for sessions that are not quizzes and for an empty index list. Otherwise it
     * walks the index list and returns false at the first question whose status in this quiz is 0.
     * For example, statuses [1, 7, 0] give false at the third question.
     */
    private boolean checkEndOfQuiz() {
        if (mQASession.isQuizSession()) {
            for (int i = 0; i < mQASession.getmQuestionIndexList().size(); i++) {
                int index = mQASession.getmQuestionIndexList().get(i);
                int status = AppDatabase.getInstance(mContext).questionDao().getQuizQuestionStatus(mQASession.getmQuiz().getQuizId(), index);
                if (status == 0) {
                    return false;
                }
            }

        }
        return true;
    }


    /**
     * Finds the controls and sets them per mode. Modes 1 and 5 show Next and Previous without
     * Grade, Skip or the timer. Mode 2 shows Grade and Skip. Mode 3 is mode 1 plus the timer, and
     * mode 4 is mode 2 plus the timer. The two timer modes start the shared timer; any other value
     * leaves the layout's defaults.
     */
    private void setupViewForMode(View holder) {
        txGrade = holder.findViewById(R.id.txt_grade);
        txSkip = holder.findViewById(R.id.txt_skip);
        mNext = holder.findViewById(R.id.btn_next);
        mPrevious = holder.findViewById(R.id.btn_previous);
        mSubmit = holder.findViewById(R.id.btn_submit);
        mTimerCard = holder.findViewById(R.id.timer_card);
        mTimerText = holder.findViewById(R.id.timer_text);

        int mode = getArguments().getInt("Question Mode");
        switch (mode) {
            case 1:
                mNext.setVisibility(View.VISIBLE);
                mPrevious.setVisibility(View.VISIBLE);
                mHeaderActionBar.setDisplayShowHomeEnabled(true);
                mHeaderActionBar.setDisplayHomeAsUpEnabled(true);
                txGrade.setVisibility(View.GONE);
                txSkip.setVisibility(View.GONE);
                mTimerCard.setVisibility(View.GONE);
                break;
            case 2:
                mNext.setVisibility(View.GONE);
                mPrevious.setVisibility(View.GONE);
                mHeaderActionBar.setDisplayShowHomeEnabled(true);
                mHeaderActionBar.setDisplayHomeAsUpEnabled(true);
                txGrade.setVisibility(View.VISIBLE);
                txSkip.setVisibility(View.VISIBLE);
                mTimerCard.setVisibility(View.GONE);
                break;
            case 3:
                mNext.setVisibility(View.VISIBLE);
                mPrevious.setVisibility(View.VISIBLE);
                mHeaderActionBar.setDisplayShowHomeEnabled(true);
                mHeaderActionBar.setDisplayHomeAsUpEnabled(true);
                txGrade.setVisibility(View.GONE);
                txSkip.setVisibility(View.GONE);
                mTimerCard.setVisibility(View.VISIBLE);

                // startTimer reads the quiz's selected time, so this mode needs a session that
                // carries a quiz.
                startTimer();

                break;
            case 4:
                mNext.setVisibility(View.GONE);
                mPrevious.setVisibility(View.GONE);
                mHeaderActionBar.setDisplayShowHomeEnabled(true);
                mHeaderActionBar.setDisplayHomeAsUpEnabled(true);
                txGrade.setVisibility(View.VISIBLE);
                txSkip.setVisibility(View.VISIBLE);
                mTimerCard.setVisibility(View.VISIBLE);

                startTimer();
                break;
            case 5:
                mHeaderActionBar.setDisplayShowHomeEnabled(true);
                mHeaderActionBar.setDisplayHomeAsUpEnabled(true);
                mNext.setVisibility(View.VISIBLE);
                mPrevious.setVisibility(View.VISIBLE);
                txGrade.setVisibility(View.GONE);
                txSkip.setVisibility(View.GONE);
                mTimerCard.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * JavaScript, DOM storage and media playback without a user gesture are enabled for the
     * rationale content. The touch listener can open images in the enlarged container.
     */
    private void setupRationalView() {
        mRationalView.getSettings().setJavaScriptEnabled(true);
        mRationalView.getSettings().setDomStorageEnabled(true);
        mRationalView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mRationalView.setWebViewClient(new QuestionRationalWebClient());
        mRationalView.setOnTouchListener(new ImageTouchListener(mEnlargedImageContainer));
    }

    /**
     * Applies the same settings and listener as the rationale view, to the question view.
     */
    private void setupQuestionView() {
        mQuestionView.getSettings().setJavaScriptEnabled(true);
        mQuestionView.getSettings().setDomStorageEnabled(true);
        mQuestionView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mQuestionView.setWebViewClient(new QuestionRationalWebClient());
        mQuestionView.setOnTouchListener(new ImageTouchListener(mEnlargedImageContainer));
    }


    /**
     * Makes the fragment's toolbar the activity's action bar, with the title display off and Up
     * shown. setupViewForMode relies on mHeaderActionBar being set here.
     */
    private void setupToolbar() {
        mToolbar.setTitleTextColor(Color.WHITE);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mHeaderActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mHeaderActionBar.setDisplayShowTitleEnabled(false);
        mHeaderActionBar.setDisplayShowHomeEnabled(true);
        mHeaderActionBar.setDisplayHomeAsUpEnabled(true);

    }


    /**
     * Shows one question and, when showExplanation is true, its rationale with the options locked.
     * It then builds a fresh adapter for the question's type and, for an explanation, hands that
     * adapter the stored user answer.
     */
    private void loadQuestion(int questionIndex, boolean showExplanation) {

        // In timed quizzes each opened question gets a row, new ones unattempted and carrying the
        // quiz id. addQuizQuestionsToDB only updates rows in timed mode, so it finds every visited
        // question this way. Existing rows only get a new time stamp.
        if (mQASession.isQuizSession() && mQASession.getmQuiz().isTimedMode()) {
            DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao()
                    .getQuestion(questionIndex, mTitle.getTitleId());
            if (dbQuestion == null) {
                DBQuestion newQuestion = new DBQuestion();
                newQuestion.setTitleId(mTitle.getTitleId());
                newQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
                newQuestion.setQuestionId(questionIndex);
                newQuestion.setQuestionStatus(Constants.UNATTEMPTED);
                newQuestion.setQuizId(mQASession.getmQuiz().getQuizId());
                AppDatabase.getInstance(mContext).questionDao().insert(newQuestion);
            } else {
                dbQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
                AppDatabase.getInstance(mContext).questionDao().update(dbQuestion);
            }
        }

        Question currentQuestion = mQASession.getQuestion(questionIndex);
        mToolbar.setTitle("Question " + currentQuestion.getId());

        // Question-bank titles carry their HTML inline, which is wrapped in a full page. Other
        // titles name a file inside the HTML folder, which is loaded by path.
        if (mTitle.isTitleTypeQuestionBank()) {
            String htmlString = currentQuestion.getQuestionHtml();
            // File names are rewritten to local file URLs only when the markup has an img tag;
            // setImgFilePath reads the name from between single quotes.
            if (htmlString.contains("<img")) {
                htmlString = setImgFilePath(htmlString);
            }
            htmlString = getQuestionHtmlPageWithString(htmlString);
            mQuestionView.loadDataWithBaseURL("", htmlString, "text/html", "utf-8", null);

        } else {
            String filePath = mQASession.getmPathForHTMLFiles() + File.separator + currentQuestion.getQuestionHtml();
            mQuestionView.loadUrl(filePath);
        }

        // With an explanation, Submit is disabled and the options list is made unclickable, since
        // the answer is already recorded.
        if (showExplanation) {
            mRationalView.setVisibility(View.VISIBLE);
            mOptionsList.setClickable(false);
            mSubmit.setEnabled(false);
            mSubmit.setAlpha(0.5f);

            if (mTitle.isTitleTypeQuestionBank()) {
                String htmlString = getRationaleHtmlPage(currentQuestion);
                mRationalView.loadDataWithBaseURL("", htmlString, "text/html", "utf-8", null);

            } else {
                String filePath = mQASession.getmPathForHTMLFiles() + File.separator + currentQuestion.getRationale();
                mRationalView.loadUrl(filePath);
            }
            // The scroll waits 500 ms on a Handler so the newly visible rationale view is laid out
            // before its top is read.
            new Handler().postDelayed(() -> mScrollView.scrollTo(0, mRationalView.getTop()), 500);
        } else {
            // Without an explanation Submit is enabled here. Callers that then run resetViews
            // disable it again for unanswered questions.
            mRationalView.setVisibility(View.GONE);
            mOptionsList.setClickable(true);
            mSubmit.setEnabled(true);
            mSubmit.setAlpha(1.0f);
        }

        // A type id that is not numeric makes parseInt throw NumberFormatException. The row is
        // read again because every caller passing true either checked that a row exists or has
        // just stored one. The explanation branches below call getUserAnswer on it.
        int type = Integer.parseInt(currentQuestion.getTypeId());
        DBQuestion question = AppDatabase.getInstance(mContext).questionDao()
                .getQuestion(questionIndex, mTitle.getTitleId());
        // Types 1, 2 and 4 share the single/multiple options adapter, type 3 uses the reorder
        // adapter, type 5 the fill-blanks adapter, and types 6 and 7 the match-the-column adapter.
        // Any other type keeps the previous adapter. Each listener enables Submit only while its
        // adapter reports the selection complete.
        switch (type) {
            case 1:
                singleMultipleOptionsAdapter = new SingleMultipleOptionsAdapter(mContext,
                        mQASession.getmPathForImageFiles(),
                        currentQuestion,
                        mTitle.isOptionChoiceNumerical());
                singleMultipleOptionsAdapter.setmEnlargeImageContainer(mEnlargedImageContainer);
                singleMultipleOptionsAdapter.setOnOptionsSelectListener(new SingleMultipleOptionsAdapter.OnOptionsSelectListener() {
                    @Override
                    public void onAllOptionsSelected(boolean isTrue) {
                        if (isTrue) {
                            mSubmit.setEnabled(true);
                            mSubmit.setAlpha(1.0f);
                        } else {
                            mSubmit.setEnabled(false);
                            mSubmit.setAlpha(0.5f);
                        }
                    }
                });
                mOptionsList.setAdapter(singleMultipleOptionsAdapter);
                if (showExplanation) {
                    singleMultipleOptionsAdapter.setShowExplanation(true, question.getUserAnswer());
                }
                break;
            case 2:
                singleMultipleOptionsAdapter = new SingleMultipleOptionsAdapter(mContext, mQASession.getmPathForImageFiles(),
                        currentQuestion, mTitle.isOptionChoiceNumerical());
                singleMultipleOptionsAdapter.setmEnlargeImageContainer(mEnlargedImageContainer);

                singleMultipleOptionsAdapter.setOnOptionsSelectListener(new SingleMultipleOptionsAdapter.OnOptionsSelectListener() {
                    @Override
                    public void onAllOptionsSelected(boolean isTrue) {
                        if (isTrue) {
                            mSubmit.setEnabled(true);
                            mSubmit.setAlpha(1.0f);
                        } else {
                            mSubmit.setEnabled(false);
                            mSubmit.setAlpha(0.5f);
                        }
                    }
                });


                mOptionsList.setAdapter(singleMultipleOptionsAdapter);
                if (showExplanation) {
                    singleMultipleOptionsAdapter.setShowExplanation(true, question.getUserAnswer());
                }
                break;
            case 3:

                reorderOptionsAdapter = new SingleMultipleOptionsAdapter(mContext, mQASession.getmPathForImageFiles(),
                        currentQuestion, mTitle.isOptionChoiceNumerical());
                reorderOptionsAdapter.setmEnlargeImageContainer(mEnlargedImageContainer);

                reorderOptionsAdapter.setOnOptionsSelectListener(new SingleMultipleOptionsAdapter.OnOptionsSelectListener() {
                    @Override
                    public void onAllOptionsSelected(boolean isTrue) {
                        if (isTrue) {
                            mSubmit.setEnabled(true);
                            mSubmit.setAlpha(1.0f);
                        } else {
                            mSubmit.setEnabled(false);
                            mSubmit.setAlpha(0.5f);
                        }
                    }
                });

                mOptionsList.setAdapter(reorderOptionsAdapter);
                if (showExplanation) {
                    reorderOptionsAdapter.setShowExplanation(true, question.getUserAnswer());
                } else {
                    // Drag-to-reorder is attached only while answering. A new ItemTouchHelper is
                    // created each time a type 3 question loads this way.
                    ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(reorderOptionsAdapter, false);
                    ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                    touchHelper.attachToRecyclerView(mOptionsList);
                }
                break;
            case 4:
                singleMultipleOptionsAdapter = new SingleMultipleOptionsAdapter(mContext,
                        mQASession.getmPathForImageFiles(),
                        currentQuestion,
                        mTitle.isOptionChoiceNumerical());
                singleMultipleOptionsAdapter.setmEnlargeImageContainer(mEnlargedImageContainer);
                singleMultipleOptionsAdapter.setOnOptionsSelectListener(new SingleMultipleOptionsAdapter.OnOptionsSelectListener() {
                    @Override
                    public void onAllOptionsSelected(boolean isTrue) {
                        if (isTrue) {
                            mSubmit.setEnabled(true);
                            mSubmit.setAlpha(1.0f);
                        } else {
                            mSubmit.setEnabled(false);
                            mSubmit.setAlpha(0.5f);
                        }
                    }
                });
                mOptionsList.setAdapter(singleMultipleOptionsAdapter);
                if (showExplanation) {
                    singleMultipleOptionsAdapter.setShowExplanation(true, question.getUserAnswer());
                }
                break;
            case 5:
                fillBlanksAdapter = new FillBlanksAdapter(mContext,
                        currentQuestion,
                        mTitle.isOptionChoiceNumerical());

                fillBlanksAdapter.setOnOptionsSelectListener(new FillBlanksAdapter.OnOptionsSelectListener() {
                    @Override
                    public void onAllOptionsSeleted(boolean isTrue) {
                        if (isTrue) {
                            mSubmit.setEnabled(true);
                            mSubmit.setAlpha(1.0f);
                        } else {
                            mSubmit.setEnabled(false);
                            mSubmit.setAlpha(0.5f);
                        }
                    }
                });

                // For the fill-blanks and match-the-column adapters, the explanation state is set
                // before the adapter is attached to the list.
                if (showExplanation) {
                    fillBlanksAdapter.setShowExplanation(true, question.getUserAnswer());
                }
                mOptionsList.setAdapter(fillBlanksAdapter);
                break;
            case 6:
                matchTheColumnAdapter = new MatchTheColumnMultipleChoiceAdapter(mContext,
                        currentQuestion,
                        mQASession.getmPathForImageFiles(),
                        mTitle.isOptionChoiceNumerical());
                // The match-the-column adapter reports completion through the single/multiple
                // options listener interface.
                matchTheColumnAdapter.setOnOptionsSelectListener(new SingleMultipleOptionsAdapter.OnOptionsSelectListener() {
                    @Override
                    public void onAllOptionsSelected(boolean isTrue) {
                        if (isTrue) {
                            mSubmit.setEnabled(true);
                            mSubmit.setAlpha(1.0f);
                        } else {
                            mSubmit.setEnabled(false);
                            mSubmit.setAlpha(0.5f);
                        }
                    }
                });
                if (showExplanation) {
                    matchTheColumnAdapter.setmShowExplanation(true, question.getUserAnswer());
                }
                mOptionsList.setAdapter(matchTheColumnAdapter);
                break;
            case 7:
                matchTheColumnAdapter = new MatchTheColumnMultipleChoiceAdapter(mContext,
                        currentQuestion,
                        mQASession.getmPathForImageFiles(),
                        mTitle.isOptionChoiceNumerical());
                matchTheColumnAdapter.setOnOptionsSelectListener(new SingleMultipleOptionsAdapter.OnOptionsSelectListener() {
                    @Override
                    public void onAllOptionsSelected(boolean isTrue) {
                        if (isTrue) {
                            mSubmit.setEnabled(true);
                            mSubmit.setAlpha(1.0f);
                        } else {
                            mSubmit.setEnabled(false);
                            mSubmit.setAlpha(0.5f);
                        }
                    }
                });
                if (showExplanation) {
                    matchTheColumnAdapter.setmShowExplanation(true, question.getUserAnswer());
                }
                mOptionsList.setAdapter(matchTheColumnAdapter);
                break;

        }


    }


    /**
     * Reads the answer from the adapter for the question's type and compares it with the stored
     * answer. Outside exam-mode quizzes, a correct answer is stored and confirmed, while a wrong
     * one only opens the retry dialog, which stores whatever outcome the user picks. In exam mode
     * the result is stored as provisional and the next question opens, if there is one.
     */
    private void checkAnswer(int questionIndex) {
        Question currentQuestion = mQASession.getQuestion(questionIndex);
        int type = Integer.parseInt(currentQuestion.getTypeId());
        switch (type) {
            case 1:
                // Both sides are trimmed and lower-cased. For example, stored " B " and chosen "b"
                // both become "b" and match.
                String selectedAnswer = singleMultipleOptionsAdapter.getAnswers().trim().toLowerCase();
                if (!mQASession.isQuizSession() || !mQASession.getmQuiz().isExamMode()) {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(selectedAnswer)) {
                        markAttemptedCorrect(currentQuestion, selectedAnswer);
                        showCorrectOptionDialog();
                    } else {
                        showIncorrectOptionDialog(selectedAnswer);

                    }
                } else {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(selectedAnswer)) {
                        markAttemptedCorrect(currentQuestion, selectedAnswer);
                    } else {
                        markAttemptedWrong(selectedAnswer);
                    }

                    // The last question of an exam stays open after its answer is stored, because
                    // position cannot pass the end of the list.
                    if (position + 1 < mQASession.getmQuestionIndexList().size()) {
                        ++position;
                        onNextPreviousAction(position);
                    }
                }

                break;
            case 2:
                // Type 2 trims only the stored answer and compares with case, so the adapter's
                // string must match it exactly; stored "B" does not match a chosen "b".
                String answers = singleMultipleOptionsAdapter.getAnswers();
                if (!mQASession.isQuizSession() || !mQASession.getmQuiz().isExamMode()) {
                    if (currentQuestion.getAnswer().trim().equals(answers)) {
                        markAttemptedCorrect(currentQuestion, answers);
                        showCorrectOptionDialog();
                    } else {
                        showIncorrectOptionDialog(answers);
                    }
                } else {
                    if (currentQuestion.getAnswer().trim().equals(answers)) {
                        markAttemptedCorrect(currentQuestion, answers);
                    } else {
                        markAttemptedWrong(answers);
                    }

                    if (position + 1 < mQASession.getmQuestionIndexList().size()) {
                        ++position;
                        onNextPreviousAction(position);
                    }
                }
                break;
            case 3:
                // Reads from reorderOptionsAdapter rather than the shared options adapter, then
                // compares trimmed and lower-cased as in type 1.
                String answer = reorderOptionsAdapter.getAnswers().trim().toLowerCase();
                if (!mQASession.isQuizSession() || !mQASession.getmQuiz().isExamMode()) {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(answer)) {
                        markAttemptedCorrect(currentQuestion, answer);
                        showCorrectOptionDialog();
                    } else {
                        showIncorrectOptionDialog(answer);
                    }
                } else {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(answer)) {
                        markAttemptedCorrect(currentQuestion, answer);
                    } else {
                        markAttemptedWrong(answer);
                    }

                    if (position + 1 < mQASession.getmQuestionIndexList().size()) {
                        ++position;
                        onNextPreviousAction(position);
                    }
                }

                break;
            case 4:
                String userAnswer = singleMultipleOptionsAdapter.getAnswers().trim().toLowerCase();
                if (!mQASession.isQuizSession() || !mQASession.getmQuiz().isExamMode()) {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(userAnswer)) {
                        markAttemptedCorrect(currentQuestion, userAnswer);
                        showCorrectOptionDialog();
                    } else {
                        showIncorrectOptionDialog(userAnswer);

                    }

                } else {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(userAnswer)) {
                        markAttemptedCorrect(currentQuestion, userAnswer);
                    } else {
                        markAttemptedWrong(userAnswer);
                    }
                    if (position + 1 < mQASession.getmQuestionIndexList().size()) {
                        ++position;
                        onNextPreviousAction(position);
                    }
                }
                break;
            case 5:
                String answeres = fillBlanksAdapter.getAnswers().trim().toLowerCase();
                if (!mQASession.isQuizSession() || !mQASession.getmQuiz().isExamMode()) {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(answeres)) {
                        markAttemptedCorrect(currentQuestion, answeres);
                        showCorrectOptionDialog();
                    } else {
                        showIncorrectOptionDialog(answeres);
                    }
                } else {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(answeres)) {
                        markAttemptedCorrect(currentQuestion, answeres);
                    } else {
                        markAttemptedWrong(answeres);
                    }
                    if (position + 1 < mQASession.getmQuestionIndexList().size()) {
                        ++position;
                        onNextPreviousAction(position);
                    }
                }
                break;
            case 6:
                // Types 6 and 7 both read the match-the-column adapter and compare as type 1 does.
                String multipleChoiceAns = matchTheColumnAdapter.getAnswers().trim().toLowerCase();
                if (!mQASession.isQuizSession() || !mQASession.getmQuiz().isExamMode()) {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(multipleChoiceAns)) {
                        markAttemptedCorrect(currentQuestion, multipleChoiceAns);
                        showCorrectOptionDialog();
                    } else {
                        showIncorrectOptionDialog(multipleChoiceAns);

                    }
                } else {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(multipleChoiceAns)) {
                        markAttemptedCorrect(currentQuestion, multipleChoiceAns);
                    } else {
                        markAttemptedWrong(multipleChoiceAns);
                    }
                    if (position + 1 < mQASession.getmQuestionIndexList().size()) {
                        ++position;
                        onNextPreviousAction(position);
                    }
                }
                break;
            case 7:
                String mcAns = matchTheColumnAdapter.getAnswers().trim().toLowerCase();
                if (!mQASession.isQuizSession() || !mQASession.getmQuiz().isExamMode()) {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(mcAns)) {
                        markAttemptedCorrect(currentQuestion, mcAns);
                        showCorrectOptionDialog();
                    } else {
                        showIncorrectOptionDialog(mcAns);
                    }
                } else {
                    if (currentQuestion.getAnswer().trim().toLowerCase().equals(mcAns)) {
                        markAttemptedCorrect(currentQuestion, mcAns);
                    } else {
                        markAttemptedWrong(mcAns);
                    }
                    if (position + 1 < mQASession.getmQuestionIndexList().size()) {
                        ++position;
                        onNextPreviousAction(position);
                    }
                }
                break;
        }
    }

    /**
     * Shows the confirmation and reloads the open question with its explanation.
     * markAttemptedCorrect has already stored the answer, so loadQuestion finds a row to read the
     * user answer from.
     */
    private void showCorrectOptionDialog() {
        DialogUtils.showAlertDialog(getActivity(), "", "Correct Answer!!");
        loadQuestion(mQASession.getQuestionIndexToOpen(), true);
    }

    /**
     * Try Again resets the question to unattempted but keeps the tried answer. Show Answer stores
     * a wrong attempt, reloads with the explanation, then refreshes the controls so Submit can
     * turn into Ask an Expert where the title allows it.
     */
    private void showIncorrectOptionDialog(final String userAnswer) {
        DialogUtils.getTwoButtonDialog(getActivity(), "", "That's not correct",
                "Try Again", (dialog, which) -> markUnattempted(userAnswer),
                "Show Answer", (dialog, which) -> {
                    markAttemptedWrong(userAnswer);
                    loadQuestion(mQASession.getQuestionIndexToOpen(), true);
                    resetViews();
                    dialog.cancel();
                }).show();
    }

    /**
     * OK saves the remaining time and the quiz questions, stops the timer and pops back to the
     * "TestzappDashboardFragment" back stack entry. Flags of 0 leave that entry itself on the
     * stack.
     */
    private void showOnPauseDialog() {
        DialogUtils.getOneButtonDialog(getActivity(),
                "Attention",
                "Your quiz will be saved. You can come back anytime and continue with your quiz",
                "Ok", (dialog, which) -> {
                    saveResultsQuizInDB();
                    Timer.getInstance().stopTimer();
                    getFragmentManager().popBackStack("TestzappDashboardFragment", 0);
                }
        ).show();
    }


    /**
     * Only the two timed modes save the remaining time, on the quiz named by the open question's
     * row; without that row no time is saved. The question rows are updated in every case.
     */
    private void saveResultsQuizInDB() {
        /*Save quiz remaining time*/
        int questionMode = getArguments().getInt("Question Mode");
        if (questionMode == Constants.TIMED_STUDY || questionMode == Constants.TIMED_EXAM) {
            DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao().getQuestion(
                    mQASession.getQuestionIndexToOpen(), mTitle.getTitleId());
            if (dbQuestion != null) {
                DBQuiz dbQuiz = AppDatabase.getInstance(mContext).quizDao().getQuiz(dbQuestion.getQuizId(), mTitle.getTitleId());
                if (dbQuiz != null) {
                    dbQuiz.setAvailableQuizTime(Timer.getInstance().availableTime());
                    AppDatabase.getInstance(mContext).quizDao().update(dbQuiz);
                }
            }

        }
        /*------------Save questions in db-------------*/
        addQuizQuestionsToDB();
    }

    /**
     * Stamps each question of the session with the current time and the quiz id. In timed quizzes
     * only existing rows are touched, because loadQuestion already made rows for opened questions.
     * In other sessions missing rows are created as unattempted. A quiz id of 0 never overwrites
     * an existing row's quiz id, but new rows receive it as is.
     */
    private void addQuizQuestionsToDB() {
        int quizId = mQASession.getmQuiz().getQuizId();
        for (int index : mQASession.getmQuestionIndexList()) {
            DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao()
                    .getQuestion(index, mTitle.getTitleId());
            if (mQASession.getmQuiz().isTimedMode()) {
                if (dbQuestion != null) {
                    if (quizId != 0) {
                        dbQuestion.setQuizId(quizId);
                    }
                    dbQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
                    AppDatabase.getInstance(mContext).questionDao().update(dbQuestion);
                }
                continue;
            }

            if (dbQuestion == null) {
                DBQuestion newQuestion = new DBQuestion();
                newQuestion.setTitleId(mTitle.getTitleId());
                newQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
                newQuestion.setQuestionId(index);
                newQuestion.setQuestionStatus(Constants.UNATTEMPTED);
                newQuestion.setQuizId(quizId);
                AppDatabase.getInstance(mContext).questionDao().insert(newQuestion);
            } else {
                if (quizId != 0) {
                    dbQuestion.setQuizId(quizId);
                }
                dbQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
                AppDatabase.getInstance(mContext).questionDao().update(dbQuestion);
            }
        }

    }


    /**
     * Stores a correct answer. Exam-mode quizzes write the provisional status 5. Other sessions
     * write 2 when an earlier answer was tried (Try Again keeps it on the row), else 1. The quiz
     * id is set only for quiz sessions.
     * The lookup uses the question's id, but a new row takes the id of the question now open, so
     * both must refer to the same question.
     */
    private void markAttemptedCorrect(Question attemptedQuestion, String userAnwser) {

        DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao()
                .getQuestion(attemptedQuestion.getId(), mTitle.getTitleId());
        if (dbQuestion == null) {
            DBQuestion newQuestion = new DBQuestion();
            newQuestion.setTitleId(mTitle.getTitleId());
            newQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            newQuestion.setBookmark(false);
            newQuestion.setQuestionId(mQASession.getQuestionIndexToOpen());
            newQuestion.setUserAnswer(userAnwser);
            if (mQASession.isQuizSession() && mQASession.getmQuiz().isExamMode()) {
                newQuestion.setQuestionStatus(Constants.TEMPORARY_CORRECT_ANSWER);
            } else {
                newQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER);
            }
            if (mQASession.isQuizSession()) {
                newQuestion.setQuizId(mQASession.getmQuiz().getQuizId());
            }
            AppDatabase.getInstance(mContext).questionDao().insert(newQuestion);
        } else {
            dbQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            if (mQASession.isQuizSession() && mQASession.getmQuiz().isExamMode()) {
                dbQuestion.setQuestionStatus(Constants.TEMPORARY_CORRECT_ANSWER);
            } else {
                dbQuestion.setQuestionStatus(dbQuestion.getUserAnswer() != null ? 2 : 1);
            }
            dbQuestion.setUserAnswer(userAnwser);
            if (mQASession.isQuizSession()) {
                dbQuestion.setQuizId(mQASession.getmQuiz().getQuizId());
            }
            AppDatabase.getInstance(mContext).questionDao().update(dbQuestion);
        }

    }


    /**
     * Stores a wrong answer for the open question: a provisional status in exam-mode quizzes and
     * the final wrong status otherwise. The quiz id is set only for quiz sessions, and the new
     * answer replaces any earlier one.
     */
    private void markAttemptedWrong(String userAnswer) {
        DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao()
                .getQuestion(mQASession.getQuestionIndexToOpen(), mTitle.getTitleId());
        if (dbQuestion == null) {
            DBQuestion newQuestion = new DBQuestion();
            newQuestion.setTitleId(mTitle.getTitleId());
            newQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            newQuestion.setBookmark(false);
            newQuestion.setQuestionId(mQASession.getQuestionIndexToOpen());
            newQuestion.setUserAnswer(userAnswer);
            if (mQASession.isQuizSession() && mQASession.getmQuiz().isExamMode()) {
                newQuestion.setQuestionStatus(Constants.TEMPORARY_WRONG_ANSWER);
            } else {
                newQuestion.setQuestionStatus(Constants.ATTEMPTED_WRONG_ANSWER);
            }
            if (mQASession.isQuizSession()) {
                newQuestion.setQuizId(mQASession.getmQuiz().getQuizId());
            }
            AppDatabase.getInstance(mContext).questionDao().insert(newQuestion);
        } else {
            dbQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            dbQuestion.setUserAnswer(userAnswer);
            if (mQASession.isQuizSession() && mQASession.getmQuiz().isExamMode()) {
                dbQuestion.setQuestionStatus(Constants.TEMPORARY_WRONG_ANSWER);
            } else {
                dbQuestion.setQuestionStatus(Constants.ATTEMPTED_WRONG_ANSWER);
            }
            if (mQASession.isQuizSession()) {
                dbQuestion.setQuizId(mQASession.getmQuiz().getQuizId());
            }
            AppDatabase.getInstance(mContext).questionDao().update(dbQuestion);
        }
    }

    /**
     * Resets the question to status 0 so it can be answered again, keeping the tried answer so a
     * later correct answer counts as a multiple attempt.
     */
    private void markUnattempted(String userAnswer) {
        DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao()
                .getQuestion(mQASession.getQuestionIndexToOpen(), mTitle.getTitleId());
        if (dbQuestion == null) {
            DBQuestion newQuestion = new DBQuestion();
            newQuestion.setTitleId(mTitle.getTitleId());
            newQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            newQuestion.setBookmark(false);
            newQuestion.setQuestionId(mQASession.getQuestionIndexToOpen());
            newQuestion.setUserAnswer(userAnswer);
            newQuestion.setQuestionStatus(Constants.UNATTEMPTED);
            if (mQASession.isQuizSession()) {
                newQuestion.setQuizId(mQASession.getmQuiz().getQuizId());
            }
            AppDatabase.getInstance(mContext).questionDao().insert(newQuestion);
        } else {
            dbQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            dbQuestion.setUserAnswer(userAnswer);
            dbQuestion.setQuestionStatus(Constants.UNATTEMPTED);
            if (mQASession.isQuizSession()) {
                dbQuestion.setQuizId(mQASession.getmQuiz().getQuizId());
            }
            AppDatabase.getInstance(mContext).questionDao().update(dbQuestion);
        }
    }

    /**
     * Marks the open question as a provisional skip; an existing row keeps its user answer.
     * resetViews treats this status as unanswered, and grading an exam-mode quiz turns it into a
     * final skip.
     */
    private void markTemporarySkip() {
        DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao()
                .getQuestion(mQASession.getQuestionIndexToOpen(), mTitle.getTitleId());
        if (dbQuestion == null) {
            DBQuestion newQuestion = new DBQuestion();
            newQuestion.setTitleId(mTitle.getTitleId());
            newQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            newQuestion.setBookmark(false);
            newQuestion.setQuestionId(mQASession.getQuestionIndexToOpen());
            newQuestion.setQuestionStatus(Constants.TEMPORARY_SKIPPED_ANSWER);
            if (mQASession.isQuizSession()) {
                newQuestion.setQuizId(mQASession.getmQuiz().getQuizId());
            }
            AppDatabase.getInstance(mContext).questionDao().insert(newQuestion);
        } else {
            dbQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            dbQuestion.setQuestionStatus(Constants.TEMPORARY_SKIPPED_ANSWER);
            if (mQASession.isQuizSession()) {
                dbQuestion.setQuizId(mQASession.getmQuiz().getQuizId());
            }
            AppDatabase.getInstance(mContext).questionDao().update(dbQuestion);
        }
    }


    /**
     * Wraps question markup in a complete UTF-8 page with inline body styling and a relative
     * stylesheet link. The markup is inserted as is, without escaping.
     */
    private String getQuestionHtmlPageWithString(String answer) {

        return "<!doctype html>" +
                "<html>" +
                "<head>" +
                "<style> " +
                "body { font-family:Avenir Next !important; font-size:18 !important;background-color:#f5f4f2}" +
                "</style> " +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> " +
                "<title>TestZapp</title> " +
                "<link href=\"./testZapp.css\" rel=\"stylesheet\" type=\"text/css\">" +
                "</head> " +
                "<body> " +
                "<div id=\"middle\" style=\"padding-left:5px;padding-right:5px;\">" +
                answer +
                " </div>" +
                "</body>" +
                "</html>";
    }

    /**
     * Builds the rationale page from the stored answer in bold, then the rationale label and
     * markup, both inserted without escaping, in the same page shell as the question.
     */
    private String getRationaleHtmlPage(Question question) {

        String answerHtml = question.getRationale();

        return "<!doctype html>" +
                "<html>" +
                "<head>" +
                " <style> " +
                "body { font-family:Avenir Next !important; font-size:18 !important;background-color:#f5f4f2}" +
                "</style> " +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> " +
                "<title>TestZapp</title> " +
                "<link href=\"./testZapp.css\" rel=\"stylesheet\" type=\"text/css\">" +
                "</head> " +
                "<body> " +
                "<div id=\"middle\" style=\"padding-left:5px;padding-right:5px;\">" +
                " <b>Answer: " + question.getAnswer() + "</b><br>" +
                "<br> <b><font color=\"#FF5733\"><i>Rationale: </i></font></b>" + answerHtml + "<br>" +
                " </div>" +
                "</body>" +
                "</html>";
    }

    /**
     * Takes the text between the first and last single quote of the whole markup as the file name,
     * so the markup is expected to hold one quoted name. For example, <img src='a.png'> gives
     * a.png. Each image folder is tried, and wherever the file exists the name is replaced with a
     * file URL to it.
     */
    private String setImgFilePath(String htmlString) {

        String fileName = htmlString.substring(htmlString.indexOf("'") + 1, htmlString.lastIndexOf("'"));
        for (String filePath : mQASession.getmPathForImageFiles()) {
            filePath = filePath + File.separator + fileName;
            File fpath = new File(filePath);
            if (fpath.exists()) {
                htmlString = htmlString.replace(fileName, "file://" + filePath);
            }
        }

        return htmlString;

    }


    /**
     * Runs when an exam-mode quiz is graded. Statuses 5, 6 and 7 become attempted correct,
     * attempted wrong and skipped. Every existing row is written back, including rows with other
     * statuses, which stay unchanged.
     */
    private void upateTempQuestionStatusInDBToPermanent() {
        for (int index : mQASession.getmQuestionIndexList()) {
            DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao()
                    .getQuestion(index, mTitle.getTitleId());
            if (dbQuestion != null) {
                switch (dbQuestion.getQuestionStatus()) {
                    case 5:
                        dbQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER);
                        break;
                    case 6:
                        dbQuestion.setQuestionStatus(Constants.ATTEMPTED_WRONG_ANSWER);
                        break;
                    case 7:
                        dbQuestion.setQuestionStatus(Constants.SKIPPED);
                        break;
                }
                AppDatabase.getInstance(mContext).questionDao().update(dbQuestion);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping here ends the countdown whenever the fragment is destroyed, in addition to the
        // stops done by pausing and grading.
        stopTimer();
    }


    /**
     * Clearing first avoids duplicate items when the menu is rebuilt. The bookmark and
     * pause-or-done items are kept in fields for resetViews, and pause-or-done shows only for quiz
     * sessions.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        menu.clear();
        inflater.inflate(R.menu.question_toolbar_menu, menu);

        MenuItem menuItemQuestionList = menu.findItem(R.id.action_question_list);
        mBookmardToggle = menu.findItem(R.id.action_bookmark);
        mPauseOrDone = menu.findItem(R.id.action_pause_done);

        if (mQASession.isQuizSession())
            mPauseOrDone.setVisible(true);
        else
            mPauseOrDone.setVisible(false);
        AppUtils.tintMenuIcon(mContext, menuItemQuestionList, R.color.White);
        AppUtils.tintMenuIcon(mContext, mBookmardToggle, R.color.White);
        AppUtils.tintMenuIcon(mContext, mPauseOrDone, R.color.White);

        super.onCreateOptionsMenu(menu, inflater);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up in any mode other than NORMAL goes through the pause dialog, which saves
            // progress; NORMAL mode just pops this fragment.
            case android.R.id.home:
                int questionMode = getArguments().getInt("Question Mode");
                if (questionMode != Constants.NORMAL) {
                    showOnPauseDialog();
                } else {
                    getFragmentManager().popBackStack();
                }
                return true;
            case R.id.action_bookmark:
                addToBookmark(item);
                return true;
            // When every quiz question has a status, the quiz is completed and graded as in
            // gradeQuizAction, but the timer is not stopped here; otherwise the item acts as
            // pause.
            case R.id.action_pause_done:
                if (checkEndOfQuiz()) {
                    DBQuiz dbQuiz = AppDatabase.getInstance(mContext).quizDao().getQuiz(mQASession.getmQuiz().getQuizId(), mTitle.getTitleId());
                    if (dbQuiz != null) {
                        dbQuiz.setQuizStatus(Constants.COMPLETED);
                        dbQuiz.setQuizCompletedTime(DateUtils.getCurrentDateInUTC());
                        AppDatabase.getInstance(mContext).quizDao().update(dbQuiz);
                    }
                    // Only exam-mode quizzes hold provisional statuses that need converting.
                    if (mQASession.isQuizSession() && mQASession.getmQuiz().isExamMode()) {
                        upateTempQuestionStatusInDBToPermanent();
                    }
                    launchStatsFragment(StatsFragment.newInstance(true, mQASession.getmQuestionIndexList()), false);
                } else {
                    showOnPauseDialog();
                }

                return true;
            // Opens the question list with the same session and mode.
            case R.id.action_question_list:
                launchQuestionListFragment(QuestionListFragment.newInstance("Questions", mQASession,
                        4,
                        getArguments().getInt("Question Mode")), false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Toggles the bookmark. For a checked item it asks before removal: Continue deletes the
     * question's notes, unchecks the item and stores false, while Cancel keeps it checked and
     * stores true again. An unchecked item is checked and stored at once, before the dialog, which
     * only offers to add notes through the notes pop-up with notes_from 2.
     */
    private void addToBookmark(final MenuItem mainitem) {

        if (mainitem.isChecked()) {
            String positiveText = getResources().getString(R.string.label_continue);
            String negativeText = getResources().getString(R.string.label_cancel);
            String message = getResources().getString(R.string.alert_bookmark_removal);
            DialogUtils.getTwoButtonDialog(getActivity(),
                    "",
                    message,
                    positiveText,
                    (dialog, which) -> {
                        AppDatabase.getInstance(mContext).notesDao()
                                .deleteQuestionNotes(mQASession.getQuestionIndexToOpen());
                        mainitem.setIcon(
                                getResources().getDrawable(R.drawable.ic_baseline_bookmark_border_24px));
                        mainitem.setChecked(false);
                        AppUtils.tintMenuIcon(mContext, mainitem, R.color.White);
                        toggleFavorite(mainitem.isChecked());
                    },
                    negativeText,
                    (dialog, which) -> {
                        mainitem.setIcon(getResources().getDrawable(R.drawable.ic_baseline_bookmark_24px));
                        mainitem.setChecked(true);
                        AppUtils.tintMenuIcon(mContext, mainitem, R.color.White);
                        toggleFavorite(mainitem.isChecked());
                    }).show();
        } else {
            mainitem.setIcon(getResources().getDrawable(R.drawable.ic_baseline_bookmark_24px));
            mainitem.setChecked(true);
            String positiveText = getResources().getString(R.string.label_continue);
            String negativeText = getResources().getString(R.string.label_cancel);
            String message = getResources().getString(R.string.msg_confirm_add_notes);
            DialogUtils.getTwoButtonDialog(getActivity(),
                    "",
                    message,
                    positiveText,
                    (dialog, which) -> {
                        Bundle args = new Bundle();
                        args.putString("notes_title", "Add Your Notes");
                        args.putInt("notes_from", 2);
                        args.putInt("question_index", mQASession.getQuestionIndexToOpen());
                        FragmentTransaction ft = Objects.requireNonNull(getFragmentManager()).beginTransaction();

                        /* Create and show the dialog. */

                        NotesPopUpFragment newFragment = new NotesPopUpFragment();
                        newFragment.setArguments(args);
                        newFragment.show(ft, "dialog");
                    },
                    negativeText,
                    null).show();

            AppUtils.tintMenuIcon(mContext, mainitem, R.color.White);
            toggleFavorite(mainitem.isChecked());
        }
    }

    /**
     * Writes the bookmark flag to the open question's row. When no row exists it creates an
     * unattempted row without a quiz id. The database is reached through the activity here, so the
     * fragment must still be attached.
     */
    private void toggleFavorite(boolean isChecked) {
        DBQuestion dbQuestion = AppDatabase.getInstance(getActivity()).questionDao()
                .getQuestion(mQASession.getQuestionIndexToOpen(), mTitle.getTitleId());
        if (dbQuestion != null) {
            dbQuestion.setBookmark(isChecked);
            AppDatabase.getInstance(getActivity()).questionDao().update(dbQuestion);
        } else {
            DBQuestion newQuestion = new DBQuestion();
            newQuestion.setQuestionId(mQASession.getQuestionIndexToOpen());
            newQuestion.setBookmark(isChecked);
            newQuestion.setQuestionStatus(Constants.UNATTEMPTED);
            newQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            newQuestion.setTitleId(mTitle.getTitleId());
            AppDatabase.getInstance(getActivity()).questionDao().insert(newQuestion);
        }
    }


    /**
     * Keeps the bookmark icon and checked state in step with the stored flag; addToBookmark reads
     * isChecked to choose between adding and removing.
     */
    private void resetBookmarkToggle(boolean isChecked) {
        if (!isChecked) {
            mBookmardToggle.setIcon(getResources().getDrawable(R.drawable.ic_baseline_bookmark_border_24px));
            mBookmardToggle.setChecked(false);
        } else {
            mBookmardToggle.setIcon(getResources().getDrawable(R.drawable.ic_baseline_bookmark_24px));
            mBookmardToggle.setChecked(true);
        }
        AppUtils.tintMenuIcon(mContext, mBookmardToggle, R.color.White);
    }

    /**
     * Quiz sessions intercept Back with the pause dialog and report it handled. Other sessions
     * return false so the activity handles Back.
     */
    @Override
    public boolean onBackPressed() {
        if (mQASession.isQuizSession()) {
            showOnPauseDialog();
            return true;
        }
        return false;
    }


}
