/*
 * Checks that TabPagerLayout with bottom gravity puts the content above the tabs in a vertical
 * layout, and with left gravity puts the tabs beside the content in a horizontal one. It also
 * checks that clicks on tabs report a change, or a repeated click, to the listener. The listener
 * logs each event with the old tab's index, so the whole order of events can be asserted at once.
 */
package com.midaza.abc.ui.view.tabpagerlayout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabPagerLayoutTest {

	@Test
	public void tabsReportChangeAndReClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> heard = new ArrayList<>();
		final List<View> tabs = new ArrayList<>();
		for (String s : new String[]{"one", "two", "three"}) {
			TextView tv = new TextView(activity);
			tv.setText(s);
			tabs.add(tv);
		}
		OnTabChangeListener l = new OnTabChangeListener() {
			public void onTabChanged(int index, View newTab, View oldTab) {
				// indexOf gives -1 when there was no old tab, as on the first selection.
				heard.add("changed " + index + " from " + tabs.indexOf(oldTab));
			}

			public void onTabReClick(int index, View tab) {
				heard.add("reclick " + index);
			}
		};
		TabPagerLayout layout = new TabPagerLayout(activity);
		layout.setTabs(TabPagerLayout.TAB_GRAVITY_BOTTOM, tabs, l);
		activity.setContentView(layout);

		// bottom: content first, tabs below it
		assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
		assertEquals(layout.getContentLayout(), layout.getChildAt(0));
		assertEquals(layout.getTabLayout(), layout.getChildAt(1));

		// Selecting in code reports a change too: "changed 0 from -1".
		layout.setCurrTab(0);
		tabs.get(2).performClick();
		// A second click on the current tab is reported as a reclick and not as a change.
		tabs.get(2).performClick();
		tabs.get(1).performClick();
		assertEquals(Arrays.asList("changed 0 from -1", "changed 2 from 0", "reclick 2", "changed 1 from 2"), heard);
		assertEquals(1, layout.getCurrTabPos());
		assertEquals(tabs.get(1), layout.getCurrTab());

		// left: tabs first, content beside them
		TabPagerLayout left = new TabPagerLayout(activity);
		// A single tab is enough to check the order and orientation for left gravity.
		left.setTabs(TabPagerLayout.TAB_GRAVITY_LEFT, Arrays.<View>asList(new TextView(activity)), l);
		assertEquals(LinearLayout.HORIZONTAL, left.getOrientation());
		assertEquals(left.getTabLayout(), left.getChildAt(0));
		assertEquals(left.getContentLayout(), left.getChildAt(1));
	}
}
