package com.norribex.ictt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.activity.MainActivity;
import com.norribex.ictt.blue.BluetoothView;
import com.norribex.ictt.host.FakeMeter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the app started as Android starts it, and waits for its background work. */
final class TestApp {

	/**
	 * These address bytes match the 12345678 used by the frame tests and the logger screen.
	 */
	static final String MAC = "00:11:22:33:44:55";
	static final byte[] ADDRESS = { 0x12, 0x34, 0x56, 0x78 };

	private TestApp() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static MainActivity startMain() throws Exception {
		reset();
		return launchMain();
	}

	/** Clears the singletons that an earlier test of this sandbox left behind. */
	static void reset() throws Exception {
		// Each field must carry exactly this name and be static and non-final, or the reflection
		// throws. Nulling a field makes the next getInstance build a fresh instance. EventBus is
		// cleared so that subscribers from earlier tests get no events.
		String[][] singletons = { { "com.norribex.ictt.blue.BlueLibClass", "mblueLib" },
				{ "com.norribex.ictt.blue.ble.BleLibClass", "myble" },
				{ "com.norribex.ictt.blue.classic.ClassicLibClass", "myClassic" },
				{ "com.norribex.ictt.blue.classic.ClassicDataHandleClass", "myHandle" },
				{ "com.norribex.ictt.blue.classic.ClassicMeterDataClass", "mymeterclass" },
				{ "com.norribex.ictt.database.IcttDataBase", "instance" },
				{ "com.norribex.ictt.setting.AsyncUtil", "async" },
				{ "de.greenrobot.event.EventBus", "defaultInstance" } };
		for (String[] singleton : singletons) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	static MainActivity launchMain() {
		return launchMainController().get();
	}

	/** Starts the app as Android does, after the host's part. */
	static ActivityController<MainActivity> launchMainController() {
		// The host starts before the activity, so the app finds it on create.
		FakeMeter.startHost(app());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return main;
	}

	/** Runs the main looper until the condition holds, giving background work its time. */
	static void waitFor(BooleanSupplier condition) {
		// At most 500 rounds of 10 ms, about five seconds. The looper runs before each check
		// because results are posted to it.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Lets the background tasks that are running now finish. */
	static void settle() {
		// About 200 ms with no condition to watch. The last idle runs whatever the final sleep let
		// arrive.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity that the given one started last, checking its class. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// This takes the intent off the queue, so each start can be built only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller;
	}

	/** Taps a row of a list with the finger; position counts the header. */
	static void tapRow(ListView list, int position) {
		// Settles first so the list is laid out and its rows have positions.
		settle();
		// Children count from the first visible row, while positions count from the adapter's
		// start.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// One second of looper time lets the list's tap delay pass and the click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Swipes a row to the left and taps the delete item that shows beside it. */
	static void swipeDelete(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// The swipe moves from 80% to 10% of the width, in steps 20 ms apart.
		float from = list.getWidth() * 0.8f;
		float to = list.getWidth() * 0.1f;
		long time = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		float[] xs = { from, (from + to) / 2, to, to };
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, actions[i], xs[i], y, 0));
		}
		// The revealed menu is the row's second child, and its first child is the delete item.
		View menu = ((ViewGroup) row).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		((ViewGroup) menu).getChildAt(0).performClick();
		settle();
	}

	static FakeMeter bleMeter() {
		return new FakeMeter(app(), "ICTT meter", MAC, BluetoothDevice.DEVICE_TYPE_LE, ADDRESS);
	}

	/** Opens the picker with the blue image and starts a search with its button. */
	static BluetoothView search(MainActivity main) {
		main.findViewById(R.id.blue_iv).performClick();
		BluetoothView picker = (BluetoothView) ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.dialog_image_search).performClick();
		return picker;
	}

	/** Taps the picker's first device and waits for the picker to close. */
	static void connectFirst(final BluetoothView picker) {
		ListView devices = (ListView) picker.findViewById(R.id.dialog_listview);
		// Clicks through the list's listener with the adapter's first view, not by touch.
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		waitFor(() -> !picker.isShowing());
	}

	/** Connects the BLE meter from the main screen. */
	static void connectBle(MainActivity main, FakeMeter meter) {
		BluetoothView picker = search(main);
		// Scan answers come after the search has begun, and settle lets them reach the list.
		meter.answerScans();
		settle();
		connectFirst(picker);
	}

	static int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of a view in a list's row; position counts the header. */
	static String row(ListView list, int position, int id) {
		// A fresh view comes from the adapter, so the text follows the data whether or not the row
		// is on screen.
		return text(list.getAdapter().getView(position, null, list), id);
	}
}
