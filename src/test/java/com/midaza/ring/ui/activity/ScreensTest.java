/*
 * Checks four screens: the profile form, the my-ring menu, the about screen and the register form.
 * The form is filled from the User row that signIn stores, takes the birthday from a date picker
 * and refuses to save without height, weight and birthday. The my-ring menu opens the device scan,
 * clears the saved device address, and on 注销 clears the login flag, stops BleService, schedules
 * LoginActivity through AlarmManager and then calls System.exit, which a temporary SecurityManager
 * turns into a SecurityException the test can catch.
 */
package com.midaza.ring.ui.activity;

import static com.midaza.ring.ui.activity.LoginActivityTest.PHONE;
import static com.midaza.ring.ui.activity.LoginActivityTest.action;
import static com.midaza.ring.ui.activity.LoginActivityTest.loginFlag;
import static com.midaza.ring.ui.activity.LoginActivityTest.pickDate;
import static com.midaza.ring.ui.activity.LoginActivityTest.resName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.host.Host;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.DeviceScanActivity;
import com.midaza.ring.data.sp.SpUtils;
import com.midaza.ring.yadi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;

/** R12 profile form, R13 my ring menu, R16 about, R17 register. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static String text(UserChangeActivity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void profileFormShowsTheUserAndNeedsHeightWeightBirthday() {
		LoginActivityTest.signIn();
		UserChangeActivity form = Host.open(UserChangeActivity.class);
		assertEquals(PHONE, text(form, R.id.reg_user_edit));
		assertEquals("游客", text(form, R.id.reg_nick_edit));
		// Defaults from the stored user, shown with one decimal place; the birthday starts empty.
		assertEquals("170.0", text(form, R.id.reg_height_edit));
		assertEquals("60.0", text(form, R.id.reg_weight_edit));
		assertEquals("", text(form, R.id.reg_birthday_edit));
		// Robolectric leaves the activity's current focus to the host: the field that has it.
		shadowOf(form).setCurrentFocus(form.getWindow().getDecorView().findFocus());

		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP at (5, 5) is sent, with equal down and event times; it is enough for
		// the birthday field to open the date picker that pickDate then drives.
		form.findViewById(R.id.reg_birthday_edit).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		pickDate(1990, 3, 5);
		// The picked date is written as year-month-day without zero padding.
		assertEquals("1990-3-5", text(form, R.id.reg_birthday_edit));
		((EditText) form.findViewById(R.id.reg_height_edit)).setText("");
		action(form).performClick();
		assertEquals("请输入身高体重生日", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void myRingBindsUnbindsAndLogsOut() {
		// logIn rather than signIn, so the services are running when 注销 is later expected to stop
		// BleService.
		LoginActivityTest.logIn();
		MyRingActivity screen = Host.open(MyRingActivity.class);
		assertEquals(Arrays.asList("我的手环", "绑定手环", "解除手环", "注销"), Host.texts(screen));
		ListView list = ((PullableListView) screen.getContentLayout().getChildAt(0)).getListView();
		int top = list.getHeaderViewsCount();

		// Positions are counted after the header rows, so top is the first menu row, 绑定手环.
		list.performItemClick(list.getChildAt(top), top, top);
		assertEquals(DeviceScanActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// A saved device address gives 解除手环 something to clear.
		SpUtils.sp.put(SpUtils.STRING_LAST_CONN_DEVICE_ADDRESS, "00:11:22:33:44:55");
		list.performItemClick(list.getChildAt(top + 1), top + 1, top + 1);
		assertNull(SpUtils.sp.getString(SpUtils.STRING_LAST_CONN_DEVICE_ADDRESS, null));

		// 注销 ends the process after asking the system to reopen the login screen.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns the exit into an exception thrown out of performItemClick, so the test
				// survives it.
				throw new SecurityException("exit");
			}
		});
		try {
			list.performItemClick(list.getChildAt(top + 2), top + 2, top + 2);
			// Reaching here means the click returned without trying to exit.
			fail();
		} catch (SecurityException e) {
			assertEquals("exit", e.getMessage());
		} finally {
			// Removed in finally so the manager never outlives this test, even when an assertion
			// fails.
			System.setSecurityManager(null);
		}
		assertFalse(loginFlag());
		assertTrue(screen.isFinishing());
		assertEquals(BleService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
		// The reopen request is the next scheduled alarm; its PendingIntent's saved intent targets
		// LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTitleAndLogo() {
		AboutActivity about = Host.open(AboutActivity.class);
		assertEquals("关于我们", about.getBaseTitle().getTitleTextView().getText().toString());
		assertEquals("ic_logo_yadi", resName((ImageView) about.findViewById(R.id.iv_logo)));
	}

	@Test
	public void registerShowsItsForm() {
		RegisterActivity register = Host.open(RegisterActivity.class);
		assertEquals(Arrays.asList("注册", "(手机号)", "(验证码)", "获取验证码", "下一步"), Host.texts(register));
	}
}
