package com.midaza.ring.ui.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment{

    private boolean mShowed;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onFirstVisible runs at most once per view of the fragment, and only after it is added.
        // onDestroyView resets mShowed.
        if (isVisibleToUser && isAdded() && !mShowed) {
            onFirstVisible();
            mShowed = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mShowed = false;
    }

    /**
     * 第一次可见的时候回调(可在里面做耗时加载)
     */
    protected abstract void onFirstVisible();

}
