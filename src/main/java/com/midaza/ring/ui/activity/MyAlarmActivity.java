/*
 * Lists the alarms stored in the local database, lets the user add, edit, toggle and delete them,
 * and keeps them in step with the ring. On creation it asks the ring for its alarm list, and
 * onMessage compares the reply with the local enabled alarms. If they differ, showSyncDialog
 * offers to write the local list to the ring. finish repeats that check and only closes the screen
 * after the user answers the dialog. Each row's clicks go through one ItemListener bound to that
 * row's holder and alarm, and every edit is written to the database first.
 */
package com.midaza.ring.ui.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseListActivity;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.adapter.HoldViewAdapter;
import com.midaza.abc.ui.dialog.DialogShower;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.abc.utils.DateUtils;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.abc.utils.ShapeUtils;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.base.AwesomeTextView;
import com.midaza.ring.PkgManager;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.Message;
import com.midaza.ring.ble.protocol.Protocol;
import com.midaza.ring.ble.protocol.RequestData;
import com.midaza.ring.ble.utils.RingReceiver;
import com.midaza.ring.ble.utils.Utils;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.model.AlarmInfo;
import com.midaza.ring.yadi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyAlarmActivity extends BaseListActivity<AlarmInfo> implements MessageDispatcher.MessageListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RingBaseActivity.setBaseTitle(this);

		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mListView.setDividerHeight(DimensionUtils.getPixelFromDp(10));
		int p = DimensionUtils.getPixelFromDp(10);
		mListView.setPadding(p, p, p, p);
		// Rows are ordered by time of day, because sorting by "hour,minute" puts 7:05 before 7:30.
		List<AlarmInfo> list = PrivateDbHelper.getInstance().queryList(AlarmInfo.class, new Condition().orderBy("hour,minute"));
		mAdapter.replaceAll(list);
		
		// 获取手环闹钟
		if(BleService.request(RequestData.getAlarmList())) {
			MessageDispatcher.addListener(Message.CMD_ALARM_LIST, this);
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageDispatcher.removeListener(Message.CMD_ALARM_LIST, this);
	}
	
	/**
	 * Set once the ring's list has arrived; until then there is nothing to compare against, so
	 * finish closes at once.
	 */
	boolean mGetedAlarmList;
	/**
	 * The ring's last known alarms. After a successful sync it is replaced by the list that was
	 * sent, so a later comparison in finish sees no difference.
	 */
	List<AlarmInfo> mRingAlarmList;
	@Override
	public void finish() {
		// 当闹钟有改变时，退出同步提示
		if(mGetedAlarmList) {
			List<AlarmInfo> localList = PrivateDbHelper.getInstance().queryList(AlarmInfo.class, 
					new Condition().equal("localStatus", AlarmInfo.STATUS_VALID));
			// The return below delays closing until the dialog is answered. Both runnables call
			// the superclass finish, so the screen closes after Cancel and also after a sync
			// reply, whether or not the sync succeeded.
			if(AlarmInfo.isDifferent(mRingAlarmList, localList)) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						MyAlarmActivity.super.finish();
					}
				};
				showSyncDialog(localList, runnable, runnable);
				return;
			}
		}
		super.finish();
	}
	
	@Override
	public void onMessage(int what, Object arg) {
		if(what == Message.CMD_ALARM_LIST){
			mGetedAlarmList = true;
			List<AlarmInfo> localList = PrivateDbHelper.getInstance().queryList(AlarmInfo.class, 
					new Condition().equal("localStatus", AlarmInfo.STATUS_VALID));
			// The message payload is taken to be the ring's alarm list. It becomes the baseline
			// for the check in finish.
			mRingAlarmList = (List<AlarmInfo>) arg;
			if(AlarmInfo.isDifferent(mRingAlarmList, localList)) {
				showSyncDialog(localList, null, null);
			}
		}
	}

	@Override
	protected BaseTitle.BaseTitleParams getBaseTitleParams() {
		return new BaseTitle.BaseTitleParams(getDefaultHomeAction(), "我的闹钟")
				.setAction(new BaseTitle.BaseAction() {
					@Override
					public int getDrawable() {
						return android.R.drawable.ic_input_add;
					}

					@Override
					public void doAction(View v) {
						addAlarm();
					}
				});
	}

	/**
	 * Builds the dialog on the current top activity and shows nothing if there is none. Cancel
	 * runs cancelRunnable. Sync shows a progress dialog the user cannot dismiss, sends syncList
	 * and waits for the ack. The ack closes the progress dialog, runs syncedRunnalbe, and on
	 * success records syncList as the ring's list. Either runnable may be null.
	 */
	void showSyncDialog(final List<AlarmInfo> syncList, 
			final Runnable cancelRunnable, final Runnable syncedRunnalbe) {
		final BaseActivity activity = BaseActivity.getTopActivity();
		if(activity != null) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) { // 取消
						if(cancelRunnable != null) cancelRunnable.run();
					} else if (which == DialogInterface.BUTTON_POSITIVE) { // 同步
						final AlertDialog syncDialog = DialogShower.show(new DialogShower.DialogParams(activity).setMessage("同步中"));
						syncDialog.setCancelable(false);
						BleService.request(RequestData.setAlarm(syncList).setAckListener(new RingReceiver.AckListener() {
							@Override
							public void onAck(boolean success) {
								syncDialog.dismiss();
								if(syncedRunnalbe != null) syncedRunnalbe.run();
								if(success) {
									mRingAlarmList = syncList;
									ToastUtils.showToast("闹钟同步成功");
								} else {
									ToastUtils.showToast("闹钟同步失败");
								}
							}
						}));
					}
				}
			};
			DialogShower.show(new DialogShower.DialogParams(activity).setTitle("提示")
					.setMessage("闹钟已更改，是否同步到手环？")
					.setButton("取消", "同步", onClickListener));
		}
	}

	@Override
	protected HoldViewAdapter.ViewHolder<AlarmInfo> onCreateViewHolder() {
		return new AlarmViewHolder();
	}

	class AlarmViewHolder implements HoldViewAdapter.ViewHolder<AlarmInfo> {

		@ViewInject(id = R.id.awesomeTextView)
		AwesomeTextView awesomeTextView;
		@ViewInject(id = R.id.tv_time)
		TextView tv_time;
		@ViewInject(id = R.id.tv_repeat_value)
		TextView tv_repeat_value;
		@ViewInject(id = R.id.ll_repeat)
		LinearLayout ll_repeat;
		@ViewInject(id = R.id.checkBox)
		CheckBox cb_repeat;
		@ViewInject(id = R.id.tv_1)
		TextView tv_1;
		@ViewInject(id = R.id.tv_2)
		TextView tv_2;
		@ViewInject(id = R.id.tv_3)
		TextView tv_3;
		@ViewInject(id = R.id.tv_4)
		TextView tv_4;
		@ViewInject(id = R.id.tv_5)
		TextView tv_5;
		@ViewInject(id = R.id.tv_6)
		TextView tv_6;
		@ViewInject(id = R.id.tv_7)
		TextView tv_7;

		@Override
		public View createView(int position, ViewGroup parent) {
			// Field injection needs the inflated view, so the click listeners are attached only
			// after inject.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_alarm_item, null);
			ViewInjecter.inject(this, view);

			tv_time.setOnClickListener(itemListener);
			awesomeTextView.setOnClickListener(itemListener);
			// The checkbox only shows whether any repeat day is set; users change the days through
			// the seven day views.
			cb_repeat.setEnabled(false);

			view.findViewById(R.id.ll_bottom).setOnClickListener(itemListener);
			view.findViewById(R.id.iv_delete).setOnClickListener(itemListener);

			// Tags 1 to 7 let the shared click handler find which weekday was tapped.
			setWeekTv(tv_1, 1);
			setWeekTv(tv_2, 2);
			setWeekTv(tv_3, 3);
			setWeekTv(tv_4, 4);
			setWeekTv(tv_5, 5);
			setWeekTv(tv_6, 6);
			setWeekTv(tv_7, 7);

			view.setBackground(ShapeUtils.getShape(new ShapeUtils.ShapeParams()
				.setStrokeColor(Color.parseColor("#cccccc")).setStrokeWidth(2)
				.setCorner(DimensionUtils.getPixelFromDp(5))
				.setBgColor(Color.WHITE)));
			return view;
		}

		void setWeekTv(TextView tv, int week) {
			tv.setOnClickListener(itemListener);
			tv.setTextColor(colorStateList);
			tv.setTag(week);
		}

		void setSwitch(boolean open) {
			
		}
		
		@Override
		public void fillData(int position, AlarmInfo t) {
			// Points the holder's listener at the alarm now being bound, so clicks on a reused row
			// act on the right alarm.
			itemListener.setAlarmInfo(this, t);
			// Fields are not zero-padded, so 7:05 displays as "7:5".
			tv_time.setText(t.getHour() + ":" + t.getMinute());
			itemListener.onSwitchChanged(t.getLocalStatus() == AlarmInfo.STATUS_VALID);
			
			// Each bind collapses the repeat panel and shows the summary text instead.
			ll_repeat.setVisibility(View.GONE);
			cb_repeat.setChecked(t.getDayFlags() > 0);
			tv_1.setSelected(t.isRepeat(1));
			tv_2.setSelected(t.isRepeat(2));
			tv_3.setSelected(t.isRepeat(3));
			tv_4.setSelected(t.isRepeat(4));
			tv_5.setSelected(t.isRepeat(5));
			tv_6.setSelected(t.isRepeat(6));
			tv_7.setSelected(t.isRepeat(7));

			tv_repeat_value.setVisibility(View.VISIBLE);
			tv_repeat_value.setText(t.getRepeatValue());
		}
		
		/**
		 * One listener per holder; setAlarmInfo must run before any click, since onClick reads
		 * holder and info.
		 */
		ItemListener itemListener = new ItemListener();
		/**
		 * Selected day views are drawn green and unselected ones black.
		 */
		ColorStateList colorStateList = new ColorStateList(new int[][] {
			new int[] { android.R.attr.state_selected },
			new int[] { -android.R.attr.state_selected } }, 
			new int[] { Color.GREEN,Color.BLACK });
	}
	
	class ItemListener implements View.OnClickListener {
		
		AlarmViewHolder holder;
		AlarmInfo info;
		
		void setAlarmInfo(AlarmViewHolder holder, AlarmInfo info) {
			this.holder = holder;
			this.info = info;
		}
		
		void onSwitchChanged(boolean open) {
			holder.awesomeTextView.setIcon(open ? "fa_toggle_on" : "fa_toggle_off");
			// A non-null tag marks the toggle as on; onClick reads this tag to learn the current
			// state.
			holder.awesomeTextView.setTag(open ? Integer.valueOf(1) : null);
			if(open) { // 开
				holder.awesomeTextView.setTextColor(PkgManager.getInstance().getThemeColor());
			} else {
				holder.awesomeTextView.setTextColor(Color.GRAY);
			}
		}
		
		@Override
		public void onClick(View v) {
			if (v == holder.awesomeTextView) {
				Object tag = v.getTag();
				boolean isChecked = (tag != null);
				// localStatus 0 means on, so turning an enabled alarm off stores 1
				info.setLocalStatus(isChecked ? AlarmInfo.STATUS_INVALID : AlarmInfo.STATUS_VALID);
				// 只保存
				if(PrivateDbHelper.getInstance().replace(info, null)) {
					onSwitchChanged(!isChecked);
				} else {
					info.setLocalStatus(isChecked ? AlarmInfo.STATUS_VALID : AlarmInfo.STATUS_INVALID);
				}
				return;
			}
			
			switch (v.getId()) {
			case R.id.tv_time:
				TimePickerDialog dialog = new TimePickerDialog(MyAlarmActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						info.setHour(hourOfDay);
						info.setMinute(minute);
						PrivateDbHelper.getInstance().replace(info, null);
						holder.tv_time.setText(hourOfDay + ":" + minute);
					}

				}, info.getHour(), info.getMinute(), true) {
					@Override
					protected void onStop() {
					}
				};
				dialog.show();
				break;
			case R.id.tv_1:
			case R.id.tv_2:
			case R.id.tv_3:
			case R.id.tv_4:
			case R.id.tv_5:
			case R.id.tv_6:
			case R.id.tv_7:
				Object tag = v.getTag();
				if(tag != null && tag instanceof Integer) {
					int week = (Integer) tag;
					// The opposite of the view's current selection is stored. On a failed write
					// the old value is put back, and only a successful write flips the view. The
					// checkbox and summary are then refreshed from info either way.
					info.setRepeat(week, !v.isSelected());
					if (PrivateDbHelper.getInstance().replace(info, null)) {
						v.setSelected(!v.isSelected());
					} else {
						info.setRepeat(week, v.isSelected());
					}
					holder.cb_repeat.setChecked(info.getDayFlags() > 0);
					holder.tv_repeat_value.setText(info.getRepeatValue());
					
				}
				break;
			case R.id.ll_bottom:
				if(holder.ll_repeat.getVisibility() == View.VISIBLE) {
					holder.ll_repeat.setVisibility(View.GONE);
					holder.tv_repeat_value.setVisibility(View.VISIBLE);
				} else {
					holder.ll_repeat.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the summary's space while the day panel is
					// open.
					holder.tv_repeat_value.setVisibility(View.INVISIBLE);
				}
				break;
				
			case R.id.iv_delete:
				// The row leaves the list only if at least one database row with this id was
				// deleted.
				if (PrivateDbHelper.getInstance().delete(AlarmInfo.class, new Condition().equal("id", info.getId())) > 0) {
					mAdapter.removeItem(info); 
				}
				break;

			default:
				break;
			}
		};
		
	};
	
	void addAlarm() {
		// The limit is checked against the rows on screen, and the picker opens at the current
		// time.
		if(mAdapter.getCount() >= Protocol.ALARM_MAX_COUNT) {
			ToastUtils.showToast("最多可设置8个闹钟!");
			return;
		}
		
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				int id = 0;
				// An empty table gives id 0. Otherwise the first id from 0 up to ALARM_MAX_COUNT
				// minus one that no stored alarm uses is taken. For example, stored ids 0, 1 and 3
				// give 2. If every id is taken, nothing is added and no message is shown.
				List<AlarmInfo> list = PrivateDbHelper.getInstance().queryList(AlarmInfo.class, new Condition().orderBy("id"));
				if(!Utils.isEmpty(list)) {
					// pick the lowest free id among 0..7
					List<Integer> ids = new ArrayList<Integer>();
					for (int i = 0; i < Protocol.ALARM_MAX_COUNT; i++) {
						ids.add(i);
					}
					for (AlarmInfo alarmInfo : list) {
						// The cast to Integer selects remove(Object), so the matching id value is
						// removed, not the element at that index.
						ids.remove((Integer)alarmInfo.getId());
					}
					if(ids.isEmpty()) return;
					id = ids.get(0);
				}
				
				AlarmInfo info = new AlarmInfo();
				info.setId(id);
				info.setDate(DateUtils.getCurrYmd());
				info.setHour(hourOfDay);
				info.setMinute(minute);
				if (PrivateDbHelper.getInstance().insert(info)) {
					// The new alarm is added to the adapter after a successful insert, not
					// re-sorted into time order.
					mAdapter.addItem(info);
				} else {
					ToastUtils.showToast("添加闹钟失败");
				}
			}

		}, hour, minute, true) {
			@Override
			protected void onStop() {
			}
		};
		dialog.show();
	}
}
