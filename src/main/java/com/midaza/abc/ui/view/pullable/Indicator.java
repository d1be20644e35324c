package com.midaza.abc.ui.view.pullable;

import android.content.Context;
import android.view.View;

/**
 * a view that should be displayed depend on some states and some actions
 */
public interface Indicator {
    /**
     * Called from PullableListView.setIndicator before getIndicatorSet and getView.
     */
    void onAttach(PullableListView listView);

    /**
     * @return see {@link IndicatorSet}
     */
    IndicatorSet getIndicatorSet();

    /**
     * generate  an indicator view
     *
     * @param context {@link android.content.Context}
     * @return indicator view
     */
    View getView(Context context);

    /**
     * @param scale pull scale [0,x],usually 0 if pull moving up,1 if arriving the end of pull
     */
    void onPull(float scale);

    /**
     * get the max scale supported by this indicator
     *
     * @return <p>a value < 1 mean the indicator can't handle the full pull motion well</p>
     * <p>a value besides 1 mean the indicator will lose effect at scale > retValue</p>
     */
    float maxPullScale();

    /**
     * state change listener
     *
     * @param state {@link State} changing to
     */
    void onStateChange(State state);

    /**
     * The stored ints are 0, 2 and 4; any other int maps back to Any.
     */
    static enum IndicatorSet {
        Any(0),//indicator may take any place
        Weld(2),//indicator will move with the content
        Above(4);//indicator moves above the content, the content itself does not move

        private int intValue;

        IndicatorSet(int i) {
            this.intValue = i;
        }

        public int getIntValue() {
            return intValue;
        }

        /**
         * A linear search over the values; an unmatched value such as 1 falls back to Any.
         */
        public static IndicatorSet getIndicatorSet(int intValue) {
            for (IndicatorSet set : IndicatorSet.values()) {
                if (intValue == set.getIntValue()) {
                    return set;
                }
            }
            return Any;
        }
    }
}
