/*
 * Exercises the user and role screen only through its widgets and menu items. The tests add,
 * refuse, pick and delete users; load, save and reset role rights and workflow order; check that a
 * failed role save is rolled back, reported and logged; and check that the order update needs both
 * a picked workflow and a number. The fields hold the widgets of the screen that open() built in
 * the current test.
 */
package com.honeywell.e841486.speeddc;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserActivityTest extends AppTestCase {
    private UserActivity screen;
    private EditText user, pwd, seq;
    private Spinner role;
    private ListView users, workflows;
    private CheckBox editSetting, dataSync;

    /**
     * Workflows are inserted before the activity is built so that its list holds them at creation.
     * Each db() call here raises the open count without closing; AppTestCase closes it after the
     * test.
     */
    private void open(String... workflowNames) {
        for (String name : workflowNames) {
            db().execSQL("INSERT INTO wfTbl (WorkFlow) VALUES (?)", new Object[]{name});
        }
        screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        user = screen.findViewById(R.id.editTextUser);
        pwd = screen.findViewById(R.id.editTextPwd);
        seq = screen.findViewById(R.id.editTextSeq);
        role = screen.findViewById(R.id.spinnerRight);
        users = screen.findViewById(R.id.listviewUser);
        workflows = screen.findViewById(R.id.listViewWF);
        editSetting = screen.findViewById(R.id.checkBoxSetting);
        dataSync = screen.findViewById(R.id.checkBoxSync);
    }

    /**
     * Fills the form, then fires the buttonNew menu item, and idles so the list refresh has run.
     */
    private void addUser(String name, String password, int rolePosition) {
        user.setText(name);
        pwd.setText(password);
        role.setSelection(rolePosition);
        shadowOf(screen).clickMenuItem(R.id.buttonNew);
        idle();
    }

    private void selectRole(int position) {
        role.setSelection(position);
        idle();
    }

    /**
     * Picks a workflow row, types the number and presses update.
     */
    private void order(int workflowPosition, String number) {
        pick(workflows, workflowPosition);
        seq.setText(number);
        screen.findViewById(R.id.imageButtonUpdate).performClick();
        idle();
    }

    /**
     * Joins the order column of each row with spaces, so rows showing 1 and 2 give "1 2", and rows
     * with empty orders give "".
     */
    private String shownOrders() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < workflows.getAdapter().getCount(); i++) {
            TextView idx = workflows.getAdapter().getView(i, null, workflows).findViewById(R.id.wfcol2);
            shown.append(idx.getText()).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void usersAreAddedRefusedWhenDuplicatePickedAndDeleted() {
        open();
        addUser("anna", "a1", 0);
        addUser("ben", "b2", 2);
        assertEquals(2, users.getAdapter().getCount());

        addUser("anna", "other", 1);
        // A second "anna" is refused with a toast, whatever its password and role, and the list
        // stays at two.
        assertEquals(screen.getString(R.string.dupuser_activity_user), ShadowToast.getTextOfLatestToast());
        assertEquals(2, users.getAdapter().getCount());

        pick(users, 1);
        assertEquals("ben", user.getText().toString());
        assertEquals("b2", pwd.getText().toString());
        // Picking a user loads its name, password and role; role position 2 is expected to display
        // as "User".
        assertEquals("User", role.getSelectedItem());

        shadowOf(screen).clickMenuItem(R.id.buttonDel);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, users.getAdapter().getCount());
        // Delete asks first; after yes, group_concat over the whole table gives only "anna", so
        // "ben" has gone from the table as well as from the list.
        assertEquals("anna", one(db(), "SELECT group_concat(User) FROM userTbl"));
    }

    @Test
    public void pickingAUserLoadsTheRightsOfItsRoleWithoutAnException() {
        open();
        addUser("carl", "c3", 2);
        // Role 0 is expected to check the edit-setting right; picking carl must then move the
        // spinner back to role 2 and clear it.
        selectRole(0);
        assertTrue(editSetting.isChecked());

        pick(users, 0);
        assertEquals(2, role.getSelectedItemPosition());
        assertFalse(editSetting.isChecked());
        SQLiteDatabase log = logDb();
        // The log lives in the separate wfLogDB file; a null result means no exception was logged
        // while the user's role was loaded.
        assertNull(one(log, "SELECT logfunc FROM logTbl WHERE logType = ?", "Exception"));
        log.close();
    }

    @Test
    public void roleRightsAndOrderAreSavedIntoTheRoleAndRevertedToDefault() {
        open("Receive", "Ship", "Count");
        selectRole(2);
        assertFalse(editSetting.isChecked());
        assertTrue(dataSync.isChecked());
        editSetting.setChecked(true);
        dataSync.setChecked(false);
        order(0, "1");
        order(1, "2");
        shadowOf(screen).clickMenuItem(R.id.buttonSaveRole);

        selectRole(0);
        // Role 0 never had an order saved, so it is expected to show 99 rather than role 2's 1 and
        // 2.
        assertEquals("99 99", shownOrders());
        screen.findViewById(R.id.buttonDefault).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("99 99", shownOrders());

        selectRole(2);
        assertTrue(editSetting.isChecked());
        assertFalse(dataSync.isChecked());
        // Switching away and back reloads role 2's saved rights and order, so the save went into
        // the role and not only into the widgets.
        assertEquals("1 2", shownOrders());
        selectRole(0);
        assertEquals("99 99", shownOrders());
        selectRole(2);

        screen.findViewById(R.id.buttonDefault).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("99 99", shownOrders());
        // In SQLite, NULL || x is NULL and one() would return null, so "" means both wf1 and wf2
        // of role 2 were set to empty strings by the reset.
        assertEquals("", one(db(), "SELECT wf1 || wf2 FROM ugrpTbl WHERE Access = ?", "2"));
    }

    @Test
    public void aFailedRoleSaveIsRolledBackReportedAndLogged() {
        open();
        selectRole(2);
        // Dropping wfTbl while the screen is open makes the role save fail after it has started
        // writing.
        db().execSQL("DROP TABLE wfTbl");
        editSetting.setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.buttonSaveRole);
        idle();
        // No open transaction and editsetting still 0 show that the failure path ended the
        // transaction and undid the partial write.
        assertFalse(db().inTransaction());
        assertEquals("0", one(db(), "SELECT editsetting FROM ugrpTbl WHERE Access = ?", "2"));
        assertEquals(screen.getString(R.string.rolesavefail_activity_user), ShadowToast.getTextOfLatestToast());
        SQLiteDatabase log = logDb();
        assertEquals("Exception", one(log, "SELECT logType FROM logTbl WHERE logfunc = ?", "saveUserGrp"));
        log.close();
    }

    @Test
    public void workflowOrderChangesOnlyWithAPickedWorkflowAndANumber() {
        open("Receive", "Ship");
        seq.setText("5");
        // With no workflow picked, typing 5 and pressing update must change nothing, so every
        // shown order stays empty.
        screen.findViewById(R.id.imageButtonUpdate).performClick();
        assertEquals("", shownOrders());

        order(1, "3");
        assertEquals("3", one(db(), "SELECT Idx FROM wfTbl WHERE WorkFlow = ?", "Ship"));
        // An empty number must also be ignored: Ship keeps the 3 set just before, both in wfTbl
        // and in the list.
        order(1, "");
        assertEquals("3", one(db(), "SELECT Idx FROM wfTbl WHERE WorkFlow = ?", "Ship"));
        assertEquals("3", shownOrders());
    }
}
