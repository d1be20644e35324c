package com.midaza.ring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.host.Host;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.DeviceScanActivity;
import com.midaza.ring.ble.model.L2Packet;
import com.midaza.ring.ble.model.P_Header32_1_6_4_5_16;
import com.midaza.ring.ble.model.P_SleepData;
import com.midaza.ring.ble.model.P_SleepSetting;
import com.midaza.ring.ble.model.P_SportsData;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.model.AlarmInfo;
import com.midaza.ring.data.model.SleepData;
import com.midaza.ring.data.model.SleepSetting;
import com.midaza.ring.data.model.SportsData;
import com.midaza.ring.data.sp.SpUtils;
import com.midaza.ring.ui.activity.LoginActivity;
import com.midaza.ring.ui.activity.LoginActivityTest;
import com.midaza.ring.ui.activity.MainActivity;
import com.midaza.ring.ui.activity.MyAlarmActivity;
import com.midaza.ring.ui.dialog.RingBindRemindDialog;
import com.midaza.ring.yadi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ringdevice.FakeRing;
import ringdevice.ShadowRingGatt;

/** The jobs that talk to the ring, run through the screens with the ring's stand-in in range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRingGatt.class)
public class RingJobsTest {
	/**
	 * The phone number used for logging in, which the ring must record as its user after binding.
	 */
	static final String PHONE = "13800000000";
	FakeRing ring;
	MainActivity main;

	@Before
	public void setUp() {
		LoginActivityTest.noon(); // the pushed records lie an hour or two before now, on today
		Host.prepare();
		ring = FakeRing.install();
		SpUtils.sp.remove(SpUtils.STRING_LAST_CONN_DEVICE_ADDRESS); // the ring of an earlier test
	}

	@After
	public void tearDown() {
		// Host's lists are static, so every test must destroy what it opened before the next one
		// starts.
		Host.closeAll();
	}

	/** Logs in, lets the splash pass, chooses the ring in the scan list and binds it (R5, R6, R13). */
	void loginAndBind() {
		LoginActivity login = Host.open(LoginActivity.class);
		((EditText) login.findViewById(R.id.editText)).setText(PHONE);
		login.findViewById(R.id.button).performClick();
		Activity splash = Host.next(login);
		// Login starts the services; the 3 s pass lets the splash run its course and open
		// MainActivity.
		Host.startServices();
		Host.pass(3000);
		main = (MainActivity) Host.next(splash);
		for (Class<?> rows : new Class<?>[]{SportsData.class, SleepData.class, SleepSetting.class}) {
			// A date of at least 0 covers every stored row of these tables.
			PrivateDbHelper.getInstance().delete(rows, new Condition().thanAndEqual("date", 0)); // of an earlier test
		}
		// After a second, MainActivity, having no bound ring, opens the scan screen, and 600 ms
		// later the scan lists the ring.
		Host.pass(1000);
		DeviceScanActivity scan = (DeviceScanActivity) Host.next(main);
		Host.pass(600);
		assertTrue(Host.texts(scan).containsAll(Arrays.asList(FakeRing.NAME, FakeRing.ADDRESS)));
		scan.findViewById(R.id.tv_choose).performClick();
		Host.idle();
		// Choosing the ring closes the scan screen and brings up the bind reminder dialog, which
		// waits for the button on the ring.
		assertTrue(scan.isDestroyed());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RingBindRemindDialog && dialog.isShowing());
		// The press confirms the bind, which closes the dialog and adds the phone number to the
		// ring's users.
		ring.pressButton();
		Host.idle();
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertTrue(ring.users.contains(PHONE));
	}

	/** A closed scan screen's timer must not end the next scan; its rows pair and unpair (R6). */
	@Test
	public void scanOpenedAgainRunsItsOwnTimeAndPairs() {
		ring.inRange = false;
		// The first scan screen is closed at once. Its timer must not end the scan of the screen
		// opened 5 s later.
		Host.open(DeviceScanActivity.class).finish();
		Host.pass(5000);
		DeviceScanActivity scan = Host.open(DeviceScanActivity.class);
		// 11 s after the first screen opened, only the second screen's scan is still running, and
		// it finds the returning ring.
		Host.pass(6000); // the first screen's 10 s are over
		ring.comeBack();
		Host.pass(600);
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// A pairing request for a device the user did not choose arrives before any choice and is
		// left unconfirmed.
		pairingRequest(other);
		click(scan, "未配对");
		pairingRequest(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FakeRing.ADDRESS));
		// only the ring that the user chose to pair is confirmed
		assertNull(shadowOf(other).getPairingConfirmation());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FakeRing.ADDRESS)).getPairingConfirmation());
		assertTrue(Host.texts(scan).containsAll(Arrays.asList(FakeRing.NAME, "已配对")));
		click(scan, "已配对");
		assertTrue(Host.texts(scan).contains("未配对"));
	}

	static void pairingRequest(BluetoothDevice device) {
		// Sent as an ordered broadcast, as the system sends pairing requests. The idle lets the
		// receivers run.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device), null);
		Host.idle();
	}

	@Test
	public void bindsAndLogsInTheRing() {
		loginAndBind();
		assertTrue(Host.texts(main).contains("连接成功"));
		// "连接成功" is shown only briefly; 800 ms later the bar shows the real-time sync state.
		Host.pass(800);
		assertFalse(Host.texts(main).contains("连接成功"));
		assertTrue(Host.texts(main).contains("实时同步已打开"));
		assertTrue(ring.realTimeSync);
		assertTrue(ring.time != null);
	}

	@Test
	public void recordsOfTheRingShowOnTheTabs() {
		loginAndBind();
		Calendar now = Calendar.getInstance();
		// The packets take a two-digit year and a month counted from 1.
		int y = now.get(Calendar.YEAR) - 2000, m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		List<P_SportsData.Item> steps = new ArrayList<>();
		steps.add(new P_SportsData.Item(0, 1, 1234, 5, 56000, 789));
		// Each record is pushed with its type number and packet bytes. The 1234 and 789 of this
		// item show as the step and distance texts.
		ring.record(2, new P_SportsData(new P_SportsData.Header(0, y, m, d, 0), steps).toBytes());
		List<P_SleepSetting.Item> settings = new ArrayList<>();
		settings.add(new P_SleepSetting.Item(minutes - 90, 0, 1));
		ring.record(5, new P_SleepSetting(new P_Header32_1_6_4_5_16(0, y, m, d), settings).toBytes());
		List<P_SleepData.Item> sleep = new ArrayList<>();
		sleep.add(new P_SleepData.Item(minutes - 90, 0, 1));
		// The hour from 90 to 30 minutes before now, between the two items, shows as 深睡1h.
		sleep.add(new P_SleepData.Item(minutes - 30, 0, 2));
		ring.record(3, new P_SleepData(new P_Header32_1_6_4_5_16(0, y, m, d), sleep).toBytes());
		Host.pass(1000);
		click(main, "运动");
		List<String> texts = Host.texts(main);
		assertTrue(texts.contains("步数：1234"));
		assertTrue(texts.contains("距离：789米"));
		click(main, "睡眠");
		texts = Host.texts(main);
		assertTrue(texts.contains("深睡1h"));
	}

	@Test
	public void syncBarSwitchesTheRingsRealTimeSync() {
		loginAndBind();
		Host.pass(800);
		TextView bar = (TextView) main.findViewById(R.id.tv_real_time_sync);
		// Each click switches the ring's real-time sync, and the bar text follows the ring's new
		// state.
		bar.performClick();
		Host.idle();
		assertEquals("实时同步未打开", bar.getText().toString());
		assertFalse(ring.realTimeSync);
		bar.performClick();
		Host.idle();
		assertEquals("实时同步已打开", bar.getText().toString());
		assertTrue(ring.realTimeSync);
	}

	@Test
	public void targetReachesTheRing() {
		loginAndBind();
		click(main, "设置");
		click(main, "我的目标");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("5000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The target goes to the ring and into the stored user, and home shows it.
		assertEquals(5000, ring.target);
		assertEquals(5000, UserManager.getInstance().getUser().getTargetStep());
		click(main, "首页");
		assertTrue(Host.texts(main).contains("目标:5000步"));
	}

	@Test
	public void profileIsSentThenSaved() {
		loginAndBind();
		// The user is made female before editing, so the profile's sex comes from the stored user.
		UserManager.getInstance().getUser().setSex(2);
		click(main, "我");
		click(main, "编辑");
		Activity change = Host.next(main);
		EditText height = (EditText) change.findViewById(R.id.reg_height_edit);
		height.requestFocus();
		shadowOf(change).setCurrentFocus(height); // Robolectric keeps the focus apart
		height.setText("180");
		((EditText) change.findViewById(R.id.reg_weight_edit)).setText("70.5");
		((EditText) change.findViewById(R.id.reg_birthday_edit)).setText("1990-1-1");
		clickAction(change, android.R.drawable.ic_menu_save);
		Host.idle();
		// the stored female user stays female: no male bit
		assertArrayEquals(new byte[]{(byte) (Calendar.getInstance().get(Calendar.YEAR) - 1990), (byte) 180, 17, (byte) 0xA0},
				Arrays.copyOf(ring.profile, 4));
		assertEquals("女", UserManager.getInstance().getUser().getSexStr());
		assertTrue(change.isDestroyed());
		assertEquals(180f, UserManager.getInstance().getUser().getStature(), 0);
		assertEquals(70.5f, UserManager.getInstance().getUser().getWeight(), 0);
	}

	@Test
	public void antiLostLevelReachesTheRing() {
		loginAndBind();
		click(main, "设置");
		click(main, "我的设备");
		Activity device = Host.next(main);
		click(device, "设置防丢");
		// Choosing the third item sets anti-lost level 2 on the ring and in the preferences.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.idle();
		assertEquals(2, ring.antiLost);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, SpUtils.sp.getInt(SpUtils.INT_ANTI_LOST_LV, 0));
	}

	@Test
	public void alarmsAreReadFromTheRingAndSynced() {
		AlarmInfo alarm = new AlarmInfo();
		alarm.setHour(7);
		alarm.setMinute(30);
		alarm.setDayFlags(0x7f);
		// The ring holds an alarm the app does not have, so opening the alarm screen asks whether
		// to sync.
		ring.alarms.add(alarm);
		loginAndBind();
		click(main, "设置");
		click(main, "我的闹钟");
		MyAlarmActivity alarms = (MyAlarmActivity) Host.next(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("闹钟已更改，是否同步到手环？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("闹钟同步成功", ShadowToast.getTextOfLatestToast());
		// After the sync is confirmed, the ring's alarm list ends empty.
		assertTrue(ring.alarms.isEmpty());
	}

	@Test
	public void unbindDisconnectsTheRing() {
		loginAndBind();
		click(main, "设置");
		click(main, "我的手环");
		Activity myRing = Host.next(main);
		click(myRing, "解除手环");
		// Unbinding drops the link and forgets the last address before the screen closes.
		// MainActivity shows the disconnect once it is visible again.
		assertFalse(ring.connected);
		assertNull(SpUtils.sp.getString(SpUtils.STRING_LAST_CONN_DEVICE_ADDRESS, null));
		myRing.finish();
		Host.idle();
		assertTrue(Host.texts(main).contains("蓝牙断开"));
	}

	@Test
	public void lostLinkBringsTheReconnectDialog() {
		loginAndBind();
		Calendar day = Calendar.getInstance();
		List<P_SportsData.Item> steps = new ArrayList<>();
		steps.add(new P_SportsData.Item(0, 0, 300, 1, 2000, 250));
		steps.add(new P_SportsData.Item(0, 2, 200, 1, 3000, 150));
		ring.record(2, new P_SportsData(new P_SportsData.Header(0, day.get(Calendar.YEAR) - 2000,
				day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0), steps).toBytes());
		day.add(Calendar.DATE, -2);
		ring.record(2, new P_SportsData(new P_SportsData.Header(0, day.get(Calendar.YEAR) - 2000,
				day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0), steps.subList(0, 1)).toBytes());
		Host.idle();
		// Home's circle shows today's sum, which the earlier day's record leaves
		assertEquals(500, (int) ReflectionHelpers.getField(main.findViewById(R.id.circleBar), "mStep"));
		assertTrue(BleService.isLogined());
		ring.leave();
		Host.idle();
		assertTrue(Host.texts(main).contains("蓝牙断开"));
		assertFalse(BleService.isLogined()); // the lost link ended the login
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ring.comeBack();
		// The ring's return is enough for a reconnect within 600 ms, with no user action, and the
		// dialog closes.
		Host.pass(600);
		assertFalse(dialog.isShowing());
		assertTrue(ring.connected);
		assertTrue(Host.texts(main).contains("连接成功"));
		// today's totals after the new login, summed over its modes: steps, distance, calories
		assertArrayEquals(new byte[]{0, 0, 1, (byte) 244, 0, 0, 1, (byte) 144, 0, 0, 19, (byte) 136}, ring.todayStatus);
		click(main, "运动");
		assertTrue(Host.texts(main).contains("步数：500"));
	}

	/** Without Bluetooth the service stops itself, and its end unregisters nothing it has not registered. */
	@Test
	public void serviceWithoutBluetoothStopsQuietly() {
		// The setting is static in the shadow, so the finally block restores it for the tests that
		// follow.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		try {
			ServiceController<BleService> service = Robolectric.buildService(BleService.class).create();
			assertEquals("蓝牙不可用", ShadowToast.getTextOfLatestToast());
			service.destroy();
		} finally {
			ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		}
	}

	@Test
	public void logoutStopsTheServiceAndReopensTheLogin() {
		loginAndBind();
		click(main, "设置");
		click(main, "我的手环");
		Activity myRing = Host.next(main);
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException carrying the status. The empty
		// checkPermission lets every other action, including restoring the old manager, go
		// through.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(myRing, "注销");
			// Reached only if logout returned without calling exit.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Run after the exit so that the finishing activities are destroyed.
		Host.idle();
		assertFalse(ring.connected);
		assertTrue(main.isDestroyed() && myRing.isDestroyed());
		assertNull(SpUtils.sp.getString(SpUtils.STRING_LAST_LOGINED_USER_ID, null));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Logout schedules an alarm whose pending intent reopens LoginActivity.
		Intent reopen = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), reopen.getComponent().getClassName());
	}

	@Test
	public void callsAndSmsReachTheRing() {
		loginAndBind();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing call reaches the ring as a reminder, prefixed 1, with the caller's number.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		Host.idle();
		assertEquals(Arrays.asList("1:10086"), ring.reminders);
		byte[] pdu = new BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
		// The SMS broadcast carries one PDU, and the ring receives a reminder prefixed 4 with its
		// sender.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}));
		Host.idle();
		assertEquals(Arrays.asList("1:10086", "4:+31641600986"), ring.reminders);
	}

	@Test
	public void bluetoothOffAsksToTurnOnAndOnSetsUpAgain() {
		loginAndBind();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is turned off and the ring lost before the state broadcast, as when the user
		// switches Bluetooth off.
		shadowOf(adapter).setEnabled(false);
		ring.leave();
		bluetooth(BluetoothAdapter.STATE_OFF);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("蓝牙未打开，是否打开蓝牙连接设备？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(adapter.isEnabled());
		ring.comeBack();
		bluetooth(BluetoothAdapter.STATE_ON);
		// The STATE_ON broadcast makes the app set up and reconnect by itself.
		assertTrue(ring.connected);
		assertTrue(Host.texts(main).contains("连接成功"));
	}

	static void bluetooth(int state) {
		// Sent the way the system reports the adapter's state. The idle lets receivers and dialogs
		// run.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		Host.idle();
	}

	/** Clicks the visible view showing the text: a list row, or the nearest clickable view. */
	static void click(Activity activity, String text) {
		List<View> found = new ArrayList<>();
		find(activity.getWindow().getDecorView(), text, found);
		for (View view : found) {
			// Climbs from the matching view until it reaches a row of an AdapterView or a
			// clickable view.
			while (view != null && !(view.getParent() instanceof AdapterView) && !view.isClickable()) {
				view = view.getParent() instanceof View ? (View) view.getParent() : null;
			}
			// A row is clicked through its list with its position and id, because the list's item
			// listener does not react to the row's own performClick.
			if (view != null && view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else if (view != null) {
				view.performClick();
			} else {
				// A match with neither a clickable ancestor nor a list row is skipped, and the
				// next match is tried.
				continue;
			}
			Host.idle();
			// Only the first usable match is clicked, and the idle lets the click's effects, such
			// as opened or finished screens, take place.
			return;
		}
		throw new AssertionError("nothing to click: " + text);
	}

	/** The visible views that show the text, are of the class, or are the title action with the icon. */
	static void find(View view, Object what, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The ternary binds looser than ||: a Class matches by instance only, and any other value
		// matches either a TextView's text or the drawable of a title action in the view's tag.
		if (what instanceof Class ? ((Class<?>) what).isInstance(view)
				: view instanceof TextView && what.equals(((TextView) view).getText().toString())
				|| view.getTag() instanceof BaseTitle.BaseAction && what.equals(((BaseTitle.BaseAction) view.getTag()).getDrawable())) {
			found.add(view);
		}
		// Children are searched even below a match, so nested matches are collected in tree order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), what, found);
		}
	}

	static View find(View view, Object what) {
		List<View> found = new ArrayList<>();
		find(view, what, found);
		// Fails with an index exception when nothing matches.
		return found.get(0);
	}

	static void clickAction(Activity activity, int drawable) {
		// The drawable id is boxed, so it matches a title action whose getDrawable() equals that
		// Integer.
		find(activity.getWindow().getDecorView(), drawable).performClick();
	}
}
