/*
 * Drives a Bluetooth Classic meter link from one shared instance: it discovers devices, handles
 * pairing and bonding, starts a ConnectThread for the chosen device and turns the bytes it
 * receives into data objects. initClassic must run first, since it stores the context, fetches the
 * adapter and registers the searchDevices receiver that every later event passes through. Bytes
 * broadcast by ConnectThread go to ClassicDataHandleClass, then to ClassicMeterDataClass, and the
 * parsed objects come back through loadMeter's callback to the BlueClassicCallback. Connection
 * state lives in conthread, mConnected and lastAddress, which the receiver updates as adapter,
 * bond and ACL broadcasts arrive; destroy unregisters the receiver and drops the callback.
 */
package com.norribex.ictt.blue.classic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.norribex.ictt.blue.BleUtil;
import com.norribex.ictt.blue.BluetoothStateClass;
import com.norribex.ictt.blue.DeviceTypeClass;
import com.norribex.ictt.blue.obj.BaseIcttDataObj;
import com.norribex.ictt.blue.obj.ICTTAddressObj;

import java.lang.reflect.Method;

public class ClassicLibClass {

    /**
     * getClass on super still returns the runtime class, so the log tag is this class's simple
     * name.
     */
    private  final String TAG = super.getClass().getSimpleName();
    /**
     * Created lazily by getInstance; the same instance, with its context and receiver, serves all
     * callers.
     */
    private static ClassicLibClass myClassic;
    private Context mContext;
    private BluetoothAdapter btAdapt;
    private BluetoothDevice btDev;
    private ConnectThread conthread;
    /**
     * Set true only when ConnectThread reports a non-empty address; sendLoggerDatasOrder checks it
     * through isConnect.
     */
    private boolean mConnected;
    private ClassicMeterDataClass meterData;
    private ClassicDataHandleClass handleData;

    private String ICTTNAME = "DT-15";
    private BlueClassicCallback classicCallback;
    /**
     * Off by default; while false, showLog prints nothing.
     */
    private boolean isDebug = false;
    /**
     * Address that ConnectThread last reported on connect, also used to match ACL disconnects to
     * the connected device.
     */
    private String lastAddress;
    private String icttAddress;

    public void setEnableLog(boolean enable) {
        this.isDebug = enable;
    }

    private void showLog(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized ClassicLibClass getInstance() {
        if (myClassic == null) {
            myClassic = new ClassicLibClass();
        }
        return myClassic;
    }

    /**
     * Must run before startDiscoverDevice, the connect methods and destroy, which all use the
     * adapter or context set here.
     */
    public void initClassic(Context context) {
        showLog("初始化");
        this.mContext = context;
        // May be null on hardware without Bluetooth; startDiscoverDevice then does nothing.
        btAdapt = BluetoothAdapter.getDefaultAdapter();
        mContext.registerReceiver(searchDevices,
                blueClassicIntentFilter());
        // Wires up the byte pipeline before any data can arrive from a connection.
        loadMeter();
    }

    private void loadMeter() {
        meterData = ClassicMeterDataClass.getInstance();
        handleData = ClassicDataHandleClass.getInstance();

        // Complete byte packets from the handler are parsed into data objects.
        handleData.setOnBluetoothDataCallback(new ClassicDataHandleClass.ClassicBluetoothDataCallback() {
            @Override
            public void onCompleteBytes(byte[] bytes) {
                meterData.LoadData(bytes);
            }
        });

        meterData.setOnDataCallback(new ClassicMeterDataClass.ClassicMeterDataCallback() {
            @Override
            public void onMeterData(BaseIcttDataObj dataObj) {
                // Objects without a mode are dropped and never reach the app callback.
                if (null != dataObj && null != dataObj.getDataObjMode()) {
                    switch (dataObj.getDataObjMode()) {
                        case ICTTAddressObjMode:
                            // Keeps the address object that LoadData builds when byte 1 is 9 and
                            // byte 6 is 127.
                            icttAddress = ((ICTTAddressObj) dataObj).getAddStr();
                            break;
                        default:
                            break;
                    }
                    if (classicCallback != null && dataObj != null)
                        classicCallback.onDataObject(dataObj);
                }
            }
        });
    }

    public String getLastAddress() {
        return lastAddress;
    }

    public void startDiscoverDevice() {
        if (btAdapt != null) {
            if (!btAdapt.isEnabled()) {
                // Request code 1; mContext must be an Activity or this cast throws. Discovery then
                // starts from the receiver's STATE_ON branch once Bluetooth is on.
                Intent TurnOnBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) mContext).startActivityForResult(TurnOnBtIntent, 1);
            } else {
                // Cancelling first restarts a scan already in progress instead of leaving it to
                // run on.
                if (btAdapt.isDiscovering()) {
                    btAdapt.cancelDiscovery();
                }
                btAdapt.startDiscovery();
            }
        }
    }

    /**
     * Assumes btAdapt was set by initClassic.
     */
    public void stopDiscoverDevice() {
        if (btAdapt.isDiscovering()) {
            btAdapt.cancelDiscovery();
        }
    }

    /**
     * Every action that searchDevices handles must be listed here, including the two ConnectThread
     * actions; an action left out never reaches the receiver.
     */
    private IntentFilter blueClassicIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);//请求配对广播
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(ConnectThread.connectflagAction);
        intentFilter.addAction(ConnectThread.iCTTupdataAction);

        return intentFilter;
    }

    /**
     * Counts consecutive STATE_OFF broadcasts since the last STATE_ON, which caps the automatic
     * re-enables in the receiver.
     */
    private int openBleCount;

    /**
     * The singleton keeps its context and adapter after this, but the receiver is gone, so
     * initClassic must run again before reuse.
     */
    public void destroy() {
        showLog("准备关闭蓝牙");
        if (searchDevices != null)
            mContext.unregisterReceiver(searchDevices);
        if (btAdapt.isDiscovering()) {
            btAdapt.cancelDiscovery();
        }
        if (conthread != null) {
            conthread.cancel();
            conthread = null;
        }

        mConnected = false;
        // With the callback gone, later events such as the end of a running scan are no longer
        // reported.
        classicCallback = null;
    }

    /**
     * Runs on the main thread for each registered broadcast. The action chain handles at most one
     * action, then the EXTRA_STATE switch below runs for every intent; any exception is caught and
     * printed, so one bad broadcast does not stop later ones.
     */
    private BroadcastReceiver searchDevices = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Null for adapter-level actions such as STATE_CHANGED.
            final BluetoothDevice dev = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (dev != null) {
                showLog("搜索到设备" + dev.getName());
            }
            try {
                if (BluetoothDevice.ACTION_FOUND.equals(action)
                        || BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                    if (classicCallback != null) {
                        // Devices that have no name yet are skipped; a later NAME_CHANGED for the
                        // same device reports it then.
                        if (dev.getName() != null) {
                            classicCallback.onDevices(dev, deviceType(dev.getType()));
                            showLog("DeviceTypeClass====" + deviceType(dev.getType()));
                        }
                    }
                } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                    final BluetoothDevice btDevice = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String toDevice = btDevice.getName();
                    if (toDevice != null) {
                        // Only devices whose name contains the lowercase text smart are paired
                        // automatically; for others the broadcast is left to run its normal
                        // course.
                        if (toDevice.contains("smart")) {
                            Log.e("here", "OKOKOK");
                            try {
                                ClsUtils.setPairingConfirmation(
                                        btDevice.getClass(), btDevice, true);
                                Log.i("order...", "isOrderedBroadcast:"
                                        + isOrderedBroadcast() + ",isInitialStickyBroadcast:" + isInitialStickyBroadcast());
                                // Stops lower-priority receivers from getting this ordered pairing
                                // broadcast.
                                abortBroadcast();
                                //2.调用setPin方法进行配对...
                                ClsUtils.setPin(btDevice.getClass(),
                                        btDevice, pin);

                                ClsUtils.createBond(btDevice.getClass(),
                                        btDevice);
                                ClsUtils.cancelPairingUserInput(btDevice.getClass(),
                                        btDevice);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    final BluetoothDevice dev1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Drives the connect sequence: while bonding it reports paring, and a finished
                    // bond starts a ConnectThread for that device.
                    switch (dev1.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            if (btAdapt.isDiscovering()) {
                                btAdapt.cancelDiscovery();
                            }
                            if (classicCallback != null) {
                                classicCallback.onConnectState(BluetoothStateClass.paring, dev1.getAddress());
                            }
                            showLog("正在配对......");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            showLog("完成配对");
                            if (classicCallback != null) {
                                classicCallback.onConnectState(BluetoothStateClass.parSuccess, dev1.getAddress());
                            }
                            // Blocks the receiver's thread for one second after bonding completes,
                            // before the connection thread starts.
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Any earlier thread is cancelled so that conthread holds at most one
                            // ConnectThread.
                            if (conthread != null) {
                                conthread.cancel();
                            }
                            conthread = new ConnectThread(dev1, btAdapt, context);
                            conthread.start();
                            break;
                        case BluetoothDevice.BOND_NONE:
                            showLog("取消配对");
                            showLog("蓝牙状态" + dev1.getBondState());
                            break;
                        default:
                            showLog("蓝牙状态" + dev1.getBondState());
                            break;
                    }
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                        && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    // This branch fires for STATE_ON, and the EXTRA_STATE switch below handles the
                    // same intent too, so the callback gets openSuccess and then open.
                    showLog("蓝牙打开成功");
                    if (classicCallback != null) {
                        classicCallback.onConnectState(BluetoothStateClass.openSuccess, null);
                    }
                    // Resumes the scan that startDiscoverDevice could not start while Bluetooth
                    // was off.
                    btAdapt.startDiscovery();
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//搜索结束
                    if (classicCallback != null) {
                        classicCallback.onConnectState(BluetoothStateClass.searchOver, null);
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                        && dev.getAddress().equals(lastAddress)) {
                    //断开连接
                    // Only the connected meter's disconnect counts; other devices' links are left alone.
                    if (classicCallback != null) {
                        classicCallback.onConnectState(BluetoothStateClass.connectDisconnect, lastAddress);
                    }
                    // Only the thread is cancelled; conthread keeps its reference until the next
                    // connect replaces it.
                    if (conthread != null) {
                        conthread.cancel();
                    }
                    mConnected = false;
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    //连接
                    showLog("正在连接");
                    if (classicCallback != null) {
                        classicCallback.onConnectState(BluetoothStateClass.connecting, dev.getAddress());
                    }
                } else if (ConnectThread.connectflagAction.equals(action)) {
                    //连接标识,连接成功/失败
                    mConnected = true;
                    // ConnectThread signals both outcomes with this one action: a non-empty
                    // connectok address means success, while null or empty means failure.
                    Bundle ext = intent.getExtras();
                    final String deviceaddress = ext.getString(ConnectThread.connectok);
                    // Overwritten on failure as well, so the failure callback gets whatever
                    // address was reported, possibly null.
                    lastAddress = deviceaddress;
                    if (deviceaddress != null && !deviceaddress.equals("")) {
                        if (classicCallback != null) {
                            classicCallback.onConnectState(BluetoothStateClass.connectSuccess, lastAddress);
                        }
                    } else {
                        mConnected = false;
                        if (classicCallback != null) {
                            classicCallback.onConnectState(BluetoothStateClass.connectfails, lastAddress);
                        }
                    }
                } else if (ConnectThread.iCTTupdataAction.equals(action)) {
                    if (intent != null) {
                        // Raw chunks go to ClassicDataHandleClass, which passes bytes on through
                        // the onCompleteBytes callback set in loadMeter.
                        byte[] dataArr = intent.getByteArrayExtra(ConnectThread.iCTTDataBytes);
                        if (handleData != null)
                            handleData.AddBytes(dataArr);
                    }
                }

                // Intents without EXTRA_STATE yield ERROR and match no case, so only adapter state
                // broadcasts act here.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        // A successful turn-on resets the retry count.
                        openBleCount = 0;
                        if (classicCallback != null) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    intent.getIntExtra(
                                            BluetoothAdapter.EXTRA_STATE,
                                            BluetoothAdapter.ERROR);
                                }

                            }, 2000);
                            classicCallback.onConnectState(BluetoothStateClass.open,
                                    dev != null ? dev.getAddress() : null);
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if (classicCallback != null) {
                            classicCallback.onConnectState(BluetoothStateClass.close,
                                    dev != null ? dev.getAddress() : null);
                        }
                        // Example: the first STATE_OFF makes it 1 and re-enables, the second makes
                        // it 2 and re-enables, and the third makes it 3, so Bluetooth stays off
                        // until a STATE_ON resets the count.
                        openBleCount++;
                        showLog("蓝牙关闭===" + openBleCount);
                        if (openBleCount < 3) {
                            showLog("重新开启蓝牙");
                            btAdapt.enable();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /***
     * 发送获取addstr命令
     */
    public void sendAddStrOrder() {
        // A fixed five-byte command passed straight to the connection; nothing is sent when no
        // ConnectThread exists.
        byte[] order = new byte[]{(byte) 0xAA, 0x05, 0x7F, 0x01, 0x2E};
        sendBytes(order);
    }

    /***
     * 发送获取log数据命令
     */

    public void sendLoggerDatasOrder(String addStr, int start, int end) {
        // Dropped without notice unless ConnectThread has reported a successful connection.
        if (isConnect()) {
            byte[] order = getLoggerOrder(addStr, start, end);
            sendBytes(order);
        }
    }

    /**
     * Builds 0xAA 0x0A, then the bytes that BleUtil.hex_dec gives for addStr, then start and end,
     * then a two-byte big-endian checksum. The checksum covers only the first eight bytes, so with
     * a four-byte address it spans the whole message, and a message shorter than eight bytes makes
     * getCheckByte throw.
     */
    public byte[] getLoggerOrder(String addStr, int start, int end) {
        byte[] order = new byte[2];
        byte[] lenth = new byte[2];
        byte[] add;
        byte[] checks;
        byte[] che;
        order[0] = (byte) 0xAA;
        order[1] = 0x0A;

        // Only the low eight bits of start and end are kept, so 300 becomes 44.
        lenth[0] = (byte) start;
        lenth[1] = (byte) end;
        add = BleUtil.hex_dec(addStr);

        checks = byteMerger(order, add);
        checks = byteMerger(checks, lenth);
        int check = getCheckByte(checks);
        che = intToBytes2(check);
        order = byteMerger(checks, che);
        BleUtil.dec_hex(order);
        return order;
    }

    /***
     * 计算校验码（前8个字节之和）
     */
    private int getCheckByte(byte[] order) {
        // Reads the hex string two characters per byte, so i running to 16 covers eight bytes;
        // each pair is parsed unsigned, so 0xAA adds 170 and the sum is never negative.
        String ts = BleUtil.dec_hex(order);
        int sum = 0;
        for (int i = 0; i < 16; i = i + 2) {
            String s = ts.substring(i, i + 2);
            int temp = Integer.parseInt(s, 16);
            sum = sum + temp;
        }
        return sum;
    }

    /**
     * Big-endian low 16 bits: 300 gives 0x01 0x2C. Eight bytes sum to at most 8 × 255 = 2040, so a
     * checksum always fits.
     */
    public byte[] intToBytes2(int value) {
        byte[] src = new byte[2];
        src[0] = (byte) ((value >> 8) & 0xFF);
        src[1] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * 将两个byte数组合并
     */
    public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // The result is byte_1 followed by byte_2; either may be empty, but neither may be null.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /***
     * 发送消息
     */

    private void sendBytes(byte[] bytes) {
        showLog("发送蓝牙数据：");
        // Writes go through the current ConnectThread; the bytes are dropped when none has been
        // started.
        if (conthread != null) {
            conthread.sendBytes(bytes);
        }
    }

    public void setBlueName(String blueName) {
        ICTTNAME = blueName;
    }

    public boolean isConnect() {
        return mConnected;
    }

    /**
     * Handles only unbonded and bonded devices: an unbonded one starts bonding through reflection,
     * and the BOND_BONDED broadcast later starts the thread; a device that is already bonding gets
     * no action.
     */
    private void connectDevice(String address) {
        try {
            if (btAdapt != null) {
                btDev = btAdapt.getRemoteDevice(address);
                if (btAdapt.isDiscovering()) {
                    btAdapt.cancelDiscovery();
                }
            }
            Boolean returnValue = false;
            if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
                // 未配对时通过反射发起配对
                Method createBondMethod = BluetoothDevice.class
                        .getMethod("createBond");
                returnValue = (Boolean) createBondMethod.invoke(btDev);
                showLog("配对返回信息" + returnValue);
            } else if (btDev.getBondState() == BluetoothDevice.BOND_BONDED) {
                // Already bonded, so the socket thread can start at once.
                if (conthread != null) {
                    conthread.cancel();
                }
                conthread = new ConnectThread(btDev, btAdapt, mContext);
                conthread.start();
            }
        } catch (Exception e) {
            if (conthread != null) {
                conthread.cancel();
            }
            e.printStackTrace();
        }
    }

    /**
     * Skips the bond check and opens a ConnectThread at once, cancelling any running discovery
     * first, since an active scan slows connection attempts.
     */
    public void connectDevice(BluetoothDevice device) {
        showLog("去连接设备===" + device.getName());
        try {
            if (btAdapt != null && btAdapt.isDiscovering()) {
                btAdapt.cancelDiscovery();
            }
            if (conthread != null) {
                conthread.cancel();
            }
            conthread = new ConnectThread(device, btAdapt, mContext);
            conthread.start();
        } catch (Exception e) {
            if (conthread != null) {
                conthread.cancel();
            }
            e.printStackTrace();
        }
    }

    /**
     * Maps the platform type constant; a dual-mode device becomes CLASSIC_AND_BLE, and
     * DEVICE_TYPE_UNKNOWN or any other value becomes UNKNOWN.
     */
    public DeviceTypeClass deviceType(int type) {

        DeviceTypeClass dtc;
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                dtc = DeviceTypeClass.CLASSIC;
                break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                dtc = DeviceTypeClass.CLASSIC_AND_BLE;
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                dtc = DeviceTypeClass.BLE;
                break;
            default:
                dtc = DeviceTypeClass.UNKNOWN;
                break;
        }
        return dtc;
    }

    /**
     * True only for classic-only devices; a dual-mode device returns false.
     */
    public boolean isClassicDevice(BluetoothDevice device) {
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Held until destroy clears it; every receiver branch checks it for null before calling it.
     */
    public void setClassicCallback(BlueClassicCallback classicCallback) {
        this.classicCallback = classicCallback;
    }

    /**
     * Of these, only onDevices, onConnectState and onDataObject are called in this class.
     */
    public interface BlueClassicCallback {
        void onInitState(boolean isInit);

        void onDevices(BluetoothDevice device, DeviceTypeClass deviceType);

        void onConnectState(BluetoothStateClass stateClass, String lastAddress);

        void onDeviceType(DeviceTypeClass deviceType);

        void onDataObject(BaseIcttDataObj dataObj);

    }

    /**
     * PIN passed to ClsUtils.setPin when smart-named devices are paired automatically.
     */
    private String pin = "0000";
}
