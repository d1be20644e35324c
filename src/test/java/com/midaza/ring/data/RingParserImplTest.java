/*
 * Feeds RingParserImpl.parse with packets built by the app's own packet classes and checks what it
 * does with them. Sports, sleep and sleep-setting packets become rows, which the tests read back
 * through PrivateDbHelper. An alarm packet is passed on as a list through MessageDispatcher
 * message 210, delivered on the main looper. Each test first saves a user and marks it as logged
 * in.
 */
package com.midaza.ring.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.utils.DateUtils;
import com.midaza.ring.ble.model.P_Header32_1_6_4_5_16;
import com.midaza.ring.ble.model.P_SleepData;
import com.midaza.ring.ble.model.P_SleepSetting;
import com.midaza.ring.ble.model.P_SportsData;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.db.PublicDbHelper;
import com.midaza.ring.data.model.AlarmInfo;
import com.midaza.ring.data.model.AlarmInfoTest;
import com.midaza.ring.data.model.SleepData;
import com.midaza.ring.data.model.SleepSetting;
import com.midaza.ring.data.model.SportsData;
import com.midaza.ring.data.model.User;
import com.midaza.ring.data.sp.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What RingParserImpl stores and tells from the ring's 05/02, 05/03, 05/05 and 02/04 packets. */
@RunWith(RobolectricTestRunner.class)
public class RingParserImplTest {

	/**
	 * The day that the header fields 25 and 3 with day 14 stand for; the expected rows carry it.
	 */
	static final long DAY = DateUtils.ymd2long(2025, 3, 14);

	final RingParserImpl parser = new RingParserImpl();

	@Before
	public void login() {
		User user = new User();
		user.setId("13800000000");
		PublicDbHelper.getInstance().replace(user, null);
		SpUtils.saveLoginState(user);
	}

	/**
	 * Builds a 05/02 packet body for the given day; the header's other fields are the same in
	 * every call.
	 */
	static byte[] sports(int day, P_SportsData.Item... items) {
		return new P_SportsData(new P_SportsData.Header(0, 25, 3, day, 0), Arrays.asList(items)).toBytes();
	}

	/**
	 * Loads the single sports row for this date and mode, the key under which the parser adds
	 * records up.
	 */
	static SportsData row(long date, int mode) {
		return PrivateDbHelper.getInstance().query(SportsData.class,
				new Condition().equal("date", date).and().equal("mode", mode));
	}

	@Test
	public void sportsRecordsAddUpPerDateAndMode() {
		// Mode 0 on day 14 gets 100 + 30 = 130 steps, 70 + 20 = 90 distance and 5000 + 1000 = 6000
		// calory. Mode 2 and day 15 each keep their own row, three rows in all.
		parser.parse(5, 2, sports(14, new P_SportsData.Item(36, 0, 100, 2, 5000, 70),
				new P_SportsData.Item(37, 2, 50, 1, 4000, 60)));
		parser.parse(5, 2, sports(14, new P_SportsData.Item(38, 0, 30, 1, 1000, 20)));
		parser.parse(5, 2, sports(15, new P_SportsData.Item(1, 0, 7, 1, 10, 5)));

		SportsData slow = row(DAY, 0);
		assertEquals(130, slow.getStep());
		assertEquals(90, slow.getDistance());
		assertEquals(6000, slow.getCalory());
		assertEquals(50, row(DAY, 2).getStep());
		assertEquals(7, row(DateUtils.ymd2long(2025, 3, 15), 0).getStep());
		assertEquals(3, PrivateDbHelper.getInstance().queryList(SportsData.class, null).size());
	}

	@Test
	public void sleepRowsAndSleepSettingAreStored() {
		// one row per date and minute: the later item for the same minute replaces the earlier;
		// a past day's last minute is kept though it is later in the day than now
		List<P_SleepData.Item> items = Arrays.asList(new P_SleepData.Item(0, 0, 1), new P_SleepData.Item(0, 0, 2),
				new P_SleepData.Item(23 * 60 + 59, 0, 3));
		parser.parse(5, 3, new P_SleepData(new P_Header32_1_6_4_5_16(0, 25, 3, 14), items).toBytes());
		List<SleepData> sleep = PrivateDbHelper.getInstance().queryList(SleepData.class, null);
		assertEquals(2, sleep.size());
		assertEquals(DAY, sleep.get(0).getDate());
		// Mode 2 is the third field of the second minute-0 item, and 23 * 60 + 59 is the last
		// item's first field.
		assertEquals(2, sleep.get(0).getMode());
		assertEquals(23 * 60 + 59, sleep.get(1).getMinutes());

		// A sleep-setting item's first field becomes minutes (1380) and its third field becomes
		// the mode (1).
		parser.parse(5, 5, new P_SleepSetting(new P_Header32_1_6_4_5_16(0, 25, 3, 14),
				Arrays.asList(new P_SleepSetting.Item(1380, 0, 1))).toBytes());
		List<SleepSetting> settings = PrivateDbHelper.getInstance().queryList(SleepSetting.class, null);
		assertEquals(1, settings.size());
		assertEquals(DAY, settings.get(0).getDate());
		assertEquals(1380, settings.get(0).getMinutes());
		assertEquals(1, settings.get(0).getMode());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void alarmListIsCutIntoFiveByteAlarms() {
		// Collects every object that arrives for message 210.
		final List<Object> got = new ArrayList<>();
		MessageDispatcher.addListener(210, new MessageDispatcher.MessageListener() {
			@Override
			public void onMessage(int message, Object obj) {
				got.add(obj);
			}
		});
		AlarmInfo a = AlarmInfoTest.alarm(1, 7, 30, 0x7F);
		AlarmInfo b = AlarmInfoTest.alarm(2, 22, 5, 0x01);
		// Two 5-byte alarms laid end to end; the parser must cut the 10 bytes back into them in
		// order.
		byte[] value = new byte[10];
		System.arraycopy(a.toBytes(), 0, value, 0, 5);
		System.arraycopy(b.toBytes(), 0, value, 5, 5);
		parser.parse(2, 4, value);
		// The message is delivered through the main looper, so the looper must run before got is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		List<AlarmInfo> list = (List<AlarmInfo>) got.get(0);
		assertEquals(2, list.size());
		// Both equals and equalsValue must hold for each parsed alarm.
		assertTrue(a.equals(list.get(0)) && a.equalsValue(list.get(0)));
		assertTrue(b.equals(list.get(1)) && b.equalsValue(list.get(1)));
	}
}
