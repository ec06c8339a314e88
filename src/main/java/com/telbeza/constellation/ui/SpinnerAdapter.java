package com.telbeza.constellation.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telbeza.constellation.R;

import java.util.ArrayList;

/**
 * Spinner adapter over a list of strings. The item at each position is the list entry at that
 * index, which is what the callers read back when an item is selected.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.spinner_item_single_select, items);
    }
}
