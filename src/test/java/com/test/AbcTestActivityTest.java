/*
 * Opens the demo launcher AbcTestActivity and each demo it lists, and also builds some library
 * views directly, checking what a user would see. Buttons are found by their text and tapped
 * through click, which idles the main looper afterwards; open then returns the activity that tap
 * started, taken with Host.next. Where pixels matter, draw renders a laid-out view into a bitmap
 * under native graphics mode. findAll walks the view tree depth-first with a parent before its
 * children, so find returns the first match in that order. The PlainWallpaperManager shadow is
 * installed for every test here through @Config.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.midaza.abc.ui.view.abc.LightningView;
import com.midaza.abc.ui.view.cardlayout.CardAdapter;
import com.midaza.abc.ui.view.cardlayout.CardLayout;
import com.midaza.abc.ui.view.cropablelayout.CropableLayout;
import com.midaza.abc.ui.view.imageview.ShaperImageView;
import com.midaza.abc.ui.view.imageview.ShutterImageView;
import com.midaza.abc.ui.view.pullable.Indicator;
import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.abc.ui.view.pullable.State;
import com.midaza.abc.ui.view.pullable.indicators.DoubleStarView;
import com.midaza.abc.ui.view.pullable.indicators.LinearColorDrawable;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.host.Host;
import com.test.ui.view.TuNiuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The demo jobs D1-D7, each from the launcher AbcTestActivity as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AbcTestActivityTest.PlainWallpaperManager.class)
public class AbcTestActivityTest {

	/**
	 * Robolectric 4.18.1's own WallpaperManager shadow names android.app.wallpaper.WallpaperDescription,
	 * which SDK 35 lacks, so loading WallpaperManager fails there; this empty shadow replaces it.
	 */
	@Implements(WallpaperManager.class)
	public static class PlainWallpaperManager {
	}

	@Test
	public void launcherWrapsOneButtonPerDemoIntoRows() {
		AbcTestActivity a = Host.open(AbcTestActivity.class);
		List<String> labels = new ArrayList<>();
		// The first LinearLayout at or under the content layout, in depth-first order, is taken as
		// the column of rows, each row a group of button TextViews.
		ViewGroup rows = (ViewGroup) find(a.getContentLayout(), LinearLayout.class);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			// No row is wider than the screen, and with more than one row the six buttons must
			// have wrapped.
			assertTrue(row.getWidth() <= DimensionUtils.getScreenWidth());
			for (int i = 0; i < row.getChildCount(); i++) {
				labels.add(((TextView) row.getChildAt(i)).getText().toString());
			}
		}
		assertTrue(rows.getChildCount() > 1);
		assertEquals("[Pullable, ViewPagerEx, CardLayout, CropableLayout, 夜幕闪电, Test]", labels.toString());
		// Host.texts also returns a 测试 text on the screen, apart from the buttons.
		assertTrue(Host.texts(a).contains("测试"));
	}

	@Test
	public void pullableRunsAndResetsWithEachIndicator() {
		AbcTestActivity a = Host.open(AbcTestActivity.class);
		String[] names = {"CustomBaseTitle", "LinearColorDrawable", "SmilingFace", "GearView", "DoubleStarView",
				"TextingView"};
		// Each pass reopens the demo from the same launcher, with indicator i chosen in the
		// dialog.
		for (int i = 0; i < names.length; i++) {
			click(a, "Pullable");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog lists the indicators in the order of names, so item i is checked before
			// it is clicked.
			assertEquals(names[i], dialog.getListView().getAdapter().getItem(i));
			shadowOf(dialog.getListView()).performItemClick(i);
			// Host.next(a) takes the activity this latest click started, a new
			// PullableTestActivity each pass.
			PullableTestActivity p = (PullableTestActivity) Host.next(a);
			PullableListView list = find(p.getContentLayout(), PullableListView.class);

			// A drag from y 10 to 1000 pulls far enough to put the list into its running state.
			drag(list, 10, 1000);
			assertTrue(names[i], list.isRunning());
			// A tap on the indicator resets the list and adds a row.
			findIndicator(p).performClick();
			Host.idle();
			assertFalse(names[i], list.isRunning());
			ListAdapter rows = list.getListView().getAdapter();
			// The list ends with seven rows, the added one being the last, hhhhhh.
			assertEquals(names[i], 7, rows.getCount());
			assertEquals("hhhhhh", rows.getItem(6));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void indicatorsShrinkAsAWholeAndRewindOnce() {
		// Pulled halfway, the inner orbit (radius 92 at full size) shrinks with the rest.
		DoubleStarView stars = new DoubleStarView(RuntimeEnvironment.getApplication());
		stars.onStateChange(State.PULL_TO_RUN);
		stars.onPull(0.5f);
		// measure(0, 0) passes UNSPECIFIED specs, so the view takes its own preferred size.
		stars.measure(0, 0);
		stars.layout(0, 0, stars.getMeasuredWidth(), stars.getMeasuredHeight());
		Bitmap b = draw(stars);
		assertEquals(0, Color.alpha(b.getPixel(b.getWidth() / 2 + 92, b.getHeight() / 2)));

		// A reset that follows a run rewinds from scale 1 by 0.04 a frame: after 20 frames the
		// centred bar is still there.
		LinearColorDrawable bar = new LinearColorDrawable(null);
		final Handler handler = new Handler(Looper.getMainLooper());
		// The callback posts the drawable's frame runnables on the main looper at their given
		// time, with the drawable as token, so idling the looper runs the animation and
		// unscheduling removes only this drawable's runnables.
		bar.setCallback(new Drawable.Callback() {
			@Override
			public void invalidateDrawable(Drawable who) {
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				handler.postAtTime(what, who, when);
			}

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
				handler.removeCallbacks(what, who);
			}
		});
		bar.onPull(1f);
		bar.onStateChange(State.RUNNING);
		bar.onStateChange(State.RESET);
		// 20 frames of 16 ms: scale 1 - 20 * 0.04 = 0.2, still above 0, so the bar has not yet
		// vanished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20 * 16));
		b = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
		bar.setBounds(0, 0, 100, 10);
		bar.draw(new Canvas(b));
		// (50, 5) is the centre of the 100 by 10 bounds, the spot the centred bar still covers at
		// scale 0.2.
		assertEquals(255, Color.alpha(b.getPixel(50, 5)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tuNiuRightShapeEndsAtATenthOfTheHeight() {
		TuNiuView v = new TuNiuView(RuntimeEnvironment.getApplication());
		v.measure(0, 0);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		// Inside the right shape's lower edge, from (135, 33) to its last vertex (150, 30).
		assertEquals(Color.argb(255, 255, 128, 0), draw(v).getPixel(140, 29));
	}

	@Test
	public void viewPagerExFadesItsSixPagesAndToastsTheScrollPosition() {
		Activity f = open("ViewPagerEx");
		ViewPager vp = find(f.getWindow().getDecorView(), ViewPager.class);
		// The demo's adapter holds six pages; pages sit one pager width apart, page i at left i *
		// w.
		assertEquals(6, vp.getAdapter().getCount());
		int w = vp.getWidth();
		vp.beginFakeDrag();
		// Dragging left by half a page stops between pages 0 and 1: page 0's alpha and scale and
		// page 1's alpha are all near 0.5.
		vp.fakeDragBy(-w / 2);
		assertEquals(0.5f, vp.getChildAt(0).getAlpha(), 0.05f);
		assertEquals(0.5f, vp.getChildAt(0).getScaleX(), 0.05f);
		assertEquals(0.5f, vp.getChildAt(1).getAlpha(), 0.05f);
		vp.endFakeDrag();
		// The pager settles on page 1 over the next frames.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// computeScroll is called after each 16 ms step so the pager's scroller moves on; 60
			// steps give about 0.96 s to settle.
			vp.computeScroll();
		}
		vp.getChildAt(1).performClick();
		// Settled on page 1, the toast shows w on both lines.
		assertEquals(w + "\n" + w, ShadowToast.getTextOfLatestToast());
		// The page left behind is back at full size; on page 3 the page at 3w is the one scaled.
		assertEquals(1f, vp.getChildAt(0).getScaleX(), 0);
		vp.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		vp.beginFakeDrag();
		// From page 3, a half-page drag left moves toward page 4.
		vp.fakeDragBy(-w / 2);
		// The page at 3w counts its scale, every other page its scale less 1.
		float scaled = 0;
		for (View page : findAll(vp, ImageView.class)) {
			// Pages at full scale add 0 here: e.g. page 3 at 0.5 and every other page at 1 give
			// 0.5 + 0 = 0.5.
			scaled += page.getLeft() == 3 * w ? page.getScaleX() : page.getScaleX() - 1;
		}
		assertEquals(0.5f, scaled, 0.05f);
		vp.endFakeDrag();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cardLayoutShowsSevenRoundedCards() {
		Activity f = open("CardLayout");
		CardLayout cl = find(f.getWindow().getDecorView(), CardLayout.class);
		// Seven cards; the first ShaperImageView found has an image set.
		assertEquals(7, cl.getChildCount());
		ShaperImageView card = find(cl, ShaperImageView.class);
		assertNotNull(card.getDrawable());
		Bitmap b = draw(card);
		// The corner pixel is transparent and the centre opaque, so the image is clipped to a
		// rounded shape.
		assertEquals(0, Color.alpha(b.getPixel(0, 0)));
		assertEquals(255, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
	}

	@Test
	public void cardLayoutTakesASecondAdapterAndCardsWiderThanItself() {
		CardLayout cl = new CardLayout(RuntimeEnvironment.getApplication());
		cl.setPadding(0, 20, 0, 20);
		// Left-aligned cards a quarter wider than the view: card 0 overhangs its right edge.
		cl.setCardConfig(new CardLayout.CardConfig().setAlign(CardLayout.Align.LEFT).setCardWidthRatio(1.25f));
		// A three-card adapter is replaced by a two-card one, so the layout must drop the third
		// card, leaving two children.
		for (int count = 3; count >= 2; count--) {
			final int n = count;
			cl.setAdapter(new CardAdapter() {
				@Override
				public int getCount() {
					return n;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return new View(parent.getContext());
				}
			});
			// Placed 100 px below its parent's top.
			cl.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
			cl.layout(0, 100, 400, 400);
		}
		assertEquals(2, cl.getChildCount());
		ViewGroup card = (ViewGroup) cl.getChildAt(0);
		// Card width is the 400 px view width times 1.25, 500, so it reaches past the right edge;
		// its bottom, 280, is the 300 px height less the 20 px bottom padding in the layout's own
		// coordinates, so the 100 px offset in the parent does not enter.
		assertEquals(500, card.getWidth());
		assertEquals(280, card.getBottom());
		// Each card is a container wrapping the one view the adapter returned.
		assertEquals(1, card.getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropableLayoutCropsAtTheAspectSetInItsDialog() {
		Activity f = open("CropableLayout");
		CropableLayout cl = find(f.getWindow().getDecorView(), CropableLayout.class);
		click(f, "startCrop");
		// startCrop switches the layout into cropping.
		assertTrue(cl.isStartCrop());

		click(f, "设置");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fields in tree order: the first takes the aspect's x part and the second its y part.
		List<EditText> fields = findAll(dialog.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("4");
		fields.get(1).setText("3");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(4f, cl.getAspectX(), 0);

		click(f, "crop");
		// The column holds the crop area, the button, then the image of the cut.
		ImageView shown = (ImageView) ((ViewGroup) cl.getParent()).getChildAt(2);
		Bitmap cut = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertEquals(cl.getWidth(), cut.getWidth());
		// A 4:3 cut as wide as the layout: e.g. 400 px wide gives 300 px high.
		assertEquals(cl.getWidth() * 3 / 4, cut.getHeight());
		// The cut shows the image under the frame, not the frame's dark mask.
		Bitmap whole = draw(find(cl, ImageView.class));
		// The frame is centred vertically, so its top is half the leftover height: a 600 px layout
		// with a 300 px cut gives 150, and the cut's centre row matches row 300 of the drawn
		// image.
		int top = (cl.getHeight() - cut.getHeight()) / 2;
		assertEquals(whole.getPixel(cut.getWidth() / 2, top + cut.getHeight() / 2),
				cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lightningViewDrawsABoltOverTheImage() {
		Activity f = open("夜幕闪电");
		LightningView v = find(f.getWindow().getDecorView(), LightningView.class);
		Bitmap b = draw(v);
		// The top-left pixel is opaque black, the backdrop around the bolt.
		assertEquals(Color.BLACK, b.getPixel(0, 0));
		int white = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				// Pixels with red above 128 count as bolt pixels; over 100 of them means a bolt
				// was drawn.
				if (Color.red(b.getPixel(x, y)) > 128) {
					white++;
				}
			}
		}
		assertTrue(white > 100);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shutterClosesThenShowsTheNewImage() {
		Activity f = open("Test");
		ShutterImageView siv = find(f.getWindow().getDecorView(), ShutterImageView.class);
		int x = siv.getWidth() / 2;
		int y = siv.getHeight() / 2;
		// Frame by frame until the shutter starts to close over the top edge.
		for (int i = 0; i < 100 && draw(siv).getPixel(x, 0) != Color.BLACK; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(Color.BLACK, draw(siv).getPixel(x, 0));
		// While the shutter closes, the old image is already cleared.
		assertNull(siv.getDrawable());
		// Idling to the end finishes the shutter: the top edge is no longer black and the centre
		// shows an opaque, non-black new image.
		Host.idle();
		Bitmap b = draw(siv);
		assertTrue(b.getPixel(x, 0) != Color.BLACK);
		assertEquals(255, Color.alpha(b.getPixel(x, y)));
		assertTrue(b.getPixel(x, y) != Color.BLACK);
	}

	static Activity open(String button) {
		// A fresh launcher each time, so open does not depend on earlier screens.
		AbcTestActivity a = Host.open(AbcTestActivity.class);
		click(a, button);
		return Host.next(a);
	}

	static void click(Activity a, String text) {
		// The first TextView with exactly that text, in depth-first order, is used.
		for (TextView tv : findAll(a.getWindow().getDecorView(), TextView.class)) {
			if (text.equals(tv.getText().toString())) {
				View v = tv;
				// The label may sit inside a clickable container, so the walk climbs to the
				// nearest ancestor that has a click listener.
				while (!v.hasOnClickListeners()) {
					v = (View) v.getParent();
				}
				v.performClick();
				// Idling lets work posted by the click, such as starting the next activity, run
				// before the caller looks.
				Host.idle();
				return;
			}
		}
		// Thrown when no TextView has the text, so a renamed button fails with its label.
		throw new AssertionError("no " + text);
	}

	/** The indicator as shown (a view that is one, or whose background is one) that takes taps. */
	static View findIndicator(Activity a) {
		for (View v : findAll(a.getWindow().getDecorView(), View.class)) {
			// Only views with click listeners qualify because the test taps the match to reset the
			// list; the first in depth-first order wins.
			if ((v instanceof Indicator || v.getBackground() instanceof Indicator) && v.hasOnClickListeners()) {
				return v;
			}
		}
		throw new AssertionError("no indicator");
	}

	/** A finger drag down the list from y0 to y1, lifted at the end. */
	static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		// With y0 10 and y1 1000, the moves go to 10, 50, 52 and 1000, after a down at 10 and
		// before an up at 1000, all at x 100 and one timestamp.
		float[] ys = {y0, y0 + 40, y0 + 42, y1};
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (float y : ys) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	static Bitmap draw(View v) {
		// The view must already be laid out: Bitmap.createBitmap rejects a zero width or height.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	static <T extends View> T find(View root, Class<T> cls) {
		List<T> all = findAll(root, cls);
		// null when nothing matches, so a missing view shows up at the caller's first use of it.
		return all.isEmpty() ? null : all.get(0);
	}

	static <T extends View> List<T> findAll(View v, Class<T> cls) {
		List<T> out = new ArrayList<>();
		// The view itself is added before its descendants, and children are visited in index
		// order.
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(findAll(((ViewGroup) v).getChildAt(i), cls));
			}
		}
		return out;
	}
}
