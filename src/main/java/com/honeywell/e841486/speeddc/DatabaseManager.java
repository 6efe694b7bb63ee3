package com.honeywell.e841486.speeddc;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares the one database of the helper it is handed between all screens. Each openDatabase
 * counts up and each closeDatabase counts down; the database is closed when the count reaches
 * zero, and the count never goes below it.
 */
public class DatabaseManager {

    private static DatabaseManager mInstance = null;
    private final SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter = 0;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.mDatabaseHelper = helper;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (mInstance == null) {
            mInstance = new DatabaseManager(helper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        return mInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter == 0) {
            return;
        }
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }

    public synchronized int getOpenCounter() {
        return mOpenCounter;
    }
}
