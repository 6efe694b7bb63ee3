/*
 * Opens the app's four screens from four buttons. Each click reads the first row of the wfSetting
 * table through the shared DatabaseManager, closes the cursor and releases the database, then
 * starts the chosen screen with the logger flag, adding the theme number only for the info screen.
 */
package com.honeywell.e841486.speeddc;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class MainActivity extends AppCompatActivity {
    static final String strSetting = "wfSetting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        open(R.id.buttonInfo, info.class);
        open(R.id.buttonUser, UserActivity.class);
        open(R.id.buttonSetting, SettingActivity.class);
        open(R.id.buttonViewdb, viewdbActivity.class);
    }

    /**
     * The listener reads the settings at click time rather than in onCreate, so a value saved on
     * another screen is used on the next click without recreating this screen.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These defaults stand when the table has no row, as on a fresh install: the
                // started screen then gets bLogger false and itheme 0.
                boolean bLogger = false;
                int itheme = 0;
                SQLiteDatabase wfDB = DatabaseManager.getInstance().openDatabase();
                Cursor cursor = wfDB.rawQuery("SELECT * FROM " + strSetting, null);
                if (cursor.moveToFirst()) {
                    bLogger = cursor.getInt(cursor.getColumnIndex("wfLogger")) == 1;
                    itheme = cursor.getInt(cursor.getColumnIndex("dtheme"));
                }
                cursor.close();
                // This closeDatabase balances the openDatabase above, so the shared open count
                // returns to where it was; skipping it would leave the count one higher after
                // every click.
                DatabaseManager.getInstance().closeDatabase();

                Intent intent = new Intent(MainActivity.this, screen);
                intent.putExtra("bLogger", bLogger);
                if (screen == info.class) {
                    intent.putExtra("itheme", itheme);
                }
                startActivity(intent);
            }
        });
    }
}
