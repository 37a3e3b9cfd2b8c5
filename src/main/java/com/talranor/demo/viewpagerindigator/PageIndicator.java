package com.talranor.demo.viewpagerindigator;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is on screen and hears the pager's page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Binds the indicator to the pager.
     */
    void setViewPager(ViewPager view);
}
