/*
 * Drives whole quizzes through the UI, starting from the dashboard that
 * TestzappDashboardFragmentTest.openDashboard opens. start fills in one tab of the quiz setup
 * screen and presses start. Each test then answers, skips, pauses, resumes or grades, and checks
 * the question rows and the quiz row in the app database. row and quiz both find the title through
 * titleId, so they work only while that title is loaded. In these tests, time moves only when the
 * main looper is idled, and this also drives the timed quiz's countdown.
 */
package com.telbeza.constellation.ui.quiz;

import static com.telbeza.constellation.ui.question.QuestionFragmentTest.choose;
import static com.telbeza.constellation.ui.question.QuestionFragmentTest.question;
import static com.telbeza.constellation.ui.question.QuestionFragmentTest.tapCell;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.lastDialog;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.menu;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.openDashboard;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.row;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.titleId;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.up;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.ui.question.QuestionFragment;
import com.telbeza.constellation.ui.quizlist.QuizListFragment;
import com.telbeza.constellation.ui.testzappdashboard.StatsFragment;
import com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

// Real image decoding, for question 104's option images.
@RunWith(RobolectricTestRunner.class)
public class QuizFragmentTest {

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs each task that falls due in that
        // span, so timers and posted work see the time pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** From the dashboard's Quiz card: fills in the regular or timed tab and starts the quiz. */
    private static View start(HomeActivity home, int quizMode, int section, int count, boolean exam) {
        // section and count are positions in the section and question-count spinners, not ids or
        // totals; exam is the checked state of the page's switch.
        waitFor(home, TestzappDashboardFragment.class).findViewById(R.id.quizCard).performClick();
        waitFor(home, QuizTabsFragment.class);
        View page = null;
        // The tab screen can hold several QuizFragment pages; the last one whose "Internal Quiz
        // Mode" argument equals quizMode is filled in. If none matches, page stays null and the
        // next line throws a NullPointerException.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuizFragment && fragment.getArguments().getInt("Internal Quiz Mode") == quizMode) {
                page = fragment.getView();
            }
        }
        ((Spinner) page.findViewById(R.id.section_spinner)).setSelection(section);
        // Lets any work posted by the section selection run before the count spinner and the
        // switch are set.
        idle(100);
        ((Spinner) page.findViewById(R.id.question_time_spinner)).setSelection(count);
        ((Switch) page.findViewById(R.id.switch_id)).setChecked(exam);
        idle(100);
        page.findViewById(R.id.quiz_start_button).performClick();
        return waitFor(home, QuestionFragment.class);
    }

    private static int openId(View question) {
        // Waits for option rows so the question is loaded, then reads its id from the toolbar
        // title: dropping the nine characters of "Question " turns "Question 104" into 104.
        AppHost.waitUntil(() -> ((RecyclerView) question.findViewById(R.id.option_list)).getChildCount() > 0);
        return Integer.parseInt(((Toolbar) question.findViewById(R.id.question_toolbar)).getTitle().toString().substring(9));
    }

    private static DBQuiz quiz(HomeActivity home) {
        // Each test saves a single quiz for the title, so index 0 is that quiz.
        return AppDatabase.getInstance(home).quizDao().getQuiz(titleId(home)).get(0);
    }

    private static List<String> figures(View stats) {
        return Arrays.asList(text(stats, R.id.correct_nos), text(stats, R.id.incorrect_nos),
                text(stats, R.id.skipped_nos), text(stats, R.id.unattempted_nos));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the only quiz from the dashboard's quiz list (row 0 and the last row are labels). */
    private static void openFromList(HomeActivity home, int position) {
        waitFor(home, TestzappDashboardFragment.class).findViewById(R.id.quizCard).performClick();
        RecyclerView list = waitFor(home, QuizListFragment.class).findViewById(R.id.quiz_list);
        // Three rows means the single saved quiz is listed; the tests tap position 1 while it is
        // paused and position 2 once it is graded.
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        list.getChildAt(position).performClick();
    }

    @Test
    public void examQuizIsAnsweredPausedResumedFromTheListAndGradedIntoItsStatistics() {
        HomeActivity home = openDashboard();
        // "The Lungs" (104, 105) in exam mode: answers are held as 5/6/7 until graded.
        View question = start(home, QuizTabsFragment.REGULAR_MODE, 2, 0, true);
        int first = openId(question);
        // The section's two questions can open in either order, so second is whichever of 104 and
        // 105 did not open first.
        int second = first == 104 ? 105 : 104;
        choose(question, first, true);
        question.findViewById(R.id.btn_submit).performClick();
        idle(100);
        assertEquals(second, openId(question));
        question.findViewById(R.id.txt_skip).performClick();
        assertEquals(5, row(home, first).getQuestionStatus());
        assertEquals(7, row(home, second).getQuestionStatus());

        // Back asks for confirmation; accepting it leaves a quiz row with status 0, and the
        // question rows carry that quiz's id.
        home.onBackPressed();
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home, TestzappDashboardFragment.class);
        assertEquals(0, quiz(home).getQuizStatus());
        assertEquals(quiz(home).getQuizId(), row(home, second).getQuizId());

        openFromList(home, 1);
        question = waitFor(home, QuestionFragment.class);
        // The resumed quiz opens on the first question again.
        assertEquals(first, openId(question));
        question.findViewById(R.id.txt_grade).performClick();
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Grading turns the held statuses into final ones, 5 into 1 and 7 into 4, which count as
        // one correct and one skipped, and it sets the quiz status to 1.
        assertEquals(Arrays.asList("1", "0", "1", "0"), figures(waitFor(home, StatsFragment.class)));
        assertEquals(1, row(home, first).getQuestionStatus());
        assertEquals(4, row(home, second).getQuestionStatus());
        assertEquals(1, quiz(home).getQuizStatus());
        // After two Up presses a confirmation is accepted, and the graded quiz is opened again
        // from the list, showing the same figures.
        up(home);
        up(home);
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openFromList(home, 2);
        assertEquals(Arrays.asList("1", "0", "1", "0"), figures(waitFor(home, StatsFragment.class)));
    }

    @Test
    public void skippedFillInAndMatchQuestionsReopenFromTheQuestionList() {
        HomeActivity home = openDashboard();
        // Every section, all 7 questions, exam mode: each one skipped.
        View question = start(home, QuizTabsFragment.REGULAR_MODE, 0, 1, true);
        for (int i = 0; i < 7; i++) {
            openId(question);
            question.findViewById(R.id.txt_skip).performClick();
            idle(100);
        }
        // For 105, 106 and 107, each stored with status 7 after its skip, the toolbar's question
        // list reopens the question, and its rationale view is then shown.
        for (int id : new int[]{105, 106, 107}) {
            assertEquals(7, row(home, id).getQuestionStatus());
            menu(waitFor(home, QuestionFragment.class), R.id.question_toolbar, R.id.action_question_list);
            tapCell(home, id);
            question = question(home, id);
            assertEquals(View.VISIBLE, question.findViewById(R.id.rational_view).getVisibility());
        }
        question.findViewById(R.id.txt_grade).performClick();
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("0", "0", "7", "0"), figures(waitFor(home, StatsFragment.class)));
    }

    @Test
    public void timedQuizCountsDownKeepsItsTimeWhenPausedAndIsGradedWhenTimeRunsOut() {
        HomeActivity home = openDashboard();
        // "The Lungs" for 5 minutes, study mode.
        View question = start(home, QuizTabsFragment.TIMED_MODE, 2, 0, false);
        int first = openId(question);
        choose(question, first, true);
        question.findViewById(R.id.btn_submit).performClick();
        // The timed quiz made the row on first view; this is still the first try.
        assertEquals(1, row(home, first).getQuestionStatus());
        idle(60000);
        assertTrue(Arrays.asList("04:00", "03:59").contains(text(question, R.id.timer_text)));

        up(home);
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home, TestzappDashboardFragment.class);
        idle(60000);
        // A further minute idled on the dashboard leaves the stored time left in (239000, 240000]
        // milliseconds, so the pause stopped the count.
        int left = quiz(home).getAvailableQuizTime();
        assertTrue("" + left, left > 239000 && left <= 240000);

        openFromList(home, 1);
        question = waitFor(home, QuestionFragment.class);
        openId(question);
        // Example: with left at 240000, one second later 239000 ms remain; 239000 / 60000 gives 3
        // and 239 % 60 gives 59, so the timer reads "03:59".
        idle(1000);
        // Counting on from the time kept at the pause, not from 5 minutes nor from the idle minute.
        assertEquals(String.format("%02d:%02d", (left - 1000) / 60000, (left - 1000) / 1000 % 60),
                text(question, R.id.timer_text));
        // Idling past the four minutes left ends the time, and the quiz is then graded into its
        // statistics with status 1.
        idle(240000);
        waitFor(home, StatsFragment.class);
        assertEquals(1, quiz(home).getQuizStatus());
    }
}
