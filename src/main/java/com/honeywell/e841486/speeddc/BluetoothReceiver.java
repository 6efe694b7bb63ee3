package com.honeywell.e841486.speeddc;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int iEvent;

        String strAction = intent.getAction();

        Bundle extras = intent.getExtras();

        if (extras != null) {
            switch (strAction) {
                case "android.bluetooth.device.action.BOND_STATE_CHANGED":
                    iEvent = 4;
                    break;
                case "android.bluetooth.device.action.ACL_DISCONNECTED":
                    iEvent = 2;
                    break;
                case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
                    iEvent = 3;
                    break;
                case "android.bluetooth.device.action.ACL_CONNECTED":
                    iEvent = 1;
                    break;
                case "android.bluetooth.device.action.PAIRING_REQUEST":
                    iEvent = 5;
                    break;
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    iEvent = 0;
                    break;
                default:
                    iEvent = -1;
            }

            switch (iEvent) {
                case 5:
                    if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                        try {
                            BluetoothDevice device = (BluetoothDevice) extras.get(BluetoothDevice.EXTRA_DEVICE);
                            if (device != null) {
                                byte[] pinByteArray = new byte[4];
                                int pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY,0);
                                Log.d("Bonded", device.getName());
                                // PIN as big-endian bytes
                                pinByteArray[0] = (byte) (pin >> 24);
                                pinByteArray[1] = (byte) (pin >> 16);
                                pinByteArray[2] = (byte) (pin >> 8);
                                pinByteArray[3] = (byte) pin;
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
