/*
 * Manages local user accounts, per-role rights and per-role workflow order, all stored in an
 * SQLite database obtained from DatabaseManager and shown through two cursor-backed lists, a role
 * spinner and eight rights checkboxes. Clicking a user fills the name, password and role fields.
 * Picking a role, from the spinner or through a user click, runs loadUserGrp, which shows that
 * role's rights and rewrites each workflow's Idx from the role's wf1–wf20 slots; saveUserGrp
 * writes the checkboxes and current Idx values back into the role's row. The shared wfDB handle is
 * reopened lazily by each method that needs it and released only on Back or Up, which close
 * DatabaseManager until its open counter reaches zero. writeLog records events in a separate
 * database, while the theme and kiosk flag come from the wfSetting table on create and resume.
 */
package com.honeywell.e841486.speeddc;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class UserActivity extends AppCompatActivity {
    /**
     * Package-visible table names. userTbl holds one row per user with the role stored as its
     * display name, ugrpTbl holds one row per role keyed by the role index in Access, and wfTbl
     * holds the workflows with their Idx order. logTbl lives in the separate log database written
     * by writeLog.
     */
    static final String strUserTable = "userTbl";
    static final String strUGrpTable = "ugrpTbl";
    static final String strwfTable = "wfTbl";
    static final String strLog = "logTbl";
    private static final String strSetting = "wfSetting";
    /**
     * Passed as the flags argument of every SimpleCursorAdapter built here; the value equals
     * CursorAdapter.FLAG_AUTO_REQUERY.
     */
    private static final int FLAG_AUTO_REQUERY = 0x01;
    /**
     * Shared database handle. Each method reopens it through DatabaseManager when it is null or
     * closed, so the methods below can run in any order without a setup call.
     */
    SQLiteDatabase wfDB = null;
    /**
     * Handle for the log database; writeLog opens it and closes it again within each call.
     */
    SQLiteDatabase wfLogDB = null;
    private CheckBox checkBoxEditWf;
    private CheckBox checkBoxDelWf;
    private CheckBox checkBoxSetting;
    private CheckBox checkBoxViewdb;
    private CheckBox checkBoxEditTid;
    private CheckBox checkBoxEditPtr;
    private CheckBox checkBoxDSync;
    private CheckBox checkBoxSample;
    /**
     * Shows the Idx of the workflow clicked in listviewWF; the update button writes its text back
     * to that row.
     */
    private EditText editTextSeq;
    /**
     * Acting user's id from the USER_ID extra; it prefixes every log message and names who added
     * or deleted a user.
     */
    String strUID;
    /**
     * Theme index read from wfSetting: values 0–8 choose a fixed colour pair in displaytheme, and
     * TH_AUTO picks one of those at random.
     */
    private int dtheme = 0;
    /**
     * Set from wfSetting.kioskmode; when true, onPause brings this task straight back to the
     * front.
     */
    private boolean bKiosk = false;
    /**
     * Role indices. Each equals the spinner position of its name in the values array built in
     * onCreate and the Access value of that role's ugrpTbl row, so this order and that array must
     * stay in step.
     */
    static final int ADMIN = 0 ;
    static final int MGR = 1 ;
    static final int USER = 2 ;
    static final int OPERATOR = 3 ;
    static final int VISITOR = 4 ;
    static final int COURIER = 5 ;
    static final int STOREMAN = 6 ;
    static final int PICKER = 7 ;
    static final int SALES = 8 ;
    static final int GUARD = 9 ;
    private Spinner spinnerRight;
    private Button buttonDefault;
    private EditText editTextUser;
    private EditText editTextPwd;
    private ListView listviewUser, listviewWF;
    private ImageButton imageButtonUpd;
    /**
     * When false, only the "Good" progress entries are skipped; warnings and exceptions are logged
     * regardless.
     */
    boolean bLogger = true;
    /**
     * Row _ids of the last clicked user and workflow. Zero means nothing has been picked yet,
     * because autoincrement ids start at 1. The values come from the cursor adapters, which report
     * each row's _id column as its item id.
     */
    long lselectid = 0, lwfid = 0;
    private static final int TH_AUTO = 9; //Random color

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With the orientation locked, rotation does not recreate the activity, so lselectid and
        // lwfid survive.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The caller supplies the acting user's id and the logging switch; logging stays on when
        // no bLogger extra is given.
        strUID = getIntent().getStringExtra("USER_ID");
        bLogger = getIntent().getBooleanExtra("bLogger", true);
        editTextUser = (EditText) findViewById(R.id.editTextUser);
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        editTextSeq = (EditText) findViewById(R.id.editTextSeq);
        spinnerRight = (Spinner) findViewById(R.id.spinnerRight);
        listviewUser = (ListView) findViewById(R.id.listviewUser);
        checkBoxSample = (CheckBox) findViewById(R.id.checkBoxSample);
        checkBoxDelWf = (CheckBox) findViewById(R.id.checkBoxDelwf);
        checkBoxDSync = (CheckBox) findViewById(R.id.checkBoxSync);
        checkBoxEditPtr = (CheckBox) findViewById(R.id.checkBoxEditPtr);
        checkBoxEditTid = (CheckBox) findViewById(R.id.checkBoxEditTid);
        checkBoxSetting = (CheckBox) findViewById(R.id.checkBoxSetting);
        checkBoxViewdb = (CheckBox) findViewById(R.id.checkBoxViewdb);
        checkBoxEditWf = (CheckBox) findViewById(R.id.checkBoxEditwf);

        buttonDefault = (Button) findViewById(R.id.buttonDefault);
        // Asks for confirmation before reverting the selected role's checkboxes and workflow order
        // to the built-in defaults. The role is read when Yes is pressed, not when the dialog
        // opens.
        buttonDefault.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                final  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserActivity.this);
                alertDialogBuilder.setTitle("");
                alertDialogBuilder.setMessage(getResources()
                        .getString(R.string.askdefault_activity_user))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.dialog_yes_activity),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        loadRoleDefault(spinnerRight.getSelectedItemPosition());
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.dialog_no_activity), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });


        listviewUser.setSelector(android.R.color.holo_orange_light);
        listviewUser.setClickable(true);
        listviewUser.setScrollContainer(true);
        listviewUser.setVerticalScrollBarEnabled(true);
        listviewUser.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Touch handling that lets the user list scroll inside an enclosing scrollable layout.
        listviewUser.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // While the finger is down the parent may not intercept, so an enclosing
                        // scrolling view cannot take over the list's vertical drag. Releasing the
                        // finger restores normal interception.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is still handed to the list so it scrolls and reports item clicks.
                // Returning true marks the event as consumed, so no later handler sees it.
                v.onTouchEvent(event);
                return true;
            }
        });
        listviewWF = (ListView)findViewById(R.id.listViewWF);
        listviewWF.setSelector(android.R.color.holo_orange_light);
        listviewWF.setClickable(true);
        listviewWF.setScrollContainer(true);
        listviewWF.setVerticalScrollBarEnabled(true);
        listviewWF.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Same scroll hand-off as listviewUser, applied to the workflow list.
        listviewWF.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        // The order matches ADMIN through GUARD; for example position 3 is Operator, so OPERATOR
        // is 3. These strings are also what a new user's Access column stores and what the user
        // click matches against.
        String[] values = {"Admin", "Manager", "User", "Operator", "Visitor", "Courier", "Storeman", "Picker", "Sales", "Guard"};
        ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRight.setAdapter(roleAdapter);
        spinnerRight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changes are ignored while the spinner is hidden. Otherwise every change of role
                // reloads that role's rights and workflow order from ugrpTbl.
                if(!(spinnerRight.getVisibility() == View.VISIBLE))return;
                loadUserGrp(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Builds the user list now; loadUser also runs again after each menu action so the list
        // reflects the changed table.
        loadUser();

        listviewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the clicked row's _id from the cursor adapter, so it goes straight into
                // the WHERE clause; lselectid keeps it for the Delete action.
                lselectid = id;
                try {
                    try {
                        if (wfDB == null || !wfDB.isOpen())
                            wfDB = DatabaseManager.getInstance().openDatabase();
                        Cursor cursortbl = wfDB.query(strUserTable, null, "_id = " + Long.toString(id), null, null, null, null);
                        if (cursortbl != null) {
                            cursortbl.moveToFirst();
                            // Column 0 is _id, so a test of > 0 confirms the column exists (the
                            // index would be -1 otherwise) and also skips the key column.
                            if (cursortbl.getColumnIndex("User") > 0)
                                editTextUser.setText(cursortbl.getString(cursortbl.getColumnIndex("User")));
                            if (cursortbl.getColumnIndex("Pwd") > 0)
                                editTextPwd.setText(cursortbl.getString(cursortbl.getColumnIndex("Pwd")));
                            if (cursortbl.getColumnIndex("Access") > 0) {
                                // Maps the stored role name back to its spinner position. A name
                                // that is not in the list leaves the spinner where it was.
                                switch (cursortbl.getString(cursortbl.getColumnIndex("Access"))) {
                                    case "Admin":
                                        spinnerRight.setSelection(ADMIN);
                                        break;
                                    case "Manager":
                                        spinnerRight.setSelection(MGR);
                                        break;
                                    case "User":
                                        spinnerRight.setSelection(USER);
                                        break;
                                    case "Operator":
                                        spinnerRight.setSelection(OPERATOR);
                                        break;
                                    case "Visitor":
                                        spinnerRight.setSelection(VISITOR);
                                        break;
                                    case "Courier":
                                        spinnerRight.setSelection(COURIER);
                                        break;
                                    case "Storeman":
                                        spinnerRight.setSelection(STOREMAN);
                                        break;
                                    case "Picker":
                                        spinnerRight.setSelection(PICKER);
                                        break;
                                    case "Sales":
                                        spinnerRight.setSelection(SALES);
                                        break;
                                    case "Guard":
                                        spinnerRight.setSelection(GUARD);

                                        break;

                                }
                                // Called directly because a Spinner reports onItemSelected only
                                // when its position changes. Without this call, clicking a second
                                // user with the same role would not reload that role's rights.
                                loadUserGrp(spinnerRight.getSelectedItemPosition());


                            }
                            cursortbl.close();


                        }
                    } catch (Exception err) {
                        writeLog("Exception", "UserClick", err.getMessage().toString());
                        Log.d("HSD-UserClick", err.getMessage().toString());
                    }
                } finally {

                }
            }
        });
        // Builds the workflow list before its click listener is attached; the list's item ids are
        // wfTbl _ids.
        loadWF();
        listviewWF.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // lwfid gates the update button, which needs a workflow to have been picked.
                lwfid = id;
                try {
                    try {
                        if (wfDB == null || !wfDB.isOpen())
                            wfDB = DatabaseManager.getInstance().openDatabase();
                        Cursor cursortbl = wfDB.query(strwfTable, null, "_id = " + Long.toString(id), null, null, null, null);
                        if (cursortbl != null) {
                            cursortbl.moveToFirst();
                            // After loadUserGrp, Idx is 1–20 for workflows ordered in the current
                            // role and 99 for all others. The update button can store any typed
                            // value.
                            if (cursortbl.getColumnIndex("Idx") > 0)
                                editTextSeq.setText(cursortbl.getString(cursortbl.getColumnIndex("Idx")));

                        }
                    } catch (Exception err) {
                        writeLog("Exception", "UserWFClick", err.getMessage().toString());
                        Log.d("HSD-UserWFClick", err.getMessage().toString());
                    }
                } finally {
                }
            }
        });
        imageButtonUpd = (ImageButton) findViewById(R.id.imageButtonUpdate);
        imageButtonUpd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a workflow has been picked and the sequence box holds
                // text.
                if(!(editTextSeq.getText().length()>0) || !(lwfid>0)) {
                    return;
                }
                try {
                    if (wfDB == null || !wfDB.isOpen())
                        wfDB = DatabaseManager.getInstance().openDatabase();
                    if (wfDB.isOpen()) {
                        wfDB.beginTransaction();
                        // Looks up wfTbl in sqlite_master so the UPDATE runs only when the table
                        // exists.
                        Cursor cursortbl = wfDB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + strwfTable + "'", null);
                        if (cursortbl.getCount() > 0) {
                            // The typed text is bound as a parameter. When saveUserGrp later
                            // copies Idx into the role's slots, only values 1 to 20 count.
                            wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = ? WHERE _id = " + Long.toString(lwfid),
                                    new Object[]{editTextSeq.getText().toString()});
                        }

                        // The commit and the toast happen even when the table check found nothing
                        // and no row changed.
                        wfDB.setTransactionSuccessful();
                        wfDB.endTransaction();
                        Toast toast = Toast.makeText(UserActivity.this, getResources().getString(R.string.seqchg_activity_user), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 50, 200);
                        toast.show();
                    } else {
                        writeLog("Warning", "updateSeq", "Database is closed-Cannot update");
                    }
                } catch (Exception err) {
                    writeLog("Exception", "updateSeq", err.getMessage().toString());
                    Log.d("HSD-updateSeq", err.getMessage().toString());
                } finally {
                    // Reloading in finally refreshes the list whether or not the update succeeded.
                    loadWF();
                }
            }
        });


        if (bLogger)
            writeLog("Good", "USR-onCreate", "completed");
        // Keeps the soft keyboard hidden when the screen opens, even though it starts with edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The theme is read before it is painted; onResume repeats both steps so a setting changed
        // elsewhere shows on return.
        loadTheme();
        displaytheme(dtheme);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In kiosk mode, leaving this screen pulls its task straight back to the front.
        if (bKiosk) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }

    }

    @Override
    public void onResume() {
        // Repeats the theme load on every return, picking up any change to wfSetting and choosing
        // a new random colour when dtheme is TH_AUTO.
        super.onResume();
        loadTheme();
        displaytheme(dtheme);
    }

    /**
     * Paints the toolbar and the whole window background from one column of the colour table, and
     * always sets a black status bar.
     */
    private void displaytheme(int itheme) {
        Toolbar myToolbar;
        // Row 0 holds toolbar colours and row 1 the matching window backgrounds. Columns 0–8 are
        // the nine fixed themes, so itheme must be between 0 and 8, or exactly TH_AUTO.
        String[][] arrayColors={{"#3f423c","#2564a3","#511118","#3b5126","#c4c4c4","#c40b27","#baa00d","#db4513","#461f56"},
                {"#ffffff","#eff7f6","#f9dabd","#e3fccc","#ffffff","#f9dbd6","#fcf1c2","#fcdbba","#f3e3fc"}};
        if(itheme==TH_AUTO){
            Random rand = new Random();
            // nextInt(9) returns 0–8, which is always a defined column; TH_AUTO (9) itself has no
            // column.
            itheme= rand.nextInt(9);
        }
        myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setBackgroundColor(Color.parseColor(arrayColors[0][itheme]));
        View someView = findViewById(R.id.editTextUser);
        // Colouring the root of the view tree paints the background of the whole screen, not just
        // the edit box used to find it.
        View root = someView.getRootView();
        root.setBackgroundColor(Color.parseColor(arrayColors[1][itheme]));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour is set only on API 21 and above, where
            // Window.setStatusBarColor exists.
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        }
    }
    /**
     * Reads only the first wfSetting row into dtheme and bKiosk. Each column is optional: a
     * missing dtheme or kioskmode column leaves that field's current value.
     */
    private void loadTheme(){
        Cursor c1;

        if (wfDB == null || !wfDB.isOpen())
            wfDB = DatabaseManager.getInstance().openDatabase();
        if (wfDB.isOpen()) {
            c1 = wfDB.rawQuery("SELECT * FROM " + strSetting, null);
            if (c1 != null && c1.getCount() > 0) {
                c1.moveToFirst();
                if (c1.getColumnIndex("dtheme") > -1)
                    dtheme = c1.getInt(c1.getColumnIndex("dtheme"));
                if (c1.getColumnIndex("kioskmode") > -1)
                    bKiosk = c1.getInt(c1.getColumnIndex("kioskmode")) == 1;

            }
            if (c1 != null)
                c1.close();
        }

    }
    /**
     * Rebuilds the user list from userTbl, first retrying the shared open if the handle is not
     * usable.
     */
    public void loadUser() {
        try {
            try {
                if (wfDB == null || !wfDB.isOpen()) {
                    int icount = 0;
                    // Retry opening the database, waiting between attempts
                    while (true) {
                        wfDB = DatabaseManager.getInstance().openDatabase();
                        // Worked count: icount runs from 0 to 10 with a 100 ms sleep after each
                        // failed open, so up to 12 opens and about 1.1 s pass on the calling
                        // thread before the loop gives up.
                        if (icount > 10 || wfDB.isOpen()) break;
                        Thread.sleep(100);
                        if (wfDB.isOpen()) break;
                        icount++;
                    }
                }
                    // If every retry failed, the list keeps its previous adapter and only a
                    // warning is logged.
                    if (wfDB.isOpen()) {
                        Cursor cursortbl = wfDB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + strUserTable + "'", null);
                        // Without userTbl, which is created when the first user is added, the list
                        // is left without an adapter.
                        if (cursortbl.getCount() > 0) {
                            Cursor cursor = wfDB.rawQuery("SELECT * FROM " + strUserTable, null);
                            cursor.moveToFirst();
                            // SimpleCursorAdapter needs an _id column. The four columns map in
                            // order to col1–col4 of the user_listv row layout.
                            int[] to = {R.id.col1, R.id.col2, R.id.col3, R.id.col4};
                            String[] columns = {"_id", "User", "Pwd", "Access"};
                            // The cursor stays open because the adapter reads rows from it as the
                            // list scrolls and supplies each row's _id as the click id.
                            final SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, R.layout.user_listv, cursor, columns, to, FLAG_AUTO_REQUERY);
                            listviewUser.setAdapter(mAdapter);
                        }
                    } else {
                        writeLog("Warning", "loadUser", "User DB is closed - Cannot select" );
                    }

            } catch (Exception err) {
                writeLog("Exception", "loadUser", err.getMessage().toString());
                Log.d("HSD-loadUser", err.getMessage().toString());
            }
        }  finally {

        }
        if (bLogger)
            writeLog("Good", "USR-loaduser", "completed");
    }
    /**
     * Rebuilds the workflow list from wfTbl in stored row order, showing each workflow name with
     * its Idx. It runs after every change to Idx so the list shows the current role's order.
     */
    public void loadWF(){
        try {
            if (wfDB == null || !wfDB.isOpen())
                wfDB = DatabaseManager.getInstance().openDatabase();
            // Without wfTbl the workflow list keeps whatever adapter it had.
            Cursor cursortbl = wfDB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + strwfTable + "'", null);
                    if (cursortbl.getCount() > 0) {
                        Cursor cursor = wfDB.rawQuery("SELECT * FROM " + strwfTable, null);
                        cursor.moveToFirst();
                        int[] to = {R.id.wfcol1, R.id.wfcol2};
                        String[] columns = {"WorkFlow", "Idx"};
                        final SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, R.layout.wf_listv, cursor, columns, to, FLAG_AUTO_REQUERY);
                        listviewWF.setAdapter(mAdapter);
                    }

        }
        catch (Exception err){
            writeLog("Exception","loadWF",err.getMessage().toString());
            Log.d("HSD-loadWF",err.getMessage().toString());
        }finally {
        }
        if (bLogger)
            writeLog("Good", "USR-loadWF", "completed");
    }
    /**
     * Inflates the menu whose buttonNew, buttonDel and buttonSaveRole items are handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user, menu);
        return true;
    }

    /**
     * Every path except Up and the duplicate-name return ends with loadUser. For Delete, that
     * reload runs before the dialog is answered, and again after the deletion.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            //Add new User
            case R.id.buttonNew:
                try {
                    if (wfDB == null || !wfDB.isOpen())
                        wfDB = DatabaseManager.getInstance().openDatabase();
                    if (wfDB.isOpen()) {
                        // The name is matched exactly through a bound parameter. If it already
                        // exists, a toast is shown and the add stops.
                        String strSQL = "SELECT * FROM " + strUserTable + " WHERE User = ?";
                        Cursor cursor = wfDB.rawQuery(strSQL, new String[]{editTextUser.getText().toString()});
                        int iCount = cursor.getCount();
                        cursor.close();
                        if (iCount > 0) {
                            Toast toast = Toast.makeText(UserActivity.this, getResources().getString(R.string.dupuser_activity_user), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP, 50, 200);
                            toast.show();
                            // Returns before the trailing loadUser, so the list is left as it was.
                            return super.onOptionsItemSelected(item);
                        }

                        wfDB.beginTransaction();
                        // Creates userTbl on first use.
                        wfDB.execSQL("CREATE TABLE IF NOT EXISTS " + strUserTable + " (_id INTEGER Primary Key Autoincrement, User VARCHAR, Pwd VARCHAR, Access VARCHAR, New INT(1), editWF INT(1));");
                        // New is set to 1 and editWF is left null. Access stores the role's
                        // display name (position 1 stores Manager), which the user click maps back
                        // to a spinner position.
                        strSQL = "INSERT INTO " + strUserTable + " (_id, User, Pwd, Access, New) VALUES (null,?,?,?, 1);";
                        wfDB.execSQL(strSQL, new Object[]{editTextUser.getText().toString(),
                                editTextPwd.getText().toString(), spinnerRight.getSelectedItem().toString()});
                        wfDB.setTransactionSuccessful();
                        wfDB.endTransaction();
                        Toast toast = Toast.makeText(UserActivity.this, getResources().getString(R.string.useradd_activity_user), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 50, 200);
                        toast.show();
                        if (bLogger)
                            writeLog("Good", "NewUser", strUID + " Add " + editTextUser.getText().toString());
                    } else {
                        writeLog("Warning","NewUser","Database Closed - Cannot add user");
                    }
                } catch (Exception err) {
                    writeLog("Exception","NewUser",err.getMessage().toString());
                    Log.d("HSD-NewUser",err.getMessage().toString());
                }finally {

                }
                break;
            //Delete selected user
            case R.id.buttonDel:
                // Deletion waits for the Yes button; No only closes the dialog.
                final  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("");
                alertDialogBuilder.setMessage(getResources().getString(R.string.askdeluser_activity_user))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.dialog_yes_activity),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            if (wfDB == null || !wfDB.isOpen())
                                                wfDB = DatabaseManager.getInstance().openDatabase();
                                            if (wfDB.isOpen()) {
                                                wfDB.beginTransaction();
                                                // Deletes by the last clicked _id. With nothing
                                                // clicked, lselectid is 0, which matches no
                                                // autoincrement row, so nothing is removed.
                                                wfDB.delete(strUserTable, "_id = "+Long.toString(lselectid), null);
                                                wfDB.setTransactionSuccessful();
                                                wfDB.endTransaction();
                                                Toast toast = Toast.makeText(UserActivity.this, getResources().getString(R.string.userdel_activity_user), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.TOP, 50, 200);
                                                toast.show();
                                                if(bLogger)
                                                    writeLog("Good","Delete User",strUID+" Del "+editTextUser.getText().toString());
                                            }
                                            else {
                                                writeLog("Warning", "Delete User", "Database is Closed-Cannot delete" );
                                            }
                                        }
                                        catch (Exception err) {
                                            writeLog("Exception","Delete User",err.getMessage().toString());
                                            Log.d("HSD-DelUser",err.getMessage().toString());
                                        } finally {
                                            // Reloading in finally drops the deleted row from the
                                            // list whether or not the delete ran.
                                            loadUser();
                                        }
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.dialog_no_activity), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Closes DatabaseManager repeatedly until its open counter reads zero, releasing
                // every open it counts, before the screen finishes.
                while (DatabaseManager.getInstance().getOpenCounter() > 0) {
                    DatabaseManager.getInstance().closeDatabase();
                }
                UserActivity.this.finish();
                return true;
            // Saves the checkboxes and current workflow order into the selected role's row; the
            // user list is reloaded afterwards like the other actions.
            case R.id.buttonSaveRole:
                saveUserGrp();
                break;
        }
        loadUser();
        return super.onOptionsItemSelected(item);
    }
        /**
         * Appends one row to logTbl in the private wfLogDB database, creating the table on first
         * use. Type, function name, message, date and time go in through bound parameters inside a
         * transaction.
         */
        private void writeLog(String logType, String logfunc, String logMsg){
            try {
                // Quotes become spaces and the user id is prefixed: with strUID u7, the message
                // it's done is stored as u7-it s done.
                logMsg = logMsg.replace('\'', ' ').replace('\"', ' ');
                logMsg = strUID + "-" + logMsg;
                Date now = new Date();
                // Date and time are stored as separate text columns in the yyyy/MM/dd and HH:mm:ss
                // patterns, both taken from one Date so they agree.
                SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd");
                String sDT = s.format(now);
                SimpleDateFormat st = new SimpleDateFormat("HH:mm:ss");
                String sTime = st.format(now);
                if (wfLogDB == null || !wfLogDB.isOpen()) {
                    wfLogDB = openOrCreateDatabase("wfLogDB", MODE_PRIVATE, null);
                }

                wfLogDB.beginTransaction();
                wfLogDB.execSQL("CREATE TABLE IF NOT EXISTS " + strLog + " (_id INTEGER Primary Key Autoincrement, logType VARCHAR, logfunc VARCHAR, logMsg VARCHAR, sDate VARCHAR, sTime VARCHAR);");
                wfLogDB.execSQL("INSERT INTO " + strLog + " (_id, logType, logfunc,logMsg,sDate, sTime ) VALUES (null, ?, ?, ?, ?, ?);",
                        new Object[]{logType, logfunc, logMsg, sDT, sTime});
                wfLogDB.setTransactionSuccessful();
                wfLogDB.endTransaction();
            }
            catch (Exception err){
                // Failures here go only to logcat, since writeLog cannot record its own errors.
                Log.d("HSD-MainWriteLog",err.getMessage().toString());
            }finally {
                // The log database is closed after every entry, so the next call reopens it.
                if (wfLogDB != null)
                    wfLogDB.close();
            }
        }
        // User click on phone back-button
    @Override
    public void onBackPressed () {
        // Same release as the Up button, then the screen finishes directly without calling super.
        while (DatabaseManager.getInstance().getOpenCounter() > 0) {
            DatabaseManager.getInstance().closeDatabase();
        }
        UserActivity.this.finish();
    }
    /**
     * Shows the rights of role irole and applies the role's stored workflow order to wfTbl. The
     * first time a role is seen, its default row is created. Called from the spinner listener and
     * from the user click.
     */
    private void loadUserGrp(int irole){
        // Hard-coded defaults come first, so the boxes show values even when the table read fails;
        // a stored row below replaces them.
        switch (irole){
            case ADMIN:
                checkBoxSample.setChecked(true);
                checkBoxDelWf.setChecked(true);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(true);
                checkBoxViewdb.setChecked(true);
                checkBoxEditWf.setChecked(true);
                break;
            // Manager defaults match Admin's for all eight boxes; the two stored rows differ only
            // in editadmin, which has no checkbox.
            case MGR:
                checkBoxSample.setChecked(true);
                checkBoxDelWf.setChecked(true);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(true);
                checkBoxViewdb.setChecked(true);
                checkBoxEditWf.setChecked(true);
                break;
            // USER has only the DSync, EditPtr and EditTid boxes checked.
            case USER:
                checkBoxSample.setChecked(false);
                checkBoxDelWf.setChecked(false);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(false);
                checkBoxViewdb.setChecked(false);
                checkBoxEditWf.setChecked(false);
                break;
            // Operator through Guard share the USER defaults.
            case OPERATOR:
            case VISITOR:
            case COURIER:
            case STOREMAN:
            case PICKER:
            case SALES:
            case GUARD:
                checkBoxSample.setChecked(false);
                checkBoxDelWf.setChecked(false);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(false);
                checkBoxViewdb.setChecked(false);
                checkBoxEditWf.setChecked(false);
                break;
            // Reached for -1, the spinner's no-selection position, or any value outside 0–9.
            default:
                checkBoxSample.setChecked(false);
                checkBoxDelWf.setChecked(false);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(false);
                checkBoxViewdb.setChecked(false);
                checkBoxEditWf.setChecked(false);
                break;
        }
        try {
            if (wfDB == null || !wfDB.isOpen())
                wfDB = DatabaseManager.getInstance().openDatabase();
            if (wfDB.isOpen()) {
                // Creates the role table on first use. The same statement appears in saveUserGrp
                // and loadRoleDefault; whichever runs first fixes the columns, so the three copies
                // must list the same columns.
                wfDB.execSQL("CREATE TABLE IF NOT EXISTS " + strUGrpTable + " (_id INTEGER Primary Key Autoincrement, " +
                        "Access INT(1), editWF INT(1), delWf INT(1), datasync INT(1), editsetting INT(1), editadmin INT(1), ViewDb INT(1)," +
                        " editTID INT(1), editPTR INT(1), listsample INT(1), wf1 VARCHAR, wf2 VARCHAR, wf3 VARCHAR, wf4 VARCHAR, wf5 VARCHAR, " +
                        "wf6 VARCHAR, wf7 VARCHAR, wf8 VARCHAR, wf9 VARCHAR, wf10 VARCHAR," +
                        "wf11 VARCHAR, wf12 VARCHAR, wf13 VARCHAR, wf14 VARCHAR, wf15 VARCHAR, " +
                        "wf16 VARCHAR, wf17 VARCHAR, wf18 VARCHAR, wf19 VARCHAR, wf20 VARCHAR);");
                // Workflows outside the picked role lose the previous role's order.
                wfDB.execSQL("UPDATE " + strwfTable + " SET Idx=99 WHERE Idx != 99");
                // Access here is the role index, not the role name stored in userTbl.
                Cursor c = wfDB.rawQuery("SELECT * FROM " +strUGrpTable + " WHERE Access=" + Integer.toString(irole),null );
                // A role with no row gets its default row, whose flags match the checkbox defaults
                // set above. Its slots are empty, so every workflow stays at 99.
                if(c != null && c.getCount() < 1){
                    wfDB.beginTransaction();
                    // Values follow the column list: Access, editWF, delWf, datasync, editsetting,
                    // editadmin, ViewDb, editTID, editPTR, listsample, then wf1–wf20 as empty
                    // strings. Admin is the only role with editadmin set to 1.
                    if(irole==ADMIN)wfDB.execSQL("INSERT INTO " + strUGrpTable + " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 0, 1, 1, 1, " +
                            "1, 1, 1,1,1,1, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");
                    // Manager row: the same as Admin except Access 1 and editadmin 0.
                    if(irole==MGR)wfDB.execSQL("INSERT INTO " + strUGrpTable + " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 1, 1, 1, 1, " +
                            "1, 0, 1,1,1,1, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");
                    // The USER to GUARD rows differ only in Access; each has datasync, editTID and
                    // editPTR set to 1 and every other flag 0.
                    if(irole==USER)wfDB.execSQL("INSERT INTO " + strUGrpTable + " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 2, 0, 0, 1, " +
                            "0, 0, 0,1,1,0, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");
                    if(irole==OPERATOR)wfDB.execSQL("INSERT INTO " + strUGrpTable + " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 3, 0, 0, 1, " +
                            "0, 0, 0,1,1,0, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");
                    if(irole==VISITOR)wfDB.execSQL("INSERT INTO " + strUGrpTable + " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 4, 0, 0, 1, " +
                            "0, 0, 0,1,1,0, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");

                    if(irole==COURIER)wfDB.execSQL("INSERT INTO " + strUGrpTable + " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 5, 0, 0, 1, " +
                            "0, 0, 0,1,1,0, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");
                    if(irole==STOREMAN)wfDB.execSQL("INSERT INTO " + strUGrpTable+ " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 6, 0, 0, 1, " +
                            "0, 0, 0,1,1,0, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");
                    if(irole==PICKER)wfDB.execSQL("INSERT INTO " + strUGrpTable + " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 7, 0, 0, 1, " +
                            "0, 0, 0,1,1,0, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");
                    if(irole==SALES)wfDB.execSQL("INSERT INTO " + strUGrpTable + " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 8, 0, 0, 1, " +
                            "0, 0, 0,1,1,0, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");
                    if(irole==GUARD)wfDB.execSQL("INSERT INTO " + strUGrpTable + " (_id, Access, editWF, delWf, datasync, editsetting, editadmin, ViewDb, editTID, editPTR,listsample, wf1, wf2, wf3, wf4, wf5, " +
                            "wf6, wf7, wf8, wf9, wf10, wf11, wf12, wf13, wf14, wf15, wf16, " +
                            "wf17, wf18, wf19, wf20) VALUES (null, 9, 0, 0, 1, " +
                            "0, 0, 0,1,1,0, " +
                            "'', '', '', '','','','','','','', " +
                            "'', '', '', '','','','','','','');");
                    // For an irole outside 0–9 no INSERT matches, but the empty transaction still
                    // commits.
                    wfDB.setTransactionSuccessful();
                    wfDB.endTransaction();
                    if (bLogger)
                        writeLog("Good", "loadUserGrp", "Default roles created");

                }
                else {
                    // Only the first row for the role is read. Stored flags replace the defaults;
                    // editadmin is not read because no checkbox shows it.
                    c.moveToFirst();
                    if (c.getInt(c.getColumnIndex("editWF")) == 1)
                        checkBoxEditWf.setChecked(true);
                    else
                        checkBoxEditWf.setChecked(false);


                    if (c.getInt(c.getColumnIndex("delWf")) == 1)
                        checkBoxDelWf.setChecked(true);
                    else
                        checkBoxDelWf.setChecked(false);

                    if (c.getInt(c.getColumnIndex("datasync")) == 1)
                        checkBoxDSync.setChecked(true);
                    else
                        checkBoxDSync.setChecked(false);

                    if (c.getInt(c.getColumnIndex("editsetting")) == 1)
                        checkBoxSetting.setChecked(true);
                    else
                        checkBoxSetting.setChecked(false);

                    if (c.getInt(c.getColumnIndex("listsample")) == 1)
                        checkBoxSample.setChecked(true);
                    else
                        checkBoxSample.setChecked(false);

                    if (c.getInt(c.getColumnIndex("ViewDb")) == 1)
                        checkBoxViewdb.setChecked(true);
                    else
                        checkBoxViewdb.setChecked(false);
                    if (c.getInt(c.getColumnIndex("editTID")) == 1)
                        checkBoxEditTid.setChecked(true);
                    else
                        checkBoxEditTid.setChecked(false);
                    if (c.getInt(c.getColumnIndex("editPTR")) == 1)
                        checkBoxEditPtr.setChecked(true);
                    else
                        checkBoxEditPtr.setChecked(false);
                    // Each non-empty slot wfN gives the workflow of that name Idx N. For example,
                    // wf1 = A and wf3 = B with the rest empty leaves A at 1, B at 3 and every
                    // other workflow at 99. Rows created here hold empty strings, not null, which
                    // these length() tests rely on.
                    wfDB.beginTransaction();
                    if (c.getString(c.getColumnIndex("wf1")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable+ " SET Idx = 1 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf1"))});
                    if (c.getString(c.getColumnIndex("wf2")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 2 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf2"))});
                    if (c.getString(c.getColumnIndex("wf3")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 3 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf3"))});
                    if (c.getString(c.getColumnIndex("wf4")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 4 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf4"))});
                    if (c.getString(c.getColumnIndex("wf5")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 5 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf5"))});
                    if (c.getString(c.getColumnIndex("wf6")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 6 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf6"))});
                    if (c.getString(c.getColumnIndex("wf7")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 7 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf7"))});
                    if (c.getString(c.getColumnIndex("wf8")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 8 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf8"))});
                    if (c.getString(c.getColumnIndex("wf9")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 9 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf9"))});
                    if (c.getString(c.getColumnIndex("wf10")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 10 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf10"))});
                    if (c.getString(c.getColumnIndex("wf11")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 11 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf11"))});
                    if (c.getString(c.getColumnIndex("wf12")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 12 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf12"))});
                    if (c.getString(c.getColumnIndex("wf13")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 13 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf13"))});
                    if (c.getString(c.getColumnIndex("wf14")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 14 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf14"))});
                    if (c.getString(c.getColumnIndex("wf15")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 15 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf15"))});
                    if (c.getString(c.getColumnIndex("wf16")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 16 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf16"))});
                    if (c.getString(c.getColumnIndex("wf17")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 17 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf17"))});
                    if (c.getString(c.getColumnIndex("wf18")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 18 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf18"))});
                    if (c.getString(c.getColumnIndex("wf19")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 19 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf19"))});
                    if (c.getString(c.getColumnIndex("wf20")).length() > 0)
                        wfDB.execSQL("UPDATE " + strwfTable + " SET Idx = 20 WHERE WORKFLOW = ?", new Object[]{c.getString(c.getColumnIndex("wf20"))});
                    wfDB.setTransactionSuccessful();
                    wfDB.endTransaction();
                }
                c.close();
                // Refreshes the workflow list with the Idx values just written.
                loadWF();
            }
            else {
                writeLog("Warning", "loadUserGrp", "Database is closed-Cannot update");
            }
        }catch(Exception err){
                // Ending without setTransactionSuccessful rolls back any partial inserts or Idx
                // updates, so the shared handle is not left inside a transaction.
                if (wfDB != null && wfDB.inTransaction())
                    wfDB.endTransaction();
                writeLog("Exception", "loadUserGrp", err.getMessage().toString());
                Log.d("HSD-loadUserGrp", err.getMessage().toString());
        }
    }

    /**
     * Writes the checkbox states and the current workflow order into the selected role's ugrpTbl
     * row in one transaction, the reverse of the read in loadUserGrp.
     */
    private void saveUserGrp(){
        int irole=spinnerRight.getSelectedItemPosition();
        try{
            // -1 means the spinner has no selection.
            if(!(irole >= 0)) return;
            if (wfDB == null || !wfDB.isOpen())
                wfDB = DatabaseManager.getInstance().openDatabase();
            if (wfDB.isOpen()) {
                wfDB.execSQL("CREATE TABLE IF NOT EXISTS " + strUGrpTable + " (_id INTEGER Primary Key Autoincrement, " +
                        "Access INT(1), editWF INT(1), delWf INT(1), datasync INT(1), editsetting INT(1), editadmin INT(1), ViewDb INT(1)," +
                        " editTID INT(1), editPTR INT(1),listsample INT(1), wf1 VARCHAR, wf2 VARCHAR, wf3 VARCHAR, wf4 VARCHAR, wf5 VARCHAR, " +
                        "wf6 VARCHAR, wf7 VARCHAR, wf8 VARCHAR, wf9 VARCHAR, wf10 VARCHAR," +
                        "wf11 VARCHAR, wf12 VARCHAR, wf13 VARCHAR, wf14 VARCHAR, wf15 VARCHAR, " +
                        "wf16 VARCHAR, wf17 VARCHAR, wf18 VARCHAR, wf19 VARCHAR, wf20 VARCHAR);");

                Cursor c= wfDB.rawQuery("SELECT * FROM " + strUGrpTable + " WHERE Access=" + Integer.toString(spinnerRight.getSelectedItemPosition()), null);
                // The row is created by loadUserGrp when a role is first shown, so for a role
                // never shown this method returns silently.
                if(c == null || c.getCount() <= 0){
                    return;
                }
                c.moveToFirst();
                wfDB.beginTransaction();
                // Each box becomes 0 or 1 in its own UPDATE keyed by the role row's _id; editadmin
                // keeps its stored value.
                if(checkBoxEditWf.isChecked()){
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET editWF = 1 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                else{
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET editWF = 0 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                if(checkBoxDelWf.isChecked()){
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET delWf = 1 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                else {
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET delWf = 0 WHERE _id = " + c.getString(c.getColumnIndex("_id")));
                }
                if(checkBoxDSync.isChecked()){
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET datasync = 1 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                else {
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET datasync = 0 WHERE _id = " + c.getString(c.getColumnIndex("_id")));
                }

                if(checkBoxSetting.isChecked()){
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET editsetting = 1 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                else{
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET editsetting = 0 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                if(checkBoxSample.isChecked()){
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET listsample = 1 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                else{
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET listsample = 0 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }

                if(checkBoxViewdb.isChecked()){
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET ViewDb = 1 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                else{
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET ViewDb = 0 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                if(checkBoxEditTid.isChecked()){
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET editTID = 1 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                else{
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET editTID = 0 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                if(checkBoxEditPtr.isChecked()){
                    wfDB.execSQL("UPDATE " + strUGrpTable +" SET editPTR = 1 WHERE _id = "+ c.getString(c.getColumnIndex("_id")));
                }
                else {
                    wfDB.execSQL("UPDATE " + strUGrpTable + " SET editPTR = 0 WHERE _id = " + c.getString(c.getColumnIndex("_id")));

                }

                //Reset wf list
                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf1 ='', wf2='', wf3='',wf4='',wf5='',wf6='',wf7='',wf8='',wf9='',wf10='',wf11 ='', wf12='', wf13='',wf14='',wf15='',wf16='',wf17='',wf18='',wf19='',wf20='' WHERE _id = " + c.getString(c.getColumnIndex("_id")));

                //checked workflow
                Cursor cursor = wfDB.query(strwfTable, null, null, null, null, null, null);
                // All slots were cleared just above, so a workflow whose Idx went back to 99 drops
                // out of the role. Each workflow with Idx 1–20 then writes its name into that slot
                // (Idx 4 goes to wf4), while 99 or any other value is skipped. If two workflows
                // share an Idx, the later row's name stays in the slot.
                if(cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        switch (cursor.getInt(cursor.getColumnIndex("Idx"))){
                            case 1:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf1 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 2:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf2 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 3:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf3 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 4:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf4 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 5:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf5 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 6:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf6 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 7:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf7 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 8:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf8 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 9:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf9 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 10:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf10 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 11:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf11 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 12:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf12 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 13:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf13 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 14:
                                wfDB.execSQL("UPDATE " + strUGrpTable + " SET wf14 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 15:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf15 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 16:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf16 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 17:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf17 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 18:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf18 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 19:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf19 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;
                            case 20:
                                wfDB.execSQL("UPDATE " + strUGrpTable +" SET wf20 = ? WHERE _id = "+ c.getString(c.getColumnIndex("_id")), new Object[]{cursor.getString(cursor.getColumnIndex("WorkFlow"))});
                                break;

                        }
                    }while(cursor.moveToNext());
                }
                // The flags, the cleared slots and the new slot values are committed together.
                wfDB.setTransactionSuccessful();
                wfDB.endTransaction();
                Toast toast = Toast.makeText(UserActivity.this, getResources().getString(R.string.rolesave_activity_user), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 50, 200);
                toast.show();
            }
        }catch (Exception err){
            // Rolls back every flag and slot update, shows the failure toast and logs the error.
            // String.valueOf prints null when the exception has no message.
            if (wfDB != null && wfDB.inTransaction())
                wfDB.endTransaction();
            Toast toast = Toast.makeText(UserActivity.this, getResources().getString(R.string.rolesavefail_activity_user), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 50, 200);
            toast.show();
            writeLog("Exception", "saveUserGrp", String.valueOf(err.getMessage()));
            Log.d("HSD-saveUserGrp", String.valueOf(err.getMessage()));
        }
    }
    //Load User Default Rights_ Revert to Default
    private void loadRoleDefault(int irole) {

        // Same default table as loadUserGrp. The boxes change before any database work, so they
        // change even when the role has no row.
        switch (irole){
            case ADMIN:
                checkBoxSample.setChecked(true);
                checkBoxDelWf.setChecked(true);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(true);
                checkBoxViewdb.setChecked(true);
                checkBoxEditWf.setChecked(true);
                break;
            case MGR:
                checkBoxSample.setChecked(true);
                checkBoxDelWf.setChecked(true);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(true);
                checkBoxViewdb.setChecked(true);
                checkBoxEditWf.setChecked(true);
                break;
            case USER:
                checkBoxSample.setChecked(false);
                checkBoxDelWf.setChecked(false);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(false);
                checkBoxViewdb.setChecked(false);
                checkBoxEditWf.setChecked(false);
                break;
            case OPERATOR:
            case VISITOR:
            case COURIER:
            case STOREMAN:
            case PICKER:
            case SALES:
            case GUARD:
                checkBoxSample.setChecked(false);
                checkBoxDelWf.setChecked(false);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(false);
                checkBoxViewdb.setChecked(false);
                checkBoxEditWf.setChecked(false);
                break;
            default:
                checkBoxSample.setChecked(false);
                checkBoxDelWf.setChecked(false);
                checkBoxDSync.setChecked(true);
                checkBoxEditPtr.setChecked(true);
                checkBoxEditTid.setChecked(true);
                checkBoxSetting.setChecked(false);
                checkBoxViewdb.setChecked(false);
                checkBoxEditWf.setChecked(false);
                break;
        }
        try {
            if (wfDB == null || !wfDB.isOpen())
                wfDB = DatabaseManager.getInstance().openDatabase();
            if (wfDB.isOpen()) {
                wfDB.execSQL("CREATE TABLE IF NOT EXISTS " + strUGrpTable + " (_id INTEGER Primary Key Autoincrement, " +
                        "Access INT(1), editWF INT(1), delWf INT(1), datasync INT(1), editsetting INT(1), editadmin INT(1), ViewDb INT(1)," +
                        " editTID INT(1), editPTR INT(1), listsample INT(1), wf1 VARCHAR, wf2 VARCHAR, wf3 VARCHAR, wf4 VARCHAR, wf5 VARCHAR, " +
                        "wf6 VARCHAR, wf7 VARCHAR, wf8 VARCHAR, wf9 VARCHAR, wf10 VARCHAR," +
                        "wf11 VARCHAR, wf12 VARCHAR, wf13 VARCHAR, wf14 VARCHAR, wf15 VARCHAR, " +
                        "wf16 VARCHAR, wf17 VARCHAR, wf18 VARCHAR, wf19 VARCHAR, wf20 VARCHAR);");

                // Only an existing role row is reset; a role that has never been shown has no row,
                // and the method returns here.
                Cursor c= wfDB.rawQuery("SELECT * FROM " + strUGrpTable + " WHERE Access=" + Integer.toString(irole), null);
                if(c == null || c.getCount() <= 0){
                    return;
                }
                wfDB.beginTransaction();
                c.moveToFirst();
                // The filter uses the row's _id for the update below; the literal ugrpTbl there
                // names the same table as strUGrpTable.
                String strFilter = "_id=" + c.getString(c.getColumnIndex("_id"));

                // Empty strings rather than null, matching what loadUserGrp tests with length().
                ContentValues args = new ContentValues();
                args.put("wf1", "");
                args.put("wf2", "");
                args.put("wf3", "");
                args.put("wf4", "");
                args.put("wf5", "");
                args.put("wf6", "");
                args.put("wf7", "");
                args.put("wf8", "");
                args.put("wf9", "");
                args.put("wf10", "");
                args.put("wf11", "");
                args.put("wf12", "");
                args.put("wf13", "");
                args.put("wf14", "");
                args.put("wf15", "");
                args.put("wf16", "");
                args.put("wf17", "");
                args.put("wf18", "");
                args.put("wf19", "");
                args.put("wf20", "");
                wfDB.update("ugrpTbl", args, strFilter, null);
                // With every slot empty and every Idx at 99, no workflow keeps an order. The flag
                // columns are not written, so the default boxes reach the table only when the role
                // is saved through saveUserGrp.
                wfDB.execSQL("UPDATE " + strwfTable + " SET Idx=99 WHERE Idx != 99");


                wfDB.setTransactionSuccessful();
                wfDB.endTransaction();
                // Shows the reset order, with every workflow at 99.
                loadWF();
            }
            else {
                writeLog("Warning", "loadRoleDefault", "Database is closed-Cannot update");
            }
        }catch(Exception err){
            // Rolls back the slot clearing and the Idx reset together if either failed, then logs
            // the error.
            if (wfDB != null && wfDB.inTransaction())
                wfDB.endTransaction();
            writeLog("Exception", "loadRoleDefault", err.getMessage().toString());
            Log.d("HSD-loadRoleDefault", err.getMessage().toString());
        }
    }
}
