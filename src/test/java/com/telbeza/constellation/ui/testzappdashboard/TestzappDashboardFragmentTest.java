/*
 * Holds shared helpers that other screen tests import, together with tests of the question-bank
 * dashboard itself. openDashboard downloads the QBANK title from the home list and opens its
 * dashboard. screen and waitFor read whichever fragment sits in the main container. titleId and
 * row look up data for the title held by the activity's TitleViewModel, so they work only after a
 * title has been opened. The tests cover the counters and cards, the question of the day, the
 * statistics figures, and a reset that must leave another title's data alone. Where a test needs
 * question or quiz rows, it inserts them straight into the database.
 */
package com.telbeza.constellation.ui.testzappdashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.QBANK;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.titleRow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBQuestion;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.ui.index.HierarchicalListFragment;
import com.telbeza.constellation.ui.question.QuestionFragment;
import com.telbeza.constellation.ui.questionlist.QuestionListFragment;
import com.telbeza.constellation.ui.quiz.QuizTabsFragment;
import com.telbeza.constellation.ui.quiz.Timer;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TestzappDashboardFragmentTest {

    /** Downloads the stub's question bank from the home list, as a user does, and opens its dashboard. */
    public static HomeActivity openDashboard() {
        // The timer is a singleton that outlives a test's application.
        Timer.getInstance().stopTimer();
        // Starts Home, then taps the QBANK row's buy-or-restore button to begin the download.
        HomeActivity home = AppHost.startHome();
        titleRow(home, QBANK).findViewById(R.id.btn_buyorrestore).performClick();
        ShadowLooper.idleMainLooper();
        // The prompt shown off Wi-Fi: its second button goes on.
        if (lastDialog() != null && lastDialog().isShowing()) {
            lastDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Waits until the title dao reports QBANK's downloaded status as 1, and only then taps the
        // row to open it.
        AppHost.waitUntil(() -> AppDatabase.getInstance(home).titleDao().getTitleDownloadedStatus("QBANK") == 1);
        titleRow(home, QBANK).performClick();
        AppHost.waitUntil(() -> screen(home) instanceof TestzappDashboardFragment);
        return home;
    }

    public static Fragment screen(HomeActivity home) {
        // The fragment in the main container is the screen on top.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the looper until the screen on top is of the given class, and returns its view. */
    public static View waitFor(HomeActivity home, Class<? extends Fragment> type) {
        // Both checks are needed: a fragment can be in the container before its view exists, and
        // returning early would hand callers a null view.
        AppHost.waitUntil(() -> type.isInstance(screen(home)) && screen(home).getView() != null);
        return screen(home).getView();
    }

    public static AlertDialog lastDialog() {
        // Robolectric's latest alert, or null if none was shown; it may already be dismissed,
        // which is why openDashboard checks isShowing.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static int titleId(HomeActivity home) {
        // The id of the title held by the activity's TitleViewModel, which is the title whose
        // dashboard is open.
        return ViewModelProviders.of(home).get(TitleViewModel.class).getTitle().getTitleId();
    }

    public static DBQuestion row(HomeActivity home, int questionId) {
        // The saved row for that question of the open title, or null when there is none, as the
        // reset test expects of a deleted row.
        return AppDatabase.getInstance(home).questionDao().getQuestion(questionId, titleId(home));
    }

    /**
     * Runs a toolbar menu item by id as if it were chosen, then idles the looper so its effects
     * land.
     */
    public static void menu(View screen, int toolbar, int item) {
        ((Toolbar) screen.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The toolbar's Up button. */
    public static void up(HomeActivity home) {
        shadowOf(home).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void back(HomeActivity home) {
        // popBackStack is asynchronous; waiting for the dashboard to be on top with a view lets
        // the next lookup find it.
        home.getSupportFragmentManager().popBackStack();
        waitFor(home, TestzappDashboardFragment.class);
    }

    @Test
    public void dashboardShowsTheTitleItsCountersAndCardsThatOpenTheirScreens() {
        HomeActivity home = openDashboard();
        View dash = screen(home).getView();
        assertEquals("Practice Questions: Body Basics", text(dash, R.id.txt_title_name));
        // With no rows saved yet, all seven questions are unattempted.
        assertEquals(Arrays.asList("7", "0", "0"), Arrays.asList(text(dash, R.id.unattempted_count),
                text(dash, R.id.incorrect_count), text(dash, R.id.correct_count)));

        dash.findViewById(R.id.studyCard).performClick();
        waitFor(home, HierarchicalListFragment.class);
        back(home);
        // After each back, cards are looked up again through screen(home).getView() rather than
        // dash, because the popped dashboard can come back with a new view.
        screen(home).getView().findViewById(R.id.resourcesCard).performClick();
        waitFor(home, HierarchicalListFragment.class);
        back(home);
        screen(home).getView().findViewById(R.id.quizCard).performClick();
        waitFor(home, QuizTabsFragment.class);
        back(home);
        screen(home).getView().findViewById(R.id.bookmarkCard).performClick();
        // A fresh title has no bookmarks, so the list shows its empty message.
        assertEquals("No Questions Bookmarked", text(waitFor(home, QuestionListFragment.class), R.id.no_questions_to_display));
        back(home);
        // The incorrect counter also opens a question list, which is empty here.
        screen(home).getView().findViewById(R.id.incorrect_count).performClick();
        assertEquals(View.VISIBLE, waitFor(home, QuestionListFragment.class).findViewById(R.id.no_questions_to_display).getVisibility());
        back(home);
        screen(home).getView().findViewById(R.id.statisticsCard).performClick();
        assertEquals("7", text(waitFor(home, StatsFragment.class), R.id.unattempted_nos));
    }

    @Test
    public void questionOfTheDayOpensOneUnlockedQuestionForPractice() {
        HomeActivity home = openDashboard();
        screen(home).getView().findViewById(R.id.questionOfDayCard).performClick();
        View question = waitFor(home, QuestionFragment.class);
        // Waits until the options are bound before reading the toolbar title.
        AppHost.waitUntil(() -> ((RecyclerView) question.findViewById(R.id.option_list)).getAdapter() != null);

        String title = ((Toolbar) question.findViewById(R.id.question_toolbar)).getTitle().toString();
        // Any of the seven questions may be picked, so only the id range is checked; the hidden
        // timer card and the visible next button are what practice shows.
        assertTrue(title, title.matches("Question 10[1-7]"));
        assertEquals(View.GONE, question.findViewById(R.id.timer_card).getVisibility());
        assertEquals(View.VISIBLE, question.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void statisticsShowTheTitleFiguresByStatus() {
        HomeActivity home = openDashboard();
        // Six rows for questions 101 to 106, which leaves 107 with no row.
        int[] statuses = {1, 1, 2, 3, 4, 6};
        for (int i = 0; i < statuses.length; i++) {
            DBQuestion question = new DBQuestion();
            question.setQuestionId(101 + i);
            question.setTitleId(titleId(home));
            question.setQuestionStatus(statuses[i]);
            AppDatabase.getInstance(home).questionDao().insert(question);
        }
        screen(home).getView().findViewById(R.id.statisticsCard).performClick();
        View stats = waitFor(home, StatsFragment.class);

        // The five figures add up to 7, the title's question count; below, 28.6% is 2 of 7 and
        // 57.1% is 4 of 7, rounded to one decimal place.
        assertEquals(Arrays.asList("2", "1", "1", "1", "2"), Arrays.asList(text(stats, R.id.correct_nos),
                text(stats, R.id.correct_multiple_nos), text(stats, R.id.incorrect_nos),
                text(stats, R.id.skipped_nos), text(stats, R.id.unattempted_nos)));
        assertEquals("Score: 28.6%", text(stats, R.id.correctText));
        assertEquals("Attempted: 57.1%", text(stats, R.id.allText));
    }

    @Test
    public void resetClearsThisTitlesAnswersAndQuizzesOnly() {
        HomeActivity home = openDashboard();
        int title = titleId(home);
        int otherTitle = AppDatabase.getInstance(home).titleDao().getTitleId("FIRSTAID");
        // Each entry is a question id, a title id, a status and a bookmark flag (1 means
        // bookmarked); the third row belongs to the FIRSTAID title and must survive the reset.
        int[][] rows = {{101, title, 1, 0}, {102, title, 3, 1}, {101, otherTitle, 1, 0}};
        for (int[] values : rows) {
            DBQuestion question = new DBQuestion();
            question.setQuestionId(values[0]);
            question.setTitleId(values[1]);
            question.setQuestionStatus(values[2]);
            question.setUserAnswer("a");
            question.setBookmark(values[3] == 1);
            AppDatabase.getInstance(home).questionDao().insert(question);
        }
        // One quiz per title, so the test can show that the reset deletes only this title's quiz.
        for (int owner : new int[]{title, otherTitle}) {
            DBQuiz quiz = new DBQuiz();
            quiz.setTitleId(owner);
            AppDatabase.getInstance(home).quizDao().insert(quiz);
        }
        // The counters are drawn each time the dashboard's view is made.
        screen(home).getView().findViewById(R.id.statisticsCard).performClick();
        waitFor(home, StatsFragment.class);
        back(home);
        // 7 questions minus the two rows saved for this title gives 5 unattempted.
        assertEquals("5", text(screen(home).getView(), R.id.unattempted_count));

        // The toolbar's reset item asks for confirmation, and its positive button carries out the
        // reset.
        menu(screen(home).getView(), R.id.tz_toolbar, R.id.action_reset);
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        View dash = screen(home).getView();
        assertEquals(Arrays.asList("7", "0", "0"), Arrays.asList(text(dash, R.id.unattempted_count),
                text(dash, R.id.incorrect_count), text(dash, R.id.correct_count)));
        // The row that is not bookmarked is deleted. The bookmarked one is kept, with its status
        // set back to 0 and its answer cleared. The FIRSTAID row and quiz stay as they were.
        assertNull(row(home, 101));
        DBQuestion bookmarked = row(home, 102);
        assertEquals(0, bookmarked.getQuestionStatus());
        assertNull(bookmarked.getUserAnswer());
        assertTrue(bookmarked.isBookmark());
        assertEquals(0, AppDatabase.getInstance(home).quizDao().getQuiz(title).size());
        assertEquals(1, AppDatabase.getInstance(home).questionDao().getQuestion(101, otherTitle).getQuestionStatus());
        assertEquals(1, AppDatabase.getInstance(home).quizDao().getQuiz(otherTitle).size());
    }
}
