/*
 * Shows device and app details (manufacturer, model, serial, Bluetooth MAC, app and Android
 * versions) and the stored license state, tinted with a theme color pair. onCreate fills the text
 * views in order: it reads the serial from a content provider (falling back to Build.SERIAL),
 * passes it to getRegKey, then calls loadLicMode and displaytheme. The license mode lives in the
 * iLicMode field, which loadLicMode sets from shared preferences or from the single settings row
 * of a local SQLite database.
 */
package com.honeywell.e841486.speeddc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Random;

public class info extends AppCompatActivity {
    public static final String AUTHORITY = "com.honeywell.snprovider";
    /**
     * Content URI queried by readSNByProvider; rows are expected to have "_id" and "value"
     * columns.
     */
    public static final Uri SN_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sn");
    /**
     * Name of the settings table that loadLicMode creates if missing and reads the license mode
     * from.
     */
    static final String strSetting = "wfSetting";
    /**
     * Theme index that makes displaytheme pick one of the nine palettes at random.
     */
    private static final int TH_AUTO = 9;
    static final int LIC_DEMO = 0;
    static final int LIC_REG = 1;
    static final int LIC_LIC = 2;

    /**
     * Opened lazily by loadLicMode and reopened if it has been closed.
     */
    SQLiteDatabase wfDB = null;

    private TextView textViewID;
    private TextView textViewModel;
    private TextView textViewMfg;
    private TextView textViewVer;
    private TextView textViewSerial;
    private TextView textViewOS;
    private TextView textViewLic;
    /**
     * Starts as demo, so any failure in loadLicMode leaves the screen showing "Demo".
     */
    private int iLicMode = LIC_DEMO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        textViewID = (TextView) findViewById(R.id.textViewID);
        textViewModel = (TextView) findViewById(R.id.textViewModel);
        textViewOS = (TextView) findViewById(R.id.textViewOSVer);
        textViewMfg = (TextView) findViewById(R.id.textViewMfg);
        textViewLic = (TextView) findViewById(R.id.textViewLic);
        textViewVer = (TextView) findViewById(R.id.textViewVer);
        textViewSerial = (TextView) findViewById(R.id.textViewSerial);

        // Honeywell, Intermec and FOX-built CN models are shown as Honeywell
        if (Build.MANUFACTURER.regionMatches(true, 0, "honeywell", 0, 9) || Build.MANUFACTURER.regionMatches(true, 0, "intermec", 0, 8)
                || ((Build.MANUFACTURER.regionMatches(true, 0, "fox", 0, 3) && Build.MODEL.regionMatches(true, 0, "CN", 0, 2)))) {

            textViewMfg.setText("Manufacturer: " + "Honeywell");
        } else {
            textViewMfg.setText("Manufacturer: " + Build.MANUFACTURER);
        }

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Read without a null check; getPackageInfo for this app's own package name is expected to
        // succeed.
        String version = pInfo.versionName;
        textViewVer.setText("Version: " + version);

        textViewID.setText("BT MAC: " + Settings.Secure.getString(this.getContentResolver(), "bluetooth_address"));
        textViewModel.setText("Model: " + Build.MODEL);
        textViewSerial.setText("Serial: " + Build.SERIAL);

        // An empty result means the provider is absent or returned no rows, so the serial line
        // keeps Build.SERIAL from above.
        String sn = readSNByProvider(this);
        if (sn.length() > 0) {
            textViewSerial.setText("Serial: " + sn);
        } else {
            sn = Build.SERIAL;
        }

        // Builds keys of both kinds from the serial; the results are not stored or shown by this
        // method.
        getRegKey(true, sn);
        getRegKey(false, sn);


        textViewOS.setText("Android Version: " + Build.VERSION.RELEASE);

        // Must run before the switch below, which reads the iLicMode it sets.
        loadLicMode();

        switch (iLicMode) {
            case LIC_DEMO:
                textViewLic.setText("License : Demo");
                break;
            case LIC_REG:
                textViewLic.setText("License : Registered");
                break;
            case LIC_LIC:
                textViewLic.setText("License : Unlocked");
                break;
            // Any other stored value leaves the license line without text.
            default:
                break;
        }
        Intent intdat = getIntent();
        // A missing extra gives theme 0, the first palette.
        int itheme = intdat.getIntExtra("itheme", 0);
        displaytheme(itheme);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the activity pauses, its task is moved back to the front without a user
        // action.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
    }

    /**
     * Walks every row the cursor returns, so the "value" column of the last row wins. If the query
     * returns null or no rows, the result is an empty string.
     */
    public String readSNByProvider(Context mContext) {
        String sn = "";
        Uri snUri = SN_CONTENT_URI;
        Cursor snProvider = mContext.getContentResolver().query(snUri, new String[]{"_id", "value"}, null, null, null);
        if (snProvider != null) {
            while (snProvider.moveToNext()) {
                sn = snProvider.getString(1);
            }
            snProvider.close();
        }
        return sn;
    }

    private void loadLicMode() {
        try {
            // The mere presence of a "mode" entry counts as unlocked; its value is not examined.
            SharedPreferences wSettings = getSharedPreferences("HWSD", Context.MODE_PRIVATE);
            String restoredText = wSettings.getString("mode", null);
            if (restoredText != null) {
                iLicMode = LIC_LIC;
                return;
            }

            if (wfDB == null || wfDB.isOpen() == false) {
                wfDB = openOrCreateDatabase("swiftDB", Context.MODE_PRIVATE, null);
            }
            // Creates the full settings table if it is absent, so the following SELECT cannot fail
            // on a missing table on a fresh install.
            wfDB.execSQL("CREATE TABLE IF NOT EXISTS " + strSetting
                    + " (_id INT(1), "
                    + "ftpserver VARCHAR, ftpuser VARCHAR, ftppwd VARCHAR,"
                    + "wfmap VARCAHAR, gpsStamp INT(1), wfBTMac VARCHAR, wfPrinter VARCHAR, wfTID VARCHAR, "
                    + "wfLogger INT(1), gpsMode VARCHAR, gpsAvoid VARCHAR, "
                    + "webService VARCHAR, webUser VARCHAR, webPwd VARCHAR, wfLicense VARCHAR, "
                    + "listsample INT(1), "
                    + "wfimportD VARCHAR, wfexportD VARCHAR, wfprefix VARCHAR, "
                    + "wfcounter VARCHAR, wflicmode INT(1), wfadsctr INT(1),"
                    + "smtp VARCHAR, smtpport INT(5), smtpuser VARCHAR, smtppwd VARCHAR, emailfrom VARCHAR, "
                    + "hostip VARCHAR, hostport INT(6), kioskmode INT(1), disprec INT(1), "
                    + "emailto VARCHAR,"
                    + "dtheme INT(1), "
                    + "printerip VARCHAR, printerport INT(6), printertype INT(1),"
                    + "imap VARCHAR, imapport INT(5), syncprotocol INT(1), "
                    + "syncexport INT(1), syncimport INT(1), exportage INT(1), "
                    + "clearage INT(1), exportnew INT(1),"
                    + "bschedule INT(1), schedule1 VARCHAR, schedule2 VARCHAR, "
                    + "schedule3 VARCHAR, schedule4 VARCHAR);");

            Cursor cursor = wfDB.rawQuery("SELECT * FROM " + strSetting, null);
            if (cursor != null) {
                // The mode is taken only when exactly one settings row exists; zero or several
                // rows leave iLicMode unchanged.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    // getColumnIndex returns -1 when the column is absent, in which case the mode
                    // is left as it was.
                    if (cursor.getColumnIndex("wflicmode") > -1)
                        iLicMode = cursor.getInt(cursor.getColumnIndex("wflicmode"));
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; iLicMode keeps whatever value it had.
            Log.d("HSD-RWF-loadlicmode", e.getMessage().toString());
        } finally {
            if (wfDB != null) {

            }
        }
    }

    private void displaytheme(int itheme) {
        // Row 0 holds toolbar colors and row 1 the matching background colors, one column per
        // theme, so itheme must be 0 to 8 after the auto case is resolved.
        String[][] arrayColors = {
                {"#3f423c", "#2564a3",  "#511118", "#3b5126", "#c4c4c4", "#c40b27", "#baa00d", "#db4513", "#461f56"},
                {"#ffffff", "#eff7f6", "#f9dabd", "#e3fccc", "#ffffff", "#f9dbd6", "#fcf1c2", "#fcdbba", "#f3e3fc"}
        };

        if (itheme == TH_AUTO) {
            Random rand = new Random();
            // nextInt(9) yields 0 to 8, one of the nine columns above.
            itheme = rand.nextInt(9); // 0-8
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(arrayColors[0][itheme]));

        View someView = findViewById(R.id.textViewID);
        // The root view is reached through a known child so the whole screen background is
        // colored, not just one text view.
        View root = someView.getRootView();
        root.setBackgroundColor(Color.parseColor(arrayColors[1][itheme]));
        // status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#000000"));
        }
    }  // Load Themes

    /**
     * Returns a key of serial length plus 7 characters: a mode digit ('5' when bUnlock, '2'
     * otherwise), random letters and digits, and letters derived from the serial bytes. The first
     * four serial bytes are indexed directly, so the serial needs at least four bytes.
     */
    private String getRegKey(boolean bUnlock, String sSerial) {
        byte[] bytKey = new byte[sSerial.length() + 7];
        byte[] byteSerial = sSerial.getBytes();

        Random rand = new Random(); // Get Random

        if (bUnlock) {

            bytKey[0] = '5';
            bytKey[1] = (byte) ((rand.nextInt(100) % 25) + 'A');  // Random

            // Each of the first four serial bytes maps to 'A' to 'J' by value mod 10; for example
            // '7' (55) gives 5, so 'F'.
            bytKey[2] = (byte) ((byteSerial[0] % 10) + 'A');
            bytKey[3] = (byte) ((byteSerial[1] % 10) + 'A');

            bytKey[4] = '0';
            bytKey[5] = (byte) ((rand.nextInt(100) % 10) + '0');

            bytKey[6] = (byte) ((byteSerial[2] % 10) + 'A');
            bytKey[7] = (byte) ((byteSerial[3] % 10) + 'A');
            bytKey[8] = (byte) ((rand.nextInt(100) % 10) + '0');

            // Serial bytes from index 4 on fill key positions 9 onward, alternating lowercase for
            // even and uppercase for odd indexes; for example '5' (53) at index 4 gives 53 % 25 =
            // 3, so 'd'.
            for (int i = 4; i < byteSerial.length; i++) {
                if (i % 2 == 0)
                    bytKey[i + 5] = (byte) ((byteSerial[i] % 25) + 'a');
                else
                    bytKey[i + 5] = (byte) ((byteSerial[i] % 25) + 'A');
            }

            // The two final positions, right after the serial-derived run, are a random digit and
            // a random letter 'A' to 'J'; an 8-byte serial yields a 15-character key.
            bytKey[byteSerial.length + 5] = (byte) ((rand.nextInt(100) % 10) + '0');
            bytKey[byteSerial.length + 6] = (byte) ((rand.nextInt(100) % 10) + 'A');
        } else {

            // Same layout as the unlock branch; only the lead digit '2' and position 4 ('1'
            // instead of '0') differ.
            bytKey[0] = '2';
            bytKey[1] = (byte) ((rand.nextInt(100) % 25) + 'A');

            bytKey[2] = (byte) ((byteSerial[0] % 10) + 'A');
            bytKey[3] = (byte) ((byteSerial[1] % 10) + 'A');

            bytKey[4] = '1';
            bytKey[5] = (byte) ((rand.nextInt(100) % 10) + '0');

            bytKey[6] = (byte) ((byteSerial[2] % 10) + 'A');
            bytKey[7] = (byte) ((byteSerial[3] % 10) + 'A');
            bytKey[8] = (byte) ((rand.nextInt(100) % 10) + '0');

            for (int i = 4; i < byteSerial.length; i++) {
                if (i % 2 == 0)
                    bytKey[i + 5] = (byte) ((byteSerial[i] % 25) + 'a');
                else
                    bytKey[i + 5] = (byte) ((byteSerial[i] % 25) + 'A');
            }

            bytKey[byteSerial.length + 5] = (byte) ((rand.nextInt(100) % 10) + '0');
            bytKey[byteSerial.length + 6] = (byte) ((rand.nextInt(100) % 10) + 'A');
        }
        // new String uses the platform default charset, so each key byte, always ASCII here,
        // becomes one character.
        String sKey = new String(bytKey);
        return sKey;
    }
}
