/*
 * Checks the meter's byte frames end to end: hex strings become bytes, each frame class parses its
 * own kind, ClassicMeterDataClass hands a whole frame to the matching class,
 * ClassicDataHandleClass rebuilds frames from chunks of any size, and both Bluetooth libraries
 * build the same logger request. Each frame starts with AA, and its second byte is its total
 * length; ADDRESS, for example, has 09 and nine bytes. A frame whose sum is off by one leaves the
 * parsed fields null, or gives an empty reading list. Singletons are cleared before each test so
 * that callbacks and buffered bytes do not carry over.
 */
package com.norribex.ictt;

import static org.junit.Assert.*;

import com.norribex.ictt.blue.BleUtil;
import com.norribex.ictt.blue.ble.BleLibClass;
import com.norribex.ictt.blue.classic.ClassicDataHandleClass;
import com.norribex.ictt.blue.classic.ClassicLibClass;
import com.norribex.ictt.blue.classic.ClassicMeterDataClass;
import com.norribex.ictt.blue.obj.BaseIcttDataObj;
import com.norribex.ictt.blue.obj.DataObjMode;
import com.norribex.ictt.blue.obj.ICTTAddressObj;
import com.norribex.ictt.blue.obj.ICTTLogEndObj;
import com.norribex.ictt.blue.obj.ICTTLogObj;
import com.norribex.ictt.blue.obj.ICTTObj;
import com.norribex.ictt.database.LoggerData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The meter's frames; each ends in the 2-byte sum of the bytes before it. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

	/**
	 * LIVE_FE and LIVE_NFE are both eleven bytes long (length byte 0B) and are both read by
	 * ICTTObj.
	 */
	static final String LIVE_FE = "AA0B086900070001F40222";
	static final String LIVE_NFE = "AA0B00000001008123015A";
	/**
	 * ADDRESS and END have the same length and the same bytes up to index 6, where one has 7F and
	 * the other FF, so only that byte and the checksum tell them apart when frames are routed.
	 */
	static final String ADDRESS = "AA09123456787F0246";
	static final String END = "AA0912345678FF02C6";
	static final String LOG_GROUP_2 = "AA0D12345678020069812302DA";

	private static byte[] hex(String frame) {
		return BleUtil.hex_dec(frame);
	}

	/** The same frame with its checksum one off. */
	private static byte[] badSum(String frame) {
		byte[] bytes = hex(frame);
		// Only the low checksum byte changes. ADDRESS, which ends in 0246, becomes 0247, while the
		// bytes before it still sum to AA+09+12+34+56+78+7F = 582 = 0x246. None of these frames
		// ends in FF, so the increment never wraps.
		bytes[bytes.length - 1]++;
		return bytes;
	}

	@Before
	public void setUp() throws Exception {
		// Nulls the static singleton fields through reflection, so that the handler and meter-data
		// instances fetched below hold no callback or bytes from an earlier test in this sandbox.
		TestApp.reset();
	}

	@Test
	public void liveReadingFrames() {
		ICTTObj fe = new ICTTObj(hex(LIVE_FE));
		assertEquals(DataObjMode.ICTTObjMode, fe.getDataObjMode());
		assertEquals(50.0f, fe.getResult(), 0);
		assertEquals("FE", fe.getType());
		assertEquals(7, fe.getIntNo());
		assertEquals(215, fe.getYear());
		assertEquals(3, fe.getBatch());
		ICTTObj nfe = new ICTTObj(hex(LIVE_NFE));
		assertEquals(29.1f, nfe.getResult(), 0.001);
		assertEquals("NFE", nfe.getType());

		// A failed checksum leaves both the mode and the type null, rather than a partly read
		// reading.
		ICTTObj bad = new ICTTObj(badSum(LIVE_FE));
		assertNull(bad.getDataObjMode());
		assertNull(bad.getType());
	}

	@Test
	public void addressAndEndFrames() {
		ICTTAddressObj address = new ICTTAddressObj(hex(ADDRESS));
		assertEquals(DataObjMode.ICTTAddressObjMode, address.getDataObjMode());
		assertEquals("12345678", address.getAddStr());
		assertEquals("1234", address.getHigh());
		assertEquals("5678", address.getLow());
		assertNull(new ICTTAddressObj(badSum(ADDRESS)).getAddStr());

		assertEquals(DataObjMode.ICTTDataLoggerEndObjMode, new ICTTLogEndObj(hex(END)).getDataObjMode());
		assertNull(new ICTTLogEndObj(badSum(END)).getDataObjMode());
	}

	@Test
	public void loggerFrame() {
		ICTTLogObj log = new ICTTLogObj(hex(LOG_GROUP_2));
		assertEquals(DataObjMode.ICTTDataLoggerObjMode, log.getDataObjMode());
		assertEquals(2, log.getGroupNum());
		List<LoggerData> readings = log.getDataBeans();
		assertEquals(2, readings.size());
		assertEquals(1, readings.get(0).getNum());
		assertEquals("10.5", readings.get(0).getValue());
		assertEquals("FE", readings.get(0).getType());
		assertEquals(2, readings.get(1).getNum());
		assertEquals("29.1", readings.get(1).getValue());
		assertEquals("NFE", readings.get(1).getType());

		// A logger frame with a bad sum yields an empty list, not null, so callers can iterate it
		// without a check.
		assertTrue(new ICTTLogObj(badSum(LOG_GROUP_2)).getDataBeans().isEmpty());
	}

	@Test
	public void framesAreTakenForWhatTheirLengthAndByteSixSay() {
		final List<Class<?>> parsed = new ArrayList<Class<?>>();
		ClassicMeterDataClass meterData = ClassicMeterDataClass.getInstance();
		// The callback records only each object's class, so the assertion below checks the routing
		// and its order, not the parsed values.
		meterData.setOnDataCallback(new ClassicMeterDataClass.ClassicMeterDataCallback() {
			@Override
			public void onMeterData(BaseIcttDataObj obj) {
				parsed.add(obj.getClass());
			}
		});
		// END comes before ADDRESS to show that two frames of equal length still reach different
		// classes.
		for (String frame : new String[] { LIVE_FE, END, ADDRESS, LOG_GROUP_2 }) {
			meterData.LoadData(hex(frame));
		}
		assertEquals(List.of(ICTTObj.class, ICTTLogEndObj.class, ICTTAddressObj.class, ICTTLogObj.class), parsed);
	}

	@Test
	public void handlerJoinsPiecesSplitsJoinedFramesAndDropsBytesBeforeAFrame() {
		final List<String> frames = new ArrayList<String>();
		ClassicDataHandleClass handle = ClassicDataHandleClass.getInstance();
		handle.setOnBluetoothDataCallback(new ClassicDataHandleClass.ClassicBluetoothDataCallback() {
			@Override
			public void onCompleteBytes(byte[] bytes) {
				frames.add(BleUtil.dec_hex(bytes));
			}
		});
		// Two stray bytes, 01 and 02, come before the frame's AA, and only four of its eleven
		// bytes arrive, so nothing may be emitted yet.
		handle.AddBytes(hex("0102AA0B0869"));
		assertTrue(frames.isEmpty());
		// This chunk carries the last seven bytes of LIVE_FE (4 + 7 = 11), a whole END, and the
		// first two bytes of ADDRESS. The handler must emit the first two frames and keep AA09 for
		// the next chunk.
		handle.AddBytes(hex("00070001F40222" + END + "AA09"));
		handle.AddBytes(hex("123456787F0246"));
		// The stray leading bytes appear in no frame, and the frames come out in arrival order.
		assertEquals(List.of(LIVE_FE, END, ADDRESS), frames);
	}

	@Test
	public void loggerRequestCarriesAddressRangeAndSum() {
		// The request is AA, length 0A (ten bytes), the address 12345678, the range 01 to 32 (1 to
		// 50), and then the sum: AA+0A+12+34+56+78+01+32 = 507 = 0x01FB.
		byte[] request = hex("AA0A12345678013201FB");
		assertArrayEquals(request, BleLibClass.getInstance().getLoggerOrder("12345678", 1, 50));
		assertArrayEquals(request, ClassicLibClass.getInstance().getLoggerOrder("12345678", 1, 50));
	}
}
