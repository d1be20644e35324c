/*
 * Builds a demo screen holding one CardLayout that shows seven cards, each a rounded image view
 * made by createView and filled by an adapter from a local list of drawable IDs. onCreateView
 * sizes the layout, gives it the system wallpaper as background, sets its card config, adapter and
 * card listener, and returns it as the fragment's root view. getBaseTitleParams gives the title
 * bar the default home action.
 */
package com.test.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView.ScaleType;

import com.midaza.abc.R;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseTitle.BaseTitleParams;
import com.midaza.abc.ui.activity.FragmentActivity.BaseTitleProvider;
import com.midaza.abc.ui.view.cardlayout.CardAdapter;
import com.midaza.abc.ui.view.cardlayout.CardLayout;
import com.midaza.abc.ui.view.cardlayout.CardLayout.Align;
import com.midaza.abc.ui.view.cardlayout.CardLayout.OnCardListener;
import com.midaza.abc.ui.view.imageview.ShaperImageView;
import com.midaza.abc.ui.view.utils.shaper.RoundRectShaper;
import com.midaza.abc.utils.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CardLayoutFragment extends Fragment implements BaseTitleProvider
{

	@Override
	public BaseTitleParams getBaseTitleParams(BaseActivity activity)
	{
		return new BaseTitleParams(
				activity.getDefaultHomeAction(), "CardLayout");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		CardLayout cl = new CardLayout(getActivity());
		cl.setPadding(0, 20, 0, 20);
		// The height is a fixed 300 pixels, not dp, so its size on screen varies with display
		// density; the padding above is likewise 20 raw pixels at top and bottom.
		cl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 300));
		cl.setBackgroundDrawable(new BitmapDrawable(SysUtils.getWallpaper()));

		// The adapter's count is this list's size, so adding or removing entries changes the
		// number of cards.
		final List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);
		ids.add(R.drawable.ic_launcher);

		cl.setCardConfig(new CardLayout.CardConfig().setAlign(Align.CENTER)
				.setCardSpace(10).defaultCardTransformer()
				.setCardTransformer(null));
		cl.setAdapter(new CardAdapter()
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Views are recycled: a new one is made only when none is passed in, and the cast
				// below assumes any passed-in view came from createView.
				if (convertView == null)
				{
					convertView = createView();
				}
				ShaperImageView siv = (ShaperImageView) convertView;
				siv.setImageResource(ids.get(position));
				return convertView;
			}

			@Override
			public int getCount()
			{
				return ids.size();
			}
		});
		cl.setOnCardListener(new OnCardListener()
		{

			@Override
			public void onCardAlived(View view, int position, int oldPosition)
			{

			}

			@Override
			public boolean onCardClick(View view, int position)
			{
				return false;
			}
		});

		return cl;
	}

	View createView()
	{
		ShaperImageView siv = new ShaperImageView(getActivity());
		siv.setScaleType(ScaleType.CENTER_CROP);
		siv.setShaper(new RoundRectShaper(siv, 15));
		return siv;
	}
}
