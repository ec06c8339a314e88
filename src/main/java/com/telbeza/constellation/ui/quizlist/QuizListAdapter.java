/*
 * Shows a title's quizzes as a two-section list, with a label row at position 0 for quizzes in
 * progress and a second label row at mSectionDivPos for completed ones. The backing list holds
 * only quizzes, so every adapter position for a quiz row is turned into a list index by
 * dataPosition, which skips the label rows above it. The caller must pass the list ordered
 * in-progress first, then completed, and pass sectionPos as the in-progress count plus one. A tap
 * on a quiz row is forwarded to the listener together with its adapter position.
 */
package com.telbeza.constellation.ui.quizlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.util.Constants;

import java.util.ArrayList;

public class QuizListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the reference the caller passed in, so the caller's ordering is what the list shows.
     */
    private ArrayList<DBQuiz> mQuizList;
    private Context mContext;
    private onItemClickListener listener;
    /**
     * Adapter position of the second label row, and also the boundary between the two quiz
     * sections.
     */
    private int mSectionDivPos;
    /**
     * SECTION_ONE and SECTION_TWO only classify rows; both inflate the same quiz item layout.
     */
    private static final int SECTION_DIV = 0;
    private static final int SECTION_ONE = 1;
    private static final int SECTION_TWO = 2;
    private static final String SECTION_LABEL_IN_PROGRESS = "QUIZES IN PROGRESS";
    private static final String SECTION_LABEL_COMPLETED = "QUIZES COMPLETED";


    QuizListAdapter(ArrayList<DBQuiz> quizesData, Context context, int sectionPos, onItemClickListener listener) {
        this.mQuizList = quizesData;
        this.mContext = context;
        this.mSectionDivPos = sectionPos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_DIV) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.section_div, parent, false);
            return new sectionLabelViewHolder(view);
        } else {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.quiz_list_item, parent, false);
            return new quizItemViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == SECTION_DIV) {
            // Only two positions are label rows, so any label row other than position 0 gets the
            // completed text.
            if (position == 0) {
                ((sectionLabelViewHolder) holder).lbSection.setText(SECTION_LABEL_IN_PROGRESS);
            } else
                ((sectionLabelViewHolder) holder).lbSection.setText(SECTION_LABEL_COMPLETED);

        } else {

            final DBQuiz currentQuiz = mQuizList.get(dataPosition(position));

            int statusIcon;
            // The two timed modes get the timed icon, and every other mode falls back to the quiz
            // icon.
            if (currentQuiz.getQuizMode() == Constants.TIMED_EXAM || currentQuiz.getQuizMode() == Constants.TIMED_STUDY)
                statusIcon = R.drawable.ic_timedmode;
            else
                statusIcon = R.drawable.ic_quizmode;

            ((quizItemViewHolder) holder).ivQuizStatus.setImageDrawable(mContext.getResources().getDrawable(statusIcon));

            ((quizItemViewHolder) holder).tvQuizTitle.setText(currentQuiz.getQuizName());
            ((quizItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after rows move, and clicks on a row that is being removed are
                    // dropped.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The position passed on still counts the label rows, and the fragment
                    // compares it against its own copy of the divider position.
                    listener.onItemClick(mQuizList.get(dataPosition(holder.getAdapterPosition())), holder.getAdapterPosition());
                }
            });

        }

    }



    @Override
    public int getItemCount() {
        // Both label rows are always counted, so both headers show even when a section has no
        // quizzes.
        return mQuizList.size() + 2;
    }

    /**
     * Example with 3 quizzes in progress, so mSectionDivPos is 4: position 2 maps to index 2 - 1 =
     * 1, and position 5 maps to index 5 - 2 = 3, the first completed quiz.
     */
    private int dataPosition(int position) {

/*
QUIZ IN PROGRESS // Position 0
Quiz1            //0
Quiz2            //1
Quiz3            //2
QUIZ COMPLETED    //Position 4
Quiz4            //3
Quiz5            //4
Quiz6            //5
*/

        // subtract 2 if after the second section label, otherwise subtract 1

        return position > mSectionDivPos ? position - 2 : position - 1;

    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is checked here too because the first label row is not tied to
        // mSectionDivPos.
        if (position == mSectionDivPos || position == 0) {
            return SECTION_DIV;
        } else if (position < mSectionDivPos)
            return SECTION_ONE;
        else
            return SECTION_TWO;


    }


    public class sectionLabelViewHolder extends RecyclerView.ViewHolder {
        TextView lbSection;

        sectionLabelViewHolder(View view) {
            super(view);
            lbSection = view.findViewById(R.id.label_section_div);
        }
    }

    public class quizItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivQuizStatus;
        TextView tvQuizTitle;

        quizItemViewHolder(View view) {
            super(view);

            ivQuizStatus = view.findViewById(R.id.quiz_status_icon);
            tvQuizTitle = view.findViewById(R.id.quiz_title);
        }
    }

    /**
     * Receives the quiz itself plus its adapter position, so the receiver can tell which section
     * was tapped.
     */
    public interface onItemClickListener {
        void onItemClick(DBQuiz quiz, int position);
    }
}
