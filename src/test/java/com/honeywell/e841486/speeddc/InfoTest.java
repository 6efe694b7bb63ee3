/*
 * Builds the info screen under Robolectric and reads its text views. The first test registers no
 * provider and expects the Build model, release and serial with a fixed version and licence; the
 * second registers a stub under info.AUTHORITY and expects the serial it returns.
 */
package com.honeywell.e841486.speeddc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class InfoTest extends AppTestCase {

    /** The device's serial-number provider, as a device that has one answers. */
    public static class SerialProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The row has two values, and MatrixCursor.addRow throws when the projection has a
         * different number of columns, so this stub only answers a query that asks for exactly two
         * columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "SN-4711"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static String text(info screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDeviceOnAFreshInstall() {
        info screen = Robolectric.buildActivity(info.class).setup().get();
        assertEquals("Model: " + Build.MODEL, text(screen, R.id.textViewModel));
        assertEquals("Android Version: " + Build.VERSION.RELEASE, text(screen, R.id.textViewOSVer));
        assertEquals("Version: 1.0", text(screen, R.id.textViewVer));
        assertEquals("License : Demo", text(screen, R.id.textViewLic));
        assertEquals("Serial: " + Build.SERIAL, text(screen, R.id.textViewSerial));
    }

    @Test
    public void showsTheSerialFromTheSerialNumberProvider() {
        // The stub is registered before the activity is built, so it can already be resolved when
        // the screen reads the serial during creation.
        Robolectric.setupContentProvider(SerialProvider.class, info.AUTHORITY);
        info screen = Robolectric.buildActivity(info.class).setup().get();
        assertEquals("Serial: SN-4711", text(screen, R.id.textViewSerial));
    }
}
