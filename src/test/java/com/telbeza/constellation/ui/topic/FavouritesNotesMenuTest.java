/*
 * Tests the star menu of a topic screen: bookmarking, text notes, voice notes and refusing the
 * microphone, plus the ask-an-expert note written from a question-bank answer and the mail it
 * starts. The public static helpers are shared with other tests and chain together:
 * homeWithFirstAid downloads FIRSTAID, openTopic opens a topic from its index, pickFromStar picks
 * a star menu item, and writeNote or recordVoiceNote then drive the note dialog. Every note is
 * checked in two places, as a file under the product's Notes folder and as a row returned by
 * notesDao. The main looper is idled after each step so dialogs and fragment changes are settled
 * before asserting.
 */
package com.telbeza.constellation.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.FIRSTAID;
import static com.telbeza.constellation.ui.index.HierarchicalListFragmentTest.titleRow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telbeza.constellation.AppHost;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBNote;
import com.telbeza.constellation.repository.models.TopicItem;
import com.telbeza.constellation.ui.question.QuestionFragmentTest;
import com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragment;
import com.telbeza.constellation.ui.testzappdashboard.TestzappDashboardFragmentTest;
import com.telbeza.constellation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The star on a topic of the free title FIRSTAID: bookmark, text note, voice note; and the
 * ask-an-expert note on a question of the question bank.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesNotesMenuTest {

    /**
     * These are positions of the items in the star's popup list, and pickFromStar clicks by this
     * position.
     */
    public static final int BOOKMARK = 0, NOTE = 1, VOICE_NOTE = 2;

    /** Home, with the free title FIRSTAID downloaded from its row as a user does. */
    public static HomeActivity homeWithFirstAid() {
        // Both singletons outlive a test's application: start from this test's database and files.
        HomeActivity home = AppHost.startHome();
        // Home's notification prompt is answered first, which takes it out of the queue of started
        // activities, so a later prompt such as the microphone request is the next one found.
        answerPermissionPrompt(home, true);
        // On the free title's row, the buy/restore button starts the download.
        titleRow(home, FIRSTAID).findViewById(R.id.btn_buyorrestore).performClick();
        ShadowLooper.idleMainLooper();
        // The metered-network prompt: its second button goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The download and extraction run off the main thread, so this polls the database until
        // the title is marked downloaded.
        AppHost.waitUntil(() -> AppDatabase.getInstance(home).titleDao().getTitleDownloadedStatus("FIRSTAID") == 1);
        return home;
    }

    /** Answers the system's permission prompt that the activity has up (Home asks for notifications). */
    static void answerPermissionPrompt(HomeActivity home, boolean allow) {
        ShadowActivity.IntentForResult prompt;
        // Each call removes one intent from the shadow's queue of activities started for a result,
        // and intents before the permission request are skipped. A request must be pending.
        do {
            prompt = shadowOf(home).getNextStartedActivityForResult();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.intent.getAction()));
        String[] names = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so the allow path only
        // has to grant the permissions in the shadow application, and the deny path overwrites
        // every entry with PERMISSION_DENIED.
        int[] results = new int[names.length];
        if (allow) {
            // Granting in the shadow application also makes later permission checks pass, not just
            // this result.
            shadowOf(home.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The result is delivered as the platform's permission screen returns it: the requested
        // names alongside a parallel array of results, with RESULT_OK.
        shadowOf(home).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        ShadowLooper.idleMainLooper();
    }

    /** From Home: the title's row, then the topic in its first index; returns the topic screen. */
    public static TopicFragment openTopic(HomeActivity home, String topic) {
        titleRow(home, FIRSTAID).performClick();
        ShadowLooper.idleMainLooper();
        // After the row click, the content is the title's index as an expandable list of groups of
        // topics.
        ExpandableListView index = home.findViewById(R.id.list_hierarchical);
        ExpandableListAdapter adapter = index.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Children are TopicItems; the first exact name match wins, scanning groups in
                // order and then the children within each group.
                if (((TopicItem) adapter.getChild(g, c)).getName().equals(topic)) {
                    // The group has to be expanded for the child to have a flat list position. For
                    // example, with only group 1 expanded, its child 2 sits at flat position 1 + 1
                    // + 2 = 4, counting the group header rows before it.
                    index.expandGroup(g);
                    index.performItemClick(null, index.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    return shown(home);
                }
            }
        }
        // A topic that is in no group fails the test with its name.
        throw new AssertionError(topic + " not in the index");
    }

    /** The topic screen on top, once its page has loaded. */
    public static TopicFragment shown(HomeActivity home) {
        ShadowLooper.idleMainLooper();
        // The cast fails if anything other than a TopicFragment is on top of the container.
        return (TopicFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Back until Home shows. */
    public static void backHome(HomeActivity home) {
        // Each back press pops one entry, and idling lets the pop finish before the count is
        // checked again.
        while (home.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            home.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the star in the topic's toolbar, then the item at the position in its menu. */
    public static void pickFromStar(HomeActivity home, int position) {
        home.findViewById(R.id.action_favourites).performClick();
        ShadowLooper.idleMainLooper();
        // The star opens a popup window, and its menu items are the ListView found inside that
        // popup's content view.
        ListView items = AppHost.findList(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView());
        // The position is passed as both the list position and the row id.
        items.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    static View noteDialog(HomeActivity home) {
        // Note dialogs are shown under the tag "dialog"; null means none is showing, which the
        // tests use to check that a dialog has closed.
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null ? null : dialog.getView();
    }

    static File notesFile(HomeActivity home, String name) {
        // Notes are kept under files/Constellation/<the productUUID string>/Notes/, named after
        // the topic, for example Burns.txt or Burns.m4a.
        return new File(home.getFilesDir(), "Constellation/" + home.getString(R.string.productUUID) + "/Notes/" + name);
    }

    static List<DBNote> notes(HomeActivity home) {
        return AppDatabase.getInstance(home).notesDao().getAll();
    }

    /**
     * Opens the text note dialog from the star, puts the text into its editable field (id
     * tv_notes_date) and saves, which closes the dialog.
     */
    public static void writeNote(HomeActivity home, String text) {
        pickFromStar(home, NOTE);
        ((EditText) noteDialog(home).findViewById(R.id.tv_notes_date)).setText(text);
        noteDialog(home).findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void recordVoiceNote(HomeActivity home) {
        pickFromStar(home, VOICE_NOTE);
        // Picking a voice note asks for the microphone; it is granted here before the dialog is
        // used.
        answerPermissionPrompt(home, true);
        View record = noteDialog(home).findViewById(R.id.btn_record);
        record.performClick();
        // Advances the main looper clock by one second between start and stop, so the recording
        // has some length.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        record.performClick();
        noteDialog(home).findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theStarTogglesTheTopicsBookmark() throws Exception {
        HomeActivity home = homeWithFirstAid();
        TopicFragment topic = openTopic(home, "Burns");
        Toolbar toolbar = topic.getView().findViewById(R.id.topic_toolbar);
        assertEquals("Burns", toolbar.getTitle().toString());

        // Picking the bookmark item toggles it, so two picks return both the stored flag and the
        // star's checked state to where they began.
        pickFromStar(home, BOOKMARK);
        assertTrue(AppDatabase.getInstance(home).topicDao().isTopicBookmark("Burns"));
        assertTrue(toolbar.getMenu().findItem(R.id.action_favourites).isChecked());

        pickFromStar(home, BOOKMARK);
        assertFalse(AppDatabase.getInstance(home).topicDao().isTopicBookmark("Burns"));
        assertFalse(toolbar.getMenu().findItem(R.id.action_favourites).isChecked());
    }

    @Test
    public void aTextNoteIsSavedShownAgainEditedAndDeletedAfterConfirming() throws Exception {
        HomeActivity home = homeWithFirstAid();
        openTopic(home, "Burns");
        writeNote(home, "Cool water, no ice");

        // Saving closes the dialog.
        assertNull(noteDialog(home));
        File file = notesFile(home, "Burns.txt");
        assertEquals("Cool water, no ice", new String(Files.readAllBytes(file.toPath())));
        assertEquals(1, notes(home).size());
        assertEquals(file.getPath(), notes(home).get(0).getNoteData());

        pickFromStar(home, NOTE);
        EditText text = noteDialog(home).findViewById(R.id.tv_notes_date);
        // The reloaded text is compared trimmed, so surrounding whitespace does not count.
        assertEquals("Cool water, no ice", text.getText().toString().trim());
        text.setText("Cool water for twenty minutes");
        noteDialog(home).findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Cool water for twenty minutes", new String(Files.readAllBytes(file.toPath())));
        // Editing rewrites the same file and keeps a single row, with no second note added.
        assertEquals(1, notes(home).size());

        pickFromStar(home, NOTE);
        noteDialog(home).findViewById(R.id.btn_delete).performClick();
        // Deleting a text note asks for confirmation first; only its positive button removes both
        // the file and the row.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertTrue(notes(home).isEmpty());
    }

    @Test
    public void askingAnExpertKeepsTheNoteUnderTheQuestionAndMailsIt() throws Exception {
        // Signed in by an earlier session: asking an expert needs an account.
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        PrefUtils.setSkyscapeCustomerId("100101");
        PrefUtils.setSkyscapeUserName("student@constellation.example");
        // A mail app is registered for mailto so that the expert request can resolve a handler;
        // its compose class is checked at the end.
        HomeActivity home = TestzappDashboardFragmentTest.openDashboard();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        TestzappDashboardFragmentTest.waitFor(home, TestzappDashboardFragment.class).findViewById(R.id.unattempted_count).performClick();
        // Question 101 is answered and submitted, and the dialog after submitting is accepted; the
        // submit button then turns into the ask-an-expert button.
        QuestionFragmentTest.tapCell(home, 101);
        View question = QuestionFragmentTest.question(home, 101);
        QuestionFragmentTest.choose(question, 101, true);
        question.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TextView ask = question.findViewById(R.id.btn_submit);
        assertEquals("ASK AN EXPERT", ask.getText().toString());
        ask.performClick();
        // Accepting the confirmation opens the same note dialog used for topic notes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) noteDialog(home).findViewById(R.id.tv_notes_date)).setText("Why not the left?");
        noteDialog(home).findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();

        List<DBNote> rows = AppDatabase.getInstance(home).notesDao().getQuestionNote(101);
        assertEquals(1, rows.size());
        // The question note is kept as one row with notesFrom 1, and its noteData is the path of
        // the file holding the typed text.
        assertEquals(1, rows.get(0).getNotesFrom());
        assertEquals("Why not the left?", new String(Files.readAllBytes(Paths.get(rows.get(0).getNoteData()))));
        // The mail goes out as ACTION_SEND to the resolved compose activity. The subject names the
        // title and question, and the body names the product and question followed by the note.
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        assertEquals("askanexpert@vendor.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Ask an Expert: Practice Questions: Body Basics, question 101", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Product: com.telbeza.constellation.qbank.ed1, question: 101\n\nWhy not the left?",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aVoiceNoteIsRecordedPlayedAndDeleted() throws Exception {
        HomeActivity home = homeWithFirstAid();
        openTopic(home, "Burns");
        recordVoiceNote(home);

        File file = notesFile(home, "Burns.m4a");
        // A non-empty file shows the recorder wrote data during the second that passed.
        assertTrue(file.length() > 0);
        assertEquals(1, notes(home).size());
        assertEquals(file.getPath(), notes(home).get(0).getAudioFilepath());

        pickFromStar(home, VOICE_NOTE);
        View play = noteDialog(home).findViewById(R.id.btn_play);
        assertTrue(play.isEnabled());
        // Recording is disabled while the note plays; two seconds of looper time let the
        // one-second note finish, and recording is enabled again.
        play.performClick();
        assertFalse(noteDialog(home).findViewById(R.id.btn_record).isEnabled());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(noteDialog(home).findViewById(R.id.btn_record).isEnabled());

        // A voice note is deleted without a confirmation dialog, and closing the dialog afterwards
        // does not bring the row back.
        noteDialog(home).findViewById(R.id.btn_delete).performClick();
        assertFalse(file.exists());
        assertTrue(notes(home).isEmpty());
        noteDialog(home).findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(notes(home).isEmpty());
    }

    @Test
    public void notesAreKeptPerTopicAndTextAndVoiceNotesOnOneTopicApart() throws Exception {
        HomeActivity home = homeWithFirstAid();
        openTopic(home, "Burns");
        recordVoiceNote(home);
        writeNote(home, "Cool water");
        // On one topic, a voice note and a text note are two separate rows.
        assertEquals(2, notes(home).size());

        pickFromStar(home, NOTE);
        ((EditText) noteDialog(home).findViewById(R.id.tv_notes_date)).setText("Cool water, no ice");
        noteDialog(home).findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        pickFromStar(home, NOTE);
        noteDialog(home).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the text note leaves only the voice note's row, which is the one with an audio
        // path.
        assertEquals(1, notes(home).size());
        assertNotNull(notes(home).get(0).getAudioFilepath());

        // Reopened, the page marks the topic's voice note; another topic has no note of its own.
        backHome(home);
        TopicFragment burns = openTopic(home, "Burns");
        // When the topic reopens, the page is told by script which topic it shows and that it has
        // a voice note.
        String script = shadowOf((WebView) burns.getView().findViewById(R.id.topicView)).getLastEvaluatedJavascript();
        assertTrue(script, script != null && script.contains("var text='Burns'") && script.contains("voice_notes:Burns"));
        backHome(home);
        openTopic(home, "Sprains");
        pickFromStar(home, NOTE);
        // A topic with no note of its own opens the note dialog with an empty field.
        assertEquals("", ((EditText) noteDialog(home).findViewById(R.id.tv_notes_date)).getText().toString());
    }

    @Test
    public void aRefusedMicrophoneClosesTheVoiceNote() throws Exception {
        HomeActivity home = homeWithFirstAid();
        openTopic(home, "Burns");
        pickFromStar(home, VOICE_NOTE);
        assertNotNull(noteDialog(home));

        // Denying the microphone closes the voice note dialog without saving a row.
        answerPermissionPrompt(home, false);
        assertNull(noteDialog(home));
        assertTrue(notes(home).isEmpty());
    }
}
