/*
 * Shows one plain-text note for a given title in a dialog, keeps it as a .txt file in a notes
 * directory, and records it as a DBNote row in the app database. onCreateView reads the title from
 * the arguments, wires the buttons and editor, then createOrLoadNotes fills the editor from any
 * existing file. The notesChanged and noteExists flags decide what Cancel, Save and Delete do.
 * Saving writes the file, then inserts or updates a row keyed either by question index and source
 * (nonzero "notes_from") or by topic title (zero or absent). Deleting removes both file and row,
 * and onDismiss removes the file if only whitespace is left in it.
 */
package com.telbeza.constellation.ui.topic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Class to support open and save notes functionality on notes popup.
 * 
 */
public class NotesPopUpFragment extends DialogFragment {

	/**
	 * Built in createOrLoadNotes as notesDirPath + separator + title + ".txt"; every file and
	 * database step reads this path.
	 */
	private String notesFilePath;
	private String notesDirPath;
	private Context mContext;
	private EditText edNotesData;
	private String mNotesTitle;
	private ImageButton btnCancel, btnSave, btnDelete;
	/**
	 * Set to true once the editor holds non-blank text and never reset, so clearing the text after
	 * typing still counts as a change.
	 */
	private boolean notesChanged;
	/**
	 * Reflects only whether the file existed when the popup loaded; saving or deleting does not
	 * update it.
	 */
	private boolean noteExists;
	private TextView tvNotesHeading;
	private String notesText;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Removes the window title bar; the layout shows the title in tvNotesHeading instead.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back press and outside touches do not close the popup, so it closes only through the
		// button handlers below.
		this.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_notes, container, false);
		// The application context is used for file reads and toasts, so neither depends on the
		// dialog's own lifetime.
		mContext = getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		if (bundle != null) {
			mNotesTitle = bundle.getString("notes_title");
		}

		btnCancel = (ImageButton) view.findViewById(R.id.btn_close);

		btnSave = (ImageButton) view.findViewById(R.id.btn_save);

		btnDelete = (ImageButton) view.findViewById(R.id.btn_delete);

		edNotesData = (EditText) view.findViewById(R.id.tv_notes_date);

		tvNotesHeading = (TextView) view.findViewById(R.id.tv_note_heading);

		notesText = "";

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// A warning appears only for typed text with no existing file; edits to an
				// existing note are dropped without a prompt.
				if (notesChanged && !noteExists) {
					openSaveNotesWarningDialog();
				} else {
					dismiss();
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// Opening an existing non-blank note already sets notesChanged, because loading
				// runs through the text watcher, so Save works even without edits.
				if (notesChanged) {
					saveNotesFile();
					dismiss();
				} else {
					DialogUtils
							.showAlertDialog(
									getActivity(),
									getResources().getString(R.string.app_name),
									"No Note to save. Please add some text.");
				}
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// Both flags are required; an existing file with blank content leaves notesChanged
				// false until the user types, so Delete shows the message instead.
				if (notesChanged && noteExists) {
					openDeleteWarningDialog();
				} else {
					DialogUtils
							.showAlertDialog(
									getActivity(),
									getResources().getString(R.string.app_name),
									"No Note to delete. Please Create a Note.");
				}
			}
		});

		tvNotesHeading.setText(mNotesTitle);

		edNotesData.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-blank text sets the flag, so whitespace alone never enables Save.
				if (edNotesData.getText().toString().trim().length() > 0) {
					notesChanged = true;
				}
			}
		});

		// Runs after the watcher is attached, so loading a non-blank note passes through
		// afterTextChanged and sets notesChanged.
		createOrLoadNotes();
		return view;
	}

	/**
	 * Method to create the notes directory if it doesn't exist and load the
	 * existing note, if any.
	 */
	private void createOrLoadNotes() {
		String productUID = getResources().getString(R.string.productUUID);
		this.notesDirPath = TitleSchemaHelper.getNotesStorePath(mContext,
				productUID);
		File fNotesStorePath = new File(notesDirPath);
		// Creates the notes directory on first use, so the later FileWriter has a parent directory
		// to write into.
		if (!fNotesStorePath.exists()) {
			TitleSchemaHelper.createNotesStorePath(mContext, productUID);
		}
		this.notesFilePath = notesDirPath + File.separator + mNotesTitle
				+ ".txt";
		File f = new File(notesFilePath);
		// If the read fails, notesText keeps the empty string set earlier and noteExists keeps its
		// default of false.
		try {
			if (f.exists()) {
				notesText = FileUtils.readFile(mContext, notesFilePath);
				noteExists = true;
			} else {
				notesText = "";
				noteExists = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		edNotesData.setText(notesText);
	}

	/**
	 * Method to delete note file
	 */
	private void deleteNotesFile() {
		File file = new File(notesFilePath);
		if (file.exists()) {
			// The database row is deleted whatever delete() returns; nothing happens at all if the
			// file is already gone.
			file.delete();
			// A nonzero source selects the question note found by question_index and source;
			// otherwise the topic note found by title is deleted.
			if (getArguments().getInt("notes_from", 0) != 0) {
				AppDatabase
						.getInstance(getActivity())
						.notesDao()
						.delete(AppDatabase
								.getInstance(getActivity())
								.notesDao()
								.getQuestionNotesEntry(
										getArguments().getInt(
												"question_index"),
										getArguments().getInt(
												"notes_from",
												0)));
			} else {
				AppDatabase
						.getInstance(getActivity())
						.notesDao()
						.delete(AppDatabase.getInstance(getActivity())
								.notesDao().getTopicNotesEntry(mNotesTitle));
			}
		}
	}

	/**
	 * Method on save button click of Notes popup.
	 */
	private void saveNotesFile() {
		String notesData = edNotesData.getText().toString();
		// Saving blank text becomes a deletion and returns before any toast, so no save message
		// appears.
		if (notesData.trim().length() == 0) {
			deleteNotesFile();
			return;
		}
		String saveStatus;
		File f = new File(notesFilePath);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			// The single-argument FileWriter overwrites the file, so it ends up holding exactly
			// the current text; try-with-resources closes it even if writing fails.
			try (FileWriter fWriter = new FileWriter(notesFilePath)) {
				fWriter.write(notesData);
				fWriter.flush();
			}
			saveStatus = getResources().getString(R.string.save_success);
		} catch (IOException e) {
			saveStatus = getResources().getString(R.string.save_error);
			showToast(saveStatus);
			return;
		}
		showToast(saveStatus);

		// Update database
		DBNote note = new DBNote();
		// The row stores the file path, not the note text.
		note.setNoteData(notesFilePath);
		note.setTimeStamp(DateUtils.getCurrentDateInUTC());

		if (getArguments().getInt("notes_from", 0) != 0) {

			// Any other nonzero source matches no case, so neither setter runs before the lookup
			// below.
			switch (getArguments().getInt("notes_from")) {

			case Constants.NOTES_FROM_ASK_AN_EXPERT:
				note.setQuestionId(getArguments().getInt(
						"question_index"));
				note.setNotesFrom(Constants.NOTES_FROM_ASK_AN_EXPERT);
				break;

			case Constants.NOTES_FROM_BOOKMARK:
				note.setQuestionId(getArguments().getInt(
						"question_index"));
				note.setNotesFrom(Constants.NOTES_FROM_BOOKMARK);
				break;

			}

			// A result of 0 means no row exists yet and one is inserted; any other value is that
			// row's id, copied into the note so updateNotes replaces it.
			int notesSelectedId = AppDatabase
					.getInstance(getActivity())
					.notesDao()
					.getQuestionNotesEntry(
							note.getQuestionId(),
							getArguments().getInt(
									"notes_from"));
			if (notesSelectedId == 0) {
				AppDatabase.getInstance(getActivity()).notesDao().insert(note);
			} else {
				note.setNoteId(notesSelectedId);
				AppDatabase.getInstance(getActivity()).notesDao()
						.updateNotes(note);
			}

		} else {
			// Topic notes link to the topic row found by title, and the existing note is looked up
			// by the same title.
			note.setTopicId(AppDatabase.getInstance(getActivity()).topicDao()
					.getTopicEntryRow(mNotesTitle));

			if (AppDatabase.getInstance(getActivity()).notesDao()
					.getTopicNotesEntry(mNotesTitle) == 0) {
				AppDatabase.getInstance(getActivity()).notesDao().insert(note);
			} else {
				note.setNoteId(AppDatabase.getInstance(getActivity())
						.notesDao().getTopicNotesEntry(mNotesTitle));
				AppDatabase.getInstance(getActivity()).notesDao()
						.updateNotes(note);

			}
		}
		// Only a source value of 1 opens the email, and only after the file and row are written.
		if (getArguments().getInt("notes_from") == 1) {
			openEmailToAskExpertWithNotesData(notesData);
		}

	}

	/**
	 * Method to show a short Toast message.
	 * 
	 * @param saveStatus
	 */
	private void showToast(String saveStatus) {
		// Uses the application context, so the toast is not tied to the dialog that is dismissed
		// right after saving.
		Toast.makeText(mContext, saveStatus, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Method on delete button click of Notes popup.
	 */
	private void openDeleteWarningDialog() {
		AlertDialog twoButtonDialog = DialogUtils.getTwoButtonDialog(
				getActivity(), getResources().getString(R.string.app_name),
				String.format(
						getResources().getString(R.string.delete_notes_description),
						mNotesTitle), "Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes deletes and then closes the notes popup; No closes only this
						// confirmation dialog.
						deleteNotesFile();
						dismiss();
					}
				}, "No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		twoButtonDialog.show();
	}

	/**
	 * Method to warn about unsaved changes when closing the Notes popup.
	 */
	private void openSaveNotesWarningDialog() {
		AlertDialog twoButtonDialog = DialogUtils.getTwoButtonDialog(
				getActivity(), getResources().getString(R.string.app_name),
				getResources().getString(R.string.save_notes_description),
				"Save", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Save stores the text and closes; Discard closes without writing, and
						// this path runs only when no file existed, so nothing is kept.
						saveNotesFile();
						dismiss();
					}
				}, "Discard", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				});
		twoButtonDialog.show();
	}

	/**
	 * Method to hide the softInput keyboard from notes popup.
	 */
	private void hideSoftKeyboard() {
		View focusView = getActivity().getCurrentFocus();
		if (focusView != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(focusView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Runs even when no view had focus, so the editor never keeps focus after a button press.
		edNotesData.clearFocus();
	}

	/**
	 * Method to launch Email client with prefilled details.
	 * 
	 * @param notesData
	 */
	private void openEmailToAskExpertWithNotesData(String notesData) {
		Intent in = new Intent(android.content.Intent.ACTION_SENDTO);
		// SENDTO with mailto: data narrows the activity query below to apps that handle email.
		in.setData(Uri.parse("mailto:"));
		String[] to = new String[] { getResources().getString(
				R.string.ask_expert_email_id) };
		in.putExtra(Intent.EXTRA_EMAIL, to);

		String titleName = getArguments().getString(
				"Title Name");
		int questionId = getArguments().getInt("question_index");
		String subject = String.format(
				getResources().getString(R.string.ask_expert_email_subject),
				titleName, questionId);

		in.putExtra(Intent.EXTRA_SUBJECT, subject);

		String productId = getArguments().getString("Product Id");
		// The body is the formatted link, a blank line, then the note text.
		String mailBody = String.format(
				getResources().getString(R.string.ask_expert_tutor_link),
				productId, questionId)+"\n\n"+notesData;

		in.putExtra(Intent.EXTRA_TEXT, mailBody);

		final PackageManager pm = getActivity().getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(in, 0);
		// With no matching app, an alert asks the user to install an email client.
		if (matches.size() == 0)
			new AlertDialog.Builder(getActivity())
					.setTitle(
							getResources().getString(
									R.string.shortName))
					.setMessage(
							getResources().getString(
									R.string.install_email_client))
					.setPositiveButton("OK", null).show();
		else {
			String className = matches.get(0).activityInfo.name;
			String packageName = matches.get(0).activityInfo.packageName;
			// The first match is targeted explicitly, and the action switches to ACTION_SEND,
			// which carries the recipient, subject and body extras.
			in.setAction(Intent.ACTION_SEND);
			ComponentName email = new ComponentName(packageName, className);
			in.setComponent(email);
			startActivity(in);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Runs on every dismiss path; a file holding only whitespace is deleted here, but its
		// database row is not touched.
		if (FileUtils.checkIfExist(notesFilePath)) {
			File file = new File(notesDirPath+File.separator+mNotesTitle+".txt");
			try {
				if(file.exists()){
					notesText = FileUtils.readFile(mContext, notesFilePath);
					if(notesText.trim().length() == 0 || notesText.isEmpty()){
						file.delete();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
