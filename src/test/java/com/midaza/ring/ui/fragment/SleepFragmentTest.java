/*
 * Checks how SleepFragment.SleepDataSet.get builds one day's sleep window from the SleepSetting
 * and SleepData rows that the TabsTest helpers insert. Setting mode 1 opens the window and 0
 * closes it; when the day before ends with an open setting the window starts there, otherwise at
 * 0:00, and without a closing setting it ends at 8:00. Each record lasts from its minute to the
 * next record or the window's end, mode 1 counting as deep sleep and mode 2 as shallow.
 */
package com.midaza.ring.ui.fragment;

import static com.midaza.ring.ui.fragment.TabsTest.setting;
import static com.midaza.ring.ui.fragment.TabsTest.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.midaza.abc.utils.DateUtils;
import com.midaza.ring.ui.activity.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SleepDataSet: which settings open and close a day's sleep window, and minutes across midnight. */
@RunWith(RobolectricTestRunner.class)
public class SleepFragmentTest {

	@Test
	public void windowsStartTheDayBeforeOrAtMidnight() {
		LoginActivityTest.signIn();
		long day = DateUtils.ymd2long(2024, 6, 20), before = day - 86400000L;
		setting(before, 23 * 60, 1);
		sleep(before, 23 * 60, 2);
		sleep(before, 23 * 60 + 30, 1);
		sleep(day, 60, 3);
		sleep(day, 7 * 60, 3);
		setting(day, 7 * 60, 0);
		SleepFragment.SleepDataSet set = SleepFragment.SleepDataSet.get(day);
		assertEquals(4, set.sleepDataList.size());
		assertEquals(23 * 60, set.startMinutes);
		assertEquals(7 * 60, set.endMinutes);
		assertEquals(30, set.shallowSleepMinutes);
		assertEquals(90, set.deepSleepMinutes); // 23:30 to 1:00 of the next day

		// The day before ends with an exit, so the window runs from 0:00 to 8:00.
		day = DateUtils.ymd2long(2024, 6, 22);
		before = day - 86400000L;
		setting(before, 22 * 60, 1);
		setting(before, 23 * 60, 0);
		sleep(day, 100, 2);
		sleep(day, 500, 1);
		set = SleepFragment.SleepDataSet.get(day);
		assertNull(set.startSetting);
		assertEquals(0, set.startMinutes);
		assertEquals(8 * 60, set.endMinutes);
		assertEquals(1, set.sleepDataList.size());
		assertEquals(380, set.shallowSleepMinutes); // the last record counts to the window's end
	}
}
