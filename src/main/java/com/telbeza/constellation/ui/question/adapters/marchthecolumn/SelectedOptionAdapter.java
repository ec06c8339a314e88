/*
 * Lists a given set of strings as HTML-formatted text rows, one per string, in the single-select
 * spinner item layout. The match-the-column adapter uses it in review mode to show the options
 * stored for a multiple-choice row. The list is passed in at construction and read as is on each
 * bind, so the row count always equals its size.
 */
package com.telbeza.constellation.ui.question.adapters.marchthecolumn;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;

import java.util.ArrayList;

public class SelectedOptionAdapter extends RecyclerView.Adapter<SelectedOptionAdapter.SelectedOptionViewHolder> {

    private Context mContext;

    private ArrayList<String> userSelectedOptions;

    public SelectedOptionAdapter(Context mContext, ArrayList<String> userSelectedOptions) {
        this.mContext = mContext;
        this.userSelectedOptions = userSelectedOptions;
    }

    @NonNull
    @Override
    public SelectedOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item_single_select, parent, false);
        return new SelectedOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedOptionViewHolder holder, int position) {
        // Reads the holder's current adapter position and renders the entry's HTML markup, such as
        // bold text, as styled text.
        holder.selectedOption.setText(Html.fromHtml(userSelectedOptions.get(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return userSelectedOptions.size();
    }

    public class SelectedOptionViewHolder extends RecyclerView.ViewHolder{

        TextView selectedOption;

        public SelectedOptionViewHolder(@NonNull View itemView) {
            super(itemView);
            selectedOption = itemView.findViewById(R.id.option_txt);
        }
    }
}
