/*
 * Shows a dashboard for the title held in the host activity's TitleViewModel: a header with logo,
 * name and author, six cards that open study, quiz, bookmark, resource, question-of-the-day and
 * statistics screens, and three tappable counters for unattempted, incorrect and correct
 * questions. The counters come from DataManager's unlocked question ids minus ids that database
 * queries report as answered or locked. The options menu offers backup or restore through
 * HomeActivity's backup manager, and a confirmed reset that clears this title's progress and
 * redraws the counters. The up arrow and back both destroy the DataManager instance before popping
 * the back stack. mContext must be set in onAttach before any other step, and the host must be a
 * HomeActivity.
 */
package com.telbeza.constellation.ui.testzappdashboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.card.MaterialCardView;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBQuestion;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.data.models.TestzAppModels.QASession;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.index.HierarchicalListAdapter;
import com.telbeza.constellation.ui.question.QuestionFragment;
import com.telbeza.constellation.ui.questionlist.QuestionListFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class TestzappDashboardFragment extends BaseFragment implements HomeActivity.OnBackPressedListener {
    /**
     * These labels are the first argument of QuestionListFragment.newInstance when a counter or
     * the bookmark card is tapped.
     */
    public static final String QuestionText = "Questions";
    public static final String CorrectText = "Correct Question";
    public static final String CorrectMultipleAttempt = "Correct Multiple Attempt Question";
    public static final String IncorrectText = "Incorrect Question";
    public static final String UnattemptedText = "Unattempted Question";
    public static final String BookmarkText = "Bookmarked Question";
    public static final String ReviewText = "Review Questions";
    public static final String SkippedText = "Skipped Question";

    /**
     * Set by either onAttach overload and later cast to HomeActivity and AppCompatActivity, so any
     * other host makes those casts throw ClassCastException.
     */
    private Context mContext;
    private Toolbar mToolbar;
    private CircleImageView mTitleLogo;
    private TextView mTitleText, mTitleEditor;

    private MaterialCardView mStudyCard, mQuizCard, mBookMarkCard, mStatisticsCard, mQuestionOfDayCard, mResourcesCard;

    private TextView mUnattemptedQuestions, mIncorrectQuestions, mCorrectQuestions;

    /**
     * Read from the activity-scoped TitleViewModel in onCreateView. Every title-filtered query and
     * DataManager.getInstance call here uses it.
     */
    private Title mTitle;

    public TestzappDashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Both overloads store the same host, so whichever of them the framework calls, mContext is
     * filled before onCreate reads it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Creates the DataManager instance for the current title on a background thread.
        // setupDashBoardQuestionCount later asks for the same instance on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                DataManager.getInstance(ViewModelProviders.of((HomeActivity) mContext).get(TitleViewModel.class).getTitle());
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_testzapp_dashboard, container, false);
        // ViewModelProviders.of with the activity returns the activity's TitleViewModel, so this
        // fragment sees the title chosen on earlier screens.
        mTitle = ViewModelProviders.of(((HomeActivity) mContext)).get(TitleViewModel.class).getTitle();
        mToolbar = view.findViewById(R.id.tz_toolbar);
        mTitleLogo = view.findViewById(R.id.img_title_logo);
        TitleUtils.setTitleLogo(mContext, mTitleLogo, mTitle, false);
        mTitleText = view.findViewById(R.id.txt_title_name);
        mTitleText.setText(mTitle.getTitleName());
        mTitleEditor = view.findViewById(R.id.txt_editor);
        mTitleEditor.setText(mTitle.getAuthorName());
        // Runs only after mToolbar is found, because setupToolbar hands it to the activity.
        setupToolbar();
        mStudyCard = view.findViewById(R.id.studyCard);
        mQuizCard = view.findViewById(R.id.quizCard);
        mBookMarkCard = view.findViewById(R.id.bookmarkCard);
        mResourcesCard = view.findViewById(R.id.resourcesCard);
        mQuestionOfDayCard = view.findViewById(R.id.questionOfDayCard);
        mStatisticsCard = view.findViewById(R.id.statisticsCard);
        setupCards();

        mUnattemptedQuestions = view.findViewById(R.id.unattempted_count);
        mIncorrectQuestions = view.findViewById(R.id.incorrect_count);
        mCorrectQuestions = view.findViewById(R.id.correct_count);

        // Called last, because it writes text and click listeners to the three count views found
        // just above.
        setupDashBoardQuestionCount();
        return view;
    }

    /**
     * Example: unlocked ids [1,2,3,4,5], incorrect [2], correct [3], correct after several
     * attempts [4], locked in a quiz [5]. Unattempted ends as [1], which is count 1. Incorrect has
     * count 1. Correct becomes [3,4], which is count 2. Each cast succeeds only if the call
     * returns an ArrayList.
     */
    private void setupDashBoardQuestionCount(){
        ArrayList<Integer> unattemptedQuestionList = (ArrayList<Integer>) DataManager.getInstance(mTitle).getAllUnlockedQuestions();
        ArrayList<Integer> incorrectQuestionList = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getIncorrectQuestions(mTitle.getTitleId());
        ArrayList<Integer> correctQuestionList = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getCorrectQuestions(mTitle.getTitleId());
        ArrayList<Integer> locketQuestions = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getQuestionsLockedInquiz();
        ArrayList<Integer> multipleCorrectAttemptQuestions = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getCorrectMultipleAttemptQuestions(mTitle.getTitleId());
        for (Integer questionId : incorrectQuestionList) {
            if (unattemptedQuestionList.contains(questionId)) {
                // questionId is an Integer, so this calls List.remove(Object) and drops the id
                // value itself. An int argument would remove by position. Only the first matching
                // occurrence is removed.
                unattemptedQuestionList.remove(questionId);
            }
        }
        for (Integer questionId : correctQuestionList) {
            if (unattemptedQuestionList.contains(questionId)) {
                unattemptedQuestionList.remove(questionId);
            }
        }
        for (Integer questionId : multipleCorrectAttemptQuestions) {
            if (unattemptedQuestionList.contains(questionId)) {
                unattemptedQuestionList.remove(questionId);
            }
        }
        // Done after the removal loops, so the correct counter and its list include questions
        // answered correctly after several attempts.
        correctQuestionList.addAll(multipleCorrectAttemptQuestions);

        for (Integer questionId : locketQuestions) {
            if (unattemptedQuestionList.contains(questionId)) {
                unattemptedQuestionList.remove(questionId);
            }
        }
        // The int is concatenated into a String because TextView.setText(int) would treat the
        // count as a string resource id.
        mUnattemptedQuestions.setText("" + unattemptedQuestionList.size());
        mUnattemptedQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the lists built in this call. resetData reruns this
                // method, which replaces every listener with one holding the new lists.
                launchQuestionListFragment(QuestionListFragment.newInstance(UnattemptedText, 6, unattemptedQuestionList), false);
            }
        });
        mIncorrectQuestions.setText("" + incorrectQuestionList.size());
        mIncorrectQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchQuestionListFragment(QuestionListFragment.newInstance(IncorrectText, 6,incorrectQuestionList), false);
            }
        });
        mCorrectQuestions.setText("" + correctQuestionList.size());
        mCorrectQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchQuestionListFragment(QuestionListFragment.newInstance(CorrectText, 6,correctQuestionList), false);
            }
        });
    }

    private void setupCards() {
        mStudyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the index entry named toc.json from the title's index data, shown with
                // card rows. The resources card uses resources.json with box rows.
                openIndex(getIndexToOpen(TitleUtils.getIndexData(mTitle).getIndexItems(), "toc.json"), true, HierarchicalListAdapter.CardRowView);
            }
        });

        mQuizCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query runs on each tap. If the title already has saved quizzes the quiz list
                // opens; a null or empty result starts a new quiz instead.
                ArrayList<DBQuiz> quiz = (ArrayList<DBQuiz>) AppDatabase.getInstance(mContext).quizDao().getQuiz(mTitle.getTitleId());
                if (quiz != null && quiz.size() > 0) {
                    launchQuizListFragment(false);
                } else {
                    launchQuizFragment(false);
                }
            }
        });

        mBookMarkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bookmarks are queried at tap time, so the list reflects bookmarks changed since
                // the dashboard was drawn.
                launchQuestionListFragment(QuestionListFragment.newInstance(BookmarkText, 2, (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getBookmarkedQuestions(mTitle.getTitleId())), false);
            }
        });

        mResourcesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIndex(getIndexToOpen(TitleUtils.getIndexData(mTitle).getIndexItems(), "resources.json"), true, HierarchicalListAdapter.BoxRowView);
            }
        });

        mQuestionOfDayCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QASession session = new QASession();
                ArrayList<Integer> unlockedQuestions = (ArrayList<Integer>) DataManager.getInstance(mTitle).getAllUnlockedQuestions();
                if (unlockedQuestions.isEmpty()) {
                    return;
                }
                // The shuffle picks a random question by taking the first id. With no unlocked
                // question the tap does nothing.
                Collections.shuffle(unlockedQuestions);
                session.setmQuestionIndexList(unlockedQuestions);
                session.setQuizSession(false);
                session.setQuestionIndexToOpen(session.getmQuestionIndexList().get(0));
                launchQuestionFragment(QuestionFragment.newInstance(Constants.NORMAL, session), false);
            }
        });

        mStatisticsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchStatsFragment(StatsFragment.newInstance(false, null), true);
            }
        });
    }

    /**
     * Installs the fragment's own toolbar as the activity's action bar and hides its title text,
     * since the header views show the name. The up arrow enabled here reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        ((AppCompatActivity) mContext).setSupportActionBar(mToolbar);
        ImageView mToolbarLogo = mToolbar.findViewById(R.id.toolbar_logo);
        mToolbarLogo.setVisibility(View.VISIBLE);
        final ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that earlier menus put into the shared menu, so only the dashboard's items
        // remain.
        menu.clear();
        inflater.inflate(R.menu.testzapp_dashboard_toolbar_menu, menu);
        MenuItem backupRestore = menu.findItem(R.id.action_backup_restore);
        MenuItem reset = menu.findItem(R.id.action_reset);


        // Both action icons are tinted white.
        AppUtils.tintMenuIcon(mContext, backupRestore, R.color.White);
        AppUtils.tintMenuIcon(mContext, reset, R.color.White);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Does the same two steps as onBackPressed, so the up arrow and back leave the
            // dashboard in the same way.
            case android.R.id.home:
                DataManager.destroyInstance();
                getFragmentManager().popBackStack();
                return true;

            case R.id.action_backup_restore:
                // The popup is anchored to the toolbar view of the menu item. requireNonNull
                // throws if the fragment is no longer attached to an activity.
                View menuItemView = Objects.requireNonNull(getActivity()).findViewById(R.id.action_backup_restore);

                showPopupMenu(menuItemView);
                return true;

            case R.id.action_reset:

                // resetData runs only from the Proceed button. Cancel has a null listener, so that
                // button just closes the dialog.
                DialogUtils.getTwoButtonDialog(getActivity(), "", getString(R.string.msg_reset_alert), "Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resetData();
                    }
                }, "Cancel", null).show();

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only this title's rows and quizzes are touched. Questions with notes or a bookmark are kept
     * but lose their quiz id, status and answer; every other row is deleted. The contains check
     * relies on DBQuestion equality. The title's quizzes are then removed and the counts redrawn.
     */
    private void resetData() {
        // Both results are copied into new lists, so deleting rows inside the loop never changes
        // the list being iterated.
        ArrayList<DBQuestion> questionsWithNotes = new ArrayList<>(AppDatabase.getInstance(mContext).questionDao().getQuestionWithNotes());
        ArrayList<DBQuestion> questions = new ArrayList<>(AppDatabase.getInstance(mContext).questionDao().getAll());
        for (DBQuestion question : questions) {
            if (question.getTitleId() != mTitle.getTitleId()) {
                continue;
            }
            if (!questionsWithNotes.contains(question) && !question.isBookmark()) {
                AppDatabase.getInstance(mContext).questionDao().delete(question);
            } else {
                // Example: a bookmarked row for this title with quiz id 7 is kept with quiz id 0,
                // status UNATTEMPTED and no answer. An unbookmarked row without notes is deleted.
                question.setQuizId(0);
                question.setQuestionStatus(Constants.UNATTEMPTED);
                question.setUserAnswer(null);
                AppDatabase.getInstance(mContext).questionDao().update(question);
            }
        }
        // Quizzes are deleted one at a time from the title-filtered query. Redrawing the counters
        // afterwards makes the dashboard show the cleared state at once.
        for (DBQuiz quiz : AppDatabase.getInstance(mContext).quizDao().getQuiz(mTitle.getTitleId())) {
            AppDatabase.getInstance(mContext).quizDao().delete(quiz);
        }
        setupDashBoardQuestionCount();
    }

    private void showPopupMenu(View menuItemView) {
        PopupMenu popup = new PopupMenu(Objects.requireNonNull(getActivity()), menuItemView);
        popup.inflate(R.menu.backup_restore_menu);
        popup.setOnMenuItemClickListener(popupMenuListener());
        popup.show();
    }

    /**
     * All three backup manager settings are applied before the switch, so backup() and restore()
     * both run with auto sync off, the dialog on, and this title. An unknown item still changes
     * those settings but returns false.
     */
    private PopupMenu.OnMenuItemClickListener popupMenuListener() {

        return new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                ((HomeActivity) mContext).getBackupManager().setAutoSync(false);
                ((HomeActivity) mContext).getBackupManager().setShowDialog(true);
                ((HomeActivity) mContext).getBackupManager().setTitle(mTitle);
                switch (item.getItemId()) {
                    case R.id.action_backup:
                        ((HomeActivity) mContext).getBackupManager().backup();
                        return true;

                    case R.id.action_restore:
                        ((HomeActivity) mContext).getBackupManager().restore();
                        return true;

                }
                return false;
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        DataManager.destroyInstance();
        getFragmentManager().popBackStack();
        return true;
    }
}
