/*
 * Empty activity that adds nothing to the behaviour Activity already provides.
 */
package com.honeywell.e841486.speeddc;

import android.app.Activity;

public class FakeLauncherActivity extends Activity {
}
