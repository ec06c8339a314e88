/*
 * Holds the hand-written schema upgrades Room runs when an on-disk database is older than version
 * 4. MIGRATION_2_3 rebuilds the customer, title, topic and notes tables under new table and column
 * names, then creates the Quiz, Question and Purchase tables; MIGRATION_3_4 rebuilds Purchase with
 * extra columns. Each rebuild follows the same order: create a _new table, copy rows across, drop
 * the old table, rename the new one. After migrate returns, Room checks the result against the
 * entity definitions, so column names, types, nullability and index names here must match the
 * entity classes.
 */
package com.telbeza.constellation.data.local.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DatabaseMigrations {



    /**
     * Upgrades a version-2 file; package-private, so only code in this package, such as
     * AppDatabase, can register it.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

           /*For old version, to migrate we need to remove duplicate entries from title table.*/
            for (int i = 0; i < 8; i++) {
                // The scalar subquery yields the first bundle id that exists in bundle and that
                // more than one title row points at, and each pass deletes every title row with
                // that id. Eight passes clear at most eight such bundle ids; once none is left the
                // subquery gives NULL, the comparison matches no row and the pass deletes nothing.
                database.execSQL("DELETE FROM title WHERE bundle_id == (SELECT b.id FROM bundle b, title t WHERE b.id = t.bundle_id GROUP BY t.bundle_id HAVING COUNT(t.bundle_id) > 1)");
            }

            /*
            Drop the bundle and history tables, and any leftover temporary tables.
            */
            database.execSQL("DROP TABLE IF EXISTS bundle");
            database.execSQL("DROP TABLE IF EXISTS history");
            // Leftover _new tables are dropped first so the CREATE TABLE IF NOT EXISTS statements
            // below start from empty tables and the copies cannot mix with old rows.
            database.execSQL("DROP TABLE IF EXISTS customer_new");
            database.execSQL("DROP TABLE IF EXISTS title_new");
            database.execSQL("DROP TABLE IF EXISTS topic_new");
            database.execSQL("DROP TABLE IF EXISTS notes_new");

            database.execSQL("CREATE TABLE IF NOT EXISTS customer_new (" +
                    "  customerId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " customerName TEXT," +
                    " customerEmail TEXT" +
                    ")");
            // Old id, name and email map onto the renamed columns, and the id values are kept
            // unchanged.
            database.execSQL("INSERT INTO customer_new (customerId, customerName, customerEmail) " +
                    "SELECT id, name, email " +
                    " FROM customer");
            database.execSQL("DROP TABLE customer");
            database.execSQL("ALTER TABLE customer_new RENAME TO Customer");

            database.execSQL("CREATE TABLE IF NOT EXISTS title_new (" +
                    "  titleId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " customerId INTEGER NOT NULL DEFAULT 0," +
                    " titleName TEXT," +
                    " productKey TEXT," +
                    " currentEdition TEXT," +
                    " downloadStatus INTEGER NOT NULL," +
                    " contentType INTEGER NOT NULL DEFAULT 1," +
                    " FOREIGN KEY(customerId) REFERENCES Customer(customerId) ON UPDATE CASCADE ON DELETE CASCADE" +") ");
            // Index names follow Room's index_<table>_<column> pattern using the final table name,
            // because indices keep their names when the table is renamed afterwards.
            database.execSQL("CREATE INDEX index_Title_customerId ON title_new (customerId)");
            database.execSQL("CREATE INDEX index_Title_titleId ON title_new (titleId)");
            // customerId and contentType are not copied, so every migrated title gets the column
            // defaults 0 and 1; is_downloded feeds downloadStatus.
            database.execSQL("INSERT INTO title_new (titleId, titleName, productKey, currentEdition, downloadStatus)" +
                    " SELECT id, title_name, product_key, edition, is_downloded " +
                    " FROM title");
            database.execSQL("DROP TABLE title");
            database.execSQL("ALTER TABLE title_new RENAME TO Title");

            database.execSQL("CREATE TABLE IF NOT EXISTS topic_new (" +
                    "  topicId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " titleId INTEGER NOT NULL," +
                    " topicName TEXT," +
                    " topicAnchor TEXT," +
                    " topicTargetId TEXT," +
                    " topicUrl TEXT," +
                    " isBookmark INTEGER NOT NULL," +
                    " timeStamp INTEGER," +
                    " FOREIGN KEY(titleId) REFERENCES Title(titleId) ON UPDATE CASCADE ON DELETE CASCADE" +
                    ")");
            database.execSQL("CREATE INDEX index_Topic_topicId ON topic_new (topicId)");
            database.execSQL("CREATE INDEX index_Topic_titleId ON topic_new (titleId)");
            // Every topic column is copied one to one, and titleId values are kept, so topics
            // still point at the same title ids, which the title copy also preserved.
            database.execSQL("INSERT INTO topic_new (topicId, titleId, topicName, topicAnchor, topicTargetId, topicUrl, isBookmark, timeStamp)" +
                    " SELECT id, title_id, name, anchor, target_id, topic_url, isbookmark, timestamp " +
                    " FROM topic");
            database.execSQL("DROP TABLE topic");
            database.execSQL("ALTER TABLE topic_new RENAME TO Topic");

            // Note gets no foreign key, unlike the other child tables created here.
            database.execSQL("CREATE TABLE IF NOT EXISTS notes_new (" +
                    "  noteId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " questionId INTEGER NOT NULL DEFAULT 0," +
                    " topicId INTEGER NOT NULL DEFAULT 0," +
                    " noteData TEXT," +
                    " audioFilepath TEXT," +
                    " videoFilepath TEXT," +
                    " timeStamp TEXT," +
                    " notesFrom INTEGER NOT NULL DEFAULT 0" +
                    ")");
            database.execSQL("CREATE INDEX index_Note_noteId ON notes_new (noteId)");
            database.execSQL("CREATE INDEX index_Note_topicId ON notes_new (topicId)");
            database.execSQL("CREATE INDEX index_Note_questionId ON notes_new (questionId)");
            // questionId and notesFrom are left at their default 0, and the old text_filepath
            // value goes into noteData as it is.
            database.execSQL("INSERT INTO notes_new (noteId, topicId, noteData, audioFilepath, videoFilepath, timeStamp)" +
                    " SELECT id, topic_id, text_filepath, audio_filepath, video_filepath, timestamp " +
                    " FROM notes");
            database.execSQL("DROP TABLE notes");
            // The table becomes Note, matching DBNote's tableName, not notes.
            database.execSQL("ALTER TABLE notes_new RENAME TO Note");

            // Quiz, Question and Purchase are new in version 3, so they are created empty with no
            // data to copy.
            database.execSQL("CREATE TABLE IF NOT EXISTS Quiz (" +
                    "  quizId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " titleId INTEGER NOT NULL," +
                    " quizName TEXT," +
                    " sectionName TEXT," +
                    " quizMode INTEGER NOT NULL," +
                    " quizStatus INTEGER NOT NULL," +
                    " quizTime INTEGER NOT NULL," +
                    " availableQuizTime INTEGER NOT NULL," +
                    " quizCreatedTime TEXT," +
                    " quizCompletedTime TEXT," +
                    " FOREIGN KEY(titleId) REFERENCES Title(titleId) ON UPDATE CASCADE ON DELETE CASCADE" +
                    ")");
            database.execSQL("CREATE INDEX index_Quiz_quizId ON Quiz (quizId)");
            database.execSQL("CREATE INDEX index_Quiz_titleId ON Quiz (titleId)");

            // Question references Title only; quizId is indexed but has no foreign key to Quiz.
            database.execSQL("CREATE TABLE IF NOT EXISTS Question (" +
                    "  srno INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " questionId INTEGER NOT NULL," +
                    " titleId INTEGER NOT NULL," +
                    " quizId INTEGER NOT NULL," +
                    " questionStatus INTEGER NOT NULL," +
                    " userAnswer TEXT," +
                    " isBookmark INTEGER NOT NULL," +
                    " timeStamp TEXT," +
                    " FOREIGN KEY(titleId) REFERENCES Title(titleId) ON UPDATE CASCADE ON DELETE CASCADE" +
                    ")");
            database.execSQL("CREATE INDEX index_Question_questionId ON Question (questionId)");
            database.execSQL("CREATE INDEX index_Question_quizId ON Question (quizId)");
            database.execSQL("CREATE INDEX index_Question_titleId ON Question (titleId)");

            // This is the version-3 shape of Purchase; MIGRATION_3_4 replaces it with the wider
            // version-4 table.
            database.execSQL("CREATE TABLE IF NOT EXISTS Purchase (" +
                    "  purchaseId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " titleId INTEGER NOT NULL," +
                    " purchaseProductId TEXT," +
                    " purchaseStatus INTEGER NOT NULL," +
                    " purchaseEdition TEXT," +
                    " purchaseType INTEGER NOT NULL," +
                    " purchaseBillingPeriod INTEGER NOT NULL," +
                    " billingPeriodStartDate INTEGER," +
                    " billingPeriodEndDate INTEGER," +
                    " FOREIGN KEY(titleId) REFERENCES Title(titleId) ON UPDATE CASCADE ON DELETE CASCADE" +
                    ")");
            database.execSQL("CREATE INDEX index_Purchase_purchaseId ON Purchase (purchaseId)");
            database.execSQL("CREATE INDEX index_Purchase_titleId ON Purchase (titleId)");
            database.execSQL("CREATE INDEX index_Purchase_purchaseProductId ON Purchase (purchaseProductId)");
        }
    };


    /**
     * Upgrades a version-3 file, including one that has just gone through MIGRATION_2_3, by
     * widening Purchase.
     */
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Adds the serial-number, voucher, campaign and content-date columns; voucherId is NOT
            // NULL with DEFAULT 0 so copied rows get 0, while the other new columns start NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS Purchase_new (" +
                    "  purchaseId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " titleId INTEGER NOT NULL," +
                    " purchaseProductId TEXT," +
                    " purchaseStatus INTEGER NOT NULL," +
                    " purchaseEdition TEXT," +
                    " purchaseType INTEGER NOT NULL," +
                    " purchaseBillingPeriod INTEGER NOT NULL," +
                    " billingPeriodStartDate INTEGER," +
                    " billingPeriodEndDate INTEGER," +
                    " snStartDate TEXT," +
                    " snExpireDate TEXT," +
                    " snStatus TEXT," +
                    " snIssueDate TEXT," +
                    " voucherId INTEGER NOT NULL DEFAULT 0," +
                    " voucherCode TEXT," +
                    " campaignStartDate TEXT," +
                    " campaignEndDate TEXT," +
                    " voucherType TEXT," +
                    " voucherZipFilePath TEXT," +
                    " voucherStatus TEXT," +
                    " fullContentStartDate TEXT," +
                    " fullContentExpirationDate TEXT," +
                    " voucherManifestFilePath TEXT," +
                    " issuer TEXT," +
                    " FOREIGN KEY(titleId) REFERENCES Title(titleId) ON UPDATE CASCADE ON DELETE CASCADE" +
                    ")");
            // Only the nine version-3 columns are copied, and purchaseId values are kept so
            // existing ids stay stable.
            database.execSQL("INSERT INTO Purchase_new (purchaseId, titleId, purchaseProductId, purchaseStatus, purchaseEdition," +
                    " purchaseType, purchaseBillingPeriod, billingPeriodStartDate, billingPeriodEndDate) " +
                    "SELECT purchaseId, titleId, purchaseProductId, purchaseStatus, purchaseEdition, purchaseType, purchaseBillingPeriod," +
                    " billingPeriodStartDate, billingPeriodEndDate " +
                    " FROM Purchase");
            // Dropping the old table also drops its three indices, which is why the same index
            // names can be created again below without a clash.
            database.execSQL("DROP TABLE Purchase");
            database.execSQL("ALTER TABLE Purchase_new RENAME TO Purchase");
            // Index creation follows the rename so the indices attach to the final Purchase table
            // under the names Room validates.
            database.execSQL("CREATE INDEX index_Purchase_purchaseId ON Purchase (purchaseId)");
            database.execSQL("CREATE INDEX index_Purchase_titleId ON Purchase (titleId)");
            database.execSQL("CREATE INDEX index_Purchase_purchaseProductId ON Purchase (purchaseProductId)");
        }
    };
}
