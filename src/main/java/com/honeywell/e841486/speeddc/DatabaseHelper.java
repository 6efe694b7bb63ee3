/*
 * Creates and upgrades the SQLite database swiftDB at schema version 2, with four tables: users,
 * user groups with INT(1) flag columns and twenty wf text slots, WorkFlow strings with an index,
 * and settings. Callers share one helper obtained through getInstance. SQLiteOpenHelper then calls
 * onCreate for a database with no schema yet, which builds every table with its full column list.
 * It calls onUpgrade when the stored version is lower, and that method appends to the settings
 * table the 27 columns that version 2 adds. Both paths end with the same settings layout, so
 * readers need not know which path a device took.
 */
package com.honeywell.e841486.speeddc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helper, created on the first getInstance call and kept in a static field for as long
     * as the class stays loaded.
     */
    private static DatabaseHelper mInstance = null;
    private static final String DATABASE_NAME = "swiftDB";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
     * onUpgrade run with the old number, so each new value needs its own branch there.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * The table names without private are visible to the whole package, so other classes can query
     * those tables by name. The settings table name stays private to this class.
     */
    static final String strUserTable = "userTbl";
    static final String strUGrpTable = "ugrpTbl";
    private static final String strSetting = "wfSetting";
    static final String strwfTable = "wfTbl";

    /**
     * AUTOINCREMENT keeps SQLite from reusing the ids of deleted users. SQLite reads INT(1) as
     * integer affinity and ignores the size, so New is not limited to one digit.
     */
    private static final String DATABASE_CREATE_USER =
            "create table " + strUserTable +" " +
                    "(_id INTEGER Primary Key Autoincrement, "+
                    "User VARCHAR, "+
                    "Pwd VARCHAR, "+
                    "Access VARCHAR, "+
                    "New INT(1));";
    /**
     * Ten INT(1) flag columns, from Access to listsample, followed by the text columns wf1 to
     * wf20. A group therefore holds at most twenty wf values unless the schema grows.
     */
    private static final String DATABASE_CREATE_UGRP =
            "create table " + strUGrpTable +" " +
                    "(_id INTEGER Primary Key Autoincrement, "+
                    "Access INT(1), "+
                    "editWF INT(1), "+
                    "delWf INT(1), "+
                    "datasync INT(1), "+
                    "editsetting INT(1), "+
                    "editadmin INT(1), "+
                    "ViewDb INT(1), "+
                    "editTID INT(1), "+
                    "editPTR INT(1), "+
                    "listsample INT(1), "+
                    "wf1" + " " + "VARCHAR, " +
                    "wf2" + " " + "VARCHAR, " +
                    "wf3" + " " + "VARCHAR, " +
                    "wf4" + " " + "VARCHAR, " +
                    "wf5" + " " + "VARCHAR, " +
                    "wf6" + " " + "VARCHAR, " +
                    "wf7" + " " + "VARCHAR, " +
                    "wf8" + " " + "VARCHAR, " +
                    "wf9" + " " + "VARCHAR, " +
                    "wf10" + " " + "VARCHAR," +
                    "wf11" + " " + "VARCHAR, " +
                    "wf12" + " " + "VARCHAR, " +
                    "wf13" + " " + "VARCHAR, " +
                    "wf14" + " " + "VARCHAR, " +
                    "wf15" + " " + "VARCHAR, " +
                    "wf16" + " " + "VARCHAR, " +
                    "wf17" + " " + "VARCHAR, " +
                    "wf18" + " " + "VARCHAR, " +
                    "wf19" + " " + "VARCHAR, " +
                    "wf20" + " " + "VARCHAR);";

    /**
     * Idx has no unique constraint, so the schema itself allows two rows with the same index.
     */
    private static final String DATABASE_CREATE_WF =
            "create table " + strwfTable +" " +
                    "(_id INTEGER Primary Key Autoincrement, "+
                    "WorkFlow VARCHAR, "+
                    "Idx INT);";

    /**
     * _id here is a plain INT(1) column, not a primary key. SQLite neither assigns nor checks it,
     * so whoever inserts a row must set it. The columns from smtp to schedule4 are the ones
     * onUpgrade appends, listed in the same order, so a fresh database and an upgraded one have
     * the same column positions.
     */
    private static final String DATABASE_CREATE_SETTING =
            "create table " + strSetting +" " +
                    "(_id" + " " + "INT(1), "+
                    "ftpserver" + " " + "VARCHAR, "+
                    "ftpuser" + " " + "VARCHAR, "+
                    "ftppwd" + " " + "VARCHAR,"+
                    "wfmap" + " " + "VARCAHAR, "+
                    "gpsStamp" + " " + "INT(1), "+
                    "wfBTMac" + " " + "VARCHAR, "+
                    "wfPrinter" + " " + "VARCHAR, "+
                    "wfTID" + " " + "VARCHAR, "+
                    "wfLogger" + " " + "INT(1), "+
                    "gpsMode" + " " + "VARCHAR, "+
                    "gpsAvoid" + " " + "VARCHAR, "+
                    "webService" + " " + "VARCHAR, " +
                    "webUser" + " " + "VARCHAR, " +
                    "webPwd" + " " + "VARCHAR, " +
                    "wfLicense" + " " + "VARCHAR, " +
                    "listsample" + " " + "INT(1), " +
                    "wfimportD" + " " + "VARCHAR, " +
                    "wfexportD" + " " + "VARCHAR, "+
                    "wfprefix" + " " + "VARCHAR, "+
                    "wfcounter" + " " + "VARCHAR, "+
                    "wflicmode" + " " + "INT(1), "+
                    "wfadsctr" + " " + "INT(1),"+
                    "smtp" + " " + "VARCHAR, "+
                    "smtpport" + " " + "INT(5), "+
                    "smtpuser" + " " + "VARCHAR, "+
                    "smtppwd" + " " + "VARCHAR, "+
                    "emailfrom" + " " + "VARCHAR, "+
                    "hostip" + " " + "VARCHAR, "+
                    "hostport" + " " + "INT(6), "+
                    "kioskmode" + " " + "INT(1), "+
                    "disprec" + " " + "INT(1), "+
                    "emailto" + " " + "VARCHAR,"+
                    "dtheme" + " " + "INT(1), "+
                    "printerip" + " " + "VARCHAR, " +
                    "printerport" + " " + "INT(6), " +
                    "printertype" + " " + "INT(1)," +
                    "imap" + " " + "VARCHAR, " +
                    "imapport" + " " + "INT(5), " +
                    "syncprotocol" + " " + "INT(1), " +
                    "syncexport" + " " + "INT(1), " +
                    "syncimport" + " " + "INT(1), " +
                    "exportage" + " " + "INT(1), " +
                    "clearage" + " " + "INT(1), " +
                    "exportnew" + " " + "INT(1)," +
                    "bschedule" + " " + "INT(1), " +
                    "schedule1" + " " + "VARCHAR, " +
                    "schedule2" + " " + "VARCHAR, " +
                    "schedule3" + " " + "VARCHAR, " +
                    "schedule4" + " " + "VARCHAR);";

    /**
     * Context passed to the constructor; when the helper comes from getInstance, this is the
     * application context.
     */
    private Context mCxt;

    /**
     * Every caller gets the same helper, and the context passed on later calls is ignored once the
     * instance exists.
     */
    public static DatabaseHelper getInstance(Context ctx) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The constructor is public, so calling it directly creates another helper on the same file
     * outside mInstance. The null factory means the default cursors are used. The file is not
     * opened here; it opens on the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        this.mCxt= ctx;
    }

    /**
     * Runs only when the file has no schema version yet. If a statement throws, the rest are
     * skipped and the error is only logged. Because the exception is caught, SQLiteOpenHelper
     * still records version 2, so onCreate does not run again for that file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The tables do not refer to each other, so this order only decides which of them are
            // skipped when an earlier one fails.
            db.execSQL(DATABASE_CREATE_USER);
            db.execSQL(DATABASE_CREATE_UGRP);
            db.execSQL(DATABASE_CREATE_WF);
            db.execSQL(DATABASE_CREATE_SETTING);
        } catch(Exception exc) {
            Log.d("HSD", "DB-oncreate-" +exc.getMessage().toString());
        }

    }

    /**
     * Runs when the stored version is below 2. Since only the step to version 2 is handled, a
     * stored version of 2 leaves the schema untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Each ALTER sits in its own try, so one failure, such as a column that already
            // exists, does not stop the others. Rows already in the table get NULL in every added
            // column, because no default is given.
            try{db.execSQL(DATABASE_ALTER_SETTING_1_1);}catch (Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_2);}catch (Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_3);}catch (Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_4);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_5);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_6);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_7);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_8);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_9);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_10);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_11);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_12);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_13);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_14);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_15);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_16);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_17);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_18);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_19);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_20);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_21);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_22);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_23);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_24);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_25);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_26);}catch(Exception e) {}
            try{db.execSQL(DATABASE_ALTER_SETTING_1_27);}catch(Exception e) {}
        }
    }

    /**
     * The ALTER statements are compile-time constants, so it does not matter that they are
     * declared after onUpgrade. Each one appends a single column at the end of the settings table.
     */
    private static final String DATABASE_ALTER_SETTING_1_1 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "smtp" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_2 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "smtpport" + " INT(5)";
    private static final String DATABASE_ALTER_SETTING_1_3 = "ALTER TABLE " + strSetting
        + " ADD COLUMN " + "smtpuser" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_4 = "ALTER TABLE "
            + strSetting + " ADD COLUMN " + "smtppwd" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_5 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "emailfrom" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_6 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "hostip" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_7 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "hostport" + " INT(6)";
    private static final String DATABASE_ALTER_SETTING_1_8 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "kioskmode" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_9 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "disprec" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_10 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "emailto" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_11 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "dtheme" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_12 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "printerip" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_13 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "printerport" + " INT(6)";
    private static final String DATABASE_ALTER_SETTING_1_14 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "printertype" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_15 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "imap" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_16 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "imapport" + " INT(5)";
    private static final String DATABASE_ALTER_SETTING_1_17 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "syncprotocol" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_18 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "syncexport" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_19 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "syncimport" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_20 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "exportage" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_21 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "clearage" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_22 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "exportnew" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_23 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "bschedule" + " INT(1)";
    private static final String DATABASE_ALTER_SETTING_1_24 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "schedule1" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_25 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "schedule2" + " VARCHAR";
    private static final String DATABASE_ALTER_SETTING_1_26 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "schedule3" + " VARCHAR";
    /**
     * schedule4 is the last column both here and in DATABASE_CREATE_SETTING, which keeps the two
     * column lists aligned.
     */
    private static final String DATABASE_ALTER_SETTING_1_27 = "ALTER TABLE " + strSetting
            + " ADD COLUMN " + "schedule4" + " VARCHAR";
}
