package com.Prisanex.Cat.HD;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The viewers' pager; they clear scrollListener when a page is selected. */
public class PhotoViewPager extends ViewPager {
    ViewPager.OnPageChangeListener scrollListener;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
