/*
 * Sends system broadcasts to the app and checks their effect. A pairing request carrying key 1234
 * is expected to set the PIN to the bytes of "1234" and confirm the pairing; boot completed is
 * expected to start MainActivity in a new task.
 */
package com.honeywell.e841486.speeddc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiversTest extends AppTestCase {

    @Test
    public void aPairingRequestIsAnsweredWithItsPinAndConfirmed() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Scanner");
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 1234));
        // Running the main looper delivers the broadcast, so the receiver has run before the
        // shadow device is read.
        idle();
        assertArrayEquals("1234".getBytes(), shadowOf(device).getPin());
        assertTrue(shadowOf(device).getPairingConfirmation());
    }

    @Test
    public void bootStartsTheLauncherScreenInANewTask() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, as it is from a receiver.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
