/*
 * Backs an image list of up to six file paths, adding one trailing "plus" cell while fewer than
 * six are held. getCount sets mShowPlus, which getItemViewType and getView then read, so the count
 * must be taken before views are requested. Each image cell's delete button carries its position
 * as a tag, and clicking it removes that path and refreshes the list.
 */
package com.midaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter extends BaseAdapter implements View.OnClickListener {

    /**
     * File paths in display order; a path's index is its cell position.
     */
    List<String> mPathList = new ArrayList<String>();
    boolean mShowPlus;
    View mPlusView;

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The tag is the position stored by fillData; removal shifts later paths down, hence the
        // refresh.
        if (tag != null && tag instanceof Integer) {
            int index = (int) tag;
            mPathList.remove(index);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {

        // With 4 paths the count is 5 and position 4 is the plus cell; with 6 paths the count
        // stays 6 and no plus cell shows.
        int count = mPathList.size();

        if (count < 6) {
            count++;
            mShowPlus = true;
        } else {
            mShowPlus = false;
        }

        return count;

    }

    @Override
    public String getItem(int position) {

        // The plus cell's position equals the list size and has no item.
        if (position > mPathList.size() - 1) {
            throw new RuntimeException("");
        }

        return mPathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks only the plus cell, so it is never recycled as an image cell.
        if (!mShowPlus) {
            return 0;
        } else {
            if (position == mPathList.size()) {
                return 1;
            }
        }
        return 0;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (mShowPlus && position == mPathList.size()) {
            // The plus view is built once and reused.
            if (mPlusView == null) {
                mPlusView = new View(parent.getContext()) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                    }
                };
            }
            return mPlusView;
        } else {
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = holder.onCreateView(parent.getContext());
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // Rebinding on every call keeps a recycled view's delete tag at its current position.
            holder.fillData(position, getItem(position));
            return view;
        }
    }


    class Holder {
        ImageView picIv;
        ImageView deleteIv;

        View onCreateView(Context context) {
            View convertView = LayoutInflater.from(context).inflate(0, null);
            picIv = (ImageView) convertView.findViewById(0);
            deleteIv = (ImageView) convertView.findViewById(0);
            deleteIv.setOnClickListener(Adapter.this);
            return convertView;
        }

        void fillData(int pos, String path) {
            deleteIv.setTag(pos);
            // If the file cannot be decoded, the bitmap is null and the cell shows no image.
            Bitmap bmp = BitmapFactory.decodeFile(path);
            picIv.setImageBitmap(bmp);
        }

    }


}
