/*
 * Indicator bound to a ViewPager that also receives its page-change callbacks, takes a separate
 * page-change listener and refreshes when the pager's data changes.
 */
package com.telvivo.brw.widget.jazzviewpager;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);
    
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
