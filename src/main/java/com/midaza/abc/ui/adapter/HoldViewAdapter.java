/*
 * Base adapter that recycles row views through a ViewHolder. For a new row it asks the subclass
 * for a holder, lets the holder build the view, and stores the holder as the view's tag. A
 * recycled row reuses the holder from its tag, and in both cases the holder then fills the row
 * with the item at that position.
 */
package com.midaza.abc.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 自己操控View的Adapter
 */
public abstract class HoldViewAdapter<T> extends HoldDataAdapter<T> {

    protected abstract ViewHolder<T> onCreateViewHolder();

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        ViewHolder<T> holder;
        if (convertView == null) {
            holder = onCreateViewHolder();
            convertView = holder.createView(position, parent);
            convertView.setTag(holder);
        } else {
            // The cast holds only for views this adapter built, since only those carry a holder in
            // their tag.
            holder = (ViewHolder<T>) convertView.getTag();
        }
        holder.fillData(position, item);
        return convertView;
    }

    /**
     * 持有View
     */
    public interface ViewHolder<T> {

        /**
         * 创建View,返回的View会作为AdapterView的子View
         */
        View createView(int position, ViewGroup parent);

        /**
         * 填充数据到View中
         */
        void fillData(int position, T data);
    }
}
