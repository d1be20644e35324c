/*
 * Shows a ShutterImageView whose shut(true) call and image assignment are put off by half a second
 * through the view's own post queue. The title bar gets an action that uses the platform close
 * icon and does nothing when pressed.
 */
package com.test.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midaza.abc.R;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseTitle.BaseAction;
import com.midaza.abc.ui.activity.BaseTitle.BaseTitleParams;
import com.midaza.abc.ui.activity.FragmentActivity.BaseTitleProvider;
import com.midaza.abc.ui.view.imageview.ShutterImageView;

public class TestFragment extends Fragment implements BaseTitleProvider
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final ShutterImageView siv = new ShutterImageView(getActivity());

		// Runs later on the UI thread, 500 ms after posting, so shut(true) and the image both take
		// effect after this method has returned the view.
		siv.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					siv.shut(true);
					siv.setImageResource(R.drawable.ic_launcher);
				}
			}, 500);
		return siv;
	}

	@Override
	public BaseTitleParams getBaseTitleParams(BaseActivity activity)
	{
		return new BaseTitleParams(new BaseAction()
			{

				@Override
				public int getDrawable()
				{
					return android.R.drawable.ic_menu_close_clear_cancel;
				}

				@Override
				public void doAction(View view)
				{
				}
			}, "测试");
	}
}
