/*
 * Runs a bound Android service that scans for Bluetooth Low Energy devices, opens one GATT
 * connection per device address and turns each scan result and GATT event into a broadcast Intent
 * tagged with that address. Clients bind and call getService on the returned binder, which runs
 * initialize and creates the address-to-GATT map. They then scan, connect by address, and wait for
 * the services-discovered broadcast before reading, writing or enabling notifications, whose
 * results come back as ACTION_DATA_AVAILABLE broadcasts. The map is the shared state: connect adds
 * to it; the disconnect callback, close and closeAll remove from it; unbinding or destroying the
 * service empties it.
 */
package com.norribex.ictt.blue.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleService extends Service {

	private final static String TAG = BleService.class.getSimpleName();

	private final IBinder mBinder = new LocalBinder();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Keyed by the address string from BluetoothDevice.getAddress. It stays null until initialize
	 * runs, so read, write, notification, disconnect and close calls do nothing before the first
	 * getService call.
	 */
	private Map<String, BluetoothGatt> mDevGattList;

	private boolean mScanning;

	/**
	 * A single value for the whole service, not one per device: whichever device's callback ran
	 * last sets it.
	 */
	private int mConnectionState = STATE_DISCONNECTED;

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Client configuration descriptor, written in setCharacteristicNotification so the remote side
	 * starts or stops sending notifications.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Intent actions and extra keys shared with receivers; every broadcast from this service
	 * carries DEVICE_ADDRESS.
	 */
	public final static String EXTRA_UUID_CHAR = "com.jar.bluetooth.le.EXTRA_UUID_CHAR";
	public final static String ACTION_GATT_CONNECTING = "com.jar.bluetooth.le.ACTION_GATT_CONNECTING";
	public final static String ACTION_GATT_CONNECTED = "com.jar.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.jar.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_DISCONNECTING = "com.jar.bluetooth.le.ACTION_GATT_DISCONNECTING";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.jar.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.jar.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String INTENT_EXTRA_DATA = "com.jar.bluetooth.le.INTENT_EXTRA_DATA";

	public final static String DEVICE_ADDRESS = "com.jar.bluetooth.le.DEVICE_ADDRESS";
	public final static String DEVICE_NAME = "com.jar.bluetooth.le.DEVICE_NAME";
	public final static String DEVICE_RSSI = "com.jar.bluetooth.le.DEVICE_RSSI";
	public final static String BLE_DEVICE = "com.jar.bluetooth.le.BLE_DEVICE";
	public final static String DEVICE_INIT = "com.jar.bluetooth.le.DEVICE_INIT";
	public final static String DEVICE_SCANBLE = "com.jar.bluetooth.le.DEVICE_SCANBLE";
	public static final String DEVICE_CONNCETING = "com.jar.bluetooth.le.DEVICE_CONNCETING";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Scanning stops first so no scan results are broadcast while the handles are being
		// closed.
		stopScanBleDevice();
		closeAll();
		super.onDestroy();
	}

	/**
	 * Address-only broadcast for connection lifecycle actions; initialize sends it with an empty
	 * address for DEVICE_INIT.
	 */
	private void broadcastUpdate(final String action, String mDeviceAddress) {
		final Intent intent = new Intent(action);
		intent.putExtra(DEVICE_ADDRESS, mDeviceAddress);
		sendBroadcast(intent);
	}
	
	/**
	 * Sends one DEVICE_SCANBLE broadcast per scan callback, and nothing here filters repeats of
	 * the same device.
	 */
	private void broadcastUpdate(final BluetoothDevice device, final String deviceName, final String deviceAddress,
			final int rssi) {
		final Intent intent = new Intent(DEVICE_SCANBLE);
		intent.putExtra(BLE_DEVICE, device);
		intent.putExtra(DEVICE_ADDRESS, deviceAddress);
		intent.putExtra(DEVICE_NAME, deviceName);
		intent.putExtra(DEVICE_RSSI, rssi);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic, String address) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_UUID_CHAR, characteristic.getUuid().toString());
		intent.putExtra(DEVICE_ADDRESS, address);
		// The value is the characteristic's cached value at callback time; a null or empty value
		// leaves INTENT_EXTRA_DATA out, so receivers get null rather than an empty array.
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0)
			intent.putExtra(INTENT_EXTRA_DATA, data);
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		
		public BleService getService() {
			// Every call runs initialize(), which makes the device map on the first bind and keeps
			// it, with its open handles, on later calls.
			initialize();
			return BleService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// When status is 133, the device is disconnected and its handle closed and
				// removed, and listeners get ACTION_GATT_DISCONNECTED instead of
				// ACTION_GATT_CONNECTED.
				if (status == 133) {// 连接失败，释放该设备
					String address = gatt.getDevice().getAddress();
					disconnect(address);// 先断开设备
					close(address);// 再销毁设备的实例
					mConnectionState = STATE_DISCONNECTED;
					broadcastUpdate(ACTION_GATT_DISCONNECTED, gatt.getDevice().getAddress());
				} else {
					mConnectionState = STATE_CONNECTED;
					broadcastUpdate(ACTION_GATT_CONNECTED, gatt.getDevice().getAddress());
					Log.i(TAG, "Connected to GATT server.");
					// The lookup relies on connect having stored this handle. The result of
					// discovery arrives in onServicesDiscovered, and the services list is not
					// filled until then.
					mDevGattList.get(gatt.getDevice().getAddress()).discoverServices();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = STATE_DISCONNECTED;
				String address = gatt.getDevice().getAddress();
				// The handle is closed and dropped whichever side ended the link, so a later
				// connect to this address skips its teardown-and-wait path.
				if (mDevGattList != null && mDevGattList.containsKey(address)) {
					BluetoothGatt mBluetoothGatt = mDevGattList.get(address);
					mBluetoothGatt.disconnect();
					mBluetoothGatt.close();
					mDevGattList.remove(address);
				}
				Log.i(TAG, "Disconnected from GATT server.");
				broadcastUpdate(ACTION_GATT_DISCONNECTED, gatt.getDevice().getAddress());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// connect already stored this handle, so this put only adds an entry that was
				// removed in between; an existing entry is never overwritten.
				addConnectDevice(gatt.getDevice().getAddress(), gatt);
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, gatt.getDevice().getAddress());
			} else {
				Log.e(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A failed read sends no broadcast at all.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic, gatt.getDevice().getAddress());
			}
		}
		
		// Write, descriptor, reliable-write and RSSI results are only logged; no broadcast reports
		// their status.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.i(TAG, "onCharacteristicWrite");
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications use the same action as reads; receivers can tell them apart only by
			// EXTRA_UUID_CHAR.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic, gatt.getDevice().getAddress());
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, "onDescriptorRead");
			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, "onDescriptorWrite" + status);
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.i(TAG, "onReliableWriteCompleted");
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.i(TAG, "onReadRemoteRssi");
			super.onReadRemoteRssi(gatt, rssi, status);
		}
	};

	/**
	 * Closes the handle without calling disconnect first. Any exception from close is swallowed,
	 * so the entry is removed either way.
	 */
	public void close(String address) {
		if (address != null && mDevGattList != null && mDevGattList.containsKey(address)) {
			try {
				BluetoothGatt mBluetoothGatt = mDevGattList.get(address);
				if (mBluetoothGatt != null)
					mBluetoothGatt.close();
			} catch (Exception e) {
			}
			mDevGattList.remove(address);
		}
	}

	/**
	 * Handles are closed only while the adapter is enabled, but the map is cleared in both cases.
	 */
	public void closeAll() {
		if (mDevGattList != null && mDevGattList.size() > 0) {
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				Iterator<Map.Entry<String, BluetoothGatt>> entries = mDevGattList.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<String, BluetoothGatt> entry = entries.next();
					BluetoothGatt mBluetoothGatt = entry.getValue();
					mBluetoothGatt.close();
				}
			}
			mDevGattList.clear();
		}
	}

	private void addConnectDevice(String address, BluetoothGatt gatt) {
		if (!mDevGattList.containsKey(address))
			mDevGattList.put(address, gatt);
	}

	/**
	 * Includes addresses still connecting, since connect adds them before the link is up.
	 */
	public String[] getAllDevices() {
		return mDevGattList.keySet().toArray(new String[mDevGattList.size()]);
	}

	/**
	 * Returns true once the connect request is issued, not when the link is up; the outcome
	 * arrives as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED. DEVICE_CONNCETING is broadcast
	 * even when this then returns false.
	 */
	public boolean connect(final String address) {
		broadcastUpdate(DEVICE_CONNCETING, address);
		if (mBluetoothAdapter == null || address == null) {
			return false;
		} else {
			// An existing entry is disconnected, closed and removed, and the calling thread then
			// sleeps one second, so the check below passes and a new handle is opened.
			if (mDevGattList != null && mDevGattList.containsKey(address)) {
				disconnect(address);
				close(address);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			if (device == null) {
				Log.w(TAG, "Device not found.  Unable to connect.");
				return false;
			}
			if (!mDevGattList.containsKey(address)) {
				// autoConnect is false, so connectGatt makes a direct connection attempt rather
				// than waiting for the device to reappear.
				stopScanBleDevice();
				BluetoothGatt mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
				// Stored at once so that onConnectionStateChange can find the handle by address
				// when it calls discoverServices.
				mDevGattList.put(address, mBluetoothGatt);
			}
			mConnectionState = STATE_CONNECTING;
			return true;
		}
	}

	/**
	 * Only requests the disconnect; the entry stays in the map until the STATE_DISCONNECTED
	 * callback or close removes it.
	 */
	public void disconnect(String address) {
		try {
			if (address != null && mDevGattList != null && mDevGattList.containsKey(address)) {
				BluetoothGatt mBluetoothGatt = mDevGattList.get(address);
				mBluetoothGatt.disconnect();
			}
		} catch (Exception e) {
			Log.e("====>","断开设备错误："+e.getMessage());
		}

	}
	
	
	/**
	 * Returns null for an address not in the map.
	 */
	public List<BluetoothGattService> getSupportedGattServices(String address){
		if(mDevGattList != null && mDevGattList.containsKey(address)){
			return mDevGattList.get(address).getServices();
		}else{
			return null;
		}
	}

	/**
	 * Returns false when there is no system service or adapter, leaving the map null; getService
	 * ignores the result. If Bluetooth is off, an enable attempt is scheduled two seconds later
	 * instead of broadcasting DEVICE_INIT, so clients get DEVICE_INIT only when the adapter was
	 * already on.
	 */
	private boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				handler.postDelayed(runnable, 2000);
			} else {
				broadcastUpdate(DEVICE_INIT, "");
			}
			// Synchronized, as GATT callbacks change it on a binder thread.
			if (mDevGattList == null) {
				mDevGattList = Collections.synchronizedMap(new HashMap<String, BluetoothGatt>());
			}
		}
		return true;
	}
	
	/**
	 * Created with the service on the main thread, so the delayed runnable runs on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Checks again because Bluetooth may have been turned on during the two-second delay.
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Every handle goes with the unbind, so a client that binds again must reconnect its
		// devices.
		closeAll();
		return super.onUnbind(intent);
	}

	/**
	 * The value arrives later through onCharacteristicRead as an ACTION_DATA_AVAILABLE broadcast.
	 * The warning is logged whenever the address is not in the map, including after a disconnect.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic, String address) {
		if (mDevGattList != null && mDevGattList.containsKey(address))
			mDevGattList.get(address).readCharacteristic(characteristic);
		else {
			Log.w(TAG, "BluetoothAdapter not initialized");
		}
	}

	/**
	 * Sends the characteristic's current value, so the caller sets the value before calling; the
	 * result is only logged.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, String address) {
		if (mDevGattList != null && mDevGattList.containsKey(address))
			mDevGattList.get(address).writeCharacteristic(characteristic);
		else {
			Log.w(TAG, "BluetoothAdapter not initialized");
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled,
			String address) {
		// The local flag lets onCharacteristicChanged fire for this characteristic. If the
		// characteristic has no client configuration descriptor, only that local flag changes.
		if (mDevGattList != null && mDevGattList.containsKey(address)) {
			mDevGattList.get(address).setCharacteristicNotification(characteristic, enabled);
			// The enable or disable value is written to the client configuration descriptor alone,
			// since only one GATT write may be pending and no other descriptor takes that value.
			BluetoothGattDescriptor dp = characteristic.getDescriptor(CLIENT_CONFIG);
			if (dp != null) {
				dp.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				mDevGattList.get(address).writeDescriptor(dp);
			}
		}

	}

	/**
	 * Only requests the change; the adapter is not yet on when this returns.
	 */
	public void enableBle() {
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * No filter and no timeout: the scan runs until stopScanBleDevice, which connect and onDestroy
	 * also call.
	 */
	public void startScanBleDevice() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			mScanning = true;
		}
	}

	public void stopScanBleDevice() {
		if (mBluetoothAdapter != null) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// device.getName can be null for a device with no known name, and the broadcast then
			// carries a null DEVICE_NAME.
			broadcastUpdate(device, device.getName(), device.getAddress(), rssi);
		}
	};
}
