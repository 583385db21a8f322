package com.norribex.ictt.blue.classic;

import com.norribex.ictt.blue.ByteArrayList;

/**
 * Gathers the bytes that arrive in pieces and hands on each whole frame: a frame starts with 0xAA
 * and its byte 1 is the frame's whole length. Bytes in front of a 0xAA are dropped.
 */
public class ClassicDataHandleClass {

    private static ClassicDataHandleClass myHandle;
    private ByteArrayList buffer = new ByteArrayList(4096);
    private ClassicBluetoothDataCallback dataCallback;

    public static synchronized ClassicDataHandleClass getInstance() {
        if (myHandle == null) {
            myHandle = new ClassicDataHandleClass();
        }
        return myHandle;
    }

    public void AddBytes(byte[] bytes) {
        buffer.AddRange(bytes);
        while (!buffer.isEmpty()) {
            if (buffer.get(0) != (byte) 0xAA) {
                buffer.remove(0);
                continue;
            }
            if (buffer.size() < 2) {
                return;
            }
            int length = buffer.get(1) & 0xFF;
            if (length < 2) {
                buffer.remove(0);
                continue;
            }
            if (buffer.size() < length) {
                // the rest of the frame is still on its way
                return;
            }
            byte[] frame = buffer.CopyTo(length);
            if (dataCallback != null) {
                dataCallback.onCompleteBytes(frame);
            }
        }
    }

    public void setOnBluetoothDataCallback(ClassicBluetoothDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public interface ClassicBluetoothDataCallback {
        void onCompleteBytes(byte[] bytes);
    }
}
