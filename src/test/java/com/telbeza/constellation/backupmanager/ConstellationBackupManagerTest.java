/*
 * Drives backup and restore through the dashboard's backup popup and checks both what the user is
 * told and what is left in the tables and note files. Each test signs in, starts home on Wi-Fi,
 * waits for QBANK to download and opens its dashboard. The helpers then insert Question, Quiz and
 * Note rows and write note text files directly, run Backup and wait for its success dialog, then
 * run Restore, which returns the final alert message. Success and failure are told apart only by
 * the two dialog texts.
 */
package com.telbeza.constellation.backupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.QBANK;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.titleRow;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBNote;
import com.telbeza.constellation.data.local.entities.DBQuestion;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.util.SkyscapeAccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Backup and restore from the question-bank dashboard's menu, for a signed-in user. The account is
 * linked as LoginFragment links it after a successful sign-in; progress is written to the tables
 * and the note file as the question screens and the notes popup write it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstellationBackupManagerTest {

    /**
     * restore waits for one of these two messages, so any other final message makes it time out.
     */
    private static final String RESTORED = "Restored data successfully";
    private static final String FAILED = "Restore failed.\nPlease try again after some time.";

    private AppDatabase db;

    /** This test's database, which the app opens as it starts. */
    @Before
    public void openTheDatabase() {
        db = AppDatabase.getInstance(ConstellationApplication.getAppContext());
    }

    @Test
    public void progressBackedUpThenRestoredAfterDataIsClearedIsTheSameProgress() throws Exception {
        HomeActivity home = openQbankDashboard("student@constellation.example", "study123", "100101");
        int qbank = db.titleDao().getTitleId("QBANK");
        // Arguments are title, question id, status, answer, bookmark and quiz id. Question 104 has
        // status 0 with a bookmark, so progress lists it with an empty answer.
        question(qbank, 101, 1, "C", false, 0);
        question(qbank, 102, 2, "A,C", false, 0);
        question(qbank, 103, 3, "A,B,C,D", true, 0);
        question(qbank, 104, 0, null, true, 0);
        // Inserted before 105 and 106 so that they can carry the quiz's generated id.
        int quizId = quiz(qbank, "Quiz 1");
        question(qbank, 105, 1, "12, 20", false, quizId);
        question(qbank, 106, 3, "0,1,2", false, quizId);
        String notesDir = TitleSchemaHelper.getNotesStorePath(home, home.getString(R.string.productUUID));
        // FileWriter creates no missing folders, so the store path is set up before the file is
        // written.
        TitleSchemaHelper.createNotesStorePath(home, home.getString(R.string.productUUID));
        try (FileWriter writer = new FileWriter(notesDir + File.separator + "Add Your Notes.txt")) {
            writer.write("Atria before ventricles");
        }
        DBNote note = new DBNote();
        note.setQuestionId(103);
        note.setNoteData(notesDir + File.separator + "Add Your Notes.txt");
        note.setTimeStamp("2024-05-01T10:00:00");
        // Kind 2 goes with the "Add Your Notes" file; the third test pairs kind 1 with the "Ask an
        // Expert" file.
        note.setNotesFrom(2);
        db.notesDao().insert(note);
        // Leaves the dashboard so that progress() reopens it and reads its counts after the
        // inserts.
        home.onBackPressed();
        String progress = progress(home, qbank);
        // Only the first five characters, the three counts when each is a single digit, are pinned
        // here; the whole string is compared after the restore.
        assertEquals("2 2 3", progress.substring(0, 5));

        chooseFromBackupMenu(home, "Backup");
        AppHost.waitUntil(() -> "Backed up data successfully".equals(latestDialogMessage()));
        // Empties the three tables of every title with raw SQL and deletes the note file, so only
        // the restore can bring the progress back.
        for (String table : new String[]{"Note", "Question", "Quiz"}) {
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM " + table);
        }
        new File(notesDir + File.separator + "Add Your Notes.txt").delete();
        assertEquals(RESTORED, restore(home));

        home.onBackPressed();
        // The string holds the counts, each touched question, the quiz with its id and the note
        // text, so any field lost or changed by the round trip fails this.
        assertEquals(progress, progress(home, qbank));
    }

    @Test
    public void restoreWithNoBackupOnTheServerSaysItFailed() {
        // Another account and customer id, for which the server has no backup to restore.
        HomeActivity home = openQbankDashboard("nurse@constellation.example", "caring456", "100102");

        assertEquals(FAILED, restore(home));
    }

    @Test
    public void aQuizOfAnotherTitleIsNeitherBackedUpNorRestoredUnderThisOneThatHasNone() {
        HomeActivity home = openQbankDashboard("student@constellation.example", "study123", "100101");
        int firstAid = db.titleDao().getTitleId("FIRSTAID");
        // Non-zero id, so the quiz below is really filed under another title.
        assertNotEquals(0, firstAid);
        int otherQuiz = quiz(firstAid, "First aid quiz");

        chooseFromBackupMenu(home, "Backup");
        AppHost.waitUntil(() -> "Backed up data successfully".equals(latestDialogMessage()));

        // Restore runs without clearing anything, so QBANK must still have no quiz and FIRSTAID
        // exactly its own one.
        assertEquals(RESTORED, restore(home));
        assertEquals("", quizIds(db.titleDao().getTitleId("QBANK")));
        // quizIds joins ids with nothing between, so a single quiz gives exactly its id.
        assertEquals(otherQuiz + "", quizIds(firstAid));
    }

    @Test
    public void aRestoreOverANoteOfEachKindGivesEachItsOwnText() throws Exception {
        HomeActivity home = openQbankDashboard("student@constellation.example", "study123", "100101");
        String notesDir = TitleSchemaHelper.getNotesStorePath(home, home.getString(R.string.productUUID));
        TitleSchemaHelper.createNotesStorePath(home, home.getString(R.string.productUUID));
        String askFile = notesDir + File.separator + "Ask an Expert Notes.txt";
        String ownFile = notesDir + File.separator + "Add Your Notes.txt";
        // Two notes on question 103, one of each kind, each with its own file, so a restore that
        // mixed them up would swap the texts.
        note(1, askFile, "Is the pulse taken at rest?");
        note(2, ownFile, "Atria before ventricles");
        chooseFromBackupMenu(home, "Backup");
        AppHost.waitUntil(() -> "Backed up data successfully".equals(latestDialogMessage()));

        assertEquals(RESTORED, restore(home));

        // trim ignores surrounding whitespace such as a trailing newline written back by the
        // restore.
        assertEquals("Is the pulse taken at rest?", FileUtils.readFile(home, askFile).trim());
        assertEquals("Atria before ventricles", FileUtils.readFile(home, ownFile).trim());
    }

    /** Signs in as the app does after a login, starts home on Wi-Fi and opens the QBANK dashboard. */
    private static HomeActivity openQbankDashboard(String email, String password, String customerId) {
        AppHost.onWifi();
        SkyscapeAccountUtils.accountLinkAction(email, password, customerId, "", "", "", "");
        HomeActivity home = AppHost.startHome();
        // The QBANK row can only be opened as a dashboard once its downloaded status is 1.
        AppHost.waitUntil(() -> AppDatabase.getInstance(home).titleDao().getTitleDownloadedStatus("QBANK") == 1);
        openDashboard(home);
        return home;
    }

    private static void openDashboard(HomeActivity home) {
        titleRow(home, QBANK).performClick();
        // The backup item appearing shows the dashboard is up; the helpers click it next.
        AppHost.waitUntil(() -> home.findViewById(R.id.action_backup_restore) != null);
    }

    /** Dashboard counts (unattempted, incorrect, correct), then the title's stored progress. */
    private String progress(HomeActivity home, int titleId) throws Exception {
        openDashboard(home);
        StringBuilder progress = new StringBuilder();
        for (int id : new int[]{R.id.unattempted_count, R.id.incorrect_count, R.id.correct_count}) {
            // Each count's text followed by a space, e.g. "2 2 3 " in the first test.
            progress.append(((TextView) home.findViewById(id)).getText()).append(' ');
        }
        // Scans ids 101 to 107, which covers the six the tests insert. A question is listed when
        // it has a status or a bookmark, and its answer only when the status is non-zero: question
        // 104 gives "104/0//true/0 ".
        for (int id = 101; id <= 107; id++) {
            DBQuestion question = db.questionDao().getQuestion(id, titleId);
            if (question != null && (question.getQuestionStatus() != 0 || question.isBookmark())) {
                progress.append(question.getQuestionId()).append('/').append(question.getQuestionStatus()).append('/')
                        .append(question.getQuestionStatus() == 0 ? "" : question.getUserAnswer()).append('/')
                        .append(question.isBookmark()).append('/').append(question.getQuizId()).append(' ');
            }
        }
        for (DBQuiz quiz : db.quizDao().getQuiz(titleId)) {
            // Fields joined without separators; the id is included, so the restore must bring the
            // quiz back under the same id.
            progress.append(quiz.getQuizId()).append(quiz.getQuizName()).append(quiz.getQuizMode())
                    .append(quiz.getQuizStatus()).append(quiz.getSectionName()).append(' ');
        }
        // Notes of question 103 only, each as its kind followed by its file's text: "2Atria before
        // ventricles" in the first test.
        for (DBNote note : db.notesDao().getQuestionNote(103)) {
            progress.append(note.getNotesFrom()).append(FileUtils.readFile(home, note.getNoteData()));
        }
        return progress.toString();
    }

    private void question(int titleId, int questionId, int status, String answer, boolean bookmark, int quizId) {
        DBQuestion question = new DBQuestion();
        question.setQuestionId(questionId);
        question.setTitleId(titleId);
        question.setQuizId(quizId);
        question.setQuestionStatus(status);
        question.setUserAnswer(answer);
        question.setBookmark(bookmark);
        question.setTimeStamp("2024-05-01T10:00:00");
        db.questionDao().insert(question);
    }

    private void note(int notesFrom, String file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        DBNote note = new DBNote();
        note.setQuestionId(103);
        note.setNoteData(file);
        note.setTimeStamp("2024-05-01T10:00:00");
        note.setNotesFrom(notesFrom);
        db.notesDao().insert(note);
    }

    private int quiz(int titleId, String name) {
        DBQuiz quiz = new DBQuiz();
        quiz.setTitleId(titleId);
        quiz.setQuizName(name);
        quiz.setSectionName("All");
        quiz.setQuizMode(1);
        quiz.setQuizStatus(1);
        quiz.setQuizCreatedTime("2024-05-01T10:00:00");
        // The row id the insert returns, narrowed to int, which the questions and the quiz
        // assertions then use.
        return (int) db.quizDao().insert(quiz);
    }

    /**
     * Ids of the title's quizzes joined together: "" when it has none.
     */
    private String quizIds(int titleId) {
        StringBuilder ids = new StringBuilder();
        for (DBQuiz quiz : db.quizDao().getQuiz(titleId)) {
            ids.append(quiz.getQuizId());
        }
        return ids.toString();
    }

    /** Taps the dashboard's backup item, then the given entry of the popup menu it opens. */
    private static void chooseFromBackupMenu(HomeActivity home, String entry) {
        home.findViewById(R.id.action_backup_restore).performClick();
        // Lets the popup the click opens be shown before its list is looked up.
        ShadowLooper.idleMainLooper();
        // Searched in the newest window rather than in home's own views, because the popup opens a
        // window of its own.
        ListView list = AppHost.findList(lastWindow());
        for (int i = 0; i < list.getCount(); i++) {
            // Compared with contentEquals, since a MenuItem title is a CharSequence. Every entry
            // with that title is clicked, through child i of the list.
            if (entry.contentEquals(((MenuItem) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Runs what the item click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Restores from the menu and returns what the user is told at the end. */
    private static String restore(HomeActivity home) {
        chooseFromBackupMenu(home, "Restore");
        // Waits through the backup progress dialog, whose message matches neither outcome.
        AppHost.waitUntil(() -> RESTORED.equals(latestDialogMessage()) || FAILED.equals(latestDialogMessage()));
        return latestDialogMessage();
    }

    /**
     * Reads the private mViews list of WindowManagerGlobal by reflection; its last root is the
     * window added most recently, here the popup. Any reflection failure becomes an
     * IllegalStateException, so the test stops at once.
     */
    @SuppressWarnings("unchecked")
    private static View lastWindow() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
            return roots.get(roots.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert exists or the latest is dismissed. A showing ProgressDialog, itself
        // an AlertDialog, gives its own message, which matches neither outcome.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
