package com.norribex.ictt;

import static com.norribex.ictt.TestApp.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ictt.activitiesble.R;
import com.norribex.ictt.activity.MainActivity;
import com.norribex.ictt.blue.BluetoothView;
import com.norribex.ictt.host.FakeMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	@Test
	public void bleMeterIsListedOnceConnectsAndDropsBackToThePicker() throws Exception {
		MainActivity main = startMain();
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

		meter.dropLink();
		settle();
		assertTrue(picker.isShowing());
		assertEquals(R.drawable.blue_dis, imageOf(main.findViewById(R.id.blue_iv)));
	}
}
