package com.honeywell.e841486.speeddc;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a new application and new files, while DatabaseHelper and
 * DatabaseManager keep their instances in static fields: they are cleared after every test, so
 * that the next application hands a new helper on its own files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void clearStaticDatabases() throws Exception {
        while (DatabaseManager.getInstance().getOpenCounter() > 0) {
            DatabaseManager.getInstance().closeDatabase();
        }
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, DatabaseManager.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** swiftDB as the app shares it; the caller closes it with DatabaseManager. */
    static SQLiteDatabase db() {
        return DatabaseManager.getInstance().openDatabase();
    }

    static SQLiteDatabase logDb() {
        return app().openOrCreateDatabase("wfLogDB", Context.MODE_PRIVATE, null);
    }

    static String one(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Answers the latest yes/no question with the given button. */
    static void answer(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        idle();
    }
}
