/*
 * Defines the Room database that holds the seven entity tables at schema version 4 and hands out
 * one shared instance per process. getInstance builds it lazily from the application context and
 * registers the two migrations so older files are upgraded on open. destroyInstance closes it and
 * clears the reference, so the next getInstance opens a fresh connection. The DAO accessors are
 * generated by Room and share that instance.
 */
package com.telbeza.constellation.data.local.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.telbeza.constellation.data.local.dao.CustomerDao;
import com.telbeza.constellation.data.local.dao.NotesDao;
import com.telbeza.constellation.data.local.dao.PurchaseDao;
import com.telbeza.constellation.data.local.dao.QuestionDao;
import com.telbeza.constellation.data.local.dao.QuizDao;
import com.telbeza.constellation.data.local.dao.TitleDao;
import com.telbeza.constellation.data.local.dao.TopicDao;
import com.telbeza.constellation.data.local.entities.DBCustomer;
import com.telbeza.constellation.data.local.entities.DBNote;
import com.telbeza.constellation.data.local.entities.DBPurchase;
import com.telbeza.constellation.data.local.entities.DBQuestion;
import com.telbeza.constellation.data.local.entities.DBQuiz;
import com.telbeza.constellation.data.local.entities.DBTitle;
import com.telbeza.constellation.data.local.entities.DBTopic;

@Database(
        entities = {
                DBCustomer.class,
                DBTitle.class,
                DBTopic.class,
                DBNote.class,
                DBQuiz.class,
                DBQuestion.class,
                DBPurchase.class
        },
        version = 4)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    // File name on disk; changing it opens a new, empty database instead of the existing one.
    private static final String DATABASE_NAME = "minisml.db";
    // volatile so a thread that sees a non-null reference also sees the fully built database,
    // which the double-checked locking in getInstance depends on.
    private static volatile AppDatabase databaseInstance;
    private static final Object LOCK = new Object();


    public static AppDatabase getInstance(Context context) {
        // The first check skips the lock once the database is built; the second check inside the
        // lock stops two racing threads from each building one.
        if (databaseInstance == null) {
            synchronized (LOCK) {
                if (databaseInstance == null) {
                    // The application context keeps the singleton from holding on to an activity.
                    // Room chains 2→3 then 3→4 to lift a version-2 file to 4, and
                    // allowMainThreadQueries lets DAO calls run on the UI thread without Room's
                    // usual exception.
                    databaseInstance = Room.databaseBuilder(context.getApplicationContext(),
                                    AppDatabase.class, DATABASE_NAME)
                            .addMigrations(DatabaseMigrations.MIGRATION_2_3, DatabaseMigrations.MIGRATION_3_4)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return databaseInstance;
    }

    public static void destroyInstance() {
        synchronized (LOCK) {
            if (databaseInstance != null) {
                databaseInstance.close();
            }
            databaseInstance = null;
        }
    }

    public abstract CustomerDao customerDao();

    public abstract TitleDao titleDao();

    public abstract TopicDao topicDao();

    public abstract NotesDao notesDao();

    public abstract QuizDao quizDao();

    public abstract QuestionDao questionDao();

    public abstract PurchaseDao purchaseDao();
}
