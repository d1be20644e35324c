/*
 * Drives the ring app from its login screen through the splash to the main tabs, and gives the
 * other ring tests static helpers that reach and probe those screens. The helpers chain: noon
 * fixes the default time zone, signIn resets the shared SpUtils.sp preferences object and submits
 * the phone number, and logIn starts the services and lets three seconds pass so the splash hands
 * over to MainActivity. tab, page, pickDate, action, resName and loginFlag then read or tap what
 * is shown; page and tab take the same index, 0 for the first tab.
 */
package com.midaza.ring.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midaza.abc.data.BaseSharedPreference;
import com.midaza.abc.data.db.Condition;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.utils.DateUtils;
import com.midaza.host.Host;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.db.PublicDbHelper;
import com.midaza.ring.data.model.SportsData;
import com.midaza.ring.data.model.User;
import com.midaza.ring.data.sp.SpUtils;
import com.midaza.ring.yadi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** R1 log in, R2 splash, R3 main tabs; the helpers here take the other ring tests to a screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Entered by signIn and used by other tests as the id of the stored User row.
	 */
	public static final String PHONE = "13800000000";

	/** Local time becomes 12:xx, so the screens' "now" (today, minutes of the day) is fixed. */
	public static void noon() {
		// The offset is 12 minus the current UTC hour, so at 15:xx UTC it is -3 and local time in
		// GMT-03:00 reads 12:xx; UTC hours 0 to 23 give offsets from +12 down to -11, and the
		// minutes stay as they are.
		int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// %+03d always writes a sign and two digits, so -3 becomes GMT-03:00; setDefault changes
		// the zone for the whole JVM, not only for this call's caller.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** Types the phone on the login screen and taps 登录; returns the login screen. */
	public static LoginActivity signIn() {
		// Runs before the login screen opens, so every date it or later screens derive comes from
		// the fixed noon.
		noon();
		// As in a new process: the app's preferences object opens this run's file.
		SpUtils.sp = new BaseSharedPreference("ring.sp");
		LoginActivity login = Host.open(LoginActivity.class);
		((EditText) login.findViewById(R.id.editText)).setText(PHONE);
		// With a phone entered, this click stores the user, sets the login flag and starts the
		// splash, as logInStoresTheUserAndOpensTheSplash checks; callers hand the returned screen
		// to Host.next to reach that splash.
		login.findViewById(R.id.button).performClick();
		return login;
	}

	/** Logs in and waits out the splash, as a user does. */
	public static MainActivity logIn() {
		Activity splash = Host.next(signIn());
		// Services start before the clock advances, the same order
		// splashDropsOldRowsAndOpensMainAfterThreeSeconds follows.
		Host.startServices();
		// Three seconds of main-looper time is the splash delay after which it starts
		// MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return (MainActivity) Host.next(splash);
	}

	/**
	 * Taps the i-th child of the tab layout and runs 100 ms of main-looper time, after which the
	 * pager has scrolled to page i, as mainShowsFiveTabsAndATapSwitchesPage checks.
	 */
	public static void tab(MainActivity main, int i) {
		((ViewGroup) main.getTabLayout()).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The view with the id on the given page of the main screen. */
	public static <T extends View> T page(MainActivity main, int i, int id) {
		// Reads MainActivity's private mFragments list by reflection; its index matches the tab
		// index, and the id is looked up in the fragment's current view on each call.
		List<Fragment> pages = ReflectionHelpers.getField(main, "mFragments");
		return pages.get(i).getView().findViewById(id);
	}

	/** Picks the date in the date picker shown last. */
	public static void pickDate(int y, int m, int d) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Callers count months from 1 and DatePickerDialog from 0, so pickDate(y, 3, d) sets index
		// 2, March.
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the OK click lets the screen apply the date before the caller reads its
		// views.
		Host.idle();
	}

	/** The right action icon of the screen's title bar. */
	public static View action(BaseActivity activity) {
		// Child 2 of the title bar is taken as the action container and its last child as the
		// rightmost action; the tag check makes a changed layout fail here instead of tapping some
		// other view.
		ViewGroup bar = (ViewGroup) activity.getBaseTitle().getChildAt(2);
		View view = bar.getChildAt(bar.getChildCount() - 1);
		assertTrue(view.getTag() instanceof BaseTitle.BaseAction);
		return view;
	}

	/**
	 * Maps the ImageView's drawable back to the resource it was created from, through the
	 * Robolectric shadow, so tests can compare entry names such as ic_logo_yadi.
	 */
	public static String resName(ImageView view) {
		return RuntimeEnvironment.getApplication().getResources()
				.getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	public static boolean loginFlag() {
		// Reads is_login straight from the ring.sp file that SpUtils.sp is opened on, with false
		// when the key is absent.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ring.sp", 0).getBoolean("is_login", false);
	}

	@Test
	public void logInStoresTheUserAndOpensTheSplash() {
		// No noon or signIn here: this test drives the login screen itself, so it only resets the
		// preferences object.
		SpUtils.sp = new BaseSharedPreference("ring.sp");
		LoginActivity login = Host.open(LoginActivity.class);
		login.findViewById(R.id.button).performClick();
		// Both buttons are first tapped with the phone field empty: the first refuses with a
		// toast, the second only shows a toast, and neither starts an activity.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.button2).performClick();
		assertEquals("目前只支持单机模式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		((EditText) login.findViewById(R.id.editText)).setText(PHONE);
		login.findViewById(R.id.button).performClick();
		// The user row is keyed by the phone number in the public database and gets defaults:
		// nickname 游客 and a 1000-step target.
		User user = PublicDbHelper.getInstance().query(User.class, new Condition().equal("id", PHONE));
		assertEquals("游客", user.getNickname());
		assertEquals(1000, user.getTargetStep());
		assertTrue(loginFlag());
		assertTrue(login.isFinishing());
		assertTrue(Host.next(login) instanceof UserLoginedActivity);
	}

	@Test
	public void splashDropsOldRowsAndOpensMainAfterThreeSeconds() {
		LoginActivity login = signIn();
		// Two rows dated four and two months before today; each step count is the negated month
		// offset, 4 or 2, so the surviving row tells which one was kept.
		for (int months : new int[]{-4, -2}) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(DateUtils.getCurrYmd());
			cal.add(Calendar.MONTH, months);
			SportsData data = new SportsData();
			data.setDate(cal.getTimeInMillis());
			data.setStep(-months);
			PrivateDbHelper.getInstance().insert(data);
		}
		// The rows exist before the splash is created; opening it removes the four-month-old row
		// and keeps the two-month-old one, so the cutoff falls between the two.
		Activity splash = Host.next(login);
		assertEquals(1, PrivateDbHelper.getInstance().queryList(SportsData.class, null).size());
		assertEquals(2, PrivateDbHelper.getInstance().queryList(SportsData.class, null).get(0).getStep());
		// Back is ignored on the splash: the activity does not start finishing.
		splash.onBackPressed();
		assertFalse(splash.isFinishing());

		Host.startServices();
		// peek leaves the started-activity queue untouched, so Host.next can still take the
		// MainActivity intent afterwards.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Host.next(splash) instanceof MainActivity);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainShowsFiveTabsAndATapSwitchesPage() {
		MainActivity main = logIn();
		ViewGroup tabs = (ViewGroup) main.getTabLayout();
		String[] names = {"首页", "运动", "睡眠", "设置", "我"};
		assertEquals(5, tabs.getChildCount());
		for (int i = 0; i < 5; i++) {
			// Each tab keeps its selected look in child 1, an icon at 0 and a label at 1; the
			// icon's name carries the tab index, e.g. ic_main_tab_02_selected_yadi for tab 2.
			ViewGroup selected = (ViewGroup) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1);
			assertEquals(names[i], ((TextView) selected.getChildAt(1)).getText().toString());
			assertEquals("ic_main_tab_0" + i + "_selected_yadi", resName((ImageView) selected.getChildAt(0)));
		}
		tab(main, 2);
		assertEquals(2, main.getViewPager().getCurrentItem());
		// A settled pager scrolls by whole widths, so page 2 sits at twice the pager width.
		assertEquals(2 * main.getViewPager().getWidth(), main.getViewPager().getScrollX());
		// Selection is shown by the selected layer's alpha: 1 on the tapped tab and 0 on the one
		// left.
		assertEquals(1f, ((ViewGroup) tabs.getChildAt(2)).getChildAt(1).getAlpha(), 0);
		assertEquals(0f, ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).getAlpha(), 0);
	}
}
