/*
 * Lets the user browse and delete tables in the shared workflow database and read the separate
 * wfLogDB activity log. loadtbl fills the spinner with table names, leaving out the app's own
 * configuration tables. Picking a table binds its rows to one list and shows the first row's
 * columns through showTableField. The log list is filled once in onCreate, and row clicks show
 * details through showLogField. The workflow database is opened through DatabaseManager and closed
 * again after each step, while wfLogDB keeps one long-lived handle in a field and writeLog opens
 * its own. Theme colours and kiosk mode are read from the wfSetting table on creation and on every
 * resume.
 */
package com.honeywell.e841486.speeddc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class viewdbActivity extends AppCompatActivity {
    /**
     * Name of a table that loadtbl keeps out of the spinner, like the private table names below.
     */
    static final String                 strUGrpTable     = "ugrpTbl";

    ListView listViewTbl;
    ListView listViewLog;

    Spinner  spinnerTbl;
    ImageButton imgbtnDelTbl;

    TextView textViewTblField;
    TextView textViewLogField;

    /**
     * Handle on the workflow database from DatabaseManager; every method reopens it when it is
     * null or closed and hands it back with closeDatabase when done.
     */
    private SQLiteDatabase wfDB     = null;
    /**
     * Handle on the separate log database, kept open so the log list's cursor stays readable;
     * writeLog does not use it.
     */
    private SQLiteDatabase wfLogDB  = null;

    /**
     * Passed as the flags argument of both SimpleCursorAdapter instances.
     */
    private static final int FLAG_AUTO_REQUERY = 1;

    /**
     * Theme value that displaytheme turns into a random theme index, one past the last fixed theme
     * 8.
     */
    private static final int TH_AUTO    = 9;

    /**
     * Table names from here to strAndroidmeta are filtered out of the spinner by loadtbl, except
     * strLog, which names the table in wfLogDB.
     */
    private static final String strwfTable      = "wfTbl";
    private static final String strwfstepTable  = "wfstepTbl";

    private static final String strUserTable = "userTbl";

    private static final String strLog    = "logTbl";
    private static final String strSqlSequence = "sqlite_sequence";
    private static final String strTblHdr = "tblhdr";
    private static final String strSetting= "wfSetting";
    private static final String strAndroidmeta = "android_metadata";

    /**
     * Theme index read from wfSetting by loadTheme; 0 until a setting is found.
     */
    private int dtheme = 0;
    /**
     * Set from wfSetting's kioskmode column; when true, onPause pulls the task back to the front.
     */
    private boolean bKiosk = false;

    /**
     * Caller's user id, prefixed to every log message; if the extra is missing it is null and the
     * prefix reads "null-".
     */
    String strUID = "";

    /**
     * Gates only the "Good" progress entries; warnings and exceptions are logged regardless.
     */
    boolean bLogger = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) { // On Creation of Activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewdb);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        strUID = getIntent().getStringExtra("USER_ID");
        // Logging defaults to on when the caller does not pass the flag.
        bLogger = getIntent().getBooleanExtra("bLogger", true);

        spinnerTbl   = (Spinner  ) findViewById(R.id.spinnerTbl   );
        listViewTbl  = (ListView  ) findViewById(R.id.listviewTable );
        listViewTbl.setClickable(true);
        listViewTbl.setScrollContainer(true);
        listViewTbl.setVerticalScrollBarEnabled(true);
        listViewTbl.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewTbl.setSelector(android.R.color.holo_orange_light);

        // The list sits inside a scrolling parent: on press the parent is told not to steal the
        // gesture, so the list scrolls on its own, and on release the parent may intercept again.
        listViewTbl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is passed on to the list itself so it still scrolls and selects rows;
                // returning true consumes it so it goes no further.
                v.onTouchEvent(event);
                return true;
            }
        });

        textViewTblField = (TextView) findViewById(R.id.textViewTblField );
        textViewTblField.setMovementMethod(new ScrollingMovementMethod());

        listViewLog  = (ListView  ) findViewById(R.id.listviewLogdetail );
        listViewLog.setSelector(android.R.color.holo_orange_light);
        listViewLog.setClickable(true);
        listViewLog.setScrollContainer(true);
        listViewLog.setVerticalScrollBarEnabled(true);
        listViewLog.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Same scroll handling as the table list, for the log list.
        listViewLog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        textViewLogField = (TextView) findViewById(R.id.textViewLogfield );
        textViewLogField.setMovementMethod(new ScrollingMovementMethod());

        imgbtnDelTbl = (ImageButton) findViewById(R.id.imageBtnDelTbl );

        // Fills the spinner before its listener is attached; the first table is then chosen near
        // the end of onCreate.
        loadtbl(); //Load the table names into the spinner
        spinnerTbl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for each table choice: it checks the name against sqlite_master, binds all
                // rows of that table to listViewTbl, and shows the first row's details.
                if (position >= 0){
                    if(spinnerTbl.getSelectedItemPosition() < 0 ){
                        spinnerTbl.setSelection(0);
                    }
                    String strTbl = spinnerTbl.getSelectedItem().toString();

                    if((wfDB == null) || !wfDB.isOpen()) {
                        wfDB = DatabaseManager.getInstance().openDatabase();
                    }

                    // Bound as a parameter, so a table name with quotes cannot break the query; a
                    // name that is no longer a table skips the whole block.
                    Cursor cursortbl = wfDB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{strTbl} );
                    if(cursortbl.getCount() > 0) {
                        int[] to = new int[]{R.id.col1, R.id.col2};
                        String[] sHdr = new String[2];

                        // Selects every row and column; the cursor stays owned by the adapter,
                        // which reads from it as rows scroll into view.
                        Cursor cursor = wfDB.query(strTbl, null, null, null, null, null, null);
                        if (cursor.getCount() >= 0) {
                            cursor.moveToFirst();
                            // The list row layout has two text fields, so only the first two
                            // column names are bound; a table with one column leaves the second
                            // entry null, and the adapter then throws, as it does for a table
                            // without an _id column: that is logged and the list is emptied.
                            for (int i = 0; (i < cursor.getColumnCount()) && (i < 2) ; i++) {
                                sHdr[i] = cursor.getColumnName(i);
                            }

                            cursor.moveToFirst();
                            try {
                                SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(viewdbActivity.this, R.layout.tbl_list, cursor, sHdr, to, FLAG_AUTO_REQUERY);
                                listViewTbl.setAdapter(mAdapter);
                            } catch (Exception e) {
                                cursor.close();
                                listViewTbl.setAdapter(null);
                                writeLog("Exception", "VDB-spinnerTbl", String.valueOf(e.getMessage()));
                                Log.d("HSD-VDB-spinnerTbl", String.valueOf(e.getMessage()));
                            }
                            if (listViewTbl.getCount() > 0) {
                                // Uses the first column of the first row as the _id key, so for a
                                // table whose first column is _id with value 5 the text pane shows
                                // row 5.
                                showTableField(Long.toString(cursor.getLong(0)), strTbl);
                            }
                        }
                    }
                    cursortbl.close();

                    // Releases this listener's use of the shared database.
                    if(wfDB.isOpen()){
                        DatabaseManager.getInstance().closeDatabase();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The row id comes from the adapter's _id column; only positive ids are looked up, so a
        // row with _id 0 or a negative id shows nothing.
        listViewTbl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id > 0 )  {
                    showTableField(Long.toString(id), spinnerTbl.getSelectedItem().toString()) ;
                }
            }
        });

        // Same lookup for the log list, where ids come from logTbl's autoincrement _id, which
        // starts at 1.
        listViewLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id > 0 )  {
                    showLogField(Long.toString(id)) ;
                }
            }
        });


        try{

            // Tries up to ten times with 100 ms pauses, so it waits at most about one second for
            // the log database to open before querying it.
            for( int i=0; i < 10 ; i++ ){
                if ((wfLogDB == null) || !wfLogDB.isOpen()) {
                    wfLogDB = openOrCreateDatabase("wfLogDB", Context.MODE_PRIVATE, null);
                }
                if(wfLogDB.isOpen()){
                    break;
                }else{
                    Thread.sleep(100);
                }
            }

            // Checks that logTbl exists, since a fresh wfLogDB has no tables until writeLog first
            // creates it.
            Cursor cursortbl = wfLogDB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'logTbl'", null );
            if(cursortbl.getCount() > 0) {
                int[] to = new int[]{R.id.rtecol1, R.id.rtecol2, R.id.rtecol3};
                String[] sHdr = new String[3];

                Cursor cursor = wfLogDB.query(strLog, null, null, null, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // Binds the first three columns to the three row fields; for the table
                    // writeLog creates these are _id, logType and logfunc.
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        if (i < 3) {
                            sHdr[i] = cursor.getColumnName(i);
                        }
                    }
                    cursor.moveToFirst();
                    SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, R.layout.rte_listv, cursor, sHdr, to, FLAG_AUTO_REQUERY);
                    listViewLog.setAdapter(mAdapter);
                    if (listViewLog.getCount() > 0) {
                        // Shows the details of the first log row, using its _id from column 0.
                        showLogField(Long.toString(cursor.getLong(0)));
                    }
                }
            }
        }catch (Exception e) {
            Log.d("HSD-ViewDB-LoadLog", e.getMessage().toString());
            writeLog("Exception", "ViewDB-onCreate-Loadlog", e.getMessage().toString());
        }

        // Drops the table chosen in the spinner after the user confirms in a dialog, then reloads
        // the table list.
        imgbtnDelTbl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With no table chosen the button does nothing.
                if(spinnerTbl.getSelectedItemPosition() >= 0 ){
                    // set dialog message
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(viewdbActivity.this);
                    alertDialogBuilder.setTitle("");
                    alertDialogBuilder.
                            setMessage(getResources().getString(R.string.deltbl_activity_viewdb)+ spinnerTbl.getSelectedItem().toString() + "?").
                            setCancelable(false).
                            setPositiveButton(getResources().getString(R.string.dialog_yes_activity),new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            try{
                                                if((wfDB == null) || !(wfDB.isOpen())) {
                                                    wfDB = DatabaseManager.getInstance().openDatabase();
                                                }

                                                // The drop runs in a transaction and is committed
                                                // only if nothing before setTransactionSuccessful
                                                // throws.
                                                wfDB.beginTransaction();
                                                // quote the table name as an SQL identifier
                                                wfDB.execSQL("DROP TABLE IF EXISTS \"" + spinnerTbl.getSelectedItem().toString().replace("\"", "\"\"") + "\"");

                                                if(bLogger) {
                                                    // writeLog uses its own handle on the log database,
                                                    // so this entry is written even while the workflow
                                                    // transaction is still open.
                                                    writeLog("Good", "VDB-imgbtnDelTbl", "Del Table-"+spinnerTbl.getSelectedItem().toString() );
                                                }

                                                wfDB.setTransactionSuccessful();
                                                wfDB.endTransaction();
                                                if ((wfDB != null) && (wfDB.isOpen())) {
                                                    DatabaseManager.getInstance().closeDatabase();
                                                }

                                                // Reloads the spinner so the dropped table
                                                // disappears, then selects the first remaining table
                                                // so its rows replace the old list.
                                                loadtbl();
                                                if(spinnerTbl.getCount() > 0 ){
                                                    spinnerTbl.setSelection(0);
                                                }

                                            }catch (Exception e) {
                                                // On failure, an open transaction is ended without
                                                // being marked successful, so the drop is rolled
                                                // back.
                                                if ((wfDB != null) && wfDB.inTransaction()) {
                                                    wfDB.endTransaction();
                                                }
                                                writeLog("Exception", "VDB-imgbtnDelTbl", e.getMessage().toString());
                                            }
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.dialog_no_activity),new DialogInterface.OnClickListener() {
                                        // Dismissing the dialog leaves the table untouched.
                                        public void onClick(DialogInterface dialog,int id) {// if this button is clicked, just close the dialog box and do nothing
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create(); // create alert dialog
                    alertDialog.show();
                }

            }
        });

        // Points the spinner at the first table when any exist; its rows are loaded by the
        // selection listener.
        if(spinnerTbl.getCount() > 0 ){
            spinnerTbl.setSelection(0);
        }

        // The theme needs the layout, because displaytheme colours views found by id.
        loadTheme();
        displaytheme(dtheme);

        if(bLogger) {
            writeLog("Good", "VDB-onCreate", "completed");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In kiosk mode, leaving the screen brings this task straight back to the front without
        // counting as a user action.
        if(bKiosk){
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the settings on every resume so a changed theme or kiosk flag takes effect; with
        // TH_AUTO each resume draws a new random colour.
        this.loadTheme();
        this.displaytheme(dtheme);
    }

    /**
     * Colours the toolbar, the window background and the status bar for a theme index from 0 to 8,
     * or TH_AUTO.
     */
    private void displaytheme(int itheme){ // Display theme selected
        // Row 0 holds toolbar colours and row 1 the matching background colours; the theme index
        // picks the column, so theme 2 uses column 2 of both rows.
        String[][] arrayColors = new String[][]{
                {"#3f423c", "#2564a3", "#511118", "#3b5126", "#c4c4c4", "#c40b27", "#baa00d", "#db4513", "#461f56"},
                {"#ffffff", "#eff7f6", "#f9dabd", "#e3fccc", "#ffffff", "#f9dbd6", "#fcf1c2", "#fcdbba", "#f3e3fc"},
        };

        // TH_AUTO picks a random theme from 0 to 8.
        if(itheme == TH_AUTO){
            Random rand = new Random();
            itheme = rand.nextInt(9);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(arrayColors[0][itheme]));

        View someView = findViewById(R.id.textViewLogfield);
        // The root view of any view in the layout covers the whole window, so its background
        // colours the full screen.
        View root = someView.getRootView();
        root.setBackgroundColor(Color.parseColor(arrayColors[1][itheme]));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The status bar colour can only be set from Lollipop on, so older devices keep their
            // default.
            window.setStatusBarColor(Color.parseColor("#000000") );
        }

    }

    /**
     * Only the first row of wfSetting is read; an empty table leaves dtheme and bKiosk unchanged.
     */
    private void loadTheme(){ // load the theme and kiosk mode from the settings table
        Cursor c1;

        if( (wfDB == null ) || !wfDB.isOpen() ){
            wfDB = DatabaseManager.getInstance().openDatabase();
        }

        if(wfDB.isOpen()) {
            c1 = wfDB.rawQuery("SELECT * FROM " + strSetting, null);
            if (c1 != null && c1.getCount() > 0) {
                c1.moveToFirst();
                // Each column is looked up by name and skipped if missing, so a settings table
                // without it keeps the current value.
                if (c1.getColumnIndex("dtheme") > -1)
                    dtheme = c1.getInt(c1.getColumnIndex("dtheme"));
                if (c1.getColumnIndex("kioskmode") > -1) {
                    // Only the value 1 turns kiosk mode on; 0 or any other number turns it off.
                    bKiosk = (c1.getInt(c1.getColumnIndex("kioskmode")) == 1);
                }
            }
            if (c1 != null) {
                c1.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Rebuilds the spinner from every table name in the workflow database, sorted by name, leaving
     * out the app's own tables.
     */
    private void loadtbl(){
        if( (wfDB == null ) || !wfDB.isOpen() ){
            wfDB = DatabaseManager.getInstance().openDatabase();
        }
        try{
            if(wfDB.isOpen()) {
                Cursor cursortbl;

                ArrayList<String> sitem = new ArrayList<>();
                cursortbl = wfDB.rawQuery("select DISTINCT tbl_name from sqlite_master order by tbl_name ASC", null );

                if(cursortbl.getCount() > 0){
                    cursortbl.moveToFirst();
                    for( int i = 0; i < cursortbl.getCount(); i++){
                        // The filter ignores case, so a table named WFTBL is hidden as well as
                        // wfTbl.
                        if((cursortbl.getString(cursortbl.getColumnIndex("tbl_name")).compareToIgnoreCase(strwfstepTable) != 0) &&
                                (cursortbl.getString(cursortbl.getColumnIndex("tbl_name")).compareToIgnoreCase(strSetting) != 0) &&
                                (cursortbl.getString(cursortbl.getColumnIndex("tbl_name")).compareToIgnoreCase(strwfTable) != 0) &&
                                (cursortbl.getString(cursortbl.getColumnIndex("tbl_name")).compareToIgnoreCase(strAndroidmeta) != 0) &&
                                (cursortbl.getString(cursortbl.getColumnIndex("tbl_name")).compareToIgnoreCase(strSqlSequence) != 0) &&
                                (cursortbl.getString(cursortbl.getColumnIndex("tbl_name")).compareToIgnoreCase(strTblHdr) != 0) &&
                                (cursortbl.getString(cursortbl.getColumnIndex("tbl_name")).compareToIgnoreCase(strUserTable) != 0) &&
                                (cursortbl.getString(cursortbl.getColumnIndex("tbl_name")).compareToIgnoreCase(strUGrpTable) != 0)
                                ){
                            sitem.add(cursortbl.getString(cursortbl.getColumnIndex("tbl_name")));
                        }
                        cursortbl.moveToNext();
                    }

                    // Replacing the adapter resets the spinner's choices; this happens only when
                    // the database holds at least one table.
                    String[] sTables = sitem.toArray(new String[sitem.size()]);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sTables);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // attaching data adapter to spinner
                    spinnerTbl.setAdapter(dataAdapter);

                    if(bLogger) {
                        writeLog("Good", "VDB-loadtbl", "completed");
                    }

                    if(wfDB.isOpen()) {
                        DatabaseManager.getInstance().closeDatabase();
                    }

                }
                cursortbl.close();
            }else{
                writeLog("Warning", "VDB-loadtbl", "Database is closed");
            }

        }catch (Exception e) {
            writeLog("Exception", "VDB-loadtbl", e.getMessage().toString());
            Log.d("HSD-loadtbl", e.getMessage().toString());
        }

    }

    /**
     * Shows every column of the row whose _id equals sKey in table sTable, one "name : value" line
     * each, in the upper text pane.
     */
    private void showTableField(String sKey, String sTable){
        try {
            // "-1" is treated as no key and shows nothing.
            if (sKey.compareToIgnoreCase("-1") != 0) {
                try {
                    if ((wfDB == null) || !wfDB.isOpen()) {
                        wfDB = DatabaseManager.getInstance().openDatabase();
                    }

                    if (wfDB.isOpen()) {
                        Cursor cursortbl;
                        // The key is added to the SQL text as is; callers pass it from
                        // Long.toString, so it is always a number.
                        String sWhere = "_id = "+sKey;

                        // Confirms the table still exists before querying it by name.
                        cursortbl = wfDB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{sTable} );
                        if(cursortbl.getCount() > 0) {
                            Cursor cursor = wfDB.query(sTable, null, sWhere, null, null, null, null);
                            if (cursor != null) {
                                // Only the first matching row is shown; for a row with _id 3 and
                                // name "A" the text is "_id : 3\nname : A\n".
                                cursor.moveToFirst();
                                String sRecDetail = "";
                                for (int i = 0; i < cursor.getColumnCount(); i++) {
                                    sRecDetail += (cursor.getColumnName(i) + " : " + cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i)))) + "\n";
                                }
                                textViewTblField.setText(sRecDetail);
                                cursor.close();
                            }
                        }
                        cursortbl.close();

                        if ((wfDB != null) && (wfDB.isOpen())) {
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    }else{
                        writeLog("Warning", "DBV-showTableField", "Database is closed");
                    }
                } catch (Exception e) {
                    writeLog("Exception", "DBV-showTableField", e.getMessage().toString());
                    Log.d("HSD-DBV-showTableField", e.getMessage().toString());
                }
            }
        }finally {

        }
    }

    /**
     * Shows every column of the logTbl row with _id sKey in the lower text pane, using the
     * long-lived wfLogDB handle.
     */
    private void showLogField(String sKey){
        try {
            // As in showTableField, "-1" means no row to show.
            if (sKey.compareToIgnoreCase("-1") != 0) {
                try {
                    if ((wfLogDB == null) || !wfLogDB.isOpen()) {
                        wfLogDB = openOrCreateDatabase("wfLogDB", Context.MODE_PRIVATE, null);
                    }

                    if (wfLogDB.isOpen()) {
                        Cursor cursortbl;
                        String sWhere = "_id = "+sKey;

                        cursortbl = wfLogDB.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'logTbl'", null );
                        if(cursortbl.getCount() > 0) {
                            // The key is again a number from Long.toString, so the where clause
                            // stays numeric.
                            Cursor cursor = wfLogDB.query(strLog, null, sWhere, null, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                String sRecDetail = "";
                                for (int i = 0; i < cursor.getColumnCount(); i++) {
                                    sRecDetail += (cursor.getColumnName(i) + " : " + cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i)))) + "\n";
                                }
                                textViewLogField.setText(sRecDetail);
                            }
                        }
                    }else{
                        writeLog("Warning", "DBV-showLogField", "Database is closed");
                    }
                } catch (Exception e) {
                    writeLog("Exception", "DBV-showLogField", e.getMessage().toString());
                    Log.d("HSD-DBV-showLogField", e.getMessage().toString());
                }
            }
        }finally {

        }
    }

    /**
     * Appends one row to logTbl in the separate wfLogDB file through a handle of its own, which
     * it always closes in the finally block, so the log list's cursor on the wfLogDB field stays
     * readable. A failed write is only reported to Log.
     */
    private void writeLog(String logType, String logfunc, String logMsg){
        SQLiteDatabase logDB = null;
        try{
            // Single and double quotes become spaces, so a message "it's" from user "u1" is stored
            // as "u1-it s".
            logMsg = logMsg.replace('\'', ' ');
            logMsg = logMsg.replace('\"', ' ');

            String sLogMsg = strUID + "-" + logMsg;

            Date now = new Date();
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
            String sDT = sdfDate.format(now);

            // HH is the 24-hour clock, so 14:05:09 is stored as "14:05:09".
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
            String sTime = sdfTime.format(now);

            logDB = openOrCreateDatabase("wfLogDB", Context.MODE_PRIVATE, null);

            logDB.beginTransaction();
            // Creating the table on demand lets the first write succeed on a fresh log database.
            logDB.execSQL("CREATE TABLE IF NOT EXISTS " + strLog + " (_id INTEGER Primary Key Autoincrement, logType VARCHAR, logfunc VARCHAR, logMsg VARCHAR, sDate VARCHAR, sTime VARCHAR);");
            // Passing null for _id lets the autoincrement column assign the next id; the other
            // values are bound as parameters.
            logDB.execSQL("INSERT INTO " + strLog + " (_id, logType, logfunc,logMsg, sDate, sTime ) VALUES (null, ?, ?, ?, ?, ?);",
                    new Object[]{logType, logfunc, sLogMsg, sDT, sTime});

            logDB.setTransactionSuccessful();
            logDB.endTransaction();

        }catch (Exception e) {
            Log.d("HSD-RWF-WriteLog", e.getMessage().toString());
        }finally {
            if (logDB != null) {
                logDB.close();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // When selected item
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() { // when 'Back' button is pressed
        // Back simply finishes this activity.
        this.finish();
    }
}
