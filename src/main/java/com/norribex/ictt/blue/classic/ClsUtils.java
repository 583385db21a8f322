package com.norribex.ictt.blue.classic;

import android.bluetooth.BluetoothDevice;

/**
 * Pairing calls made by reflection on the given device through the given class.
 */
public class ClsUtils {

    public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice device, boolean isConfirm) throws Exception {
        return (Boolean) btClass.getMethod("setPairingConfirmation", boolean.class).invoke(device, isConfirm);
    }

    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        return (Boolean) btClass.getMethod("setPin", byte[].class).invoke(device, pin.getBytes());
    }

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        return (Boolean) btClass.getMethod("createBond").invoke(device);
    }

    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device) throws Exception {
        return (Boolean) btClass.getMethod("cancelPairingUserInput").invoke(device);
    }
}
