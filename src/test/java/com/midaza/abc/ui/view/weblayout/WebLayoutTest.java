/*
 * Drives WebLayout through its web view's shadow, calling the client callbacks by hand because
 * Robolectric loads no pages. The test checks the cache directory, the title taken from the page,
 * the progress bar, the reload button that stops while loading and reloads when done, the popup
 * menu, and the error path that shows a toast and loads a blank page. The title layout's children
 * are reached by index: 0 is the title text, 1 is the reload button and 2 is the menu button.
 */
package com.midaza.abc.ui.view.weblayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midaza.abc.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebLayoutTest {

	@Test
	public void loadsPageWithTitleReloadAndMenu() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebLayout layout = new WebLayout(activity);
		activity.setContentView(layout);
		WebTitleLayout title = layout.getWebTitleLayout();
		View progress = layout.getChildAt(1);
		View reload = title.getChildAt(1);
		WebView web = layout.getWebView();
		ShadowWebView shadow = shadowOf(web);
		// WebLayout creates this directory under the external cache and sets it as the web view's
		// app cache path.
		File cache = new File(FileUtils.getExternalCachePath() + "/web/");
		assertTrue(cache.isDirectory());
		assertEquals(cache.getAbsolutePath(), ((RoboWebSettings) web.getSettings()).getAppCachePath());

		web.loadUrl("http://example.com/");
		assertEquals("http://example.com/", shadow.getLastLoadedUrl());
		shadow.getWebViewClient().onPageStarted(web, "http://example.com/", null);
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		shadow.getWebChromeClient().onReceivedTitle(web, "Example");
		assertEquals("Example", ((TextView) title.getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, progress.getVisibility());

		// while loading the button stops; once loaded it reloads
		reload.performClick();
		// Clicking during loading does not call reload.
		assertEquals(0, shadow.getReloadInvocations());
		shadow.getWebViewClient().onPageFinished(web, "http://example.com/");
		// The progress bar hides only once the main looper has run what onPageFinished posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		reload.performClick();
		assertEquals(1, shadow.getReloadInvocations());

		// The popup is returned by setMenuView, and the menu button at index 2 shows it.
		PopupWindow popup = title.setMenuView(new TextView(activity));
		title.getChildAt(2).performClick();
		assertTrue(popup.isShowing());
		popup.dismiss();

		// An error code of -2 makes the layout show the toast and replace the page with
		// about:blank.
		shadow.getWebViewClient().onReceivedError(web, -2, "down", "http://example.com/");
		assertEquals("网页加载异常！", ShadowToast.getTextOfLatestToast());
		assertEquals("about:blank", shadow.getLastLoadedUrl());
	}
}
