/*
 * Stacks a LightningView over an image in a RelativeLayout and returns the layout as the
 * fragment's view. The image is 200 dp tall, converted to pixels; the LightningView is added
 * afterwards with default layout params, so it is drawn on top.
 */
package com.test.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.midaza.abc.R;
import com.midaza.abc.ui.view.abc.LightningView;
import com.midaza.abc.utils.DimensionUtils;

public class LightningViewFragment extends Fragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		ImageView iv = new ImageView(getActivity());
		iv.setScaleType(ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.ic_launcher);
		LightningView v = new LightningView(getActivity());
		RelativeLayout rl = new RelativeLayout(getActivity());
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				DimensionUtils.getPixelFromDp(200));
		// Aligning to the parent's bottom keeps the image at the foot of the layout whatever the
		// layout's height.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addView(iv, params);
		rl.addView(v);
		return rl;
	}
}
