package com.nordavia.snappic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The splash view of the cut-out screens; its modes say whether the splash follows a shape or
 * the user's touch.
 */
public class SplashShapeView extends View {

    public enum SplashType {
        shape,
        touch
    }

    public SplashShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
