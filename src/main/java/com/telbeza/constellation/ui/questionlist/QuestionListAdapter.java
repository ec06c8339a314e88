/*
 * Displays a list of integer question ids as grid cells, each showing the id and coloured by the
 * status stored for that question under one title. Each bind looks up the row through
 * AppDatabase's question DAO by the (question id, title id) pair and maps its status to a colour
 * resource. A tap passes the cell's id, not its position, to the listener registered through
 * setOnItemClickListener, so that listener must be set before the user can tap a cell.
 */
package com.telbeza.constellation.ui.questionlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBQuestion;

import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionIndexViewHolder> {

    private final Context mContext;
    /**
     * The caller's list reference is stored as is, so later changes to it appear only when cells
     * are rebound; the adapter never calls any notify method.
     */
    private final List<Integer> mQuestions;
    public interface OnItemClickListener {
        void onItemClick(int item);
    }
    /**
     * Used with each question id in the DAO lookup, because a question id alone does not select a
     * row.
     */
    private int mTitleId;
    private OnItemClickListener onItemClickListener;


    public QuestionListAdapter(Context context, List<Integer> questions, int titleId) {
        this.mContext = context;
        this.mQuestions = questions;
        this.mTitleId = titleId;
    }

    @NonNull
    @Override
    public QuestionIndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.question_number_grid_item, parent, false);
        return new QuestionIndexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionIndexViewHolder holder, int position) {
        // Position indexes the list, and the value there is the id shown. For example, with [4, 9,
        // 12], position 1 shows "9" and a tap reports 9.
        int questionIndex = mQuestions.get(position);
        holder.tvQuestion.setText(String.valueOf(questionIndex));
        setQuestionIdColorBasedOnStatus(holder.tvQuestion, questionIndex);
        // The listener is set again on every bind because holders are recycled. The field is read
        // at click time, so a listener registered after binding still receives the tap.
        holder.tvQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(questionIndex);
            }
        });
    }

    /**
     * One database query runs per bind. A status outside 0–7 sets no colour, so a recycled cell
     * keeps the colour of whatever it last showed.
     */
    private void setQuestionIdColorBasedOnStatus(TextView tvQuestion, int questionId) {
        DBQuestion question = AppDatabase.getInstance(mContext)
                .questionDao().getQuestion(questionId, mTitleId);
        if(question != null) {
            switch (question.getQuestionStatus()) {
                case 0: // Unattempted
                    tvQuestion.setTextColor(mContext.getResources().getColor(R.color.Unattempted));
                    break;
                case 1: // Correct First
                    tvQuestion.setTextColor(mContext.getResources().getColor(R.color.Correct));
                    break;
                case 2: // Correct Multiple
                    tvQuestion.setTextColor(mContext.getResources().getColor(R.color.CorrectMultiple));
                    break;
                case 3: // Incorrect
                    tvQuestion.setTextColor(mContext.getResources().getColor(R.color.Incorrect));
                    break;
                case 4: // Skipped
                    tvQuestion.setTextColor(mContext.getResources().getColor(R.color.Skipped));
                    break;
                case 5: // Temporary Correct
                    tvQuestion.setTextColor(mContext.getResources().getColor(R.color.TemporaryCorrect));
                    break;
                case 6: //Temporary Incorrect
                    tvQuestion.setTextColor(mContext.getResources().getColor(R.color.TemporaryIncorrect));
                    break;
                // Status 7 shares the Skipped colour.
                case 7:
                    tvQuestion.setTextColor(mContext.getResources().getColor(R.color.Skipped));
                    break;
            }
        }
        else {
            // A question with no stored row is coloured as Unattempted.
            tvQuestion.setTextColor(mContext.getResources().getColor(R.color.Unattempted));
        }


    }

    @Override
    public int getItemCount() {
        return mQuestions.size();
    }

    static class QuestionIndexViewHolder extends RecyclerView.ViewHolder {

        private TextView tvQuestion;

        QuestionIndexViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder, and each rebind reuses it.
            tvQuestion = itemView.findViewById(R.id.tv_question);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Replaces any earlier listener, and all cells use the new one on their next tap.
        this.onItemClickListener = onItemClickListener;
    }
}
