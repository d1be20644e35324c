/*
 * Checks rules of the abc library that screens depend on: HoldDataAdapter notifying on every
 * change, ViewInjecter filling annotated fields up the class chain, CardLayout2 keeping only the
 * cards in its window, an immersive layout drawing without a background, ViewUtils.measureView,
 * ALogger delivering a burst, BaseTitle refreshing, and FragmentActivity restoring its fragment.
 * place gives views a fixed 1000 × 300 frame at a top of 100, so positions can be checked by
 * number.
 */
package com.midaza.abc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midaza.abc.log.debug.ALog;
import com.midaza.abc.log.debug.ALogger;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.activity.FragmentActivity;
import com.midaza.abc.ui.adapter.HoldDataAdapter;
import com.midaza.abc.ui.view.cardlayout.CardAdapter;
import com.midaza.abc.ui.view.cardlayout.CardLayout2;
import com.midaza.abc.ui.view.immersive.ImmersiveDrawer;
import com.midaza.abc.ui.view.immersive.ImmersiveLinearLayout;
import com.midaza.abc.ui.view.utils.ViewUtils;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.abc.utils.DimensionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of the abc library's adapter, view injection and measuring that the screens rest on, and
 * of its views.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void holdDataAdapterNotifiesEveryChange() {
		// getView is never reached because nothing renders the adapter; only its data and
		// notifications are exercised.
		HoldDataAdapter<String> adapter = new HoldDataAdapter<String>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		final int[] changes = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		adapter.addItem("a");
		adapter.addItem("b");
		adapter.removeItem("a");
		assertEquals(1, adapter.getCount());
		assertEquals("b", adapter.getItem(0));
		adapter.replaceAll(Arrays.asList("x", "y", "z"));
		assertEquals(3, adapter.getCount());
		adapter.replaceAll(null);
		assertEquals(0, adapter.getCount());
		adapter.addItem("c");
		adapter.clear();
		assertEquals(0, adapter.getCount());
		// One notification per call: two adds, the remove, two replaceAll calls (the null one
		// empties the list), the add of c and the clear come to 7.
		assertEquals(7, changes[0]);
	}

	/**
	 * The private field sits in the superclass, so injecting into a Detail must reach it through
	 * Screen.
	 */
	static class Screen {
		@ViewInject(id = 1)
		private View top;
	}

	static class Detail extends Screen {
		@ViewInject(id = 2)
		TextView name;
		/**
		 * Has no ViewInject annotation, so injection leaves the value set before the call in
		 * place.
		 */
		View notInjected;
	}

	@Test
	public void viewInjecterBindsFieldsOfTheClassAndItsSuperclasses() {
		LinearLayout root = new LinearLayout(context);
		View top = new View(context);
		top.setId(1);
		TextView name = new TextView(context);
		name.setId(2);
		root.addView(top);
		root.addView(name);
		Detail detail = new Detail();
		detail.notInjected = root;
		ViewInjecter.inject(detail, root);
		// The cast reaches Screen's private field. It holds the view with id 1 even though inject
		// was given a Detail.
		assertSame(top, ((Screen) detail).top);
		assertSame(name, detail.name);
		assertSame(root, detail.notInjected);
	}

	@Test
	public void cardLayout2KeepsOneChildPerCardInTheWindowAtItsOwnPlace() {
		CardLayout2 cl = new CardLayout2(context);
		cl.setPadding(0, 20, 0, 20);
		// A width ratio of 0.5 of 1000 px gives cards 500 px wide, and adding the 20 px space
		// gives a step of 520 px.
		cl.setCardConfig(new CardLayout2.CardConfig().setCardWidthRatio(0.5f).setCardSpace(20));
		cl.setAdapter(new CardAdapter() {
			@Override
			public int getCount() {
				return 6;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return new View(context);
			}
		});
		// 1000 wide, 100 px below its parent's top: cards of 500 every 520 px.
		place(cl);
		place(cl);
		// The window 0..1000 holds card 0 (0..500) and card 1 (520..1020).
		assertEquals(2, cl.getChildCount());
		// Scrolled past card 0, the window 600..1600 shows cards 1 to 3.
		cl.scrollTo(600, 0);
		// Scrolling moves the content and not the view, so its left edge stays at 0.
		assertEquals(0, cl.getLeft());
		place(cl);
		// Card 0 ends at 500, before 600, so it is dropped. Cards 1, 2 and 3, starting at 520,
		// 1040 and 1560, overlap 600..1600.
		assertEquals(3, cl.getChildCount());
		View card1 = cl.getChildAt(0);
		assertEquals(520, card1.getLeft());
		assertEquals(500, card1.getWidth());
		// Coordinates are relative to the layout: the height of 300 less the bottom padding of 20
		// puts the bottom at 280, whatever the layout's own top of 100.
		assertEquals(280, card1.getBottom());
	}

	@Test
	public void immersiveDrawerDrawsOnALayoutWithoutBackground() {
		FrameLayout parent = new FrameLayout(context);
		ImmersiveLinearLayout title = new ImmersiveLinearLayout(context);
		title.addView(new View(context), new LinearLayout.LayoutParams(100, 50));
		title.setUseImmersive(true);
		// Stays -1 if the drawer is never called during draw.
		final int[] drawn = {-1};
		title.setImmersiveDrawer(new ImmersiveDrawer() {
			@Override
			public void onImmersiveDraw(int topImmersiveHeight, Canvas canvas) {
				drawn[0] = topImmersiveHeight;
			}
		});
		parent.addView(title);
		place(parent);
		parent.draw(new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)));
		// The drawer receives the status bar height as the height of the immersive area.
		assertEquals(DimensionUtils.getStatusHeight(), drawn[0]);
	}

	/**
	 * Measures exactly 1000 × 300 and lays the view out 100 px below its parent's top.
	 */
	private static void place(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		v.layout(0, 100, 1000, 400);
	}

	@Test
	public void measureViewGivesTheFullContentWidthOrTheFixedSize() {
		// Unbounded: a row of buttons reports its whole width, past the screen's, which is how
		// the launcher knows to start a new row.
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < 8; i++) {
			row.addView(new Button(context));
		}
		ViewUtils.measureView(row);
		assertTrue(row.getMeasuredWidth() > DimensionUtils.getScreenWidth());
		// Eight buttons of equal width add up to the row's width, with nothing clipped.
		assertEquals(8 * row.getChildAt(0).getMeasuredWidth(), row.getMeasuredWidth());

		// A fixed size in the layout params is kept exactly.
		Button fixed = new Button(context);
		fixed.setLayoutParams(new ViewGroup.LayoutParams(30, 200));
		ViewUtils.measureView(fixed);
		assertEquals(30, fixed.getMeasuredWidth());
		assertEquals(200, fixed.getMeasuredHeight());
	}

	@Test
	public void aLoggerTakesABurstOfLinesWhileAWindowListens() throws Exception {
		final List<String> shown = new ArrayList<>();
		ALogger.ALogObserver window = new ALogger.ALogObserver() {
			@Override
			public void onALog(ALog aLog) {
				shown.add(aLog.getMsg());
			}
		};
		ALogger.addObserver(window);
		// The dispatch thread cannot hand lines to the main thread meanwhile, so they pile up.
		synchronized (Looper.getMainLooper().getQueue()) {
			for (int i = 0; i < 20; i++) {
				ALogger.d("burst", "line " + i);
			}
		}
		// Waits up to 200 × 10 ms for the first delivery, running the main looper each time.
		for (int i = 0; i < 200 && shown.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ALogger.removeObserver(window);
		// The first line of the burst is the first one shown, so nothing is lost from its start.
		assertEquals("line 0", shown.get(0));
	}

	@Test
	public void baseTitleShowsItsTextTitleAgainWhenRefreshed() {
		BaseTitle title = new BaseTitle(context);
		title.showFromParams(new BaseTitle.BaseTitleParams(null, "a"));
		title.showFromParams(new BaseTitle.BaseTitleParams(null, "b"));
		assertEquals("b", title.getTitleTextView().getText().toString());
		// The title view sits two levels below the BaseTitle after the second call too.
		assertSame(title, title.getTitleTextView().getParent().getParent());
	}

	/**
	 * Keeps count in the saved state, so a value survives recreation only if the activity restores
	 * its fragment.
	 */
	public static class Counter extends Fragment {
		int count;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				count = savedInstanceState.getInt("count");
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("count", count);
		}
	}

	@Test
	public void fragmentActivityKeepsItsFragmentsStateWhenRecreated() {
		Intent intent = new Intent(context, FragmentActivity.class).putExtra(FragmentActivity.EXTRA_FRAGMENT_CLASS,
				Counter.class);
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class, intent).setup();
		((Counter) controller.get().getSupportFragmentManager().findFragmentById(1000)).count = 3;
		// recreate builds a new activity instance. The fragment found afterwards is a restored one
		// whose count came from the bundle.
		controller.recreate();
		Counter counter = (Counter) controller.get().getSupportFragmentManager().findFragmentById(1000);
		assertEquals(3, counter.count);
	}
}
