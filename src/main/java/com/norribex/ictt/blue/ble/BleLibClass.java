/*
 * Drives a Bluetooth LE meter link for the whole app through one shared instance: initBLE
 * registers a broadcast receiver and binds BleService, and every later call goes through that
 * service once onServiceConnected has stored it. The receiver turns service and adapter broadcasts
 * into connection state, scan results and restart actions, and reports them to a single
 * BluetoothLeCallback. Incoming notification bytes pass from the receiver to handleData, then to
 * meterData, and come back as parsed objects through the callbacks set in loadMeter. Outgoing
 * commands such as the logger request are framed with a checksum and written to the write
 * characteristic of the service matching typeuuid on the last discovered device. Call initBLE
 * before anything that needs the service, and call destroy once when finished.
 */
package com.norribex.ictt.blue.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.norribex.ictt.blue.BleUtil;
import com.norribex.ictt.blue.BluetoothStateClass;
import com.norribex.ictt.blue.DeviceTypeClass;
import com.norribex.ictt.blue.classic.ClassicDataHandleClass;
import com.norribex.ictt.blue.classic.ClassicMeterDataClass;
import com.norribex.ictt.blue.obj.BaseIcttDataObj;
import com.norribex.ictt.blue.obj.ICTTAddressObj;

import java.util.List;

/**
 * 蓝牙使用类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleLibClass {

    /**
     * The only listener. Every use is null-checked, so events that arrive while it is null are
     * dropped.
     */
    private BluetoothLeCallback bleCallback;

    private Context mContext;

    protected ClassicMeterDataClass meterData;      //蓝牙数据结束处理类

    /**
     * Stays null until the bind started in initBLE completes asynchronously. Scan, connect and
     * send calls made before then do nothing because of their null checks.
     */
    private BleService mBleService;           //蓝牙服务

    private boolean isInit;         //==蓝牙是否初始化过了 true已经初始化过了   false没有初始化

    /**
     * Compared with BluetoothGattService.getUuid().toString(), which gives the lowercase dashed
     * form, so this string must stay lowercase for the match to succeed.
     */
    private String typeuuid = "0000fff0-0000-1000-8000-00805f9b34fb";

    private String ICTTNAME = "DT-15";

    /**
     * getClass() is final, so super.getClass() returns the runtime class and the tag is the
     * subclass name when this class is extended.
     */
    private final String TAG = super.getClass().getSimpleName();

    protected ClassicDataHandleClass handleData;

    /**
     * Becomes true only when services are discovered, not on ACTION_GATT_CONNECTED. It is cleared
     * by a connecting or disconnect broadcast, or by isConnect when the service reports no
     * devices.
     */
    private boolean mConnected;         //是否连接过

    /**
     * Counts STATE_OFF broadcasts since the last STATE_ON. It limits automatic re-enabling to the
     * first two off events in a row.
     */
    private int openBleCount;

    /**
     * Set only on ACTION_GATT_SERVICES_DISCOVERED, so commands always go to the device whose
     * services were discovered most recently, even if another device connected later.
     */
    private String LastAddress;     //最后一次连接的蓝牙地址。主地址

    /**
     * Starts as connectDisconnect and changes only inside the receiver.
     */
    private BluetoothStateClass bleState = BluetoothStateClass.connectDisconnect;

    private boolean isDebug = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * the delayed scan steps run on that thread.
     */
    protected Handler mHandler = new Handler();

    /**
     * Updated from every ICTTAddressObj that meterData delivers through the callback set in
     * loadMeter.
     */
    private String icttAddress;                //当前给与的地址指令

    /**
     * =====发送蓝牙数据
     */
    public void sendLoggerDatasOrder(String addStr, int start, int end) {
        // Sends only when the cached connected flag still matches a non-empty device list from the
        // service. Otherwise the request is silently skipped.
        if (isConnect()) {
            byte[] order = getLoggerOrder(addStr, start, end);
            sendBytes(order, getLastAddress());
        }
    }

    /**
     * 获取logger读取指令
     *
     * @param addStr
     * @return
     */
    public byte[] getLoggerOrder(String addStr, int start, int end) {
        // Frame layout: header bytes AA 0A, then the address bytes, then start and end, then a
        // two-byte checksum.
        byte[] order = {(byte) 0xAA, 0x0A};
        // Casting to byte keeps only the low 8 bits, so start = 300 is sent as 0x2C.
        byte[] lenth = {(byte) start, (byte) end};
        byte[] add = BleUtil.hex_dec(addStr);
        byte[] checks = byteMerger(order, add);
        checks = byteMerger(checks, lenth);
        // The checksum covers only the first eight bytes of the frame. A frame shorter than eight
        // bytes, meaning fewer than four address bytes, makes getCheckByte throw
        // StringIndexOutOfBoundsException.
        int check = getCheckByte(checks);
        // The sum is written big-endian. A sum of 366 (0x016E) is appended as 01 6E.
        byte[] che = intToBytes2(check);
        checks = byteMerger(checks, che);
        return checks;
    }

    /**
     * Reads the string from BleUtil.dec_hex as two-character hex pairs and adds up the first
     * eight. For "AA0A112233440010" the sum is 170+10+17+34+51+68+0+16 = 366.
     */
    private int getCheckByte(byte[] order) {
        String ts = BleUtil.dec_hex(order);
        int sum = 0;

        // The fixed bound of 16 characters means any bytes after the eighth are left out of the
        // sum.
        for (int i = 0; i < 16; i += 2) {
            String s = ts.substring(i, i + 2);
            int temp = Integer.parseInt(s, 16);
            sum += temp;
        }
        return sum;
    }

    public byte[] intToBytes2(int value) {
        byte[] src = new byte[2];
        // Bits above the low 16 are dropped. For example, 0x1016E would also give 01 6E.
        src[0] = (byte) ((value >> 8) & 0xFF);
        src[1] = (byte) (value & 0xFF);
        return src;
    }

    //合并数组
    public byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // The result holds bt1 followed by bt2, and neither input is changed.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * 获取本地地址指令
     */
    public void sendAddStrOrder() {
        // A fixed five-byte command, written without the isConnect check that sendLoggerDatasOrder
        // makes. sendBytes still skips it if the service is unbound or no write characteristic is
        // found.
        byte[] getAdds = {(byte) 0xaa, 0x05, 0x7f, 0x01, 0x2e};
        sendBytes(getAdds, getLastAddress());
    }

    public static byte intToByte(int x) {
        return (byte) x;
    }


    /**
     * The mask turns a signed byte into 0..255. For example, (byte) 0xAA gives 170 instead of -86.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }


    /**
     * 获取一个实例
     */
    public synchronized static BleLibClass getInstance() {
        // Lazily creates the shared instance. synchronized ensures two threads calling at the same
        // moment cannot create two instances.
        return myble == null ? myble = new BleLibClass() : myble;
    }

    private static BleLibClass myble;

    /**
     * 实例化蓝牙对象
     **/
    public void initBLE(Context context) {
        // Guarded so that repeated calls do nothing until destroy resets isInit. Only the first
        // context passed is kept.
        if (!isInit) {
            showLog("实例化");
            isInit = true;
            this.mContext = context;
            //注册蓝牙广播
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and above the receiver is registered as not exported, so broadcasts
                // from other apps cannot reach it, while system broadcasts such as
                // ACTION_STATE_CHANGED still arrive.
                mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
            Intent gattServiceIntent = new Intent(mContext, BleService.class);
            // BIND_AUTO_CREATE starts BleService if it is not running. The binder arrives later in
            // onServiceConnected.
            mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            //初始化测量数据管理器
            loadMeter();
        }
    }

    /**
     * 初始化测量数据对象
     */
    private void loadMeter() {
        // Both handlers are shared instances, so calling this again replaces the callbacks already
        // set on them.
        meterData = ClassicMeterDataClass.getInstance();
        //初始化数据处理
        handleData = ClassicDataHandleClass.getInstance();
        // First step of the data path: once handleData has its bytes ready, they are passed to
        // meterData for parsing.
        handleData.setOnBluetoothDataCallback(new ClassicDataHandleClass.ClassicBluetoothDataCallback() {
            @Override
            public void onCompleteBytes(byte[] bt) {
                meterData.LoadData(bt);
            }
        });
        meterData.setOnDataCallback(new ClassicMeterDataClass.ClassicMeterDataCallback() {
            @Override
            public void onMeterData(BaseIcttDataObj dataObj) {
                // Objects with no mode are dropped before the callback. An ICTTAddressObj updates
                // icttAddress before the listener sees it.
                if (dataObj != null && dataObj.getDataObjMode() != null) {
                    switch (dataObj.getDataObjMode()) {
                        case ICTTAddressObjMode:
                            icttAddress = ((ICTTAddressObj) dataObj).getAddStr();
                            break;

                        default:
                            break;

                    }
                    if (bleCallback != null && dataObj != null)
                        bleCallback.onDataObject(dataObj);
                }
            }
        });
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast only works for a service bound in the same process that returns
            // BleService.LocalBinder.
            mBleService = ((BleService.LocalBinder) service).getService();
            if (bleCallback != null)
                bleCallback.onServiceInit(true);
            showLog("服务初始化成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (bleCallback != null)
                bleCallback.onServiceInit(false);
            showLog("服务初始化失败");
            // The service is cleared after the listener hears false, so later calls go through the
            // null checks until the service is bound again.
            mBleService = null;
        }
    };

    //注册通讯广播
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The device and address extras are read for every action. Actions that do not carry
            // them get null.
            final String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BleService.BLE_DEVICE);
            final String address = intent.getStringExtra(BleService.DEVICE_ADDRESS);
            // This check stands apart from the else-if chain below. The connecting action matches
            // none of those branches, so it falls through to the adapter-state checks at the end.
            if (BleService.DEVICE_CONNCETING.equals(action)) {
                mConnected = false;
                bleState = BluetoothStateClass.connecting;
                showLog("正在连接");
                if (bleCallback != null)
                    bleCallback.onConnectState(bleState, address);
            }
            if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
                showLog("已连接");
                bleState = BluetoothStateClass.connectSuccess;
                if (bleCallback != null)
                    bleCallback.onConnectState(bleState, address);
            } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
                mConnected = false;
                bleState = BluetoothStateClass.connectDisconnect;
                if (bleCallback != null)
                    bleCallback.onConnectState(bleState, address);
                showLog("连接中断" + address);
            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // The connected flag and the send target are set here, and notifications are
                // enabled, only after the services of the device are known.
                mConnected = true;
                bleState = BluetoothStateClass.connectService;
                showLog("获取服务");
                LastAddress = address;
                if (bleCallback != null)
                    bleCallback.onConnectState(bleState, address);
                displayGattServices(mBleService.getSupportedGattServices(address), address);
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Raw notification bytes go to handleData, whose onCompleteBytes callback set in
                // loadMeter passes them on to meterData.
                byte[] bytes = intent.getByteArrayExtra(BleService.INTENT_EXTRA_DATA);
                if (handleData != null) {
                    showLog("==获取蓝牙数据==" + BleUtil.dec_hex(bytes));
                    handleData.AddBytes(bytes);
                }
            } else if (BleService.DEVICE_SCANBLE.equals(action)) {
                // The RSSI is read but its value is not used.
                intent.getIntExtra(BleService.DEVICE_RSSI, 0);
                String deviceName = intent.getStringExtra(BleService.DEVICE_NAME);
                showLog("搜索到设备" + deviceName);
                // A device is reported only when the broadcast has a name and a device. Its type
                // is mapped through deviceType.
                if (deviceName != null && device != null && bleCallback != null) {
                    bleCallback.onDevices(device, deviceType(device.getType()));
                }

            } else if (BleService.DEVICE_INIT.equals(action)) {
                showLog("蓝牙适配器初始化完成");
                if (bleCallback != null)
                    bleCallback.onInitState(true);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                showLog("蓝牙状态改变" + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            }
            // Runs for every intent, not only ACTION_STATE_CHANGED. Intents without EXTRA_STATE
            // return ERROR and match neither STATE_ON nor STATE_OFF.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                openBleCount = 0;
                if (bleCallback != null) {
                    try {
                        // onReceive runs on the main thread here, so this 100 ms sleep blocks that
                        // thread.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The state becomes open only when a listener is registered. With no listener,
                    // bleState keeps its previous value.
                    bleState = BluetoothStateClass.open;
                    // Scan timeline after Bluetooth turns on: scanning starts at 2 s, stops at 5 s
                    // and starts again at 8 s, and then keeps running.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The captured intent still holds STATE_ON, so in practice this step
                            // waits only on mBleService being bound at that moment.
                            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON && mBleService != null) {
                                showLog("STATE_ON\u5173\u95ed\u540e\u518d\u5f00\u542f\u641c\u7d2211111111111111111111");
                                startScanBleDevice();
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        showLog("STATE_ON\u5173\u95ed\u540e\u518d\u5f00\u542f\u641c\u7d22222222222222222222");
                                        stopScanBleDevice();
                                        // The final restart has no mBleService check of its own.
                                        // startScanBleDevice does that check itself.
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                                                    startScanBleDevice();
                                                    showLog("STATE_ON\u5173\u95ed\u540e\u518d\u5f00\u542f\u641c\u7d223333333333");
                                                }
                                            }
                                        }, 3000);
                                    }
                                }, 3000);
                            }
                        }
                    }, 2000);
                    // The listener hears open right away, before any of the delayed scan steps
                    // run.
                    if (bleCallback != null)
                        bleCallback.onConnectState(bleState, address);
                }
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                bleState = BluetoothStateClass.close;
                if (bleCallback != null)
                    bleCallback.onConnectState(bleState, address);
                openBleCount++;
                showLog("蓝牙关闭===" + openBleCount);
                // Example: the first and second consecutive off events each re-enable Bluetooth.
                // The third leaves it off until a STATE_ON resets the count.
                if (openBleCount < 3) {
                    showLog("重新开启蓝牙");
                    // mBleService is null while the service is not bound; the classic library's
                    // receiver switches Bluetooth on then.
                    if (mBleService != null)
                        mBleService.enableBle();
                }
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BleService.DEVICE_CONNCETING);
        intentFilter.addAction(BleService.DEVICE_SCANBLE);
        intentFilter.addAction(BleService.DEVICE_INIT);
        // Adding the system adapter action lets on and off changes reach the same receiver as the
        // BleService actions.
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * 关闭应用的时候执行
     */
    public void destroy() {
        showLog("准备关闭蓝牙");
        // Resetting the flag lets initBLE register and bind again later.
        isInit = false;
        if (mGattUpdateReceiver != null) {
            // Both fields are final and non-null, so these calls always run. A second destroy
            // without an initBLE in between makes unregisterReceiver throw
            // IllegalArgumentException.
            mContext.unregisterReceiver(mGattUpdateReceiver);
        }
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
        }
        // Runs after unbinding. Unbinding does not trigger onServiceDisconnected, so mBleService
        // still holds the old reference here.
        stopScanBleDevice();
        // Clearing the listener stops any further events, including delayed scan steps that are
        // still pending, from being reported.
        bleCallback = null;
    }

    /**
     * 开启搜索
     */
    public void startScanBleDevice() {
        showLog("开启搜索");
        if (mBleService != null)
            mBleService.startScanBleDevice();
    }

    /**
     * 停止搜索
     */
    public void stopScanBleDevice() {
        showLog("停止搜索");
        if (mBleService != null)
            mBleService.stopScanBleDevice();
    }

    /**
     * 获取连接到的设备列表
     *
     * @return
     */
    private String[] getDeviceList() {
        // No null check here. isConnect calls this only while mConnected is true, which is set
        // only after a service broadcast.
        return mBleService.getAllDevices();
    }

    /**
     * 连接设备
     */
    private void connectDevice(String deviceAddress) {
        showLog("连接设备");
        if (mBleService != null)
            mBleService.connect(deviceAddress);
    }

    /**
     * 连接设备
     */
    public void connectDevice(BluetoothDevice mdevice) {
        showLog("连接4.0设备");
        if (mBleService != null && mdevice != null && mdevice.getAddress() != null)
            mBleService.connect(mdevice.getAddress());

    }

    /**
     * 断开连接 关闭服务
     */
    private void disconnectDevice(String deviceAddress) {
        showLog("断开连接");
        if (mBleService != null) {
            // The disconnect is followed by close for the same address, so the service is asked to
            // release that device's connection after dropping it.
            mBleService.disconnect(deviceAddress);
            mBleService.close(deviceAddress);
        }
    }

    public void setBleName(String blename) {
        ICTTNAME = blename;
    }

    /**
     * 发送蓝牙数据
     */
    private void sendBytes(byte[] bytes, String address) {
        showLog("发送蓝牙数据：" + address);
        if (mBleService != null) {
            // Services are looked up again on every send, so the write goes through the GATT
            // objects the service currently holds for that address.
            List<BluetoothGattService> services = mBleService.getSupportedGattServices(address);
            BluetoothGattCharacteristic writeCharacteristic = getWriteCharacteristic(services, address);
            // With no matching characteristic the bytes are dropped, and no error reaches the
            // caller.
            if (writeCharacteristic != null) {
                showLog("可以发送蓝牙数据：");
                writeCharacteristic.setValue(bytes);
                mBleService.writeCharacteristic(writeCharacteristic, address);
            }
        }
    }

    /**
     * 获取可以写入的特征
     */
    private BluetoothGattCharacteristic getWriteCharacteristic(List<BluetoothGattService> gattServices, String address) {
        BluetoothGattCharacteristic bg = null;
        if (gattServices != null) {
            for (BluetoothGattService gattService : gattServices) {
                String uuid = gattService.getUuid().toString();
                // Only characteristics of the service matching typeuuid are checked. Every other
                // service is skipped.
                if (uuid.equals(typeuuid)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    int charaProp;
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        charaProp = gattCharacteristic.getProperties();
                        // The properties must equal PROPERTY_WRITE exactly, so WRITE combined with
                        // WRITE_NO_RESPONSE (0x0C) is not selected. If several match, the last one
                        // found wins.
                        if (charaProp == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                            bg = gattCharacteristic;
                        }
                    }
                }
            }
        }
        return bg;
    }


    /**
     * 显示Gatt服务,并注册通知
     */
    private void displayGattServices(
            List<BluetoothGattService> gattServices, String address) {
        if (gattServices != null) {
            for (BluetoothGattService gattService : gattServices) {
                String uuid = gattService.getUuid().toString();
                // Notifications are turned on only inside the service matching typeuuid.
                if (uuid.equals(typeuuid)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    int charaProp;
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        charaProp = gattCharacteristic.getProperties();
                        // Like getWriteCharacteristic, this needs the properties to equal NOTIFY exactly.
                        // A characteristic that combines NOTIFY with other bits does not get
                        // notifications turned on.
                        if (charaProp == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                            showLog("得到 PROPERTY_NOTIFY");
                            // Notifications are enabled for the given address, and the service
                            // then reports their bytes as ACTION_DATA_AVAILABLE broadcasts.
                            mBleService.setCharacteristicNotification(gattCharacteristic, true, address);
                        } else if (charaProp == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                            showLog("得到 写服务");
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取连接到的蓝牙地址
     *
     * @return
     */
    public String getLastAddress() {
        return LastAddress;
    }

    /**
     * 蓝牙当前状态
     *
     * @return
     */
    public BluetoothStateClass getBleState() {
        return bleState;
    }

    /**
     * 是否连接过
     *
     * @return
     */
    public boolean isConnect() {
        // Checks the cached flag against the live device list. An empty or null list clears the
        // flag, so it stays false until the next service discovery.
        if (mConnected) {
            String[] addresses = getDeviceList();
            if (addresses == null || addresses.length == 0) {
                mConnected = false;
            }
        }
        return mConnected;
    }

    /**
     * 蓝牙设备类型
     *
     * @param type
     * @return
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
            case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
                dtc = DeviceTypeClass.UNKNOWN;
                break;
            default:
                dtc = DeviceTypeClass.UNKNOWN;
                break;
        }
        return dtc;
    }

    /**
     * 判断设备蓝牙类型
     *
     * @param mDevice
     * @return
     */
    public boolean isBleDevice(BluetoothDevice mDevice) {
        // Only pure LE devices count. A dual-mode device returns false.
        return mDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE;
    }

    /**
     * 日志开关
     *
     * @param isOpen
     */
    public void setEnableLog(boolean isOpen) {
        this.isDebug = isOpen;
    }

    /**
     * 输出日志
     *
     * @param con
     */
    private void showLog(String con) {
        if (this.isDebug) {
            // Logs at error level when enabled. Logging is off by default.
            Log.e(TAG, con);
        }
    }

    /**
     * 蓝牙回调
     *
     * @param bleCallback
     */
    public void setBleCallback(BluetoothLeCallback bleCallback) {
        if (this.bleCallback != null) {
            this.bleCallback = null;
        }
        showLog("注册新的监听：" + bleCallback);
        // Only one listener is kept. A new one replaces the old, and passing null stops all
        // events.
        this.bleCallback = bleCallback;
    }


    //蓝牙回调方法
    public interface BluetoothLeCallback {
        //服务初始化结果
        void onServiceInit(boolean isSuccess);

        //搜索到的设备
        void onDevices(BluetoothDevice mBluetoothDevice, DeviceTypeClass deviceType);

        //设备类型
        void onDeviceType(DeviceTypeClass deviceType);

        //连接状态改变
        void onConnectState(BluetoothStateClass bluetoothState, String address);

        //测量数据
        void onDataObject(BaseIcttDataObj dataObj);

        //蓝牙适配器初始化完成
        void onInitState(boolean isSuccess);
    }
}
