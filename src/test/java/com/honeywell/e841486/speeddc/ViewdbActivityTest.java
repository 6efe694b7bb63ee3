/*
 * Opens the database viewer over prepared tables. The first test checks the table spinner, the row
 * list and its detail text, the log list and detail, and dropping the chosen table after yes. The
 * second checks that a table without _id is logged as an exception and that an unopenable log
 * database does not stop the screen. The third checks that the user, settings and viewer screens
 * log their time on a 24-hour clock.
 */
package com.honeywell.e841486.speeddc;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ViewdbActivityTest extends AppTestCase {

    private static String text(viewdbActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDataTablesRowsAndLogAndDropsTheChosenTable() {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE orders (_id INTEGER PRIMARY KEY, item VARCHAR)");
        db.execSQL("INSERT INTO orders (item) VALUES (?), (?)", new Object[]{"box", "pen"});
        // Releasing the shared database after the setup keeps the open count balanced before the
        // screens run.
        DatabaseManager.getInstance().closeDatabase();
        // Building the user screen first gives the log the rows whose first entry is later
        // expected to name a USR- function.
        Robolectric.buildActivity(UserActivity.class).setup();
        viewdbActivity screen = Robolectric.buildActivity(viewdbActivity.class).setup().get();
        idle();

        Spinner tables = screen.findViewById(R.id.spinnerTbl);
        // Only the table made here is listed, so the app's own tables are expected to be left out
        // of the spinner.
        assertEquals(1, tables.getCount());
        assertEquals("orders", tables.getItemAtPosition(0));
        ListView rows = screen.findViewById(R.id.listviewTable);
        assertEquals(2, rows.getAdapter().getCount());
        // The detail shows the picked row as one "column : value" line per column, with the first
        // row shown before any pick.
        assertEquals("_id : 1\nitem : box\n", text(screen, R.id.textViewTblField));
        pick(rows, 1);
        assertEquals("_id : 2\nitem : pen\n", text(screen, R.id.textViewTblField));

        ListView log = screen.findViewById(R.id.listviewLogdetail);
        assertTrue(log.getAdapter().getCount() > 1);
        // requery succeeding shows that the log list's cursor is still open behind its adapter.
        assertTrue("log list still reads", ((CursorAdapter) log.getAdapter()).getCursor().requery());
        assertTrue(text(screen, R.id.textViewLogfield).startsWith("_id : 1\nlogType : Good\nlogfunc : USR-"));
        pick(log, 1);
        assertTrue(text(screen, R.id.textViewLogfield).startsWith("_id : 2\n"));

        screen.findViewById(R.id.imageBtnDelTbl).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // A null from one() means sqlite_master has no entry named orders, so the table was
        // dropped.
        assertNull(one(db(), "SELECT name FROM sqlite_master WHERE name = ?", "orders"));
    }

    @Test
    public void aTableWithoutIdIsLoggedAndAnUnopenableLogIsSkippedWithoutACrash() {
        // CursorAdapter requires a column named _id, so listing this table is expected to fail and
        // be logged under VDB-spinnerTbl instead of crashing.
        db().execSQL("CREATE TABLE notes (text VARCHAR)");
        DatabaseManager.getInstance().closeDatabase();
        Robolectric.buildActivity(viewdbActivity.class).setup();
        idle();
        SQLiteDatabase log = logDb();
        assertEquals("Exception", one(log, "SELECT logType FROM logTbl WHERE logfunc = ?", "VDB-spinnerTbl"));
        log.close();

        // Replacing the log database file with a directory of the same name makes the log
        // unopenable; the screen must still build and select notes.
        assertTrue(app().getDatabasePath("wfLogDB").delete() && app().getDatabasePath("wfLogDB").mkdir());
        viewdbActivity screen = Robolectric.buildActivity(viewdbActivity.class).setup().get();
        assertEquals("notes", ((Spinner) screen.findViewById(R.id.spinnerTbl)).getSelectedItem());
    }

    @Test
    public void eachScreenLogsOnA24HourClock() {
        TimeZone saved = TimeZone.getDefault();
        // a zone where it is now between 15:00 and 16:00, when a 12-hour clock would say 03
        long hourUtc = System.currentTimeMillis() / 3600000 % 24;
        // At 09 UTC, for example, the offset is (15 - 9 + 24) % 24 = 6, so GMT+6 makes the local
        // hour 15.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (15 - hourUtc + 24) % 24));
        try {
            Intent logging = new Intent().putExtra("bLogger", true);
            Robolectric.buildActivity(UserActivity.class, logging).setup();
            Robolectric.buildActivity(SettingActivity.class, logging).setup();
            Robolectric.buildActivity(viewdbActivity.class, logging).setup();
            SQLiteDatabase log = logDb();
            // The expected date is formatted in the same shifted default zone as the logged one.
            String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            for (String screen : new String[]{"USR-onCreate", "Setting-onCreate", "VDB-onCreate"}) {
                String time = one(log, "SELECT sDate || ' ' || sTime FROM logTbl WHERE logfunc = ?", screen);
                // Hour 16 is accepted as well, in case the hour turns over while the screens are
                // built; a 12-hour format would write 03 or 04 and fail.
                assertTrue(screen + " at " + time, time.matches(today + " 1[56]:\\d\\d:\\d\\d"));
            }
            log.close();
        } finally {
            // Restoring the default zone keeps the shifted clock from reaching tests that run
            // afterwards in the same JVM.
            TimeZone.setDefault(saved);
        }
    }
}
