/*
 * Walks the alarm screen as a user would: eight alarms are added through the title action and a
 * time picker, a ninth is refused, and reopening the screen lists them by time. The first row is
 * then edited, switched off, given repeat days and deleted, and after each step both the row's
 * views and the AlarmInfo row re-read from the private database are checked.
 */
package com.midaza.ring.ui.activity;

import static com.midaza.ring.ui.activity.LoginActivityTest.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.host.Host;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.model.AlarmInfo;
import com.midaza.ring.yadi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** R15 alarms kept locally: add (at most 8), sorted on open, edit, switch, repeat, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyAlarmActivityTest {

	static void setTime(int hour, int minute) {
		// Works like pickDate for times: the latest dialog must be a TimePickerDialog, and the OK
		// click is followed by idling so the row and database are updated before the caller reads
		// them.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	static AlarmInfo stored(int id) {
		// Queries the database afresh by id, so assertions see what was saved rather than the
		// adapter's object.
		return PrivateDbHelper.getInstance().query(AlarmInfo.class, new Condition().equal("id", id));
	}

	@Test
	public void alarmsAreAddedSortedEditedAndDeleted() {
		LoginActivityTest.signIn();
		MyAlarmActivity screen = Host.open(MyAlarmActivity.class);
		// Entered out of order so the sort on reopening is visible: 6:0, 7:5 and 8:30 must come
		// first.
		int[][] times = {{9, 0}, {7, 5}, {8, 30}, {6, 0}, {10, 0}, {11, 0}, {12, 0}, {13, 0}};
		for (int[] time : times) {
			action(screen).performClick();
			setTime(time[0], time[1]);
		}
		// The ninth tap must only toast: the latest dialog stays the one from the eighth alarm.
		Dialog last = ShadowDialog.getLatestDialog();
		action(screen).performClick();
		assertEquals("最多可设置8个闹钟!", ShadowToast.getTextOfLatestToast());
		assertSame(last, ShadowDialog.getLatestDialog());
		assertEquals(8, PrivateDbHelper.getInstance().queryList(AlarmInfo.class, null).size());

		screen = Host.open(MyAlarmActivity.class);
		ListView list = ((PullableListView) screen.getContentLayout().getChildAt(0)).getListView();
		// Header rows come before the alarms, so alarm i is child top + i; times show minutes
		// unpadded, as 7:5.
		int top = list.getHeaderViewsCount();
		String[] sorted = {"6:0", "7:5", "8:30"};
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(sorted[i], ((TextView) list.getChildAt(top + i).findViewById(R.id.tv_time)).getText().toString());
		}
		View row = list.getChildAt(top);
		// The id of the 6:00 alarm, used to re-read it after each change.
		int id = ((AlarmInfo) list.getItemAtPosition(top)).getId();

		row.findViewById(R.id.tv_time).performClick();
		setTime(5, 45);
		assertEquals("5:45", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertEquals(45, stored(id).getMinute());

		TextView toggle = row.findViewById(R.id.awesomeTextView);
		String on = toggle.getText().toString();
		toggle.performClick();
		assertEquals(AlarmInfo.STATUS_INVALID, stored(id).getLocalStatus());
		assertNotEquals(on, toggle.getText().toString());

		row.findViewById(R.id.ll_bottom).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_repeat).getVisibility());
		// Tapping tv_1 and tv_3 selects 周一 and 周三; the value text puts a space before each day,
		// and isRepeat(3) is true in the stored row.
		row.findViewById(R.id.tv_1).performClick();
		row.findViewById(R.id.tv_3).performClick();
		assertEquals(" 周一 周三", ((TextView) row.findViewById(R.id.tv_repeat_value)).getText().toString());
		assertTrue(stored(id).isRepeat(3));

		row.findViewById(R.id.iv_delete).performClick();
		// Deleting removes the row from the adapter and from the database alike, leaving seven.
		assertEquals(7, list.getAdapter().getCount() - top);
		assertEquals(7, PrivateDbHelper.getInstance().queryList(AlarmInfo.class, null).size());
	}
}
