/*
 * Shows a CropableLayout wrapping an image, with a button that puts it into crop mode and then
 * crops, and a title-bar action that edits its aspect ratio. onCreateView builds the layout and
 * keeps it in mCropableLayout, which the title action's dialog later reads and writes, so that
 * action relies on onCreateView having run first. The cropped bitmap is shown in an image view
 * below the button, and the whole column sits in a ScrollView.
 */
package com.test.fragments;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midaza.abc.R;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseTitle.BaseAction;
import com.midaza.abc.ui.activity.BaseTitle.BaseTitleParams;
import com.midaza.abc.ui.activity.FragmentActivity.BaseTitleProvider;
import com.midaza.abc.ui.view.cropablelayout.CropableLayout;

public class CropableLayoutFragment extends Fragment implements
		BaseTitleProvider
{
	/**
	 * Assigned in onCreateView; also used by the crop button's listener.
	 */
	CropableLayout mCropableLayout;

	@Override
	public BaseTitleParams getBaseTitleParams(BaseActivity activity)
	{
		return new BaseTitleParams(activity.getDefaultHomeAction(),
				"CropableLayout").setAction(new BaseAction()
			{

				@Override
				public View getView(Context context)
				{
					TextView tv = new TextView(context);
					tv.setText("设置");
					tv.setTextColor(0xffffffff);
					return tv;
				}

				// Opens a dialog with two side-by-side number fields filled from the layout's
				// current aspect values; a value of zero or less leaves the field empty and shows
				// a hint instead.
				@Override
				public void doAction(View view)
				{
					LinearLayout ll = new LinearLayout(view.getContext());
					ll.setOrientation(LinearLayout.HORIZONTAL);
					final EditText et1 = new EditText(view.getContext());
					float aspectX = mCropableLayout.getAspectX();
					if (aspectX > 0)
					{
						// Joining a float to a string gives its decimal form, so an aspect of 4f
						// shows as "4.0".
						et1.setText("" + aspectX);
					} else et1.setHint("aspectX");
					et1.setInputType(InputType.TYPE_CLASS_NUMBER);
					final EditText et2 = new EditText(view.getContext());
					float aspectY = mCropableLayout.getAspectY();
					if (aspectY > 0)
					{
						et2.setText("" + aspectY);
					} else et2.setHint("aspectY");
					et2.setInputType(InputType.TYPE_CLASS_NUMBER);

					// A width of 0 with a weight of 1 on each field splits the row's width equally
					// between the two.
					ll.addView(et1, new LinearLayout.LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1));
					ll.addView(et2, new LinearLayout.LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1));
					AlertDialog.Builder b = new Builder(getActivity());
					b.setView(ll);
					b.setPositiveButton("设置", new OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								// Both start at 0 and share one try block: if the first field
								// fails to parse, both stay 0; if only the second fails, aspectX
								// keeps its parsed value, so "4" and "" give setAspect(4, 0).
								float aspectX = 0, aspectY = 0;
								try
								{
									aspectX = Float.parseFloat(et1.getText()
											.toString());
									aspectY = Float.parseFloat(et2.getText()
											.toString());
								} catch (Exception e)
								{
								}
								mCropableLayout.setAspect(aspectX, aspectY);
							}
						});
					b.show();
				}
			});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		LinearLayout ll = new LinearLayout(getActivity());
		mCropableLayout = new CropableLayout(getActivity());
		mCropableLayout
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						400));
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.ic_launcher);
		mCropableLayout.addView(iv);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(mCropableLayout);
		final Button cropBtn = new Button(getActivity());
		cropBtn.setText("startCrop");
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = 30;
		ll.addView(cropBtn, params);
		final ImageView show = new ImageView(getActivity());
		ll.addView(show);
		cropBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The first press enters crop mode and relabels the button; each later press,
					// while isStartCrop stays true, crops and shows the resulting bitmap below.
					if (mCropableLayout.isStartCrop())
					{
						Bitmap bmp = mCropableLayout.doCrop();
						show.setImageBitmap(bmp);
					}
					else
					{
						mCropableLayout.startCrop();
						cropBtn.setText("crop");
					}
				}
			});
		ScrollView sv = new ScrollView(getActivity());
		sv.addView(ll);
		return sv;
	}
}
