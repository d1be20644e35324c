/*
 * Shows one day's sleep: a date label, a score, the minutes spent in each stage, the sleep window
 * and a bar chart of stage changes. refreshData is the single path for every date change. It
 * stores the day in mCurrentMillis and asks SleepDataSet.get to query the database for that day's
 * settings and records. It then fills the text views and hands the records to refreshChart. It
 * runs for today on first visibility, again when a new date is picked, and again when a
 * sleep-setting or sleep-data message arrives while today is shown; listeners for those messages
 * are added on first visibility and removed in onDestroyView.
 */
package com.midaza.ring.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.log.debug.ALogger;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.abc.utils.DateUtils;
import com.midaza.base.AwesomeTextView;
import com.midaza.ring.PkgManager;
import com.midaza.ring.ble.Message;
import com.midaza.ring.ble.protocol.Protocol;
import com.midaza.ring.ble.utils.Utils;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.model.SleepData;
import com.midaza.ring.data.model.SleepSetting;
import com.midaza.ring.yadi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lib.charting.charts.BarChart;
import lib.charting.data.BarData;
import lib.charting.data.BarDataSet;
import lib.charting.data.BarEntry;
import lib.charting.utils.XLabels;

public class SleepFragment extends BaseFragment implements View.OnClickListener, MessageDispatcher.MessageListener{

    final static String TAG = "SleepFragment";
    
    /**
     * Message codes this fragment listens to. The add loop and the remove loop both walk this
     * array, so a code added here is registered and unregistered in pairs.
     */
    int [] mCmds = new int[]{
            Message.CMD_SLEEP_SETTING,
            Message.CMD_SLEEP_DATA,
    };

    @ViewInject(id = R.id.iv_logo_title)
    ImageView mLogoTitleIv;
    @ViewInject(id = R.id.tv_date)
    TextView mDateTv;
    @ViewInject(id = R.id.tv_sleep_score)
    TextView mSleepScoreTv;
    @ViewInject(id = R.id.barChart)
    BarChart mBarChart; 
    @ViewInject(id = R.id.tv_sleep_duration)
    TextView mSleepDurationTv;
    
    @ViewInject(id = R.id.tv_shallow_sleep_duration)
    TextView mShallowSleepDurationTv;
    @ViewInject(id = R.id.tv_deep_sleep_duration)
    TextView mDeepSleepDurationTv;
    @ViewInject(id = R.id.tv_not_sleep_duration)
    TextView mNotSleepDurationTv;
    
    @ViewInject(id = R.id.tv_sleep_time)
    TextView mSleepTimeTv;
    
    @ViewInject(id = R.id.awesomeTextView)
    AwesomeTextView mChooseDateTv;
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container; the annotation above silences the lint warning about this.
        View view = inflater.inflate(R.layout.fragment_sleep, null);
        // The annotated view fields are used straight after this call, so it must come before any
        // of them is touched.
        ViewInjecter.inject(this, view);
        mLogoTitleIv.setImageResource(PkgManager.getInstance().getLogoTitle());
        mChooseDateTv.setTextColor(PkgManager.getInstance().getThemeColor());
        mDateTv.setTextColor(PkgManager.getInstance().getThemeColor());
        mChooseDateTv.setOnClickListener(this);
        
        mBarChart.setDescription("");
        mBarChart.setValueDigits(2);
        mBarChart.set3DEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.setDrawBarShadow(false);
        
        mBarChart.setDrawVerticalGrid(false);
        mBarChart.setDrawHorizontalGrid(false);
        mBarChart.setDrawGridBackground(false);
        
        
        // Bar labels are drawn under the bars, centred, with no extra gap between them.
        XLabels xl = mBarChart.getXLabels();
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setCenterXLabelText(true);
        xl.setSpaceBetweenLabels(0);
        
        mBarChart.setDrawYLabels(true);
        mBarChart.setDrawLegend(false);
        mBarChart.setDrawYValues(true);
        
        return view;
    }
    
    @Override
    protected void onFirstVisible() {
        // Runs before the listeners are added, so mCurrentMillis already holds today when the
        // first message is compared against it in onMessage.
        refreshData(DateUtils.getCurrYmd());
        
        for (int cmd : mCmds) {
            MessageDispatcher.addListener(cmd, this);    
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Walks the same array as the add loop, so each listener added in onFirstVisible is
        // removed here.
        for (int cmd : mCmds) {
            MessageDispatcher.removeListener(cmd, this);    
        }
    }


    
    /**
     * Lets the chart animate only the first time it receives data. It is set to false after that
     * and never reset, so later refreshes, even after the view is rebuilt, draw without animation.
     */
    boolean mChartAnim = true;

    /**
     * Day being shown, in the millisecond form DateUtils uses for a date. It stays 0 until the
     * first refreshData. It is compared with DateUtils.getCurrYmd to tell whether today is on
     * screen.
     */
    long mCurrentMillis;
    @Override
    public void onClick(View v) {
        if (v == mChooseDateTv) {
            Calendar cal = Calendar.getInstance();
            // The picker opens on the day currently shown.
            cal.setTimeInMillis(mCurrentMillis);
         // 创建一个DatePickerDialog实例，并指定DatePickerDialog的事件监听器
            DatePickerDialog d = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener()
                    {
                        @Override  
                        public void onDateSet(DatePicker view,  
                                int year, int monthOfYear, int dayOfMonth) { 
                            // The picker's month is zero-based and is raised by one before it is
                            // passed on, so picking March gives monthOfYear 2 and month 3.
                            long dateLong = DateUtils.ymd2long(year, monthOfYear + 1, dayOfMonth);
                            // Picking the day already shown does nothing, which avoids repeating
                            // the queries.
                            if (dateLong != mCurrentMillis) {
                                refreshData(dateLong);
                            }
                        }  
                        
                    }, cal.get(Calendar.YEAR) , cal.get(Calendar.MONTH), cal.get(Calendar.DATE))

            {
              // Deliberately skips the default stop handling
              @Override  
              protected void onStop() {  
              }

            };
            d.show();
        }
    }

    @Override
    public void onMessage(int what, Object obj) {
        switch (what) {
        case Message.CMD_SLEEP_SETTING:
            // New settings or data only change today's window, so a refresh happens only while
            // today is shown; a past day stays as drawn. Both message codes take this same path.
            if (DateUtils.getCurrYmd() == mCurrentMillis) {
                refreshData(mCurrentMillis);
            }
            break;
        case Message.CMD_SLEEP_DATA:
            if (DateUtils.getCurrYmd() == mCurrentMillis) {
                refreshData(mCurrentMillis);
            }
            break;
        }
    }

    void refreshData (long ymdInMillis) {
        mCurrentMillis = ymdInMillis;
        // The text is written from mCurrentMillis, which is set on the line above.
        mDateTv.setText(DateUtils.long2Str(ymdInMillis, "yyyy年M月d日"));

        SleepDataSet sds = SleepDataSet.get(ymdInMillis);
        
        // Awake minutes are left out of the total and the score.
        int totalSleepMinutes = sds.deepSleepMinutes + sds.shallowSleepMinutes;
        int min = totalSleepMinutes % 60;
        // Shows hours, then minutes only when they are not zero: 430 minutes reads 7h10′ and 420
        // reads 7h.
        mSleepDurationTv.setText("时长：" + totalSleepMinutes / 60 + "h" + (min > 0 ? (min + "′") : ""));
        
        int sleepScore = 0;
        if (totalSleepMinutes > 0) {
            // The deep share counts fully and the shallow share at half weight, each scaled to 10,
            // and the sum is truncated. An all-deep night scores 10 and an all-shallow night
            // scores 5. With deep 120 and shallow 360 out of 480, the sum is 2.5 + 3.75 = 6.25,
            // which shows as 6. The guard above keeps a zero total from dividing.
            sleepScore = (int) (sds.deepSleepMinutes * 10f / totalSleepMinutes + sds.shallowSleepMinutes * 10f / totalSleepMinutes * 0.5f);
        }
        
        mSleepScoreTv.setText("得分：" + sleepScore +"分");
        
        min = sds.shallowSleepMinutes % 60;
        mShallowSleepDurationTv.setText("浅睡" + sds.shallowSleepMinutes / 60 + "h" + (min > 0 ? (min + "′") : ""));
        min = sds.deepSleepMinutes % 60;
        mDeepSleepDurationTv.setText("深睡" + sds.deepSleepMinutes / 60 + "h" + (min > 0 ? (min + "′") : ""));
        min = sds.notSleepMinutes % 60;
        mNotSleepDurationTv.setText("醒来" + sds.notSleepMinutes / 60 + "h" + (min > 0 ? (min + "′") : ""));
        
        refreshChart(sds.sleepDataList, sds.endMinutes);
        
        min = sds.startMinutes % 60;
        
        // Minutes of the day as H:MM with the minutes padded to two digits, so 1385 reads 23:05.
        String startStr = sds.startMinutes / 60 + ":" + ((min > 9) ? min : "0" + min);
        
        boolean isYestoday = false;
        // When the start setting's date differs from today's date, both ends get a month-day
        // prefix. The start takes the setting's date and the end takes the shown day.
        if (sds.startSetting != null
                && sds.startSetting.getDate() != DateUtils.getCurrYmd()) {
            startStr = DateUtils.long2Str(sds.startSetting.getDate(), DateUtils.MD) + " " + startStr;
            isYestoday = true;
        }
        
        min = sds.endMinutes % 60;
        
        String endStr = sds.endMinutes / 60 + ":" + ((min > 9) ? min : "0" + min);
        if (isYestoday) {
            endStr = DateUtils.long2Str(mCurrentMillis, DateUtils.MD) + " " + endStr;
        }
        
        
        mSleepTimeTv.setText(startStr + "~" + endStr);
    }
    

    /**
     * Each bar spans from one record to the next. Its height is the minute difference, plus a day
     * when the two records' dates differ; its colour comes from the earlier record's mode, and its
     * label is the earlier record's time. The last bar runs to the window's end.
     */
    void refreshChart(List<SleepData> sleepDatas, int endMinutes) {
        if (Utils.isEmpty(sleepDatas)) {
            mBarChart.setData(null);
            mBarChart.invalidate();
        } else {
            // Set to the record count, which equals the number of bars the loop below and the
            // trailing bar produce together.
            mBarChart.setMaxVisibleValueCount(sleepDatas.size());
            
            ArrayList<BarEntry> entries = new ArrayList<BarEntry> ();
            ArrayList<String> xVals = new ArrayList<String> ();
            boolean isFirst = true;
            int preMin = -1;
            int preMode = -1;
            long preDate = -1;
            int idx = 0;
            for (SleepData sd : sleepDatas) {
                // The first record only seeds the previous values, since each bar needs two
                // records.
                if (isFirst) {
                } else {
                    // A missing minute on either side gives a zero-height bar with a blank label,
                    // so the bar count does not change.
                    if (preMin == -1 || sd.getMinutes() == -1) {
                        entries.add(new BarEntry(0, idx++, preMode));
                        xVals.add(" ");
                    } else {
                        // If the previous record is 23:30 (1410) of the day before and this one is
                        // 0:15 (15) of the shown day, the bar is 15 - 1410 + 1440 = 45 minutes,
                        // labelled 23:30, in the earlier record's colour.
                        entries.add(new BarEntry(sd.getMinutes() - preMin + (sd.getDate() != preDate ? 24 * 60 : 0), idx++, preMode));
                        int min = preMin % 60;
                        xVals.add(preMin / 60 + ":" + ((min > 9) ? min : ("0" + min)));
                    }
                }
                
                preMin = sd.getMinutes();
                preMode = sd.getMode();
                preDate = sd.getDate();
                isFirst = false;
            }
            
            // The last bar runs to the window's end, a day later when the last record is of the day
            // before. Otherwise a zero-height bar keeps the count equal to the number of records.
            if (preDate != mCurrentMillis) {
                endMinutes += 24 * 60;
            }
            if (preMin != -1 && preMin < endMinutes) {
                // If the last record is at 6:40 (400) of the shown day and the window ends at 480,
                // this bar is 80 minutes high, labelled 6:40.
                entries.add(new BarEntry(endMinutes - preMin, idx++, preMode));
                int min = preMin % 60;
                xVals.add(preMin / 60 + ":" + ((min > 9) ? min : ("0" + min)));
            } else {
                entries.add(new BarEntry(0, idx++, preMode));
                xVals.add(" ");
            }
            
            ArrayList<Integer> colors = new ArrayList<Integer>();
            
            // mode 3: awake, 1: deep sleep, 2: shallow sleep
            for (BarEntry e : entries) {
                // Reads back the mode stored as each entry's data when the entry was built; the
                // cast depends on that value being an Integer.
                int mode = (Integer) e.getData();
                if (mode == Protocol.SLEEP_MODE_NOT_SLEEP) {
                    colors.add(Color.BLACK);
                } else if (mode == Protocol.SLEEP_MODE_DEEP_SLEEP) {
                    colors.add(Color.BLUE);
                } else if (mode == Protocol.SLEEP_MODE_SHALLOW_SLEEP) {
                    colors.add(Color.argb(170, 17, 85, 170));
                }
            }
            
            BarDataSet set1;

            // No label is given, and the legend is already switched off in onCreateView.
            set1 = new BarDataSet(entries, null);            
            set1.setColors(colors);

            BarData data = new BarData(xVals, set1);
            mBarChart.setData(data);
            mBarChart.invalidate();
            // Animates only the first time data is shown, then clears the flag.
            if (mChartAnim) {
                mBarChart.animateY(1000);
                mChartAnim = false;
            }
            
        }
    }
    
    /**
     * Result of one day's query. All fields are filled only when at least one record falls in the
     * window; otherwise the lists and settings stay null and the counts stay zero.
     */
    public static class SleepDataSet {
        
        public List<SleepData> sleepDataList;
        /**
         * Minute of the day the window opens, counted on the start setting's date; it is 0 when
         * there is no start setting.
         */
        public int startMinutes;
        /**
         * Minute of the day the window closes, counted on the shown day.
         */
        public int endMinutes;
        public SleepSetting startSetting;
        public SleepSetting endSetting;
        
        public int shallowSleepMinutes;
        public int deepSleepMinutes;
        public int notSleepMinutes;
        
        /**
         * Picks a start setting, either the day's earliest setting when it is an enter or else the
         * previous day's latest setting when that is an enter. It also picks an end setting, the
         * day's latest exit. It then loads the records inside that window and sums the minutes
         * spent in each mode.
         */
        public static SleepDataSet get(long ymdInMillis) {
            // The limit is written into the ordering text, so only the earliest setting of the day
            // is requested.
            SleepSetting startSetting = PrivateDbHelper.getInstance().query(SleepSetting.class, 
                    new Condition()
                    .equal("date", ymdInMillis)
                    .orderBy("minutes limit 0,1"));

            // setting mode 0 ends a sleep, mode 1 begins one
            SleepSetting endSetting = PrivateDbHelper.getInstance().query(SleepSetting.class, 
                    new Condition()
                    .equal("date", ymdInMillis)
                    .and()
                    .equal("mode", Protocol.SLEEP_SETTING_MODE_EXIT)
                    .orderBy("minutes desc limit 0,1"));
            
            // The day's earliest setting only opens the window if it is an enter; any other mode
            // is discarded.
            if (startSetting != null && startSetting.getMode() != Protocol.SLEEP_SETTING_MODE_ENTER) {
                startSetting = null;
            }
            
            if (startSetting == null) {
                // Falls back to the previous day's latest setting, one day being 86400000 ms
                // earlier.
                startSetting = PrivateDbHelper.getInstance().query(SleepSetting.class, 
                        new Condition()
                        .equal("date", ymdInMillis - 86400000L)
                        .orderBy("minutes desc limit 0,1"));
            }
            
            // The fallback must also be an enter, or there is no start at all.
            if (startSetting != null && startSetting.getMode() != Protocol.SLEEP_SETTING_MODE_ENTER) {
                startSetting = null;
            }
            
            int startMinutes = 0;
            int endMinutes = 0;
            
            List<SleepData> sds = null;
            
            // Both chosen settings are logged at error level, null included.
            ALogger.e(TAG, "startSetting:\n" + Utils.getString(startSetting));
            ALogger.e(TAG, "endSetting:\n" + Utils.getString(endSetting));
            
            if (startSetting != null) {
                startMinutes = startSetting.getMinutes();
                // The window starts the day before: records from the start minute to that day's
                // end are loaded first, then the shown day's records up to endMinutes are
                // appended, so the list stays in time order across midnight.
                if (startSetting.getDate() == ymdInMillis - 86400000L) {
                    sds = PrivateDbHelper.getInstance().queryList(SleepData.class,
                            new Condition()
                                            .equal("date", startSetting.getDate())
                                            .and()
                                            .thanAndEqual("minutes", startSetting.getMinutes())
                                            .orderBy("minutes"));
                    
                    if (endSetting == null) {
                        // With no exit setting, the window ends at the current minute when the
                        // shown day is today, and otherwise at 8:00, which is 480 minutes.
                        if (ymdInMillis == DateUtils.getCurrYmd()) {
                            endMinutes = DateUtils.getCurrMinutes();
                        } else {
                            endMinutes = 8 * 60;
                        }
                    } else {
                        endMinutes = endSetting.getMinutes();
                    }
                    
                    sds.addAll(PrivateDbHelper.getInstance().queryList(SleepData.class,
                            new Condition()
                                            .equal("date", ymdInMillis)
                                            .and()
                                            .lessAndEqual("minutes", endMinutes)
                                            .orderBy("minutes")));
                    
                } else if(startSetting.getDate() == ymdInMillis) {
                    if (endSetting == null) {
                        if (ymdInMillis == DateUtils.getCurrYmd()) {
                            endMinutes = DateUtils.getCurrMinutes();
                        } else {
                            endMinutes = 8 * 60;
                        }
                    } else {
                        endMinutes = endSetting.getMinutes();
                    }
                    // Start and end fall on the same day, so a single query bounded on both sides
                    // is enough.
                    sds = PrivateDbHelper.getInstance().queryList(SleepData.class,
                            new Condition()
                                            .equal("date", startSetting.getDate())
                                            .and()
                                            .thanAndEqual("minutes", startMinutes)
                                            .and()
                                            .lessAndEqual("minutes", endMinutes)
                                            .orderBy("minutes"));
                }
            } else {
                // With no start setting, the window opens at midnight of the shown day.
                startMinutes = 0;
                if (endSetting == null) {
                    if (ymdInMillis == DateUtils.getCurrYmd()) {
                        endMinutes = DateUtils.getCurrMinutes();
                    } else {
                        endMinutes = 8 * 60;
                    }
                } else {
                    endMinutes = endSetting.getMinutes();
                }
                sds = PrivateDbHelper.getInstance().queryList(SleepData.class,
                        new Condition()
                                        .equal("date", ymdInMillis)
                                        .and()
                                        .thanAndEqual("minutes", startMinutes)
                                        .and()
                                        .lessAndEqual("minutes", endMinutes)
                                        .orderBy("minutes"));
            }
            
            // An empty list replaces a missing query result, so the loops below run zero times and
            // the emptiness check finds nothing.
            if (sds == null) {
                sds = new ArrayList<SleepData>();
            }
            
            int shallowSleepMinutes = 0;
            int deepSleepMinutes = 0;
            int notSleepMinutes = 0;
            
            // data mode 1: deep sleep, 2: shallow sleep, 3: awake
            int preMode = -1;
            int preMin = -1;
            long preDate = -1;
            // The span from each record to the next is added to the earlier record's mode. A
            // first-pass value of -1, or any mode other than the three, adds nothing.
            for (SleepData sleepData : sds) {
                if (preMode == Protocol.SLEEP_MODE_DEEP_SLEEP) {
                    if (preDate == sleepData.getDate()) {
                        deepSleepMinutes += sleepData.getMinutes() - preMin;
                    } else if (preDate == ymdInMillis - 86400000L) {
                        // Crossing midnight adds a day: deep sleep at 23:00 (1380) the day before,
                        // followed by a record at 1:30 (90), adds 90 + 1440 - 1380 = 150 minutes.
                        deepSleepMinutes += sleepData.getMinutes() + 24 * 60 - preMin;
                    }
                } else if (preMode == Protocol.SLEEP_MODE_SHALLOW_SLEEP) {
                    if (preDate == sleepData.getDate()) {
                        shallowSleepMinutes += sleepData.getMinutes() - preMin;
                    } else if (preDate == ymdInMillis - 86400000L) {
                        shallowSleepMinutes += sleepData.getMinutes() + 24 * 60 - preMin;
                    }
                } else if (preMode == Protocol.SLEEP_MODE_NOT_SLEEP) {
                    if (preDate == sleepData.getDate()) {
                        notSleepMinutes += sleepData.getMinutes() - preMin;
                    } else if (preDate == ymdInMillis - 86400000L) {
                        notSleepMinutes += sleepData.getMinutes() + 24 * 60 - preMin;
                    }
                }
                preMode = sleepData.getMode();
                preMin = sleepData.getMinutes();
                preDate = sleepData.getDate();
            }
            
            // The last record's mode is counted up to the window's end, using the same midnight
            // rule.
            if (preMode == Protocol.SLEEP_MODE_DEEP_SLEEP) {
                // Shallow sleep recorded at 6:00 (360) of the shown day, with the window ending at
                // 480, adds 120 minutes.
                if (preDate == ymdInMillis) {
                    deepSleepMinutes += endMinutes - preMin;
                } else if (preDate == ymdInMillis - 86400000L) {
                    deepSleepMinutes += endMinutes + 24 * 60 - preMin;
                }
            } else if (preMode == Protocol.SLEEP_MODE_SHALLOW_SLEEP) {
                if (preDate == ymdInMillis) {
                    shallowSleepMinutes += endMinutes - preMin;
                } else if (preDate == ymdInMillis - 86400000L) {
                    shallowSleepMinutes += endMinutes + 24 * 60 - preMin;
                }
            } else if (preMode == Protocol.SLEEP_MODE_NOT_SLEEP) {
                if (preDate == ymdInMillis) {
                    notSleepMinutes += endMinutes - preMin;
                } else if (preDate == ymdInMillis - 86400000L) {
                    notSleepMinutes += endMinutes + 24 * 60 - preMin;
                }
            }
            
            SleepDataSet out = new SleepDataSet();
            
            // With no records, the day shows zero durations, a score of 0 and a window of
            // 0:00~0:00.
            if (!Utils.isEmpty(sds)) {
                out.startSetting = startSetting;
                out.endSetting = endSetting;
                out.startMinutes = startMinutes;
                out.endMinutes = endMinutes;
                out.sleepDataList = sds;
                out.shallowSleepMinutes = shallowSleepMinutes;
                out.deepSleepMinutes = deepSleepMinutes;
                out.notSleepMinutes = notSleepMinutes;
            }
            
            return out;
        }
    }
}
