/*
 * Shows one day's step, aerobic step, calorie and distance totals from stored SportsData rows
 * against the user's step target, plus a bar chart of target completion for that day and the five
 * days before it. onFirstVisible loads today and registers for two message commands, which
 * onDestroyView unregisters. The date picker and incoming messages all lead into refreshData,
 * which records the shown day in mCurrentMillis, fills the text views and progress bars, and
 * passes an oldest-first list of Precent values to refreshChart.
 */
package com.midaza.ring.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.abc.utils.DateUtils;
import com.midaza.base.AwesomeTextView;
import com.midaza.ring.PkgManager;
import com.midaza.ring.ble.Message;
import com.midaza.ring.ble.protocol.Protocol;
import com.midaza.ring.ble.utils.Utils;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.model.SportsData;
import com.midaza.ring.yadi.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import lib.charting.charts.BarChart;
import lib.charting.data.BarData;
import lib.charting.data.BarDataSet;
import lib.charting.data.BarEntry;
import lib.charting.utils.XLabels;

public class SportsFragment extends BaseFragment implements View.OnClickListener, MessageDispatcher.MessageListener {

	@ViewInject(id = R.id.iv_logo_title)
	ImageView mLogoTitleIv;
	@ViewInject(id = R.id.awesomeTextView)
	AwesomeTextView mChooseDateTv;
	@ViewInject(id = R.id.tv_date)
	TextView mDateTv;
	@ViewInject(id = R.id.tv_target_percent)
	TextView mTargetPercentTv;
	@ViewInject(id = R.id.tv_step)
	TextView mStepTv;
	@ViewInject(id = R.id.tv_step_aerobic)
	TextView mStepAerobicTv;
	@ViewInject(id = R.id.tv_calory)
	TextView mCaloryTv;
	@ViewInject(id = R.id.tv_distance)
	TextView mDistanceTv;
	
	@ViewInject(id = R.id.pb_step)
	ProgressBar mStepBar;
	@ViewInject(id = R.id.pb_step_aerobic)
	ProgressBar mStepAerobicBar;
	@ViewInject(id = R.id.pb_calory)
	ProgressBar mCaloryBar;
	@ViewInject(id = R.id.pb_distance)
	ProgressBar mDistanceBar;
	
	@ViewInject(id = R.id.barChart)
	BarChart mBarChart;
	
	/**
	 * The same array drives both addListener and removeListener, so registrations stay paired.
	 */
	int[] mCmds ={Message.CMD_SPORTS_DATA, Message.CMD_TARGET_STEP_CHANGED};
	/**
	 * The day currently shown, as passed to refreshData; it is the "date" key in queries and is
	 * compared with DateUtils.getCurrYmd() to tell whether today is on screen.
	 */
	long mCurrentMillis;

	/**
	 * Cleared after the first chart fill, so only the first data load animates.
	 */
	boolean mChartAnim = true;
	
	/**
	 * Number of earlier days charted; the chart therefore holds this many bars plus one for the
	 * selected day.
	 */
	static final int CHART_SHOW_COUNT = 5;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_sports, null);
		ViewInjecter.inject(this, rootView);
		
		mLogoTitleIv.setImageResource(PkgManager.getInstance().getLogoTitle());
		mChooseDateTv.setTextColor(PkgManager.getInstance().getThemeColor());
		mDateTv.setTextColor(PkgManager.getInstance().getThemeColor());
		mChooseDateTv.setOnClickListener(this);
		
		mBarChart.setUnit("%");
		mBarChart.setDescription("比较分析");
		// Allows the 5 earlier days plus the selected day, 6 bars in all, to show their values.
		mBarChart.setMaxVisibleValueCount(CHART_SHOW_COUNT + 1);
		mBarChart.setValueDigits(2);
		
		mBarChart.set3DEnabled(false);
		
		mBarChart.setPinchZoom(false);
	
		mBarChart.setDrawBarShadow(false);
		mBarChart.setDrawVerticalGrid(false);
		mBarChart.setDrawHorizontalGrid(false);
		mBarChart.setDrawGridBackground(false);

		XLabels labels = mBarChart.getXLabels();
		labels.setPosition(XLabels.XLabelPosition.BOTTOM);
		labels.setCenterXLabelText(true);
		labels.setSpaceBetweenLabels(0);
		
		mBarChart.setDrawYLabels(true);
		mBarChart.setDrawLegend(false);
		mBarChart.setDrawYValues(true);
		
		return rootView;
	}
	
	@Override
	protected void onFirstVisible() {
		
		refreshData(DateUtils.getCurrYmd());
	
		for (int cmd : mCmds) {
			MessageDispatcher.addListener(cmd, this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		for (int cmd : mCmds) {
			MessageDispatcher.removeListener(cmd, this);
		}
	}
	
	@Override
	public void onClick(View v) {
	
		if (v == mChooseDateTv) {
			
			Calendar cal = Calendar.getInstance();
			// The picker opens on the day currently shown.
			cal.setTimeInMillis(mCurrentMillis);
			DatePickerDialog d = new DatePickerDialog(getActivity(),

			new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker reports months from 0, so they are shifted to 1–12 before
						// building the day value.
						int month =monthOfYear +1;
						
						long dateLong = DateUtils.ymd2long(year, month, dayOfMonth);
						// Picking the day already shown does not query again.
						if (dateLong != mCurrentMillis) {
							refreshData(dateLong);
						}

					}
				},
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)) {
				
				// The empty override stops the superclass onStop from running when the dialog
				// stops.
				@Override
				protected void onStop() {
				}
			};
			
			d.show();
		}
	}
	
	@Override
	public void onMessage(int cmd, Object obj) {
		
		if (cmd == Message.CMD_SPORTS_DATA) {
			
			// New sports data only refreshes the view when today is shown; a past day stays as it
			// is.
			if (DateUtils.getCurrYmd() == mCurrentMillis) {
				refreshData(mCurrentMillis);
			}
		
		} else if (cmd == Message.CMD_TARGET_STEP_CHANGED) {	
			// A new target changes percentages and bar maximums for any day, so the shown day is
			// always refreshed.
			refreshData(mCurrentMillis);
		}
	}
	
	void refreshData(long ymdInMillis) {
		
		mCurrentMillis = ymdInMillis;

		mDateTv.setText(DateUtils.long2Str(ymdInMillis, "yyyy年M月d日"));
		
		// A day may have several rows, one per mode; all are summed below.
		List<SportsData> list = PrivateDbHelper.getInstance().queryList(SportsData.class, 
				new Condition().equal("date", ymdInMillis));
		
		int targetStep;
		int todayStep = 0;
		int aerobicStep = 0;
		int calory = 0;
		int distance = 0;
		
		if (!Utils.isEmpty(list)) {
			
			for (SportsData item : list) {
				todayStep += item.getStep();
				
				// modes 1 and 0 count as aerobic steps
				if (item.getMode() == Protocol.SPORTS_MODE_FAST || item.getMode() == Protocol.SPORTS_MODE_SLOW) {
					aerobicStep += item.getStep();
				}
				
				calory += item.getCalory();
				distance += item.getDistance();
			}

			// when every step is aerobic, show 80% of the total instead
			if (todayStep == aerobicStep) {
				aerobicStep = (int) (todayStep * 0.8);
			}
		}
			
		targetStep = UserManager.getInstance().getUser().getTargetStep();
		// A non-positive target is replaced by 1000 so the divisions and bar maximums below stay
		// positive.
		if (targetStep <= 0)
			 targetStep=1000;

		// For example, 6000 steps against a target of 8000 gives 75.0, shown as "75.0%".
		float percent=((float)todayStep/( targetStep))*100;
		DecimalFormat df   = new DecimalFormat("0.0");
		String percentText=df.format(percent);
		mTargetPercentTv.setText("完成目标：" + percentText +"%" );
		
		mStepTv.setText("步数：" + todayStep);
		mStepAerobicTv.setText("有氧步数：" + aerobicStep);
		// The stored calorie total is divided by 1000 for display; for example, 12345 shows as
		// 12.345.
		mCaloryTv.setText("卡路里：" + calory / 1000.0f + "卡");
		mDistanceTv.setText("距离：" + distance + "米");

		mStepBar.setMax(targetStep);
		mStepBar.setProgress(todayStep);
		
		mStepAerobicBar.setMax( targetStep);
		mStepAerobicBar.setProgress(aerobicStep);
		
		// The calorie bar maximum is a tenth of the target; for example, 8000 gives 800, with
		// progress truncated to an int.
		mCaloryBar.setMax( targetStep / 10);
		mCaloryBar.setProgress((int) (calory / 1000.0f));
		
		// The distance bar maximum is 0.8 of the target; for example, 8000 gives 6400.
		mDistanceBar.setMax((int) ( targetStep * 0.8f));
		mDistanceBar.setProgress(distance);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mCurrentMillis);
		
		List<Precent> listOfDay = new ArrayList<Precent>(CHART_SHOW_COUNT);
		
		// The selected day goes first, as a fraction of the target rather than a percent;
		// refreshChart multiplies by 100.
		listOfDay.add(new Precent(mCurrentMillis, (float) todayStep / targetStep));
		
		for (int i = 0; i < CHART_SHOW_COUNT; ++i) {
			
			// Each pass steps one day further back. Past days are measured against the current
			// target, not the one they had.
			cal.add(Calendar.DATE, - 1);
			
			List<SportsData> dataList = PrivateDbHelper.getInstance().queryList(SportsData.class,
					new Condition().equal("date", cal.getTimeInMillis()));
			
			int step = 0;
            if (!Utils.isEmpty(dataList)) {
				
				for (SportsData data : dataList) {
					step += data.getStep();
				}
			}
            
            // Earlier days count total steps only; modes and other fields are ignored.
            listOfDay.add(new Precent(cal.getTimeInMillis(), (float) step / targetStep));
		}
		
		// Reversing puts the oldest day first, so the bars run left to right up to the selected
		// day.
		Collections.reverse(listOfDay);
		refreshChart(listOfDay);
	}
	
	/**
	 * Pairs a day value with its step count as a fraction of the target.
	 */
	class Precent {
		
		long date;
		float precent;
		
		private Precent(long date, float precent) {
			this.date = date;
			this.precent = precent;
		}
	}
	
	void refreshChart(List<Precent> list) {
		
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
		ArrayList<String> xIndicator = new ArrayList<String>();
		
		int index = 0;
		for (Precent item : list) {
			
			// The entry index matches the label's position in xIndicator, so each bar lines up
			// with its date.
			entries.add(new BarEntry(item.precent * 100, index++));
			xIndicator.add(DateUtils.long2Str(item.date, DateUtils.YMD));
		}
	
		BarDataSet dataSet = new BarDataSet(entries, null);
	
		BarData barData = new BarData(xIndicator, dataSet);
		
		mBarChart.setData(barData);
		mBarChart.invalidate();
		
		if (mChartAnim) {
			mBarChart.animateY(1000);
			mChartAnim = false;
		}
	}
}
