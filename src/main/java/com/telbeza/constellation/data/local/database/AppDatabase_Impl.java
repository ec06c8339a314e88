/*
 * Implements the Room database that stores customers, titles, topics, quizzes, questions, notes
 * and purchases. On open, the callback built in createOpenHelper does several things: it creates
 * the seven tables and their indices on a fresh file, turns on foreign-key enforcement and change
 * tracking on every open, and checks that each table's columns, keys and indices match the
 * expected layout. The invalidation tracker watches the same seven tables, so observers are told
 * when rows change. Each DAO getter lazily builds one implementation bound to this database and
 * reuses it. clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.telbeza.constellation.data.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.telbeza.constellation.data.local.dao.CustomerDao;
import com.telbeza.constellation.data.local.dao.CustomerDao_Impl;
import com.telbeza.constellation.data.local.dao.NotesDao;
import com.telbeza.constellation.data.local.dao.NotesDao_Impl;
import com.telbeza.constellation.data.local.dao.PurchaseDao;
import com.telbeza.constellation.data.local.dao.PurchaseDao_Impl;
import com.telbeza.constellation.data.local.dao.QuestionDao;
import com.telbeza.constellation.data.local.dao.QuestionDao_Impl;
import com.telbeza.constellation.data.local.dao.QuizDao;
import com.telbeza.constellation.data.local.dao.QuizDao_Impl;
import com.telbeza.constellation.data.local.dao.TitleDao;
import com.telbeza.constellation.data.local.dao.TitleDao_Impl;
import com.telbeza.constellation.data.local.dao.TopicDao;
import com.telbeza.constellation.data.local.dao.TopicDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one lazily created DAO per accessor, and all of them share this instance's open helper and
 * transactions.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so a DAO published inside the synchronized block in customerDao() is seen fully
  // built by threads reading it on the unlocked fast path; it stays null until first requested,
  // and the six fields below follow the same rule with their own getters.
  private volatile CustomerDao _customerDao;

  private volatile NotesDao _notesDao;

  private volatile TopicDao _topicDao;

  private volatile TitleDao _titleDao;

  private volatile QuizDao _quizDao;

  private volatile QuestionDao _questionDao;

  private volatile PurchaseDao _purchaseDao;

  // Builds the open helper used for every connection; its callback decides whether a file is
  // created, migrated or only validated, by comparing the version stored in the file with the
  // delegate's version.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version argument is compared with the file's stored version. The first hash
    // string passed after the delegate is what RoomOpenHelper checks against room_master_table on
    // later opens, so it must stay identical to the value inserted at the end of createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Customer declares no foreign keys and sits at the root of the cascade chain, since Title
        // rows reference it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Customer` (`customerId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customerName` TEXT, `customerEmail` TEXT)");
        // Note declares no foreign keys, so questionId and topicId are not checked against
        // Question or Topic, and deleting a Topic, Question or Title leaves matching Note rows in
        // place; its timeStamp is TEXT, unlike Topic's INTEGER timeStamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Note` (`noteId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `questionId` INTEGER NOT NULL, `topicId` INTEGER NOT NULL, `noteData` TEXT, `audioFilepath` TEXT, `videoFilepath` TEXT, `timeStamp` TEXT, `notesFrom` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Note_noteId` ON `Note` (`noteId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Note_topicId` ON `Note` (`topicId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Note_questionId` ON `Note` (`questionId`)");
        // With foreign keys on, inserting a Title with an unknown customerId fails, deleting a
        // Customer deletes its Titles, and changing a customerId rewrites it here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Title` (`titleId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customerId` INTEGER NOT NULL, `titleName` TEXT, `productKey` TEXT, `currentEdition` TEXT, `downloadStatus` INTEGER NOT NULL, `contentType` INTEGER NOT NULL, FOREIGN KEY(`customerId`) REFERENCES `Customer`(`customerId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Title_titleId` ON `Title` (`titleId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Title_customerId` ON `Title` (`customerId`)");
        // Topic, Quiz, Question and Purchase all reference Title with the same CASCADE rules; for
        // example, deleting one Customer removes its Titles and, through them, every topic, quiz,
        // question and purchase of those titles.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Topic` (`topicId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `titleId` INTEGER NOT NULL, `topicName` TEXT, `topicAnchor` TEXT, `topicTargetId` TEXT, `topicUrl` TEXT, `isBookmark` INTEGER NOT NULL, `timeStamp` INTEGER, FOREIGN KEY(`titleId`) REFERENCES `Title`(`titleId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Topic_topicId` ON `Topic` (`topicId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Topic_titleId` ON `Topic` (`titleId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Quiz` (`quizId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `titleId` INTEGER NOT NULL, `quizName` TEXT, `quizMode` INTEGER NOT NULL, `quizStatus` INTEGER NOT NULL, `sectionName` TEXT, `quizTime` INTEGER NOT NULL, `availableQuizTime` INTEGER NOT NULL, `quizCreatedTime` TEXT, `quizCompletedTime` TEXT, FOREIGN KEY(`titleId`) REFERENCES `Title`(`titleId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Quiz_quizId` ON `Quiz` (`quizId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Quiz_titleId` ON `Quiz` (`titleId`)");
        // The primary key is srno, not questionId, so one questionId may appear in many rows;
        // quizId is indexed but has no foreign key, so deleting a Quiz does not remove its
        // Question rows, and only deleting the Title does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Question` (`srno` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `questionId` INTEGER NOT NULL, `titleId` INTEGER NOT NULL, `quizId` INTEGER NOT NULL, `questionStatus` INTEGER NOT NULL, `userAnswer` TEXT, `isBookmark` INTEGER NOT NULL, `timeStamp` TEXT, FOREIGN KEY(`titleId`) REFERENCES `Title`(`titleId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Question_questionId` ON `Question` (`questionId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Question_quizId` ON `Question` (`quizId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Question_titleId` ON `Question` (`titleId`)");
        // billingPeriodStartDate and billingPeriodEndDate are INTEGER while the other date columns
        // are TEXT; validation compares declared types exactly, so changing one here needs the
        // same change in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Purchase` (`purchaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `titleId` INTEGER NOT NULL, `purchaseProductId` TEXT, `purchaseStatus` INTEGER NOT NULL, `purchaseEdition` TEXT, `purchaseType` INTEGER NOT NULL, `purchaseBillingPeriod` INTEGER NOT NULL, `billingPeriodStartDate` INTEGER, `billingPeriodEndDate` INTEGER, `snStartDate` TEXT, `snExpireDate` TEXT, `snStatus` TEXT, `snIssueDate` TEXT, `voucherId` INTEGER NOT NULL, `voucherCode` TEXT, `campaignStartDate` TEXT, `campaignEndDate` TEXT, `voucherType` TEXT, `voucherZipFilePath` TEXT, `voucherStatus` TEXT, `fullContentStartDate` TEXT, `fullContentExpirationDate` TEXT, `voucherManifestFilePath` TEXT, `issuer` TEXT, FOREIGN KEY(`titleId`) REFERENCES `Title`(`titleId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Purchase_purchaseId` ON `Purchase` (`purchaseId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Purchase_titleId` ON `Purchase` (`titleId`)");
        // This index is not unique, so several purchases may share a purchaseProductId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Purchase_purchaseProductId` ON `Purchase` (`purchaseProductId`)");
        // room_master_table keeps a single row under a fixed id; INSERT OR REPLACE keeps it a
        // single row even if this statement runs again after a destructive rebuild.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '67ac4e2596c0c2c50947ad37df25c1eb')");
      }

      // Removes every entity table when a version change is handled destructively, after which the
      // helper calls createAllTables to rebuild them.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Customer`");
        db.execSQL("DROP TABLE IF EXISTS `Note`");
        db.execSQL("DROP TABLE IF EXISTS `Title`");
        db.execSQL("DROP TABLE IF EXISTS `Topic`");
        db.execSQL("DROP TABLE IF EXISTS `Quiz`");
        db.execSQL("DROP TABLE IF EXISTS `Question`");
        db.execSQL("DROP TABLE IF EXISTS `Purchase`");
        // Callbacks are told only after all seven drops; the null check covers a database built
        // with no callbacks registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs only on a brand-new file, after createAllTables, so registered callbacks can seed
      // data; later opens skip it.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Set first so the tracker setup and callbacks below see the open database.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection before the callbacks run, so the tracker is
        // ready when they do.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step and removes FTS synchronisation triggers so they do not
        // fire while tables are altered.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares the live schema with the expected one table by table, in the same order as
      // creation. It returns at the first mismatch with a message naming the entity class plus the
      // expected and found layouts, and RoomOpenHelper then refuses to open the database with that
      // message.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Map capacity equals the column count. Column arguments are name, declared type, not-null
        // flag, primary-key position (1 for the single key column, 0 otherwise), default value
        // (none here) and origin; for example, customerId is INTEGER, NOT NULL, key position 1.
        final HashMap<String, TableInfo.Column> _columnsCustomer = new HashMap<String, TableInfo.Column>(3);
        _columnsCustomer.put("customerId", new TableInfo.Column("customerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomer.put("customerName", new TableInfo.Column("customerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomer.put("customerEmail", new TableInfo.Column("customerEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean Customer is expected to have no foreign keys and no indices, so an index
        // added to the table without listing it here makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomer = new TableInfo("Customer", _columnsCustomer, _foreignKeysCustomer, _indicesCustomer);
        // TableInfo.read loads the actual layout from SQLite; equals then compares table name,
        // columns, foreign keys and indices against the expected TableInfo.
        final TableInfo _existingCustomer = TableInfo.read(db, "Customer");
        if (!_infoCustomer.equals(_existingCustomer)) {
          return new RoomOpenHelper.ValidationResult(false, "Customer(com.telbeza.constellation.data.local.entities.DBCustomer).\n"
                  + " Expected:\n" + _infoCustomer + "\n"
                  + " Found:\n" + _existingCustomer);
        }
        // questionId, topicId and notesFrom are expected NOT NULL, matching the CREATE statement;
        // the foreign-key set stays empty because Note declares none.
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(8);
        _columnsNote.put("noteId", new TableInfo.Column("noteId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("questionId", new TableInfo.Column("questionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("topicId", new TableInfo.Column("topicId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("noteData", new TableInfo.Column("noteData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("audioFilepath", new TableInfo.Column("audioFilepath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("videoFilepath", new TableInfo.Column("videoFilepath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("timeStamp", new TableInfo.Column("timeStamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("notesFrom", new TableInfo.Column("notesFrom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(0);
        // Index arguments are name, unique flag (false for every index here), columns and sort
        // orders, and each must match a CREATE INDEX statement in createAllTables by name and
        // column.
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(3);
        _indicesNote.add(new TableInfo.Index("index_Note_noteId", false, Arrays.asList("noteId"), Arrays.asList("ASC")));
        _indicesNote.add(new TableInfo.Index("index_Note_topicId", false, Arrays.asList("topicId"), Arrays.asList("ASC")));
        _indicesNote.add(new TableInfo.Index("index_Note_questionId", false, Arrays.asList("questionId"), Arrays.asList("ASC")));
        final TableInfo _infoNote = new TableInfo("Note", _columnsNote, _foreignKeysNote, _indicesNote);
        final TableInfo _existingNote = TableInfo.read(db, "Note");
        if (!_infoNote.equals(_existingNote)) {
          return new RoomOpenHelper.ValidationResult(false, "Note(com.telbeza.constellation.data.local.entities.DBNote).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        final HashMap<String, TableInfo.Column> _columnsTitle = new HashMap<String, TableInfo.Column>(7);
        _columnsTitle.put("titleId", new TableInfo.Column("titleId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitle.put("customerId", new TableInfo.Column("customerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitle.put("titleName", new TableInfo.Column("titleName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitle.put("productKey", new TableInfo.Column("productKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitle.put("currentEdition", new TableInfo.Column("currentEdition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitle.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitle.put("contentType", new TableInfo.Column("contentType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTitle = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns; here Title.customerId points to Customer.customerId with
        // CASCADE for both actions.
        _foreignKeysTitle.add(new TableInfo.ForeignKey("Customer", "CASCADE", "CASCADE", Arrays.asList("customerId"), Arrays.asList("customerId")));
        final HashSet<TableInfo.Index> _indicesTitle = new HashSet<TableInfo.Index>(2);
        _indicesTitle.add(new TableInfo.Index("index_Title_titleId", false, Arrays.asList("titleId"), Arrays.asList("ASC")));
        _indicesTitle.add(new TableInfo.Index("index_Title_customerId", false, Arrays.asList("customerId"), Arrays.asList("ASC")));
        final TableInfo _infoTitle = new TableInfo("Title", _columnsTitle, _foreignKeysTitle, _indicesTitle);
        final TableInfo _existingTitle = TableInfo.read(db, "Title");
        if (!_infoTitle.equals(_existingTitle)) {
          return new RoomOpenHelper.ValidationResult(false, "Title(com.telbeza.constellation.data.local.entities.DBTitle).\n"
                  + " Expected:\n" + _infoTitle + "\n"
                  + " Found:\n" + _existingTitle);
        }
        final HashMap<String, TableInfo.Column> _columnsTopic = new HashMap<String, TableInfo.Column>(8);
        _columnsTopic.put("topicId", new TableInfo.Column("topicId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopic.put("titleId", new TableInfo.Column("titleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopic.put("topicName", new TableInfo.Column("topicName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopic.put("topicAnchor", new TableInfo.Column("topicAnchor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopic.put("topicTargetId", new TableInfo.Column("topicTargetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopic.put("topicUrl", new TableInfo.Column("topicUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopic.put("isBookmark", new TableInfo.Column("isBookmark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Topic expects timeStamp as nullable INTEGER, while Note and Question expect TEXT under
        // the same column name.
        _columnsTopic.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopic = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTopic.add(new TableInfo.ForeignKey("Title", "CASCADE", "CASCADE", Arrays.asList("titleId"), Arrays.asList("titleId")));
        final HashSet<TableInfo.Index> _indicesTopic = new HashSet<TableInfo.Index>(2);
        _indicesTopic.add(new TableInfo.Index("index_Topic_topicId", false, Arrays.asList("topicId"), Arrays.asList("ASC")));
        _indicesTopic.add(new TableInfo.Index("index_Topic_titleId", false, Arrays.asList("titleId"), Arrays.asList("ASC")));
        final TableInfo _infoTopic = new TableInfo("Topic", _columnsTopic, _foreignKeysTopic, _indicesTopic);
        final TableInfo _existingTopic = TableInfo.read(db, "Topic");
        if (!_infoTopic.equals(_existingTopic)) {
          return new RoomOpenHelper.ValidationResult(false, "Topic(com.telbeza.constellation.data.local.entities.DBTopic).\n"
                  + " Expected:\n" + _infoTopic + "\n"
                  + " Found:\n" + _existingTopic);
        }
        final HashMap<String, TableInfo.Column> _columnsQuiz = new HashMap<String, TableInfo.Column>(10);
        _columnsQuiz.put("quizId", new TableInfo.Column("quizId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("titleId", new TableInfo.Column("titleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("quizName", new TableInfo.Column("quizName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("quizMode", new TableInfo.Column("quizMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("quizStatus", new TableInfo.Column("quizStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("sectionName", new TableInfo.Column("sectionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("quizTime", new TableInfo.Column("quizTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("availableQuizTime", new TableInfo.Column("availableQuizTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("quizCreatedTime", new TableInfo.Column("quizCreatedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("quizCompletedTime", new TableInfo.Column("quizCompletedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuiz = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysQuiz.add(new TableInfo.ForeignKey("Title", "CASCADE", "CASCADE", Arrays.asList("titleId"), Arrays.asList("titleId")));
        final HashSet<TableInfo.Index> _indicesQuiz = new HashSet<TableInfo.Index>(2);
        _indicesQuiz.add(new TableInfo.Index("index_Quiz_quizId", false, Arrays.asList("quizId"), Arrays.asList("ASC")));
        _indicesQuiz.add(new TableInfo.Index("index_Quiz_titleId", false, Arrays.asList("titleId"), Arrays.asList("ASC")));
        final TableInfo _infoQuiz = new TableInfo("Quiz", _columnsQuiz, _foreignKeysQuiz, _indicesQuiz);
        final TableInfo _existingQuiz = TableInfo.read(db, "Quiz");
        if (!_infoQuiz.equals(_existingQuiz)) {
          return new RoomOpenHelper.ValidationResult(false, "Quiz(com.telbeza.constellation.data.local.entities.DBQuiz).\n"
                  + " Expected:\n" + _infoQuiz + "\n"
                  + " Found:\n" + _existingQuiz);
        }
        final HashMap<String, TableInfo.Column> _columnsQuestion = new HashMap<String, TableInfo.Column>(8);
        // srno, not questionId, carries key position 1, matching Question's AUTOINCREMENT primary
        // key.
        _columnsQuestion.put("srno", new TableInfo.Column("srno", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("questionId", new TableInfo.Column("questionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("titleId", new TableInfo.Column("titleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("quizId", new TableInfo.Column("quizId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("questionStatus", new TableInfo.Column("questionStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("userAnswer", new TableInfo.Column("userAnswer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("isBookmark", new TableInfo.Column("isBookmark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("timeStamp", new TableInfo.Column("timeStamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Only the Title reference is expected; a foreign key added on quizId in the CREATE
        // statement would also have to be listed here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestion = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysQuestion.add(new TableInfo.ForeignKey("Title", "CASCADE", "CASCADE", Arrays.asList("titleId"), Arrays.asList("titleId")));
        final HashSet<TableInfo.Index> _indicesQuestion = new HashSet<TableInfo.Index>(3);
        _indicesQuestion.add(new TableInfo.Index("index_Question_questionId", false, Arrays.asList("questionId"), Arrays.asList("ASC")));
        _indicesQuestion.add(new TableInfo.Index("index_Question_quizId", false, Arrays.asList("quizId"), Arrays.asList("ASC")));
        _indicesQuestion.add(new TableInfo.Index("index_Question_titleId", false, Arrays.asList("titleId"), Arrays.asList("ASC")));
        final TableInfo _infoQuestion = new TableInfo("Question", _columnsQuestion, _foreignKeysQuestion, _indicesQuestion);
        final TableInfo _existingQuestion = TableInfo.read(db, "Question");
        if (!_infoQuestion.equals(_existingQuestion)) {
          return new RoomOpenHelper.ValidationResult(false, "Question(com.telbeza.constellation.data.local.entities.DBQuestion).\n"
                  + " Expected:\n" + _infoQuestion + "\n"
                  + " Found:\n" + _existingQuestion);
        }
        // Capacity 24 matches the number of Purchase columns registered below.
        final HashMap<String, TableInfo.Column> _columnsPurchase = new HashMap<String, TableInfo.Column>(24);
        _columnsPurchase.put("purchaseId", new TableInfo.Column("purchaseId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("titleId", new TableInfo.Column("titleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("purchaseProductId", new TableInfo.Column("purchaseProductId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("purchaseStatus", new TableInfo.Column("purchaseStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("purchaseEdition", new TableInfo.Column("purchaseEdition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("purchaseType", new TableInfo.Column("purchaseType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("purchaseBillingPeriod", new TableInfo.Column("purchaseBillingPeriod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("billingPeriodStartDate", new TableInfo.Column("billingPeriodStartDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("billingPeriodEndDate", new TableInfo.Column("billingPeriodEndDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("snStartDate", new TableInfo.Column("snStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("snExpireDate", new TableInfo.Column("snExpireDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("snStatus", new TableInfo.Column("snStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("snIssueDate", new TableInfo.Column("snIssueDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // voucherId is NOT NULL INTEGER, while voucherCode and the other voucher fields are
        // nullable TEXT.
        _columnsPurchase.put("voucherId", new TableInfo.Column("voucherId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("voucherCode", new TableInfo.Column("voucherCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("campaignStartDate", new TableInfo.Column("campaignStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("campaignEndDate", new TableInfo.Column("campaignEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("voucherType", new TableInfo.Column("voucherType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("voucherZipFilePath", new TableInfo.Column("voucherZipFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("voucherStatus", new TableInfo.Column("voucherStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("fullContentStartDate", new TableInfo.Column("fullContentStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("fullContentExpirationDate", new TableInfo.Column("fullContentExpirationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("voucherManifestFilePath", new TableInfo.Column("voucherManifestFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("issuer", new TableInfo.Column("issuer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchase = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPurchase.add(new TableInfo.ForeignKey("Title", "CASCADE", "CASCADE", Arrays.asList("titleId"), Arrays.asList("titleId")));
        final HashSet<TableInfo.Index> _indicesPurchase = new HashSet<TableInfo.Index>(3);
        _indicesPurchase.add(new TableInfo.Index("index_Purchase_purchaseId", false, Arrays.asList("purchaseId"), Arrays.asList("ASC")));
        _indicesPurchase.add(new TableInfo.Index("index_Purchase_titleId", false, Arrays.asList("titleId"), Arrays.asList("ASC")));
        _indicesPurchase.add(new TableInfo.Index("index_Purchase_purchaseProductId", false, Arrays.asList("purchaseProductId"), Arrays.asList("ASC")));
        final TableInfo _infoPurchase = new TableInfo("Purchase", _columnsPurchase, _foreignKeysPurchase, _indicesPurchase);
        final TableInfo _existingPurchase = TableInfo.read(db, "Purchase");
        if (!_infoPurchase.equals(_existingPurchase)) {
          return new RoomOpenHelper.ValidationResult(false, "Purchase(com.telbeza.constellation.data.local.entities.DBPurchase).\n"
                  + " Expected:\n" + _infoPurchase + "\n"
                  + " Found:\n" + _existingPurchase);
        }
        // Reached only after all seven comparisons succeed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing runs after migrations here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "67ac4e2596c0c2c50947ad37df25c1eb", "de3164e362beed8293e5d4916886c730");
    // configuration.name chooses the database file, and the callback above is attached so the
    // helper calls it on create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory from the configuration builds the concrete helper, so the SQLite implementation
    // is chosen by the database builder.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table is backed by an FTS shadow table and no view depends on these
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to any of these seven tables notify observers registered for them, and a new entity
    // table has to be added to this list to be observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Customer","Note","Title","Topic","Quiz","Question","Purchase");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so either every table is emptied or, if any step
      // throws, none is.
      super.beginTransaction();
      // Defers foreign-key checks to commit so the order of the deletes below cannot cause a
      // constraint failure partway; at commit every table is empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // With foreign keys on, deleting Customer first already cascades through Title to Topic,
      // Quiz, Question and Purchase; the later statements still clear Note, which no cascade
      // reaches.
      _db.execSQL("DELETE FROM `Customer`");
      _db.execSQL("DELETE FROM `Note`");
      _db.execSQL("DELETE FROM `Title`");
      _db.execSQL("DELETE FROM `Topic`");
      _db.execSQL("DELETE FROM `Quiz`");
      _db.execSQL("DELETE FROM `Question`");
      _db.execSQL("DELETE FROM `Purchase`");
      // Without this call endTransaction rolls the deletes back, which is what happens when a
      // DELETE throws.
      super.setTransactionSuccessful();
    } finally {
      // Always closes the transaction, committing only if it was marked successful.
      super.endTransaction();
      // A full WAL checkpoint writes committed changes into the main file; the cursor is closed at
      // once because only the side effect matters, and this step runs even when the deletes were
      // rolled back.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is open; otherwise it rebuilds the file and releases the space the deleted
      // rows used.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs, so Room can check
  // that every one was supplied when the database is built.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CustomerDao.class, CustomerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NotesDao.class, NotesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TopicDao.class, TopicDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TitleDao.class, TitleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuizDao.class, QuizDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuestionDao.class, QuestionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PurchaseDao.class, PurchaseDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration spec classes are required, so the set is empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Contributes no automatic migrations, and the autoMigrationSpecs map is not read.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking: the unlocked read returns the cached DAO cheaply, and only first
  // callers take the lock, where the second null check builds just one instance; for example, if
  // threads A and B both see null, A builds the DAO and B then finds it set and returns the same
  // object.
  @Override
  public CustomerDao customerDao() {
    if (_customerDao != null) {
      return _customerDao;
    } else {
      synchronized(this) {
        if(_customerDao == null) {
          // The DAO is bound to this database, so it runs on this instance's connections and
          // transactions.
          _customerDao = new CustomerDao_Impl(this);
        }
        return _customerDao;
      }
    }
  }

  // Same lazy single-instance pattern as customerDao(), caching a NotesDao_Impl in _notesDao.
  @Override
  public NotesDao notesDao() {
    if (_notesDao != null) {
      return _notesDao;
    } else {
      synchronized(this) {
        if(_notesDao == null) {
          _notesDao = new NotesDao_Impl(this);
        }
        return _notesDao;
      }
    }
  }

  // Same lazy single-instance pattern, caching a TopicDao_Impl in _topicDao.
  @Override
  public TopicDao topicDao() {
    if (_topicDao != null) {
      return _topicDao;
    } else {
      synchronized(this) {
        if(_topicDao == null) {
          _topicDao = new TopicDao_Impl(this);
        }
        return _topicDao;
      }
    }
  }

  // Same lazy single-instance pattern, caching a TitleDao_Impl in _titleDao.
  @Override
  public TitleDao titleDao() {
    if (_titleDao != null) {
      return _titleDao;
    } else {
      synchronized(this) {
        if(_titleDao == null) {
          _titleDao = new TitleDao_Impl(this);
        }
        return _titleDao;
      }
    }
  }

  // Same lazy single-instance pattern, caching a QuizDao_Impl in _quizDao.
  @Override
  public QuizDao quizDao() {
    if (_quizDao != null) {
      return _quizDao;
    } else {
      synchronized(this) {
        if(_quizDao == null) {
          _quizDao = new QuizDao_Impl(this);
        }
        return _quizDao;
      }
    }
  }

  // Same lazy single-instance pattern, caching a QuestionDao_Impl in _questionDao.
  @Override
  public QuestionDao questionDao() {
    if (_questionDao != null) {
      return _questionDao;
    } else {
      synchronized(this) {
        if(_questionDao == null) {
          _questionDao = new QuestionDao_Impl(this);
        }
        return _questionDao;
      }
    }
  }

  // Same lazy single-instance pattern, caching a PurchaseDao_Impl in _purchaseDao.
  @Override
  public PurchaseDao purchaseDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao_Impl(this);
        }
        return _purchaseDao;
      }
    }
  }
}
