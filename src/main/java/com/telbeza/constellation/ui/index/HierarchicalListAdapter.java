/*
 * Feeds an expandable list from an IndexItem: each top-level TopicItem is a group, and its
 * subtopics are children only when the index type is "hierarchical". Rows use one of two layouts,
 * chosen by the view type given to the constructor. TopicFilter builds a narrowed topic list, and
 * publishResults writes that list back into searchableIndexItem, so every getter afterwards reads
 * the filtered data. setTopicList rebuilds searchableIndexItem from the clone kept at
 * construction. Card rows read progress through DataManager.getInstance(title) and report taps to
 * studyModeClickListener, so setTitle and setStudyModeClickListener must be called before card
 * rows are bound or tapped.
 */
package com.telbeza.constellation.ui.index;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.repository.models.IndexItem;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.TopicItem;
import com.telbeza.constellation.repository.models.TopicList;

import java.util.ArrayList;

public class HierarchicalListAdapter extends BaseExpandableListAdapter implements Filterable {

    private Context mContext;
    private Title title;
    private StudyModeClickListener studyModeClickListener;

    /**
     * Values accepted for listViewType. Any other value matches no switch case in getGroupView or
     * getChildView, so those methods return convertView untouched.
     */
    public static final int BoxRowView = 1;
    public static final int CardRowView = 2;
    /**
     * Stays 0 when the constructor gets a null IndexItem, because it is assigned only inside that
     * null check.
     */
    private int mListViewType;

    /**
     * The item every getter reads. TopicFilter.publishResults and setTopicList replace its topic
     * list, so it may hold a filtered view rather than the full index.
     */
    private IndexItem searchableIndexItem;
    /**
     * Clone taken at construction. setTopicList clones it again to start a fresh
     * searchableIndexItem.
     */
    private IndexItem currentIndexItem;
    /**
     * Created lazily by getFilter and reused on later calls.
     */
    private TopicFilter filter;


    /**
     * With a null indexItem all three fields stay unset, and getGroupCount then returns 0, so the
     * list shows nothing.
     */
    public HierarchicalListAdapter(Context context, IndexItem indexItem, int listViewType) {
        mContext = context;
        if (indexItem != null) {
            searchableIndexItem = indexItem;
            currentIndexItem = indexItem.clone();
            mListViewType = listViewType;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object getChild(int groupPosition, int childPosititon) {
        // Reads the group's subtopic list directly. Positions come from getChildrenCount, so they
        // are in range only while that list is unchanged.
        return searchableIndexItem.getItems().getTopicItems()
                .get(groupPosition).getItems()
                .get(childPosititon);
    }

    /**
     * {@inheritDoc}
     */
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group. hasStableIds returns false, so the list
        // does not depend on ids staying attached to the same topic.
        return childPosition;
    }

    /**
     * {@inheritDoc}
     * In case of a hierarchical index item, this function will check if the group
     * has any item in its array. If items exist in the array, then it will return the
     * amount of items, otherwise it will return 0.
     * In case of any other index item this function will return 0, i.e. these index
     * types of index items can't have subitems.
     */
    public int getChildrenCount(int groupPosition) {
        // Groups of any other index type report no children, so the list never shows children
        // under them.
        if (!searchableIndexItem.getType().equals("hierarchical")) {
            return 0;
        }
        if (searchableIndexItem.getItems().getTopicItems().get(groupPosition).getItems() == null) {
            return 0;
        } else {
            return searchableIndexItem.getItems().getTopicItems()
                    .get(groupPosition).getItems()
                    .size();
        }
    }

    /**
     * {@inheritDoc}
     */
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        TopicItem topicItem = (TopicItem) getChild(groupPosition, childPosition);
        String topicName = topicItem.Name;

        // Both layouts reuse convertView when the list passes one in, and inflate a new row only
        // when it is null.
        switch (mListViewType) {
            case BoxRowView:
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.hierarchical_list_item, null);
                }
                TextView itemTitle = (TextView) convertView.findViewById(R.id.txt_item_title);
                topicName = getDisplayText(topicName);
                itemTitle.setText(topicName);

                ImageView icon = (ImageView) convertView.findViewById(R.id.img_item);
                // Locked is compared as the string "true". A null or any other value falls through
                // to the ring icon.
                if (topicItem.Locked != null && topicItem.Locked.equals("true")) {
                    icon.setImageDrawable(ContextCompat
                            .getDrawable(mContext, R.drawable.group_indicator_locked_item_hierarchical_index));
                } else {
                    icon.setImageDrawable(ContextCompat.getDrawable(mContext,
                           R.drawable.ring));
                }
                View verticalTop = convertView.findViewById(R.id.line_vertical_top);
                View verticalBottom = convertView.findViewById(R.id.line_vertical_bottom);
                // Defaults to the flat-index color and switches to the hierarchical color only for
                // "hierarchical" indexes.
                int color1 = ContextCompat.getColor(mContext, R.color.flat_index_circle_bg);
                if (searchableIndexItem.getType().equals("hierarchical")) {
                    color1 = ContextCompat.getColor(mContext, R.color.hierarchical_index_circle_bg);
                }
                verticalTop.setBackgroundColor(color1);
                verticalBottom.setBackgroundColor(color1);

                break;

            case CardRowView:
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.tz_study_row, null);
                }
                TextView titleName = convertView.findViewById(R.id.label_title);
                topicName = getDisplayText(topicName);
                titleName.setText(topicName);

                CardView card = convertView.findViewById(R.id.card_view_percentage);
                TextView percentage = convertView.findViewById(R.id.label_percentage);
                // Locked rows are dimmed to half opacity. The else branch must set 0.8 explicitly,
                // because a recycled row may still carry 0.5 from a locked topic.
                if ("true".equals(topicItem.getLocked())) {
                    convertView.setAlpha(0.5f);
                } else {
                    convertView.setAlpha(0.8f);
                }
                // The badge shows the second element of the array returned by
                // getProgressPercentages for this topic's section questions, looked up by topic
                // name, followed by "%".
                percentage.setText(DataManager.getInstance(title)
                        .getProgressPercentages(DataManager.getInstance(title).
                                getSectionQuestions(topicItem.getName()))[1] + "%");
                // A new listener is attached on every bind, so a recycled row reports the
                // positions it currently shows and not those of its earlier topic.
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    studyModeClickListener.onProgressClick(groupPosition, childPosition);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    public Object getGroup(int groupPosition) {
        // Returns the element itself, which getGroupView casts to TopicItem.
        return searchableIndexItem.getItems().getTopicItems().get(groupPosition);
    }

    /**
     * {@inheritDoc}
     */
    public int getGroupCount() {
        // Null checks cover a missing item, a missing TopicList and a missing topic array. Each
        // case gives an empty list.
        if (searchableIndexItem == null ||
                searchableIndexItem.getItems() == null ||
                searchableIndexItem.getItems().getTopicItems() == null) {
            return 0;
        } else {
            return searchableIndexItem.getItems().getTopicItems().size();
        }
    }

    /**
     * {@inheritDoc}
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * {@inheritDoc}
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TopicItem topicItem = (TopicItem) getGroup(groupPosition);
        String topicName = topicItem.Name;
        switch (mListViewType) {
            case BoxRowView:
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.hierarchical_list_group, null);
                }
                TextView titleName = (TextView) convertView.findViewById(R.id.label_list_header);
                topicName = getDisplayText(topicName);
                titleName.setText(topicName);

                ImageView icon = (ImageView) convertView.findViewById(R.id.img_group_indicator);
                Drawable drawable = null;

                // Locked topics take precedence over every other icon rule. Only the locked icon
                // differs between hierarchical and flat indexes.
                if (topicItem.Locked != null && topicItem.Locked.equals("true")) {
                    if (searchableIndexItem.getType().equals("hierarchical")) {
                        drawable = ContextCompat.getDrawable(mContext,
                                R.drawable.group_indicator_locked_item_hierarchical_index);
                    } else {
                        drawable = ContextCompat.getDrawable(mContext,
                                R.drawable.group_indicator_locked_item_flat_index);
                    }
                } else if (searchableIndexItem.getType().equals("hierarchical")) {
                    // In the index with this display name, only the four listed group names get an
                    // icon. Any other name leaves drawable null, and setImageDrawable(null) then
                    // clears the icon.
                    if (searchableIndexItem.getDisplayName().equals("Favorites & Notes")) {
                        if (topicName.equals("Favorites")) {
                            drawable = ContextCompat.getDrawable(mContext, R.drawable.group_indicator_favorites);
                        }

                        if (topicName.equals("Notes")) {
                            drawable = ContextCompat.getDrawable(mContext, R.drawable.group_indicator_notes);
                        }

                        if (topicName.equals("Voice Notes")) {
                            drawable = ContextCompat.getDrawable(mContext, R.drawable.group_indicator_voice_notes);
                        }

                        if (topicName.equals("Recent Topics History")) {
                            drawable = ContextCompat.getDrawable(mContext, R.drawable.group_indicator_history);
                        }
                    } else {
                        drawable = ContextCompat.getDrawable(mContext, R.drawable.group_indicator_hierarchical_index);
                    }
                } else if (topicItem.topicItems != null && topicItem.topicItems.size() > 0) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.group_indicator_flat_index_multi_level);
                } else {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.group_indicator_flat_index);
                }
                icon.setImageDrawable(drawable);
                View verticalTop = convertView.findViewById(R.id.line_vertical_top);
                View verticalBottom = convertView.findViewById(R.id.line_vertical_bottom);
                int color = ContextCompat.getColor(mContext, R.color.flat_index_circle_bg);
                if (searchableIndexItem.getType().equals("hierarchical")) {
                    color = ContextCompat.getColor(mContext, R.color.hierarchical_index_circle_bg);
                }
                verticalTop.setBackgroundColor(color);
                verticalBottom.setBackgroundColor(color);
                break;

            case CardRowView:
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.tz_study_row, null);
                }
                TextView label = convertView.findViewById(R.id.label_title);
                topicName = getDisplayText(topicName);
                label.setText(topicName);
                TextView percentage = convertView.findViewById(R.id.label_percentage);
                if ("true".equals(topicItem.getLocked())) {
                    convertView.setAlpha(0.5f);
                } else {
                    convertView.setAlpha(0.8f);
                }
                percentage.setText(DataManager.getInstance(title)
                        .getProgressPercentages(DataManager.getInstance(title).
                                getSectionQuestions(topicItem.getName()))[1] + "%");

                CardView card = convertView.findViewById(R.id.card_view_percentage);

                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passes -1 as childPosition, so the listener can tell a tap on a group's
                        // badge from a tap on a child's badge.
                        studyModeClickListener.onProgressClick(groupPosition, -1);
                    }
                });

                // The percentage card appears only for groups that carry questions. Otherwise it
                // is set to GONE, which also resets a recycled row.
                if(topicItem.getQuestions()!=null && !topicItem.getQuestions().isEmpty()){
                    card.setVisibility(View.VISIBLE);
                }else {
                    card.setVisibility(View.GONE);
                }

                break;
        }
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new TopicFilter();
        }
        return filter;
    }

    public class TopicFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                // The search text is lowercased and trimmed once. Each topic name gets the same
                // treatment before the contains check.
                final String mSearchText = constraint.toString().toLowerCase().trim();
                final ArrayList<TopicItem> filterItems = new ArrayList<TopicItem>();
                // A group with a subtopic list is kept if its own name matches, if any subtopic
                // matches, or both. For example, searching "lung" in a group "Respiratory" with
                // "Lung cancer" and "Asthma" keeps the group, showing only "Lung cancer".
                for (final TopicItem item : searchableIndexItem.getItems().getTopicItems()) {
                    if (item.getItems() != null) {
                        if (item.getName().toLowerCase().trim().contains(mSearchText)) {
                            filterItems.add(item);
                        }
                        // keep only the matching subtopics of this group
                        final ArrayList<TopicItem> items = new ArrayList<TopicItem>();
                        for (final TopicItem subtopic : item.getItems()) {
                            String name = subtopic.getName().toLowerCase().trim();
                            if (name.contains(mSearchText)) {
                                items.add(subtopic);
                            }
                        }
                        // setItems replaces the subtopic list on the group object itself. A group
                        // kept only for its name, with no matching subtopic, keeps its original
                        // children.
                        if (!items.isEmpty()) {
                            item.setItems(items);
                            // Prevents a second entry when both the group name and one of its
                            // subtopics match.
                            if (!filterItems.contains(item)) {
                                filterItems.add(item);
                            }
                        }
                    } else {
                        // Topics with no subtopic list are matched on their own name only.
                        if (item.getName().toLowerCase().trim().contains(mSearchText)) {
                            filterItems.add(item);
                        }
                    }
                }
                // Prefix matches are moved ahead of the other matches.
                final ArrayList<TopicItem> topicItems = sortItems(filterItems,mSearchText);
                results.count = topicItems.size();
                results.values = topicItems;

            } else {
                // An empty or null constraint publishes the list searchableIndexItem holds at that
                // moment, which may already be a filtered one.
                results.count = searchableIndexItem.getItems().getTopicItems().size();
                results.values = searchableIndexItem.getItems().getTopicItems();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast is unchecked, but both branches of performFiltering put an
            // ArrayList<TopicItem> into values.
            searchableIndexItem.getItems().setTopicItems((ArrayList<TopicItem>) results.values);
            notifyDataSetChanged();
        }
    }

    /**
     * Starts from a fresh clone of the construction-time item and swaps in the given list. It does
     * not call notifyDataSetChanged itself.
     */
    public void setTopicList(TopicList topicList) {
        searchableIndexItem = currentIndexItem.clone();
        searchableIndexItem.setItems(topicList);
    }

    private String getDisplayText(String htmlText) {
        // Decodes entities only when the text has a numeric entity, or has an '&' that is not the
        // plain " & ". For example, "Crohn&#39;s" becomes "Crohn's" and "A&amp;B" becomes "A&B",
        // while "Heart & Lung" is left as is.
        if (htmlText.contains("&#") ||
                (!htmlText.contains(" & ") && htmlText.contains("&"))) {
            return Html.fromHtml(htmlText).toString();
        } else {
            return htmlText;
        }
    }

    /**
     * Moves the items whose name starts with the key to the front, keeping the
     * order inside both parts.
     */
    public ArrayList<TopicItem> sortItems(ArrayList<TopicItem> result, String key){

        // Items stay in their scan order within each part, so the split is stable.
        final ArrayList<TopicItem> containsKey= new ArrayList<TopicItem>();
        final  ArrayList<TopicItem> doesnotContainsKey = new ArrayList<TopicItem>();

        for (final TopicItem item : result) {
            // The key is compared against the lowercased but untrimmed name. performFiltering
            // passes a lowercased, trimmed key. For example, with key "ca", the list ["Oncology
            // cancer", "Cardiac"] becomes ["Cardiac", "Oncology cancer"].
            if (item.getName().toLowerCase().startsWith(key) ) {
                containsKey.add(item);
            }else {
                doesnotContainsKey.add(item);
            }
        }
        // The input list is cleared and refilled in place, and that same list object is returned.
        result.clear();
        result.addAll(containsKey);
        result.addAll(doesnotContainsKey);
        return result;

    }

    /**
     * Returns searchableIndexItem, which reflects any filtering applied so far, and not the
     * construction-time clone.
     */
    public IndexItem getcurrentIndexItem(){
        return searchableIndexItem;
    }

    public void setStudyModeClickListener(StudyModeClickListener listener){
        studyModeClickListener = listener;
    }

    public void setTitle(Title title){
        this.title = title;
    }

    /**
     * Card-row badges call onProgressClick with the group position and either the child position
     * or -1.
     */
    public interface StudyModeClickListener{
        public void onProgressClick(int groupPosition,int childPosition);
        public void onTopicClick();

    }
}
