/*
 * Stores a settings row, clicks each of the main screen's four buttons in turn and checks every
 * started intent for its target class, logger flag and theme extra, then checks that the shared
 * open count is back at zero. A second test expects the defaults when wfSetting is empty.
 */
package com.honeywell.e841486.speeddc;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void buttonsOpenTheFourScreensWithTheSavedSettings() {
        db().execSQL("INSERT INTO wfSetting (_id, wfLogger, dtheme) VALUES (?, ?, ?)", new Object[]{1, 1, 4});
        // Releasing the open from db() keeps the count balanced; otherwise the final assertion
        // would see 1 instead of 0.
        DatabaseManager.getInstance().closeDatabase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        int[] buttons = {R.id.buttonInfo, R.id.buttonUser, R.id.buttonSetting, R.id.buttonViewdb};
        Class<?>[] screens = {info.class, UserActivity.class, SettingActivity.class, viewdbActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("bLogger", false));
            // With -1 as the default, index 0 (info) must carry the stored theme 4, and each of
            // the other three screens must carry no itheme at all.
            assertEquals(i == 0 ? 4 : -1, started.getIntExtra("itheme", -1));
        }
        assertEquals(0, DatabaseManager.getInstance().getOpenCounter());
    }

    @Test
    public void withoutSettingsTheScreensGetNoLoggerAndTheFirstTheme() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonInfo).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The defaults asked for are the opposite of the expected values, so the checks prove that
        // false and 0 were really put in the intent.
        assertFalse(started.getBooleanExtra("bLogger", true));
        assertEquals(0, started.getIntExtra("itheme", -1));
    }
}
