/*
 * Robolectric test that writes a customer, a title, a topic and a note through the app database's
 * DAOs and reads each back through several lookups. Each later row is tied to the earlier one by
 * an id fetched back from the database after its insert, so the assertions also check that these
 * links join up.
 */
package com.telbeza.constellation.data;

import static org.junit.Assert.assertEquals;

import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBCustomer;
import com.telbeza.constellation.data.local.entities.DBNote;
import com.telbeza.constellation.data.local.entities.DBTitle;
import com.telbeza.constellation.util.TopicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void titleTopicAndNoteGoInAndComeBack() {
        // Each test has its own application, so the database is built afresh on it.
        AppDatabase db = AppDatabase.getInstance(ConstellationApplication.getAppContext());

        // A title row needs its customer row, as the app records the customer first.
        db.customerDao().insert(new DBCustomer("1001", "reader@example.com"));
        // The title row is tied to the customer through the id the database assigned, read back by
        // the e-mail just inserted.
        int customerId = db.customerDao().getCustomerId("reader@example.com");
        db.titleDao().insert(new DBTitle(0, customerId, "Sample Review", "samplereview", "E1", 0, 1));
        // Sets the downloaded flag to 1 for the title keyed samplereview; the second assertion
        // below reads that flag back by the same key.
        db.titleDao().setTitleDownloadedStatus(1, "samplereview");
        int titleId = db.titleDao().getTitleId("samplereview");
        assertEquals("Sample Review", db.titleDao().getTitle("samplereview").getTitleName());
        assertEquals(1, db.titleDao().getTitleDownloadedStatus("samplereview"));

        // The topic goes in through the utility rather than a DAO, so the later assertion on
        // target id t42 also checks what that helper stores.
        TopicUtils.addTopicEntryToDB("heart", titleId, "topics/heart.html", "Heart Failure", "t42");
        DBNote note = new DBNote();
        // The note references the topic row found by its name; the TextNotes queries below are
        // expected to find the topic and title through this note.
        note.setTopicId(db.topicDao().getTopicEntryRow("Heart Failure"));
        note.setNoteData("Notes/Heart Failure.txt");
        db.notesDao().insert(note);

        assertEquals("t42", db.topicDao().getTopic("Heart Failure").getTopicTargetId());
        assertEquals("Heart Failure", db.topicDao().getTopicWithTextNotes(titleId).get(0).getTopicName());
        // getAll is keyed by the title's display name, not its samplereview key.
        assertEquals("Heart Failure", db.topicDao().getAll("Sample Review").get(0).getTopicName());
        assertEquals("Sample Review", db.titleDao().getTitleWithTextNotes().get(0));
        assertEquals(titleId, db.titleDao().getTitleIdFromName("Sample Review"));
        assertEquals("Notes/Heart Failure.txt", db.notesDao().getAll().get(0).getNoteData());
    }
}
