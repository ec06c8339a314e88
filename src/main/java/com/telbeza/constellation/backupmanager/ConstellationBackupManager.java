/*
 * Backs up and restores one title's study progress (question statuses, answers, bookmarks, notes
 * and quizzes) against a server, as the Android-facing subclass of BackupManager. The public
 * backup() and restore() first run an asynchronous internet check. The callback then shows a
 * no-connection, sign-in or progress dialog, or hands off to the inherited implementation. The
 * protected overrides supply the JSON payload, the endpoints, the writing-back of a downloaded
 * payload into the database and note files, and the dialogs that report results. Every data method
 * reads the title field, so setTitle must be called first. The showDialog flag, turned off by
 * checkAutoBackup, silences most prompts for automatic runs.
 */
package com.telbeza.constellation.backupmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBNote;
import com.telbeza.constellation.data.local.entities.DBQuestion;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.account.LoginFragment;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.ConnectionDetector;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.DateUtils;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.PrefUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one Activity. Its UI hooks draw on that Activity and its data methods on the
 * Title passed to setTitle. isAutoSync, used by setAutoSync, is inherited from BackupManager.
 */
public class ConstellationBackupManager extends BackupManager {

    /**
     * Source of resources, strings and dialogs. Every UI hook returns early when it is null or
     * destroyed, so a result that arrives after the screen closes shows nothing.
     */
    private Activity activity;
    /**
     * When false, backup() and restore() skip the no-connection dialog, the sign-in dialog and the
     * already-running progress dialog. Result dialogs from the response hooks are still shown.
     * checkAutoBackup sets it to false, and the Yes button of the backup-check dialog sets it back
     * to true.
     */
    private boolean showDialog = true;
    /**
     * These belong to this instance. Each show replaces the previous reference.
     */
    private Dialog backupCheckDialog, failureDialog, successDialog, noConnectionDialog, mobileDataDialog,
            signInDialog;
    /**
     * Read without a null check by getBackupData, getInAppProductId, getQuizArray, restoreQuizes,
     * updateDBQuestion and setRestoreData, and through getInAppProductId by the restore and check
     * URLs.
     */
    private Title title;

    /**
     * Fixed dialog texts. The restore and backup pairs are picked by the success flag of the
     * matching response hook.
     */
    private final String RestoreSuccessMessage = "Restored data successfully";
    private final String RestoreFailMessage = "Restore failed.\nPlease try again after some time.";
    private final String BackupSuccessMessage = "Backed up data successfully";
    private final String BackupFailMessage = "Backup failed.\nPlease try again after some time.";
    private final String BackupAvailableMessage = "A backup of your data is available on the server. Do you want to restore the data? \n Restoring backup will overwrite the existing stats.";
    private final String NoInternetMessage = "Please connect to Internet and try again";
    private final String LinkAccountBackupMessage = "Please link your account with Acmeware to backup your data.";
    private final String LinkAccountRestoreMessage = "Please link your account with Acmeware to restore your data.";

    public ConstellationBackupManager(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Writes the inherited isAutoSync field. checkAutoBackup sets it to true before an automatic
     * backup, and a user-confirmed restore sets it to false.
     */
    public void setAutoSync(boolean isAutoSync){
        this.isAutoSync = isAutoSync;
    }

    @Override
    protected void setRestoreResponseUIAction(boolean success) {
        Log.i("BackupManager::", "RestoreResponse:" + success);
        // Show dialog of sync completed
        if (null == activity || activity.isDestroyed()) {
            return;
        }
        if (success)
        {
            successDialog = DialogUtils.getOneButtonDialog(activity, "Success", RestoreSuccessMessage, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
            successDialog.show();
        }
        else
        {
            failureDialog = DialogUtils.getOneButtonDialog(activity, "Failed", RestoreFailMessage, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
            failureDialog.show();
        }
    }

    @Override
    protected void setBackupCheckUIAction(boolean success, String responseBody) {
        Log.i("BackupManager::", "CheckBackup:" + success);
        if (null == activity || activity.isDestroyed()) {
            return;
        }
        if (success) {
            // This local is the app name used as the dialog heading. It shadows the Title field
            // inside this method.
            String title = activity.getResources().getString(R.string.app_name);
            backupCheckDialog = DialogUtils.getTwoButtonDialog(activity, title, BackupAvailableMessage,
                    "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A restore already running is not started twice. The user only sees
                            // its progress dialog, and only while dialogs are enabled.
                            if (isRestoreInProgress()) {
                                if (showDialog) {
                                setRestoreProcessDialog(true);
                                }
                            } else {
                                // A restore the user asked for is not treated as automatic, and
                                // all of its dialogs are turned back on before restore() runs its
                                // connection checks.
                                isAutoSync = false;
                                showDialog = true;
                                restore();
                            }
                        }
                    });
            backupCheckDialog.show();
        }
    }

    @Override
    protected void setBackupResponseUIAction(boolean success, String responseBody) {

        Log.i("BackupManager::", "BackupResponse:" + success);
        if (null == activity || activity.isDestroyed()) {
            return;
        }
        setBackupProcessDialog(false);
        markBackupInProgress(false);
        if(success)
        {
        successDialog = DialogUtils.getOneButtonDialog(activity, "Backup Status", BackupSuccessMessage, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        successDialog.show();
        }
        else
        {
            failureDialog = DialogUtils.getOneButtonDialog(activity, "Backup Status", BackupFailMessage, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
            failureDialog.show();
        }
    }

    @Override
    protected void setRestoreProcessDialog(boolean show) {
        if (null == activity || activity.isDestroyed()) {
            return;
        }
        if (show)
            DialogUtils.showDialogProgress(activity, "Restore in progress...", true);
        else
            DialogUtils.showDialogProgress(activity, null, false);
    }

    @Override
    protected void setBackupProcessDialog(boolean show) {
        if (null == activity || activity.isDestroyed()) {
            return;
        }
        if (show)
            DialogUtils.showDialogProgress(activity, "Backup in progress...", true);
        else
            DialogUtils.showDialogProgress(activity, null, false);
    }

    @Override
    protected String[] getBackupData() {

        JSONObject responseArray = new JSONObject();
        try {
            DataManager dataManager = DataManager.getInstance(title);
            // The question set comes from the keys of this JSON, not from the database. A stored
            // row whose id is not a key here is not sent.
            JSONObject questionJson = dataManager.getQuestionJsonReader();
            JSONArray questionArray = new JSONArray();
            Iterator<String> keys = questionJson.keys();
            while (keys.hasNext()) {

                // Keys must be numeric. A key such as "q1" throws NumberFormatException, which the
                // outer catch absorbs.
                int questionId = Integer.valueOf(keys.next());
                // Null is treated like an empty list. The question is then sent with an empty
                // "notes" array.
                List<DBNote> dbNotesList = AppDatabase.getInstance(ConstellationApplication.getAppContext()).notesDao().getQuestionNote(questionId);
                JSONArray notesListJsonArray = new JSONArray();
                if (dbNotesList != null) {

                    for (DBNote notes : dbNotesList) {
                        JSONObject notesJSONObject = new JSONObject();
                        notesJSONObject.put("notesId", notes.getNoteId());
                        // The note row stores a file path, and the text is read from that file. A
                        // missing or unreadable file is sent as "".
                        String notesText = getNotesText(notes.getNoteData());
                        notesJSONObject.put("notesText", notesText);
                        // The stored timestamp is sent unchanged. On restore, every "Z" is removed
                        // from it before it is saved.
                        notesJSONObject.put("dateTime", notes.getTimeStamp());
                        // notesFrom 1 is sent as 1 and any other value as 0. On restore 0 becomes 2,
                        // a bookmark note.
                        notesJSONObject.put("isAskAnExpertOrBookmark", notes.getNotesFrom() == Constants.NOTES_FROM_ASK_AN_EXPERT ? 1 : 0);
                        notesListJsonArray.put(notesJSONObject);
                    }
                }
                // The row is looked up by question id and title id together. The same question id
                // under another title is not picked up.
                DBQuestion dbQuestion = AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().getQuestion(questionId, title.getTitleId());
                JSONObject questionObject = new JSONObject();
                if (dbQuestion != null) {
                    questionObject.put("questionId", dbQuestion.getQuestionId());

                    // Statuses 1 to 4 are written as they are. Any other stored value is sent as 0,
                    // as for a question with no row.
                    switch (dbQuestion.getQuestionStatus()) {
                        case 1:
                            questionObject.put("status", 1);
                            break;
                        case 2:
                            questionObject.put("status", 2);
                            break;
                        case 3:
                            questionObject.put("status", 3);
                            break;
                        case 4:
                            questionObject.put("status", 4);
                            break;
                        default:
                            questionObject.put("status", 0);
                    }
                    questionObject.put("dateTime", dbQuestion.getTimeStamp());
                    // A null answer is sent as "", so the key is always there for the restore.
                    questionObject.put("answer", dbQuestion.getUserAnswer() == null ? "" : dbQuestion.getUserAnswer());
                    // Sent as 1 or 0. The restore treats only 1 as bookmarked.
                    questionObject.put("isBookmarked", dbQuestion.isBookmark() ? 1 : 0);

                    questionObject.put("notes", notesListJsonArray);

                    questionArray.put(questionObject);
                } else {
                    questionObject.put("questionId", questionId);
                    questionObject.put("status", 0);
                    questionObject.put("dateTime", "");
                    questionObject.put("answer", "");
                    questionObject.put("isBookmarked", 0);

                    questionObject.put("notes", notesListJsonArray);

                    questionArray.put(questionObject);
                }
            }

            // The top-level fields are added only after every question is built. setRestoreData
            // later requires "customerId", "edition" and "productKey" to be present, besides
            // "questions" and "quizes".
            responseArray.put("deviceId", AppUtils.getSecureAndroidId(ConstellationApplication.getAppContext()));
            responseArray.put("productKey", title.getProductKey());
            responseArray.put("edition", title.getCurrentEdition());
            responseArray.put("OS", "android");
            responseArray.put("customerId", PrefUtils.getSkyscapeCustomerId());
            responseArray.put("dateTimeStamp", DateUtils.getCurrentDateInUTC());
            responseArray.put("questions", questionArray);

            // "quizes" is sent even when the title has no quiz, because setRestoreData reads it
            // with getJSONArray, which throws when the key is absent.
            responseArray.put("quizes", getQuizArray());
            // The DataManager instance is fetched again for the group id, with the same title as
            // at the start.
            responseArray.put("groupId", DataManager.getInstance(title).getGroupID());
            responseArray.put("inAppProductId", getInAppProductId());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always one element, even when building failed.
        return new String[]{responseArray.toString()};
    }

    /**
     * The product the backup is kept under on the server. Backup, restore and the backup check
     * all send this value.
     */
    private String getInAppProductId() {
        // Chooses between the id recorded for a purchase and the current edition's default id.
        String inAppProductId = null;
        if (DataManager.isPurchasedUser(title)) {
            // For a purchased title, the id comes from the stored purchase row.
            inAppProductId = AppDatabase.getInstance(ConstellationApplication.getAppContext()).purchaseDao().getPurchaseId(title.getTitleId());
        } else {
            inAppProductId = title.getCurrentEditionInAppProductID();
        }

        // A purchased title with no stored purchase id falls back to the edition's id. For
        // example, a null from the DAO with an edition id "e1" returns "e1". The result is null
        // only if the edition id is also null.
        inAppProductId = (inAppProductId == null) ?
                title.getCurrentEditionInAppProductID() : inAppProductId;
        return inAppProductId;
    }

    /**
     * Returns the note file's text, or "" when the file does not exist or reading throws
     * IOException.
     */
    private String getNotesText(String path) {
        File notesFile = new File(path);
        try {
            if (notesFile.exists()) {
                return FileUtils.readFile(ConstellationApplication.getAppContext(), path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Runs six question queries per quiz of the title for its lists. A null quiz list yields an
     * empty array.
     */
    private JSONArray getQuizArray() {

        JSONArray quizArray = new JSONArray();

        List<DBQuiz> dbQuizList = AppDatabase.getInstance(ConstellationApplication.getAppContext()).quizDao().getQuiz(title.getTitleId());
        if (dbQuizList != null) {

            for (int k = 0; k < dbQuizList.size(); k++) {
                DBQuiz dbQuiz = dbQuizList.get(k);
                // Each list becomes a JSONArray of the DAO's results. restoreQuizes reads every
                // entry with getInt, so the entries must be numeric question ids.
                JSONArray correctQuestionsArray = new JSONArray(AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().getCorrectQuestions(title.getTitleId(), dbQuiz.getQuizId()));
                JSONArray incorrectQuestionsArray = new JSONArray(AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().getIncorrectQuestions(title.getTitleId(), dbQuiz.getQuizId()));
                JSONArray correctAttemptedQuestionsArray = new JSONArray(AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().getCorrectMultipleAttemptQuestions(title.getTitleId(), dbQuiz.getQuizId()));
                JSONArray unattemptedQuestionsArray = new JSONArray(AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().getUnattemptedQuestions(title.getTitleId(), dbQuiz.getQuizId()));
                JSONArray allQuestionsArray = new JSONArray(AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().getQuizQuestions(title.getTitleId(), dbQuiz.getQuizId()));
                JSONArray skippedQuestionsArray = new JSONArray(AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().getSkippedQuestions(title.getTitleId(), dbQuiz.getQuizId()));

                // A JSONException while filling the object still adds the partly filled object to
                // the array.
                JSONObject quizJsonObject = new JSONObject();
                try {
                    quizJsonObject.put("quizId", dbQuiz.getQuizId());
                    quizJsonObject.put("title", dbQuiz.getQuizName());
                    quizJsonObject.put("selectedSection", dbQuiz.getSectionName());
                    quizJsonObject.put("questions", allQuestionsArray);
                    // Stored modes 1 to 4 become three 0/1 flags: 1 quiz, 2 quiz and exam, 3
                    // timed, 4 timed and exam. Any other mode writes no flags. restoreQuizes then
                    // fails on getInt("isExamMode") and skips that quiz.
                    switch (dbQuiz.getQuizMode()) {
                        case 2:
                            quizJsonObject.put("isExamMode", 1);
                            quizJsonObject.put("isQuizMode", 1);
                            quizJsonObject.put("isTimedMode", 0);
                            break;
                        case 1:
                            quizJsonObject.put("isExamMode", 0);
                            quizJsonObject.put("isQuizMode", 1);
                            quizJsonObject.put("isTimedMode", 0);
                            break;
                        case 4:
                            quizJsonObject.put("isExamMode", 1);
                            quizJsonObject.put("isQuizMode", 0);
                            quizJsonObject.put("isTimedMode", 1);
                            break;
                        case 3:
                            quizJsonObject.put("isExamMode", 0);
                            quizJsonObject.put("isQuizMode", 0);
                            quizJsonObject.put("isTimedMode", 1);
                            break;
                    }

                    // Statuses 1 and 2 are both sent as completed, so a quiz stored with status 2
                    // comes back from restore with status 1. Any status other than 0, 1 or 2
                    // writes no "isCompleted", and restoreQuizes then skips that quiz.
                    switch (dbQuiz.getQuizStatus()) {
                        case 1:
                            quizJsonObject.put("isCompleted", 1);
                            break;

                        case 2:
                            quizJsonObject.put("isCompleted", 1);
                            break;


                        case 0:
                            quizJsonObject.put("isCompleted", 0);
                            break;
                    }

                    // Times are sent as decimal strings. restoreQuizes parses them back with
                    // Integer.valueOf.
                    quizJsonObject.put("selectedquizTime", String.valueOf(dbQuiz.getQuizTime()));
                    quizJsonObject.put("availablequizTime", String.valueOf(dbQuiz.getAvailableQuizTime()));
                    quizJsonObject.put("createdTime", dbQuiz.getQuizCreatedTime());
                    // A null completion time is sent as "", so the key is always present.
                    quizJsonObject.put("completedTime", dbQuiz.getQuizCompletedTime() == null ? "" : dbQuiz.getQuizCompletedTime());
                    quizJsonObject.put("correctQuestions", correctQuestionsArray);
                    quizJsonObject.put("correctMAQuestions", correctAttemptedQuestionsArray);
                    quizJsonObject.put("incorrectQuestions", incorrectQuestionsArray);
                    quizJsonObject.put("unattemptedQuestions", unattemptedQuestionsArray);
                    quizJsonObject.put("skippedQuestions", skippedQuestionsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                quizArray.put(quizJsonObject);
            }
        }
        return quizArray;
    }

    /*writes the restored notes text to the notes file and returns its path*/
    private String saveTextNotes(String notesText, int notesFrom) {
        // The directory comes from the productUUID string resource, so this method needs a
        // non-null activity.
        String productUUID = activity.getResources().getString(R.string.productUUID);
        String notesPath = TitleSchemaHelper.getNotesStorePath(ConstellationApplication.getAppContext(), productUUID);
        File file = new File(notesPath);
        // Creates the directory on first use, so that createNewFile below has a parent to write
        // into.
        if (!file.exists()) {
            TitleSchemaHelper.createNotesStorePath(ConstellationApplication.getAppContext(), productUUID);
        }
        // The file is the one the notes popup keeps for that kind of question note, named after
        // its title. Each write replaces the text left by the previous call.
        String fileName = notesFrom == Constants.NOTES_FROM_ASK_AN_EXPERT ? "Ask an Expert Notes.txt" : "Add Your Notes.txt";
        notesPath = notesPath + File.separator + fileName;

        file = new File(notesPath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter without the append flag truncates, so the file holds only the text passed
            // in this call.
            try (FileWriter writer = new FileWriter(notesPath)) {
                writer.write(notesText);
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed. The row then points to a file that may be
        // empty or absent.
        return notesPath;
    }

    /**
     * Inserts or updates each quiz row from the payload, then sets the status and quiz id of every
     * question in its lists. A JSONException skips the rest of that quiz only; the loop goes on
     * with the next one.
     */
    private void restoreQuizes(JSONArray quizArray) {

        for (int i = 0; i < quizArray.length(); i++) {
            try {
                JSONObject obj = quizArray.getJSONObject(i);

                int quiz = obj.getInt("quizId");
                // Quizzes are matched by quiz id and title id. A match goes to the update branch;
                // a miss goes to the insert branch.
                DBQuiz dbQuiz = AppDatabase.getInstance(ConstellationApplication.getAppContext()).quizDao().getQuiz(quiz, title.getTitleId());

                if (dbQuiz == null) {

                    DBQuiz newQuiz = new DBQuiz();
                    newQuiz.setTitleId(title.getTitleId());

                    if (obj.has("quizId")) {
                        newQuiz.setQuizId(obj.getInt("quizId"));
                    }

                    if (obj.has("createdTime")) {
                        newQuiz.setQuizCreatedTime(obj.getString("createdTime"));
                    }

                    if (obj.has("title")) {
                        newQuiz.setQuizName(obj.getString("title"));
                    }

                    if (obj.has("completedTime")) {
                        newQuiz.setQuizCompletedTime(obj.getString("completedTime"));
                    }

                    // The three flags are required. A missing flag throws before the insert, so no
                    // row is created for that quiz.
                    boolean examMode = obj.getInt("isExamMode") == 1;
                    boolean timedMode = obj.getInt("isTimedMode") == 1;
                    boolean quizMode = obj.getInt("isQuizMode") == 1;

                    // Flags map back to mode constants. For example, isQuizMode 1 with isExamMode
                    // 1 gives NORMAL_EXAM, and isTimedMode 1 with isExamMode 0 gives TIMED_STUDY.
                    // With all flags 0, no mode is set.
                    if (quizMode && !examMode) {
                        newQuiz.setQuizMode(Constants.NORMAL_STUDY);
                    }
                    if (quizMode && examMode) {
                        newQuiz.setQuizMode(Constants.NORMAL_EXAM);
                    }

                    if (timedMode && !examMode) {
                        newQuiz.setQuizMode(Constants.TIMED_STUDY);
                    }
                    if (timedMode && examMode) {
                        newQuiz.setQuizMode(Constants.TIMED_EXAM);
                    }

                    // The completion flag is stored as the quiz status, so a completed quiz
                    // restores as status 1.
                    newQuiz.setQuizStatus(obj.getInt("isCompleted"));

                    if (obj.has("selectedSection")) {
                        newQuiz.setSectionName(obj.getString("selectedSection"));
                    }
                    if (obj.has("selectedquizTime")) {
                        // A non-numeric time throws NumberFormatException. This catch does not
                        // handle it, so it reaches setRestoreData and aborts the whole restore.
                        newQuiz.setQuizTime(Integer.valueOf(obj.getString("selectedquizTime")));
                    }
                    if (obj.has("availablequizTime")) {
                        newQuiz.setAvailableQuizTime(Integer.valueOf(obj.getString("availablequizTime")));
                    }
                    AppDatabase.getInstance(ConstellationApplication.getAppContext()).quizDao().insert(newQuiz);
                    // Pointing dbQuiz at the inserted object lets the list handling below use its
                    // quiz id.
                    dbQuiz = newQuiz;
                } else {
                    // On an existing quiz, the created and completed times are left as stored;
                    // only the name, mode, status, section and times are refreshed.
                    if (obj.has("title")) {
                        dbQuiz.setQuizName(obj.getString("title"));
                    }

                    boolean examMode = obj.getInt("isExamMode") == 1;
                    boolean timedMode = obj.getInt("isTimedMode") == 1;
                    boolean quizMode = obj.getInt("isQuizMode") == 1;

                    if (quizMode && !examMode) {
                        dbQuiz.setQuizMode(Constants.NORMAL_STUDY);
                    }
                    if (quizMode && examMode) {
                        dbQuiz.setQuizMode(Constants.NORMAL_EXAM);
                    }

                    if (timedMode && !examMode) {
                        dbQuiz.setQuizMode(Constants.TIMED_STUDY);
                    }
                    if (timedMode && examMode) {
                        dbQuiz.setQuizMode(Constants.TIMED_EXAM);
                    }

                    dbQuiz.setQuizStatus(obj.getInt("isCompleted"));

                    if (obj.has("selectedSection")) {
                        dbQuiz.setSectionName(obj.getString("selectedSection"));
                    }
                    if (obj.has("selectedquizTime")) {
                        dbQuiz.setQuizTime(Integer.valueOf(obj.getString("selectedquizTime")));
                    }
                    if (obj.has("availablequizTime")) {
                        dbQuiz.setAvailableQuizTime(Integer.valueOf(obj.getString("availablequizTime")));
                    }
                    AppDatabase.getInstance(ConstellationApplication.getAppContext()).quizDao().update(dbQuiz);
                }

                // "questions" holds every question of the quiz and is applied first as
                // unattempted. The later lists overwrite it, so the last list containing an id
                // wins. For example, id 7 in "questions" and "correctQuestions" ends as
                // ATTEMPTED_CORRECT_ANSWER. An id in no other list stays UNATTEMPTED.
                if (obj.has("questions")) {
                    JSONArray questionsArray = obj.getJSONArray("questions");
                    for (int m = 0; m < questionsArray.length(); m++) {
                        updateDBQuestion(questionsArray.getInt(m), 0, dbQuiz.getQuizId());
                    }
                }

                if (obj.has("skippedQuestions")) {
                    JSONArray questionsArray = obj.getJSONArray("skippedQuestions");
                    for (int m = 0; m < questionsArray.length(); m++) {
                        updateDBQuestion(questionsArray.getInt(m), 4, dbQuiz.getQuizId());

                    }
                }

                if (obj.has("incorrectQuestions")) {
                    JSONArray questionsArray = obj.getJSONArray("incorrectQuestions");
                    for (int m = 0; m < questionsArray.length(); m++) {
                        updateDBQuestion(questionsArray.getInt(m), 3, dbQuiz.getQuizId());

                    }
                }

                if (obj.has("correctQuestions")) {
                    JSONArray questionsArray = obj.getJSONArray("correctQuestions");
                    for (int m = 0; m < questionsArray.length(); m++) {
                        updateDBQuestion(questionsArray.getInt(m), 1, dbQuiz.getQuizId());
                    }
                }

                if (obj.has("correctMAQuestions")) {
                    JSONArray questionsArray = obj.getJSONArray("correctMAQuestions");
                    for (int m = 0; m < questionsArray.length(); m++) {
                        updateDBQuestion(questionsArray.getInt(m), 2, dbQuiz.getQuizId());
                    }
                }

                if (obj.has("unattemptedQuestions")) {
                    JSONArray questionsArray = obj.getJSONArray("unattemptedQuestions");
                    for (int m = 0; m < questionsArray.length(); m++) {
                        updateDBQuestion(questionsArray.getInt(m), 0, dbQuiz.getQuizId());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets one question's status from a backup code (0 unattempted, 1 correct, 2 correct after
     * several attempts, 3 wrong, 4 skipped) and ties the question to the quiz. The row is created
     * if missing. Other codes leave the status untouched.
     */
    private void updateDBQuestion(int questionId, int status, int quizId) {
        DBQuestion dbQuestion = AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().getQuestion(questionId, title.getTitleId());
        if (dbQuestion == null) {
            DBQuestion newQuestion = new DBQuestion();
            switch (status) {
                case 0:
                    newQuestion.setQuestionStatus(Constants.UNATTEMPTED);
                    break;
                case 1:
                    newQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER);
                    break;
                case 3:
                    newQuestion.setQuestionStatus(Constants.ATTEMPTED_WRONG_ANSWER);
                    break;
                case 2:
                    newQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPT);
                    break;
                case 4:
                    newQuestion.setQuestionStatus(Constants.SKIPPED);
                    break;
            }

            // A row created here is unbookmarked and stamped with the current UTC time.
            // setRestoreData, which runs afterwards, sets the bookmark and answer from the
            // top-level entry when the question is there.
            newQuestion.setBookmark(false);
            newQuestion.setTimeStamp(DateUtils.getCurrentDateInUTC());
            newQuestion.setQuestionId(questionId);
            newQuestion.setTitleId(title.getTitleId());
            newQuestion.setQuizId(quizId);
            AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().insert(newQuestion);
        } else {

            // On an existing row, only the quiz id and status change. The bookmark, answer and
            // timestamp stay as they were.
            dbQuestion.setQuizId(quizId);
            switch (status) {
                case 0:
                    dbQuestion.setQuestionStatus(Constants.UNATTEMPTED);
                    break;
                case 1:
                    dbQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER);
                    break;
                case 3:
                    dbQuestion.setQuestionStatus(Constants.ATTEMPTED_WRONG_ANSWER);
                    break;
                case 2:
                    dbQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPT);
                    break;
                case 4:
                    dbQuestion.setQuestionStatus(Constants.SKIPPED);
                    break;
            }


            AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().update(dbQuestion);
        }
    }

    /**
     * Expects the payload under "data", with "questions", "quizes", "customerId", "edition" and
     * "productKey" present. Any failure stops the restore where it happened and is reported as a
     * failed restore; rows already written stay.
     */
    @Override
    protected void setRestoreData(String data) {

        try {

            // The customer id, edition and product key reads keep no values. They only make the
            // restore fail before anything is written when those keys are missing or of the wrong
            // type.
            JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
            JSONArray questionsArray = jsonObject.getJSONArray("questions");
            jsonObject.getInt("customerId");
            jsonObject.getString("edition");

            JSONArray quizArray = jsonObject.getJSONArray("quizes");
            jsonObject.getString("productKey");
            // Quizzes are restored before the top-level questions, so for the same question id the
            // status in "questions" wins over the status that came from a quiz list. The exception
            // is a top-level status of 0, which the switch below ignores, so the quiz-derived
            // status stays.
            restoreQuizes(quizArray);

            for (int i = 0; i < questionsArray.length(); i++) {

                // A non-object entry throws ClassCastException, which the outer catch turns into a
                // failed restore.
                JSONObject obj = (JSONObject) questionsArray.get(i);

                int questionId = obj.getInt("questionId");
                int status = obj.getInt("status");

                DBQuestion dbQuestion = AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().getQuestion(questionId, title.getTitleId());

                if (dbQuestion == null) {

                    DBQuestion newQuestion = new DBQuestion();
                    newQuestion.setQuestionId(questionId);
                    newQuestion.setTitleId(title.getTitleId());

                    // Bookmarks are taken only from the top-level entry, where 1 means bookmarked.
                    boolean isBookMark = obj.getInt("isBookmarked") == 1;
                    newQuestion.setBookmark(isBookMark);
                    // Statuses other than 1 to 4 are not applied, so a new row keeps its
                    // default status and an existing row keeps its current one.
                    switch (status) {
                        case 1:
                            newQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER);
                            break;

                        case 2:
                            newQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPT);
                            break;

                        case 3:
                            newQuestion.setQuestionStatus(Constants.ATTEMPTED_WRONG_ANSWER);
                            break;

                        case 4:
                            newQuestion.setQuestionStatus(Constants.SKIPPED);
                            break;
                    }
                    // The answer key is required. getBackupData always writes it, using "" for no
                    // answer.
                    String ans = obj.getString("answer");
                    newQuestion.setUserAnswer(ans);

                    // replace removes every "Z", not only a trailing one.
                    String dateTime = obj.getString("dateTime").replace("Z", "");
                    newQuestion.setTimeStamp(dateTime);
                    AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().insert(newQuestion);
                } else {
                    boolean isBookMark = obj.getInt("isBookmarked") == 1;
                    dbQuestion.setBookmark(isBookMark);
                    switch (status) {
                        case 1:
                            dbQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER);
                            break;

                        case 2:
                            dbQuestion.setQuestionStatus(Constants.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPT);
                            break;

                        case 3:
                            dbQuestion.setQuestionStatus(Constants.ATTEMPTED_WRONG_ANSWER);
                            break;

                        case 4:
                            dbQuestion.setQuestionStatus(Constants.SKIPPED);
                            break;
                    }
                    String ans = obj.getString("answer");
                    dbQuestion.setUserAnswer(ans);

                    AppDatabase.getInstance(ConstellationApplication.getAppContext()).questionDao().update(dbQuestion);
                }

                // The notes key is required for every question entry.
                JSONArray notesArray = obj.getJSONArray("notes");
                // The list is read once, before any insert in the loop below. If a question had no
                // notes and two arrive, both take the insert branch.
                List<DBNote> dbNotesList = AppDatabase.getInstance(ConstellationApplication.getAppContext()).notesDao().getQuestionNote(questionId);
                for (int j = 0; j < notesArray.length(); j++) {
                    JSONObject notesObject = (JSONObject) notesArray.get(j);
                    // 1 is an Ask an Expert note, 0 a bookmark note (notesFrom 2).
                    int notesFrom = notesObject.getInt("isAskAnExpertOrBookmark") == 1 ? Constants.NOTES_FROM_ASK_AN_EXPERT : Constants.NOTES_FROM_BOOKMARK;
                    // A question with no note yet gets the incoming notes inserted; one with notes
                    // goes to the update branch.
                    if (!dbNotesList.isEmpty()) {
                        for (DBNote notes1 : dbNotesList) {

                            // Each incoming note is written only to the existing note of its
                            // kind, as a question holds at most one note of each kind.
                            if (notes1.getNotesFrom() != notesFrom) {
                                continue;
                            }
                            String notesPath = saveTextNotes(notesObject.getString("notesText"), notes1.getNotesFrom());
                            notes1.setNoteData(notesPath);
                            AppDatabase.getInstance(ConstellationApplication.getAppContext()).notesDao().updateNotes(notes1);
                        }
                    } else {
                        DBNote notes = new DBNote();
                        // The incoming note id becomes the row's id.
                        notes.setNoteId(notesObject.getInt("notesId"));
                        notes.setNotesFrom(notesFrom);
                        String notesPath = saveTextNotes(notesObject.getString("notesText"), notes.getNotesFrom());
                        notes.setNoteData(notesPath);
                        String dateTime = notesObject.getString("dateTime").replace("Z", "");
                        notes.setTimeStamp(dateTime);
                        notes.setQuestionId(questionId);

                        AppDatabase.getInstance(ConstellationApplication.getAppContext()).notesDao().insert(notes);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, checked or not, is rethrown unchecked, so the override needs no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String getBackupUrl() {
        return "https://backup.example/api/studentreports";
    }

    @Override
    protected String getRestoreUrl() {
        return "https://backup.example/api/studentreport?productKey=" + this.activity.getString(R.string.product_key_name) + "&customerId=" + PrefUtils.getSkyscapeCustomerId() + "&inAppProductId=" + getInAppProductId();
    }

    @Override
    protected String getCheckBackupUrl() {
        return "https://backup.example/api/studentreport/available?productKey=" + this.activity.getString(R.string.product_key_name) + "&customerId=" + PrefUtils.getSkyscapeCustomerId() + "&inAppProductId=" + getInAppProductId();
    }

    @Override
    public void backup() {

        new ConnectionDetector.IsConnectedToInternet(activity, new ConnectionDetector.InternetAccessCheck() {
            @Override
            public void hasInternetAccess(boolean hasAccess) {
                // The customer id equals "anonymous" when no account is linked. It is read before
                // the activity check.
                String customerId = PrefUtils.getSkyscapeCustomerId();
                if (null == activity || activity.isDestroyed()) {
                    return;
                }
                if (!hasAccess && showDialog) {
                    noConnectionDialog = DialogUtils.getOneButtonDialog(activity, "No Connection", NoInternetMessage, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            });
                    noConnectionDialog.show();
                } else if (customerId.equals("anonymous") && showDialog)
                {
                    // Offers sign-in. Continue replaces the fragment container's content with a
                    // LoginFragment and adds it to the back stack. Cancel only dismisses the
                    // dialog.
                    signInDialog = DialogUtils.getTwoButtonDialog(activity, "Sign In Required", LinkAccountBackupMessage,
                            "Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Bundle arguments = new Bundle();
                                    arguments.putBoolean("isVoucherRedeemAttempted", false);
                                    Fragment loginFragment = new LoginFragment();
                                    loginFragment.setArguments(arguments);
                                    // The sign-in path needs an AppCompatActivity whose layout has
                                    // R.id.fragment_container; any other Activity fails this cast.
                                    AppCompatActivity app = (AppCompatActivity) activity;
                                    FragmentManager manager = app.getSupportFragmentManager();
                                    FragmentTransaction ft = manager.beginTransaction();
                                    ft.replace(R.id.fragment_container, loginFragment, "LoginFragment").addToBackStack(null).commit();
                                }
                            }, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    signInDialog.show();

                }

                else if (isBackupInProgress()) {
                    if (showDialog) {
                        setBackupProcessDialog(true);
                    }
                } else {

                    // On a connection that is not Wi-Fi, the upload waits for confirmation. This
                    // prompt is not gated by showDialog, so an automatic backup on mobile data
                    // also asks first.
                    if (ConnectionDetector.isConnected() && !ConnectionDetector.isConnectedToWifi()
                            && !customerId.equals("anonymous")) {
                        mobileDataDialog = DialogUtils.getTwoButtonDialog(activity, activity.getString(R.string.app_name), "Would you like to backup your data.", "Continue",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The qualified super call reaches BackupManager's
                                        // backup(). Calling backup() here would rerun this
                                        // override and its connection check.
                                        ConstellationBackupManager.super.backup();
                                    }
                                }, "No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        mobileDataDialog.show();
                    }
                    else if(customerId.equals("anonymous"))
                    {
                        // Anonymous users are never backed up
                    }
                    else {
                        ConstellationBackupManager.super.backup();
                    }
                }
            }
        }, showDialog).execute();
    }

    @Override
    public void restore() {
        new ConnectionDetector.IsConnectedToInternet(activity, new ConnectionDetector.InternetAccessCheck() {
            @Override
            public void hasInternetAccess(boolean hasAccess) {

                String customerId = PrefUtils.getSkyscapeCustomerId();
                if (null == activity || activity.isDestroyed()) {
                    return;
                }
                if (!hasAccess && showDialog) {

                    noConnectionDialog = DialogUtils.getOneButtonDialog(activity, "No Connection", NoInternetMessage, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            });
                    noConnectionDialog.show();

                } else if (customerId.equals("anonymous") && showDialog) {

                    signInDialog = DialogUtils.getTwoButtonDialog(activity, "Sign In Required", LinkAccountRestoreMessage,
                            "Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Bundle arguments = new Bundle();
                                    arguments.putBoolean("isVoucherRedeemAttempted", false);
                                    Fragment loginFragment = new LoginFragment();
                                    loginFragment.setArguments(arguments);
                                    AppCompatActivity app = (AppCompatActivity) activity;
                                    FragmentManager manager = app.getSupportFragmentManager();
                                    FragmentTransaction ft = manager.beginTransaction();
                                    ft.replace(R.id.fragment_container, loginFragment, "LoginFragment").addToBackStack(null).commit();
                                }
                            }, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    signInDialog.show();

                } else if (isRestoreInProgress()) {

                    if (showDialog) {
                        setRestoreProcessDialog(true);
                    }
                } else if (!customerId.equals("anonymous")) {
                    ConstellationBackupManager.super.restore();
                }
            }
        }, showDialog).execute();
    }

    @Override
    public void checkBackupOnServer() {
        super.checkBackupOnServer();
    }

    /**
     * Starts a silent backup when the database changed after the last backup. For example, stamps
     * "5000" and "4000" back up, and equal stamps do not. An empty stamp counts as 0, so two empty
     * stamps never trigger a backup. A non-numeric stamp throws NumberFormatException.
     */
    public void checkAutoBackup() {

        String backupDbUpdateStamp = getDbUpdateDateTimeStamp();
        String backupDateTimeStamp = getBackupDateTimeStamp();
        long dbUpdateTimeStamp = 0;
        if(!backupDbUpdateStamp.isEmpty()) {
            dbUpdateTimeStamp= Long.parseLong(backupDbUpdateStamp);
        }
        long backupTimeStamp = 0;
        if(!backupDateTimeStamp.isEmpty()){
            backupTimeStamp =Long.parseLong(backupDateTimeStamp);
        }
        // The condition is false when a backup check or a restore is in progress.
        if (dbUpdateTimeStamp > backupTimeStamp  && (!isCheckBackupInProgress() && !isRestoreInProgress())) {
            // Both flags are set before backup() because its callback reads showDialog. showDialog
            // stays false afterwards until setShowDialog or a user-confirmed restore turns it back
            // on.
            setAutoSync(true);
            setShowDialog(false);
            backup();
        }
    }

    /**
     * Sets whether backup() and restore() show their connection, sign-in and progress prompts.
     */
    public void setShowDialog(boolean value){
        showDialog = value;
    }

    /**
     * Must be called before any backup, restore or URL method, since each of them reads this
     * Title.
     */
    public void setTitle(Title title) {
        this.title = title;
    }
}
