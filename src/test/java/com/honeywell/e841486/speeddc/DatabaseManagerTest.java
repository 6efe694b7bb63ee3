/*
 * Checks DatabaseManager's counting: two opens share one database, which stays open until the
 * second close, and a surplus close leaves the count at zero.
 */
package com.honeywell.e841486.speeddc;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DatabaseManagerTest extends AppTestCase {

    @Test
    public void theDatabaseClosesWhenTheLastOpenIsClosed() {
        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase first = manager.openDatabase();
        assertSame(first, manager.openDatabase());
        manager.closeDatabase();
        assertTrue(first.isOpen());
        manager.closeDatabase();
        assertFalse(first.isOpen());

        // The count is already zero here, so closeDatabase returns early instead of going to -1,
        // and the next open reopens through the helper because isOpen is false.
        manager.closeDatabase();
        assertEquals(0, manager.getOpenCounter());
        assertTrue(manager.openDatabase().isOpen());
        assertEquals(1, manager.getOpenCounter());
    }
}
