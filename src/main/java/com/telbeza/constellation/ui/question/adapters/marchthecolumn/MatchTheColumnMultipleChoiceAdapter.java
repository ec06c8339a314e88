/*
 * Renders a match-the-column question as a list with one row per left-hand option. Each row
 * records the learner's right-hand choice, or shows a stored answer for review. The constructor
 * sorts both key lists by their embedded number. onBindViewHolder then builds the right-hand
 * labels and, by question type 6 or 7, wires either a single-choice spinner or a checkable
 * multi-choice spinner that writes into mSelectedOptionList. setmShowExplanation must run before
 * binding to switch rows into review mode. setOnOptionsSelectListener must run before any
 * selection, because every pick reports completeness to that listener, and getAnswers reads the
 * selections back as one comma-separated string.
 */
package com.telbeza.constellation.ui.question.adapters.marchthecolumn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.models.Question;
import com.telbeza.constellation.ui.SpinnerAdapter;
import com.telbeza.constellation.ui.question.adapters.SingleMultipleOptionsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MatchTheColumnMultipleChoiceAdapter extends RecyclerView.Adapter<MatchTheColumnMultipleChoiceAdapter.OptionViewHolder> {
    private Question mQuestion;

    private Map<String, String> mOptionMapLHS;

    private Map<String, String> mOptionMapRHS;

    /**
     * Holds the left-hand keys in map order, unsorted; it is only used to count rows in
     * getItemCount.
     */
    private List<String> mOptionKeyList = new ArrayList<>();

    private List<String> mOptionKeyListLHS = new ArrayList<>();

    private List<String> mOptionKeyListRHS = new ArrayList<>();

    private Context mContext;

    private boolean mShowExplanation;

    /**
     * Raw stored answer with one comma-separated entry per row, for example "2,0" for type 6 or
     * "a:c,b" for type 7; null when nothing was stored.
     */
    private String DBdata;

    /**
     * Current selection per row, keyed by adapter position. A type 6 value is a spinner position
     * such as "2", and a type 7 value is colon-joined items such as "a:c". Rows never touched have
     * no key.
     */
    private SparseArray<String> mSelectedOptionList = new SparseArray<>();

    /**
     * Row position to zero-based right-hand index as a string; only type 6 review mode reads it.
     */
    private SparseArray<String> userAnswersFromDB = new SparseArray<>();

    private List<String> mLocationsForImageFiles;

    private boolean isOptionChoiceNumerical;

    private SingleMultipleOptionsAdapter.OnOptionsSelectListener onOptionsSelectListener;

    public MatchTheColumnMultipleChoiceAdapter(Context context, Question question, ArrayList<String> imageLocations, boolean isOptionChoiceNumerical) {
        mContext = context;
        mLocationsForImageFiles = imageLocations;
        this.isOptionChoiceNumerical = isOptionChoiceNumerical;
        mOptionMapLHS = question.getOptionsLHS();
        mOptionMapRHS = question.getOptionsRHS();
        mOptionKeyList.addAll(mOptionMapLHS.keySet());
        mOptionKeyListLHS.addAll(mOptionMapLHS.keySet());
        mOptionKeyListRHS.addAll(mOptionMapRHS.keySet());

        // Sorts by the digits inside each key, so "lch2" comes before "lch10", which a plain
        // string sort would reverse. A key with no digits counts as 0.
        Collections.sort(mOptionKeyListLHS, new Comparator<String>() {
            @Override
            public int compare(String strA, String strB) {
                return extractInt(strA) - extractInt(strB);
            }

            int extractInt(String str) {
                String key = str.replaceAll("\\D", "");
                return key.isEmpty() ? 0 : Integer.parseInt(key);
            }

        });

        Collections.sort(mOptionKeyListRHS, new Comparator<String>() {
            @Override
            public int compare(String strA, String strB) {
                return extractInt(strA) - extractInt(strB);
            }

            int extractInt(String str) {
                String key = str.replaceAll("\\D", "");
                return key.isEmpty() ? 0 : Integer.parseInt(key);
            }

        });
        mQuestion = question;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View holderview = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.match_columns_multiple_option_item, viewGroup, false);
        return new OptionViewHolder(holderview);
    }

    public void setmShowExplanation(boolean mShowExplanation, String DBdata) {
        this.mShowExplanation = mShowExplanation;
        this.DBdata = DBdata;
        // A skipped question has no stored answer and shows no choice.
        String[] options = DBdata == null ? new String[0] : DBdata.split(",");
        // Only the first character of each entry is used, lowercased, so "B" gives "1". A type 7
        // entry such as "a:c" keeps only its first letter here, but type 7 review reads DBdata
        // directly instead.
        if(!isOptionChoiceNumerical){
            // Letter answers ("a", "b", ...) are stored as zero-based indices
            for(int i = 0; i < options.length; i++){
                char currentOption = options[i].toLowerCase().charAt(0) ;
                userAnswersFromDB.put(i,currentOption - 97 +"");
            }
        }else {
            for(int i = 0; i < options.length; i++){
                // Numeric entries are already zero-based positions and index straight into the
                // sorted right-hand labels.
                userAnswersFromDB.put(i,options[i]);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final OptionViewHolder holder, int i) {
        // Key "lch3" becomes the prefix "3." followed by the option's HTML, with embedded images
        // resolved through ImageGetter.
        holder.mOptionLHSText.setText(TextUtils.concat(mOptionKeyListLHS.get(i).replace("lch", "") + ".",
                Html.fromHtml(mOptionMapLHS.get(mOptionKeyListLHS.get(i)),
                new ImageGetter(), null)));

        ArrayList<String> optionRHSText = new ArrayList<>();
        int k = 0;
        // The loop only counts entries; it takes labels from the sorted key list by k, so the
        // spinner order follows the numeric key order. For example, key "rch1" with text
        // "<b>x</b>" becomes the plain string "1.x".
        for (Map.Entry<String, String> entry : mOptionMapRHS.entrySet()) {
            optionRHSText.add(Html.fromHtml(mOptionKeyListRHS.get(k).replace("rch", "") + "."
                    + mOptionMapRHS.get(mOptionKeyListRHS.get(k))).toString());
            k++;
        }
        // Only types 6 and 7 set up right-hand widgets; any other type leaves the row with just
        // its left-hand text.
        switch (Integer.parseInt(mQuestion.getTypeId())) {
            case 6:
                if (mShowExplanation) {
                    holder.mOptionDropdownRHS.setVisibility(View.GONE);
                    holder.mSelectedOptions.setVisibility(View.GONE);
                    holder.mOptionRHSText.setVisibility(View.VISIBLE);
                    // Stored index "2" shows the third sorted right-hand label, and a row missing
                    // from the stored answer shows blank.
                    holder.mOptionRHSText.setText(userAnswersFromDB.get(i) == null ? "" : optionRHSText.get(Integer.parseInt(userAnswersFromDB.get(i))));
                } else {
                    holder.mOptionDropdownRHS.setVisibility(View.VISIBLE);
                    holder.mSelectedOptions.setVisibility(View.GONE);
                    holder.mOptionRHSText.setVisibility(View.GONE);
                    SpinnerAdapter adapter = new SpinnerAdapter(mContext, optionRHSText);
                    holder.mOptionDropdownRHS.setAdapter(adapter);
                    String selected = mSelectedOptionList.get(i);
                    // Restores the earlier pick when a recycled row is rebound. A letter appears
                    // here once getAnswers has rewritten the list, so "c" maps back to position 2.
                    // The false argument skips the selection animation.
                    if (selected != null && selected.matches("\\d+|[a-z]")) {
                        holder.mOptionDropdownRHS.setSelection(selected.matches("\\d+") ? Integer.parseInt(selected) : selected.charAt(0) - 'a', false);
                    }
                    holder.mOptionDropdownRHS.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                            // Uses the holder's current adapter position rather than i, because
                            // the listener outlives this bind and the row may since have moved.
                            mSelectedOptionList.put(holder.getAdapterPosition(), position + "");
                            onOptionsSelectListener.onAllOptionsSelected(areAllOptionsSelected());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
                break;

            case 7:
                if (mShowExplanation) {
                    holder.mOptionDropdownRHS.setVisibility(View.GONE);
                    holder.mOptionRHSText.setVisibility(View.GONE);
                    holder.mSelectedOptions.setVisibility(View.VISIBLE);

                    // Takes this row's entry from the stored string, for example "a:c" from
                    // "b,a:c", and turns it into display labels. With no stored data the list is
                    // empty.
                    SelectedOptionAdapter selectedOptionAdapter = new
                            SelectedOptionAdapter(mContext, DBdata == null ? new ArrayList<String>() :
                            getArrayListFromOptionIndices(DBdata.split(",")[holder.getAdapterPosition()]));
                    holder.mSelectedOptions.setAdapter(selectedOptionAdapter);
                } else {
                    holder.mOptionDropdownRHS.setVisibility(View.VISIBLE);
                    holder.mSelectedOptions.setVisibility(View.GONE);
                    holder.mOptionRHSText.setVisibility(View.GONE);
                    CheckTextViewAdapter adapter = new CheckTextViewAdapter(mContext,R.layout.spinner_item_multiple_select,optionRHSText,isOptionChoiceNumerical, new CheckTextViewAdapter.onOptionClickListener() {
                                @Override
                                public void onOptionClick(ArrayList<String> itemsSelected, int itemClicked) {

                                    // The selected list ["a", "c"] is stored as "a:c", in option
                                    // order. Unchecking everything stores "", which
                                    // areAllOptionsSelected treats as unanswered.
                                    Collections.sort(itemsSelected);
                                    mSelectedOptionList.put(holder.getAdapterPosition(),
                                            itemsSelected.toString().replace("[","")
                                                    .replace("]","").replace(" ","").replace(",",":"));
                                    onOptionsSelectListener.onAllOptionsSelected(areAllOptionsSelected());
                                }

                                @Override
                                public void openSpinner() {
                                    holder.mOptionDropdownRHS.performClick();
                                }
                            });
                    holder.mOptionDropdownRHS.setAdapter(adapter);
                }
        }
    }

    /**
     * Turns one row's colon-joined entry into labels. In letter mode each piece is uppercased to
     * find its map key, and the prefix letter counts the pieces in turn, so "a:c" gives "a." plus
     * the text of "A", then "b." plus the text of "C". In numeric mode, "0:2" gives "1. " plus the
     * text of key "1", then "2. " plus the text of key "3".
     */
    private ArrayList<String> getArrayListFromOptionIndices(String indices) {
        ArrayList<String> arrayList = new ArrayList<>();
        indices = indices.replace("[","").replace("]","");
        String[] indexArray = indices.split(":");
        for(int i = 0; i < indexArray.length; i++){
            indexArray[i] = indexArray[i].trim();
            if(!isOptionChoiceNumerical)
        arrayList.add((char)( i + 97) + "." + mQuestion.getOptionsRHS().get(indexArray[i].toUpperCase()));
            else
                arrayList.add((i + 1) + ". " + mQuestion.getOptionsRHS().get(String.valueOf(Integer.parseInt(indexArray[i]) + 1)));

        }
        return arrayList;
    }

    @Override
    public int getItemCount() {
        return mOptionKeyList.size();
    }

    private boolean areAllOptionsSelected() {
        // Keys are row positions, so the count matches the left-hand option count only when every
        // row has an entry. Each entry must then also be non-blank.
        if (mSelectedOptionList.size() == mQuestion.getOptionsLHS().size()) {
            for (int i = 0; i < mSelectedOptionList.size(); i++) {
                int key = mSelectedOptionList.keyAt(i);
                String val = mSelectedOptionList.get(key);
                if (val.trim().length() == 0)
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the row entries in ascending row order (SparseArray keys are kept sorted) with commas
     * and strips spaces. For example {0:"2", 1:"0:1"} gives "2,0:1". In letter mode the entries
     * are rewritten in place first: a type 6 spinner position becomes its letter ("2" gives "c").
     */
    public String getAnswers(){
        if(!isOptionChoiceNumerical){
            for (int i = 0; i < mSelectedOptionList.size(); i++) {
                int key = mSelectedOptionList.keyAt(i);
                StringBuilder newAnswerValue = new StringBuilder();
                String[] answers = mSelectedOptionList.get(key).split(":");
                for(int j = 0; j < answers.length; j++){
                    // Only all-digit pieces are converted, so a second call leaves existing
                    // letters unchanged: "0:2" becomes "a:c", and "a" stays "a".
                    newAnswerValue.append(answers[j].matches("\\d+") ? Character.toString((char) (Integer.parseInt(answers[j]) + 97)) : answers[j]);
                    if(j < answers.length - 1) newAnswerValue.append(":");
                }
                mSelectedOptionList.put(key,newAnswerValue.toString());
            }
        }
        // Untouched rows have no key and leave no gap, so {0:"1", 2:"0"} gives "1,0".
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < mSelectedOptionList.size(); i++) {
            int key = mSelectedOptionList.keyAt(i);
            answers.add(mSelectedOptionList.get(key));
        }
        // List.toString yields "[x, y]", so removing the brackets and spaces leaves "x,y".
        return answers.toString().replace("[","")
                .replace("]","").replace(" ","");
    }

    /**
     * Holds the row's views; binding shows either the spinner, the plain answer text or the
     * selected-option list, depending on type and mode.
     */
    class OptionViewHolder extends RecyclerView.ViewHolder {

        TextView mOptionLHSText;

        RecyclerView mSelectedOptions;

        Spinner mOptionDropdownRHS;

        TextView mOptionRHSText;

        OptionViewHolder(final View itemView) {
            super(itemView);
            mOptionLHSText = (TextView) itemView.findViewById(R.id.lhs_option_txt);
            mSelectedOptions = itemView.findViewById(R.id.selected_option_list);
            mOptionDropdownRHS = (Spinner) itemView.findViewById(R.id.rhs_option_spinner);
            mOptionRHSText = (TextView) itemView.findViewById(R.id.rhs_option_txt);
        }
    }

    /**
     * Looks for the image named by the HTML src in each configured directory in turn, and loads
     * the first file that exists. It returns null when no directory has it.
     */
    private class ImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {

            Iterator<String> iterator = mLocationsForImageFiles.iterator();
            String newString;
            Drawable d;

            while (iterator.hasNext()) {
                newString = iterator.next() + File.separator + source;
                if (new File(newString).exists()) {
                    d = Drawable.createFromPath(newString);
                    float scale = mContext.getResources().getDisplayMetrics().density;
                    // Scales by twice the screen density, so a 50-pixel-wide image on a
                    // density-2.0 screen is drawn 200 pixels wide.
                    d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * (scale * 2)), (int) (d.getIntrinsicHeight() * (scale * 2)));
                    return d;
                }
            }

            return null;
        }
    }

    /**
     * The listener is called after every selection with whether all rows now have an answer.
     */
    public void setOnOptionsSelectListener(SingleMultipleOptionsAdapter.OnOptionsSelectListener onOptionsSelectListener) {
        this.onOptionsSelectListener = onOptionsSelectListener;
    }

    public interface OnOptionsSelectListener{
       void onAllOptionsSeleted(boolean condition);
    }
}
