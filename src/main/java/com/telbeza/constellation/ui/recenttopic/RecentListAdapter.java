/*
 * Shows recently viewed topics as rows holding the topic name and the name of the title it belongs
 * to, and hands a tapped row back to the caller. The caller passes in the row list and a click
 * callback when it builds the adapter. The adapter keeps that same list object without copying it,
 * so getItemCount and each bind read whatever the caller's list holds at that moment.
 */
package com.telbeza.constellation.ui.recenttopic;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTopic;

import java.util.ArrayList;

public class RecentListAdapter extends RecyclerView.Adapter<RecentListAdapter.ViewHolder> {
    /**
     * Backing rows, kept as the very list the caller passed, so later changes the caller makes to
     * it are what bind and getItemCount see.
     */
    private ArrayList<DBTopic> DBTopicList;
    /**
     * Used only to open the database for the title-name lookup during bind.
     */
    private Context mContext;

    /**
     * Callback that receives the DBTopic at the row the user tapped.
     */
    public interface onItemClickListener {
        void onItemClick(DBTopic selectedTopic);
    }

    private onItemClickListener listener;

    public RecentListAdapter(Context mContext, ArrayList<DBTopic> DBTopicList, onItemClickListener listener) {
        this.mContext = mContext;
        this.DBTopicList = DBTopicList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.DBTopicName.setText(DBTopicList.get(position).getTopicName());
        // The title name is looked up in the database on every bind. When no name is found, the
        // title view is cleared.
        String mTitleName = AppDatabase.getInstance(mContext).titleDao().getTitleNameFromId(DBTopicList.get(position).getTitleId());
        if (mTitleName != null) {
            // The stored title name is parsed as HTML, so any markup in it is shown styled rather
            // than as raw tags.
            holder.titleName.setText(Html.fromHtml(mTitleName));
        } else {
            holder.titleName.setText("");
        }
        // Rows are recycled, so each bind sets a fresh listener that replaces the one left over
        // from the row this view showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(DBTopicList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return DBTopicList.size();
    }

    /**
     * Finds the two text views once per inflated row, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView DBTopicName, titleName;

        private ViewHolder(View view) {
            super(view);
            DBTopicName = (TextView) view.findViewById(R.id.topic_name);
            titleName = (TextView) view.findViewById(R.id.title_name);
        }
    }
}
