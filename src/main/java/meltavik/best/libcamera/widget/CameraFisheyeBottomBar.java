/*
 * Bottom bar that inflates a row of four fisheye style buttons, marks the chosen one and tells a
 * listener which style was picked. Each click first calls resetFisheyeIcon, which hides that
 * button's background view, and then notifies the listener if one is set. The fourth button is
 * hidden at startup, so only three styles can be tapped, but resetFisheyeIcon still accepts
 * FISHEYE_BLUR when called directly. Nothing is marked until a click or an outside call to
 * resetFisheyeIcon.
 */
package meltavik.best.libcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import meltavik.best.libcamera.R;

public class CameraFisheyeBottomBar extends LinearLayout {
	


    public CameraFisheyeBottomBar(Context context) {
        super(context);
        // Both constructors inflate the same layout, so the bar works whether it is built in code
        // or from XML.
        initView();
    }
    public CameraFisheyeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    View fisheye1;
    View fisheye2;
    View fisheye3;
    View fisheye4;
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the inflated views children of this LinearLayout, which is what
        // lets the findViewById calls below succeed.
        mInflater.inflate(R.layout.bottombar_camera_fisheye, this, true);
        
        fisheye1 = findViewById(R.id.ly_fisheye1);
        // Every handler updates the icons before notifying, so the listener sees the new selection
        // already drawn.
        fisheye1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FisheyeStyle style = FisheyeStyle.FISHEYE_NORMAL;
            	resetFisheyeIcon(style);
            	if(onFisheyeStyleChangeListener != null){
            		onFisheyeStyleChangeListener.onFisheyeStyleChange(style);
            	}
            }
        });

        fisheye2= findViewById(R.id.ly_fisheye2);
        fisheye2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FisheyeStyle style = FisheyeStyle.FISHEYE_BLACK;
            	resetFisheyeIcon(style);
            	if(onFisheyeStyleChangeListener != null){
            		onFisheyeStyleChangeListener.onFisheyeStyleChange(style);
            	}
            }
        });

        fisheye3 = findViewById(R.id.ly_fisheye3);
        fisheye3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FisheyeStyle style = FisheyeStyle.FISHEYE_WHITE;
            	resetFisheyeIcon(style);
            	if(onFisheyeStyleChangeListener != null){
            		onFisheyeStyleChangeListener.onFisheyeStyleChange(style);
            	}
            }
        });

        fisheye4 = findViewById(R.id.ly_fisheye4);
        fisheye4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FisheyeStyle style = FisheyeStyle.FISHEYE_BLUR;
            	resetFisheyeIcon(style);
            	if(onFisheyeStyleChangeListener != null){
            		onFisheyeStyleChangeListener.onFisheyeStyleChange(style);
            	}
            }
        });
        // GONE also removes the button's space from the row.
        fisheye4.setVisibility(View.GONE);
    }

    /**
     * Stays null until set; clicks before then only change the icons.
     */
    private OnFisheyeStyleChangeListener onFisheyeStyleChangeListener;
    
    public void setOnFisheyeStyleChangeListener(OnFisheyeStyleChangeListener l){
    	onFisheyeStyleChangeListener = l;
    }

    /**
     * Shows all four backgrounds, then hides only the chosen one; for FISHEYE_WHITE, bg_fisheye3
     * turns invisible and the others stay visible. INVISIBLE keeps its space, so the row does not
     * shift, and a null style throws NullPointerException at the switch.
     */
    public void resetFisheyeIcon(FisheyeStyle style) {
        findViewById(R.id.bg_fisheye1).setVisibility(View.VISIBLE);
        findViewById(R.id.bg_fisheye2).setVisibility(View.VISIBLE);
        findViewById(R.id.bg_fisheye3).setVisibility(View.VISIBLE);
        findViewById(R.id.bg_fisheye4).setVisibility(View.VISIBLE);

        switch (style) {
            case FISHEYE_NORMAL:
                findViewById(R.id.bg_fisheye1).setVisibility(View.INVISIBLE);
                break;
            case FISHEYE_BLACK:
                findViewById(R.id.bg_fisheye2).setVisibility(View.INVISIBLE);
                break;
            case FISHEYE_WHITE:
                findViewById(R.id.bg_fisheye3).setVisibility(View.INVISIBLE);
                break;
            case FISHEYE_BLUR:
                findViewById(R.id.bg_fisheye4).setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
    
    
    public interface OnFisheyeStyleChangeListener{
    	void onFisheyeStyleChange(FisheyeStyle style);
    }
    public static enum FisheyeStyle{
    	/**
    	 * The constants map in order to ly_fisheye1 through ly_fisheye4.
    	 */
    	FISHEYE_NORMAL,FISHEYE_BLACK,FISHEYE_WHITE,FISHEYE_BLUR;
    }
    
}
