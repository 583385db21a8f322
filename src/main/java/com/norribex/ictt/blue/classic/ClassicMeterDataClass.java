/*
 * Picks a data object type for each complete packet by its bytes at positions 1 and 6, then passes
 * the result to the one registered callback, which ClassicLibClass sets and feeds.
 */
package com.norribex.ictt.blue.classic;

import com.norribex.ictt.blue.obj.BaseIcttDataObj;
import com.norribex.ictt.blue.obj.ICTTAddressObj;
import com.norribex.ictt.blue.obj.ICTTLogEndObj;
import com.norribex.ictt.blue.obj.ICTTLogObj;
import com.norribex.ictt.blue.obj.ICTTObj;

/**
 * 用于字节数据转化的类
 *
 */
public class ClassicMeterDataClass {
    private static ClassicMeterDataClass mymeterclass;
    private ClassicMeterDataCallback datacallback;

    public static synchronized ClassicMeterDataClass getInstance() {
        if (mymeterclass == null) {
            mymeterclass = new ClassicMeterDataClass();
        }
        return mymeterclass;
    }

    /**
     * Kept from the last LoadData call for its dispatch, as unsigned values from 0 to 255.
     */
    private int secondCode;
    private int sixCode;

    /**
     * bytes needs at least seven entries. Example: byte 1 = 0x09 and byte 6 = 0xFF give 9 and 255,
     * so an ICTTLogEndObj is built; any pair that matches no rule falls back to ICTTLogObj.
     */
    public void LoadData(byte[] bytes) {

        secondCode = getShort(bytes[1]);
        sixCode = getShort(bytes[6]);

        BaseIcttDataObj meterdataObj;
        if (secondCode == 11 && sixCode == 0) {
            meterdataObj = new ICTTObj(bytes);
        } else if (secondCode == 9 && sixCode == 255) {
            meterdataObj = new ICTTLogEndObj(bytes);
        } else if (secondCode == 9 && sixCode == 127) {
            meterdataObj = new ICTTAddressObj(bytes);
        } else {
            meterdataObj = new ICTTLogObj(bytes);
        }
        if (datacallback != null) {
            datacallback.onMeterData(meterdataObj);
        }
    }

    /**
     * Masks the byte to an unsigned value, so byte -1 becomes 255.
     */
    public int getShort(byte data) {
        return data & 0xFF;
    }

    public void setOnDataCallback(ClassicMeterDataCallback datacallback) {
        this.datacallback = datacallback;
    }

    public interface ClassicMeterDataCallback{
        void onMeterData(BaseIcttDataObj meterdataObj);
    }
}
