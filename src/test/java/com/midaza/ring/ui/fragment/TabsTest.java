/*
 * Inserts sports, sleep and sleep-setting rows straight into the private database, logs in, and
 * reads the main screen's pages through LoginActivityTest.page, whose index is the tab index. Rows
 * carry a day start from ymd2long and, for sleep, minutes after that midnight; each page shows
 * another day after its awesomeTextView is tapped and pickDate answers the picker. The sleep and
 * setting helpers are shared with SleepFragmentTest, and the last test reaches the debug list from
 * a long press on the home page.
 */
package com.midaza.ring.ui.fragment;

import static com.midaza.ring.ui.activity.LoginActivityTest.PHONE;
import static com.midaza.ring.ui.activity.LoginActivityTest.action;
import static com.midaza.ring.ui.activity.LoginActivityTest.logIn;
import static com.midaza.ring.ui.activity.LoginActivityTest.page;
import static com.midaza.ring.ui.activity.LoginActivityTest.pickDate;
import static com.midaza.ring.ui.activity.LoginActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.utils.DateUtils;
import com.midaza.host.Host;
import com.midaza.ring.ble.DeviceScanActivity;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.db.PublicDbHelper;
import com.midaza.ring.data.model.SleepData;
import com.midaza.ring.data.model.SleepSetting;
import com.midaza.ring.data.model.SportsData;
import com.midaza.ring.data.model.User;
import com.midaza.ring.ui.activity.AboutActivity;
import com.midaza.ring.ui.activity.MainActivity;
import com.midaza.ring.ui.activity.MyAlarmActivity;
import com.midaza.ring.ui.activity.MyDeviceActivity;
import com.midaza.ring.ui.activity.MyRingActivity;
import com.midaza.ring.ui.activity.TestListActivity;
import com.midaza.ring.ui.activity.UserChangeActivity;
import com.midaza.ring.yadi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import lib.charting.data.BarData;
import lib.charting.data.BarEntry;


/** The main screen's tabs over stored rows: R4 home, R8 sports, R9 sleep, R10 setup, R11 mine, R18 debug list. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	static void sports(long date, int mode, int step, int distance, int calory) {
		SportsData data = new SportsData();
		data.setDate(date);
		data.setMode(mode);
		data.setStep(step);
		data.setDistance(distance);
		data.setCalory(calory);
		PrivateDbHelper.getInstance().insert(data);
	}

	/**
	 * Mode 1 counts as deep sleep, 2 as shallow and 3 as neither, as the sums checked in these
	 * tests show; minutes are after the date's midnight.
	 */
	static void sleep(long date, int minutes, int mode) {
		SleepData data = new SleepData();
		data.setDate(date);
		data.setMinutes(minutes);
		data.setMode(mode);
		PrivateDbHelper.getInstance().insert(data);
	}

	/**
	 * Mode 1 opens the day's sleep window and mode 0 closes it.
	 */
	static void setting(long date, int minutes, int mode) {
		SleepSetting setting = new SleepSetting();
		setting.setDate(date);
		setting.setMinutes(minutes);
		setting.setMode(mode);
		PrivateDbHelper.getInstance().insert(setting);
	}

	static String text(MainActivity main, int page, int id) {
		return ((TextView) page(main, page, id)).getText().toString();
	}

	@Test
	public void homeShowsThePickedDaysStepsAndSleepScore() {
		MainActivity main = logIn();
		long day = DateUtils.ymd2long(2024, 3, 10);
		// One 500-step sports row and three sleep records on the same day: 1:00 deep, 3:00 shallow
		// and 7:00 uncounted.
		sports(day, 1, 500, 0, 0);
		sleep(day, 60, 1);
		sleep(day, 180, 2);
		sleep(day, 420, 3);

		page(main, 0, R.id.awesomeTextView).performClick();
		pickDate(2024, 3, 10);
		assertEquals("2024年3月10日", text(main, 0, R.id.tv_date));
		// The target comes from the stored user's 1000-step default.
		assertEquals("目标:1000步", text(main, 0, R.id.tv_target_step));
		assertEquals(500, (int) ReflectionHelpers.getField(page(main, 0, R.id.circleBar), "mStep"));
		// 120 deep and 240 shallow minutes: 10 * 120 / 360 + 10 * 240 / 360 / 2 = 6.67
		assertEquals("睡眠得分：6", text(main, 0, R.id.tv_sleep_score));
		assertEquals(6f, (float) ReflectionHelpers.getField(page(main, 0, R.id.ratingView), "mCurValue"), 0);

		// With no ring connected, the status text opens the device scan.
		page(main, 0, R.id.tv_status).performClick();
		assertEquals(DeviceScanActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// swiped off the pager and back: the new view shows today again and hears the ring's steps
		main.getViewPager().setOffscreenPageLimit(1);
		// With an offscreen limit of 1, going to tab 4 drops page 0's view and coming back builds
		// a new one, which shows today rather than the day picked above.
		tab(main, 4);
		tab(main, 0);
		assertEquals(DateUtils.long2Str(DateUtils.getCurrYmd(), "yyyy年M月d日"), text(main, 0, R.id.tv_date));
		sports(DateUtils.getCurrYmd(), 0, 700, 0, 0);
		// The rebuilt page shows the new 700-step row only after this dispatch and idle, so it
		// still receives the dispatcher's messages.
		MessageDispatcher.dispatch(205, null);
		Host.idle();
		assertEquals(700, (int) ReflectionHelpers.getField(page(main, 0, R.id.circleBar), "mStep"));
	}

	@Test
	public void sportsSumsThePickedDaysModes() {
		MainActivity main = logIn();
		long day = DateUtils.ymd2long(2024, 4, 10);
		sports(day, 0, 300, 200, 12000);
		sports(day, 2, 200, 300, 20000);
		tab(main, 1);
		page(main, 1, R.id.awesomeTextView).performClick();
		pickDate(2024, 4, 10);

		assertEquals("2024年4月10日", text(main, 1, R.id.tv_date));
		// Both rows sum to 500 steps, 50.0% of the 1000 target; only the mode 0 row's 300 steps
		// count as aerobic; 12000 + 20000 calory shows as 32.0卡, a division by 1000; distances add
		// to 500 m.
		assertEquals("完成目标：50.0%", text(main, 1, R.id.tv_target_percent));
		assertEquals("步数：500", text(main, 1, R.id.tv_step));
		assertEquals("有氧步数：300", text(main, 1, R.id.tv_step_aerobic));
		assertEquals("卡路里：32.0卡", text(main, 1, R.id.tv_calory));
		assertEquals("距离：500米", text(main, 1, R.id.tv_distance));
		ProgressBar steps = page(main, 1, R.id.pb_step);
		// The step bar's maximum is the target, so 500 steps fill half of it.
		assertEquals(1000, steps.getMax());
		assertEquals(500, steps.getProgress());
		ProgressBar distance = page(main, 1, R.id.pb_distance);
		assertEquals(800, distance.getMax());
		assertEquals(500, distance.getProgress());
	}

	@Test
	public void sleepShowsThePickedDaysWindow() {
		MainActivity main = logIn();
		long day = DateUtils.ymd2long(2024, 3, 12);
		// The settings open the window at 1:00 and close it at 7:00, so the records at 0:30 and
		// 7:30 fall outside it.
		setting(day, 60, 1);
		setting(day, 420, 0);
		sleep(day, 30, 1); // before the window
		sleep(day, 60, 2);
		sleep(day, 90, 1);
		sleep(day, 300, 3);
		sleep(day, 450, 1); // after the window
		tab(main, 2);
		page(main, 2, R.id.awesomeTextView).performClick();
		pickDate(2024, 3, 12);

		assertEquals("2024年3月12日", text(main, 2, R.id.tv_date));
		assertEquals("3-12 1:00~3-12 7:00", text(main, 2, R.id.tv_sleep_time));
		assertEquals("浅睡0h30′", text(main, 2, R.id.tv_shallow_sleep_duration));
		assertEquals("深睡3h30′", text(main, 2, R.id.tv_deep_sleep_duration));
		// Shallow 1:00 to 1:30 is 30 minutes and deep 1:30 to 5:00 is 210; the duration counts
		// only these two, 240 minutes.
		assertEquals("时长：4h", text(main, 2, R.id.tv_sleep_duration));
		// Same formula as the home page: 10 * 210 / 240 + 10 * 30 / 240 / 2 = 8.75 + 0.625 =
		// 9.375, shown as 9.
		assertEquals("得分：9分", text(main, 2, R.id.tv_sleep_score));
		// The chart's data sits in its private mData field; its entries follow the records, the
		// last being the mode 3 record's minutes.
		BarData bars = ReflectionHelpers.getField(page(main, 2, R.id.barChart), "mData");
		List<BarEntry> entries = bars.getDataSet().getEntries();
		assertEquals(120, entries.get(entries.size() - 1).getVal(), 0); // 5:00 to the window's end
	}

	@Test
	public void setupRowsOpenTheirScreensAndTheTargetDialogChecks() {
		MainActivity main = logIn();
		tab(main, 3);
		ListView sports = page(main, 3, R.id.listView);
		ListView other = page(main, 3, R.id.listView2);
		Class<?>[] screens = {MyRingActivity.class, MyDeviceActivity.class, MyAlarmActivity.class};
		for (int i = 0; i < 3; i++) {
			// Row 0 of the first list is the step target, so the screens start at row 1.
			sports.performItemClick(sports.getChildAt(i + 1), i + 1, i + 1);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// A null view is passed: only the position, 2, selects the about row.
		other.performItemClick(null, 2, 2);
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		sports.performItemClick(sports.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title carries the current target.
		assertEquals("请输入目标步数：1000", shadowOf(dialog).getTitle().toString());
		EditText et = (EditText) shadowOf(dialog).getView();
		// An empty entry is refused with a toast.
		et.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("请输入步数", ShadowToast.getTextOfLatestToast());

		// Without a ring the target is not sent: it stays, and the change is marked as pending.
		sports.performItemClick(sports.getChildAt(0), 0, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("3000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(1000, PublicDbHelper.getInstance().query(User.class, new Condition().equal("id", PHONE)).getTargetStep());
		assertTrue(main.getSharedPreferences("ring.sp", 0).getBoolean("step_target_changed", false));
	}

	@Test
	public void mineListsTheProfileAndEditOpensTheForm() {
		MainActivity main = logIn();
		tab(main, 4);
		ListView rows = page(main, 4, R.id.listView);
		// The adapter's items are the shown strings; phone, email and birthday are empty for the
		// default user, and sex defaults to 男.
		String[] expected = {"帐号：" + PHONE, "昵称：游客", "手机：", "邮箱：", "性别：男", "生日：", "身高：170.0 CM", "体重：60.0 KG"};
		assertEquals(expected.length, rows.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], rows.getItemAtPosition(i));
		}
		page(main, 4, R.id.tv_edit).performClick();
		assertEquals(UserChangeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void debugListsSampleSleepReachesTheSleepTab() {
		MainActivity main = logIn();
		// A mode 1 row of 800 steps, which the debug screen lists as 快走.
		sports(DateUtils.ymd2long(2024, 5, 1), 1, 800, 0, 0);
		// A long press on the home page's date button opens a menu whose item 1 is the debug list.
		page(main, 0, R.id.awesomeTextView).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("测试列表", shadowOf(menu).getItems()[1].toString());
		shadowOf(menu).clickOnItem(1);
		// Debug rows are tab-separated: the date without padding, the steps with 步, then the
		// mode's name.
		TestListActivity list = (TestListActivity) Host.next(main);
		assertTrue(Host.texts(list).contains("2024-5-1\t800步\t快走"));

		// Item 3 of the action menu generates sample sleep data; items 1 and then 2 switch the
		// list to sleep rows and retitle the screen.
		action(list).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 测试睡眠数据
		action(list).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 显示数据
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 睡眠数据
		Host.idle();
		assertEquals("睡眠数据", list.getBaseTitle().getTitleTextView().getText().toString());
		// A sample row for today at minute 504 in 浅睡眠 mode is among them.
		assertTrue(Host.texts(list).contains(DateUtils.long2Str(DateUtils.getCurrYmd(), "yyyy-M-d") + "\t504\t浅睡眠"));
		// Closing the debug screen leaves the main activity's sleep page to be read with the
		// sample data in place.
		list.finish();

		// The sample: entered sleep yesterday at 23:20, deep at 8:21 and 8:23, shallow otherwise.
		tab(main, 2);
		// 8:21 to 8:23 is the only deep span, two minutes, and the window starts at yesterday's
		// entry.
		assertEquals("深睡0h2′", text(main, 2, R.id.tv_deep_sleep_duration));
		String yesterday = DateUtils.long2Str(DateUtils.getCurrYmd() - 86400000L, "M-d");
		assertTrue(text(main, 2, R.id.tv_sleep_time).startsWith(yesterday + " 23:20~"));
	}
}
