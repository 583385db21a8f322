/*
 * Stand-in for the coating-thickness meter, a device that is not rebuilt here, and for the host's
 * part that Robolectric leaves out (host-side code, compiled with the tests and used by StartApp).
 * It plays the meter on Robolectric's Bluetooth shadows and computes each frame that it sends
 * (0xAA, length, fields, the 2-byte sum of the bytes before it) from the values it is given.
 */
package com.norribex.ictt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norribex.ictt.blue.ble.BleService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class FakeMeter {

	static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	static final int NOTIFICATION_SIZE = 20;

	/** The meters switched on, by MAC, so that a classic socket finds its meter. */
	private static final Map<String, FakeMeter> meters = new HashMap<String, FakeMeter>();

	private final Application app;
	private final BluetoothDevice device;
	private final byte[] address;
	private final Map<Integer, List<Integer>> groups = new HashMap<Integer, List<Integer>>();
	private int readingCount;

	private BluetoothGatt gatt;
	private BluetoothGattCallback appCallback;
	private BluetoothGattCharacteristic notify;
	private OutputStream classicOut;

	/**
	 * The host's part: the Bluetooth adapter on, and BleService built and its binder registered,
	 * so that the app's bindService reaches it.
	 */
	public static void startHost(Application app) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent intent = new Intent(app, BleService.class);
		BleService service = Robolectric.buildService(BleService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
				service.onBind(intent));
	}

	/**
	 * Switches a meter on under the given name and MAC; deviceType is BluetoothDevice's
	 * DEVICE_TYPE_LE or DEVICE_TYPE_CLASSIC, and address is the 4-byte address it reports.
	 */
	public FakeMeter(Application app, String name, String mac, int deviceType, byte[] address) {
		this.app = app;
		this.address = address;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setType(deviceType);
		shadowOf(device).setGattConnectionInterceptor(this::onGattConnection);
		meters.put(mac, this);
	}

	/** Answers the LE scans running now. */
	public void answerScans() {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter())
				.getLeScanCallbacks()) {
			callback.onLeScan(device, -60, new byte[0]);
		}
	}

	/** Answers a classic discovery, if one runs. */
	public void answerDiscovery() {
		if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
	}

	/** Stores a reading in the meter's data logger under the given group. */
	public void logReading(int group, float value, boolean nfe) {
		List<Integer> readings = groups.get(group);
		if (readings == null) {
			readings = new ArrayList<Integer>();
			groups.put(group, readings);
		}
		readings.add(raw(value, nfe));
	}

	/**
	 * Sends live readings, all in one go: 11 bytes each, byte 6 zero, the value in tenths at bytes
	 * 7 and 8.
	 */
	public void pushReadings(boolean nfe, float... values) {
		byte[] frames = new byte[0];
		for (float value : values) {
			readingCount++;
			int raw = raw(value, nfe);
			byte[] frame = frame(new byte[] { 0, 0, (byte) (readingCount >> 8), (byte) readingCount, 0,
					(byte) (raw >> 8), (byte) raw });
			frames = Arrays.copyOf(frames, frames.length + frame.length);
			System.arraycopy(frame, 0, frames, frames.length - frame.length, frame.length);
		}
		send(frames);
	}

	/** Drops the BLE link. */
	public void dropLink() {
		appCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
	}

	private static int raw(float value, boolean nfe) {
		return Math.round(value * 10) | (nfe ? 0x8000 : 0);
	}

	/** 0xAA, the whole length, the fields, then the 2-byte sum of every byte before it. */
	static byte[] frame(byte[] fields) {
		byte[] frame = new byte[fields.length + 4];
		frame[0] = (byte) 0xAA;
		frame[1] = (byte) frame.length;
		System.arraycopy(fields, 0, frame, 2, fields.length);
		int sum = 0;
		for (int i = 0; i < frame.length - 2; i++) {
			sum += frame[i] & 0xFF;
		}
		frame[frame.length - 2] = (byte) (sum >> 8);
		frame[frame.length - 1] = (byte) sum;
		return frame;
	}

	/** The address and then one more field byte: 0x7F for the address reply, 0xFF for the end. */
	private byte[] addressFrame(int mark, byte[] readings) {
		byte[] fields = Arrays.copyOf(address, address.length + 1 + readings.length);
		fields[address.length] = (byte) mark;
		System.arraycopy(readings, 0, fields, address.length + 1, readings.length);
		return frame(fields);
	}

	/** Reads one request of the app and answers it. */
	void answer(byte[] request) {
		if (request.length == 5 && request[1] == 0x05 && request[2] == 0x7F) {
			send(addressFrame(0x7F, new byte[0]));
		} else if (request.length == 10 && request[1] == 0x0A
				&& Arrays.equals(Arrays.copyOfRange(request, 2, 6), address)
				&& Arrays.equals(request, frame(Arrays.copyOfRange(request, 2, 8)))) {
			for (int group = request[6] & 0xFF; group <= (request[7] & 0xFF); group++) {
				List<Integer> readings = groups.containsKey(group) ? groups.get(group) : new ArrayList<Integer>();
				byte[] data = new byte[readings.size() * 2];
				for (int i = 0; i < readings.size(); i++) {
					data[i * 2] = (byte) (readings.get(i) >> 8);
					data[i * 2 + 1] = (byte) (readings.get(i).intValue());
				}
				send(addressFrame(group, data));
			}
			send(addressFrame(0xFF, new byte[0]));
		}
	}

	private void send(byte[] frame) {
		try {
			if (classicOut != null) {
				classicOut.write(frame);
				classicOut.flush();
				return;
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < frame.length; i += NOTIFICATION_SIZE) {
			byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + NOTIFICATION_SIZE));
			notify.setValue(piece);
			appCallback.onCharacteristicChanged(gatt, notify, piece);
		}
	}

	/** The app called connectGatt: the meter offers its service and goes connected. */
	private void onGattConnection(BluetoothGatt newGatt) {
		gatt = newGatt;
		classicOut = null;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(service);
		appCallback = shadowOf(gatt).getGattCallback();
		final Link link = new Link(appCallback);
		shadowOf(gatt).setGattCallback(link);
		// connectGatt returns before the link comes up
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
			}
		});
	}

	/** Passes the link's events to the app, and reads what the app writes. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			app.onCharacteristicWrite(gatt, characteristic, status);
			answer(characteristic.getValue());
		}
	}

	/** The app's RFCOMM socket: on connect, the meter reads requests from it and writes frames into it. */
	@Implements(BluetoothSocket.class)
	public static class MeterSocket extends ShadowBluetoothSocket {
		@RealObject
		private BluetoothSocket socket;

		@Override
		@Implementation
		protected void connect() throws IOException {
			super.connect();
			final FakeMeter meter = meters.get(socket.getRemoteDevice().getAddress());
			if (meter == null) {
				return;
			}
			meter.classicOut = getInputStreamFeeder();
			final InputStream requests = getOutputStreamSink();
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buffer = new byte[64];
					try {
						for (int len; (len = requests.read(buffer)) != -1;) {
							meter.answer(Arrays.copyOf(buffer, len));
						}
					} catch (IOException e) {
						// the app closed the socket
					}
				}
			});
			reader.setDaemon(true);
			reader.start();
		}
	}
}
