/*
 * Backs a Spinner in which several options can be ticked: the dropdown rows toggle entries in one
 * shared selection list, and the closed view shows a summary of it. An option is stored as its
 * position string ("0", "1") when choices are numerical, and otherwise as a letter ("A", "B") made
 * from position + 65. Each toggle refreshes the adapter and passes the live list and the tapped
 * position to the listener, while a tap on the closed view asks the listener to open the spinner.
 */
package com.telbeza.constellation.ui.question.adapters.marchthecolumn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.telbeza.constellation.R;

import java.util.ArrayList;
import java.util.List;

public class CheckTextViewAdapter extends ArrayAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<String> optionList;
    /**
     * This same list object is handed to the listener on every toggle, so later toggles change the
     * list the listener holds.
     */
    private ArrayList<String> selectedOptionList;
    private onOptionClickListener listener;
    private int mResource;

    private boolean isOptionChoiceNumerical;

    public CheckTextViewAdapter(Context context, int resource, List optionList,
                                boolean isOptionChoiceNumerical, final onOptionClickListener listener) {
        super(context, resource, optionList);
        mContext = context;
        this.optionList = optionList;
        this.selectedOptionList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.listener = listener;
        this.isOptionChoiceNumerical = isOptionChoiceNumerical;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
          convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item_multiple_select, parent, false);
        }

        final CheckedTextView optionView = convertView.findViewById(R.id.checkedTextView);
        optionView.setText(optionList.get(position));
        // Each row's key is derived from its position: position 1 is "1" when numerical or "B"
        // otherwise.
        boolean isSelected = selectedOptionList.contains(isOptionChoiceNumerical
                ? String.valueOf(position) : Character.toString((char) (position + 65)));
        optionView.setChecked(isSelected);
        // A drawable id of 0 removes the check mark, so only ticked rows show one.
        optionView.setCheckMarkDrawable(isSelected ? R.drawable.ic_outline_check_24px : 0);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tick state read from the view decides whether this tap removes or adds the
                // option.
                if (optionView.isChecked()) {
                    optionView.setCheckMarkDrawable(0);
                    optionView.setChecked(false);
                    if (isOptionChoiceNumerical) {
                        selectedOptionList.remove(String.valueOf(position));
                    } else {
                        selectedOptionList.remove(Character.toString((char) (position + 65)));
                    }
                    // Refreshing redraws the closed view so its summary matches the new selection.
                    notifyDataSetChanged();
                }
                else {
                    optionView.setCheckMarkDrawable(R.drawable.ic_outline_check_24px);
                    optionView.setChecked(true);
                    if (isOptionChoiceNumerical) {
                        // The contains check keeps an option from being added twice if the row is
                        // ticked again after a rebind.
                        if (!selectedOptionList.contains(String.valueOf(position)))
                            selectedOptionList.add(String.valueOf(position));
                    } else {
                        if (!selectedOptionList.contains(Character.toString((char) (position + 65))))
                            selectedOptionList.add(Character.toString((char) (position + 65)));
                    }
                    notifyDataSetChanged();
                }
                // The listener is called after both removal and addition, with the updated list.
                listener.onOptionClick(selectedOptionList,position);
            }
        });
        return convertView;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
          convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item_multiple_select, parent, false);
        }
        convertView.setClickable(true);
        CheckedTextView checkedTextView = convertView.findViewById(R.id.checkedTextView);

        // The closed view shows the list's own formatting, e.g. "[A, C]", or the fixed prompt when
        // nothing is ticked.
        if (selectedOptionList.size() != 0)
            checkedTextView.setText(selectedOptionList.toString());
        else
            checkedTextView.setText("Select Multiple Items");

        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dropdown is left to the listener, which owns the Spinner.
                listener.openSpinner();
            }
        });

        return convertView;
    }

    public interface onOptionClickListener {
        void onOptionClick(ArrayList<String> selectedOptionList, int position);

        void openSpinner();
    }
}
