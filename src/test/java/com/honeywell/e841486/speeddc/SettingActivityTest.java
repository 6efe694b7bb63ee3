/*
 * Drives the settings screen through its widgets: it edits fields, presses back, answers the
 * yes/no question and reopens the screen to see what was kept. A second test checks that choosing
 * a theme colours the toolbar at once.
 */
package com.honeywell.e841486.speeddc;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTestCase {

    /**
     * Idling after setup lets anything the screen posted to the main looper during creation run
     * before the test reads or sets its fields.
     */
    private static SettingActivity open() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return screen;
    }

    /**
     * Back is expected to raise a yes/no question, and either answer must finish the screen.
     */
    private static void leave(SettingActivity screen, int answer) {
        screen.onBackPressed();
        answer(answer);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backSavesEveryFieldOnYesAndNothingOnNo() {
        SettingActivity screen = open();
        ((EditText) screen.findViewById(R.id.editTextFtp)).setText("ftp.example.test");
        ((EditText) screen.findViewById(R.id.editTextsmtpport)).setText("587");
        ((CheckBox) screen.findViewById(R.id.checkBoxKiosk)).setChecked(true);
        ((Spinner) screen.findViewById(R.id.spinnerExportD)).setSelection(SettingActivity.D_CARET);
        ((Spinner) screen.findViewById(R.id.spinnerTheme)).setSelection(3);
        // Yes is expected to store all five changes, a text field, a port, a checkbox and two
        // spinner positions, which the reopened screen must show again.
        leave(screen, DialogInterface.BUTTON_POSITIVE);

        screen = open();
        assertEquals("ftp.example.test", ((EditText) screen.findViewById(R.id.editTextFtp)).getText().toString());
        assertEquals("587", ((EditText) screen.findViewById(R.id.editTextsmtpport)).getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBoxKiosk)).isChecked());
        assertEquals(SettingActivity.D_CARET, ((Spinner) screen.findViewById(R.id.spinnerExportD)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spinnerTheme)).getSelectedItemPosition());

        ((EditText) screen.findViewById(R.id.editTextFtp)).setText("other.example.test");
        // No discards the edit, so the reopened screen still shows the host saved before.
        leave(screen, DialogInterface.BUTTON_NEGATIVE);
        screen = open();
        assertEquals("ftp.example.test", ((EditText) screen.findViewById(R.id.editTextFtp)).getText().toString());
        // One row after a saved and a discarded exit shows that saving keeps a single settings
        // row. The open from db() is left unbalanced; AppTestCase closes it after the test.
        assertEquals("1", one(db(), "SELECT count(*) FROM wfSetting"));
    }

    @Test
    public void theThemeListPreviewsItsColours() {
        SettingActivity screen = open();
        ((Spinner) screen.findViewById(R.id.spinnerTheme)).setSelection(8);
        // The spinner reports its selection through the main looper, so the screen has only
        // reacted after idling.
        idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Theme position 8 is expected to set the toolbar background to a ColorDrawable of exactly
        // that colour.
        assertEquals(Color.parseColor("#461f56"), ((ColorDrawable) toolbar.getBackground()).getColor());
    }
}
