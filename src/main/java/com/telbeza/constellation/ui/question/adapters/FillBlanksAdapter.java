/*
 * Shows one text field per blank of a fill-in question and collects the typed answers; in
 * explanation mode it shows the stored answers instead. The row count equals the number of
 * question options. Each row's label comes from its position, and its unit is the option text
 * after the last underscore. Typing updates two stores: an ordered list read by getAnswers and by
 * the all-filled callback, and a SparseArray keyed by position read by getUserAnswers and the
 * explanation text. setOnOptionsSelectListener must run before any typing, and setShowExplanation
 * must run before binding in explanation mode.
 */
package com.telbeza.constellation.ui.question.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.models.Question;

import java.util.ArrayList;

/**
 * One row per blank. Option keys are "1", "2"… in numerical mode and "A", "B"… otherwise.
 */
public class FillBlanksAdapter extends RecyclerView.Adapter<FillBlanksAdapter.FillBlankViewHolder> {

    private Context context;
    private Question question;
    private String[] correctAnswers;
    private boolean showExplanation = false;
    private OnOptionsSelectListener onOptionsSelectListener;
    /**
     * Maps row position to the answer text. It is filled by typing or by setShowExplanation.
     */
    private SparseArray<String> userAnswers;
    private boolean isOptionChoiceNumerical = false;
    private String DBdata;

    private SparseArray<String> mSelectedOptionsMap;
    /**
     * Index equals row position; rows not yet typed in hold "".
     */
    private ArrayList<String> mSelectedOptionList;

    public FillBlanksAdapter(Context context, Question question, boolean isOptionChoiceNumerical) {
        this.context = context;
        this.question = question;
        // question.getAnswer() must be non-null here, or the split throws.
        this.correctAnswers = question.getAnswer().split(",");
        this.isOptionChoiceNumerical = isOptionChoiceNumerical;
        mSelectedOptionList = new ArrayList<String>();
        userAnswers = new SparseArray<>();
    }

    @NonNull
    @Override
    public FillBlankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fill_blanks_item, parent, false);
        return new FillBlankViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FillBlankViewHolder holder, int i) {

        String stem;
        if (isOptionChoiceNumerical) {
            int curPosition = holder.getAdapterPosition() + 1;
            holder.tvCount.setText(curPosition + ".)");
            // Keys start at "1" like the labels, e.g. position 0 shows "1.)" and reads key "1".
            stem = question.getOptions().get(String.valueOf(curPosition));
        } else {
            // Position 2 gives 'C', so the label reads "C.)" and the row looks up key "C".
            char curAlphabet = (char) ('A' + holder.getAdapterPosition());
            holder.tvCount.setText(curAlphabet + ".)");
            stem = question.getOptions().get(Character.toString((char) ('A' + holder.getAdapterPosition())));
        }
        if (stem != null) {
            // The unit is the text after the last underscore, so "weight_kg" shows "kg". With no
            // underscore, lastIndexOf returns -1 and the whole stem is shown.
            String unit = stem.substring(stem.lastIndexOf("_") + 1);
            holder.tvUnit.setText(unit);
        }
        // Adds slots up to the row's position. The watcher's set() needs a slot at the row's position.
        while (mSelectedOptionList.size() <= holder.getAdapterPosition())
            mSelectedOptionList.add("");
        if (showExplanation) {
            holder.edAnswerField.setVisibility(View.GONE);
            holder.tvAnswerResult.setVisibility(View.VISIBLE);
            // setShowExplanation stores keys 0..n-1 in order, so it must run before binding in
            // explanation mode. A question skipped without an answer shows nothing.
            holder.tvAnswerResult.setText(userAnswers.get(holder.getAdapterPosition()));
        } else {
            holder.edAnswerField.setVisibility(View.VISIBLE);
            holder.tvAnswerResult.setVisibility(View.GONE);
            // With more than one blank the hint is numbered from 1, for example "Type Blank 2
            // answer here".
            if (getItemCount() > 1)
                holder.edAnswerField.setHint("Type Blank " + (holder.getAdapterPosition() + 1) + " answer here");
            else
                holder.edAnswerField.setHint("Type answer here");
        }

        // The watcher reads holder.getAdapterPosition() when the text changes, not when the row is
        // bound. The value therefore follows the row's current position.
        holder.edAnswerField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mSelectedOptionList.set(holder.getAdapterPosition(), s.toString());
                userAnswers.put(holder.getAdapterPosition(), s.toString());
                // Every edit reports whether all blanks are now filled, so the listener may see
                // the same true or false many times in a row.
                onOptionsSelectListener.onAllOptionsSeleted(areAllOptionsSelected());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // afterTextChanged records the value in every case. This adds an earlier write
                // only for questions with more than one blank.
                if (question.getOptions().size() > 1)
                    userAnswers.put(holder.getAdapterPosition(), s.toString());

            }
        });
    }

    /**
     * Returns false until every row has been bound and has grown the list to the option count.
     * After that it also returns false if any entry is blank, so ["5", " "] gives false.
     */
    private boolean areAllOptionsSelected() {
        if (mSelectedOptionList.size() == question.getOptions().size()) {
            for (String option : mSelectedOptionList) {
                if (option.trim().length() == 0)
                    return false;
            }
            return true;
        } else
            return false;
    }

    @Override
    public int getItemCount() {
        return question.getOptions().size();
    }

    public String getAnswers() {
        // ArrayList.toString joins with ", " inside brackets, so ["5","10"] becomes "5, 10". Any
        // bracket inside an answer is removed as well.
        return mSelectedOptionList.toString().replace("[", "").replace("]", "");
    }

    private boolean checkForAllAnswersAttempted() {
        if (userAnswers.size() == question.getOptions().size()) {
            for (int i = 0; i < userAnswers.size(); i++) {
                if (userAnswers.get(i) == null || userAnswers.get(i).equals("")) {
                    return false;
                }
            }
            return true;
        } else
            return false;
    }

    public String getUserAnswers() {
        int sizeOfBlanks = question.getOptions().size();
        StringBuilder user_answer = new StringBuilder();
        // Reads positions 0 to n-1 in order. A position with no answer appends "null", because
        // StringBuilder writes a null String that way. For example {0:"Five", 1:"10"} gives "five,
        // 10" after lowercasing.
        for (int key = 0; key < sizeOfBlanks; key++)
            if (key != (sizeOfBlanks - 1)) {
                user_answer.append(userAnswers.get(key)).append(", ");
            } else {
                user_answer.append(userAnswers.get(key));
            }
        return user_answer.toString().toLowerCase();
    }

    public void setShowExplanation(boolean showExplanation, String userResult) {
        this.showExplanation = showExplanation;
        // Entries are written from index 0, overwriting earlier answers at those indices but
        // leaving higher ones. The adapter is not notified, so rows already bound keep their old
        // view until they are bound again.
        this.DBdata = userResult;

        // Splits on "," only, so "5, 10" gives "5" and " 10" with its leading space. A null result
        // (a skipped question) gives no answers.
        String[] userAnswerList = userResult == null ? new String[0] : userResult.split(",");

        for (int i = 0; i < userAnswerList.length; i++)
            userAnswers.put(i, userAnswerList[i]);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener onOptionsSelectListener) {
        this.onOptionsSelectListener = onOptionsSelectListener;
    }

    public interface OnOptionsSelectListener {
        void onAllOptionsSeleted(boolean allOptionsSelected);
    }

    class FillBlankViewHolder extends RecyclerView.ViewHolder {

        TextView tvAnswerResult, tvCount, tvUnit;
        EditText edAnswerField;

        FillBlankViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAnswerResult = itemView.findViewById(R.id.fill_blank_label_answer);
            tvCount = itemView.findViewById(R.id.answer_count);
            edAnswerField = itemView.findViewById(R.id.answer_field);
            tvUnit = itemView.findViewById(R.id.fill_blank_answer_unit);
        }
    }
}
