/*
 * Listens for Bluetooth broadcasts and answers pairing requests in code by setting a PIN and
 * confirming the pairing. The action is first turned into an event number, and only event 5 is
 * acted on. Connect, disconnect, bond-state and adapter-state broadcasts are received but change
 * nothing.
 */
package com.honeywell.e841486.speeddc;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int iEvent;

        String strAction = intent.getAction();

        Bundle extras = intent.getExtras();

        // Intents without extras are skipped entirely, because the device to pair is read from
        // them.
        if (extras != null) {
            // Actions not listed here map to -1, which the second switch also ignores.
            switch (strAction) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    iEvent = 4;
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    iEvent = 2;
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    iEvent = 3;
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    iEvent = 1;
                    break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    iEvent = 5;
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    iEvent = 0;
                    break;
                default:
                    iEvent = -1;
            }

            switch (iEvent) {
                case 5:
                    if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                        // Any exception from the cast or the pairing calls is printed, and the
                        // broadcast ends without a confirmation.
                        try {
                            BluetoothDevice device = (BluetoothDevice) extras.get(BluetoothDevice.EXTRA_DEVICE);
                            if (device != null) {
                                // Falls back to 0 when no pairing key is sent, which gives the PIN
                                // text 0000.
                                int pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY,0);
                                Log.d("Bonded", device.getName());
                                // PIN as its text digits, at least four as the pairing dialog shows them
                                byte[] pinByteArray = String.format(Locale.US, "%04d", pin).getBytes();
                                // Below API 19 the PIN bytes are built but neither call is made.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    device.setPin(pinByteArray);
                                    device.setPairingConfirmation(true);
                                }
                            }
                        }
                        catch(Exception e) {e.printStackTrace();}
                    }
                    break;
            }
        }
    }
}
