package com.telbeza.constellation.ui.index;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.repository.models.TopicItem;

import java.util.ArrayList;

/**
 * Lists the topics shown by TopicPopUpFragment, one name per row. Tapping a row passes its topic to
 * the listener.
 */
public class TopicPopUpAdapter extends RecyclerView.Adapter<TopicPopUpAdapter.ViewHolder> {
    private ArrayList<TopicItem> topicItems;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onItemClick(TopicItem currentTopic);
    }

    /**
     * Rows are inflated with the list's own context, so the given context is not kept.
     */
    public TopicPopUpAdapter(Context context, ArrayList<TopicItem> topicItems, onItemClickListener listener) {
        this.topicItems = topicItems;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Names may hold HTML entities, as in the index lists.
        holder.topicName.setText(Html.fromHtml(topicItems.get(position).getName()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(topicItems.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return topicItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView topicName;

        private ViewHolder(View view) {
            super(view);
            topicName = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
