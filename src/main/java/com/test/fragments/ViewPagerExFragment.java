/*
 * Builds a six-page ViewPagerEx demo in which an inline PagerAdapter creates each page's image
 * view on demand and removes it when the pager destroys that page. The pager gets a translucent
 * background, the transformer from ViewPagerEx.transformer(), and a fixed height of 300 pixels.
 * Tapping a page toasts the pager's scroll offset and that page's left edge. getBaseTitleParams
 * gives the title bar the default home action.
 */
package com.test.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.midaza.abc.R;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseTitle.BaseTitleParams;
import com.midaza.abc.ui.activity.FragmentActivity.BaseTitleProvider;
import com.midaza.abc.ui.view.abc.ViewPagerEx;
import com.midaza.abc.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerExFragment extends Fragment implements BaseTitleProvider
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final ViewPager vp = new ViewPagerEx(getActivity());
		vp.setBackgroundResource(R.drawable.ic_launcher);
		// An alpha of 0x58 is 88 out of 255, about a third opaque.
		vp.getBackground().setAlpha(0x58);
		// Passing true tells the pager to draw its pages from last to first while the transformer
		// runs.
		vp.setPageTransformer(true, ViewPagerEx.transformer());
		final List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		vp.setAdapter(new PagerAdapter()
		{

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				// instantiateItem returns the page view itself as its key, so an identity check
				// matches each key to its page.
				return view == object;
			}

			@Override
			public int getCount()
			{
				return ids.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				final ImageView iv = new ImageView(getActivity());
				iv.setImageResource(ids.get(position));
				iv.setScaleType(ScaleType.CENTER_CROP);
				container.addView(iv);
				iv.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Both values are in pixels, scrollX from the pager and left within
							// the pager's content, so the two can be compared directly.
							ToastUtils.showToast(vp.getScrollX() + "\n"
									+ iv.getLeft());
						}
					});
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object)
			{
				container.removeView((View) object);
			}
		});
		vp.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 300));
		return vp;
	}

	@Override
	public BaseTitleParams getBaseTitleParams(BaseActivity activity)
	{
		return new BaseTitleParams(activity.getDefaultHomeAction(),
				"ViewPagerEx");
	}
}
