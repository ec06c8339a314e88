package com.telbeza.constellation.ui.favouritesnotes;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telbeza.constellation.data.local.entities.DBTopic;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Title names as groups, each with the topics stored under that name in childs. Both collections
 * are kept by reference, as FavouritesNotesFragment reads them again on a click.
 */
public class FavouritesNotesAdapter extends BaseExpandableListAdapter {
    private ArrayList<String> groups;
    private HashMap<String, ArrayList<DBTopic>> childs;

    /**
     * Rows are inflated with the list's own context, so the given context is not kept.
     */
    public FavouritesNotesAdapter(Context context, ArrayList<String> groups, HashMap<String, ArrayList<DBTopic>> childs) {
        this.groups = groups;
        this.childs = childs;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childs.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childs.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        // Title names are stored as HTML, as RecentListAdapter shows them.
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(Html.fromHtml(groups.get(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        DBTopic topic = (DBTopic) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(topic.getTopicName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children open their topic through the fragment's child click listener.
        return true;
    }
}
