package com.galvivan.customview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Guide pager transformer. While the first page leaves, the microphone moves down by the second
 * page offset and the register / login texts fade out; while the second page leaves, it moves on
 * to the third page offset.
 */
public class GuidePageTransformer implements ViewPager.PageTransformer {
    private View microphoneView;
    private View registerView;
    private View loginView;
    private float secondPageOffset;
    private float thirdPageOffset;

    public GuidePageTransformer(View microphoneView, View registerView, View loginView) {
        this.microphoneView = microphoneView;
        this.registerView = registerView;
        this.loginView = loginView;
    }

    public void setSecondPageOffset(float secondPageOffset) {
        this.secondPageOffset = secondPageOffset;
    }

    public void setThirdPageOffset(float thirdPageOffset) {
        this.thirdPageOffset = thirdPageOffset;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position > 0 || position < -1 || !(page.getParent() instanceof ViewPager)) {
            return;
        }
        // position runs from 0 to -1 while a page leaves to the left.
        float progress = -position;
        // The page's index comes from its left edge, since the pager's child order need not
        // follow page order.
        ViewPager pager = (ViewPager) page.getParent();
        int pageSpan = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight()
                + pager.getPageMargin();
        int index = pageSpan > 0
                ? Math.round((float) (page.getLeft() - pager.getPaddingLeft()) / pageSpan) : -1;
        if (index == 0) {
            microphoneView.setTranslationY(secondPageOffset * progress);
            registerView.setAlpha(1 - progress);
            loginView.setAlpha(1 - progress);
        } else if (index == 1) {
            microphoneView.setTranslationY(secondPageOffset
                    + (thirdPageOffset - secondPageOffset) * progress);
        }
    }
}
