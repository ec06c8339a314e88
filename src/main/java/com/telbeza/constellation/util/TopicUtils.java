/*
 * Records a topic visit by looking up the topic by name in the database. A new row is inserted
 * with all given fields and the current time, or, if the topic exists, only its timestamp is
 * refreshed.
 */
package com.telbeza.constellation.util;

import android.content.Context;

import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTopic;

import java.util.Date;

public class TopicUtils {


    public static void addTopicEntryToDB(String anchorText, int titleId, String topicFileUrl, String topicName, String targetId) {
        Context context = ConstellationApplication.getAppContext();
        DBTopic dbTopic = AppDatabase.getInstance(context).topicDao().getTopic(topicName);
        // On the update path the other arguments are ignored, so an existing row keeps its
        // original anchor, URL, title id and target id.
        if (dbTopic == null) {
            dbTopic = new DBTopic();
            dbTopic.setTopicAnchor(anchorText);
            dbTopic.setTopicName(topicName);
            dbTopic.setTopicTargetId(targetId);
            dbTopic.setTitleId(titleId);
            dbTopic.setTopicUrl(topicFileUrl);
            dbTopic.setTimeStamp(new Date(System.currentTimeMillis()));
            AppDatabase.getInstance(context).topicDao().insertAll(dbTopic);
        } else {
            dbTopic.setTimeStamp(new Date(System.currentTimeMillis()));
            AppDatabase.getInstance(context).topicDao().updateTopicData(dbTopic);
        }
    }
}
