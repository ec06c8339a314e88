/*
 * Robolectric tests open questions from the dashboard's question grids, answer them, and check the
 * grading dialog, the explanation view, the stored status and answer, and the grid colours. choose
 * holds the answers for question ids 101 to 107 of the stub's questions.json, one case per
 * question type, and these helpers are public so other tests can reach questions the same way.
 * Waiting and dialog lookups come from TestzappDashboardFragmentTest. The main looper is advanced
 * by 100 ms after each choice or submit so posted UI work settles before the asserts.
 */
package com.telbeza.constellation.ui.question;

import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.lastDialog;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.menu;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.openDashboard;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.row;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.up;
import static com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.index.HierarchicalListFragment;
import com.telbeza.constellation.ui.question.adapters.SingleMultipleOptionsAdapter;
import com.telbeza.constellation.ui.questionlist.QuestionListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// Real image decoding, for the option images set by file URI.
@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentTest {

    /** Waits until the open question's options are laid out, and returns the question screen. */
    public static View question(HomeActivity home, int id) {
        // Both checks are needed: the toolbar title shows the screen is on this id rather than the
        // one before Next, and a child in the option list shows its options are bound.
        View question = waitFor(home, QuestionFragment.class);
        AppHost.waitUntil(() -> ("Question " + id).equals(String.valueOf(
                ((Toolbar) question.findViewById(R.id.question_toolbar)).getTitle()))
                && options(question).getChildCount() > 0);
        return question;
    }

    public static RecyclerView options(View question) {
        return question.findViewById(R.id.option_list);
    }

    private static View option(View question, int position) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, which would end
        // in a NullPointerException here.
        return options(question).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void settle() {
        // Advances the paused main looper's clock by 100 ms, so work posted with a short delay
        // runs too, not just work already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the grid cell of the given question id. */
    public static void tapCell(HomeActivity home, int id) {
        RecyclerView grid = waitFor(home, QuestionListFragment.class).findViewById(R.id.questionGrid);
        AppHost.waitUntil(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Matches the cell's text against the id as a string, checking only the cells
            // currently laid out.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_question)).getText().toString().equals("" + id)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + id);
    }

    /**
     * Makes the choices of questions.json's question: right ones, or wrong ones (103 dragged to
     * A,B,D,C, right only from there; 105's first blank at 10; 106 at A,B,C; 107 at B|C).
     */
    public static void choose(View question, int id, boolean right) {
        // Ids other than 101 to 107 fall through, so nothing is chosen and only the settle runs.
        switch (id) {
            case 101: option(question, right ? 2 : 0).performClick(); break;
            // Options stay ticked through Try Again, so in the graded test the wrong tap on 2 and
            // then the right tap on 0 are stored as "A,C".
            case 102: option(question, right ? 0 : 2).performClick(); break;
            case 103:
                SingleMultipleOptionsAdapter order = (SingleMultipleOptionsAdapter) options(question).getAdapter();
                // From A,B,C,D the wrong move of 2 to 3 gives A,B,D,C; the right move of 3 to 2
                // restores A,B,C,D, then moving 1 to 0 gives B,A,C,D, stored "b,a,c,d".
                order.onItemMove(right ? 3 : 2, right ? 2 : 3);
                if (right) {
                    order.onItemMove(1, 0);
                }
                break;
            case 104: option(question, right ? 1 : 0).performClick(); break;
            case 105:
                ((EditText) option(question, 0).findViewById(R.id.answer_field)).setText(right ? "12" : "10");
                ((EditText) option(question, 1).findViewById(R.id.answer_field)).setText("20");
                break;
            case 106:
                for (int row = 0; row < 3; row++) {
                    ((Spinner) option(question, row).findViewById(R.id.rhs_option_spinner)).setSelection(right ? (row + 1) % 3 : row);
                }
                break;
            case 107:
                if (right) {
                    // Wrong ticks choice 1 in row 0 and choice 2 in row 1; right also ticks choice
                    // 0 in row 0, and pick leaves choices that are already ticked alone, stored
                    // "a:b,c".
                    pick(option(question, 0), 0);
                }
                pick(option(question, 0), 1);
                pick(option(question, 1), 2);
                break;
        }
        settle();
    }

    /** Ticks one choice in a row's multiple-select drop-down. */
    private static void pick(View row, int choice) {
        Spinner spinner = row.findViewById(R.id.rhs_option_spinner);
        // A throwaway ListView serves as parent so the adapter builds the drop-down row as a
        // CheckedTextView.
        CheckedTextView item = (CheckedTextView) spinner.getAdapter().getDropDownView(choice, null, new ListView(row.getContext()));
        // Clicking only unchecked items makes pick add a choice and never untick one, which choose
        // relies on when picking again after a wrong try.
        if (!item.isChecked()) {
            item.performClick();
        }
    }

    private static void submit(View question) {
        View submit = question.findViewById(R.id.btn_submit);
        // A disabled button fails the test here, before the click, instead of silently doing
        // nothing.
        assertTrue(submit.isEnabled());
        submit.performClick();
        settle();
    }

    private static String message() {
        return shadowOf(lastDialog()).getMessage().toString();
    }

    @Test
    public void sectionGridOpensAQuestionThatIsBookmarkedAnsweredAndExplained() {
        HomeActivity home = openDashboard();
        waitFor(home, com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragment.class)
                .findViewById(R.id.studyCard).performClick();
        ListView sections = waitFor(home, HierarchicalListFragment.class).findViewById(R.id.list_hierarchical);
        // performItemClick is given a freshly built row view for position 0, which is enough to
        // fire the list's item click.
        sections.performItemClick(sections.getAdapter().getView(0, null, sections), 0, 0);
        RecyclerView grid = waitFor(home, QuestionListFragment.class).findViewById(R.id.questionGrid);
        AppHost.waitUntil(() -> grid.getChildCount() == 3);
        tapCell(home, 101);
        View question = question(home, 101);

        menu(question, R.id.question_toolbar, R.id.action_bookmark);
        // Taps the bookmark dialog's negative button, and the row is marked as a bookmark after
        // it.
        lastDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(row(home, 101).isBookmark());
        assertEquals(View.GONE, question.findViewById(R.id.rational_view).getVisibility());
        choose(question, 101, true);
        submit(question);

        assertEquals("Correct Answer!!", message());
        assertEquals(View.VISIBLE, question.findViewById(R.id.rational_view).getVisibility());
        assertTrue(shadowOf((android.webkit.WebView) question.findViewById(R.id.rational_view))
                .getLastLoadDataWithBaseURL().data.contains("Answer: C"));
        // A bookmark's row was there before, yet this was the first try.
        assertEquals(1, row(home, 101).getQuestionStatus());
        assertEquals("c", row(home, 101).getUserAnswer());

        question.findViewById(R.id.btn_next).performClick();
        question(home, 102);
        choose(question, 102, false);
        submit(question);
        assertEquals("That's not correct", message());
        // The negative button ends the attempt, after which the explanation is shown.
        lastDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(3, row(home, 102).getQuestionStatus());
        assertEquals(View.VISIBLE, question.findViewById(R.id.rational_view).getVisibility());

        up(home);
        RecyclerView shown = waitFor(home, QuestionListFragment.class).findViewById(R.id.questionGrid);
        AppHost.waitUntil(() -> shown.getChildCount() == 3);
        assertEquals(home.getColor(R.color.Correct),
                ((TextView) shown.getChildAt(0).findViewById(R.id.tv_question)).getCurrentTextColor());
        assertEquals(home.getColor(R.color.Incorrect),
                ((TextView) shown.getChildAt(1).findViewById(R.id.tv_question)).getCurrentTextColor());
    }

    @Test
    public void eachQuestionTypeIsGradedAndRightAfterTryAgainIsAMultipleAttempt() {
        HomeActivity home = openDashboard();
        waitFor(home, com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragment.class)
                .findViewById(R.id.unattempted_count).performClick();
        tapCell(home, 101);
        // Each entry is the right answer after a wrong one, in the form the row keeps.
        String[] stored = {"c", "A,C", "b,a,c,d", "b", "12, 20", "b,c,a", "a:b,c"};
        for (int id = 101; id <= 107; id++) {
            View question = question(home, id);
            choose(question, id, false);
            submit(question);
            assertEquals("question " + id, "That's not correct", message());
            lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            choose(question, id, true);
            submit(question);

            assertEquals("question " + id, "Correct Answer!!", message());
            assertEquals(2, row(home, id).getQuestionStatus());
            assertEquals(stored[id - 101], row(home, id).getUserAnswer());
            question.findViewById(R.id.btn_next).performClick();
        }
        // Reopened, each answered question shows the stored answer: 103 in the user's order, 106's
        // letters as option texts.
        tapCellAgain(home, 103);
        View question = question(home, 103);
        assertEquals("Right atrium", ((TextView) option(question, 0).findViewById(R.id.option_txt)).getText().toString());
        // Three Nexts move from 103 to 106, which the call below waits for.
        question.findViewById(R.id.btn_next).performClick();
        question.findViewById(R.id.btn_next).performClick();
        question.findViewById(R.id.btn_next).performClick();
        question(home, 106);
        assertEquals("B.Pump the blood", ((TextView) option(question, 0).findViewById(R.id.rhs_option_txt)).getText().toString());
    }

    private static void tapCellAgain(HomeActivity home, int id) {
        up(home);
        tapCell(home, id);
    }

    @Test
    public void tappingAnOptionImageShowsItEnlarged() {
        HomeActivity home = openDashboard();
        waitFor(home, com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragment.class)
                .findViewById(R.id.unattempted_count).performClick();
        tapCell(home, 104);
        View question = question(home, 104);
        ImageView swatch = option(question, 1).findViewById(R.id.option_img);
        assertEquals(View.VISIBLE, swatch.getVisibility());

        long now = SystemClock.uptimeMillis();
        // The tap is sent as raw touch events, a down and an up 50 ms apart at (1, 1), not through
        // performClick.
        swatch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        swatch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));

        View enlarged = question.findViewById(R.id.enlarged_image_container);
        assertEquals(View.VISIBLE, enlarged.getVisibility());
        assertNotNull(((ImageView) enlarged.findViewById(R.id.enlarged_image)).getDrawable());
        enlarged.findViewById(R.id.img_close).performClick();
        assertEquals(View.GONE, enlarged.getVisibility());
    }
}
