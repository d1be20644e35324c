/*
 * Fades and shrinks each card by its distance from the baseline, down to 0.5 alpha and scale at
 * one card width away.
 */
package com.midaza.abc.ui.view.cardlayout;

import android.view.View;

class DefaultCardTransformer implements CardLayout.CardTransformer {

    final CardLayout.CardConfig cardConfig;

    DefaultCardTransformer(CardLayout.CardConfig config) {
        cardConfig = config;
    }

    @Override
    public void transformCard(View cardView, int index, float offset) {
        float alpha = 1 - Math.abs(offset);
        alpha = alpha < 0.5f ? 0.5f : alpha;
        cardView.setAlpha(alpha);
        // Only a card exactly on the baseline gets this; with ratio 0.5 its width is scaled by
        // 1/0.7.
        if (Math.abs(alpha) == 1)
            cardView.setScaleX(alpha / (cardConfig.cardWidthRatio + 0.2f));
        else {
            cardView.setScaleX(alpha);
        }
        cardView.setScaleY(alpha);
    }
}
