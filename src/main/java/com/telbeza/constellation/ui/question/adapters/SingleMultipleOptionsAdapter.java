/*
 * Shows a question's options in a RecyclerView and records the user's choice, with behaviour
 * chosen by the question's type id: 2 uses checkboxes, 1 and 4 use radio buttons, and 3 lets the
 * rows be reordered by dragging. Row order comes from the sorted keys of the question's option
 * map, and each option is either HTML text or an <img> tag whose file is searched for in the given
 * folders. Choices gather in mSelectedOptionList as position strings, or as option keys after a
 * drag, and getAnswers joins them into a comma string. setShowExplanation switches binding to a
 * read-only review that ticks rows from a saved answer string. The listener must be set before the
 * first click or move, because every handler calls it.
 */
package com.telbeza.constellation.ui.question.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.models.Question;
import com.telbeza.constellation.ui.question.ImageTouchListener;
import com.telbeza.constellation.util.draganddropHelper.ItemTouchHelperAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SingleMultipleOptionsAdapter extends RecyclerView.Adapter<SingleMultipleOptionsAdapter.SingleMultipleOptionViewHolder> implements ItemTouchHelperAdapter {
    private Map<String, String> mOptionMap;
    private List<String> mOptionKeyList = new ArrayList<>();
    private boolean showExplanation = false;
    /**
     * Position of the checked radio row, or -1 while nothing is checked; binding compares each row
     * against it.
     */
    private int lastSelectedRadioButton = -1;
    /**
     * Saved answers turned into row indexes, filled by setShowExplanation and read only in review
     * mode.
     */
    private ArrayList<Integer> mUserAnswersFromDB = new ArrayList<>();
    private List<String> mLocationsForImageFiles;
    private boolean isOptionChoiceNumerical;
    /**
     * Current selection: decimal row positions for checkbox and radio questions, or option keys in
     * the user's order once a row has been dragged.
     */
    private ArrayList<String> mSelectedOptionList;
    private OnOptionsSelectListener onOptionsSelectListener;
    private Question mQuestion;
    private Context mContext;
    private View mEnlargeImageContainer;


    public SingleMultipleOptionsAdapter(Context context, List<String> locationsForImageFiles, Question question, boolean isOptionChoiceNumerical) {
        mContext = context;
        mOptionMap = question.getOptions();
        mLocationsForImageFiles = locationsForImageFiles;
        this.isOptionChoiceNumerical = isOptionChoiceNumerical;
        mQuestion = question;
        mSelectedOptionList = new ArrayList<>();
        // Map keys are sorted so row order is stable, e.g. keys "c","a","b" give rows a, b, c.
        mOptionKeyList.addAll(mOptionMap.keySet());
        Collections.sort(mOptionKeyList);
    }

    /**
     * Review mode leaves row order and selection untouched when userAnswers is null or blank, and
     * only sets the flag.
     */
    public void setShowExplanation(boolean showExplanation, String userAnswers) {
        this.showExplanation = showExplanation;
        if (userAnswers != null && !userAnswers.trim().isEmpty()) {
            mOptionKeyList.clear();
            // type 3 (ordering): show the options in the order the user arranged them
            if (Integer.parseInt(mQuestion.getTypeId()) == 3) {
                // For ordering questions the saved string becomes the row keys, e.g. "b,a,c" gives
                // rows B, A, C; this list is backed by the array, which still allows the swaps
                // done in onItemMove.
                mOptionKeyList = Arrays.asList(userAnswers.toUpperCase().split(","));
            } else {
                mOptionKeyList.addAll(mOptionMap.keySet());
                Collections.sort(mOptionKeyList);
            }
            String[] stringArrayOfUserAnswers = userAnswers.split(",");
            if (!isOptionChoiceNumerical) {
                for (String strUserAnswer : stringArrayOfUserAnswers) {
                    char userAnswer = strUserAnswer.toLowerCase().charAt(0);
                    // The first letter, lowercased, minus 97 gives a zero-based row index, e.g.
                    // "C" becomes 'c', which is 2.
                    mUserAnswersFromDB.add(userAnswer - 97);
                }
            } else {
                for (String strUserAnswer : stringArrayOfUserAnswers) {
                    // Numerical answers are added exactly as parsed, with no shift.
                    int userAnswer = Integer.parseInt(strUserAnswer);
                    mUserAnswersFromDB.add(userAnswer);
                }
            }
        }
    }

    @Override
    public SingleMultipleOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.singlemultiple_option_item, parent, false);
        return new SingleMultipleOptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SingleMultipleOptionViewHolder holder, int position) {
        switch (Integer.parseInt(mQuestion.getTypeId())) {
            // multiple selection: checkboxes
            case 2: {
                holder.mCheckboxBtn.setVisibility(View.VISIBLE);
                holder.mRadioBtn.setVisibility(View.GONE);
                if (showExplanation) {
                    // In review mode the box is ticked from the saved indexes and no click
                    // listeners are attached.
                    holder.mCheckboxBtn.setChecked(mUserAnswersFromDB.contains(position));
                } else {
                    holder.mCheckboxBtn.setChecked(mSelectedOptionList.contains(String.valueOf(position)));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMultipleOptionSelectAction(holder);
                            // The listener is told whether at least one option is now ticked.
                            onOptionsSelectListener.onAllOptionsSelected(!mSelectedOptionList.isEmpty());
                        }
                    });
                    holder.mCheckboxBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMultipleOptionSelectAction(holder);
                            onOptionsSelectListener.onAllOptionsSelected(!mSelectedOptionList.isEmpty());
                        }
                    });
                }
                break;
            }
            // single selection: radio buttons
            case 1:
            case 4: {
                holder.mCheckboxBtn.setVisibility(View.GONE);
                holder.mRadioBtn.setVisibility(View.VISIBLE);
                if (showExplanation) {
                    if (!mUserAnswersFromDB.isEmpty()) {
                        int adapterPosition = holder.getAdapterPosition();
                        // Only the first saved answer is compared, since a single-choice question
                        // has one.
                        holder.mRadioBtn.setChecked(mUserAnswersFromDB.get(0) == adapterPosition);
                    }
                } else {
                    // The rebind after notifyDataSetChanged uses this to clear the row that was
                    // checked before.
                    holder.mRadioBtn.setChecked(lastSelectedRadioButton == position);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRadioOptionSelectAction(holder);
                            onOptionsSelectListener.onAllOptionsSelected(!mSelectedOptionList.isEmpty());
                        }
                    });
                    holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRadioOptionSelectAction(holder);
                            onOptionsSelectListener.onAllOptionsSelected(!mSelectedOptionList.isEmpty());
                        }
                    });
                }
                break;
            }
            // ordering: no selection controls
            case 3:{
                holder.mCheckboxBtn.setVisibility(View.GONE);
                holder.mRadioBtn.setVisibility(View.GONE);
                break;
            }
        }
        if (!isOptionChoiceNumerical) {
            // The label comes from the row position, not the key: position 2 shows "C" here or "3"
            // in the numerical branch.
            holder.mOptionNumber.setText("" + (char) (position + 65));
        } else {
            holder.mOptionNumber.setText("" + (position + 1));
        }
        // The text is looked up through the key at this row, so a reorder changes the text while
        // the labels stay A, B, C.
        String strOpt = mOptionMap.get(mOptionKeyList.get(position));
        if (strOpt.startsWith("<img")) {
            holder.mOptionText.setVisibility(View.GONE);
            holder.mOptionImage.setVisibility(View.VISIBLE);
            // The file name is taken from between the first and last single quote, e.g. "<img
            // src='fig1.png'>" gives "fig1.png".
            String strOptionImage = strOpt.substring(strOpt.indexOf("'") + 1, strOpt.lastIndexOf("'"));

            // The loop keeps going after a match, so the last folder holding the file wins; if
            // none holds it, the view keeps its previous image.
            for (String folder : mLocationsForImageFiles) {
                String strPath = folder + File.separator + strOptionImage;
                File optionImageFile = new File(strPath);
                if (optionImageFile.exists()) {
                    Uri imageUri = Uri.fromFile(optionImageFile);
                    holder.mOptionImage.setImageURI(imageUri);
                    holder.mOptionImage.setTag(optionImageFile);
                    holder.mOptionImage.setOnTouchListener(new ImageTouchListener(mEnlargeImageContainer));
                }
            }
        } else {
            holder.mOptionText.setVisibility(View.VISIBLE);
            holder.mOptionImage.setVisibility(View.GONE);
            // Inline <img> tags in the HTML are resolved through ImageGetter from the same
            // folders.
            holder.mOptionText.setText(Html.fromHtml(strOpt, new ImageGetter(), null));
        }
    }

    class SingleMultipleOptionViewHolder extends RecyclerView.ViewHolder {
        TextView mOptionNumber;
        TextView mOptionText;
        CheckBox mCheckboxBtn;
        RadioButton mRadioBtn;
        ImageView mOptionImage;

        SingleMultipleOptionViewHolder(View view) {
            super(view);
            mOptionNumber = view.findViewById(R.id.option_num);
            mOptionText = view.findViewById(R.id.option_txt);
            mCheckboxBtn = view.findViewById(R.id.option_checkBox);
            mRadioBtn = view.findViewById(R.id.option_radioButton);
            mOptionImage = view.findViewById(R.id.option_img);
        }
    }

    private void onMultipleOptionSelectAction(SingleMultipleOptionViewHolder holder) {
        // Positions are kept as strings, so remove("" + position) calls remove(Object) and drops
        // that value rather than an index.
        if (!mSelectedOptionList.contains(String.valueOf(holder.getAdapterPosition()))) {
            mSelectedOptionList.add("" + holder.getAdapterPosition());
        } else {
            mSelectedOptionList.remove("" + holder.getAdapterPosition());
        }
        holder.mCheckboxBtn.setChecked(mSelectedOptionList.contains(String.valueOf(holder.getAdapterPosition())));
    }

    private void onRadioOptionSelectAction(SingleMultipleOptionViewHolder holder) {
        // Clearing first leaves exactly one entry, the tapped row.
        mSelectedOptionList.clear();
        if (!mSelectedOptionList.contains("" + holder.getAdapterPosition())) {
            mSelectedOptionList.add("" + holder.getAdapterPosition());
        }
        lastSelectedRadioButton = holder.getAdapterPosition();
        // A full rebind is needed so that the previously checked radio row unchecks.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mOptionKeyList.size();
    }

    /**
     * Resolves the src of an inline image to a Drawable by checking each folder in order and
     * returning the first one that has the file, or null if none does.
     */
    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String imgSrc) {
            Drawable imgDrawable = null;
            for (String folder : mLocationsForImageFiles) {
                String strPath = folder + File.separator + imgSrc;
                File optionImageFile = new File(strPath);
                if (optionImageFile.exists()) {
                    imgDrawable = Drawable.createFromPath(strPath);
                    float i = mContext.getResources().getDisplayMetrics().density;
                    int width = (int) (imgDrawable.getIntrinsicWidth() * i * 2);
                    int height = (int) (imgDrawable.getIntrinsicHeight() * i * 2);
                    // The bounds work out to density / 3 of the intrinsic size: a 90 px image at
                    // density 3 gives 90 × 3 × 2 = 540, and 540 / 6 = 90.
                    imgDrawable.setBounds(0, 0, width / 6, height / 6);
                    return imgDrawable;
                }
            }
            return imgDrawable;
        }
    }

    @Override
    public void onItemDismissed(int position) {
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Each drag step moves a row one place, and the key list is swapped to match so that
        // binding shows the new order.
        Collections.swap(mOptionKeyList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // A reordered list always counts as answered, so true is reported.
        onOptionsSelectListener.onAllOptionsSelected(true);
        // The selection becomes every key in its current order, e.g. ["B","A","C"], which
        // getAnswers returns as "B,A,C".
        mSelectedOptionList = new ArrayList<>(mOptionKeyList);

    }

    /**
     * For letter choices each entry is parsed as an int and replaced in a copy, so "2","0" becomes
     * "A,C" (choices sorted). Numbered choices stay 0-based, for example "0,2". Ordering questions
     * already hold the option keys in the user's order.
     */
    public String getAnswers() {
        // Letters are converted and sorted on this copy, so the stored selection keeps its numeric
        // strings.
        ArrayList<String> answers = new ArrayList<>(mSelectedOptionList);
        boolean isOrdering = Integer.parseInt(mQuestion.getTypeId()) == 3;
        if (!isOptionChoiceNumerical && !isOrdering) {
            for (int ind = 0; ind < answers.size(); ind++) {
                String selectedOption = Character.toString((char) (Integer.parseInt(answers.get(ind)) + 65));
                answers.set(ind, selectedOption);
            }
        }
        if (!isOrdering) {
            // Ordering answers keep the user's order; other answers are sorted, e.g. "2","0"
            // becomes "0","2".
            Collections.sort(answers);
        }
        // List formatting is stripped down to a bare comma list: "[A, C]" becomes "A,C".
        return answers.toString().replace("[", "").replace("]", "").replace(" ", "");
    }

    public interface OnOptionsSelectListener {
        void onAllOptionsSelected(boolean allSelected);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener onOptionsSelectListener) {
        this.onOptionsSelectListener = onOptionsSelectListener;
    }

    /**
     * Each image row gets this container through its ImageTouchListener at bind time, so it must
     * be set before the list binds.
     */
    public void setmEnlargeImageContainer(View mEnlargeImageContainer) {
        this.mEnlargeImageContainer = mEnlargeImageContainer;
    }
}
