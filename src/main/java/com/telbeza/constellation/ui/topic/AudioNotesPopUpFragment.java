/*
 * Records, plays back and deletes one audio note for the title passed in the arguments under
 * "notes_title", stored as an .m4a file in a notes directory derived from the productUUID string
 * resource. The flags mIsRecording and mIsPlaying, together with one shared Timer, decide which
 * buttons are enabled and drive the elapsed-time label. When the dialog is dismissed, the note is
 * saved to the database: if the file exists, a row linking its path to the topic is inserted or
 * updated. Views must be bound in onCreateView before createOrLoadNotes and setButtonActions run,
 * because both use the buttons.
 */
package com.telbeza.constellation.ui.topic;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBNote;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.DateUtils;
import com.telbeza.constellation.util.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A non-cancelable dialog whose Cancel and Done buttons, or a denied microphone permission, are
 * the ways it closes; whichever is used, onDismiss writes the database row.
 */
public class AudioNotesPopUpFragment extends DialogFragment {

    private ImageButton mCancelBtn;
    private ImageButton mDoneBtn;
    private ImageButton mPlayBtn;
    private ImageButton mRecordBtn;
    private ImageButton mDeleteBtn;
    private TextView mAudioNoteHeading;
    private TextView mPlayOrRecordTime;

    private MediaRecorder mAudioRecorder;
    private MediaPlayer mMediaPlayer;

    /**
     * Captured in onAttach and used for the storage path and for Toasts.
     */
    private Context mContext;
    /**
     * Shared by recording and playback; a new instance is created on each start and cancelled on
     * each stop, so the stop paths assume it is non-null.
     */
    private Timer timer;

    private String notesTitle;
    private String audioNotesDirPath;
    /**
     * Built as directory + separator + notesTitle + ".m4a"; the same path is the recorder output,
     * the player source and the path stored in the database.
     */
    private String audioNotesFilePath;

    /**
     * Wall-clock start times in milliseconds, which the timer tasks subtract from the current time
     * to show elapsed seconds.
     */
    private long mRecordingStartTime;
    private long mPlayerStartTime;
    private boolean mIsRecording = false;
    private boolean mIsPlaying = false;
    private boolean audioNoteExists;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission answer arrives in onRequestPermissionsResult, which closes the dialog on
        // denial. setCancelable(false) also stops the back key from closing the dialog.
        checkForRecordAudioPermission();
        // Make sure that dialog cannot be dismissed when user taps outside
        this.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_audio_notes, container, false);
        Bundle bundle = getArguments();
        // Without arguments notesTitle stays null, and string concatenation then makes the file
        // name "null.m4a".
        if (bundle != null)
            notesTitle = bundle.getString("notes_title");

        mCancelBtn = view.findViewById(R.id.btn_close);
        mDoneBtn = view.findViewById(R.id.btn_save);
        mPlayBtn = view.findViewById(R.id.btn_play);
        mRecordBtn = view.findViewById(R.id.btn_record);
        mDeleteBtn = view.findViewById(R.id.btn_delete);
        mPlayOrRecordTime = view.findViewById(R.id.txt_time);

        mAudioNoteHeading = view.findViewById(R.id.tv_note_heading);
        mAudioNoteHeading.setText(notesTitle);
        mAudioNoteHeading.setAllCaps(true);

        // Starts with play and delete disabled; this must run before createOrLoadNotes, which
        // re-enables them when a saved file already exists.
        disablePlayDeleteAndDoneButtons();

        createOrLoadNotes();
        setButtonActions();
        return view;
    }

    private void createOrLoadNotes() {
        try {
            String productUUID = getResources().getString(R.string.productUUID);
            // Creates the notes directory if it is missing, so the recorder has somewhere to
            // write.
            audioNotesDirPath = TitleSchemaHelper.getNotesStorePath(mContext,productUUID);
            File audioDir = new File(audioNotesDirPath);
            if(!audioDir.exists()) {
                TitleSchemaHelper.createNotesStorePath(mContext,productUUID);
            }

            audioNotesFilePath = audioNotesDirPath + File.separator + notesTitle +".m4a";

            // Check if audio file exists or not.
            File audioFile = new File(audioNotesFilePath);
            // An existing note enables play, delete, record and Done, so the user can replay or
            // replace it at once.
            if(audioFile.exists()) {
                audioNoteExists = true;
                mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24px));
                mIsPlaying = false;
                enablePlayDeleteAndDoneButtons();
                enableRecordDeleteAndDoneButtons();
            } else {
                audioNoteExists = false;
            }

            // If setDataSource or prepare throws IOException, it is only logged and the unprepared
            // instance stays in mMediaPlayer; the play button builds its own player, and this one
            // is released in onDismiss.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(audioNotesFilePath);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setButtonActions() {
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked on every tap; if it is not granted, the tap asks for it
                // again instead of recording.
                if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED) {
                    if (!mIsRecording) {
                        // A cancelled java.util.Timer cannot schedule again, so each recording
                        // needs a new one.
                        timer = new Timer();
                        mAudioRecorder = new MediaRecorder();
                        // MediaRecorder needs source, then format, then encoder and output file,
                        // all before prepare. Recording to the same path replaces any earlier
                        // note.
                        mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        mAudioRecorder.setOutputFile(audioNotesFilePath);

                        try {
                            mAudioRecorder.prepare();
                            mAudioRecorder.start();
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                            mAudioRecorder.release();
                            mAudioRecorder = null;
                            timer.cancel();
                            return;
                        }
                        // Play and delete are locked while recording; Done keeps its current
                        // visibility.
                        disablePlayDeleteAndDoneButtons();
                        mRecordBtn.setColorFilter(getResources().getColor(R.color.Red));
                        mIsRecording = true;
                        mRecordingStartTime = System.currentTimeMillis();
                        // Ticks immediately and then every 1000 ms to refresh the label.
                        timer.schedule(new recordingTimerTask(), 0, 1000);
                        Toast.makeText(mContext, getResources().getString(R.string.start_audio_record), Toast.LENGTH_SHORT).show();
                    } else {
                        // A second tap on the record button stops recording and re-enables play,
                        // delete and Done.
                        stopRecording();
                        Toast.makeText(mContext, getResources().getString(R.string.stop_audio_record), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    checkForRecordAudioPermission();
                }
            }

            // Runs on the Timer's background thread, so it posts to the UI thread to touch views,
            // and skips the update once the fragment has no activity.
            class recordingTimerTask extends TimerTask {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsRecording) {
                                    // For example, 125,400 ms since start gives 125 s, which is 2
                                    // minutes and 5 seconds, shown as "02:05".
                                    int elapsedTime = (int) ((System.currentTimeMillis() - mRecordingStartTime) / 1000);
                                    int minutes = elapsedTime / 60;
                                    int seconds = elapsedTime % 60;
                                    mPlayOrRecordTime.setText(String.format("%02d:%02d", minutes, seconds));
                                }
                            }
                        });
                    }
                }
            }
        });

        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes both the file and its database row; only play and delete are disabled
                // afterwards, so recording remains possible.
                deleteAudioFile();
                disablePlayDeleteAndDoneButtons();
                mPlayOrRecordTime.setText(String.format(Locale.getDefault(), "%02d:%02d", 0, 0));
                Toast.makeText(mContext, getResources().getString(R.string.delete_audio_record), Toast.LENGTH_SHORT).show();
            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException,
                    SecurityException, IllegalStateException {
                // Each start releases the old player and prepares a new one, so after a pause
                // playback restarts from the beginning and the label restarts at 00:00.
                if (!mIsPlaying) {
                    timer = new Timer();
                    if (mMediaPlayer != null)
                        mMediaPlayer.release();
                    mMediaPlayer = new MediaPlayer();
                    try {
                        mMediaPlayer.setDataSource(audioNotesFilePath);
                        mMediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        timer.cancel();
                        return;
                    }
                    mIsPlaying = true;
                    mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_stop_24px));
                    mMediaPlayer.start();
                    // Record and delete are locked while playing so the file is not replaced or
                    // removed under the player.
                    disableRecordDeleteAndDoneButtons();
                    mPlayerStartTime = System.currentTimeMillis();
                    timer.schedule(new playerTimerTask(), 0, 1000);
                    Toast.makeText(mContext, getResources().getString(R.string.play_audio_record), Toast.LENGTH_SHORT).show();

                } else {
                    mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24px));
                    mMediaPlayer.pause();
                    mIsPlaying = false;
                    enableRecordDeleteAndDoneButtons();
                    timer.cancel();
                    timer.purge();
                    Toast.makeText(mContext, getResources().getString(R.string.pause_audio_record), Toast.LENGTH_SHORT).show();
                }

                // The listener is attached to the current player on every tap, including pause
                // taps. On natural completion it resets the controls but leaves the label at its
                // last tick.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Reset the controls only while the fragment is still attached.
                        if (getContext() != null) {
                            mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24px));
                            mIsPlaying = false;
                            enableRecordDeleteAndDoneButtons();
                            timer.cancel();
                            timer.purge();
                        }
                    }
                });
            }

            // Same UI-thread hand-off as recordingTimerTask, measured from mPlayerStartTime.
            class playerTimerTask extends TimerTask {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsPlaying) {
                                    // For example, 61,900 ms gives 61 s, shown as "01:01".
                                    int playingLength = (int) ((System.currentTimeMillis() - mPlayerStartTime) / 1000);
                                    int minutes = playingLength / 60;
                                    int seconds = playingLength % 60;
                                    mPlayOrRecordTime.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
                                }
                            }
                        });
                    }
                }
            }
        });

        // While recording, Cancel stops and then asks whether to delete the new file; otherwise it
        // closes at once. onDismiss still saves any file that remains.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPlaying) {
                    stopAudio();
                }
                if (mIsRecording) {
                    stopRecording();
                    openDeleteWarningDialog();
                } else {
                    dismiss();
                }

            }
        });
        // While recording, Done stops and then asks Save or Discard; saving itself happens in
        // onDismiss.
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPlaying) {
                    stopAudio();
                }
                if (mIsRecording) {
                    stopRecording();
                    openSaveNotesWarningDialog();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Must only run while mIsRecording is true, since it uses mAudioRecorder and timer.
     * MediaRecorder.stop throws a RuntimeException if stopped right after start; that is logged,
     * and the finally block still releases the recorder.
     */
    private void stopRecording() {
        try {
            mAudioRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
        enablePlayDeleteAndDoneButtons();
        mRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_mic_24px));
        mRecordBtn.setColorFilter(getResources().getColor(R.color.Gray50));
        mIsRecording = false;
        timer.cancel();
        timer.purge();
    }

    /**
     * Uses stop rather than pause and resets the label to 00:00. Nothing happens once the fragment
     * is detached, because getResources would then fail.
     */
    private void stopAudio() {
        // Stop playback only while the fragment is still attached to a context
        if (getContext() != null) {
            mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24px));
            mMediaPlayer.stop();
            mIsPlaying = false;
            enableRecordDeleteAndDoneButtons();
            timer.cancel();
            timer.purge();
            mPlayOrRecordTime.setText("00:00");
        }
    }

    /**
     * The enable helpers also show Done; the disable helpers never hide it.
     */
    private void enablePlayDeleteAndDoneButtons() {
        mPlayBtn.setEnabled(true);
        mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24px));
        mPlayBtn.setColorFilter(getResources().getColor(R.color.Gray50));
        mDeleteBtn.setEnabled(true);
        mDeleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_delete_24px));
        mDeleteBtn.setColorFilter(getResources().getColor(R.color.Gray50));
        mDoneBtn.setVisibility(View.VISIBLE);
    }

    private void disablePlayDeleteAndDoneButtons() {
        mPlayBtn.setEnabled(false);
        mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24px));
        mPlayBtn.setColorFilter(getResources().getColor(R.color.product_detail_description_bg));
        mDeleteBtn.setEnabled(false);
        mDeleteBtn.setColorFilter(getResources().getColor(R.color.product_detail_description_bg));
    }

    private void enableRecordDeleteAndDoneButtons() {
        mRecordBtn.setEnabled(true);
        mRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_mic_24px));
        mRecordBtn.setColorFilter(getResources().getColor(R.color.Gray50));
        mDeleteBtn.setEnabled(true);
        mDeleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_delete_24px));
        mDeleteBtn.setColorFilter(getResources().getColor(R.color.Gray50));
        mDoneBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the mic icon for mic-off so the locked state is visible during playback.
     */
    private void disableRecordDeleteAndDoneButtons() {
        mRecordBtn.setEnabled(false);
        mRecordBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_mic_off_24px));
        mRecordBtn.setColorFilter(getResources().getColor(R.color.product_detail_description_bg));
        mDeleteBtn.setEnabled(false);
        mDeleteBtn.setColorFilter(getResources().getColor(R.color.product_detail_description_bg));
    }

    /**
     * The row to delete is looked up by notesTitle; both DAO calls run synchronously on the thread
     * that handled the click.
     */
    private void deleteAudioFile() {
        FileUtils.deleteFile(audioNotesFilePath);
        AppDatabase.getInstance(getActivity()).notesDao().delete(AppDatabase.getInstance(getActivity()).notesDao().
                getAudioNotesEntryRow(notesTitle));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Check if any audio is playing, stop it
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                stopAudio();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // After saving - update database here.
        boolean createFile = FileUtils.checkIfExist(audioNotesFilePath);

        // A lookup result of 0 means no row exists. For example, for title "Intro" with existing
        // row 7, noteId is set to 7 and updateNotes runs; otherwise insertAll adds a new row. The
        // topic id is also looked up by the same title.
        if (createFile) {
            DBNote notesTable = new DBNote();
            notesTable.setAudioFilepath(audioNotesFilePath);
            notesTable.setTopicId(AppDatabase.getInstance(getActivity()).topicDao().
                    getTopicEntryRow(notesTitle));
            notesTable.setTimeStamp(DateUtils.getCurrentDateInUTC());
            // If entry already exists then update it else add new entry into database
            if (AppDatabase.getInstance(getActivity()).notesDao().getAudioNotesEntryRow(notesTitle) == 0) {
                AppDatabase.getInstance(getActivity()).notesDao().insertAll(notesTable);
            } else {
                notesTable.setNoteId(AppDatabase.getInstance(getActivity()).notesDao().
                        getAudioNotesEntryRow(notesTitle));
                AppDatabase.getInstance(getActivity()).notesDao().updateNotes(notesTable);
            }
        }
    }

    /**
     * Uses the fragment's requestPermissions so the result is delivered to this fragment's
     * onRequestPermissionsResult.
     */
    private void checkForRecordAudioPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            // The request code must match the check in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    Constants.RECORD_AUDIO_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is ignored and the dialog
        // stays open.
        if (requestCode == Constants.RECORD_AUDIO_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // permission denied, dismiss the dialog
            this.dismiss();
        }
    }

    /**
     * Save only dismisses, because onDismiss records the existing file. Discard deletes the file
     * and row first, so onDismiss then finds nothing to save.
     */
    private void openSaveNotesWarningDialog() {

        DialogUtils.getTwoButtonDialog(getActivity(),
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.save_notes_description),
                        "Save",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Save notes, dismiss the dialog
                                dismiss();
                            }
                        },
                        "Discard",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // User doesn't want to save notes. Delete the created file
                                deleteAudioFile();
                                dismiss();
                            }
                        })
                .show();
    }

    /**
     * The note title is substituted into the message. "No" closes only this alert, leaving the
     * recorded file and the audio dialog in place.
     */
    private void openDeleteWarningDialog() {

        DialogUtils.getTwoButtonDialog(getActivity(),
                        getResources().getString(R.string.app_name),
                        String.format(getResources().getString(R.string.delete_notes_description), notesTitle),
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // dismiss the dialog and delete the file
                                deleteAudioFile();
                                dismiss();
                            }
                        },
                        "No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Dismiss the alert dialog
                                dialogInterface.dismiss();
                            }
                        })
                .show();
    }
}
