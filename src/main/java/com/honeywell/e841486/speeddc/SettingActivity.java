/*
 * Settings screen that shows the single wfSetting row in form widgets, lets the user edit it,
 * writes it back on request, and colours the toolbar and window from a chosen theme. onCreate
 * binds the widgets and adapters, then loadSettings fills them from the stored row. Leaving
 * through the back key or the toolbar up arrow opens a yes/no dialog, and its yes button calls
 * updateSettings before finish. Both database methods open the shared settings database through
 * DatabaseManager, create the table if needed and hand it back afterwards. writeLog appends rows
 * to a separate private log database, and a stored kiosk flag makes onPause pull the task back to
 * the front.
 */
package com.honeywell.e841486.speeddc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Holds the settings form widgets, two database handles and flags read at load time; dtheme and
 * bKiosk follow the stored row, not the widgets, until loadSettings runs again.
 */
public class SettingActivity extends AppCompatActivity {
    // Spinner Drop down - Theme Name
    // Modify also displaytheme if elements are added
    static final int TH_AUTO = 9;

    // Spinner Drop down - Delimiter Name
    static final int D_COMMAS = 0;
    /**
     * D_COMMAS through D_TAB are both the positions of the delimiter spinner entries built in
     * onCreate and the text values stored in wfimportD and wfexportD, so their order must stay in
     * step with that array.
     */
    static final int D_PIPE = 1;
    static final int D_SEMICOLON = 2;
    static final int D_CARET = 3;
    static final int D_TAB = 4;

    /**
     * Table names for the settings and log tables; the SQL below spells the same names out
     * literally, so renaming these constants alone changes no query.
     */
    static final String strSetting = "wfSetting";
    static final String strLog = "logTbl";
    /**
     * Handle from DatabaseManager; loadSettings and updateSettings reopen it when it is null or
     * closed, because each of them hands it back through closeDatabase when done.
     */
    private SQLiteDatabase wfDB = null;

    // Log Database
    private SQLiteDatabase wfLogDB = null;
    /**
     * Taken from the bLogger intent extra; it gates the onCreate, loadSettings and up-arrow
     * success entries, while updateSettings logs its own success and every exception entry without
     * checking it.
     */
    private boolean bLogger = false;

    // Flags, etc.
    private boolean bfirstload = true;
    /**
     * Set only by loadSettings, true when the stored kioskmode is exactly 1; ticking the kiosk box
     * on this screen does not change it until the settings are loaded again.
     */
    private boolean bKiosk = false;
    private String strUID = "";
    /**
     * Stored theme position, read by loadSettings, where 9 means auto; previews picked in the
     * spinner do not change it, so onResume redraws the stored theme.
     */
    private int dtheme = 0;

    //  SN Content Provider
    public static final String AUTHORITY = "com.honeywell.snprovider";
    /**
     * Content URI that readSNByProvider queries for rows with _id and value columns.
     */
    public static final Uri SN_CONTENT_URI = Uri.parse(
            "content://" + AUTHORITY + "/sn"
    );

/**
 * Form widgets bound in onCreate; loadSettings copies one column into each and updateSettings
 * writes each back to the same column.
 */
private EditText editTextFtp;
    private EditText editTextFtpUser;
    private EditText editTextFtpPwd;

    private EditText editTextMap;
    private EditText editTextTRPrefix;
    private EditText editTextTRCtr;

    /**
     * Spinner positions are stored directly: the delimiters as text, the theme and printer type as
     * integers.
     */
    private Spinner spinnerImportD;
    private Spinner spinnerExportD;
    private Spinner spinnerTheme;
    private Spinner spinnerPtrtype;

    private EditText editTextsmtp;
    private EditText editTextsmtpport;
    private EditText editTextsmtpuser;
    private EditText editTextsmtppwd;
    private EditText editTextemailto;

    private EditText editTexthost;
    private EditText editTexthostport;

    private EditText editTextImap;
    private EditText editTextImapPort;

    private CheckBox checkBoxGPS;
    private CheckBox checkBoxLog;

    private CheckBox checkBoxKiosk;
    private CheckBox checkBoxDisprec;

    /**
     * The order matters: every widget and adapter must exist before loadSettings calls setText and
     * setSelection, and the theme listener is attached only after loading so its first callback
     * can be recognised and skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // asks about saving before leaving.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Lock to Portrait Mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Message and Username
        strUID = getIntent().getStringExtra("USER_ID");

        // Logger
        bLogger = getIntent().getBooleanExtra("bLogger",false);

        editTextFtp = (EditText) findViewById(R.id.editTextFtp);
        editTextFtpUser = (EditText) findViewById(R.id.editTextFtpUser);
        editTextFtpPwd = (EditText) findViewById(R.id.editTextFtpPwd);
        editTextMap = (EditText) findViewById(R.id.editTextMap);
        checkBoxGPS = (CheckBox) findViewById(R.id.checkBoxGPS);
        checkBoxLog = (CheckBox) findViewById(R.id.checkBoxLog);
        spinnerImportD = (Spinner) findViewById(R.id.spinnerImportD);
        spinnerExportD = (Spinner) findViewById(R.id.spinnerExportD);

        editTextTRPrefix = (EditText) findViewById(R.id.editTextTRPrefix);
        editTextTRCtr = (EditText) findViewById(R.id.editTextTRCtr);
        editTextsmtp = (EditText) findViewById(R.id.editTextsmtp);
        editTextsmtpport = (EditText) findViewById(R.id.editTextsmtpport);
        editTextsmtpuser = (EditText) findViewById(R.id.editTextsmtpuser);
        editTextsmtppwd = (EditText) findViewById(R.id.editTextsmtppwd);

        editTexthost = (EditText) findViewById(R.id.editTexthost);
        editTexthostport = (EditText) findViewById(R.id.editTexthostport);
        checkBoxKiosk = (CheckBox) findViewById(R.id.checkBoxKiosk);

        checkBoxDisprec = (CheckBox) findViewById(R.id.checkBoxDisprec);
        editTextemailto = (EditText) findViewById(R.id.editTextemailto);
        spinnerTheme = (Spinner) findViewById(R.id.spinnerTheme);
        spinnerPtrtype = (Spinner) findViewById(R.id.spinnerPtrtype);

        editTextImap = (EditText) findViewById(R.id.editTextimap);
        editTextImapPort = (EditText) findViewById(R.id.editTextimapport);

        // Theme Drop down array

        String[] stheme = new String[]{
                getResources().getString(R.string.themedef_activity_setting),
                getResources().getString(R.string.themeblue_activity_setting),
                getResources().getString(R.string.themebrown_activity_setting),
                getResources().getString(R.string.themegreen_activity_setting),
                getResources().getString(R.string.themegray_activity_setting),
                getResources().getString(R.string.themered_activity_setting),
                getResources().getString(R.string.themeyellow_activity_setting),
                getResources().getString(R.string.themeorange_activity_setting),
                getResources().getString(R.string.themepurple_activity_setting),
                getResources().getString(R.string.themeauto_activity_setting)
        };

        // Creating Adapter for spinner
        ArrayAdapter<String> themeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stheme);
        // The order of stheme fixes the spinner positions: positions 0 to 8 match the colour
        // columns in displaytheme and position 9, the last entry, matches TH_AUTO.
        themeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTheme.setAdapter(themeAdapter);

        // Delimiter Drop down array
        String[] values = new String[]{"Commas ,", "Pipe |", "Semi-colon ;", "Caret ^", "Tab"};
        // Entry order matches D_COMMAS through D_TAB, so a spinner position equals the stored
        // delimiter code, e.g. "Caret ^" is position 3, which is D_CARET.
        ArrayAdapter<String> delimiterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);

        // Drop down layout style - list view with info
        delimiterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerImportD.setAdapter(delimiterAdapter);
        // One adapter serves both delimiter spinners; each spinner still keeps its own selection.
        spinnerExportD.setAdapter(delimiterAdapter);

        // Printer type drop array
        String[] sPtrtype = new String[] {
                getResources().getString(R.string.btptr_activity_setting),
                getResources().getString(R.string.ipptr_activity_setting)};

        // Position 0 is the first printer string and position 1 the second; updateSettings saves
        // this position as printertype.
        ArrayAdapter<String> printerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,sPtrtype);

        // Drop down layout style - list view with info
        printerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Attach data adapter to spinner
        spinnerPtrtype.setAdapter(printerAdapter);

        // Load Settings
        loadSettings();
        // Preview the theme on selection; the first callback comes from loading the settings
        spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // bfirstload swallows one callback, the one the spinner delivers for the selection
                // made in loadSettings, because onCreate already draws that theme. Later choices
                // only preview the colours; they are stored when updateSettings saves the spinner
                // position.
                if (!bfirstload) {
                    displaytheme(position);
                } else {
                    bfirstload = false;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // This success entry is written only when the caller passed bLogger as true.
        if (bLogger)
            writeLog("Good","Setting-onCreate","completed");

        // Hide and optional to reopen once you select a widget
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Show Theme
        displaytheme(dtheme);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In kiosk mode every pause moves this task to the front again; bKiosk comes from the
        // stored row, not from the checkbox on screen.
        if (bKiosk) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // MOVE_TASK_NO_USER_ACTION marks the move as not started by the user.
            activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }

    /**
     * Redraws the stored theme on each return, which replaces any unsaved preview; with auto it
     * draws a fresh random colour pair each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Show Theme
        displaytheme(dtheme);
    }

    /**
     * Colours the toolbar from row 0 and the window root from row 1 of the same column. Position 9
     * (auto) is replaced by a random column first; other values index the arrays directly, e.g.
     * itheme 2 uses arrayColors[0][2] for the toolbar and arrayColors[1][2] for the background.
     */
    private void displaytheme(int itheme) {

        // Toolbar ColorPrimaryDark
        // Background ColorPrimary
        String[][] arrayColors = {
                {"#3f423c", "#2564a3", "#511118", "#3b5126", "#c4c4c4", "#c40b27", "#baa00d", "#db4513", "#461f56"},
                {"#ffffff", "#eff7f6", "#f9dabd", "#e3fccc", "#ffffff", "#f9dbd6", "#fcf1c2", "#fcdbba", "#f3e3fc"}
        };


        if (itheme == TH_AUTO) {
            Random rand = new Random();
            // Auto draws one of the nine colour pairs. Each call, including every onResume, can
            // show a different colour.
            itheme = rand.nextInt(9);
        }
        // The toolbar is looked up again here; it is the same view onCreate installed as the
        // action bar.
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        // Color.parseColor turns the #rrggbb string into a colour int.
        toolbar.setBackgroundColor(Color.parseColor(arrayColors[0][itheme]));
        // Obtain root view using one of its widget. Not null
        View someView = findViewById(R.id.textViewImportD);
        // Get Root view
        View root = someView.getRootView();
        // Set Frame Layout Color
        root.setBackgroundColor(Color.parseColor(arrayColors[1][itheme]));

        // Change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar is set to black on API 21 and later whatever the theme;
            // setStatusBarColor exists only from that level.
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Queries the content provider and returns the value column of the last row the cursor yields;
     * with a null cursor or no rows it returns an empty string.
     */
    public String readSNByProvider(Context context) {
        String sn = "";
        // Projection order {_id, value} is why getString(1) below reads the value column.
        Cursor c = context.getContentResolver().query(SN_CONTENT_URI,
                new String[]{"_id", "value"}, null, null, null);
        if (c != null) {
            // Each row overwrites sn, so only the last row's value is kept.
            while (c.moveToNext()) {
                sn = c.getString(1);
            }
            c.close();
        }
        return sn;
    }

    /**
     * Copies the stored settings row into the widgets. Any exception stops the copy partway and is
     * logged by the catch at the end; fields not reached keep their layout defaults.
     */
    private void loadSettings() {

        Cursor cursor;
        try {
            // Reuse the open handle; otherwise ask DatabaseManager for one.
            if (wfDB == null || !wfDB.isOpen()) {
                wfDB = DatabaseManager.getInstance().openDatabase();
            }
            if (wfDB.isOpen()) {
                // Create wfSetting Table if not exists

                wfDB.execSQL("CREATE TABLE IF NOT EXISTS wfSetting (_id INT(1), " +
                        "ftpserver VARCHAR, ftpuser VARCHAR, ftppwd VARCHAR," +
                        "wfmap VARCAHAR, gpsStamp INT(1), wfBTMac VARCHAR, wfPrinter VARCHAR, wfTID VARCHAR, wfLogger INT(1), " +
                        "gpsMode VARCHAR, gpsAvoid VARCHAR, webService VARCHAR, webUser VARCHAR, webPwd VARCHAR, wfLicense VARCHAR, listsample INT(1), " +
                        "wfimportD VARCHAR, wfexportD VARCHAR, wfprefix VARCHAR, wfcounter VARCHAR, " +
                        "wflicmode INT(1), wfadsctr INT(1)," +
                        "smtp VARCHAR, smtpport INT(5), smtpuser VARCHAR, smtppwd VARCHAR, emailfrom VARCHAR, " +
                        "hostip VARCHAR, hostport INT(6), " +
                        "kioskmode INT(1), disprec INT(1), emailto VARCHAR," +
                        "dtheme INT(1), printerip VARCHAR, printerport INT(6), printertype INT(1)," +
                        "imap VARCHAR, imapport INT(5), " +
                        "syncprotocol INT(1), syncexport INT(1), syncimport INT(1), exportage INT(1), clearage INT(1), exportnew INT(1), " +
                        "bschedule INT(1), schedule1 VARCHAR, schedule2 VARCHAR, schedule3 VARCHAR, schedule4 VARCHAR" +
                        ");");

            // Copy values from wfSetting to the screen
                cursor = wfDB.rawQuery("SELECT * FROM wfSetting", null);

            // The form is filled only when the table holds exactly one row; zero rows, as on a
            // fresh table, or several rows leave every widget at its layout default.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                // getColumnIndex returns -1 for a column the table lacks, and CREATE TABLE IF NOT
                // EXISTS never adds columns to an existing table, so an older table loads what it
                // has and skips the rest.
                if (cursor.getColumnIndex("ftpserver") > -1) {
                    editTextFtp.setText(cursor.getString(cursor.getColumnIndex("ftpserver")));
                }
                if (cursor.getColumnIndex("ftpuser") > -1) {
                    editTextFtpUser.setText(cursor.getString(cursor.getColumnIndex("ftpuser")));
                }
                if (cursor.getColumnIndex("ftppwd") > -1) {
                    editTextFtpPwd.setText(cursor.getString(cursor.getColumnIndex("ftppwd")));
                }
                if (cursor.getColumnIndex("wfmap") > -1) {
                    editTextMap.setText(cursor.getString(cursor.getColumnIndex("wfmap")));
                }
                if (cursor.getColumnIndex("wfprefix") > -1) {
                    editTextTRPrefix.setText(cursor.getString(cursor.getColumnIndex("wfprefix")));
                }
                if (cursor.getColumnIndex("wfcounter") > -1) {
                    editTextTRCtr.setText(cursor.getString(cursor.getColumnIndex("wfcounter")));
                }
                // Any nonzero stored value checks the box, e.g. a stored 2 counts as checked.
                if (cursor.getColumnIndex("gpsStamp") > -1) {
                    if (cursor.getInt(cursor.getColumnIndex("gpsStamp")) == 0)
                        checkBoxGPS.setChecked(false);
                    else
                        checkBoxGPS.setChecked(true);
                }
                if (cursor.getColumnIndex("wfLogger") > -1) {
                    if (cursor.getInt(cursor.getColumnIndex("wfLogger")) == 0)
                        checkBoxLog.setChecked(false);
                    else
                        checkBoxLog.setChecked(true);
                }

                if (cursor.getColumnIndex("wfimportD") > -1) {
                    // Delimiters are stored as text and parsed here. A number outside 0 to 4
                    // matches no case and leaves the spinner on position 0; null or non-numeric
                    // text throws, ending the load in the catch below.
                    switch (Integer.parseInt(cursor.getString(cursor.getColumnIndex("wfimportD")))) {
                        case D_COMMAS:
                            spinnerImportD.setSelection(D_COMMAS);
                            break;
                        case D_PIPE:
                            spinnerImportD.setSelection(D_PIPE);
                            break;
                        case D_SEMICOLON:
                            spinnerImportD.setSelection(D_SEMICOLON);
                            break;
                        case D_CARET:
                            spinnerImportD.setSelection(D_CARET);
                            break;
                        case D_TAB:
                            spinnerImportD.setSelection(D_TAB);
                            break;
                    }
                }
                if (cursor.getColumnIndex("wfexportD") > -1) {
                    switch (Integer.parseInt(cursor.getString(cursor.getColumnIndex("wfexportD")))) {
                        case D_COMMAS:
                            spinnerExportD.setSelection(D_COMMAS);
                            break;
                        case D_PIPE:
                            spinnerExportD.setSelection(D_PIPE);
                            break;
                        case D_SEMICOLON:
                            spinnerExportD.setSelection(D_SEMICOLON);
                            break;
                        case D_CARET:
                            spinnerExportD.setSelection(D_CARET);
                            break;
                        case D_TAB:
                            spinnerExportD.setSelection(D_TAB);
                            break;
                    }
                }

                if (cursor.getColumnIndex("smtp") > -1) {
                    editTextsmtp.setText(cursor.getString(cursor.getColumnIndex("smtp")));
                }
                // Ports are read with getInt and turned back into text, e.g. a stored 25 shows as
                // "25".
                if (cursor.getColumnIndex("smtpport") > -1) {
                    editTextsmtpport.setText(Integer.toString(cursor.getInt(cursor.getColumnIndex("smtpport"))));
                }
                if (cursor.getColumnIndex("smtpuser") > -1) {
                    editTextsmtpuser.setText(cursor.getString(cursor.getColumnIndex("smtpuser")));
                }
                if (cursor.getColumnIndex("smtppwd") > -1) {
                    editTextsmtppwd.setText(cursor.getString(cursor.getColumnIndex("smtppwd")));
                }
                if (cursor.getColumnIndex("emailto") > -1) {
                    editTextemailto.setText(cursor.getString(cursor.getColumnIndex("emailto")));
                }
                if (cursor.getColumnIndex("hostip") > -1) {
                    editTexthost.setText(cursor.getString(cursor.getColumnIndex("hostip")));
                }
                if (cursor.getColumnIndex("hostport") > -1) {
                    editTexthostport.setText(Integer.toString(cursor.getInt(cursor.getColumnIndex("hostport"))));
                }
                if (cursor.getColumnIndex("kioskmode") > -1) {
                    if (cursor.getInt(cursor.getColumnIndex("kioskmode")) == 0)
                        checkBoxKiosk.setChecked(false);
                    else
                        checkBoxKiosk.setChecked(true);

                    // The box follows any nonzero value, but bKiosk is set only for exactly 1, so
                    // a stored 2 ticks the box without enabling the onPause behaviour.
                    if (cursor.getInt(cursor.getColumnIndex("kioskmode")) == 1)
                        bKiosk = true;
                    else
                        bKiosk = false;
                }
                if (cursor.getColumnIndex("disprec") > -1) {
                    if (cursor.getInt(cursor.getColumnIndex("disprec")) == 0)
                        checkBoxDisprec.setChecked(false);
                    else
                        checkBoxDisprec.setChecked(true);
                }
                // dtheme keeps the stored value for displaytheme; the selection made here reaches
                // the listener later as the first callback, which bfirstload skips.
                if (cursor.getColumnIndex("dtheme") > -1) {
                    dtheme = cursor.getInt(cursor.getColumnIndex("dtheme"));
                    spinnerTheme.setSelection(dtheme);
                }
                // printertype is stored as the spinner position and restored the same way.
                if (cursor.getColumnIndex("printertype") > -1) {
                    spinnerPtrtype.setSelection(cursor.getInt(cursor.getColumnIndex("printertype")));
                }
                if (cursor.getColumnIndex("imap") > -1) {
                    editTextImap.setText(cursor.getString(cursor.getColumnIndex("imap")));
                }
                if (cursor.getColumnIndex("imapport") > -1) {
                    editTextImapPort.setText(Integer.toString(cursor.getInt(cursor.getColumnIndex("imapport"))));
                }
            } else {
                // Only reached when the row count is not 1, so no row was copied and the log
                // checkbox tested here still holds its layout default.
                if (checkBoxLog.isChecked())
                    writeLog("Warning", "Setting-loadSettings", "wfSetting is null or record count = " + Integer.toString(cursor.getCount()));
            }

            // The cursor is closed before the database is handed back.
            if (cursor != null) {
                cursor.close();
            }
            if (bLogger)
                writeLog("Good","Setting-loadsettings","completed");

            // Hands the database back to DatabaseManager; the next load or save reopens it through
            // the check at the top.
            if (wfDB.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            // Reached when DatabaseManager returned a handle that is not open; nothing is loaded.
            writeLog("Warning","LWF-loadSettings", "Database is closed");
        }
    } catch (Exception e) {
        // Every failure lands here, including a bad delimiter value; widgets filled before the
        // failure keep their loaded values.
        writeLog("Exception","LWF-loadSettings",e.getMessage().toString());
        Log.d("HSD-LWF-loadSettings",e.getMessage().toString());
    }
}

/**
 * Only the toolbar up arrow is handled: it opens the same save-or-discard dialog as the back key.
 * Other item ids fall through to the superclass.
 */
@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        try {
            switch (id) {
                case android.R.id.home:
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("");
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.saveb4exit_activity_setting))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.dialog_yes_activity), new DialogInterface.OnClickListener() {
                                // Yes saves and then finishes; finish runs even when the save
                                // failed, because updateSettings catches and logs its own
                                // exceptions.
                                public void onClick(DialogInterface dialog, int id) {
                                    if (bLogger)
                                        writeLog("Good","Setting-onOptionsItemSelected","saved");
                                    updateSettings();
                                    finish();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.dialog_no_activity), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (bLogger)
                                        writeLog("Good","Setting-onOptionsItemSelected","Exit without saving");
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    // Returning true consumes the event, so the default up navigation does not run
                    // and the screen stays until a dialog button is pressed.
                    return true;
            }
        } catch (Exception e) {
            writeLog("Exception","Setting-onOptionsItemSelected", e.getMessage().toString());
            Log.d("HSD_Setting-onOptions", e.getMessage().toString());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed is never called, so the back key alone does not close the screen; only a
     * dialog button calls finish. The dialog is cancelable, so pressing back again dismisses it
     * and leaves the settings open.
     */
    @Override
    // Before exiting, ask whether to save the settings
    public void onBackPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.saveb4exit_activity_setting))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.dialog_yes_activity),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Save Setting
                        updateSettings();

                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_no_activity),new DialogInterface.OnClickListener() {
                    // No leaves without writing anything, so unsaved edits are lost; unlike the
                    // up-arrow path, nothing is logged here.
                    public void onClick(DialogInterface dialog,int id) {
                        finish();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Writes every widget value back to row _id 1, inserting that row when it is missing. Text
     * fields are bound as arguments, while checkboxes and spinners become literal 0, 1 or a
     * position.
     */
    private void updateSettings() {

        String sSQLUpdate;

        // The row insert and every update run in one transaction and are committed together when
        // setTransactionSuccessful is reached.
        try {
            if (wfDB == null || !wfDB.isOpen()) {
                wfDB = DatabaseManager.getInstance().openDatabase();
            }

            if (wfDB.isOpen()) {
                // Both loadSettings and updateSettings create the table, because either one may
                // run first on a fresh install. The table is created with no rows; row _id 1 is
                // inserted below when it is missing.
                wfDB.execSQL("CREATE TABLE IF NOT EXISTS wfSetting (_id INT(1), " +
                        "ftpserver VARCHAR, ftpuser VARCHAR, ftppwd VARCHAR," +
                        "wfmap VARCAHAR, gpsStamp INT(1), wfBTMac VARCHAR, wfPrinter VARCHAR, wfTID VARCHAR, wfLogger INT(1), " +
                        "gpsMode VARCHAR, gpsAvoid VARCHAR, webService VARCHAR, webUser VARCHAR, webPwd VARCHAR, wfLicense VARCHAR, listsample INT(1), " +
                        "wfimportD VARCHAR, wfexportD VARCHAR, wfprefix VARCHAR, wfcounter VARCHAR, " +
                        "wflicmode INT(1), wfadsctr INT(1)," +
                        "smtp VARCHAR, smtpport INT(5), smtpuser VARCHAR, smtppwd VARCHAR, emailfrom VARCHAR, " +
                        "hostip VARCHAR, hostport INT(6), " +
                        "kioskmode INT(1), disprec INT(1), emailto VARCHAR," +
                        "dtheme INT(1), printerip VARCHAR, printerport INT(6), printertype INT(1)," +
                        "imap VARCHAR, imapport INT(5), " +
                        "syncprotocol INT(1), syncexport INT(1), syncimport INT(1), exportage INT(1), clearage INT(1), exportnew INT(1), " +
                        "bschedule INT(1), schedule1 VARCHAR, schedule2 VARCHAR, schedule3 VARCHAR, schedule4 VARCHAR" +
                        ");");

                    wfDB.beginTransaction();

                    // Every UPDATE targets _id = 1 only, so that row is made first when missing
                    wfDB.execSQL("INSERT INTO wfSetting (_id) SELECT ? WHERE NOT EXISTS (SELECT _id FROM wfSetting WHERE _id = ?)",
                            new Object[]{1, 1});

                    // User input is passed as bound arguments
                    sSQLUpdate = "UPDATE wfSetting SET ftpserver = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextFtp.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET ftpuser = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextFtpUser.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET ftppwd = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextFtpPwd.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET wfmap = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextMap.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET wfprefix = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextTRPrefix.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET wfcounter = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextTRCtr.getText().toString()});

                    // Each position maps to its own constant, so the stored text equals the
                    // position, e.g. Tab at position 4 stores '4'. The default covers
                    // INVALID_POSITION (-1), when nothing is selected, and stores commas.
                    switch (spinnerImportD.getSelectedItemPosition()) {
                        case D_COMMAS:
                            sSQLUpdate = "UPDATE wfSetting SET wfimportD = '" + Integer.toString(D_COMMAS) + "' WHERE _id = 1";
                            break;
                        case D_PIPE:
                            sSQLUpdate = "UPDATE wfSetting SET wfimportD = '" + Integer.toString(D_PIPE) + "' WHERE _id = 1";
                            break;
                        case D_SEMICOLON:
                            sSQLUpdate = "UPDATE wfSetting SET wfimportD = '" + Integer.toString(D_SEMICOLON) + "' WHERE _id = 1";
                            break;
                        case D_CARET:
                            sSQLUpdate = "UPDATE wfSetting SET wfimportD = '" + Integer.toString(D_CARET) + "' WHERE _id = 1";
                            break;
                        case D_TAB:
                            sSQLUpdate = "UPDATE wfSetting SET wfimportD = '" + Integer.toString(D_TAB) + "' WHERE _id = 1";
                            break;
                        default:
                            sSQLUpdate = "UPDATE wfSetting SET wfimportD = '" + Integer.toString(D_COMMAS) + "' WHERE _id = 1";
                            break;
                    }
                    // The quotes make the stored value text; loadSettings turns it back into a
                    // number with Integer.parseInt.
                    wfDB.execSQL(sSQLUpdate);

                    switch (spinnerExportD.getSelectedItemPosition()) {
                        case D_COMMAS:
                            sSQLUpdate = "UPDATE wfSetting SET wfexportD = '" + Integer.toString(D_COMMAS) + "' WHERE _id = 1";
                            break;
                        case D_PIPE:
                            sSQLUpdate = "UPDATE wfSetting SET wfexportD = '" + Integer.toString(D_PIPE) + "' WHERE _id = 1";
                            break;
                        case D_SEMICOLON:
                            sSQLUpdate = "UPDATE wfSetting SET wfexportD = '" + Integer.toString(D_SEMICOLON) + "' WHERE _id = 1";
                            break;
                        case D_CARET:
                            sSQLUpdate = "UPDATE wfSetting SET wfexportD = '" + Integer.toString(D_CARET) + "' WHERE _id = 1";
                            break;
                        case D_TAB:
                            sSQLUpdate = "UPDATE wfSetting SET wfexportD = '" + Integer.toString(D_TAB) + "' WHERE _id = 1";
                            break;
                        default:
                            sSQLUpdate = "UPDATE wfSetting SET wfexportD = '" + Integer.toString(D_COMMAS) + "' WHERE _id = 1";
                            break;
                    }
                    wfDB.execSQL(sSQLUpdate);

                    // Checkboxes are stored as 0 or 1, which loadSettings reads back as unchecked
                    // or checked.
                    if (checkBoxGPS.isChecked())
                        sSQLUpdate = "UPDATE wfSetting SET gpsStamp = 1 WHERE _id = 1";
                    else
                        sSQLUpdate = "UPDATE wfSetting SET gpsStamp = 0 WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate);

                    if (checkBoxLog.isChecked())
                        sSQLUpdate = "UPDATE wfSetting SET wfLogger = 1 WHERE _id = 1";
                    else
                        sSQLUpdate = "UPDATE wfSetting SET wfLogger = 0 WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate);

                    sSQLUpdate = "UPDATE wfSetting SET smtp = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextsmtp.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET smtpport = ? WHERE _id = 1";
                    // Port text is bound as a string; the INT column type gives integer affinity,
                    // so numeric text such as "25" is stored as the integer 25 that loadSettings
                    // reads with getInt.
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextsmtpport.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET smtpuser = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextsmtpuser.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET smtppwd = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextsmtppwd.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET emailto = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextemailto.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET hostip = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTexthost.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET hostport = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTexthostport.getText().toString()});

                    // Writing 1 here is what makes bKiosk true the next time loadSettings runs.
                    if (checkBoxKiosk.isChecked())
                        sSQLUpdate = "UPDATE wfSetting SET kioskmode = 1 WHERE _id = 1";
                    else
                        sSQLUpdate = "UPDATE wfSetting SET kioskmode = 0 WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate);

                    if (checkBoxDisprec.isChecked())
                        sSQLUpdate = "UPDATE wfSetting SET disprec = 1 WHERE _id = 1";
                    else
                        sSQLUpdate = "UPDATE wfSetting SET disprec = 0 WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate);

                    // The theme is stored as the raw spinner position, 9 for auto, so the random
                    // colour is drawn at display time, not when saving.
                    sSQLUpdate = "UPDATE wfSetting SET dtheme = " + Integer.toString(spinnerTheme.getSelectedItemPosition()) + " WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate);

                    // Same as the theme: the printer spinner position is written as a number,
                    // which loadSettings restores with setSelection.
                    sSQLUpdate = "UPDATE wfSetting SET printertype = " + Integer.toString(spinnerPtrtype.getSelectedItemPosition()) + " WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate);

                    sSQLUpdate = "UPDATE wfSetting SET imap = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextImap.getText().toString()});

                    sSQLUpdate = "UPDATE wfSetting SET imapport = ? WHERE _id = 1";
                    wfDB.execSQL(sSQLUpdate, new Object[]{editTextImapPort.getText().toString()});

                    // Commit and end the transaction before the handle is given back to
                    // DatabaseManager.
                    wfDB.setTransactionSuccessful();
                    wfDB.endTransaction();
                    if (wfDB.isOpen()) {
                        DatabaseManager.getInstance().closeDatabase();
                    }

                    // Logged on every successful save whatever bLogger says, with the user id
                    // taken from the intent.
                    writeLog("Good","Setting-updateSettings","User:" + strUID + " Change Settings");
            } else {
                // Reached when DatabaseManager returned a handle that is not open; nothing is
                // saved.
                writeLog("Warning","Setting-updateSettings", "Database is closed");
            }
        } catch (Exception e) {
            // Errors are logged under this method's tag and not rethrown, so both dialog callers
            // go on to finish.
            writeLog("Exception","Setting-updateSettings",e.getMessage().toString());
            Log.d("HSD-LWF-updateSettings",e.getMessage().toString());
        }
    }

    /**
     * Appends one row to logTbl in the private wfLogDB database, holding the cleaned message
     * prefixed with the user id plus the date and time as text. The database is opened on demand
     * and closed in finally after each call. Exceptions only go to logcat and are never rethrown,
     * so callers can log from inside their own catch blocks.
     */
    private void writeLog(String logType, String logfunc, String logMsg) {

        try {
            String sDT;
            // Single and double quotes become spaces, e.g. it's "done" becomes it s  done with the
            // quotes blanked.
            logMsg = logMsg.replace('\'', ' ');
            logMsg = logMsg.replace('"', ' ');
            // With a strUID of u7, the message ok is stored as u7-ok.
            logMsg = strUID + "-" + logMsg;

            // Get Date, and Time on a 24-hour clock, from one moment
            Date now = new Date();
            // yyyy/MM/dd gives a four-digit year, then two-digit month and day, so the text sorts
            // in date order; HH below is the 24-hour hour.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            sDT = dateFormat.format(now);

            // Get Time
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            String sTime = simpleDateFormat.format(now);

            // Reopened here on each call because the finally block closes it.
            if (wfLogDB == null || !wfLogDB.isOpen()) {
                wfLogDB = openOrCreateDatabase("wfLogDB", Context.MODE_PRIVATE, null);
            }

            // The table is created on first use; _id autoincrements, so the insert below passes
            // null and SQLite assigns the next key.
            wfLogDB.execSQL("CREATE TABLE IF NOT EXISTS logTbl (_id INTEGER Primary Key Autoincrement, " +
                    "logType VARCHAR, logfunc VARCHAR, logMsg VARCHAR, sDate VARCHAR, sTime VARCHAR" +
                    ");");

            wfLogDB.beginTransaction();
            // All five fields are bound arguments, and the single insert runs in its own
            // transaction that is committed right away.
            wfLogDB.execSQL("INSERT INTO logTbl " +
                    "(_id, logType, logfunc,logMsg,sDate, sTime ) " +
                    "VALUES " +
                    "(null, ?, ?, ?, ?, ?);",
                    new Object[]{logType, logfunc, logMsg, sDT, sTime});

            wfLogDB.setTransactionSuccessful();
            wfLogDB.endTransaction();

        } catch (Exception e) {
            Log.d("HSD-Setting-WriteLog",e.getMessage().toString());
        } finally {
            // Closed even after a failure, so no log handle stays open between calls.
            if (wfLogDB != null) {
                wfLogDB.close();
            }
        }
    }
}
