/*
 * Host-side launcher, not part of the app: starts the app in Robolectric the way Android does, by
 * the manifest's launcher intent, after the host's part (Bluetooth adapter on, BleService bound,
 * the meter stand-in switched on), and prints what the main screen shows. Run it with
 * `mvn test -Dtest=StartApp`; the default test run leaves it out.
 */
package com.norribex.ictt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FakeMeter.startHost(app);
		new FakeMeter(app, "ICTT meter", "00:11:22:33:44:55", BluetoothDevice.DEVICE_TYPE_LE,
				new byte[] { 0x12, 0x34, 0x56, 0x78 });
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// the project list is read in the background
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + ((TextView) main.findViewById(R.id.actionbar_Title)).getText() + " ==");
		ListView list = (ListView) main.findViewById(R.id.projcetListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println(texts(list.getChildAt(i)));
		}
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder line = new StringBuilder();
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					line.append(line.length() > 0 ? "  |  " : "").append(text);
				}
			}
		}
		return line.toString();
	}
}
