/*
 * Bottom bar with a mirror button and six mirror-layout buttons that report an int style constant
 * to a CameraStyleListener. A style click notifies the listener first and then calls
 * setCurBottomBarMode, which sets all six icons back to normal and gives only the chosen one its
 * selected drawable. A mirror click only notifies the listener and changes no icon. Outside code
 * can call setCurBottomBarMode to show a selection without notifying the listener, and the bar
 * itself does not store the mode.
 */
package meltavik.best.libcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import meltavik.best.libcamera.R;

public class CameraMirrorBottomBar extends LinearLayout {


    /**
     * Values 1 to 6 are the styles sent to selectMirrorStyle and accepted by setCurBottomBarMode;
     * any other value leaves all six icons unselected.
     */
    public static final int CAMERA_BTTOM_STYLE_LR = 1;
    public static final int CAMERA_BTTOM_STYLE_TB = 2;
    public static final int CAMERA_BTTOM_STYLE_LR_THIN = 3;
    public static final int CAMERA_BTTOM_STYLE_THREE = 4;
    public static final int CAMERA_BTTOM_STYLE_FOUR = 5;
    public static final int CAMERA_BOTTOM_STYLE_TB_INVERTED = 6;
    private ImageView bt_mirror;
    private ImageView bt_lf;
    private ImageView bt_tb;
    private ImageView bt_lf_thin;
    private ImageView bt_three;
    private ImageView bt_four;
    private ImageView bt_tb_inverted;
    private int selectIndex;
    /**
     * May be null, in which case clicks only update the icons.
     */
    private CameraMirrorBottomBar.CameraStyleListener mListener;


    public void setCameraStyleListener(CameraMirrorBottomBar.CameraStyleListener listener) {
        mListener = listener;
    }


    public CameraMirrorBottomBar(Context context) {
        super(context);
        initView();
    }

    public CameraMirrorBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent adds the layout's views to this bar, so the lookups
        // below find them.
        mInflater.inflate(R.layout.view_camera_mirror_bottom_bar, this, true);


        // The casts require those ids to be ImageViews in the layout, or a ClassCastException is
        // thrown here.
        bt_mirror = (ImageView) findViewById(R.id.img_camera_mirror);
        bt_lf = (ImageView) findViewById(R.id.img_camera_lr);
        bt_tb = (ImageView) findViewById(R.id.img_camera_tb);
        bt_lf_thin = (ImageView) findViewById(R.id.img_camera_lr_thin);
        bt_three = (ImageView) findViewById(R.id.img_camera_three);
        bt_four = (ImageView) findViewById(R.id.img_camera_four);
        bt_tb_inverted = (ImageView) findViewById(R.id.img_camera_tb_inverted);
        // Mirroring is a toggle-style action with no selected icon, so only the listener is told.
        bt_mirror.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.clickMirror();
            }
        });
        bt_lf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.selectMirrorStyle(CAMERA_BTTOM_STYLE_LR);
                setCurBottomBarMode(CAMERA_BTTOM_STYLE_LR);
            }
        });
        bt_tb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.selectMirrorStyle(CAMERA_BTTOM_STYLE_TB);
                setCurBottomBarMode(CAMERA_BTTOM_STYLE_TB);
            }
        });
        bt_lf_thin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.selectMirrorStyle(CAMERA_BTTOM_STYLE_LR_THIN);
                setCurBottomBarMode(CAMERA_BTTOM_STYLE_LR_THIN);
            }
        });

        bt_three.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.selectMirrorStyle(CAMERA_BTTOM_STYLE_THREE);
                setCurBottomBarMode(CAMERA_BTTOM_STYLE_THREE);

            }
        });
        bt_four.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.selectMirrorStyle(CAMERA_BTTOM_STYLE_FOUR);
                setCurBottomBarMode(CAMERA_BTTOM_STYLE_FOUR);

            }
        });

        bt_tb_inverted.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.selectMirrorStyle(CAMERA_BOTTOM_STYLE_TB_INVERTED);
                setCurBottomBarMode(CAMERA_BOTTOM_STYLE_TB_INVERTED);
            }
        });
    }

    /**
     * For mode 4, all six icons are reset and then bt_three gets img_camera_tool_three_select; the
     * listener is not called.
     */
    public void setCurBottomBarMode(int mode) {
        resetImageRes();
        if (mode == CAMERA_BTTOM_STYLE_LR) {
            bt_lf.setImageResource(R.drawable.img_camera_tool_lr_select);
        } else if (mode == CAMERA_BTTOM_STYLE_TB) {
            bt_tb.setImageResource(R.drawable.img_camera_tool_tb_select);
        } else if (mode == CAMERA_BTTOM_STYLE_LR_THIN) {
            bt_lf_thin.setImageResource(R.drawable.img_camera_tool_lr_thin_select);
        } else if (mode == CAMERA_BTTOM_STYLE_THREE) {
            bt_three.setImageResource(R.drawable.img_camera_tool_three_select);
        } else if (mode == CAMERA_BTTOM_STYLE_FOUR) {
            bt_four.setImageResource(R.drawable.img_camera_tool_four_select);
        } else if (mode == CAMERA_BOTTOM_STYLE_TB_INVERTED) {
            bt_tb_inverted.setImageResource(R.drawable.img_camera_tool_tb_inverted_select);
        }
    }

    /**
     * Leaves bt_mirror untouched, since it has no selected state.
     */
    public void resetImageRes() {
        bt_lf.setImageResource(R.drawable.img_camera_tool_lr);
        bt_tb.setImageResource(R.drawable.img_camera_tool_tb);
        bt_lf_thin.setImageResource(R.drawable.img_camera_tool_lr_thin);
        bt_three.setImageResource(R.drawable.img_camera_tool_three);
        bt_four.setImageResource(R.drawable.img_camera_tool_four);
        bt_tb_inverted.setImageResource(R.drawable.img_camera_tool_tb_inverted);
    }


    public interface CameraStyleListener {
        void clickMirror();

        /**
         * style is one of the CAMERA_ style constants above.
         */
        void selectMirrorStyle(int style);
    }
}
