package com.norribex.ictt;

import static com.norribex.ictt.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.activity.DataLoggerActivity;
import com.norribex.ictt.activity.MainActivity;
import com.norribex.ictt.activity.MeterActivity;
import com.norribex.ictt.blue.BluetoothView;
import com.norribex.ictt.blue.ble.BleService;
import com.norribex.ictt.blue.classic.ClassicLibClass;
import com.norribex.ictt.host.FakeMeter;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	@Test
	public void bleMeterIsListedOnceConnectsAndDropsBackToThePicker() throws Exception {
		reset();
		ActivityController<MainActivity> controller = launchMainController();
		MainActivity main = controller.get();
		FakeMeter meter = bleMeter();
		BluetoothView picker = search(main);
		meter.answerScans();
		meter.answerScans();
		settle();
		ListView devices = (ListView) picker.findViewById(R.id.dialog_listview);
		assertEquals(1, devices.getAdapter().getCount());

		connectFirst(picker);
		ListView projects = (ListView) main.findViewById(R.id.projcetListView);
		assertEquals(main.getString(R.string.connect),
				((TextView) projects.getAdapter().getView(0, null, projects)).getText().toString());
		assertEquals(R.drawable.blue_con, imageOf(main.findViewById(R.id.blue_iv)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.datalogger).getVisibility());
		// a second client of the service leaves the link usable: Data logger still reaches the meter
		app().bindService(new Intent(app(), BleService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				((BleService.LocalBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		settle();
		main.findViewById(R.id.datalogger).performClick();
		settle();
		assertEquals(DataLoggerActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the main screen goes to another screen and comes back before the link drops
		controller.pause().resume();
		meter.dropLink();
		settle();
		assertTrue(picker.isShowing());
		assertEquals(R.drawable.blue_dis, imageOf(main.findViewById(R.id.blue_iv)));
		picker.findViewById(R.id.dialog_image_search).performClick();
		assertEquals(0, devices.getCount());
		meter.answerScans();
		settle();
		assertEquals(1, devices.getAdapter().getCount());
		connectFirst(picker);
		assertEquals(R.drawable.blue_con, imageOf(main.findViewById(R.id.blue_iv)));
	}

	@Test
	public void classicMeterIsFoundAfterTheBleWindowAndItsReadingsArrive() throws Exception {
		MainActivity main = startMain();
		FakeMeter meter = new FakeMeter(app(), "ICTT meter", "00:11:22:33:44:66",
				BluetoothDevice.DEVICE_TYPE_CLASSIC, ADDRESS);
		BluetoothView picker = search(main);
		meter.answerDiscovery();
		settle();
		ListView devices = (ListView) picker.findViewById(R.id.dialog_listview);
		assertEquals(0, devices.getAdapter().getCount());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		meter.answerDiscovery();
		settle();
		assertEquals(1, devices.getAdapter().getCount());
		BluetoothDevice found = (BluetoothDevice) ((Map<?, ?>) devices.getAdapter().getItem(0)).get("device");
		assertTrue(ClassicLibClass.getInstance().isClassicDevice(found));
		connectFirst(picker);
		assertEquals(R.drawable.blue_con, imageOf(main.findViewById(R.id.blue_iv)));
		// another device's link dropping leaves the meter's link up
		app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99")));
		settle();
		assertEquals(R.drawable.blue_con, imageOf(main.findViewById(R.id.blue_iv)));

		main.findViewById(R.id.actionbar_right).performClick();
		tapRow((ListView) main.findViewById(R.id.projcetListView), 1);
		final ListView readings = (ListView) next(main, MeterActivity.class).get().findViewById(R.id.meter_listview);
		meter.pushReadings(false, 12.5f, 13.5f);
		waitFor(() -> readings.getAdapter().getCount() == 3);
		// a shorter read after a longer one brings only its own bytes
		meter.pushReadings(false, 14.5f);
		waitFor(() -> readings.getAdapter().getCount() >= 4);
		settle();
		assertEquals(4, readings.getAdapter().getCount());
		assertEquals("12.5", text(readings.getAdapter().getView(1, null, readings), R.id.gro_value));
		assertEquals("14.5", text(readings.getAdapter().getView(3, null, readings), R.id.gro_value));
	}

	@Test
	public void pairingRequestOfASmartDeviceIsConfirmedWithPin0000() throws Exception {
		startMain();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice smart = adapter.getRemoteDevice("00:11:22:33:44:77");
		shadowOf(smart).setName("smart meter");
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:88");
		shadowOf(other).setName("headset");
		for (BluetoothDevice device : new BluetoothDevice[] { smart, other }) {
			app().sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, device), null);
			settle();
		}

		assertArrayEquals("0000".getBytes(), shadowOf(smart).getPin());
		assertEquals(Boolean.TRUE, shadowOf(smart).getPairingConfirmation());
		assertNull(shadowOf(other).getPin());
	}

	@Test
	public void bluetoothSwitchedOffIsSwitchedOnAgainTwiceInARowNotAThirdTime() throws Exception {
		startMain();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// the BLE service has gone away, as when the system stops it
		for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
			connection.onServiceDisconnected(new ComponentName(app(), BleService.class));
		}
		for (int time = 1; time <= 3; time++) {
			shadowOf(adapter).setEnabled(false);
			app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
					.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
			settle();
			assertEquals("switched off " + time + " times", time < 3, adapter.isEnabled());
			assertFalse(adapter.isDiscovering());
		}
	}
}
