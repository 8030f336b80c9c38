/*
 * GridView that measures to the full height of all its rows, so a scrolling parent can scroll the
 * whole grid.
 */
package com.calvevo.etcast.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class Mine_GridView extends GridView {
    public Mine_GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Mine_GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mine_GridView(Context context) {
        super(context);
    }

    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 fits in the spec's size bits. With AT_MOST, the grid reports the
        // total height of its rows instead of a clipped height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
