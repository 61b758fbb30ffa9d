/*
 * Draws a centred horizontal row of dots that marks the current page. init converts the dot size
 * and the margin from dp to pixels. initIndicator then builds one dot per page with the first dot
 * highlighted, and setSelectedPage repaints every dot as selected or unselected. initIndicator
 * must run before setSelectedPage, because the dot list starts out null.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mirino.libstickercollage.R;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class VerPageIndicatorView extends LinearLayout{

    private Context mContext = null;

    private int dotSize = 5;                //Dot 大小

    private int margins = 5;                   //Dot 间距

    private List<View> indicatorViews = null;

    public VerPageIndicatorView(Context context) {
        this(context, null);
    }

    public VerPageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerPageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        // Both values start as 5 dp and are replaced here by pixels, so converting them a second
        // time would scale them again.
        dotSize = DMScreenInfoUtil.dip2px(context, dotSize);
        margins = DMScreenInfoUtil.dip2px(context, margins);
    }

    public void initIndicator(int count){
        // A repeated call removes the old dots from both the list and the layout before building
        // the new count; a count of 0 or less leaves the row empty.
        if(indicatorViews == null){
            indicatorViews = new ArrayList<View>();
        }else{
            indicatorViews.clear();
            removeAllViews();
        }
        // Every dot shares this one LayoutParams, so each is a square of dotSize pixels with the
        // same margin on all four sides.
        LayoutParams params = new LayoutParams(dotSize,dotSize);
        params.setMargins(margins,margins,margins,margins);
        for (int i = 0 ;i < count ; i++){
            View dotView = new View(mContext);
            dotView.setBackgroundResource(R.drawable.bg_white_center);
            addView(dotView,params);
            indicatorViews.add(dotView);
        }
        if(indicatorViews.size() > 0){
            View v = indicatorViews.get(0);
            v.setBackgroundResource(R.drawable.bg_white_fff_center);
        }
    }

    public void setSelectedPage(int position){
        for (int i = 0 ;i < indicatorViews.size() ; i ++){
            // A position outside 0 to size-1 leaves every dot gray; these two drawables differ
            // from the ones initIndicator uses.
            if(i == position){
                indicatorViews.get(i).setBackgroundResource(R.drawable.bg_main_color_center);
            }else{
                indicatorViews.get(i).setBackgroundResource(R.drawable.bg_gray_center);
            }
        }
    }

}
