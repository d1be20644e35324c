/*
 * Shows a draggable floating panel, added directly through WindowManager, that lists ALogger
 * entries as they arrive, one row per entry tinted by its log level. open() creates the single
 * instance, whose constructor adds it to the window and registers it as an ALogger observer.
 * onALog appends each entry and scrolls to it. Removing the view triggers onDetachedFromWindow,
 * which unregisters the observer and clears the instance so the next open() builds a fresh one.
 * The title bar offers close, minimize/restore and clear.
 */
package com.midaza.abc.log.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midaza.abc.Abc;
import com.midaza.abc.ui.adapter.HoldViewAdapter;
import com.midaza.abc.ui.view.utils.ViewUtils;
import com.midaza.abc.utils.DateUtils;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.abc.utils.ShapeUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ALogcat extends LinearLayout implements ALogger.ALogObserver , View.OnClickListener {

  private WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
  private WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
  private static ALogcat sALogcat;

  /**
   * Text colors keyed by the levels ALogger uses: 0 and 1 black, 2 blue, 3 orange and 4 red.
   * setLogColor can change entries at runtime.
   */
  private static Map<Integer, Integer> map = new HashMap<>(5);
  static {
    map.put(4, Color.RED);
    map.put(3, Color.argb(255, 255, 146, 0));
    map.put(2, Color.BLUE);
    map.put(1, Color.BLACK);
    map.put(0, Color.BLACK);
  }

  private ListView mListView;
  private MyAdapter mAdapter;

  private TextView mCloseTv;
  private TextView mMinTv;// 点击切换最大化、最小化
  private ImageView mClearIv;// 点击清空ListView条目

  /** 上次触摸事件的x,y */
  private int mStartX, mStartY;
  /** 为true时，不自动滚动ListView到最后一条 */
  private boolean mLockScroll;

  private ALogcat(Context context){
    super(context);

    // 创建控件
    mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    mWindowParams.format = PixelFormat.TRANSLUCENT;
    // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, and onTouchEvent
    // changes them while the panel is dragged.
    mWindowParams.x = 0;
    mWindowParams.y = 0;
    mWindowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    mWindowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // 重力位置
    mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
    // 凭空添加控件
    mWindowManager.addView(this, mWindowParams);

    // 控件内填入些东西
    this.setOrientation(LinearLayout.VERTICAL);// 纵向排列titleBar和ListView
    View consoleBar = createTitleBar(context);//创建titleBar

    this.addView(consoleBar);

    mListView = new ListView(context);
    mAdapter = new MyAdapter();
    mListView.setAdapter(mAdapter);
    this.addView(mListView);

    this.setPadding(2,2,2,2);
    // 设置背景
    Drawable shape = ShapeUtils.getShape(new ShapeUtils.ShapeParams()
            .setBgColor(Color.argb(187, 255, 255, 255))
            .setStrokeColor(Color.BLACK)
            .setStrokeWidth(2));
    setBackgroundDrawable(shape);

    // Registering last means entries reach the panel only after its adapter exists. ALogger queues
    // entries only while some observer is registered, so logs written before open() do not appear.
    ALogger.addObserver(this);
  }

  /**
   * Close and minimize sit side by side on the left, placed by the fixed id 100 that the RIGHT_OF
   * rule refers to, and the clear icon is pinned to the right edge. The bar is 40dp tall.
   */
  View createTitleBar(Context context) {
    final int padding = DimensionUtils.getPixelFromDp(10);
    RelativeLayout consoleBar = new RelativeLayout(context);
    consoleBar.setBackgroundColor(Color.argb(170, 0, 0, 0));

    mCloseTv = new TextView(context);
    mCloseTv.setId(100);
    mCloseTv.setText("关闭");
    mCloseTv.setGravity(Gravity.CENTER);
    mCloseTv.setTextColor(Color.RED);
    mCloseTv.setPadding(padding/2, padding/2, padding/2, padding/2);
    mCloseTv.setOnClickListener(this);
    ViewUtils.setTextSize(mCloseTv, 16);
    consoleBar.addView(mCloseTv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    mMinTv = new TextView(context);
    mMinTv.setText("最小化");
    mMinTv.setGravity(Gravity.CENTER);
    mMinTv.setTextColor(Color.BLUE);
    mMinTv.setPadding(padding/2, padding/2, padding/2, padding/2);
    mMinTv.setOnClickListener(this);
    ViewUtils.setTextSize(mMinTv, 16);
    RelativeLayout.LayoutParams minParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    minParams.addRule(RelativeLayout.RIGHT_OF, mCloseTv.getId());
    consoleBar.addView(mMinTv, minParams);

    mClearIv = new ImageView(context);
    mClearIv.setImageResource(android.R.drawable.ic_delete);
    mClearIv.setOnClickListener(this);
    RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    consoleBar.addView(mClearIv, btnParams);

    consoleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            DimensionUtils.getPixelFromDp(40)));
    return consoleBar;
  }


  @Override
  public void onClick(View v) {
    if (v == mCloseTv) {
      mWindowManager.removeView(this);
    } else if (v == mMinTv) {
      // 当前可见，则隐藏，并更改text为"最大化"，否则显示，text为"最小化"
      if (mListView.getVisibility() == View.VISIBLE) {
        mListView.setVisibility(View.GONE);//隐藏视图，但gone后不占空间
        mMinTv.setText("最大化");
      } else {
        mListView.setVisibility(View.VISIBLE);
        mMinTv.setText("最小化");
      }
    } else if (v == mClearIv) {
      mAdapter.clear();
    }
  }

  /** 拖动控件 */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Drags by deltas: DOWN records the raw screen point, and each MOVE shifts the window by the
    // distance since the last point and then resets that point. For example, a down at x=100 and a
    // move to 130 adds 30 to mWindowParams.x, and a following move to 140 adds 10. Raw coordinates
    // are used because view-relative ones would shift as the window moves. Returning true claims
    // the gesture so MOVE events keep arriving, while taps on the title buttons are consumed by
    // those child views.
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        int rX = (int) (event.getRawX() - mStartX);
        int rY = (int) (event.getRawY() - mStartY);
        mWindowParams.x += rX;
        mWindowParams.y += rY;
        mWindowManager.updateViewLayout(this, mWindowParams);
        mStartX = (int) event.getRawX();
        mStartY = (int) event.getRawY();
        break;

      case MotionEvent.ACTION_DOWN:
        mStartX = (int) event.getRawX();
        mStartY = (int) event.getRawY();
        break;

      default:
        break;
    }
    return true;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Runs after close() or the close button removes the view; clearing sALogcat lets open()
    // create a new window later.
    ALogger.removeObserver(this);
    sALogcat = null;
  }

  @Override
  public void onALog(ALog aLog) {
    mAdapter.addItem(aLog);
    // Selecting the last position keeps the newest entry in view unless scrolling is locked.
    if (!mLockScroll) mListView.setSelection(mAdapter.getCount() - 1);
  }



  /** 打开LogCat */
  public static synchronized void open() {
    // Synchronized with close(), so two callers cannot both create and add a window.
    if (null == sALogcat) {
      sALogcat = new ALogcat(Abc.getContext());
    }
  }

  /** 关闭LogCat */
  public static synchronized void close() {
    if (null != sALogcat) {
      sALogcat.mWindowManager.removeView(sALogcat);
    }
  }

  /** 设置日志颜色 */
  public static void setLogColor(int level, int color) {
    // The new color applies to rows bound after the change; rows already on screen keep their old
    // color until they are rebound.
    map.put(level, color);
  }
  /** 取得日志颜色 */
  public static int getLogColor(int level) {
    Integer color = map.get(level);
    // A level with no entry, such as 7, falls back to black.
    return null == color ? Color.BLACK : color;
  }


  /**
   * Rows are built in code: the time, a single-line tag clipped at 90dp with an ellipsis, and the
   * message. fillData colors all three by level and formats the time with DateUtils.HMSS.
   */
  @SuppressWarnings("unchecked")
  class MyAdapter extends HoldViewAdapter<ALog> {

    @Override
    protected ViewHolder<ALog> onCreateViewHolder() {
      return new ViewHolder<ALog>() {
        TextView tv_time;
        TextView tv_tag;
        TextView tv_msg;
        @Override
        public View createView(int position, ViewGroup parent) {
          LinearLayout ll = new LinearLayout(parent.getContext());
          ll.setOrientation(LinearLayout.HORIZONTAL);

          tv_time = new TextView(parent.getContext());
          ViewUtils.setTextSize(tv_time, 15);
          ll.addView(tv_time);

          tv_tag = new TextView(parent.getContext());
          tv_tag.setSingleLine();
          tv_tag.setEllipsize(TextUtils.TruncateAt.END);
          ViewUtils.setTextSize(tv_tag, 15);
          tv_tag.setPadding(DimensionUtils.getPixelFromDp(10), 0, 0, 0);
          ll.addView(tv_tag, DimensionUtils.getPixelFromDp(90), ViewGroup.LayoutParams.WRAP_CONTENT);

          tv_msg = new TextView(parent.getContext());
          ViewUtils.setTextSize(tv_msg, 15);
          tv_msg.setPadding(DimensionUtils.getPixelFromDp(10), 0, 0, 0);
          ll.addView(tv_msg);

          return ll;
        }

        @Override
        public void fillData(int position, ALog aLog) {
          int color = ALogcat.getLogColor(aLog.getLevel());
          tv_time.setTextColor(color);
          tv_tag.setTextColor(color);
          tv_msg.setTextColor(color);

          tv_time.setText(DateUtils.long2Str(aLog.getTime(), DateUtils.HMSS));
          tv_tag.setText(aLog.getTag());
          tv_msg.setText(aLog.getMsg());
        }
      };
    }
  }
}
