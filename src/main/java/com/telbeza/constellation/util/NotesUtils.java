/*
 * Builds a TopicList for one title from the local database. The product key is resolved to a title
 * id, four topic queries are run, and each qualifying result becomes a named group of TopicItems
 * holding topic name and target id. Groups are added in the order Favorites, Notes, Voice Notes,
 * Recent Topics History, and missing groups are skipped without leaving a gap.
 */
package com.telbeza.constellation.util;

import android.content.Context;

import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTopic;
import com.telbeza.constellation.repository.models.TopicItem;
import com.telbeza.constellation.repository.models.TopicList;

import java.util.ArrayList;
import java.util.List;

public class NotesUtils {

    /**
     * Recent topics are looked up by product key; bookmarks and both kinds of notes are looked up
     * by the numeric title id resolved first.
     */
    public static TopicList populateItemsThatMatch(Context context, String productKey) {
        List<DBTopic> bookmarkedTopics = null,
         notesTopicsList = null, audioNotesTopicList = null,
        recentTopics = null;

        int titleId = AppDatabase.getInstance(context)
                .titleDao().getTitleIdFromName(productKey);

        // Fetch the list of bookmarks
        bookmarkedTopics = AppDatabase.getInstance(context)
                .topicDao().getBookmarkedTopic(titleId);

        // Fetch the list of recent topics
        recentTopics = AppDatabase.getInstance(context)
                .topicDao().getAll(productKey);

        // Fetch the list of text notes
        notesTopicsList = AppDatabase.getInstance(context)
                .topicDao().getTopicWithTextNotes(titleId);

        // Fetch the list of audio notes
        audioNotesTopicList = AppDatabase.getInstance(context)
                .topicDao().getTopicWithAudioNotes(titleId);

        // Populate the collection with retreived topic lists
        ArrayList<TopicItem> Items = new ArrayList<>();

        //List of bookmarks
        if(bookmarkedTopics != null && bookmarkedTopics.size() > 0) {
            TopicItem item = new TopicItem();
            item.Name = "Favorites";
            ArrayList<TopicItem> topicItems = new ArrayList<>();
            for (DBTopic item1 : bookmarkedTopics) {
                // Favorites and recent topics leave out topics without a target id, while the two
                // note groups skip only null entries.
                if (item1.getTopicTargetId() != null) {
                    TopicItem data = new TopicItem();
                    data.Name = item1.getTopicName();
                    data.TargetId = item1.getTopicTargetId();
                    topicItems.add(data);
                }
            }
            item.setItems(topicItems);
            Items.add(item);
        }

        // List of text notes
        if (notesTopicsList.size() > 0) {
            TopicItem item = new TopicItem();
            item.Name = "Notes";
            ArrayList<TopicItem> topicItems = new ArrayList<>();
            for (DBTopic item1 : notesTopicsList) {
                if (item1 != null) {
                    TopicItem data = new TopicItem();
                    data.Name = item1.getTopicName();
                    data.TargetId = item1.getTopicTargetId();
                    topicItems.add(data);
                }
            }
            item.setItems(topicItems);
            Items.add(item);
        }

        // List of audio notes
        if (audioNotesTopicList.size() > 0) {
            TopicItem item = new TopicItem();
            item.Name = "Voice Notes";
            ArrayList<TopicItem> topicItems = new ArrayList<>();
            for (DBTopic item1 : audioNotesTopicList) {
                if (item1 != null) {
                    TopicItem data = new TopicItem();
                    data.Name = item1.getTopicName();
                    data.TargetId = item1.getTopicTargetId();
                    topicItems.add(data);
                }
            } item.setItems(topicItems);
            Items.add(item);
        }

        //List of recent topic
        if (recentTopics != null) {
            TopicItem item = new TopicItem();
            item.Name = "Recent Topics History";

            ArrayList<TopicItem> topicItems = new ArrayList<>();
            for (DBTopic item1 : recentTopics) {
                if (item1.getTopicTargetId() != null) {
                    TopicItem data = new TopicItem();
                    data.Name = item1.getTopicName();
                    data.TargetId = item1.getTopicTargetId();
                    topicItems.add(data);
                }
            }
            item.setItems(topicItems);
            Items.add(item);
        }

        // A group still appears when its source list was non-empty but no entry qualified; for
        // example, two bookmarks that both lack target ids give an empty Favorites group.
        TopicList topicList = new TopicList();
        topicList.setTopicItems(Items);
        return topicList;
    }
}
