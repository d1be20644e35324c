/*
 * Fills the content frame with a PullableListView and attaches its ListView to an adapter whose
 * view types and row holders come from subclass hooks. mListView and mAdapter are set only once
 * this onCreate has run.
 */
package com.midaza.abc.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.midaza.abc.ui.adapter.HoldDataAdapter;
import com.midaza.abc.ui.adapter.HoldViewAdapter;
import com.midaza.abc.ui.adapter.HoldViewAdapter.ViewHolder;
import com.midaza.abc.ui.view.pullable.PullableListView;

public abstract class BaseListActivity<T> extends BaseActivity {

    protected PullableListView mPullableListView;
    protected ListView mListView;
    protected HoldDataAdapter<T> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPullableListView = new PullableListView(this);
        mListView = mPullableListView.getListView();
        setContentView(mPullableListView);
        // Each null from onGetViewTypeCount or onGetItemViewType keeps HoldViewAdapter's own
        // answer.
        mListView.setAdapter(mAdapter = new HoldViewAdapter<T>() {

            @Override
            public int getViewTypeCount() {
                Integer count = onGetViewTypeCount();
                return count == null ? super.getViewTypeCount() : count.intValue();
            }

            @Override
            public int getItemViewType(int position) {
                Integer type = onGetItemViewType(position);
                return type == null ? super.getItemViewType(position) : type.intValue();
            }

            @Override
            protected ViewHolder<T> onCreateViewHolder() {
                return BaseListActivity.this.onCreateViewHolder();
            }

        });
    }

    /**
     * Override both hooks together, because ListView expects every type from getItemViewType to
     * lie in 0 to count minus one.
     */
    protected Integer onGetViewTypeCount() {
        return null;
    }

    protected Integer onGetItemViewType(int position) {
        return null;
    }

    /**
     * The adapter calls this each time it needs a new row holder.
     */
    protected abstract ViewHolder<T> onCreateViewHolder();

}
