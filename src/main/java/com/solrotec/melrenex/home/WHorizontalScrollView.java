/*
 * Vertically scrolling panel that lays out added views in a two-column GridLayout and reports taps
 * together with each view's insertion index. init creates the grid as the scroll view's only
 * child. addContentView appends a view and attaches a click listener that forwards taps to the
 * listener set through setOnItemClickListener.
 */
package com.solrotec.melrenex.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class WHorizontalScrollView extends ScrollView {

    private GridLayout gridLayout;

    private OnItemClickListener onItemClickListener;

    public WHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public WHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gridLayout = new GridLayout(context);
        gridLayout.setColumnCount(2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gridLayout.setLayoutParams(params);

        gridLayout.setPadding(DMScreenInfoUtil.dip2px(context, 5), 0, DMScreenInfoUtil.dip2px(context, 5), 0);

        // ScrollView accepts only one direct child, so all content goes into the grid rather than
        // into this view.
        addView(gridLayout);
    }

    public void addContentView(final View view) {

        gridLayout.addView(view);

        // The index is fixed when the view is added: the third view gets index 2 (count 3 minus
        // 1), and later changes made to the grid through getGridLayout do not update it.
        final int count = gridLayout.getChildCount();


        view.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The listener is read at click time, so one set after views were added still
                // receives their taps; taps made before any listener is set are dropped.
                if(onItemClickListener!=null) {
                    onItemClickListener.onClick(view, count - 1);
                }
            }
        });
    }

    public interface OnItemClickListener {
        public void onClick(View v, int index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public GridLayout getGridLayout() {
        return gridLayout;
    }

}
