/*
 * Sends resume or pause through a view tree. lifeCycleChanged notifies any view that implements
 * LifeCycleObserver and then recurses depth-first into each child of a ViewGroup, so a parent is
 * notified before its descendants.
 */
package com.midaza.abc.ui.view.utils;

import android.view.View;
import android.view.ViewGroup;

public class LifeCycle {
    public interface LifeCycleObserver {
        void onLifeCycleChange(int lifeCycle);
    }

    public static final int RESUME = 1;
    public static final int PAUSE = 2;

    public static void onResume(View view) {
        lifeCycleChanged(view, RESUME);
    }

    public static void onPause(View view) {
        lifeCycleChanged(view, PAUSE);
    }

    /**
     * A null view ends that branch. A view can be both an observer and a group, in which case it
     * receives the call and also passes it on.
     */
    private static void lifeCycleChanged(View view, int lifeCycle) {
        if (view != null) {
            if (view instanceof LifeCycleObserver) {
                ((LifeCycleObserver) view).onLifeCycleChange(lifeCycle);
            }

            if (view instanceof ViewGroup) {
                ViewGroup vp = ((ViewGroup) view);
                int childCount = vp.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    lifeCycleChanged(vp.getChildAt(i), lifeCycle);
                }
            }
        }
    }

}
